/*
 * Draws a tilted gradient band over the image and sweeps it across once per start. startAnimate
 * runs on attach and through resumeAnimate. It schedules a ShineTask on a fresh Timer, which first
 * runs after 800 ms. The task advances position every frameDelay ms on the timer thread and posts
 * to handler, which calls invalidate so onDraw turns position into the band's offset. The volatile
 * running flag and timer field are shared by both threads, and replacing or cancelling the timer
 * ends the old task's loop.
 */
package com.zaldadex.stepcounter.common.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Timer;
import java.util.TimerTask;

public class SlideShineImageView extends AppCompatImageView {

    // 每隔30ms刷新一次。
    private int frameDelay = 30;

    /**
     * Replaced on every start and nulled on cancel; ShineTask compares it with the timer it was
     * created under.
     */
    private volatile Timer timer = null;
    private volatile boolean running; // 滑动标志位

    private Paint paint;
    private Matrix matrix;
    private int matrixOffset;
    /**
     * Written by the timer thread and read in onDraw; it climbs from a multiple of frameCount to
     * the next multiple, then rests at frameCount.
     */
    private int position;
    private int frameCount = 30;
    /**
     * Read by onDraw before being reset to a quarter of the width, so the first frame uses 150.
     */
    private int shineWidth = 150;
    private boolean attached = false;
    private boolean showAnimate = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    public SlideShineImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        running = true;
        matrixOffset = 0;
        position = 0;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void cancelTimer() {
        running = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * preRotate applies the -40 degree rotation before the translate, so the gradient is tilted
     * and then shifted down by offset (onDraw passes the width).
     */
    private void setMatrix(int offset) {
        if (matrix == null || offset != matrixOffset) {
            matrix = new Matrix();
            matrix.setTranslate(0, offset);
            matrix.preRotate(-40);
            matrixOffset = offset;
        }
    }

    public void stopAnimate() {
        cancelTimer();
    }

    public void resumeAnimate() {
        if (attached) {
            startAnimate();
        }
    }

    public void startAnimate() {
        if (!showAnimate) {
            return;
        }
        // Clearing running before cancelling makes any task of the old timer leave its loop; it is
        // set again for the new task.
        running = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        running = true;
        // Runs once; the task performs one sweep and returns, so another sweep needs another
        // startAnimate.
        timer.schedule(new ShineTask(), 800);
    }

    @Override
    protected void onAttachedToWindow() {
        startAnimate();
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showAnimate) {
            // Example: width 600 and shineWidth 150 give frameWidth (600+300)/30 = 30 in integer
            // arithmetic; position 41 gives index 10 and offset 300.
            int index = (position - 1) % frameCount;
            float frameWidth = (getWidth() + 2 * shineWidth) / frameCount;
            float offset = frameWidth * index;

            shineWidth = getWidth() / 4;
            setMatrix(getWidth());

            // 控制滑动的速度以及斜度。后面的数组是颜色值。
            final LinearGradient gradient = new LinearGradient(offset + shineWidth, 0, offset, 0, new int[]{
                    0xFAFAFA,
                    0x80FAFAFA,
                    0xFAFAFA
            }, new float[]{
                    0,
                    0.5f,
                    1
            }, Shader.TileMode.CLAMP);

            gradient.setLocalMatrix(matrix);
            paint.setShader(gradient);
            // 给画布背景画上渐变滑块层
            canvas.drawPaint(paint);
        }
    }

    // 滑动线程
    class ShineTask extends TimerTask {
        private final Timer owner = timer;

        @Override
        public void run() {

            // 开始滑动。
            while (running && owner == timer) {
                try {
                    position++;
                    Thread.sleep(frameDelay);// 刷新间隔
                    // Starting from 0, positions 1 to 29 each post a redraw and 30 stops; later
                    // sweeps post 31 to 59 and stop at 60, each resetting position to 30.
                    if (position > 0 && position % frameCount == 0) {
                        // 重置开始坐标，本轮滑动结束
                        position = frameCount;
                        break;
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only read by startAnimate and onDraw; false does not cancel a running timer, but onDraw
     * stops drawing the band.
     */
    public void setShowAnimate(boolean showAnimate) {
        this.showAnimate = showAnimate;
    }
}
