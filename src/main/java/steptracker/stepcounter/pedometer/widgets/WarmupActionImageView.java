/*
 * Plays a frame-by-frame animation described by a CueSegment, driven by message 1001 that the view
 * posts to its own SafeHandler. Each message measures the time since startTime, asks the segment
 * for a packed frame offset, shows the bitmap of that frame through BitmapCache and posts itself
 * again after the packed delay. Attaching, becoming visible or receiving a new segment resets
 * startTime and starts the loop. Detaching, becoming non-visible or clearing the segment removes
 * the pending messages.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.model.CueSegment;

import app.util.BitmapCache;

import app.ui2.SafeHandler;

public class WarmupActionImageView extends AppCompatImageView implements SafeHandler.MessageListener {
    SafeHandler<WarmupActionImageView> handler;
    private CueSegment warmUpAction;
    /**
     * -1 means there is no timeline yet; the next 1001 message sets it to the current clock, so
     * the animation starts again from time zero.
     */
    private long startTime = -1;

    public WarmupActionImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarmupActionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new SafeHandler<>(this);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 1001 && warmUpAction != null) {
            final long uptimeMillis = SystemClock.elapsedRealtime();
            // Restarts the timeline when none is recorded, when the start lies ahead of the clock,
            // or when the elapsed time would not fit the int cast below.
            if (startTime < 0 || startTime > uptimeMillis || uptimeMillis - startTime > Integer.MAX_VALUE) {
                startTime = uptimeMillis;
            }
            final int time = (int) (uptimeMillis - startTime);
            // high bits hold the delay until the next frame, the low byte the frame index
            final int offset = warmUpAction.findOffset(time);
            // Example: an offset of 0x1F403 gives a delay of 0x1F4 = 500 ms and frame index 3.
            final int delay = offset >> 8;
            final int index = offset & 0xff;
            final String name = warmUpAction.getName(index);
            final Bitmap bitmap = BitmapCache.loadBitmapFromAssets(getContext(), name);

            // A missing bitmap leaves the previous frame on screen, but the loop still
            // reschedules.
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
            // This repost keeps the animation running. The loop ends only when the messages are
            // removed or when warmUpAction is null, because the check at the top then skips the
            // repost.
            handler.sendEmptyMessageDelayed(1001, delay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTime = -1;
        handler.sendEmptyMessage(1001);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            handler.removeCallbacksAndMessages(null);
        } else {
            startTime = -1;
            handler.sendEmptyMessage(1001);
        }
    }

    public void setWarmUpAction(CueSegment action) {
        // Passing the same segment again does nothing, so repeated calls do not restart the
        // animation.
        if (action != this.warmUpAction) {
            this.warmUpAction = action;
            if (action != null) {
                BitmapCache.preloadImagesFromZip(getContext(), action.getNames());
                handler.sendEmptyMessage(1001);
            }else {
                setImageBitmap(null);
                handler.removeCallbacksAndMessages(null);
            }
            startTime = -1;
        }
    }
}
