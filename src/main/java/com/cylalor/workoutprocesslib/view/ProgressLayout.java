/*
 * Draws a horizontal bar with rounded corners whose gradient fill covers part of the width, and
 * can advance that fill on a background timer. Progress is held in twentieths: the setters and the
 * XML maximum are multiplied by 20, and the timer adds 1 every 50 ms, so one unit passes per
 * second. Each timer tick asks for a redraw and posts the new value to the main thread for the
 * ProgressCallback. Reaching the maximum posts onReset and stops. Drawing fills the whole rounded
 * shape in an offscreen layer, then erases everything to the right of the progress.
 */
package com.cylalor.workoutprocesslib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import app.ui.dialog.ProgressCallback;
import app.config.StyleableRes;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 圆角ProgressLayoutView
 */
public class ProgressLayout extends View implements Animatable {
    private boolean running = false;
    private ProgressCallback listener;
    /**
     * 宽度
     */
    private int viewWidth;
    /**
     * 高度
     */
    private int viewHeight;
    /**
     * 当前进度
     */
    private volatile int currentProgress = 0;
    /**
     * 最大进度
     */
    private int maxProgress;
    /**
     * 计时器
     */
    private Timer timer;
    /**
     * 圆角大小
     */
    private float cornerRadius = 0f;
    /**
     * 自动增加进度，默认True:自动前进, false:手动控制
     */
    private boolean autoProgress;
    /**
     * 进度条颜色渐变起始值
     */
    private int startColor;
    /**
     * 进度条颜色渐变终点值
     */
    private int endColor;
    /**
     * Each instance keeps its own paints, background colour included.
     */
    private Paint backgroundPaint, progressPaint;

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * 进度换算成像素个数
     */
    private int progressToPixels(int progress) {
        // Uses integer arithmetic: 500 of 2000 ticks on an 800 px view gives 200 px.
        return (progress * viewWidth) / maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //使用硬件加速图层
        setLayerType(LAYER_TYPE_HARDWARE, null);
        // 清屏
        canvas.drawARGB(0, 0, 0, 0);
        Path backgroundPath = roundRectPath(0, 0, viewWidth, viewHeight, cornerRadius, cornerRadius);
        canvas.drawPath(backgroundPath, backgroundPaint);

        //新建图层，Xfermode 只作用于该图层
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        //画出圆角路径
        Path mPath = roundRectPath(0, 0, viewWidth, viewHeight, cornerRadius, cornerRadius);

        //这个渐变色和透明色没什么关系，和 progressPaint 的填充色有关
        Shader mShader = new LinearGradient(0, 0, progressToPixels(currentProgress), 0,
                startColor, endColor, Shader.TileMode.MIRROR);
        // The gradient spans from x 0 to the progress edge, so its whole colour range lies in the
        // visible part.
        progressPaint.setShader(mShader);
        //绘制原图
        canvas.drawPath(mPath, progressPaint);

        //设置Xfermode，将要绘制的矩形遮住
        progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // DST_OUT removes what the layer holds under this rectangle, leaving the rounded shape
        // only up to the progress edge.
        canvas.drawRect(progressToPixels(currentProgress), 0, viewWidth, viewHeight, progressPaint);
        // Reset so the shared paint draws normally on the next frame.
        progressPaint.setXfermode(null);

        //还原画布
        canvas.restoreToCount(layerId);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used as the drawing size, whatever the final measured size is.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * 是否自动前进
     *
     * @param autoProgress true:自动前进
     */
    public void setAutoProgress(boolean autoProgress) {
        this.autoProgress = autoProgress;
    }

    /**
     * 设置进度条当前进度
     *
     * @param currentProgress 当前进度
     */
    public synchronized void setCurrentProgress(int currentProgress) {
        // Converted to timer ticks, so 5 becomes 100, matching the ×20 scale of maxProgress.
        this.currentProgress = currentProgress * 20;
        postInvalidate();
    }

    /**
     * 设置进度条最大进度
     *
     * @param maxProgress 最大进度
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress * 20;
        postInvalidate();
    }

    /**
     * 设置进度条监听
     *
     * @param listener
     */
    public void setProgressLayoutListener(ProgressCallback listener) {
        this.listener = listener;
    }

    /**
     * 拿到自定义属性, 初始化画笔和画笔的相关属性
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        setWillNotDraw(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.ProgressLayout);
        autoProgress = typedArray.getBoolean(StyleableRes.ProgressLayout_autoProgress, true);
        // The default of 100 units becomes 2000 ticks, i.e. 100 s at one tick per 50 ms.
        maxProgress = typedArray.getInt(StyleableRes.ProgressLayout_maxProgress, 100) * 20;
        startColor = typedArray.getColor(StyleableRes.ProgressLayout_startColor, 0x11FFFFFF);
        endColor = typedArray.getColor(StyleableRes.ProgressLayout_endColor, 0x11FFFFFF);
        int backgroundColor = typedArray.getColor(StyleableRes.ProgressLayout_android_background, 0);
        cornerRadius = typedArray.getDimension(StyleableRes.ProgressLayout_radius, 30);
        typedArray.recycle();

        //画背景色
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        //画进度条
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

    }

    /**
     * 画圆角矩形
     */
    private Path roundRectPath(float left, float top, float right, float bottom, float rx, float ry) {
        Path path = new Path();
        // Radii are clamped to between 0 and half the side. A 100×20 bar with radius 30 gets rx 30
        // and ry 10, with straight parts of 40 and 0.
        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        float width = right - left;
        float height = bottom - top;
        if (rx > width / 2) rx = width / 2;
        if (ry > height / 2) ry = height / 2;
        float widthMinusCorners = (width - (2 * rx));
        float heightMinusCorners = (height - (2 * ry));
        //逆时针绘制
        path.moveTo(right, top + ry);
        // Each corner is a quadratic curve whose control point is the true rectangle corner.
        path.rQuadTo(0, -ry, -rx, -ry);
        path.rLineTo(-widthMinusCorners, 0);
        path.rQuadTo(-rx, 0, -rx, ry);
        path.rLineTo(0, heightMinusCorners);
        path.rQuadTo(0, ry, rx, ry);
        path.rLineTo(widthMinusCorners, 0);
        path.rQuadTo(rx, 0, rx, -ry);
        path.rLineTo(0, -heightMinusCorners);
        path.close();//右上角
        return path;
    }

    @Override
    public void start() {
        if (autoProgress) {
            running = true;
            // A cancelled java.util.Timer cannot schedule new tasks, and stop cancels the timer
            // but keeps the reference, so a fresh Timer is made on every start.
            if (timer == null) {
                timer = new Timer();
            } else {
                timer.cancel();
                timer = new Timer();
            }
            // Runs ProgressTask at once, then every 50 ms on the Timer's own thread.
            timer.schedule(new ProgressTask(), 0, 50);
        }
    }

    @Override
    public void stop() {
        running = false;
        cancelTimer();
        postInvalidate();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 进度计时
     */
    class ProgressTask extends TimerTask {

        @Override
        public void run() {
            // Runs still queued after stop do nothing, because running is false.
            if (running) {
                // Reaching or passing maxProgress ends the run.
                if (currentProgress >= maxProgress) {
                    // Listener calls are posted to the main looper because this code runs on the
                    // Timer thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onReset();
                            }
                        }
                    });
                    stop();
                } else {
                    postInvalidate();
                    // The posted callback reads currentProgress only when it runs, so it may see a
                    // later value. Its second argument is whole units, e.g. 45 ticks gives 2.
                    synchronized (ProgressLayout.this) {
                        currentProgress++;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLayout(currentProgress, currentProgress / 20);
                            }
                        }
                    });
                }
            }

        }
    }
}
