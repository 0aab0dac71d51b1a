/*
 * Builds a weight chart on CombinedChart. configure fixes the look of both axes and installs
 * WeightMarker. setData first fits the left axis to the outer ticks, then moves the highlight to
 * the x label that sat at the horizontal center, and only then passes the data to the superclass.
 * WeightMarker fills its texts in refreshContent and there also computes the offsets and the
 * guideline that draw and the offset getters use. draw paints nothing until the marker's width
 * matches the width those offsets were computed with.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.kaixin.zouzou.R;

import e4.CombinedChart;

import f4.MarkerView;
import f4.XAxis;
import f4.YAxis;

import g4.ChartData;
import g4.Entry;

import app.util.DensityUtil;
import app.util.StepUtils;

import j4.OnChartScrollListener;

import java.util.List;

import l4.AxisLabelUtils;
import l4.ValueFormatter;
import l4.ViewPortHandler;

import app.font.FontManager;

public class WeightChart extends CombinedChart implements OnChartScrollListener {
    public WeightChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeightChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure(context);
    }

    private void configure(Context context) {
        getLegend().setEnabled(false);
        setNoDataText(context.getString(R.string.drive_loading));
        setDrawGridBackground(true);
        setDoubleTapToZoomEnabled(false);
        setGridBackgroundColor(Color.TRANSPARENT);
        setScaleEnabled(false);
        setDescription("");
        setMarkerView(new WeightMarker(this, context));
        setTextSize(12);
        setTypeface(FontManager.getInstance().getTypeface());
        setDrawScrollXHighlightLine(false);
        setOnChartScrollListener(this);
        {
            YAxis axis = getAxisRight();
            axis.setEnabled(false);
        }
        {
            YAxis axis = getAxisLeft();
            // Whole values print without a decimal point. Other values are cut, not rounded, to
            // one decimal: 72.46 becomes 724.6, then 724, then "72.4". The cast truncates toward
            // zero, so -3.46 gives "-3.4".
            axis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float yValue) {
                    int roundValue = Math.round(yValue);
                    if (roundValue == yValue) {
                        return String.valueOf(roundValue);
                    } else {
                        yValue = (int) (yValue * 10) / 10f;
                        return String.valueOf(yValue);
                    }
                }
            });
            axis.setDrawGridLines(true);
            axis.setDrawAxisLine(false);
            axis.setLabelPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            axis.setGridColor(getResources().getColor(R.color.gray_3));
            axis.setDrawZeroLine(false);
            // updateAxisRange reads this count back, so AxisLabelUtils is asked for five ticks.
            axis.setLabelCount(5);
            axis.setAxisLineWidth(3);
            axis.setTypeface(FontManager.getInstance().getTypeface(context));
            axis.setTextColor(getResources().getColor(R.color.white_50));
            axis.setTextSize(12);

            axis.setGranularity(1f);
        }
        {
            XAxis axis = getXAxis();
            axis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
            axis.setDrawAxisLine(false);
            axis.setDrawGridLines(false);
            axis.setTextSize(12);
            axis.setLabelCount(6);
            axis.setTypeface(FontManager.getInstance().getTypeface(context));
            axis.setTextColor(getResources().getColor(R.color.white_50));
            axis.setAxisLineColor(getResources().getColor(R.color.gray_3));
        }
    }

    /**
     * All four scroll callbacks are empty, so registering the chart as its own scroll listener
     * adds no behavior.
     */
    @Override
    public void onChartScrollStart() {

    }

    @Override
    public void onChartScrollEnd() {

    }

    @Override
    public void onChartScrollMove() {

    }

    @Override
    public void onChartFling() {

    }

    /**
     * Runs from setData before super.setData, so getData() is read before the superclass receives
     * newData. For example, with old labels [a,b,c,d] and a center value of 2.4, index 2 gives
     * "c", and new labels [x,c,y] put the highlight on index 1. A center outside the old labels,
     * or a label missing from the new ones, leaves the highlight unchanged.
     */
    public void highlightEntry(ChartData newData) {
        List<String> xValues = newData.getXValues();
        if (xValues == null) {
            return;
        }
        ChartData data = getData();
        if (data == null) {
            // just highlight last entry
            highlightIndex(xValues.size() - 1);
            return;
        }
        List<String> oldValues = data.getXValues();
        if (oldValues == null) {
            return;
        }
        float[] point = new float[2];
        final ViewPortHandler vh = getViewPortHandler();
        // Only x is converted, and point[1] stays 0. getWidth()/2 is integer division, so a width
        // of 1081 gives 540 before the right offset is subtracted.
        point[0] = getWidth() / 2 - vh.getOffsetRight();
        getTransformer(YAxis.AxisDependency.LEFT).pixelsToValue(point);
        if (point[0] < 0) {
            return;
        }
        int centerValue = Math.round(point[0]);
        if (centerValue >= oldValues.size()) {
            return;
        }
        String centerXValue = oldValues.get(centerValue);
        // lastIndexOf picks the final match when a label repeats in the new data.
        int index = xValues.lastIndexOf(centerXValue);
        if (index >= 0) {
            highlightIndex(index);
        }
    }

    /**
     * The axis spans exactly the first and last ticks returned for the new y range. The list must
     * hold at least one tick, or get throws IndexOutOfBoundsException.
     */
    public void updateAxisRange(ChartData newData) {
        YAxis y = getAxisLeft();
        int labels = y.getLabelCount();
        List<Double> ticks = AxisLabelUtils.computeLabels(newData.getYRange().getYMin(), newData.getYRange().getYMax(), labels);
        float max = ticks.get(ticks.size() - 1).floatValue();
        float min = ticks.get(0).floatValue();
        y.setAxisMaximum(max);
        y.setAxisMinimum(min);
    }

    /**
     * Order matters: the axis range and the highlight are computed from newData while the chart
     * still holds the old data, and only after that is newData passed up.
     */
    @Override
    public void setData(ChartData newData) {
        updateAxisRange(newData);
        highlightEntry(newData);
        super.setData(newData);
    }

    public static class WeightMarker extends MarkerView {
        ConstraintSet constraints = new ConstraintSet();
        private WeightChart chart;
        private Context context;
        private int padding;
        private int margin;
        private int offsetX;
        private int offsetY;

        private ConstraintLayout rootLayout;
        private TextView weightText;
        private TextView unitText;
        private TextView dateText;
        private ImageView pointerUp;
        private ImageView pointerDown;
        /**
         * Width saved in refreshContent. draw paints only while the current measured width still
         * equals it.
         */
        private int measuredWidth;

        private float[] position;


        public WeightMarker(WeightChart chart, Context context) {
            super(context, R.layout.weight_marker);
            this.context = context;
            this.chart = chart;
            this.padding = DensityUtil.dpToPx(6, context);
            this.margin = DensityUtil.dpToPx(5, context);

            rootLayout = (ConstraintLayout) findViewById(R.id.cl_root);
            weightText = (TextView) rootLayout.findViewById(R.id.tv_weight);
            unitText = (TextView) rootLayout.findViewById(R.id.tv_unit);
            dateText = (TextView) rootLayout.findViewById(R.id.tv_date);
            pointerUp = (ImageView) rootLayout.findViewById(R.id.iv_pointer_up);
            pointerDown = (ImageView) rootLayout.findViewById(R.id.iv_pointer_down);
        }

        @Override
        public void draw(Canvas canvas, float posX, float posY) {
            if (measuredWidth != getMeasuredWidth()) {
                // measure not ready
                chart.postInvalidate();
                return;
            }
            // offsetX is 0 when the entry lies within padding plus margin of either edge, so no
            // marker is drawn there. The posX and posY arguments are ignored in favour of the
            // saved position.
            if (offsetX < 0) {
                // drawn at the stored entry position, only while shifted to the left
                super.draw(canvas, position[0], position[1]);
            }
        }

        @Override
        public void refreshContent(Entry e, int id) {
            // set chart y value
            weightText.setText(StepUtils.formatValue(context, e.getValue(), 1));

            // set display unit
            unitText.setText(StepUtils.getUnitCode(context) == 0 ? R.string.unit_kg : R.string.unit_lbs);

            // set date
            dateText.setText(chart.formatDate(e.getXIndex()));

            // set position
            position = chart.getPosition(e, id);
            measuredWidth = getMeasuredWidth();
            offsetX = -measuredWidth / 2;
            ViewPortHandler vh = chart.getViewPortHandler();
            float offsetLeft = vh.getOffsetLeft();

            // adjust x position to avoid exceeding left/right side
            if (position[0] - offsetLeft < measuredWidth / 2) {
                // Suppose offsetLeft is 40, the width is 200 and padding plus margin is 33 px. An
                // entry at x 100 is 60 px in, which is less than 100, so offsetX becomes -60 and
                // the marker's left edge sits at x 40.
                if (position[0] - offsetLeft < padding + margin) {
                    offsetX = 0;
                } else {
                    offsetX = (int) -(position[0] - offsetLeft);
                }
            } else if (position[0] + measuredWidth / 2 >= chart.getWidth()) {
                if (position[0] + padding + margin >= chart.getWidth()) {
                    offsetX = 0;
                } else {
                    // Pins the marker's right edge to the chart's right edge. At chart width 1080,
                    // entry x 1000 and width 200, 1000 + 100 reaches 1080, so offsetX = 1080 -
                    // 1000 - 200 = -120 and the marker spans 880 to 1080.
                    offsetX = (int) (chart.getWidth() - position[0] - measuredWidth);
                }
            }

            // show the marker above or below the entry depending on its half of the chart
            ConstraintSet constraints = this.constraints;
            constraints.clone(rootLayout);
            // Screen y grows downward, so an entry in the lower half gets the marker above it,
            // lifted by the marker's last laid-out height plus padding.
            if (position[1] > chart.getHeight() / 2) {
                offsetY = -getHeight() - padding;
                constraints.setVisibility(R.id.iv_pointer_up, View.GONE);
                constraints.setVisibility(R.id.iv_pointer_down, View.VISIBLE);
            } else {
                offsetY = padding;
                constraints.setVisibility(R.id.iv_pointer_up, View.VISIBLE);
                constraints.setVisibility(R.id.iv_pointer_down, View.GONE);
            }
            // The marker's left edge is offsetX from the entry, so -offsetX is the entry's x
            // inside the marker. The guideline goes there: 100 for a centered 200 px marker, or 60
            // in the left-edge example.
            constraints.setGuidelineBegin(R.id.gl_marker, -offsetX);
            constraints.applyTo(rootLayout);
        }

        @Override
        public int getXOffset() {
            return offsetX;
        }

        @Override
        public int getYOffset() {
            return offsetY;
        }
    }
}
