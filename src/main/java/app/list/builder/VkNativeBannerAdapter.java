/*
 * Loads a native banner from the SDK and builds its own view for it from app layouts. load reads
 * optional layout, root layout and ad choices placement values from the request extras, applies
 * consent once, then configures and loads a NativeBannerAd. When the SDK reports a load,
 * createAdView fills the ad layout with the title, description, button text and an SDK icon view,
 * and registers the clickable parts. It then wraps the result in the root layout, and that wrapper
 * goes to the callback as the loaded ad. A null view, caused by a dropped ad, blocked text or any
 * error while building, turns the load into a failure.
 */
package app.list.builder;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.target.nativeads.NativeBannerAd;
import com.my.target.nativeads.banners.NativeBanner;
import com.my.target.nativeads.factories.NativeViewsFactory;
import com.my.target.nativeads.views.IconAdView;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.analytics.AnalyticsLogger;
import admodel.AdError;
import adrequest.AdParams;
import adrequest.AdRequest;
import prefs.PreferenceStore;
import app.shower.AdMediationListener;
import app.shower.BannerAdapter;

/**
 * VK原生横幅广告实现
 *
 */
public class VkNativeBannerAdapter extends BannerAdapter {

    String slotId;
    NativeBannerAd nativeBannerAd;
    AdParams slotParams;
    /**
     * These are the defaults used when the request has no extras; each extras key below also falls
     * back to the same default when it is absent.
     */
    int adChoicesPlacement = 0;
    int layoutId = LayoutIds.nativeBannerLayout;
    int rootLayoutId = LayoutIds.nativeBannerRootLayout;

    @Override
    public String getAdTag() {
        return "VKNativeBanner@" + formatTag(slotId);
    }

    @Override
    public void load(final ShadowActivity activity, final AdRequest adRequest, final AdMediationListener.Callback listener) {

        AnalyticsLogger.getInstance().log(activity, "VKNativeBanner:load");

        // Unlike the banner and interstitial adapters, there is no mute check here; only the
        // inputs and the OS level are validated.
        if (activity == null || adRequest == null || adRequest.getParams() == null || listener == null) {

            if (listener == null) {
                throw new IllegalArgumentException("VKNativeBanner:Please check MediationListener is right.");
            }

            listener.onFailed(activity, new AdError("VKNativeBanner:Please check params is right."));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            listener.onFailed(activity, new AdError("VKNativeBanner:Not Support OS < 5.0"));
        } else {

            //确认用户隐私协议授权状态
            VkPrivacy.updateUserConsent(activity);

            try {
                slotParams = adRequest.getParams();
                // Values from extras persist in the fields, so a later load with null extras keeps
                // the previous values rather than the defaults.
                if (slotParams.getExtras() != null) {
                    layoutId = slotParams.getExtras().getInt("layout_id", LayoutIds.nativeBannerLayout);
                    adChoicesPlacement = slotParams.getExtras().getInt("ad_choices_position", 0);
                    rootLayoutId = slotParams.getExtras().getInt("root_layout_id", LayoutIds.nativeBannerRootLayout);
                }

                slotId = slotParams.getSlotId();
                // A slot id that is not a decimal integer throws here and is reported by the catch
                // below.
                nativeBannerAd = new NativeBannerAd(Integer.parseInt(slotParams.getSlotId()), activity.getApplicationContext());
                nativeBannerAd.setCachePolicy(1);
                nativeBannerAd.setAdChoicesPlacement(adChoicesPlacement);
                nativeBannerAd.setListener(new NativeBannerAd.NativeBannerAdListener() {
                    // 广告加载成功后的回调
                    @Override
                    public void onLoad(NativeBanner nativeBanner, NativeBannerAd nativeBannerAd) {
                        // 广告加载成功后创建原生广告的View
                        View adView = createAdView(activity);
                        if (listener != null) {
                            // The view is built inside the SDK callback, under the adapter lock
                            // that destroy also takes. A null view is reported as a failure
                            // instead of a load; for example, when the title and description match
                            // blocked text.
                            if (adView == null) {
                                listener.onFailed(activity, new AdError("VKNativeBanner:getAdView failed"));
                            } else {
                                // 可以在此处回传广告视图，一般用于渲染广告
                                listener.onLoaded(activity, adView);
                                AnalyticsLogger.getInstance().log(activity, "VKNativeBanner:onLoad");
                            }
                        }
                    }

                    // 广告加载失败后的回调
                    @Override
                    public void onNoAd(String reason, NativeBannerAd nativeBannerAd) {
                        // The reason string goes into both the analytics event and the error given
                        // to the listener.
                        AnalyticsLogger.getInstance().log(activity, "VKNativeBanner:onError " + reason);
                        if (listener != null) {
                            listener.onFailed(activity, new AdError("VKNativeBanner:onError " + reason));
                        }
                    }

                    // 广告展示的回调，已默认向开发者回传OnShow
                    @Override
                    public void onShow(NativeBannerAd nativeBannerAd) {
                        AnalyticsLogger.getInstance().log(activity, "VKNativeBanner:onShow");
                        if (listener != null) {
                            listener.onShown(activity);
                        }
                    }

                    // 广告点击的回调，已默认向开发者回传OnClicked
                    @Override
                    public void onClick(NativeBannerAd nativeBannerAd) {
                        AnalyticsLogger.getInstance().log(activity, "VKNativeBanner:onClick");
                        if (listener != null) {
                            listener.onClicked(activity);
                        }
                    }
                });
                // 调用广告加载
                nativeBannerAd.load();
            } catch (Throwable error) {
                // A load exception is logged and reported to the listener as a failure.
                AnalyticsLogger.getInstance().logError(activity, error);
                // A null message from getMessage appears as the text "null".
                listener.onFailed(activity, new AdError("VKNativeBanner:load failed " + error.getMessage()));
            }
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public synchronized void destroy(ShadowActivity activity) {
        try {
            // Once nativeBannerAd is null, any later createAdView returns null.
            if (nativeBannerAd != null) {
                nativeBannerAd.setListener(null);
                nativeBannerAd = null;
            }
        } catch (Throwable e) {
            AnalyticsLogger.getInstance().logError(activity, e);
        }
    }

    private synchronized View createAdView(Context context) {

        // Returns null if destroy ran before the load callback.
        if (nativeBannerAd == null) {
            return null;
        }

        View baseRootView = null;
        try {
            NativeBanner nativeBanner = nativeBannerAd.getBanner();
            // Title and description are joined with no separator and checked as one string, so
            // "Sale" and "Now" are checked as "SaleNow". A blocked match rejects the ad before any
            // view is inflated.
            if (PreferenceStore.isBlockedText(context, nativeBanner.getTitle() + nativeBanner.getDescription())) {
                return null;
            }

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // 实例化原生广告View
            View rootView = layoutInflater.inflate(layoutId, null);

            TextView mTitle = (TextView) rootView.findViewById(ViewIds.title);
            TextView mDescription = (TextView) rootView.findViewById(ViewIds.description);
            Button mGoBtn = (Button) rootView.findViewById(ViewIds.actionButton);
            ImageView mPicture = (ImageView) rootView.findViewById(ViewIds.picture);
            LinearLayout mLLIcon = rootView.findViewById(ViewIds.iconLayout);
            // The picture view is hidden and the icon container is shown; only an icon view is
            // added below.
            mPicture.setVisibility(View.GONE);
            mLLIcon.setVisibility(View.VISIBLE);

            mTitle.setText(nativeBanner.getTitle());
            mDescription.setText(nativeBanner.getDescription());
            mGoBtn.setText(nativeBanner.getCtaText());

            IconAdView iconAdView = NativeViewsFactory.getIconAdView(context);
            // The dimension resource is converted to pixels and used as both width and height,
            // which gives a square icon.
            int iconSize = context.getResources().getDimensionPixelSize(DimenIds.iconSize);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
            mLLIcon.addView(iconAdView, params);

            // Only these four views are registered as clickable; the wrapper and the hidden
            // picture are not.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(mTitle);
            clickableViews.add(mDescription);
            clickableViews.add(mGoBtn);
            clickableViews.add(iconAdView);

            // 为原生广告View注册广告数据对象
            nativeBannerAd.registerView(rootView, clickableViews);

            // 创建根布局
            View wrapperView = LayoutInflater.from(context).inflate(this.rootLayoutId, null);
            // The ad layout is registered with the SDK first and then nested inside the container
            // that ViewIds.rootLayout finds in the wrapper.
            LinearLayout mLLRoot = (LinearLayout) wrapperView.findViewById(ViewIds.rootLayout);
            mLLRoot.addView(rootView);
            baseRootView = wrapperView;
            return baseRootView;
        } catch (Throwable e) {
            // Any error, such as a view id missing from the layout, is logged. null is returned
            // because baseRootView is only set on success.
            AnalyticsLogger.getInstance().logError(context, e);
        }

        return baseRootView;
    }
}
