package adview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import adcontroller.BannerAdController;
import adlist.AdItemList;
import adlistener.NativeAdListener;
import admodel.AdError;
import admodel.AdInfo;

/**
 * Loads a native ad ahead of time and shows it in a dialog (the quit dialog).
 */
public class DialogAdManager {

    public interface DialogListener {
        /** The user chose to leave. */
        void onExit();

        /** The dialog was closed without leaving. */
        void onCancel();
    }

    private static DialogAdManager instance;
    private BannerAdController controller;
    private View adView;
    private int activityHash;
    private Dialog dialog;

    public static synchronized DialogAdManager getInstance() {
        if (instance == null) {
            instance = new DialogAdManager();
        }
        return instance;
    }

    /** Whether an ad is loaded or loading for this activity. */
    public boolean hasAd(ShadowActivity activity) {
        return controller != null && activity != null && activity.hashCode() == activityHash;
    }

    /**
     * Loads the list's first available ad; with replace false an ad already there for this
     * activity is kept.
     */
    public void load(ShadowActivity activity, final AdItemList list, boolean nextOnFail, boolean replace) {
        if (!replace && hasAd(activity)) {
            return;
        }
        destroy(activity);
        activityHash = activity.hashCode();
        final NativeAdListener outer = list.getListener() instanceof NativeAdListener
                ? (NativeAdListener) list.getListener() : null;
        list.setListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Context context, View view, AdInfo info) {
                adView = view;
                if (dialog != null && dialog.isShowing() && view != null) {
                    ViewGroup container = (ViewGroup) dialog.findViewById(R.id.ad_quit_container);
                    if (container != null) {
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        container.addView(view);
                    }
                }
                if (outer != null) {
                    outer.onAdLoaded(context, view, info);
                }
            }

            @Override
            public void onAdClicked(Context context, AdInfo info) {
                if (outer != null) {
                    outer.onAdClicked(context, info);
                }
            }

            @Override
            public void onAdLoadFailed(AdError error) {
                adView = null;
                activityHash = 0;
                if (outer != null) {
                    outer.onAdLoadFailed(error);
                }
            }
        });
        controller = new BannerAdController();
        controller.load(activity, list, nextOnFail);
    }

    /**
     * Shows the dialog of the given layout with the loaded ad in it. Returns false when no ad is
     * loaded for this activity, unless showLoading lets the dialog open while the ad still loads.
     */
    public boolean show(ShadowActivity activity, int layoutId, boolean showLoading, final DialogListener listener) {
        if (!hasAd(activity) || (adView == null && !showLoading)) {
            return false;
        }
        View content = LayoutInflater.from(activity).inflate(layoutId, null);
        FrameLayout container = content.findViewById(R.id.ad_quit_container);
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }
        dialog = new Dialog(activity);
        dialog.setContentView(content);
        content.findViewById(R.id.ad_quit_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
        content.findViewById(R.id.ad_quit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(d -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        dialog.show();
        return true;
    }

    /** Closes the dialog and drops the ad of this activity. */
    public void destroy(ShadowActivity activity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (controller != null && activity != null) {
            controller.destroy(activity);
        }
        controller = null;
        adView = null;
        activityHash = 0;
    }

    /** Drops the ad and the shared manager. */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        controller = null;
        adView = null;
        activityHash = 0;
        instance = null;
    }
}
