package callback;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

/**
 * Result of querying the user's purchases through store.BillingManager.
 */
public interface PurchaseQueryCallback {
    void onQueryResult(ArrayList<Purchase> list);

    void onQueryFailed(String errorMsg);

    /** The billing service could not be connected. */
    void onInitFailed(String errorMsg);
}
