/*
 * Abstract centered dialog that turns its confirm button and optional cancel button into local
 * broadcasts described by a DialogOptions holder. Subclasses supply a layout id and bind views in
 * bindContent, which the constructor calls, so subclass field initializers have not run yet at
 * that point. Confirm sends the action broadcast. Cancel, or any close without a button press,
 * sends the cancel broadcast with styleRes as the main_id extra. The inflated view becomes the
 * content only after show.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.LanguageUtils;

import com.kaixin.zouzou.R;

public abstract class BaseAlertDialog extends AlertDialog implements android.view.View.OnClickListener {
    /**
     * Set by onClick for any view routed to it; onStop uses it to tell a button-driven close from
     * a back press or other dismissal.
     */
    protected boolean clicked = false;
    protected final DialogOptions options;

    public BaseAlertDialog(Context context, String action, String cancelAction) {
        // A throwaway builder collects the two action strings and style -1, and only its options
        // object is kept, so -1 becomes the main_id extra of cancel broadcasts.
        this(context, new DefaultDialogBuilder().withActionBroadcast(action).withCancelBroadcast(cancelAction).withStyle(-1).getOptions());
    }

    private View contentView;

    public BaseAlertDialog(Context context, DialogOptions opt) {
        // Uses the locale-adjusted context when applyLocale returns one, else the given context;
        // the layout below is still inflated with the original context.
        super(LanguageUtils.applyLocale(context, true) != null ? LanguageUtils.applyLocale(context, true) : context);
        options = opt;
        clicked = false;
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        bindContent(contentView);

        // The layout must contain the confirm button, because its listener is set without a null
        // check; the cancel button is optional.
        contentView.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        View cancelButton = contentView.findViewById(R.id.tv_cancel_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
        // Outside touches don't close the dialog, but back still can, and that close reaches
        // onStop with clicked false.
        setCanceledOnTouchOutside(false);
    }

    protected abstract int getLayoutId();

    /**
     * Subclasses return true to get a full-window, undimmed dialog in onStart.
     */
    protected boolean isFullScreen() {
        return false;
    }

    protected abstract void bindContent(View root);

    @Override
    public void onClick(View v) {
        clicked = true;
        switch (v.getId()) {
            case R.id.tv_cancel_button:
                sendCancelBroadcast();
                break;
            case R.id.tv_confirm_button:
                // A null or empty action is skipped, but the dialog still closes.
                if (!TextUtils.isEmpty(options.actionBroadcast)) {
                    LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent(options.actionBroadcast));
                }
                break;
            default:
                // Any other view returns without dismissing, although clicked is already true.
                return;
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            if (!isFullScreen()) {
                window.setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setDimAmount(0);
            }
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only closes that bypassed onClick report a cancel here, so the cancel button's broadcast
        // isn't sent twice.
        if (!clicked) {
            sendCancelBroadcast();
        }
    }

    private void sendCancelBroadcast() {
        if (!TextUtils.isEmpty(options.cancelBroadcast)) {
            Intent intent = new Intent(options.cancelBroadcast);
            intent.putExtra("main_id", options.styleRes);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void show() {
        // The content view is set after super.show, once the dialog has been created, and replaces
        // the standard AlertDialog layout.
        super.show();
        if (contentView != null) {
            setContentView(contentView);
        }
    }

    /**
     * Shared by reference between a builder and the dialog, so later builder calls still change a
     * dialog built from the same options.
     */
    protected static class DialogOptions {
        String actionBroadcast;
        String cancelBroadcast;
        int styleRes;
    }

    /**
     * The setters write through getOptions, so a subclass must return the same instance on every
     * call for the settings to add up.
     */
    public static abstract class DialogBuilder {
        public abstract BaseAlertDialog create(Context context);

        public abstract DialogOptions getOptions();

        public DialogBuilder withStyle(int style) {
            getOptions().styleRes = style;
            return this;
        }

        public DialogBuilder withActionBroadcast(String action) {
            getOptions().actionBroadcast = action;
            return this;
        }

        public DialogBuilder withCancelBroadcast(String cancelAction) {
            getOptions().cancelBroadcast = cancelAction;
            return this;
        }

    }

    /**
     * Holds a single options instance; create returns null, so this builder serves only to
     * assemble options.
     */
    private static class DefaultDialogBuilder extends DialogBuilder {
        private final DialogOptions options = new DialogOptions();

        public DefaultDialogBuilder() {
        }

        @Override
        public BaseAlertDialog create(Context context) {
            return null;
        }

        @Override
        public DialogOptions getOptions() {
            return options;
        }

    }
}
