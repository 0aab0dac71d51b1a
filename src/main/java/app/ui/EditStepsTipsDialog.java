/*
 * Shows a full-screen tip that points an arrow at a target view and tells the user how to add lost
 * steps, optionally followed by an explanation that step counting stopped unexpectedly. Callers
 * fill a Config through Builder, whose setters record the flag and the target's screen info.
 * create hands that Config to the dialog, and bindContent reads it once the layout is inflated.
 */
package app.ui;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.StepUtils;

import com.kaixin.zouzou.R;

import steptracker.stepcounter.pedometer.view.ScreenCoverWithArrow;

public class EditStepsTipsDialog extends BaseAlertDialog {

    public EditStepsTipsDialog(Context context, Config options) {
        super(context, options);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_edit_steps_tips;
    }

    @Override
    protected void bindContent(View root) {
        // Binding is skipped entirely unless the layout root is the arrow overlay and the options
        // came from this dialog's Builder; otherwise the layout keeps its static text.
        if (root instanceof ScreenCoverWithArrow && options instanceof Config) {
            ScreenCoverWithArrow view = (ScreenCoverWithArrow) root;
            Config config = (Config) options;
            view.setTargetScreenInfo(config.targetInfo);
            view.setDialogIconId(R.id.iv_icon);
            Context context = getContext();
            TextView promptView = root.findViewById(R.id.tv_prompt);
            String tips = context.getString(R.string.edit_steps);
            String content = context.getString(R.string.add_lost_steps, tips);
            // Locates the inserted edit_steps text inside the formatted sentence so that colorSpan
            // colors only that part green, given its start and length.
            int start = content.indexOf(tips);
            CharSequence stringBuilder = StepUtils.colorSpan(content, ContextCompat.getColor(context, R.color.green), start, tips.length());
            if (config.stoppedUnexpectedly) {
                TextView tvInstruction = root.findViewById(R.id.textView);
                tvInstruction.setText(context.getString(R.string.step_counting_stopped_unexpectedly));
                CharSequence iceText = context.getText(R.string.stop_counting_ins_content);
                // A styled resource keeps its spans and is trimmed below; a plain string resource
                // falls back to the forcibly_stopped_reason text instead.
                if (iceText instanceof Spanned) {
                    // drop the text covered by the first styled span
                    Spanned spanned = (Spanned) iceText;
                    CharacterStyle[] spans = spanned.getSpans(0, spanned.length(), CharacterStyle.class);
                    if (spans != null && spans.length > 0) {
                        int s1 = spanned.getSpanStart(spans[0]);
                        int s2 = spanned.getSpanEnd(spans[0]);
                        int spanStart = Math.min(s1, s2);
                        int end = Math.max(s1, s2);
                        if (spanStart >= 0) {
                            String sss = spanned.toString();
                            // For a 30-character text whose first span covers offsets 10 to 18,
                            // the appended string is characters 0 to 9 followed by 18 to 29. Going
                            // through String also drops any remaining styling.
                            String sss2 = sss.substring(0, spanStart) + sss.substring(end);
                            stringBuilder = TextUtils.concat(stringBuilder, "\n\n" + sss2);
                        }
                    }
                } else {
                    stringBuilder = TextUtils.concat(stringBuilder, "\n\n" + context.getString(R.string.forcibly_stopped_reason));
                }
            }
            promptView.setText(stringBuilder);
        }
    }

    public static class Builder extends DialogBuilder {
        private final Config config;
        View.OnLayoutChangeListener arrowLayoutListener;

        {
            config = new Config();
            arrowLayoutListener = new ScreenCoverWithArrow.ViewLayoutWatcher();
        }

        public Builder() {
            super();
        }

        @Override
        public BaseAlertDialog create(Context context) {
            return new EditStepsTipsDialog(context, getOptions());
        }

        @Override
        public Config getOptions() {
            return config;
        }

        public Builder setStoppedUnexpectedly(boolean stopped) {
            config.stoppedUnexpectedly = stopped;
            return this;
        }

        public Builder setTargetView(View view) {
            config.targetInfo = ScreenCoverWithArrow.TargetInfo.fromView(view);
            // The watcher is attached only when fromView yields info; with a null result the
            // dialog has no target and nothing is registered.
            if (config.targetInfo != null) {
                view.addOnLayoutChangeListener(arrowLayoutListener);
            }
            return this;
        }
    }

    private static class Config extends DialogOptions {
        boolean stoppedUnexpectedly = true;
        ScreenCoverWithArrow.TargetInfo targetInfo;
    }
}
