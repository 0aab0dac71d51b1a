/*
 * Drags move every child by the same offset, measured from where the finger went down and clamped
 * between 0 and the view width, so only rightward drags show. What happens on release depends on
 * the event: an ACTION_UP far enough right calls the listener and leaves the content shifted, and
 * any other release animates it back through reset.
 */
package com.cylalor.workoutprocesslib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A "swipe to finish" bar: its content follows a sideways drag; let go past 70% of the width it
 * tells its listener, otherwise it slides back.
 */
public class SwipeView extends FrameLayout {

    public interface SwipeListener {
        void onSwiped();
    }

    private SwipeListener listener;
    private float downX;

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    /** Slides the content back to the start. */
    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().translationX(0).setDuration(200).start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Returning true on down claims the gesture, so the move and up events come to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: width 400 and down at 50. A finger at 30 gives 0, a finger at 200 gives
                // 150, and a finger at 500 gives 400.
                float dx = Math.max(0, Math.min(event.getX() - downX, getWidth()));
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setTranslationX(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The test uses the raw, unclamped distance: with width 400 it needs more than 280
                // px. ACTION_CANCEL never counts, whatever the distance. After onSwiped the
                // children stay shifted until reset is called.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getX() - downX > getWidth() * 0.7f && listener != null) {
                    listener.onSwiped();
                } else {
                    reset();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
