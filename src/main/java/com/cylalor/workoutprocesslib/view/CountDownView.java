/*
 * Draws a square countdown ring whose progress arc grows with elapsed time, with the remaining
 * whole seconds shown in the centre. setSpeed must be called first to set the duration and the
 * degrees per millisecond. startCountDown then runs a timer that, every 20 ms, records elapsedMs
 * and the seconds label and asks for a redraw. Each draw reads the shared sweepAngle, picks the
 * forward or reverse path by direction, and ends by recomputing sweepAngle from elapsedMs for the
 * next frame. When the timer finishes, the label becomes "0", the ring closes and the end listener
 * is called.
 */
package com.cylalor.workoutprocesslib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import app.config.ColorRes;

public class CountDownView extends View {
    private Paint paint = null;
    // 默认宽度为屏幕宽度的1/3.5
    private int size = (int) (getResources().getDisplayMetrics().widthPixels / 3.5F);
    // 默认进度颜色
    private int progressColor = getResources().getColor(ColorRes.progress);
    // 默认圆环背景颜色
    private int bgColor = getResources().getColor(ColorRes.progressBackground);
    /**
     * Distance in pixels (5 dp) from the view edge to the centre line of the small dots and the
     * end marker; set in init from the screen density.
     */
    private float dotInset;
    /**
     * 4 dp in pixels. Multiplied by 1.2, it insets the arc's oval so the stroke stays inside the
     * view; it is also the end marker's radius.
     */
    private float arcInset;
    // 默认要显示文本
    private boolean showText = true;
    // 默认不显示单位
    private boolean showUnit = false;
    // 默认要显示跑动的小圆点
    private boolean showProgressDot = true;
    // 是否在绘制后自动更新扫过的角度
    public boolean autoUpdate = true;
    /**
     * Arc angle in degrees, always zero or negative: 0 at the start and -360 when finished. The
     * forward path sweeps by it directly, while the reverse path negates it.
     */
    private float sweepAngle;

    /**
     * Centre label. Timer ticks set it to the remaining seconds, and a CountProvider, when set,
     * replaces it on every draw.
     */
    private String text = "";
    /**
     * 1 selects drawForward; any other value selects drawReverse.
     */
    private int direction = 0;
    // 总时长
    private int durationSeconds;
    // 颜色渐变
    private int useGradient;
    private int textColor = getResources().getColor(ColorRes.text);
    private float progressWidth;
    private SweepGradient sweepGradient;
    private Matrix matrix;
    private Matrix rotateMatrix;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds counted from durationSeconds*1000, so a count started with a nonzero countValue
     * begins part-way round the ring.
     */
    private long elapsedMs;
    // 每毫秒转过的角度
    private float degreePerMs;
    /**
     * 0 means the text size is derived from the view size.
     */
    private float customTextSize;
    private float density;
    public interface CountProvider {
        int getCount();
    }
    private CountProvider countProvider;

    public interface CountdownEndListener {
        void onEnd();
    }
    private CountdownEndListener endListener;
    private Typeface typeface;
    private int fontId;
    private float textSizePx;

    /**
     * Instantiates a new CountdownView.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        dotInset = density * 5.0F;
        arcInset = density * 4.0F;
        paint = new Paint();
        matrix = new Matrix();
        rotateMatrix = new Matrix();
        // 开启抗锯齿
        paint.setAntiAlias(true);
    }

    private void updateSweep() {
        if (!this.autoUpdate) {
            return;
        }
        // With a 30 s duration, degreePerMs is 360/29999, so elapsedMs 5001 gives about -60
        // degrees. The elapsedMs set on finish gives a full -360 so the ring closes.
        this.sweepAngle = -elapsedMs * degreePerMs;
    }

    public void pause() {
        if (this.countDownTimer != null) {
            this.countDownTimer.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    /**
     * countValue is the number of seconds already done, and the timer runs only for the rest.
     * setSpeed must come first, because durationSeconds and degreePerMs stay zero until then.
     */
    public void startCountDown(int countValue) {
        // 当前为倒计时状态
        if (this.countDownTimer != null) {
            // Cancelling the old timer stops two timers from writing elapsedMs and text at the
            // same time.
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }

        // Duration 30 s with countValue 5 gives 30000 - 1 - 5000 = 24999 ms, ticking every 20 ms.
        this.countDownTimer = new CountDownTimer( durationSeconds * 1000 - 1 - (1000 * countValue), 20L);
        this.countDownTimer.setListener(new CountDownTimer.TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished 24999 gives elapsedMs 5001 and label "25". The +1 keeps the
                // label from reading 0 before onFinish.
                elapsedMs = durationSeconds * 1000 - millisUntilFinished;
                text = "" + (millisUntilFinished / 1000 + 1);
                invalidate();
            }

            @Override
            public void onFinish() {
                text = "0";
                elapsedMs = durationSeconds * 1000 - 1;
                updateSweep();
                invalidate();
                if (endListener != null) {
                    endListener.onEnd();
                }
            }
        });
        countDownTimer.start();
        // Sets the starting angle at once from the current elapsedMs; later angles are computed at
        // the end of each draw.
        updateSweep();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // direction 为 1 时正向绘制，否则反向绘制
        if (this.direction == 1) {
            drawForward(canvas);
        } else {
            drawReverse(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored and the view is always size × size, by default screen
        // width / 3.5, e.g. 308 px on a 1080 px wide screen.
        this.setMeasuredDimension(this.size, this.size);
    }

    /**
     * 设置进度条背景颜色
     *
     * @param bgColor
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * 设置当前进度颜色
     *
     * @param color
     */
    public void setColor(int color) {
        this.progressColor = color;
    }

    /**
     * 当需要在进度条内部展示文字信息时
     *
     * @param countProvider
     */
    public void setCountChangeListener(CountProvider countProvider) {
        this.countProvider = countProvider;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public void setOnCountdownEndListener(CountdownEndListener listener) {
        this.endListener = listener;
    }

    /**
     * 前进方式
     *
     * @param direction
     */
    public void setProgressDirection(int direction) {
        this.direction = direction;
    }


    public void setProgressLineWidth(float width) {
        this.progressWidth = width;
    }

    /**
     * true:显示进度条小圆点
     * false:隐藏进度条小圆点
     *
     * @param showProgressDot
     */
    public void setShowProgressDot(boolean showProgressDot) {
        this.showProgressDot = showProgressDot;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public void setShowUnit(boolean showUnit) {
        this.showUnit = showUnit;
    }

    public void setSpeed(int durationSeconds) {
        this.durationSeconds = durationSeconds;
        // The 1 ms subtraction matches the timer length startCountDown uses for countValue 0, so
        // the final elapsedMs gives about 360 degrees.
        degreePerMs = (360.0F / ((this.durationSeconds * 1000) - 1));
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextSize(float size) {
        this.customTextSize = size;
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setWidth(int size) {
        // Read by onMeasure and by every draw for both the oval and the text size.
        this.size = size;
    }


    private void drawForward(Canvas canvas) {
        // A zero line width is replaced by 2 dp once and kept in the field for later draws.
        if (progressWidth == 0) {
            progressWidth = 2.0f * density;
        }
        // 空白圆弧
        paint.setStrokeWidth(progressWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(bgColor);
        //圆弧所在矩形，四边内收 arcInset * 1.2
        final RectF oval = new RectF(arcInset * 1.2f, arcInset * 1.2f, size - arcInset * 1.2f, size - arcInset * 1.2f);
        int min = 360;
        // The background arc starts at the moving end (sweepAngle - 90, where -90 is 12 o'clock)
        // and runs counter-clockwise over the part not yet covered. The dot option shortens it by
        // 4 degrees. For example, sweepAngle -60 gives start -150 and sweep -296.
        canvas.drawArc(oval, sweepAngle - 90, -sweepAngle - (showProgressDot ? min - 4 : min), false, paint);

        // draw dot
        paint.setStyle(Paint.Style.FILL);
        // Small dot in the background colour, 4 degrees clockwise from 12 o'clock on a circle of
        // radius size/2 - dotInset. Using sin for x and minus cos for y makes angles run clockwise
        // from the top.
        canvas.drawCircle((float) (size / 2 + (size / 2 - dotInset) * Math.sin(4 * Math.PI / 180)), (float) (size / 2 - (size / 2 - dotInset) * Math.cos(4 * Math.PI / 180)), 1.0f * density, paint);


        paint.setStyle(Paint.Style.STROKE);
        // 渐变进度
        if (useGradient != 0) {
            matrix.setTranslate(size / 2, size / 2); // Translate shader to the center of the View so the gradients starts there.
            rotateMatrix.setRotate(270.0f, 0.0f, 0.0f);
            matrix.setConcat(matrix, rotateMatrix); //apply the rotation.
            sweepGradient.setLocalMatrix(matrix);
            paint.setShader(sweepGradient);
        } else {
            paint.setColor(progressColor);
        }
        //画进度条，-90 度为12点钟方向, RectF(float left, float top, float right, float bottom)
        canvas.drawArc(new RectF(arcInset * 1.2f, arcInset * 1.2f, size - arcInset * 1.2f, size - arcInset * 1.2f),
                showProgressDot ? 266f : 270f, showProgressDot ? sweepAngle  + 1 : sweepAngle, false, paint);

        // The shader is cleared so the dots and text drawn next use plain colours.
        paint.setShader(null);

        if (showProgressDot) {
            // draw dot
            paint.setStyle(Paint.Style.FILL);
            // Second small dot at a fixed place near the top of the ring.
            canvas.drawCircle((float) (size / 2 + (size / 2 - dotInset) * Math.sin(6.213372137099814)), (float) (size / 2 - (size / 2 - dotInset) * Math.cos(6.213372137099814)), 1.0f * density, paint);

            // The next circle, of radius arcInset, follows the moving end of the progress arc at
            // sweepAngle degrees from 12 o'clock.
            paint.setStrokeWidth(0f);
            // draw end
            canvas.drawCircle((float) (size / 2 + (size / 2 - dotInset) * Math.sin(sweepAngle * Math.PI / 180)), (float) (size / 2 - (size / 2 - dotInset) * Math.cos(sweepAngle * Math.PI / 180)), arcInset, paint);
        }


        // 绘制中间文字

        if (showText) {
            // reset stroke width
            paint.setStrokeWidth(0f);
            paint.setStyle(Paint.Style.FILL);
            if (countProvider != null) {
                // A CountProvider overrides the timer's label on every frame.
                text = "" + countProvider.getCount();
            }
            paint.setColor(textColor);
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
            // Labels of up to two characters get the larger size; three or more characters are
            // shrunk.
            boolean textFit = text.trim().length() < 3;
            if (customTextSize == 0){
                // With no custom size and size 308, "25" gets 154 px and "120" gets 123.2 px.
                textSizePx = textFit ? size / 2.0f : size / 5.0f * 2;
            } else {
                // A custom size of 60 gives 60 for short labels and 40 for long ones.
                textSizePx = textFit ? customTextSize : customTextSize / 3.0f * 2;
            }
            paint.setTextSize(textSizePx);
            //必须设置居中，才能正常绘制居中的文字
            paint.setTextAlign(Paint.Align.CENTER);
            // Measured before any fontId typeface is applied below; used only to place the unit
            // mark.
            float textWidth = paint.measureText(text);
            Paint.FontMetrics fm = paint.getFontMetrics();
            if (fontId != 0) {
                Typeface typeface = ResourcesCompat.getFont(getContext(), fontId);
                paint.setTypeface(typeface);
                paint.setFakeBoldText(true);
            }
            // Shifting the baseline by half of top+bottom (top being negative) centres the glyph
            // box vertically on the view centre.
            canvas.drawText(text,
                    size / 2.0f, size / 2.0f - (fm.bottom + fm.top) / 2, paint);
            if (showUnit) {
                paint.setTextSize(paint.getTextSize() * 0.7f);
                // The unit mark is centred on the label's right edge with its baseline at the view
                // centre, so it sits raised.
                canvas.drawText("\"",
                        size / 2.0f + textWidth / 2, size / 2.0f, paint);
            }
        }
        // Computes the angle for the next frame from the latest elapsedMs, so each draw shows the
        // angle found at the end of the previous one.
        updateSweep();
    }

    private void drawReverse(Canvas canvas) {
        if (progressWidth == 0) {
            progressWidth = 2.0f * density;
        }
        // 空白圆弧
        paint.setStrokeWidth(progressWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(bgColor);
        //圆弧所在矩形，四边内收 arcInset * 1.2
        final RectF oval = new RectF(arcInset * 1.2f, arcInset * 1.2f, size - arcInset * 1.2f, size - arcInset * 1.2f);
        int min = 360;
        // Unlike the forward path, the background here is fixed. It starts 4 degrees clockwise
        // from 12 o'clock and runs clockwise 352 degrees with dots, leaving an 8 degree gap, or a
        // full 360 without them.
        canvas.drawArc(oval, -86f, showProgressDot ? min - 8 : min, false, paint);

        // draw dot
        paint.setStyle(Paint.Style.FILL);
        // Small dot 4 degrees counter-clockwise from 12 o'clock.
        canvas.drawCircle((float) (size / 2 + (size / 2 - dotInset) * Math.sin(-4 * Math.PI / 180)), (float) (size / 2 - (size / 2 - dotInset) * Math.cos(-4 * Math.PI / 180)), 1.0f * density, paint);

        paint.setStyle(Paint.Style.STROKE);
        // 渐变进度
        if (useGradient != 0) {
            matrix.setTranslate(size / 2, size / 2); // Translate shader to the center of the View so the gradients starts there.
            rotateMatrix.setRotate(270.0f, 0.0f, 0.0f);
            matrix.setConcat(matrix, rotateMatrix); //apply the rotation.
            sweepGradient.setLocalMatrix(matrix);
            paint.setShader(sweepGradient);
        } else {
                paint.setColor(progressColor);
        }
        //画进度条，-90 度为12点钟方向, RectF(float left, float top, float right, float bottom)
        canvas.drawArc(new RectF(arcInset * 1.2f, arcInset * 1.2f, size - arcInset * 1.2f, size - arcInset * 1.2f),
                showProgressDot ? 274f : 270f, showProgressDot ? -sweepAngle - 9 : -sweepAngle, false, paint);

        // The progress arc just drawn runs clockwise from 274 degrees (270 without dots) over
        // -sweepAngle, less 9 degrees with dots. For example, sweepAngle -60 gives 51 degrees.
        paint.setShader(null);

        if (showProgressDot) {
            // draw dot
            paint.setStyle(Paint.Style.FILL);
            // Second small dot at a fixed place near the top.
            canvas.drawCircle((float) (size / 2 + (size / 2 - dotInset) * Math.sin(6.3529984772593595)), (float) (size / 2 - (size / 2 - dotInset) * Math.cos(6.3529984772593595)), 1.0f * density, paint);
            // The next circle marks the moving end at 356 - sweepAngle degrees clockwise from 12
            // o'clock. sweepAngle -60 gives 416, i.e. 56 degrees.
            paint.setStrokeWidth(0f);
            // draw end
            canvas.drawCircle((float) (size / 2 + (size / 2 - dotInset) * Math.sin((360 - 4 - sweepAngle) * Math.PI / 180)), (float) (size / 2 - (size / 2 - dotInset) * Math.cos((360 - 4 - sweepAngle) * Math.PI / 180)), arcInset, paint);
        }


        // 绘制中间文字

        if (showText) {
            // reset stroke width
            paint.setStrokeWidth(0f);
            paint.setStyle(Paint.Style.FILL);
            if (countProvider != null) {
                text = "" + countProvider.getCount();
            }
            paint.setColor(textColor);
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
            // Same sizing rule as in drawForward.
            boolean textFit = text.trim().length() < 3;
            if (customTextSize == 0){
                textSizePx = textFit ? size / 2.0f : size / 5.0f * 2;

            } else {
                textSizePx = textFit ? customTextSize : customTextSize / 3.0f * 2;
            }
            paint.setTextSize(textSizePx);
            //必须设置居中，才能正常绘制居中的文字
            paint.setTextAlign(Paint.Align.CENTER);
            float textWidth = paint.measureText(text);
            Paint.FontMetrics fm = paint.getFontMetrics();
            if (fontId != 0) {
                Typeface typeface = ResourcesCompat.getFont(getContext(), fontId);
                paint.setTypeface(typeface);
                paint.setFakeBoldText(true);
            }
            canvas.drawText(text,
                    size / 2.0f, size / 2.0f - (fm.bottom + fm.top) / 2, paint);
            if (showUnit) {
                paint.setTextSize(paint.getTextSize() * 0.7f);
                canvas.drawText("\"",
                        size / 2.0f + textWidth / 2, size / 2.0f, paint);
            }
        }
        // As in drawForward, the angle for the next frame is computed after drawing.
        updateSweep();
    }
}
