/*
 * A horizontal bar split into segments whose widths are proportional to their values, with small
 * gaps between them. The fill covers the whole height from the left edge up to a position given as
 * a segment index plus an offset in that segment's units. Segments from the selected one onward
 * are drawn as a shorter track behind the fill. updateLayout turns the segment list into running
 * offsets and a total, and onDraw maps units to pixels. In the layout editor, a String tag can
 * describe preview data.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgressSegmentView extends View {
    private final float density;
    private int fillColor;
    private int trackColor;
    private int gapUnits = 1;

    /**
     * Kept as given by setSegments, not copied; segmentOffsets holds the running sum of the values
     * before each segment.
     */
    private List<Integer> segments = null;
    private ArrayList<Integer> segmentOffsets = new ArrayList<>();
    private int totalUnits = 0;
    private int selectedIndex = 0;
    private int selectedOffset = 0;  // must not greater than selected segment value
    private Path path = new Path();
    private Paint paint = new Paint();
    private float heightRate = 0.625f;


    public ProgressSegmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressSegmentView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        fillColor = Color.parseColor("#01D878");
        trackColor = Color.parseColor("#16ffffff");
        if(isInEditMode()) {
            loadEditorPreview();
        }
    }

    /**
     * Reads the tag in one of two forms. The first is "count,position", with count segments of 100
     * units each. The second is "v1,…,vn,position". The integer part of the position is the
     * segment index, and the fractional part sets how far into that segment. Any other tag, or a
     * parse error, falls back to a fixed sample.
     */
    private void loadEditorPreview() {
        boolean addPreview = false;
        final Object tag = getTag();
        if (tag instanceof String) {
            String str = (String)tag;
            String[] nums = str.split(",");
            if(nums.length >= 2) {
                float segments[] = new float[nums.length];
                try {
                    boolean outOfRange = false;
                    for (int i = 0; i < nums.length; i++) {
                        segments[i] = Float.parseFloat(nums[i]); // may throw
                        // Every value except the last must be at least 1 after truncation, so that
                        // each segment has a size.
                        if((int) segments[i] < 1 && i < nums.length - 1) {
                            outOfRange = true;  // plus last pos
                            break;
                        }
                    }
                    if(!outOfRange) {
                        // a valid tag detected //
                        if(nums.length == 2 && segments[1] < (int) segments[0]) {
                            // 1s, full is n
                            Integer[] values = new Integer[(int) segments[0]];
                            // Example: "7,3.5" gives seven segments of 100, index 3 and offset 50.
                            Arrays.fill(values, 100);
                            this.segments = Arrays.asList(values);
                            selectedIndex = (int) segments[1];
                            selectedOffset = (int) ((segments[1] - (int)(segments[1])) * 100);
                            addPreview = true;
                        } else if(nums.length > 2 && segments[nums.length - 1] < nums.length - 1) {
                            // last pos
                            this.segments = new ArrayList<>(nums.length - 1);
                            // Example: "5,8,10,1.5" gives segments {5,8,10}, index 1, and offset
                            // 0.5 × 8 = 4.
                            for(int i = 0; i < nums.length - 1; i++) {
                                this.segments.add((int) segments[i]);
                            }
                            selectedIndex = (int) segments[nums.length - 1];
                            selectedOffset = (int) ((segments[nums.length - 1]
                                    - (int) (segments[nums.length - 1])) * segments[(int) segments[nums.length - 1]]);
                            addPreview = true;
                        }
                    }
                } catch (Throwable t) {

                }
            }
        }
        if(!addPreview) {
            segments = Arrays.asList(new Integer[] {5, 8, 10, 8, 9, 8, 5});
            selectedIndex = 3;
            selectedOffset = 6;
        }
        updateLayout();
    }


    /**
     * Recomputes the running offsets and the total, and limits the offset to the selected
     * segment's value. Example: {5,8,10} gives offsets {0,5,13} and total 23. A null or empty list
     * sets the index to −1, and onDraw then draws nothing.
     */
    private void updateLayout() {
        if(segments == null || segments.size() <= 0) {
            totalUnits = 0;
            selectedIndex = -1;
            selectedOffset = 0;
        } else {
            final int count = segments.size();

            // arrange segments
            if(selectedIndex < 0) {
                // A negative index becomes the first segment.
                selectedIndex = 0;
            }

            segmentOffsets.ensureCapacity(count);
            segmentOffsets.clear();
            totalUnits = 0;
            for(int i = 0; i < count; i++) {
                segmentOffsets.add(totalUnits);
                final int value = segments.get(i);
                totalUnits += value;
                if(selectedIndex == i && selectedOffset > value) {
                    // illegal offset
                    selectedOffset = value;
                }
            }
        }
        postInvalidate();
    }

    /**
     * Both values are checked by updateLayout: a negative index becomes 0 and an oversized offset
     * is cut to the segment's value.
     */
    public void setSelection(int index, int offset) {
        selectedIndex = index;
        selectedOffset = offset;
        updateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(segments == null) {
            return;
        }

        if(selectedIndex < 0) {
            // nothing to draw
            return;
        }
        final int w = canvas.getWidth();
        final int h = canvas.getHeight();
        final int total = totalUnits;
        float selectedOffset;
        paint.setStyle(Paint.Style.FILL);
        if(selectedIndex < segments.size()) {
            // The track covers only the top heightRate share of the height; the fill covers the
            // full height.
            final int halfHeight = (int) (h * heightRate);
            final int segmentCount = segments.size();
            path.reset();


            final float gap = gapUnits * density;
            // Pixels per unit after the gaps are removed. Example: w=250, a 1 px gap and {5,8,10}
            // give 248/23 ≈ 10.78, so index 1 with offset 4 ends the fill at 9 × 10.78 + 1 ≈ 98
            // px.
            final float unit = (w - gap * (segmentCount - 1)) / total;
            selectedOffset = (segmentOffsets.get(selectedIndex) + this.selectedOffset) * unit + selectedIndex * gap;  // selected

            final int start = selectedIndex;
            // Track is drawn only from the selected segment onward, because the fill covers the
            // segments before it.
            for (int j = start; j < segmentCount; j++) {
                final int offset = segmentOffsets.get(j);
                final int end = offset + segments.get(j);
                final float offsetF = j * gap;
                path.moveTo(offset * unit + offsetF, 0);
                path.lineTo(end * unit + offsetF, 0);  // top
                path.rLineTo(0, halfHeight);  // right edge
                path.lineTo(offset * unit + offsetF, halfHeight);
                path.close();  // left edge
            }

            paint.setColor(trackColor);
            canvas.drawPath(path, paint);
        } else {
            // An index past the last segment fills the full width.
            selectedOffset = w;
        }
        paint.setColor(fillColor);


        // The fill is drawn after the track, so it covers the filled part of the selected segment.
        canvas.drawRect(0, 0, selectedOffset, h, paint);
    }


    /**
     * Values outside 0–1 become 1; the new rate is used at the next draw.
     */
    public void setHeightRate(float heightRate) {
        this.heightRate = heightRate > 1 || heightRate < 0 ? 1 : heightRate;
    }

    /**
     * Recomputes the layout at once and asks for a redraw.
     */
    public void setSegments(ArrayList<Integer> distributions) {
        this.segments = distributions;
        updateLayout();
    }


}
