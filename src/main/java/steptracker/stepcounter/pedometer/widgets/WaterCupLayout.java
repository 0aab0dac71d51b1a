/*
 * Builds a grid of cups, six per row, in code. Each cup is an image with a text label below it,
 * and one plus button is added after the cups, all using consecutive ids from baseId. setCups
 * sizes the grid and either reuses the existing views or rebuilds them with fresh constraints. It
 * then calls updateCups, which marks the first texts.length cups as full, shows the zero text on
 * the rest, and moves the plus button over the first empty cup. Clicks are turned from a view id
 * back into a position and passed to a weakly held OnCupClickListener.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.kaixin.zouzou.R;

import app.util.StepUtils;

import java.lang.ref.WeakReference;

public class WaterCupLayout extends ConstraintLayout implements View.OnClickListener {
    /**
     * Sizes in dp and the label color resource; the constructor converts them once into the pixel
     * and color fields below.
     */
    private int cupWidthDp = 24, cupHeightDp = 34, paddingDp = 12, textSizeDp = 11,
            textColorRes = R.color.white_50;
    private int cupWidthPx, cupHeightPx, paddingPx;
    private ConstraintSet constraintSet = new ConstraintSet();
    private int cupCount;
    /**
     * The count passed to setCups before it is raised to texts.length; in updateCups, empty cups
     * at or past this index are hidden instead of drawn empty.
     */
    private int fullCount;
    /**
     * Id of cup 0's image. Cup i uses baseId + 2i for its image and baseId + 2i + 1 for its text,
     * and the plus button uses baseId + cupViews.length. 0 means no grid has been built yet.
     */
    private int baseId;
    /**
     * Image and text views interleaved in pairs; the length is always rowCount * 2 as computed in
     * setCups.
     */
    private View[] cupViews;
    private ImageView addButton;
    /**
     * Held weakly, so the caller must keep its own reference or clicks are dropped once the
     * listener is collected.
     */
    private WeakReference<OnCupClickListener> listenerRef;
    private int textColor;
    private int textSizePx;

    public WaterCupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterCupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        cupWidthPx = (int) (cupWidthDp * dm.density);
        cupHeightPx = (int) (cupHeightDp * dm.density);
        paddingPx = (int) (paddingDp * dm.density);
        textColor = androidx.core.content.ContextCompat.getColor(context, textColorRes);
        textSizePx = (int) (textSizeDp * dm.density);
    }

    /**
     * Starts from R.id.gl_1 and returns the largest id among the current children, so setCups can
     * place generated ids above all of them.
     */
    private int getMaxChildId() {
        int count = getChildCount();
        int maxId = R.id.gl_1;
        int id;
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            id = child.getId();
            if (maxId < id) {
                maxId = id;
            }
        }
        return maxId;
    }

    /**
     * The progress number gets a Roboto regular appearance, coloured green (0xff2bbb67) once
     * progress reaches the target. Everything after it is drawn at half-alpha white. The +3 skips
     * " / ", so only the target value and the unit shrink to 70%.
     */
    public static SpannableString buildProgressText(Context context,
                                                    float progressValue, float target, String unit) {
        final String progressStr = StepUtils.formatFloat(progressValue, 2);
        final String targetStr = progressStr + " / " + StepUtils.formatFloat(target, 2) +
                " " + unit;
        final SpannableString text = new SpannableString(targetStr);
        final ColorStateList tcs = progressValue >= target ?
                ColorStateList.valueOf(0xff2bbb67) : null;
        text.setSpan(new TextAppearanceSpan(context.getString(R.string.roboto_regular), 1, -1, tcs, null),
                0, progressStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(0x80ffffff), progressStr.length(), targetStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.7f), progressStr.length() + 3, targetStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Does nothing until setCups has built cupViews. texts.length decides how many leading cups
     * show as full.
     */
    public void updateCups(CharSequence[] texts, String zero) {
        final int length = texts.length;
        if (cupViews == null) {
            return;
        }
        boolean addBtnVisible = true;
        for (int i = 0; i < cupViews.length / 2; i++) {
            final ImageView cupImage = (ImageView) cupViews[i * 2];
            final TextView cupTextView = (TextView) cupViews[i * 2 + 1];
            // Full cups are forced visible, because earlier calls or setCups may have hidden them.
            if (i < length) {
                cupImage.setImageResource(R.drawable.vector_ic_glass_full);
                if (cupImage.getVisibility() != VISIBLE) {
                    cupImage.setVisibility(VISIBLE);
                    cupTextView.setVisibility(VISIBLE);
                }
                cupTextView.setText(texts[i]);
            } else {
                cupImage.setImageResource(R.drawable.vector_ic_glass_empty);
                cupTextView.setText(zero);
                // Only the first empty cup gets the plus button. Its four sides are connected to
                // that cup's sides, so the button is centred over it.
                if (addBtnVisible) {
                    final int cupId = cupImage.getId();
                    // Same id formula as in setCups, so this finds the button created there.
                    final int plusId = baseId + cupViews.length;
                    addButton.setVisibility(VISIBLE);
                    final ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(this);
                    // align plus button to cup image
                    constraintSet.connect(plusId, ConstraintSet.TOP,
                            cupId, ConstraintSet.TOP);
                    constraintSet.connect(plusId, ConstraintSet.START,
                            cupId, ConstraintSet.START);
                    constraintSet.connect(plusId, ConstraintSet.BOTTOM,
                            cupId, ConstraintSet.BOTTOM);
                    constraintSet.connect(plusId, ConstraintSet.END,
                            cupId, ConstraintSet.END);
                    constraintSet.applyTo(this);
                    if (cupImage.getVisibility() != VISIBLE) {
                        cupImage.setVisibility(VISIBLE);
                        cupTextView.setVisibility(VISIBLE);
                    }
                    addBtnVisible = false;
                } else if (i >= fullCount) {
                    final int vi = cupImage.getVisibility();
                    if (vi != INVISIBLE) {
                        cupImage.setVisibility(INVISIBLE);
                        cupTextView.setVisibility(INVISIBLE);
                    }
                }
            }
        }
        // No empty cup was found, because every cup is full, so the plus button is removed from
        // layout.
        if (addBtnVisible) {
            addButton.setVisibility(GONE);
        }
    }

    public void setCups(int count, CharSequence[] texts, String zero) {
        int length = texts.length;
        fullCount = count;
        // Example: count 4 with 6 texts gives count 6 and rowCount 6, and the check below raises
        // rowCount to 12. With count 0 and no texts, rowCount goes from 0 to 6.
        count = Math.max(count, length);
        int rowCount = (count + 6 - 1) / 6 * 6;
        // leave last position for the plus button
        if (length == rowCount) {
            rowCount += 6;
        }
        if (cupViews != null) {
            // A grid of the same size is kept; only visibility and contents change, without
            // rebuilding views or constraints.
            if (cupViews.length == rowCount * 2) {
                // nothing to do if reuse old views
                if (cupCount == count) {
                    updateCups(texts, zero);
                    return;
                }
                for (int i = 0; i < rowCount; i++) {
                    final int visibility = i < count ? VISIBLE : INVISIBLE;
                    cupViews[i * 2].setVisibility(visibility);
                    cupViews[i * 2 + 1].setVisibility(visibility);
                }
                cupCount = count;
                updateCups(texts, zero);
                return;
            }
            // A different size needs a new grid, so all old cups and the plus button are removed
            // before the largest remaining id is read.
            for (View v : cupViews) {
                removeView(v);
            }
            if (addButton != null) {
                removeView(addButton);
                addButton = null;
            }
        }
        cupCount = count;
        cupViews = new View[rowCount * 2];

        final int maxId = getMaxChildId();
        // The +100 gap keeps the generated ids clear of every existing child id.
        baseId = maxId + 100;
        for (int i = 0; i < rowCount; i++) {
            int cupId = baseId + i * 2;
            final ImageView cup = new AppCompatImageView(getContext());
            cup.setId(cupId);
            final TextView text = new AppCompatTextView(getContext());
            text.setId(cupId + 1);
            text.setTextColor(textColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            if (i >= count) { // hide empty views
                cup.setVisibility(View.INVISIBLE);
                text.setVisibility(View.INVISIBLE);
            }
            cup.setImageResource(R.drawable.vector_ic_glass_empty);
            text.setText(zero);
            addView(cup);
            addView(text);
            cupViews[i * 2] = cup;
            // Only the cup images get the click listener; the labels do not.
            cupViews[i * 2].setOnClickListener(this);
            cupViews[i * 2 + 1] = text;
        }
        addButton = new AppCompatImageView(getContext());
        addButton.setImageResource(R.drawable.vector_ic_plus);
        addButton.setId(baseId + cupViews.length);
        addButton.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        addButton.setVisibility(GONE);
        addButton.setOnClickListener(this);
        addView(addButton);
        // Cloning keeps the constraints of the existing children while the new views are
        // connected.
        constraintSet.clone(this);
        int startId = ConstraintSet.LEFT, endId = ConstraintSet.RIGHT;
        // In RTL the LEFT and RIGHT anchors are swapped, so column 0 sits on the right edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            startId = ConstraintSet.RIGHT;
            endId = ConstraintSet.LEFT;
        }
        int cupId, textId;
        // Used as a target id: 0 is ConstraintSet.PARENT_ID, so these connections attach to the
        // parent.
        final int leftMagin = 0;
        // The first row hangs below the view with id R.id.gl_1; later rows hang below the first
        // cup of the row above.
        int topAnchorId = R.id.gl_1;
        int row = 0;
        // row counts cups, not rows: it goes up with every cup, while col goes back to 0 every six
        // cups.
        while (row < rowCount) {
            int col = 0;
            while (col < 6 && row < rowCount) {
                cupId = baseId + row * 2;
                textId = cupId + 1;
                // text below cup center
                constraintSet.connect(textId, startId,
                        cupId, startId);
                constraintSet.connect(textId, endId,
                        cupId, endId);
                constraintSet.connect(textId, ConstraintSet.TOP,
                        cupId, ConstraintSet.BOTTOM);
                // align to prev in start
                if (col == 0) {
                    constraintSet.connect(cupId, startId,
                            leftMagin, startId);
                    constraintSet.connect(cupId, endId,
                            cupId + 2, startId);
                    constraintSet.connect(cupId, ConstraintSet.TOP,
                            topAnchorId, ConstraintSet.BOTTOM);
                    if (row + 6 < rowCount) {
                        constraintSet.connect(cupId, ConstraintSet.BOTTOM,
                                cupId + 12, ConstraintSet.TOP);
                    } else {
                        constraintSet.connect(cupId, ConstraintSet.BOTTOM,
                                leftMagin, ConstraintSet.BOTTOM);
                    }
                    // The bottom margin uses the cup width as row spacing, and the gone margin
                    // uses the cup height.
                    constraintSet.setMargin(cupId,
                            ConstraintSet.BOTTOM, cupWidthPx);
                    constraintSet.setGoneMargin(cupId,
                            ConstraintSet.BOTTOM, cupHeightPx);
                } else if (col != 5) {
                    constraintSet.connect(cupId, startId,
                            cupId - 2, endId);
                    constraintSet.connect(cupId, endId,
                            cupId + 2, startId);
                    constraintSet.connect(cupId, ConstraintSet.TOP,
                            cupId - col * 2, ConstraintSet.TOP);
                    constraintSet.connect(cupId, ConstraintSet.BOTTOM,
                            cupId - col * 2, ConstraintSet.BOTTOM);
                } else {
                    // The last column ends at the parent's end, which closes the horizontal chain.
                    constraintSet.connect(cupId, startId,
                            cupId - 2, endId);
                    constraintSet.connect(cupId, endId,
                            leftMagin, endId);
                    // the next row is placed below the first cup of this row
                    topAnchorId = cupId - col * 2;
                    constraintSet.connect(cupId, ConstraintSet.TOP,
                            cupId - col * 2, ConstraintSet.TOP);
                    constraintSet.connect(cupId, ConstraintSet.BOTTOM,
                            cupId - col * 2, ConstraintSet.BOTTOM);
                }
                row++;
                col++;
            }
        }
        // Constraints are applied before updateCups, which clones them again when it places the
        // plus button.
        constraintSet.applyTo(this);
        updateCups(texts, zero);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ignores clicks before any grid exists and clicks on views whose ids lie below the
        // generated range.
        if (cupViews == null || baseId == 0 || id < baseId) {
            return;
        }
        // return if clicked position is invalid, actually impossible
        if (listenerRef != null) {
            final OnCupClickListener listener = listenerRef.get();
            id -= baseId;
            if (listener != null) {
                int position;
                // Example: with baseId 500 and 12 cups, id 506 gives offset 6 and position 3, and
                // the plus button (id 524) gives offset 24 and position -1.
                if (id < cupViews.length) {
                    position = id / 2;
                } else if (id == cupViews.length) {
                    position = -1;
                } else {
                    return;
                }
                listener.onCupClick(position);
            }
        }
    }

    public void setmListener(OnCupClickListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Receives the cup index counted from 0, or -1 for the plus button.
     */
    public interface OnCupClickListener {
        void onCupClick(int postion);
    }

}
