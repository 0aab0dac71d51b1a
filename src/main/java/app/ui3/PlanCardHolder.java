/*
 * Binds one plan card: the base holder shows duration and price, and this class adds the former
 * price and the saving to their own text views.
 */
package app.ui3;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.kaixin.zouzou.R;

/**
 * A purchase card of the plan offer screen: duration, price, the former price struck through and
 * the saving.
 */
public class PlanCardHolder extends PlanViewHolder {
    private final TextView originalView;
    private final TextView saveView;

    public PlanCardHolder(View root, int id) {
        super(root, id);
        originalView = root.findViewById(R.id.tv_plan_original);
        saveView = root.findViewById(R.id.tv_plan_save);
    }

    public void bind(CharSequence duration, CharSequence price, CharSequence originalPrice, CharSequence saveText) {
        bind(duration, price, null);
        setText(originalView, originalPrice);
        setText(saveView, saveText);
    }

    /**
     * Wraps the text in a SpannableString with one strikethrough span from 0 to its length; the
     * exclusive bounds keep text added at either end unstruck.
     */
    public static CharSequence strikeThrough(CharSequence text) {
        SpannableString result = new SpannableString(text);
        result.setSpan(new StrikethroughSpan(), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}
