// Part of the chart stand-in (a chart library not served in this form; its shrunk packages e4,
// f4, g4, j4, l4). A plain chart view: the lines of its ChartData over x indices, left value axis
// and x labels, a viewport of setVisibleXRange indices (the latest shown first) that a horizontal
// drag scrolls, and a marker at the highlighted entry (picked by a tap or highlightIndex).
package e4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import f4.Legend;
import f4.MarkerView;
import f4.XAxis;
import f4.YAxis;
import g4.ChartData;
import g4.Entry;
import g4.LineDataSet;
import j4.OnChartScrollListener;
import l4.Transformer;
import l4.ViewPortHandler;

public class CombinedChart extends View {
    /**
     * The legend only keeps its settings, because nothing here ever draws it; the library's chart
     * draws its legend by default.
     */
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    /**
     * The right axis keeps its settings but is never drawn, and no line is scaled against it; the
     * library's chart shows a right axis by default, with its own scale.
     */
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler viewPort = new ViewPortHandler();
    private final Transformer transformer = new Transformer(viewPort);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ChartData data;
    private MarkerView marker;
    private OnChartScrollListener scrollListener;
    private String noDataText = "No chart data available.";
    private String description = "";
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawScrollXHighlightLine = true;
    private float textSize = 10f;
    private Typeface typeface;
    private float visibleXRange = Float.MAX_VALUE;
    private float viewX;
    private int highlightX = -1;
    private float downX;
    private float viewXAtDown;
    private boolean dragging;

    public CombinedChart(Context context) {
        this(context, null, 0);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public ViewPortHandler getViewPortHandler() { return viewPort; }

    public ChartData getData() { return data; }

    public void setNoDataText(String text) { noDataText = text; invalidate(); }

    public void setDescription(String text) { description = text; invalidate(); }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; invalidate(); }

    public void setGridBackgroundColor(int color) { gridBackgroundColor = color; invalidate(); }

    /** This chart does not zoom; the flags are kept. */
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoomEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    /** Whether the highlight line is drawn while the chart is being dragged. */
    public void setDrawScrollXHighlightLine(boolean enabled) { drawScrollXHighlightLine = enabled; }

    public void setMarkerView(MarkerView view) { marker = view; }

    public void setTextSize(float size) { textSize = size; invalidate(); }

    public void setTypeface(Typeface typeface) { this.typeface = typeface; invalidate(); }

    public void setOnChartScrollListener(OnChartScrollListener listener) { scrollListener = listener; }

    public void setData(ChartData data) {
        this.data = data;
        viewX = maxViewX();
        if (highlightX >= xCount()) highlightX = -1;
        invalidate();
    }

    /** How many x indices the viewport spans; it then shows the latest ones. */
    public void setVisibleXRange(float range) {
        visibleXRange = range;
        viewX = maxViewX();
        invalidate();
    }

    /** Highlights the entry at x index (if a line has one) and scrolls it into view. */
    public void highlightIndex(int index) {
        highlightX = index;
        float span = span();
        if (index < viewX || index > viewX + span) {
            viewX = Math.max(0, Math.min(maxViewX(), index - span / 2));
        }
        invalidate();
    }

    /** The x value (the full date text) at an x index. */
    public String formatDate(int xIndex) {
        List<String> values = data != null ? data.getXValues() : null;
        return values != null && xIndex >= 0 && xIndex < values.size() ? values.get(xIndex) : "";
    }

    /** The pixel position of entry e of data set dataSetIndex. */
    public float[] getPosition(Entry e, int dataSetIndex) {
        float[] point = {e.getXIndex(), e.getValue()};
        getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(point);
        return point;
    }

    /**
     * The dependency argument is ignored and the one shared transformer is returned; the library's
     * chart keeps a separate transformer for each axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency dependency) {
        prepare();
        return transformer;
    }

    private int xCount() {
        return data == null || data.getXValues() == null ? 0 : data.getXValues().size();
    }

    private float span() {
        return Math.max(1, Math.min(visibleXRange, xCount() - 1));
    }

    private float maxViewX() {
        return Math.max(0, xCount() - 1 - span());
    }

    private float yMin() {
        return axisLeft.getAxisMinimum(data == null ? 0 : data.getYRange().getYMin());
    }

    private float yMax() {
        return axisLeft.getAxisMaximum(data == null ? 0 : data.getYRange().getYMax());
    }

    private void setText(float sizeDp, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sizeDp * density);
        paint.setColor(color);
        paint.setTypeface(typeface);
    }

    private void prepare() {
        viewPort.setChartDimens(getWidth(), getHeight());
        float pad = 8 * density;
        float left = pad;
        if (axisLeft.isEnabled()) {
            paint.setTextSize(axisLeft.getTextSize() * density);
            paint.setTypeface(axisLeft.getTypeface());
            left += Math.max(paint.measureText(axisLeft.getFormattedLabel(yMax())), paint.measureText(axisLeft.getFormattedLabel(yMin()))) + pad;
        }
        paint.setTextSize(xAxis.getTextSize() * density);
        float labelHeight = xAxis.isEnabled() ? paint.getFontSpacing() + pad : pad;
        boolean top = xAxis.getPosition() != XAxis.XAxisPosition.BOTTOM;
        boolean bottom = xAxis.getPosition() != XAxis.XAxisPosition.TOP;
        viewPort.setOffsets(left, top ? labelHeight : pad, pad, bottom ? labelHeight : pad);
        transformer.prepare(viewX, span(), yMin(), yMax() - yMin());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || xCount() == 0) {
            setText(textSize, Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        prepare();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(viewPort.contentLeft(), viewPort.contentTop(), viewPort.contentRight(), viewPort.contentBottom(), paint);
        }
        drawYAxis(canvas);
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(viewPort.contentLeft() - 12 * density, viewPort.contentTop() - 12 * density,
                viewPort.contentRight() + 12 * density, viewPort.contentBottom() + 12 * density);
        // Only the line data sets are drawn here, whereas the library's combined chart also draws
        // its bar, candle, scatter and bubble data.
        List<LineDataSet> sets = data.getLineData().getDataSets();
        for (LineDataSet set : sets) {
            drawLine(canvas, set);
        }
        canvas.restore();
        drawHighlight(canvas, sets);
        if (!description.isEmpty()) {
            setText(textSize, Color.GRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, viewPort.contentRight(), viewPort.contentBottom() - 4 * density, paint);
        }
    }

    private void drawYAxis(Canvas canvas) {
        if (!axisLeft.isEnabled()) return;
        int count = Math.max(2, axisLeft.getLabelCount());
        float min = yMin(), max = yMax();
        for (int i = 0; i < count; i++) {
            float value = min + i * (max - min) / (count - 1);
            float[] p = {viewX, value};
            transformer.pointValuesToPixel(p);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density);
                paint.setColor(axisLeft.getGridColor());
                canvas.drawLine(viewPort.contentLeft(), p[1], viewPort.contentRight(), p[1], paint);
            }
            setText(axisLeft.getTextSize(), axisLeft.getTextColor());
            paint.setTypeface(axisLeft.getTypeface());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(axisLeft.getFormattedLabel(value), viewPort.contentLeft() - 8 * density, p[1] + paint.getTextSize() / 3, paint);
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(axisLeft.getAxisLineWidth());
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(viewPort.contentLeft(), viewPort.contentTop(), viewPort.contentLeft(), viewPort.contentBottom(), paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        int count = Math.max(2, xAxis.getLabelCount());
        float span = span();
        setText(xAxis.getTextSize(), xAxis.getTextColor());
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        int last = -1;
        for (int i = 0; i < count; i++) {
            int index = Math.round(viewX + i * span / (count - 1));
            if (index == last || index >= xCount()) continue;
            last = index;
            float[] p = {index, 0};
            transformer.pointValuesToPixel(p);
            String label = data.getAxisLabel(index);
            if (xAxis.getPosition() != XAxis.XAxisPosition.BOTTOM) {
                canvas.drawText(label, p[0], viewPort.contentTop() - 6 * density, paint);
            }
            if (xAxis.getPosition() != XAxis.XAxisPosition.TOP) {
                canvas.drawText(label, p[0], viewPort.contentBottom() + paint.getFontSpacing(), paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(xAxis.getAxisLineWidth());
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(viewPort.contentLeft(), viewPort.contentBottom(), viewPort.contentRight(), viewPort.contentBottom(), paint);
        }
    }

    private void drawLine(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        Path path = new Path();
        float[][] points = new float[entries.size()][];
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float[] p = {e.getXIndex(), e.getValue()};
            transformer.pointValuesToPixel(p);
            points[i] = p;
            if (i == 0) path.moveTo(p[0], p[1]); else path.lineTo(p[0], p[1]);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < points.length; i++) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(points[i][0], points[i][1], set.getCircleRadius() * density / 2, paint);
            if (set.isDrawCircleHole()) {
                paint.setColor(set.getCircleColorHole());
                canvas.drawCircle(points[i][0], points[i][1], set.getCircleRadius() * density / 4, paint);
            }
            if (set.isDrawValues()) {
                setText(set.getValueTextSize(), set.getValueTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(set.formatValue(entries.get(i).getValue()), points[i][0], points[i][1] - set.getCircleRadius() * density, paint);
            }
        }
    }

    private void drawHighlight(Canvas canvas, List<LineDataSet> sets) {
        if (highlightX < 0 || (dragging && !drawScrollXHighlightLine)) return;
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            for (Entry e : set.getEntries()) {
                if (e.getXIndex() != highlightX) continue;
                float[] p = getPosition(e, s);
                if (p[0] < viewPort.contentLeft() - 1 || p[0] > viewPort.contentRight() + 1) return;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density);
                paint.setColor(set.getColor());
                if (set.isDrawVerticalHighlightIndicator()) {
                    canvas.drawLine(p[0], viewPort.contentTop(), p[0], viewPort.contentBottom(), paint);
                }
                if (set.isDrawHorizontalHighlightIndicator()) {
                    canvas.drawLine(viewPort.contentLeft(), p[1], viewPort.contentRight(), p[1], paint);
                }
                if (marker != null) {
                    marker.refreshContent(e, s);
                    marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
                    marker.draw(canvas, p[0], p[1]);
                }
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                viewXAtDown = viewX;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > 8 * density) {
                    dragging = true;
                    if (scrollListener != null) scrollListener.onChartScrollStart();
                }
                if (dragging) {
                    prepare();
                    float perIndex = viewPort.contentWidth() / span();
                    viewX = Math.max(0, Math.min(maxViewX(), viewXAtDown - dx / perIndex));
                    invalidate();
                    if (scrollListener != null) scrollListener.onChartScrollMove();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (scrollListener != null) scrollListener.onChartScrollEnd();
                    invalidate();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    float[] p = {event.getX(), 0};
                    getTransformer(YAxis.AxisDependency.LEFT).pixelsToValue(p);
                    highlightX = Math.max(0, Math.min(xCount() - 1, Math.round(p[0])));
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
