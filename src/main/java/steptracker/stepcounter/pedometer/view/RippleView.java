/*
 * Shows a filled circle that grows from the centre of a FrameLayout or RelativeLayout and then
 * resets, pulsing a fixed number of times before the view removes itself. addRipple replaces any
 * earlier ripple in the container, sizes the new view to the container and starts the first pulse
 * through setAnimator. Each pulse animates the radius property, and when it ends it schedules
 * RepeatRunnable to start the next pulse a second later. runningCount counts the pulses, and
 * attached stops a queued pulse from starting after the view has left the window.
 */
package steptracker.stepcounter.pedometer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class RippleView extends View {

  /**
   * Holds the view weakly so a pending delayed post does not keep a removed ripple alive. It does
   * nothing once the view is detached.
   */
  static class RepeatRunnable implements Runnable {
    final WeakReference<RippleView> viewRef;

    public RepeatRunnable(RippleView view) {
      viewRef = new WeakReference<RippleView>(view);
    }

    @Override
    public void run() {
      RippleView view = viewRef.get();
      if (view == null || !view.attached) {
        return;
      }
      setAnimator(view);
    }
  }

  private static boolean showBackground = true;
  private boolean attached = false;
  private int baseWidth;
  private int bgAlpha;
  private int height;
  private Paint paint;
  private float radius;
  private int width;
  private int runningCount;

  private int paintColor = Color.parseColor("#3D567F");
  private int backgroundColor = Color.parseColor("#193668");

  RepeatRunnable repeatTask;

  /**
   * Fades the background alpha over 200 ms. Each frame the update listener repaints a grey
   * background with the current alpha, and it does nothing once the view has been collected.
   */
  public static void animateBgAlpha(final RippleView view, int start, int end) {
    final WeakReference<RippleView> viewRef = new WeakReference<RippleView>(view);
    ObjectAnimator bgAlphaAnimator = ObjectAnimator.ofInt(view, "bgAlpha", start, end).setDuration(200);
    bgAlphaAnimator.setInterpolator(new LinearInterpolator());
    bgAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        RippleView view = viewRef.get();
        if (view == null) {
          return;
        }
        int alpha = (Integer) animation.getAnimatedValue("bgAlpha");
        view.setBackgroundColor(Color.argb(alpha, 180, 180, 180));
      }
    });
    bgAlphaAnimator.start();
  }

  // return an rectangle with default height and full width.
  private int measureHeight(int measureSpec) {
    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);
    // A wrap-content height falls back to 50 dp, while exact and unspecified specs use the given
    // size.
    if (mode == MeasureSpec.AT_MOST) {
      return (int)TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
    }
    return size;
  }

  private int measureWidth(int measureSpec) {
    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);
    if (mode == MeasureSpec.AT_MOST) {
      return getResources().getDisplayMetrics().widthPixels; //default size
    }
    return size;
  }

  private static void setAnimator(final RippleView view) {
    final WeakReference<RippleView> viewRef = new WeakReference<RippleView>(view);
    // Counts this pulse. onAnimationEnd removes the view once the count reaches 3, so a ripple
    // pulses three times.
    view.runningCount++;
    // ObjectAnimator drives setRadius through the property name. The end radius is a quarter of
    // the container width, integer-divided, so 1080 px gives 270.
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "radius", 0, view.baseWidth / 4).setDuration(400);
    animator.setInterpolator(new LinearInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        RippleView view = viewRef.get();
        if (view == null) {
          return;
        }
        // Setting the radius alone does not redraw, so each frame requests a redraw.
        view.postInvalidate();
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator paramAnonymousAnimator) {
        RippleView view = viewRef.get();
        if (view == null) {
          return;
        }
        if (!showBackground) {
          animateBgAlpha(view, 64, 0);
        }
        view.setRadius(0);
        view.postInvalidate();
        // Queues the next pulse before the count check, which cancels this post on the third
        // pulse.
        view.postDelayed(view.repeatTask, 1000);

        if (view.runningCount >= 3 && view.repeatTask != null) {
          view.removeCallbacks(view.repeatTask);
          view.repeatTask = null;
          view.runningCount = 0;
          ViewParent parent = view.getParent();
          // Removing the view detaches it, which clears repeatTask and the counters.
          if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
          }
        }
      }

      @Override
      public void onAnimationStart(Animator paramAnonymousAnimator) {
        RippleView view = viewRef.get();
        if (view == null) {
          return;
        }
        if (!showBackground) {
          animateBgAlpha(view, 0, 64);
        }
      }
    });
    animator.start();
  }

  public static void addRipple(View mediator) {

    ViewGroup.MarginLayoutParams layoutParams;

    int w = mediator.getWidth();
    int h = mediator.getHeight();
    // Only these two containers get matching LayoutParams. Any other parent is logged and skipped.
    if (mediator instanceof FrameLayout) {
      layoutParams = new FrameLayout.LayoutParams(w, h);
    }
    else if (mediator instanceof RelativeLayout) {
      layoutParams = new RelativeLayout.LayoutParams(w, h);
    }
    else {
      Log.e("RippleView", "unknown container");
      return;
    }

    ViewGroup container = (ViewGroup) mediator;
    int count = container.getChildCount();
    // Removes only the first existing ripple, so a new call restarts the effect rather than
    // stacking circles.
    for (int i = 0; i < count; i++) {
      View view = container.getChildAt(i);
      if (view instanceof RippleView) {
        container.removeView(view);
        break;
      }
    }

    RippleView view = new RippleView(mediator.getContext());
    // Clickable, so touches that reach the ripple are consumed instead of passing further.
    view.setClickable(true);
    view.baseWidth = mediator.getWidth();
    view.repeatTask = new RepeatRunnable(view);
    if (showBackground) {
      view.setBackgroundColor(view.backgroundColor);
    }
    // Index 0 puts the background ripple behind the existing children, while -1 appends it on top.
    container.addView(view, showBackground ? 0 : -1, layoutParams);
    setAnimator(view);
  }

  private void initPaint() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    paint.setColor(paintColor);
  }

  public int getBgAlpha() {
    return bgAlpha;
  }

  public float getRadius() {
    return radius;
  }

  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    attached = true;
  }

  /**
   * Resets state so a RepeatRunnable still queued returns early and the detached view starts no
   * further pulse.
   */
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attached = false;
    runningCount = 0;
    baseWidth = 0;
    repeatTask = null;
  }

  protected void onDraw(Canvas canvas) {
    // The centre comes from onSizeChanged. The radius is 0 between pulses, so nothing is visible
    // then.
    canvas.drawCircle(width / 2, height / 2, radius, paint);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    height = getHeight();
    width = getWidth();
  }

  public RippleView(Context paramContext) {
    super(paramContext);
    initPaint();
  }

  public void setBgAlpha(int bgAlpha) {
    this.bgAlpha = bgAlpha;
  }

  public void setRadius(float radius) {
    this.radius = radius;
  }
}
