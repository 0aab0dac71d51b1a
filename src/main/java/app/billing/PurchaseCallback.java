package app.billing;

/**
 * Declares the callbacks for a purchase flow: completion, warnings and inherited errors.
 */
public interface PurchaseCallback extends ErrorListener {
    void onDone();

    void onWarning(String warningMessage);
}
