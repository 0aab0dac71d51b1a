/*
 * Declares the callbacks for a consume request, adding finish and success to the shared error
 * callback.
 */
package app.billing;

public interface ConsumeListener extends ErrorListener {
    void onConsumeFinished();

    void onConsumeSuccess(String purchaseToken);
}
