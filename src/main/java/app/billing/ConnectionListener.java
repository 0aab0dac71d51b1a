/*
 * Declares the callbacks that report whether a BillingClient connected or failed.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;

public interface ConnectionListener {
    void onConnected(BillingClient billingClient);

    void onConnectionError(String errorMessage);
}
