/*
 * Presents an alert with a title, message, positive and negative buttons and a close icon,
 * configured through the nested Builder. The Builder only records values; create copies them into
 * the new dialog's fields, and createAndShow then runs applyContent to put them into the views and
 * attach click listeners before showing. A dialog from create alone therefore shows no text and
 * ignores taps on its buttons, since applyContent is private and only createAndShow calls it.
 * Positive and negative taps call their listener and then dismiss; the close icon cancels.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

public class CustomAlertDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private View positiveButton;
    private TextView positiveTextView;
    private TextView negativeView;
    private ImageView closeButton;

    /**
     * Inflates and binds views at once; content arrives later through the Builder and
     * applyContent.
     */
    protected CustomAlertDialog(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        bindViews(rootView);
        setupDefaults();
        setView(rootView);
    }

    private void bindViews(View v) {
        titleView = v.findViewById(com.airbnb.lottie.R.id.title);
        messageView = v.findViewById(R.id.tv_message);
        positiveButton = v.findViewById(R.id.btn_positive);
        negativeView = v.findViewById(R.id.tv_negative);
        positiveTextView = v.findViewById(R.id.tv_positive);
        closeButton = v.findViewById(R.id.iv_close);
    }

    private String title;
    private String message;
    private CharSequence positiveText;
    private android.content.DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    /**
     * Both style fields use -1 as unset, in which case applyContent leaves the layout's own
     * background and text color.
     */
    private int positiveBgRes = -1;
    private int positiveTextColor = -1;
    private android.content.DialogInterface.OnClickListener negativeListener;

    private void setupDefaults() {
    }

    /**
     * Must run after Builder.create has copied the fields in; a null title, message or button text
     * clears that view's text.
     */
    private void applyContent() {
        titleView.setText(title);
        messageView.setText(message);

        positiveTextView.setText(positiveText);
        negativeView.setText(negativeText);

        if (positiveBgRes != -1) {
            positiveButton.setBackgroundResource(positiveBgRes);
        }

        if (positiveTextColor != -1) {
            // positiveTextColor is a color resource id, resolved to a color value here.
            positiveTextView.setTextColor(getContext().getResources().getColor(positiveTextColor));
        }

        // Listeners are attached only here, so the buttons stay inert until applyContent runs.
        positiveButton.setOnClickListener(this);
        negativeView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_positive) {
            if (positiveListener != null) {
                // The listener receives this dialog and BUTTON_POSITIVE; the dialog is dismissed
                // afterwards whether or not a listener is set.
                positiveListener.onClick(this, BUTTON_POSITIVE);
            }
        } else if (vId == R.id.tv_negative) {
            if (negativeListener != null) {
                negativeListener.onClick(this, BUTTON_NEGATIVE);
            }
        } else if (vId == R.id.iv_close) {
            // cancel runs the cancel listener and then dismisses, so the dismiss listener fires
            // too; the return skips the dismiss below.
            cancel();
            return;
        } else {
            return;
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // The window wraps its content in both directions, with no gravity set.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    /**
     * Collects settings through chained setters, each returning this builder.
     */
    public static class Builder {
        private String title;
        private String message;
        private CharSequence positiveText;
        private android.content.DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private android.content.DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnDismissListener dismissListener;
        private Context context;
        /**
         * Cancelling by back press and by touching outside both default to on.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnCancelListener cancelListener;
        private int positiveBgRes = -1;
        private int positiveTextColor = -1;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * The dialog is built with the context given here, not the one held by the Builder; each
         * call makes a fresh dialog with the current values, and nothing is applied to its views
         * yet.
         */
        public CustomAlertDialog create(Context context) {
            CustomAlertDialog alert = new CustomAlertDialog(context);
            alert.title = title;
            alert.message = message;
            alert.positiveText = positiveText;
            alert.positiveListener = positiveListener;
            alert.negativeText = negativeText;
            alert.negativeListener = negativeListener;
            alert.positiveBgRes = positiveBgRes;
            alert.positiveTextColor = positiveTextColor;
            alert.setOnDismissListener(dismissListener);
            alert.setCancelable(cancelable);
            alert.setCanceledOnTouchOutside(canceledOnTouchOutside);
            alert.setOnCancelListener(cancelListener);
            return alert;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(String msg) {
            this.message = msg;
            return this;
        }

        public Builder setNegativeButton(
                String text, android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setPositiveButton(
                String text, android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The order matters: fields are copied by create, views are filled by applyContent, and
         * only then is the dialog shown.
         */
        public CustomAlertDialog createAndShow(Context context) {
            CustomAlertDialog alert = create(context);
            alert.applyContent();
            alert.show();
            return alert;
        }
    }
}
