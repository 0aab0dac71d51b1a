/*
 * Loads a native promo ad from the SDK and builds a card view with icon and media areas for it.
 * load reads the layout, ad choices placement and a video ban flag from the request extras,
 * applies consent once, then configures and loads a NativeAd. On the SDK load callback,
 * createAdView rejects video ads when video is banned and ads with blocked text. Otherwise it
 * fills the inflated layout, adds SDK icon and media views and registers the clickable parts, then
 * hands the filled layout itself to the callback with no wrapper. A null view turns the load into
 * a failure, and destroy only detaches and drops the ad.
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

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.nativeads.factories.NativeViewsFactory;
import com.my.target.nativeads.views.IconAdView;
import com.my.target.nativeads.views.MediaAdView;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.analytics.AnalyticsLogger;
import admodel.AdError;
import adrequest.AdParams;
import adrequest.AdRequest;
import prefs.PreferenceStore;
import app.shower.AdMediationListener;
import app.shower.NativeAdapter;

/**
 * VK原生卡片广告实现
 *
 */
public class VkNativeCardAdapter extends NativeAdapter {

    String slotId;
    NativeAd nativeAd;
    AdParams slotParams;
    int adChoicesPlacement = 0;
    int layoutId = LayoutIds.nativeCardLayout;
    /**
     * Stays false unless the extras set ban_video; it is one of two ways createAdView can refuse a
     * video ad.
     */
    boolean videoDisabled = false;

    @Override
    public String getAdTag() {
        return "VKNativeCard@" + formatTag(slotId);
    }

    @Override
    public void load(final ShadowActivity activity, final AdRequest adRequest, final AdMediationListener.Callback listener) {

        AnalyticsLogger.getInstance().log(activity, "VKNativeCard:load");

        // A null listener is thrown as an exception because it cannot receive the failure; this
        // format has no mute check.
        if (activity == null || adRequest == null || adRequest.getParams() == null || listener == null) {

            if (listener == null) {
                throw new IllegalArgumentException("VKNativeCard:Please check MediationListener is right.");
            }

            listener.onFailed(activity, new AdError("VKNativeCard:Please check params is right."));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            listener.onFailed(activity, new AdError("VKNativeCard:Not Support OS < 5.0"));
        } else {

            //确认用户隐私协议授权状态
            VkPrivacy.updateUserConsent(activity);

            try {
                slotParams = adRequest.getParams();
                // Values read from extras persist in the fields, so a later load without extras
                // reuses them. ban_video falls back to the current field value, not to false.
                if (slotParams.getExtras() != null) {
                    layoutId = slotParams.getExtras().getInt("layout_id", LayoutIds.nativeCardLayout);
                    adChoicesPlacement = slotParams.getExtras().getInt("ad_choices_position", 0);
                    videoDisabled = slotParams.getExtras().getBoolean("ban_video", videoDisabled);
                }

                slotId = slotParams.getSlotId();
                // parseInt needs a decimal slot id; otherwise the exception goes to the catch
                // below.
                nativeAd = new NativeAd(Integer.parseInt(slotParams.getSlotId()), activity.getApplicationContext());
                nativeAd.setCachePolicy(0);
                nativeAd.setAdChoicesPlacement(adChoicesPlacement);
                nativeAd.setListener(new NativeAd.NativeAdListener() {
                    // 广告加载成功后的回调
                    @Override
                    public void onLoad(NativePromoBanner nativePromoBanner, NativeAd nativeAd) {
                        // 广告加载成功后创建原生广告的View
                        View adView = createAdView(activity);
                        if (listener != null) {
                            // The view is built inside the SDK callback, under the adapter lock
                            // shared with destroy. A null view means a video or text filter
                            // rejected the ad, destroy already ran, or building the view failed.
                            if (adView == null) {
                                listener.onFailed(activity, new AdError("VKNativeCard:getAdView failed"));
                            } else {
                                // 可以在此处回传广告视图，一般用于渲染广告
                                listener.onLoaded(activity, adView);
                                AnalyticsLogger.getInstance().log(activity, "VKNativeCard:onLoad");
                            }
                        }
                    }

                    // 广告加载失败后的回调
                    @Override
                    public void onNoAd(String reason, NativeAd nativeAd) {
                        AnalyticsLogger.getInstance().log(activity, "VKNativeCard:onError " + reason);
                        if (listener != null) {
                            // The SDK reason is appended to both the analytics event and the
                            // listener error.
                            listener.onFailed(activity, new AdError("VKNativeCard:onError " + reason));
                        }
                    }

                    // 广告展示的回调，已默认向开发者回传OnShow
                    @Override
                    public void onShow(NativeAd nativeAd) {
                        AnalyticsLogger.getInstance().log(activity, "VKNativeCard:onShow");
                        if (listener != null) {
                            listener.onShown(activity);
                        }
                    }

                    // 广告点击的回调，已默认向开发者回传OnClicked
                    @Override
                    public void onClick(NativeAd nativeAd) {
                        AnalyticsLogger.getInstance().log(activity, "VKNativeCard:onClick");
                        if (listener != null) {
                            listener.onClicked(activity);
                        }
                    }

                    @Override
                    public void onVideoComplete(NativeAd nativeAd) {
                        // Video events are only logged; the mediation listener is not told of
                        // them.
                        AnalyticsLogger.getInstance().log(activity, "VKNativeCard:onVideoComplete");
                    }

                    @Override
                    public void onVideoPause(NativeAd nativeAd) {
                        AnalyticsLogger.getInstance().log(activity, "VKNativeCard:onVideoPause");
                    }

                    @Override
                    public void onVideoPlay(NativeAd nativeAd) {
                        AnalyticsLogger.getInstance().log(activity, "VKNativeCard:onVideoPlay");
                    }
                });
                // 调用广告加载
                nativeAd.load();
            } catch (Throwable error) {
                // Load exceptions are logged and reported to the listener as a failure.
                AnalyticsLogger.getInstance().logError(activity, error);
                // Concatenating the Throwable uses its toString, so both the class name and the
                // message appear.
                listener.onFailed(activity, new AdError("VKNativeCard:load failed " + error));
            }
        }
    }

    @Override
    public synchronized void destroy(ShadowActivity activity) {
        try {
            if (nativeAd != null) {
                nativeAd.setListener(null);
                // Dropping the reference makes any later createAdView return null.
                nativeAd = null;
            }
        } catch (Throwable e) {
            AnalyticsLogger.getInstance().logError(activity, e);
        }
    }

    /**
     * Unlike the banner version, rootView is assigned before filling; an exception after
     * inflation resets it, so null is returned.
     */
    private synchronized View createAdView(Context context) {

        // Returns null when destroy has cleared the ad before the load callback runs.
        if (nativeAd == null) {
            return null;
        }

        View rootView = null;
        try {
            NativePromoBanner nativePromoBanner = nativeAd.getBanner();
            // Example: a video ad with ban_video false but the stored video ban set returns null.
            // For a non-video ad, hasVideo short-circuits, so neither flag is consulted.
            if (nativePromoBanner.hasVideo() && (videoDisabled || PreferenceStore.isVideoBanned(context))) {
                return null;
            }

            // Title and description are joined without a separator before the blocked-text check.
            if (PreferenceStore.isBlockedText(context, nativePromoBanner.getTitle() + nativePromoBanner.getDescription())) {
                return null;
            }

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // 实例化原生广告View
            rootView = layoutInflater.inflate(layoutId, null);

            TextView mTitle = (TextView) rootView.findViewById(ViewIds.title);
            TextView mDescription = (TextView) rootView.findViewById(ViewIds.description);
            Button mGoBtn = (Button) rootView.findViewById(ViewIds.actionButton);
            ImageView mPicture = (ImageView) rootView.findViewById(ViewIds.picture);
            LinearLayout mLLIcon = rootView.findViewById(ViewIds.iconLayout);
            // Picture and cover are hidden while the icon and media containers are shown, to hold
            // the two SDK views added below.
            mPicture.setVisibility(View.GONE);
            mLLIcon.setVisibility(View.VISIBLE);

            ImageView mCover = rootView.findViewById(ViewIds.cover);
            mCover.setVisibility(View.GONE);
            LinearLayout mLLMedia = rootView.findViewById(ViewIds.mediaLayout);
            mLLMedia.setVisibility(View.VISIBLE);

            mTitle.setText(nativePromoBanner.getTitle());
            mDescription.setText(nativePromoBanner.getDescription());
            mGoBtn.setText(nativePromoBanner.getCtaText());
            IconAdView iconAdView = NativeViewsFactory.getIconAdView(context);
            int iconSize = context.getResources().getDimensionPixelSize(DimenIds.iconSize);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
            // The dimension is resolved to pixels and used for both sides of the icon.
            mLLIcon.addView(iconAdView, params);

            MediaAdView mediaAdView = NativeViewsFactory.getMediaAdView(context);
            // The media view is added with default layout params, unlike the sized icon.
            mLLMedia.addView(mediaAdView);

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(mTitle);
            clickableViews.add(mDescription);
            clickableViews.add(mGoBtn);
            clickableViews.add(iconAdView);
            // The media view is also clickable, which makes five registered views.
            clickableViews.add(mediaAdView);
            // 为原生广告View注册广告数据对象
            nativeAd.registerView(rootView, clickableViews);
        } catch (Throwable e) {
            AnalyticsLogger.getInstance().logError(context, e);
            // Reset so that a partly filled layout is never returned after an error.
            rootView = null;
        }

        return rootView;
    }
}
