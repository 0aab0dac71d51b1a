/*
 * Shows an exit prompt during an exercise, picks one message and reports the user's choice to an
 * ExerciseExitListener. onCreateView builds the message list, sizes the content to the screen and
 * wires each button to onClick; show advances a static rotation counter and logs a display event
 * before handing off to DialogFragment. Every dismissal reaches the listener through onDismiss.
 */
package app.ui.dialog;

import com.kaixin.zouzou.R;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.config.Flags;

import analytics2.EventTracker;

import java.util.ArrayList;
import java.util.Random;

import exercise.ExerciseGate;

public class ExerciseExitDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    /**
     * Shared by all instances; under Flags.enabled, show moves it through 0 to 5 and onCreateView
     * uses it as the message index.
     */
    public static int messageIndex = 0;
    public ExerciseExitListener listener;
    /**
     * Computed once per instance in onCreateView while either value is still zero, then reused.
     */
    private int dialogWidth;
    private int dialogHeight;
    private ArrayList<Integer> messageIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        messageIds.add(R.string.exit_message_first);
        messageIds.add(R.string.exit_message_second);
        messageIds.add(R.string.exit_message_third);
        messageIds.add(R.string.exit_message_fourth);
        messageIds.add(R.string.exit_message_fifth);
        messageIds.add(R.string.exit_message_sixth);
        // When the gate allows, a seventh message joins the list; only the random pick can reach
        // it, since the rotation stops at index 5.
        boolean shouldOfferResume = ExerciseGate.allows(getContext());
        if (shouldOfferResume) {
            messageIds.add(R.string.exit_message_extra);
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // Example: a 1080x1920 screen gives 945x1344 (7/8 width, 70% height), while a width of 480
        // or less, such as 480x800, gives 432x720 (90% of each).
        if (dialogHeight == 0 || dialogWidth == 0) {
            dialogWidth = width * 7 / 8;
            dialogHeight = height * 70 / 100;
            if (width <= 480) {
                dialogWidth = width * 9 / 10;
                dialogHeight = height * 90 / 100;
            }
        }

        View view = null;

        // An inflation failure is logged and onCreateView returns null, so the dialog gets no
        // content.
        try {
            view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.exit_dialog, container);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (view == null) {
            return view;
        }

        RelativeLayout relativeLayout = view.findViewById(R.id.ll_dialog_content);
        TextView message = (TextView) view.findViewById(R.id.tv_dialog_message);
        Random random = new Random();
        int index = random.nextInt(messageIds.size());
        // With the flag set, messages are shown in turn instead of at random
        if (Flags.enabled) {
            index = messageIndex;
        }
        message.setText(getString(messageIds.get(index)));
        ImageView imageView = view.findViewById(R.id.iv_dialog_continue_bg);

        view.findViewById(R.id.iv_dialog_close).setOnClickListener(this);
        view.findViewById(R.id.tv_dialog_quit).setOnClickListener(this);
        view.findViewById(R.id.tv_dialog_continue).setOnClickListener(this);
        TextView skip = view.findViewById(R.id.tv_dialog_skip);
        skip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        skip.getPaint().setAntiAlias(true);
        skip.setOnClickListener(this);

        // A failure loading the background image is logged and the dialog still shows.
        try {
            imageView.setImageResource(R.drawable.temp_image);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        relativeLayout.getLayoutParams().width = dialogWidth;
        relativeLayout.getLayoutParams().height = dialogHeight;

        initViews(view);
        refreshState();
        getDialog().getWindow().setBackgroundDrawableResource(R.color.alpha_50);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    private void initViews(View view) {
    }

    @Override
    public void dismiss() {
        // Every dismiss goes through the state-loss variant, so closing after the host has saved
        // its state doesn't throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            // Only a showing dialog is dismissed; any exception is logged rather than thrown.
            if (getDialog() != null && getDialog().isShowing()) {
                super.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The counter moves before the dialog is built, so the first rotated message is index 1,
        // and after 5 it wraps to 0.
        if (Flags.enabled) {
            messageIndex++;
            if (messageIndex >= 6) {
                messageIndex = 0;
            }
        }
        if (manager != null) {
            // Skips showing when the dialog exists and is visible; a null manager shows nothing.
            if (getDialog() == null || (!getDialog().isShowing())) {
                try {
                    EventTracker.logEvent(getActivity(), "运动退出弹窗", "显示");
                    super.show(manager, tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void refreshState() {
        isAdded();
    }

    public void setListener(ExerciseExitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        int id = v.getId();
        // Close reports onResult(true) and dismisses, continue reports onResult(false) and
        // dismisses; quit and snooze only call the listener and leave the dialog open.
        if (id == R.id.iv_dialog_close) {
            EventTracker.logClick(getActivity(), "运动退出弹窗-点击close");
            if (listener != null) {
                listener.onResult(true);
            }
            dismiss();
        } else if (id == R.id.tv_dialog_quit) {
            EventTracker.logClick(getActivity(), "运动退出弹窗-点击quit");
            if (listener != null) {
                listener.onQuit();
            }
        } else if (id == R.id.tv_dialog_skip) {
            EventTracker.logClick(getActivity(), "运动退出弹窗-点击snooze");
            if (listener != null) {
                listener.onSnooze();
            }
        } else if (id == R.id.tv_dialog_continue) {
            EventTracker.logClick(getActivity(), "运动退出弹窗-点击continue");
            if (listener != null) {
                listener.onResult(false);
            }
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including close and continue, so the listener hears dismiss
        // after onResult.
        if (listener != null) {
            listener.dismiss();
        }
        super.onDismiss(dialog);
    }

    public interface ExerciseExitListener {
        void onResult(boolean stop);

        void onQuit();

        void onSnooze();

        void dismiss();
    }
}
