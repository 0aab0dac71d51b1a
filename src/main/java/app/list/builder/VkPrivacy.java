/*
 * Exposes the class names of the five adapters and passes the stored consent choice to the SDK on
 * the first call only.
 */
package app.list.builder;

import android.content.Context;

import com.google.ads.consent.ConsentStatus;
import com.my.target.common.MyTargetPrivacy;

import prefs.PreferenceStore;

/**
 * VK广告的类名与用户隐私授权设置
 */
public class VkPrivacy {
    /**
     * 源广告类名
     */
    public static final String bannerClassName = VkBannerAdapter.class.getName();
    public static final String nativeCardClassName = VkNativeCardAdapter.class.getName();
    public static final String nativeBannerClassName = VkNativeBannerAdapter.class.getName();
    public static final String interstitialClassName = VkInterstitialAdapter.class.getName();
    public static final String videoClassName = VkVideoAdapter.class.getName();

    /**
     * Static and set after the first update, so later calls return at once without reading the
     * stored status again.
     */
    private static boolean consentApplied = false;

    public static void updateUserConsent(Context context) {

        if (consentApplied) {
            return;
        }

        //检查用户隐私协议授权状态
        if (PreferenceStore.getConsentStatus(context) == ConsentStatus.NON_PERSONALIZED) {
            // Only NON_PERSONALIZED sends false; any other status sends true.
            MyTargetPrivacy.setUserConsent(false);  //用户拒绝授权
        } else {
            MyTargetPrivacy.setUserConsent(true);   //用户授权
        }
        consentApplied = true;
    }
}
