package callback;

/**
 * Result of consuming a purchase through store.BillingManager.
 */
public interface ConsumeCallback {
    void onConsumed();

    void onConsumeFailed(String errorMsg);

    /** The billing service could not be connected. */
    void onInitFailed(String errorMsg);
}
