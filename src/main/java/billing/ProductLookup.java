/*
 * Answers two questions about a product id: its result code, found by scanning BillingProducts,
 * and its billing type.
 */
package billing;

import com.android.billingclient.api.BillingClient;

public class ProductLookup {

    // Returns the result code of the given product, or -1 if it is unknown
    public static int indexOfProduct (String productId) {
        for (int i = 0; i < BillingProducts.productIds.length; i++) {
            String item = BillingProducts.productIds[i];
            // A null productId matches nothing, giving -1.
            if (item.equals(productId)) {
                return BillingProducts.productResultCodes[i];
            }
        }
        return -1;
    }

    public static String getProductType(String productId) {
        // Only the two lifetime ids are INAPP; any other string, known or not, gets SUBS.
        if (productId.equals("com.kaixin.zouzou.buyplan.lifetime")
            || productId.equals("com.kaixin.zouzou.buyplansecondtime.lifetime")) {
            return BillingClient.ProductType.INAPP;
        }
        return BillingClient.ProductType.SUBS;
    }
}
