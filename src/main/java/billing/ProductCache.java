/*
 * Two in-memory maps keyed by product id hold product details and purchases; a newer entry for an
 * id replaces the old one, and an id never cached looks up as null.
 */
package billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCache {

    Map<String, ProductDetails> productDetailsById = new HashMap<>();
    Map<String, Purchase> purchasesById = new HashMap<>();

    void cachePurchase(Purchase purchase) {
        // Keyed by the first product only; a purchase with a null or empty product list is
        // skipped.
        List<String> products = purchase.getProducts();
        if (products != null && products.size() > 0) {
            String productId = products.get(0);
            purchasesById.put(productId, purchase);
        }
    }

    public void cacheProductDetails(final ProductDetails productDetails) {
        String productId = productDetails.getProductId();
        productDetailsById.put(productId, productDetails);
    }

    public Purchase getPurchase(String productId) {
        return purchasesById.get(productId);
    }

    public ProductDetails getProductDetails(String productId) {
        return productDetailsById.get(productId);
    }
}
