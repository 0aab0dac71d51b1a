/*
 * Base for native ads shown through a loader. showNativeAd creates one loader per holder, routes
 * its ad requests and close events to the subclass, and on close or dismissal destroys and clears
 * the loader and calls onAdFinished. A second showNativeAd is ignored until the loader is cleared
 * by dismissNativeAd or one of those events.
 */
package app.ad.splash;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.shadow.core.runtime.ShadowActivity;

import java.util.List;

public abstract class NativeAdHolder {

    protected Context context;
    protected adview.NativeAdLoader nativeLoader;
    /**
     * Request timeout in milliseconds handed to the loader, 30000 by default.
     */
    protected int timeoutMs = 30 * 1000;

    // 由子类在 showNativeAd 后按需填充展示广告
    public abstract void requestAd(adview.NativeAdLoader.AdSlot adSlot);

    public abstract void onAdClosed(adview.NativeAdLoader.AdSlot adSlot);

    protected abstract void onAdFinished();

    /**
     * Returns true only if a loader existed; this path does not call onAdFinished.
     */
    public boolean dismissNativeAd(ShadowActivity activity) {
        if (nativeLoader != null) {
            nativeLoader.destroy(activity);
            nativeLoader = null;
            return true;
        }
        return false;
    }

    public void showNativeAd(final ShadowActivity activity, final FrameLayout rootLayout, boolean canBeDelayed) {
        if (nativeLoader != null || activity == null) {
            return;
        }

        nativeLoader = new adview.NativeAdLoader(activity, new adview.NativeAdLoader.AdSlotProvider() {

            @Override
            public int getTimeout() {
                return timeoutMs;
            }

            @Override
            public void onRequestAd(adview.NativeAdLoader.AdSlot adSlot) {
                requestAd(adSlot);
            }

            @Override
            public List<app.view.ParticleAnimator> getAnimators() {
                // Returns null, so the loader receives no animators.
                return null;
            }

            @Override
            public void onClose(adview.NativeAdLoader.AdSlot adSlot) {
                onAdClosed(adSlot);
            }
        });
        nativeLoader.setListener(new adview.NativeAdLoader.AdSlotListener() {

            @Override
            public void onClosed() {
                // The null check covers a prior dismissNativeAd; onAdFinished runs either way.
                if (nativeLoader != null) {
                    nativeLoader.destroy(activity);
                    nativeLoader = null;
                }
                onAdFinished();
            }

            @Override
            public void onDismissed() {
                if (nativeLoader != null) {
                    nativeLoader.destroy(activity);
                    nativeLoader = null;
                }
                onAdFinished();
            }
        });

        nativeLoader.show(rootLayout, canBeDelayed);
    }
}
