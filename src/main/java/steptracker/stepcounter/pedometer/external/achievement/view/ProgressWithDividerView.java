/*
 * Draws a horizontal progress bar split into equal segments separated by fixed gaps. Segments fill
 * from the left up to a fractional progress, and the whole bar is clipped to a pill shape with
 * rounded ends. The constructor loads the colours and may read the segment count and progress from
 * the view tag. setSegments and setProgressSegments rebuild the paths from the last drawn size and
 * post a redraw. onDraw rebuilds the paths whenever the view size differs from the size they were
 * built for, then paints the unfilled path and the filled path inside the clip.
 */
package steptracker.stepcounter.pedometer.external.achievement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

public class ProgressWithDividerView extends View {
    /**
     * Gap between segments in dp; buildPaths multiplies it by the screen density to get pixels.
     */
    private float gapDp = 3.6f;
    private int colorStart;
    private int colorEnd;
    private int colorBg;
    private int segments = 4;
    private final float density;
    /**
     * Fraction of the whole bar that is filled; onDraw skips the background at 1 or more and the
     * foreground at 0 or less.
     */
    private float progress = 0.4f;
    
    /**
     * Size the paths were last built for; 0 means they were never built, which makes onDraw build
     * them.
     */
    private int lastWidth;
    private int lastHeight;
    private Paint fillPaint;
    private Paint clearPaint;
    private Path fgPath = new Path();
    private Path bgPath = new Path();
    private Path clipPath = new Path();
    
    public ProgressWithDividerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ProgressWithDividerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        colorStart = ContextCompat.getColor(context, R.color.ac_progress_divider_fg_start);
        colorEnd = ContextCompat.getColor(context, R.color.ac_progress_divider_fg_end);
        colorBg = ContextCompat.getColor(context, R.color.ac_progress_divider_bg);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        
        // Tag format: "segments,progress"
        Object tagObj = getTag();
        // The super constructor has already applied any tag set in the layout, so it can be read
        // here; a field that fails to parse keeps its default.
        if (tagObj instanceof String) {
            String tag = (String) tagObj;
            String[] sp = tag.split(",");
            if (sp.length >= 2) {
                try {
                    segments = Integer.parseInt(sp[0]);
                } catch (Exception e) {
                }
                
                try {
                    progress = Float.parseFloat(sp[1]);
                } catch (Exception e) {
                }
                // At this point lastWidth and lastHeight are still 0, so this only posts a redraw
                // and the paths get built in onDraw.
                rebuild();
            }
        }
    }
    
    private void rebuild() {
        buildPaths(true, lastWidth, lastHeight);
    }
    
    /**
     * Rebuilds all three paths for a size of w by h and posts a redraw when isInvalid is set.
     * Example: w=400, h=20, density 2 and 4 segments give gap 7.2, fw 378.4 and sw 94.6. At
     * progress 0.4, segment 0 is fully filled, segment 1 gets ew = 378.4 × 0.15 = 56.76 filled
     * pixels with background after it, and segments 2 and 3 are background.
     */
    private void buildPaths(boolean isInvalid, int w, int h) {
        if (w != 0 && h != 0) {
            // Integer division, so an odd height drops half a pixel from the corner radius; for
            // example, h=21 gives rr=10.
            float rr = h / 2;
            fgPath.reset();
            bgPath.reset();
            clipPath.reset();
            
            float gap = density * gapDp;
            float fw = w - gap * (segments - 1);
            float sw = fw / segments;
            
            Path segP = fgPath;
            for (int i = 0; i < segments; i++) {
                float rp = 1f * (i + 1) / segments, lp = 1f * i / segments;
                boolean onlySeg = true;
                float ew = 0f;
                if (progress < lp) {
                    onlySeg = false;
                    segP = bgPath;
                } else if (progress >= rp) {
                    onlySeg = false;
                    segP = fgPath;
                } else {
                    // fw × (progress − lp) equals the segment's own fill fraction times sw,
                    // because fw is segments × sw.
                    ew = fw * (progress - lp);
                    // Clamping keeps at least one dp of fill and one dp of background visible, so
                    // a partly filled segment never looks empty or full.
                    if (ew < density && progress > lp) {
                        ew = density;
                    } else if (ew > sw - density) {
                        ew = sw - density;
                    }
                }
                if (!onlySeg) {
                    segP.moveTo(i * (sw + gap), 0);
                    segP.rLineTo(sw, 0);
                    segP.rLineTo(0, h);
                    segP.rLineTo(-sw, 0);
                    segP.close();
                } else {
                    fgPath.moveTo(i * (sw + gap), 0);
                    fgPath.rLineTo(ew, 0);
                    fgPath.rLineTo(0, h);
                    fgPath.rLineTo(-ew, 0);
                    fgPath.close();
                    
                    // The unfilled remainder of the same segment starts where the fill ends.
                    bgPath.moveTo(i * (sw + gap) + ew, 0);
                    bgPath.rLineTo(sw - ew, 0);
                    bgPath.rLineTo(0, h);
                    bgPath.rLineTo(ew-sw, 0);
                    bgPath.close();
                }
            }
            
            
            // Traces the pill outline from the bottom of the left end. Each cubic with its first
            // control point at its start forms a rounded corner, giving a half circle of radius rr
            // at each end joined by straight top and bottom edges.
            clipPath.moveTo(rr, 2 * rr);
            clipPath.rCubicTo(0, 0, -rr, 0, -rr, -rr);
            clipPath.rCubicTo(0, 0, 0, -rr, rr, -rr);
            clipPath.rLineTo(w - 2 * rr, 0);
            clipPath.rCubicTo(0, 0, rr, 0, rr, rr);
            clipPath.rCubicTo(0, 0, 0, rr, -rr, rr);
            clipPath.close();
            // Only recorded when the paths were actually built, so a zero size keeps triggering a
            // rebuild in onDraw.
            lastWidth = w;
            lastHeight = h;
        }
        // onDraw passes false because it is already drawing.
        if (isInvalid) {
            postInvalidate();
        }
    }
    
    /**
     * Progress is stored as given; setSegments always rebuilds, so a change of progress alone
     * still redraws.
     */
    public void setProgressSegments(int seg, float progress) {
        this.progress = progress;
        setSegments(seg);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Rebuilds when the size changed since the last build or the paths were never built.
        if (lastWidth != w || lastHeight != h || lastWidth == 0 || lastHeight == 0) {
            buildPaths(false, w, h);
        }
        canvas.save();
        canvas.clipPath(clipPath);
        if (progress < 1) {
            fillPaint.setColor(colorBg);
            canvas.drawPath(bgPath, fillPaint);
        }
        if (progress > 0) {
            fillPaint.setColor(colorEnd);
            canvas.drawPath(fgPath, fillPaint);
        }
        canvas.restore();
    }
    
    /**
     * Counts below 1 become 1, which keeps the segment-width division in buildPaths from dividing
     * by zero.
     */
    public void setSegments(int seg) {
        if (seg < 1) {
            seg = 1;
        }
        if (seg != segments) {
            segments = seg;
        }
        rebuild();
    }
}
