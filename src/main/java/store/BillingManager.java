package store;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import callback.PurchaseCallback;
import callback.PurchaseQueryCallback;
import callback.SkuDetailsCallback;

/**
 * Talks to the Play billing service: connects on demand, queries products and purchases and
 * starts purchase flows. Failures carry getErrorMessage(responseCode) followed by the service's
 * message.
 */
public class BillingManager {

    private interface Connected {
        void run(BillingClient client);

        void failed(String errorMsg);
    }

    private static BillingManager instance;
    private BillingClient client;
    private PurchaseCallback purchaseCallback;

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public static String getErrorMessage(int responseCode) {
        return "error:" + responseCode + " #";
    }

    private static String message(BillingResult result) {
        return getErrorMessage(result.getResponseCode()) + result.getDebugMessage();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            PurchaseCallback callback = purchaseCallback;
            purchaseCallback = null;
            if (callback == null) {
                return;
            }
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
                callback.onPurchaseSuccess();
            } else {
                callback.onPurchaseFailed(message(result));
            }
        }
    };

    private void connect(Context context, final Connected connected) {
        if (client != null && client.isReady()) {
            connected.run(client);
            return;
        }
        final BillingClient newClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        client = newClient;
        newClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected.run(newClient);
                } else {
                    if (client == newClient) {
                        client = null;
                    }
                    connected.failed(message(result));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (client == newClient) {
                    client = null;
                }
            }
        });
    }

    public void purchase(final ShadowActivity activity, final List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList,
                         final PurchaseCallback callback) {
        connect(activity, new Connected() {
            @Override
            public void run(BillingClient client) {
                purchaseCallback = callback;
                BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    purchaseCallback = null;
                    callback.onPurchaseFailed(message(result));
                }
            }

            @Override
            public void failed(String errorMsg) {
                callback.onInitFailed(errorMsg);
            }
        });
    }

    public void querySkuDetails(Context context, String sku, String type, SkuDetailsCallback callback) {
        querySkuDetailsList(context, Collections.singletonList(sku), type, callback);
    }

    public void querySkuDetailsList(Context context, final List<String> skus, final String type, final SkuDetailsCallback callback) {
        connect(context, new Connected() {
            @Override
            public void run(BillingClient client) {
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String sku : skus) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(type)
                            .build());
                }
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                        (result, details) -> {
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                callback.onQueryResult(details);
                            } else {
                                callback.onQueryFailed(message(result));
                            }
                        });
            }

            @Override
            public void failed(String errorMsg) {
                callback.onInitFailed(errorMsg);
            }
        });
    }

    /** The user's one-time purchases and subscriptions, in one list. */
    public void queryPurchases(Context context, final PurchaseQueryCallback callback) {
        connect(context, new Connected() {
            @Override
            public void run(final BillingClient client) {
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        (inAppResult, inApp) -> {
                            if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                callback.onQueryFailed(message(inAppResult));
                                return;
                            }
                            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                    (subsResult, subs) -> {
                                        if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                            callback.onQueryFailed(message(subsResult));
                                            return;
                                        }
                                        ArrayList<Purchase> all = new ArrayList<>(inApp);
                                        all.addAll(subs);
                                        callback.onQueryResult(all);
                                    });
                        });
            }

            @Override
            public void failed(String errorMsg) {
                callback.onInitFailed(errorMsg);
            }
        });
    }

    public void disconnect() {
        if (client != null) {
            client.endConnection();
            client = null;
        }
        purchaseCallback = null;
    }
}
