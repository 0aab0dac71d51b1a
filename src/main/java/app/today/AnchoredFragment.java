/*
 * Moves a ConstraintLayout guideline to a position stored in the fragment arguments once the view
 * exists. setAnchorPos writes the value and onViewCreated reads it, so the value must be set
 * before the view is created to take effect.
 */
package app.today;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

/**
 * 锚点位置保存在参数 anchor_pos 中，视图创建后应用到锚点参考线：大于1按像素，否则按比例
 */
public abstract class AnchoredFragment extends BaseFragment {

    /**
     * Writes into the existing arguments bundle when there is one, otherwise creates a one-entry
     * bundle and attaches it, so other arguments already present are kept.
     */
    public void setAnchorPos(float anchorPos) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle(1);
            setArguments(args);
        }
        args.putFloat("anchor_pos", anchorPos);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args == null)
            return;
        // The -1 default makes a missing value fall into the early return below, as does any value
        // of 0 or less.
        float anchorPos = args.getFloat("anchor_pos", -1.0F);
        if (anchorPos <= 0)
            return;
        if (view instanceof ConstraintLayout) {
            ConstraintLayout layout = (ConstraintLayout) view;
            ConstraintSet cs = new ConstraintSet();
            cs.clone(layout);
            int anchorViewId = getAnchorViewId();
            // Exactly 1.0 is still a ratio and puts the guideline at the far end. 0.4 gives 40
            // percent, and 120.7 gives 120 pixels from the start edge because the cast truncates.
            if (anchorPos > 1.0F) {
                cs.setGuidelineBegin(anchorViewId, ((int) anchorPos));
            } else {
                cs.setGuidelinePercent(anchorViewId, anchorPos);
            }
            cs.applyTo(layout);
        }
    }

    /**
     * Id of the guideline that the two setters above move; subclasses supply it.
     */
    abstract int getAnchorViewId();
}
