package callback;

/**
 * Result of a purchase flow started through store.BillingManager.
 */
public interface PurchaseCallback {
    void onPurchaseSuccess();

    void onPurchaseFailed(String errorMsg);

    /** The billing service could not be connected. */
    void onInitFailed(String errorMsg);
}
