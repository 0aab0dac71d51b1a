/*
 * Declares the callbacks that deliver fetched ProductDetails, or report a product error.
 */
package app.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface SkuDetailsCallback extends ErrorListener {
    void onProductDetails(List<ProductDetails> productDetails);

    void onProductError(String errorMessage);
}
