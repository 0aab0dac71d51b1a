/*
 * Asks the user to allow exact alarms in a bottom-docked dialog: confirm hands off to
 * Logger.requestExactAlarmPermission and dismisses, while the close icon only dismisses. A static
 * flag records whether confirm was tapped from a ReminderActivity so other code can read it.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import app.util.StepUtils;
import app.util2.Logger;
import steptracker.stepcounter.pedometer.ReminderActivity;

public class ExactAlarmDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {
    private TextView confirmButton;
    private ImageView closeButton;
    private TextView promptView;
    /**
     * Static, so it is shared across all instances; this class only ever sets it to true and never
     * clears it.
     */
    public static boolean fromReminderActivity=false;

    public ExactAlarmDialog(Context context) {
        super(context, R.style.BottomUpDialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_open_exactalarm, null);
        bindViews(rootView);
        setupDialog();
        setView(rootView);
    }

    private void bindViews(View v) {
        confirmButton = v.findViewById(R.id.tv_confirm_button);
        closeButton = v.findViewById(R.id.iv_close);
        promptView = v.findViewById(R.id.tv_prompt);


        // The prompt string is converted by StepUtils.htmlFromStr before display.
        if (this.getContext()!=null)
            promptView.setText(StepUtils.htmlFromStr(this.getContext(), this.getContext().getString(R.string.need_alarms_desc)));
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void setupDialog() {
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Context con = v.getContext();
        if (id == R.id.tv_confirm_button) {
            // The views were inflated with the constructor's context, so this holds when the
            // dialog was created with a ReminderActivity.
            if (con instanceof ReminderActivity){
                fromReminderActivity = true;
            }
            Logger.requestExactAlarmPermission(getContext());
        } else if (id != R.id.iv_close) {
            return;
        }
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Full width, content height, docked to the bottom center.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
