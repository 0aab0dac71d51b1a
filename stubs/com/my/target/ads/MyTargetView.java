// Stand-in for myTarget's banner view (com.my.target:mytarget-sdk, not served here): there is no
// ad network to load from, so load() always ends in onNoAd and the view stays empty.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MyTargetView extends FrameLayout {

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }

    private int slotId;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNoAd("No ad network in this build (slot " + slotId + ")", this);
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
