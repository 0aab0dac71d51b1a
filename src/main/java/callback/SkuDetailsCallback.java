package callback;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Result of querying product details through store.BillingManager.
 */
public interface SkuDetailsCallback {
    void onQueryResult(List<ProductDetails> details);

    void onQueryFailed(String errorMsg);

    /** The billing service could not be connected. */
    void onInitFailed(String errorMsg);
}
