/*
 * Draws a faint filled disc with two rings that expand outward on a 3000 ms cycle, the second
 * starting 1200 ms after the first. While running, run() invalidates and reschedules itself about
 * every 16 ms, and each draw derives each ring's progress from its start time. requestStop lets
 * the rings finish their current cycle, and a start during that finish queues a restart that draw
 * performs once all rings are done.
 */
package spotlight;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

public class PulseDrawable extends Drawable implements Animatable, Runnable {
    private float baseRadius;
    private Paint fillPaint;
    private float maxRadius;

    private boolean finishing;
    private boolean restartPending;
    private boolean running;
    private long[] startTimes;
    private Paint strokePaint;
    /**
     * Returns 0 when not running, -1 for a bad index, a negative value for a ring that has not
     * started yet, and otherwise progress in 0..1. Past a full cycle it advances the start by 3000
     * ms per cycle; while finishing it pins the ring at 1 instead. Example: 4500 ms elapsed gives
     * 1.5, so the start moves 3000 ms later and the result is 0.5.
     */
    private float progressFor(int index) {
        long[] times;
        if (!isRunning()) {
            return 0.0f;
        }
        if (index >= this.startTimes.length || index < 0) {
            return -1.0f;
        }
        long time = AnimationUtils.currentAnimationTimeMillis();
        float out = (time - this.startTimes[index]) / 3000.0f;
        while (out > 1.0f) {
            if (this.finishing) {
                times = this.startTimes;
                times[index] = (long) (time - 3000.0f);
                return 1.0f;
            }
            out -= 1.0f;
            times = this.startTimes;
            times[index] = (long) (times[index] + 3000.0f);
        }
        return out;
    }

    public PulseDrawable(float maxRadius, float baseRadius) {
        this.startTimes = new long[2];
        this.running = false;
        this.finishing = false;
        this.restartPending = false;
        this.maxRadius = maxRadius;
        this.baseRadius = baseRadius;
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.WHITE);
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setAlpha(10);
    }

    public void requestStop() {
        this.restartPending = false;
        if (isRunning()) {
            this.finishing = true;
        }
    }

    public void draw(Canvas canvas) {
        if (this.startTimes != null) {
            Rect bounds = getBounds();
            float cX = bounds.centerX();
            float cY = bounds.centerY();
            canvas.drawCircle(cX, cY, this.baseRadius, this.fillPaint);
            if (this.running) {
                // Only a finish can end the animation: allFinished starts true only while
                // finishing, and any ring still under 1 clears it. While finishing, a ring that
                // has reached 1 is skipped and not drawn.
                boolean allFinished = this.finishing;
                for (int i = 0; i < this.startTimes.length; i++) {
                    float progress = progressFor(i);
                    if (progress >= 0.0f) {
                        if (progress < 1.0f) {
                            allFinished = false;
                        } else if (this.finishing) {
                            continue;
                        }
                        float value = -(progress * progress);
                        float base = 1.0f;
                        // Alpha falls as 1 - p squared, scaled to a maximum of 26, while the width
                        // grows linearly. Example: base 20, max 100, p 0.5 gives alpha 19, width
                        // 40 and a circle radius of 40, so the ring spans 20 to 60.
                        this.strokePaint.setAlpha((int) ((base + value) * 26.0f));
                        value = (this.maxRadius - this.baseRadius) * progress;
                        this.strokePaint.setStrokeWidth(value);
                        canvas.drawCircle(cX, cY, this.baseRadius + (value / 2.0f), this.strokePaint);
                    }
                }
                if (allFinished) {
                    // Read before stop(), which clears restartPending.
                    boolean requestPending = this.restartPending;
                    stop();
                    if (requestPending) {
                        start();
                    }
                }
            }
        }
    }

    public int getIntrinsicHeight() {
        return (int) (this.maxRadius * 2.0f);
    }

    public int getIntrinsicWidth() {
        return (int) (this.maxRadius * 2.0f);
    }

    public int getMinimumHeight() {
        return (int) (this.maxRadius * 2.0f);
    }

    public int getMinimumWidth() {
        return (int) (this.maxRadius * 2.0f);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setAlpha(int alpha) {
    }

    /**
     * Only the ring paint takes the filter; the filled disc keeps its own colour.
     */
    public void setColorFilter(ColorFilter cf) {
        if (this.strokePaint != null) {
            this.strokePaint.setColorFilter(cf);
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * If already running it does nothing more, so the start times are kept; during a finish it
     * also flags a restart.
     */
    public void start() {
        if (this.finishing) {
            this.restartPending = true;
        } else {
            this.restartPending = false;
        }
        if (!isRunning()) {
            this.running = true;
            long now = AnimationUtils.currentAnimationTimeMillis();
            for (int i = 0; i < this.startTimes.length; i++) {
                // Staggers ring i by i * 1200 ms: ring 0 starts now and ring 1 at now + 1200.
                this.startTimes[i] = now + ((int) ((0.8f * i) * 1500.0f));
            }
            run();
        }
    }

    /**
     * Clears both flags and, when running, cancels the scheduled run and redraws without rings.
     */
    public void stop() {
        this.finishing = false;
        this.restartPending = false;
        if (isRunning()) {
            unscheduleSelf(this);
            this.running = false;
            invalidateSelf();
        }
    }

    public void run() {
        invalidateSelf();
        // Reschedules 16 ms later, roughly 60 frames per second; the loop lasts until stop
        // unschedules it.
        scheduleSelf(this, AnimationUtils.currentAnimationTimeMillis() + 16);
    }
}
