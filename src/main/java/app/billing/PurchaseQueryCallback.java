/*
 * Declares the callbacks that deliver queried purchases as an ArrayList, or report a purchase
 * error.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

public interface PurchaseQueryCallback extends ErrorListener {
    void onPurchasesUpdated(ArrayList<Purchase> purchases);

    void onPurchaseError(String errorMessage);
}
