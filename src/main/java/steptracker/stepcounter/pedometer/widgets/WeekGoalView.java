/*
 * Shows seven days, each a CircleProgressView ring with a TextView label under it. initViews
 * builds them all in code with ids dayViewBaseId + day and labelBaseId + day and joins the rings
 * into one horizontal chain across the parent. updateWeek only copies seven progress values and
 * names and marks the view dirty. refreshViews must be called afterwards to push them into the
 * rings and labels, where a value of at least 1 switches the label to the done color. Three
 * barriers mark the start, the end and the bottom of the first label.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.kaixin.zouzou.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import random.RandomBase;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.CircleProgressView;

import app.util.DensityUtil;

import share.ShareHelper;

public final class WeekGoalView extends ConstraintLayout {

    private int progressNormalColor;
    private int progressDoneColor;
    /**
     * Rings take ids 256-262 and labels 512-518, set in initViews, so each view's day can be found
     * from its id.
     */
    private int dayViewBaseId;
    private int labelBaseId;
    /**
     * Set by updateWeek and initViews and cleared by refreshViews, so repeated refreshes without
     * new data do nothing.
     */
    private boolean dirty;
    private CharSequence[] weekNames;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Filled with 0 in the constructor, so refreshViews never unboxes a null before updateWeek is
     * called.
     */
    private final Float[] weekStatus;
    private final CircleProgressView[] progressViews;
    private final int marginDp;
    private int marginPx;
    private int doneTextColor;
    private int normalTextColor;
    private int placeholderColor;
    private int placeholderDoneColor;

    private final TextView[] dayLabels = new TextView[7];

    public WeekGoalView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.weekStatus = new Float[7];
        this.progressViews = new CircleProgressView[7];
        this.marginDp = 6;
        // Packed ARGB color ints; initViews replaces the done and normal text colors with resource
        // colors.
        this.doneTextColor = -15957514;
        this.normalTextColor = -9010285;
        this.placeholderColor = -2139716717;
        this.placeholderDoneColor = -15957514;
        for (int i = 0; i < 7; i++) {
            this.weekStatus[i] = Float.valueOf(0.0f);
        }
        initViews(context, attributeSet);
    }

    /**
     * The week_name_simple array needs at least seven entries, or the copy loop below throws.
     */
    private final void initViews(Context context, AttributeSet attributeSet) {
        this.progressNormalColor = context.getResources().getColor(R.color.color_weekgoal_progress_normal);
        this.progressDoneColor = context.getResources().getColor(R.color.color_weekgoal_progress_done);
        this.doneTextColor = context.getResources().getColor(R.color.color_weekgoal_name_done);
        this.normalTextColor = context.getResources().getColor(R.color.color_weekgoal_name_normal);
        this.marginPx = DensityUtil.dpToPx(context, this.marginDp);
        ConstraintSet consSet = new ConstraintSet();
        this.dayViewBaseId = 256;
        this.labelBaseId = this.dayViewBaseId + 256;
        String[] stringArray = context.getResources().getStringArray(R.array.week_name_simple);
        Intrinsics.checkNotNullExpressionValue(stringArray, "context.resources.getStr\u2026R.array.week_name_simple)");
        this.weekNames = new CharSequence[7];
        for (int i = 0; i < 7; i++) {
            String nameString = stringArray[i];
            Intrinsics.checkNotNullExpressionValue(nameString, "simWeekNameArray[it]");
            this.weekNames[i] = nameString;
        }
        for (int day = 0; day < 7; day++) {
            CircleProgressView progressView = new CircleProgressView(context, null, 0);
            progressView.setId(this.dayViewBaseId + day);
            progressView.setProgressMaxRes(R.drawable.ic_done);
            progressView.setColors(this.progressNormalColor, this.progressDoneColor, 0);
            progressView.setArcRange(90, 360.0f);
            progressView.setStrokeSizes(3.0f, 3.0f, 0.0f, 0.0f);
            progressView.refresh();
            this.progressViews[day] = progressView;
            addView(progressView);
            TextView newTv = new TextView(context);
            newTv.setId(this.labelBaseId + day);
            newTv.setTextSize(12.5f);
            ShareHelper.getInstance().register(newTv, "week_goal", true);
            this.dayLabels[day] = newTv;
            addView(newTv);
        }
        // The start barrier covers the first ring and first label, the end barrier covers the last
        // ring and last label, and the bottom barrier covers only the first label.
        Barrier startBarrier = new Barrier(context);
        startBarrier.setId(R.id.barrier_start);
        addView(startBarrier);
        Barrier endBarrier = new Barrier(context);
        endBarrier.setId(R.id.barrier_end);
        addView(endBarrier);
        Barrier labelBottomBarrier = new Barrier(context);
        labelBottomBarrier.setId(R.id.barrier_bottom);
        addView(labelBottomBarrier);
        startBarrier.setType(Barrier.START);
        startBarrier.setReferencedIds(new int[]{this.dayViewBaseId, this.labelBaseId});
        endBarrier.setType(Barrier.END);
        endBarrier.setReferencedIds(new int[]{(this.dayViewBaseId + 7) - 1, (this.labelBaseId + 7) - 1});
        labelBottomBarrier.setType(Barrier.BOTTOM);
        labelBottomBarrier.setReferencedIds(new int[]{this.labelBaseId});
        // Layout previews get random progress values in tenths, so the rings show something.
        if (isInEditMode()) {
            for (int day = 0; day < 7; day++) {
                this.weekStatus[day] = RandomBase.Default.nextIntRange(0, 11) / 10.0f;
            }
        }
        // Applies the initial names and zero progress to the new views before the constraints are
        // set.
        this.dirty = true;
        refreshViews();
        consSet.clone(this);
        for (int day = 0; day < 7; day++) {
            if (day != 0) {
                // Later rings align their top to the previous ring.
                consSet.connect(this.dayViewBaseId + day, ConstraintSet.TOP, (this.dayViewBaseId + day) - 1, ConstraintSet.TOP);
                if (day != 6) {
                    consSet.connect(this.dayViewBaseId + day, ConstraintSet.START, (this.dayViewBaseId + day) - 1, ConstraintSet.END);
                    consSet.connect(this.dayViewBaseId + day, ConstraintSet.END, (this.dayViewBaseId + day) + 1, ConstraintSet.START);
                } else {
                    // The last ring's end attaches to the parent, closing the horizontal
                    // chain.
                    consSet.connect(this.dayViewBaseId + day, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                    consSet.connect(this.dayViewBaseId + day, ConstraintSet.START, (this.dayViewBaseId + day) - 1, ConstraintSet.END);
                }
                // Labels after the first align their tops to the previous label, so every label
                // follows label 0, the only one placed below its ring with marginPx.
                consSet.connect(this.labelBaseId + day, ConstraintSet.TOP, (this.labelBaseId + day) - 1, ConstraintSet.TOP);
            } else {
                // The first ring is the head of the chain: it attaches to the parent's top and
                // start and chains its end to ring 1.
                consSet.connect(this.dayViewBaseId + day, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                consSet.connect(this.dayViewBaseId + day, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                consSet.connect(this.dayViewBaseId + day, ConstraintSet.END, (this.dayViewBaseId + day) + 1, ConstraintSet.START);
                consSet.setMargin(this.labelBaseId + day, ConstraintSet.TOP, this.marginPx);
                consSet.connect(this.labelBaseId + day, ConstraintSet.TOP, this.dayViewBaseId + day, ConstraintSet.BOTTOM);
            }
            // Each label is centred horizontally under its own ring.
            consSet.connect(this.labelBaseId + day, ConstraintSet.START, this.dayViewBaseId + day, ConstraintSet.START);
            consSet.connect(this.labelBaseId + day, ConstraintSet.END, this.dayViewBaseId + day, ConstraintSet.END);
        }
        consSet.applyTo(this);
    }

    /**
     * Both arrays need at least seven entries; only the first seven are copied, and nothing is
     * redrawn until refreshViews runs.
     */
    public final void updateWeek(Float[] weekStatus, CharSequence[] weekName) {
        Intrinsics.checkNotNullParameter(weekStatus, "weekStatus");
        Intrinsics.checkNotNullParameter(weekName, "weekName");
        for (int i = 0; i < 7; i++) {
            this.weekStatus[i] = weekStatus[i];
            this.weekNames[i] = weekName[i];
        }
        this.dirty = true;
    }

    /**
     * The flag is cleared first. For each day the label gets its name, and the done color when its
     * value is at least 1.0 (0.99 stays normal), and the ring gets the value.
     */
    public final void refreshViews() {
        if (this.dirty) {
            this.dirty = false;
            for (int i2 = 0; i2 < 7; i2++) {
                TextView dayLabel = this.dayLabels[i2];
                if (dayLabel != null) {
                    dayLabel.setText(this.weekNames[i2]);
                }
                TextView dayLabel2 = this.dayLabels[i2];
                if (dayLabel2 != null) {
                    dayLabel2.setTextColor(this.weekStatus[i2].floatValue() >= 1.0f ? this.doneTextColor : this.normalTextColor);
                }
                CircleProgressView progressView = this.progressViews[i2];
                if (progressView != null) {
                    progressView.setProgress(this.weekStatus[i2]);
                }
            }
        }
    }

    /**
     * Changes only the seven day labels; the rings are not affected.
     */
    public final void setTypeface(Typeface tf) {
        for (int i = 0; i < 7; i++) {
            TextView label = this.dayLabels[i];
            if (label != null) {
                label.setTypeface(tf);
            }
        }
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
