package app.ui3;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.util.StepUtils;

/**
 * One purchase option of a plan screen (its layout l_pay_*): title, price and the text after the
 * price; it shows as selected when its layout is the chosen one.
 */
public class PlanViewHolder {
    protected final View root;
    private final int id;
    private final TextView titleView;
    private final TextView priceView;
    private final TextView suffixView;

    public PlanViewHolder(View root, int id) {
        this.root = root;
        this.id = id;
        titleView = root.findViewById(R.id.tv_plan_title);
        priceView = root.findViewById(R.id.tv_plan_price);
        suffixView = root.findViewById(R.id.tv_plan_suffix);
    }

    public void bind(CharSequence title, CharSequence price, CharSequence suffix) {
        setText(titleView, title);
        setText(priceView, price);
        setText(suffixView, suffix);
    }

    public void select(int selectedId) {
        root.setSelected(selectedId == id);
    }

    protected static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * The format string filled with the rate as a percent, e.g. "Save 40%".
     */
    public static CharSequence buildPriceText(Context context, int formatRes, float rate) {
        return context.getString(formatRes, StepUtils.formatPercent(context, rate, 0));
    }

    /**
     * The price in bold, as it stands before its suffix ("/month", "one-time payment").
     */
    public static CharSequence buildSuffixText(Context context, CharSequence price) {
        SpannableString text = new SpannableString(price);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
