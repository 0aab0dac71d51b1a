/*
 * Runs in-app subscription billing for a ShadowActivity. Construction starts a background query
 * for owned purchases and subscription product details, and a purchase can later be started for
 * one product. Store callbacks post message codes to a SafeHandler, and onMessage then either
 * records the owned subscribe type through processPurchaseInfo or saves prices through savePrices.
 * A purchase runs startPurchase, querySkuDetails, then launchBilling, and most failures end in a
 * retry dialog whose button calls startPurchase again. Prices and the subscribe type are kept in
 * WalkPlanPrefs, and static getters fall back to BillingProducts defaults when nothing is stored.
 */
package billing;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import config.FeatureFlags;

import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.DebugDialogs;
import app.util.StepUtils;

import app.ui2.SafeHandler;

import common.util.WalkPlanPrefs;

import logging.DebugLog;

import app.exercise2.ExerciseStateManager;


import store.BillingManager;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;

import callback.PurchaseCallback;
import callback.PurchaseQueryCallback;
import callback.SkuDetailsCallback;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements SafeHandler.MessageListener so that messages posted to the handler made in init reach
 * onMessage.
 */
public class PurchaseHelper implements SafeHandler.MessageListener {
    /**
     * Null until setListener is called; every call site checks for null before notifying it.
     */
    private PurchaseListener listener;
    /**
     * Replaced by an empty cache at the start of each queryPurchases, then filled by the purchase
     * and product-details callbacks; savePrices and processPurchaseInfo read it.
     */
    private ProductCache inventory;
    /**
     * Filled from BillingProducts.productIds on the first query if it is null or empty. An owned
     * purchase counts toward a subscription only when its first product id is in this list.
     */
    private List<String> subscribeSkus;
    /**
     * Product id from the latest startPurchase; querySkuDetails, launchBilling and the retry
     * button all reuse it.
     */
    private String sku;
    /**
     * Held weakly so this helper does not keep a finished activity alive; read and updated only
     * through getOrSetActivity.
     */
    private WeakReference<ShadowActivity> activityRef;

    /**
     * No-op PurchaseListener for callers that need an instance but want no callbacks.
     */
    public static class EmptyListener implements PurchaseListener {
        @Override
        public void onQueryDone(){}
        @Override
        public void onPurchaseSuccess(){}
        @Override
        public void onPurchaseError(){}
        @Override
        public void onBillingUnavailable(){}
    }

    /**
     * onQueryDone follows each purchase query that reaches a result, onPurchaseSuccess and
     * onPurchaseError report the purchase flow, and onBillingUnavailable covers missing Play
     * services or an empty or unknown sku.
     */
    public interface PurchaseListener {
        void onQueryDone();

        void onPurchaseSuccess();

        void onPurchaseError();

        void onBillingUnavailable();
    }

    /**
     * onFailure fires when setup or the purchase query fails, when the query thread throws, and
     * when processPurchaseInfo finds no owned product.
     */
    public interface ErrorCallback {
        void onFailure();
    }

    private ErrorCallback errorCallback;
    private Context appContext;
    /**
     * Created in init before the first query starts, because the query callbacks post their
     * results through it.
     */
    private SafeHandler<PurchaseHelper> handler;

    /**
     * Passed with each purchase's original JSON and signature to SignatureVerifier.verify in
     * queryPurchases; only purchases that pass are cached in inventory.
     */
    final String publicKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlsrUR+lAP2yzVp2iPka6jzHwDr3ogWLsFD0uJpkk4f1DSiig0wVIFdwBKGkxtSLbpoErTZuCqKs7BSdFt5PFI0S7YDW4xbtRz5keYTv4wTCAcy70Rh7WTp8muCmU9zKuMVYXz5BcmPa2xvriBfiAKf0lWEuxHGbIrG7On5OkpXDLECyWBT59R0QrIdhPt0de32UNhSBBhFXz0uvMbY8vOXjX7BJ/c3VHaPFQYuz/NC7Ze2CbXJG8jyMIn4H4WWr+Dys7NUJJ3MDeqL99vdSj4ymmQxkgnvJLFqWdvzKvfrLNtvz9jzClOarqpUKO44wp5sG0ilC5Tu+2ntsiC68QIwIDAQAB";

    /**
     * Message codes posted by the query callbacks and dispatched in onMessage: purchase query
     * success or failure, then product-details success or failure.
     */
    private final int MSG_PURCHASE_OK = 0x01;
    private final int MSG_PURCHASE_FAILED = 0x02;
    private final int MSG_DETAILS_OK = 0x03;
    private final int MSG_DETAILS_FAILED = 0x04;

    /**
     * Captures the application context and activity, then init immediately starts the background
     * inventory query.
     */
    public PurchaseHelper(ShadowActivity activity, ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        appContext = activity.getApplicationContext();
        getOrSetActivity(activity);
        init();
    }

    /**
     * Same as the other constructor but leaves errorCallback null, so failure paths that would
     * call it do nothing.
     */
    public PurchaseHelper(ShadowActivity activity) {
        this.appContext = activity.getApplicationContext();
        getOrSetActivity(activity);
        init();
    }

    // 判断是否是订阅商品
    private boolean isSubscribeSku(String sku) {
        // Linear scan of productIds; a null sku returns false because equals(null) is false for
        // every entry.
        for (int i = 0; i < BillingProducts.productIds.length; i++) {
            if (BillingProducts.productIds[i].equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * These three wrappers all show the same retry dialog; they only give each failure site its
     * own call.
     */
    private void showRetryDialogOnFailure(ShadowActivity act) {
        showRetryDialog(act);
    }

    private void showRetryDialogOnQuery(ShadowActivity act) {
        showRetryDialog(act);
    }

    private void showRetryDialogOnPurchase(ShadowActivity act) {
        showRetryDialog(act);
    }

    /**
     * Logs only when debug mode is on and the message is not empty; logError follows the same
     * rule.
     */
    private void logDebug(String msg) {
        if (FeatureFlags.debugMode && !TextUtils.isEmpty(msg))
            Log.d("MyIabHelper", msg);
    }

    private void logError(String msg) {
        if (FeatureFlags.debugMode && !TextUtils.isEmpty(msg))
            Log.e("MyIabHelper", msg);
    }

    /**
     * Saves the first offer's first pricing phase for each known product, so the static price
     * getters can show store prices instead of the built-in defaults.
     */
    @SuppressWarnings("ConstantConditions")
    private void savePrices() {
        if (null == inventory) {
            CrashLogger.getInstance().appendCrash(appContext, "MyIabHelper savePrice Inventory = null");
            return;
        }

        // productIds and productSuffixes are parallel arrays, so index i selects both the product
        // and its preference key.
        for (int i = 0; i < BillingProducts.productIds.length; i++) {
            String sku = BillingProducts.productIds[i];

            ProductDetails details = inventory.getProductDetails(sku);

            String suffix = BillingProducts.productSuffixes[i];
            if (details != null) {
                String price;
                long micros;
                List<ProductDetails.SubscriptionOfferDetails> offerDetails = details.getSubscriptionOfferDetails();
                // Products with no subscription offers or no pricing phases are skipped and keep
                // whatever price was stored before.
                if (offerDetails != null && offerDetails.size() > 0) {

                    List<ProductDetails.PricingPhase> pricingPhases = offerDetails.get(0).getPricingPhases().getPricingPhaseList();
                    if (pricingPhases != null && pricingPhases.size() > 0) {
                        ProductDetails.PricingPhase phase = pricingPhases.get(0);
                        price = phase.getFormattedPrice();
                        micros = phase.getPriceAmountMicros();
                        Log.d("MyIabHelper", "savePrice Price: " + price + " ,Micros: " + micros + ",PriceCurrencyCode: " + phase.getPriceCurrencyCode() + ",suffix: " + suffix);
                        CrashLogger.getInstance().appendCrash(appContext, "MyIabHelper" + suffix + "Price=" + price + suffix + "Micros=" + micros);

                        // Stores the formatted price under the suffix key and the micros under
                        // suffix plus "Micro"; see priceKey.
                        String priceKey = priceKey(i, false);
                        WalkPlanPrefs.getInstance(appContext).putString(priceKey, price);
                        String microKey = priceKey(i, true);
                        WalkPlanPrefs.getInstance(appContext).putLong(microKey, micros);
                    }
                }
            } else {
                CrashLogger.getInstance().appendCrash(appContext, "MyIabHelper" + suffix + " == null");
            }
        }
    }


    /**
     * Writes the type both to preferences and to ExerciseStateManager so the two stay in step;
     * callers use 0 for no subscription.
     */
    public static void saveSubscribeType(Context context, int type) {
        WalkPlanPrefs.getInstance(context).putInt("pref_key_subscribe_type", type);
        ExerciseStateManager.getInstance(context).setSubscribeType(type);
    }

    /**
     * A non-null argument becomes the stored activity and is returned. A null argument returns the
     * stored activity, or null if it was never set or has been collected.
     */
    private ShadowActivity getOrSetActivity(ShadowActivity act) {
        final WeakReference<ShadowActivity> wr = activityRef;
        ShadowActivity ref = wr != null ? wr.get() : null;
        if (act != null) {
            if (ref != act) {
                activityRef = new WeakReference<>(act);
            }
        } else {
            act = ref;
        }
        return act;
    }

    /**
     * Checks run in order: details present, an activity still reachable, sku not empty, sku a
     * known product. The last two also call onBillingUnavailable, while the first two only track
     * an event.
     */
    private void launchBilling(final ProductDetails details) {

        if (null == details) {
            ErrorLogger.trackEventSimple(appContext, "IabHelper购买", " SkuDetails==null");
            return;
        }
        ShadowActivity context = getOrSetActivity(null);

        if (context == null) {
            ErrorLogger.trackEventSimple(appContext, "IabHelper购买", " context==null");
            logDebug("MyIabHelper null == act(mSku)");
            return;
        }
        if (TextUtils.isEmpty(sku)) {
            ErrorLogger.trackEventSimple(appContext, "IabHelper购买", "purchase sku empty");
            logDebug("MyIabHelper purchase Empty(mSku)");
            CrashLogger.getInstance().appendCrash(appContext, "MyIabHelper purchase Empty(mSku)");
            if (null != listener) {
                listener.onBillingUnavailable();
            }
            return;
        }
        if (!isSubscribeSku(sku)) {
            ErrorLogger.trackEventSimple(appContext, "IabHelper购买", "purchase sku incorrect");
            logDebug("MyIabHelper purchase !isSubscribeSku(mSku)");
            CrashLogger.getInstance().appendCrash(appContext, "MyIabHelper purchase !isSubscribeSku(mSku)");
            if (null != listener) {
                listener.onBillingUnavailable();
            }
            return;
        }

        try {
            logDebug("thenPurchase: " + details.toString());
            // Subscriptions take the first offer's token; the token stays empty when the product
            // has no offers.
            String offerToken = "";
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = details.getSubscriptionOfferDetails();
            if (offerDetails != null && offerDetails.size() > 0) {
                offerToken = offerDetails.get(0).getOfferToken();
            }

            // For this one product id an empty offer token ends the flow after tracking the event,
            // with no listener callback.
            if (details.getProductId().equals(".buyplansecondtime.yearly") && TextUtils.isEmpty(offerToken)) {
                ErrorLogger.trackEventSimple(appContext, "IabHelper购买", " offerToken==null");
                return;
            }
            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    // For subscriptions, the offer token comes from ProductDetails.getSubscriptionOfferDetails()
                    .setOfferToken(offerToken)
                    .setProductDetails(details)
                    .build());

            // Launches the store purchase UI for one product. Results come back through the
            // callback below and not through a return value.
            BillingManager.getInstance().purchase(context, productDetailsParamsList, new PurchaseCallback() {
                private void showRetry(ShadowActivity activity) {
                    showRetryDialog(activity);
                }

                @Override
                public void onPurchaseFailed(String errorMsg) {
                    logError("startBilling onPurchaseFailed: " + errorMsg);
                    ShadowActivity act = getOrSetActivity(null);

                    if (null != act) {
                        //已经拥有
                        if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("error:7 #")) {
                            ErrorLogger.trackEventSimple(appContext, "IabHelper购买结束", "已经拥有");
                        } else if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("error:1 #")) {
                            ErrorLogger.trackEventSimple(appContext, "IabHelper购买结束", "用户取消");
                        } else {
                            ErrorLogger.trackEventSimple(appContext, "IabHelper购买结束", "失败 " + errorMsg);
                            // Dialogs must be built on the UI thread, and the callback thread is
                            // not guaranteed to be it.
                            act.runOnUiThread(() -> showRetry(act));
                        }
                    }
                    if (null != listener) {
                        listener.onPurchaseError();
                    }
                }

                @Override
                public void onPurchaseSuccess() {
                    logDebug("startBilling onPurchaseSuccess: ");
                    // The returned index is saved as the subscribe type; -1 means the product id
                    // was not recognised, and then nothing is saved and the listener gets no
                    // success callback.
                    int purchaseType = ProductLookup.indexOfProduct(details.getProductId());
                    ErrorLogger.trackEventSimple(appContext, "IabHelper购买结束", "购买结束");
                    ErrorLogger.trackEventSimple(appContext, "IabHelper购买结束", "purchaseType = " + purchaseType);
                    analytics2.Analytics.logSelectContent(appContext, "IabHelper购买结束", "purchaseType = " + purchaseType);
                    if (purchaseType != -1) {
                        logDebug("result isSuccess purchaseType = " + purchaseType);
                        ErrorLogger.trackEventSimple(appContext, "IabHelper购买结束", "购买结束成功");
                        CrashLogger.getInstance().appendCrash(appContext, "MyIabHelper result isSuccess purchaseType = " + purchaseType);
                        saveSubscribeType(appContext, purchaseType);
                        if (null != listener) {
                            listener.onPurchaseSuccess();
                        }
                    } else {
                        ErrorLogger.trackEventSimple(appContext, "IabHelper购买结束", " purchaseType == -1");
                        CrashLogger.getInstance().appendCrash(appContext, "MyIabHelper purchaseType == -1");
                        logDebug("ERROR ERROR onIabPurchaseFinished ERROR ERROR");
                    }
                }

                @Override
                public void onInitFailed(String errorMsg) {
                    ErrorLogger.trackEventSimple(appContext, "IabHelper购买", "初始化billing client失败");
                    logError("startBilling initFailed: " + errorMsg);
                }
            });
        } catch (Exception e) {
            // Any exception while building parameters or launching reports onPurchaseError and
            // offers a retry on the UI thread.
            logError("startBilling Exception: " + e.getMessage());
            ErrorLogger.trackEventSimple(appContext, "IabHelper购买", "purchase Exception = " + e.toString());
            CrashLogger.getInstance().appendCrash(appContext, "MyIabHelper Exception = " + e.toString());
            e.printStackTrace();
            if (null != listener) {
                listener.onPurchaseError();
            }
            context.runOnUiThread(() -> showRetryDialogOnFailure(context));
        }
    }

    /**
     * Looks up the details of the current sku with the type that ProductLookup gives it, then
     * hands the first result to launchBilling; the purchase UI opens only from that callback.
     */
    private void querySkuDetails() {
        final ProductDetails[] skuDetails = {null};
        String type = ProductLookup.getProductType(sku);
        Log.i("MyIabHelper", "mSku: " + sku);
        BillingManager.getInstance().querySkuDetails(appContext, sku, type, new SkuDetailsCallback() {
            private void showLoadingDialog(ShadowActivity act) {
                if (act instanceof ContainerActivity) {
                    ContainerActivity containerActivity = (ContainerActivity) act;
                    containerActivity.showLoading();
                }
            }

            private void showRetryOnUi(ShadowActivity act) {
                showRetryDialog(act);
            }

            @Override
            public void onQueryFailed(String errorMsg) {
                ErrorLogger.trackEventSimple(appContext, "IabHelper购买", errorMsg);
                logError("querySkuDetails: error " + errorMsg);
                final ShadowActivity act = getOrSetActivity(null);
                if (act == null) {
                    return;
                }

                // Errors containing the message BillingManager gives for code -2 show a loading
                // state, and only on a ContainerActivity; other errors show the retry dialog.
                Runnable action = (errorMsg != null && errorMsg.contains(BillingManager.getErrorMessage(-2)))
                        ? () -> showLoadingDialog(act)
                        : () -> showRetryOnUi(act);
                act.runOnUiThread(action);
            }

            @Override
            public void onInitFailed(String errorMsg) {
                ErrorLogger.trackEventSimple(appContext, "IabHelper购买", "初始化billing client失败");
                logError("firstQuerySkuDetail initFailed: " + errorMsg);
                CrashLogger.getInstance().appendCrash(appContext, "MyIabHelperstartPurchase onIabSetupFinished result isFailure");
            }

            @Override
            public void onQueryResult(List<ProductDetails> details) {
                ErrorLogger.trackEventSimple(appContext, "IabHelper购买", "querySkuDetails OK");
                if (null != details && details.size() > 0) {
                    // Only the first returned product is used; an empty result just logs, so the
                    // purchase never starts and no listener is told.
                    skuDetails[0] = details.get(0);
                    logDebug("querySkuDetails: ");
                    launchBilling(skuDetails[0]);
                } else {
                    logError("querySkuDetails: empty");
                }
            }
        });
    }


    /**
     * Gives the preference key for product index idx: its suffix alone for the formatted price, or
     * the suffix plus "Micro" for micros. idx must be a valid index into productSuffixes.
     */
    private static String priceKey(int idx, boolean micros) {
        return BillingProducts.productSuffixes[idx] + (micros ? "Micro" : "");
    }

    /**
     * A stored value of 0 is treated as missing, so a product whose price was never saved returns
     * BillingProducts.productPriceMicros[idx].
     */
    public static long getPriceMicros(Context context, int idx) {
        long price = WalkPlanPrefs.getInstance(context).getLong(priceKey(idx, true), 0);
        if (price == 0) {
            price = BillingProducts.productPriceMicros[idx];
        }
        return price;
    }

    /**
     * For the German locale every '.' becomes ',', so a stored "4.99" is shown as "4,99"; other
     * locales return the price unchanged.
     */
    public static String getPriceText(Context context, int idx) {
        String price = getPrice(context, idx);
        if (PurchaseHelper.isGermanLocale(context)) {
            price = price.replace(".", ",");
        }
        return price;
    }

    /**
     * An empty stored string falls back to BillingProducts.productPrices[idx].
     */
    public static String getPrice(Context context, int idx) {
        String price = WalkPlanPrefs.getInstance(context).getString(priceKey(idx, false), "");
        if (TextUtils.isEmpty(price)) {
            price = BillingProducts.productPrices[idx];
        }
        return price;
    }

    /**
     * The currency prefix is everything before the first digit of the formatted price: "$59.99"
     * gives "$". If the currency follows the number, or there is no digit, the prefix is empty.
     */
    public static String getYearlyPriceOnMonth(Context context, int idx) {
        String Price = getPrice(context, idx);
        long microPrice = getPriceMicros(context, idx);
        String currency = "";
        for (int i = 0; i < Price.length(); ++i)
            if (Character.isDigit(Price.charAt(i))) {

                currency = Price.substring(0, i);
                break;
            }
        // Micros divided by 12 and by 1e6, rounded half-up to two places: 59,990,000 gives
        // 4.999166…, shown as "5.00", and the result is "$5.00".
        String val = new BigDecimal((double) microPrice * 1 / 12 / 1e6).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        if (isGermanLocale(context)) val = val.replace(".", ",");
        DebugLog.log("getYearlyPriceOnMonth = " + currency + val);
        return currency + val;
    }

    /**
     * Runs from both constructors. The query itself runs on a new thread, so this catch only sees
     * failures in starting that thread.
     */
    private void init() {
        ErrorLogger.trackEventSimple(appContext, "IabHelper", "init");
        handler = new SafeHandler<>(this);

        // 服务连接异步执行
        try {
            queryInventoryAsync(true, BillingProducts.getProductIds(), BillingProducts.getProductIds());
        } catch (Exception e) {
            ErrorLogger.trackEventSimple(appContext, "IabHelper购买", "onIabSetupFinished Exception " + e.toString());
            logError("Error querying inventory. Another async operation in progress.");
            CrashLogger.getInstance().appendCrash(appContext, "MyIabHelper onIabSetupFinished Exception " + e.toString());
            if (null != errorCallback) {
                errorCallback.onFailure();
            }
        }
    }

    /**
     * True only when StepUtils reports the language code "de".
     */
    public static boolean isGermanLocale(Context context) {
        final String lang = StepUtils.getLanguageCode(context);
        if ("de".equals(lang)) {
            return true;
        }
        return false;
    }

    /**
     * Runs when the purchase query succeeds. The first product, in productIds order, with a cached
     * verified purchase sets its result code as the subscribe type, and the loop stops there.
     */
    public void processPurchaseInfo() {
        if (null == inventory) {
            logError("processPurchaseInfo: null==mInv");
            return;
        }
        boolean hasSubscribe = false;

        for (int i = 0; i < BillingProducts.productIds.length; i++) {
            String sku = BillingProducts.productIds[i];
            Purchase purchase = inventory.getPurchase(sku);

            if (purchase != null) {
                hasSubscribe = true;
                String suffix = BillingProducts.productSuffixes[i];
                ErrorLogger.trackEventWithLabel(appContext, "IabHelper查询", "setSubscribeType" + suffix, "");
                int subscribeType = BillingProducts.productResultCodes[i];
                saveSubscribeType(appContext, subscribeType);
                DebugLog.log("setSubscribeType" + suffix);
                CrashLogger.getInstance().appendCrash(appContext, "setSubscribeType" + suffix);
                break;
            }
        }
        // No verified owned product: the type is reset to 0 and errorCallback fires. onQueryDone
        // then follows in both branches.
        if (!hasSubscribe) {
            analytics2.Analytics.logSelectContent(appContext, "IabHelper查询", "setSubscribeType SUBSCRIBE_TYPE_NONE");
            saveSubscribeType(appContext, 0);
            DebugLog.log("setSubscribeType SUBSCRIBE_TYPE_NONE");
            CrashLogger.getInstance().appendCrash(appContext, "setSubscribeType SUBSCRIBE_TYPE_NONE");
            //第一次查询未拥有 会走进来
            if (null != errorCallback) {
                errorCallback.onFailure();
            }
        }
        if (null != listener) {
            listener.onQueryDone();
        }

    }

    /**
     * Starts two independent store queries, owned purchases and, if querySkuDetails is set,
     * subscription details for moreSubsList. Each reports back through the handler or the
     * listener, so their results can arrive in either order.
     */
    public void queryPurchases(final boolean querySkuDetails, List<String> moreSkuList, List<String> moreSubsList) {
        try {
            if (null == subscribeSkus || subscribeSkus.size() <= 0) {
                subscribeSkus = new ArrayList<String>(Arrays.asList(BillingProducts.productIds));
            }
            // A fresh cache per call, so purchases and details from an earlier query are not
            // carried over.
            inventory = new ProductCache();
            BillingManager.getInstance().queryPurchases(appContext, new PurchaseQueryCallback() {
                @Override
                public void onQueryFailed(String errorMsg) {
                    logError("queryPurchase-onQueryFailed: " + errorMsg);
                    handler.sendEmptyMessage(MSG_PURCHASE_FAILED);
                }

                @Override
                public void onQueryResult(ArrayList<Purchase> list) {
                    logDebug("queryPurchase onQueryResult ");
                    if (null != list && list.size() > 0) {
                        Log.i("MyIabHelper", "queryPurchase list.size " + list.size());
                        String signedData;
                        boolean hasSubscribe = false;
                        // Each purchase is checked against publicKey before being cached.
                        // hasSubscribe is decided separately from the first product id against
                        // subscribeSkus.
                        for (Purchase purchase : list) {
                            signedData = purchase.getOriginalJson();
                            String signature = purchase.getSignature();
                            List<String> skus = purchase.getProducts();

                            //验证订单有效性
                            if (SignatureVerifier.verify(publicKey, signedData, signature)) {
                                if (purchase.getProducts().size() > 0) {
                                    logDebug("Sku is owned: " + purchase.getProducts().get(0));
                                }

                                //保存订阅的值
                                inventory.cachePurchase(purchase);
                            }
                            String priceSku = "";
                            if (purchase.getProducts().size() > 0) {
                                priceSku = purchase.getProducts().get(0);
                            }
                            if (!TextUtils.isEmpty(priceSku) && subscribeSkus.contains(priceSku)) {
                                hasSubscribe = true;
                            }
                        }
                        // Only this branch goes through the handler to processPurchaseInfo; the
                        // other outcomes reset the type to 0 and call onQueryDone directly from
                        // the callback.
                        if (hasSubscribe) {
                            handler.sendEmptyMessage(MSG_PURCHASE_OK);
                        } else {
                            saveSubscribeType(appContext, 0);

                            if (null == listener) {
                                return;
                            }
                            listener.onQueryDone();
                        }
                    } else {
                        saveSubscribeType(appContext, 0);
                        logDebug("setSubscribeType SUBSCRIBE_TYPE_NONE");
                        if (null == listener) {
                            return;
                        }
                        listener.onQueryDone();
                    }

                }

                @Override
                public void onInitFailed(String errorMsg) {
                    ErrorLogger.trackEventSimple(appContext, "IabHelper查询", "queryPurchase initFailed失败");
                    logError("queryPurchase-initFailed: " + errorMsg);
                    if (null != errorCallback) {
                        errorCallback.onFailure();
                    }
                }
            });

            // Details are always requested with the "subs" product type.
            if (querySkuDetails) {

                //查询详情
                BillingManager.getInstance().querySkuDetailsList(appContext, moreSubsList, "subs", new SkuDetailsCallback() {
                    @Override
                    public void onQueryFailed(String errorMsg) {
                        handler.sendEmptyMessage(MSG_DETAILS_FAILED);
                        logError("querySkuDetails-onQueryFailed: SKU_TYPE_SUBS  " + errorMsg);
                    }

                    @Override
                    public void onInitFailed(String errorMsg) {
                        ErrorLogger.trackEventSimple(appContext, "IabHelper查询", "querySkuDetails initFailed失败");
                    }

                    @Override
                    public void onQueryResult(List<ProductDetails> details) {
                        // Every returned product is cached before MSG_DETAILS_OK is posted, so
                        // savePrices sees the whole batch. An empty result posts nothing.
                        if (null != details && details.size() > 0) {
                            for (ProductDetails skuDetails : details) {
                                inventory.cacheProductDetails(skuDetails);
                            }
                            handler.sendEmptyMessage(MSG_DETAILS_OK);
                            logDebug("querySkuDetails- onQueryResult ");
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            logError("queryPurchaseDetails: " + e.getMessage());
        }
    }

    /**
     * Runs queryPurchases on a new plain thread; an exception thrown there goes to errorCallback
     * instead of the caller.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkuList, final List<String> moreSubsList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    queryPurchases(querySkuDetails, moreSkuList, moreSubsList);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != errorCallback) {
                        errorCallback.onFailure();
                    }
                }
            }
        }).start();
    }

    public void setListener(PurchaseListener l) {
        listener = l;
    }

    /**
     * Shows a one-button notice when Play services are missing. Any failure while building or
     * showing the dialog is logged and ignored.
     */
    public void showNoGooglePlay(ShadowActivity context) {
        try {
            MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(context);

            builder.content(context.getResources().getString(R.string.no_google_play_tip))
                    .positiveText(context.getResources().getString(R.string.btn_confirm_ok));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            logDebug("Exception = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The retry button reruns startPurchase with the last sku and the stored activity, and does
     * nothing if that activity is gone. The dialog closes on either button.
     */
    public void showRetryDialog(ShadowActivity context) {
        try {
            MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(context);

            builder.content(context.getResources().getString(R.string.remove_ad_failed))
                    .positiveText(context.getResources().getString(R.string.retry))
                    .negativeText(context.getResources().getString(R.string.btn_cancel));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    ErrorLogger.trackEventSimple(appContext, "IabHelper retry弹窗", "点击retry");
                    //重走购买流程
                    ShadowActivity act = getOrSetActivity(null);
                    if (null != act) {
                        startPurchase(act, sku);
                    }
                    materialDialog.dismiss();
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            });
            builder.show();
            ErrorLogger.trackEventSimple(appContext, "IabHelper retry弹窗", "展示");
        } catch (Exception e) {
            logDebug("Exception = " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Records the activity and sku first, so retries and callbacks can find them later. Then it
     * checks Play services and starts the details lookup that leads to the purchase.
     */
    public void startPurchase(ShadowActivity activity, String sku) {
        getOrSetActivity(activity);
        ErrorLogger.trackEventSimple(appContext, "IabHelper购买", "startPurchase");
        this.sku = sku;
        logDebug("startPurchase:sku " + sku);
        // 0 means Google Play services are available
        int result = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
        if (result != 0) {
            ErrorLogger.trackEventSimple(appContext, "IabHelper购买", "no GooglePlayService");
            logDebug("MyIabHelper GooglePlayServicesAvailable false");
            CrashLogger.getInstance().appendCrash(appContext, "MyIabHelper GooglePlayServicesAvailable false");
            if (null != listener) {
                listener.onBillingUnavailable();
            }
            showNoGooglePlay(activity);
            return;
        }
        try {
            // The details query is skipped, silently, if the activity cannot be read back from the
            // weak reference.
            ShadowActivity act = getOrSetActivity(null);

            if (act != null) {
                querySkuDetails();
            }
        } catch (Exception e) {
            ErrorLogger.trackEventSimple(appContext, "IabHelper购买", "startPurchase Exception " + e.toString());
            logDebug("Exception " + e.toString());
            CrashLogger.getInstance().appendCrash(appContext, "MyIabHelperstartPurchase Exception " + e.toString());
            e.printStackTrace();
            if (null != listener) {
                listener.onPurchaseError();
            }
            activity.runOnUiThread(() -> showRetryDialogOnPurchase(activity));
        }
    }

    /**
     * Dispatches the handler messages posted by the query callbacks in queryPurchases.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {

            case MSG_PURCHASE_OK:
                ErrorLogger.trackEventSimple(appContext, "IabHelper查询", "付费信息成功");
                processPurchaseInfo();
                break;
            case MSG_PURCHASE_FAILED:
                if (null != errorCallback) {
                    errorCallback.onFailure();
                }
                // Fires errorCallback first, then offers a retry on the UI thread only if an
                // activity is still reachable.
                ShadowActivity act = getOrSetActivity(null);
                if (null != act) {
                    act.runOnUiThread(() -> showRetryDialogOnQuery(act));
                }
                ErrorLogger.trackEventSimple(appContext, "IabHelper查询", "付费情况失败");
                break;
            case MSG_DETAILS_OK:
                ErrorLogger.trackEventSimple(appContext, "IabHelper查询", "详细信息成功");
                // Saves prices only after details have been cached in inventory by the details
                // callback.
                savePrices();
                break;
            case MSG_DETAILS_FAILED:
                ErrorLogger.trackEventSimple(appContext, "IabHelper查询", "详细信息失败");
                break;
        }
    }

    /**
     * Drops queued handler messages so pending query results are not processed after release, then
     * disconnects the shared BillingManager instance.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        BillingManager.getInstance().disconnect();
    }


}
