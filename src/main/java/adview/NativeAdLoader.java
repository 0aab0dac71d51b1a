package adview;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.util.List;

import adcontroller.BannerAdController;
import adlist.AdItemList;
import app.view.ParticleAnimator;

/**
 * Shows one native ad over a page: asks its provider for the ad, waits for it up to the
 * provider's timeout and places it with a close button in the given root.
 */
public class NativeAdLoader {

    public interface AdSlotProvider {
        int getTimeout();

        void onRequestAd(AdSlot adSlot);

        List<ParticleAnimator> getAnimators();

        void onClose(AdSlot adSlot);
    }

    public interface AdSlotListener {
        /** The user closed the shown ad. */
        void onClosed();

        /** No ad came in time; nothing was shown. */
        void onDismissed();
    }

    /** The request handed to the provider: it loads an ad list into this loader. */
    public class AdSlot {
        public void load(AdItemList list) {
            ShadowActivity activity = NativeAdLoader.this.activity;
            if (activity == null) {
                return;
            }
            controller = new BannerAdController();
            controller.load(activity, list, true);
        }
    }

    private ShadowActivity activity;
    private final AdSlotProvider provider;
    private final AdSlot adSlot = new AdSlot();
    private AdSlotListener listener;
    private BannerAdController controller;
    private FrameLayout root;
    private FrameLayout adFrame;
    private boolean waiting;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (waiting) {
                waiting = false;
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        }
    };

    public NativeAdLoader(ShadowActivity activity, AdSlotProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setListener(AdSlotListener listener) {
        this.listener = listener;
    }

    /**
     * Requests the ad; when canBeDelayed, the ad may arrive up to the provider's timeout later,
     * otherwise the slot is given up at once unless the ad is already there.
     */
    public void show(FrameLayout root, boolean canBeDelayed) {
        this.root = root;
        waiting = true;
        provider.onRequestAd(adSlot);
        handler.postDelayed(timeout, canBeDelayed ? provider.getTimeout() : 0);
    }

    /** Places the loaded ad view; ignored once the wait has ended. */
    public void setAdView(View adView) {
        if (!waiting || root == null || adView == null) {
            return;
        }
        waiting = false;
        handler.removeCallbacks(timeout);
        adFrame = new FrameLayout(root.getContext());
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adFrame.addView(adView);
        Button close = new Button(root.getContext());
        close.setText(R.string.ad_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provider.onClose(adSlot);
                if (listener != null) {
                    listener.onClosed();
                }
            }
        });
        adFrame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        root.addView(adFrame);
        List<ParticleAnimator> animators = provider.getAnimators();
        if (animators != null) {
            for (ParticleAnimator animator : animators) {
                animator.start();
            }
        }
    }

    public void destroy(ShadowActivity activity) {
        waiting = false;
        handler.removeCallbacks(timeout);
        if (root != null && adFrame != null) {
            root.removeView(adFrame);
        }
        adFrame = null;
        if (controller != null) {
            controller.destroy(activity);
            controller = null;
        }
        this.activity = null;
    }
}
