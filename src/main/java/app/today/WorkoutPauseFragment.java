/*
 * Pause overlay for a running workout with end and resume buttons. End sends result 4098 with no
 * data, and resume sends 4097 with Boolean.FALSE. Each tap is then logged under the workout name
 * with its own action label. The view is anchored to R.id.gl_pause_top, and the handler created in
 * onCreate has its messages removed in onDestroy.
 */
package app.today;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.ui2.SafeHandler;
import app.util.ErrorLogger;

import steptracker.stepcounter.pedometer.BaseActivity;

public class WorkoutPauseFragment extends AnchoredFragment implements SafeHandler.MessageListener,
    View.OnClickListener {
    ImageView endButton;
    ImageView resumeButton;
    /**
     * Assigned in onCreate and null until then, so onDestroy depends on onCreate having run.
     */
    SafeHandler<WorkoutPauseFragment> handler = null;

    private void initExtras(Context context) {
    }

    private void setupListeners(Context context) {
        this.endButton.setOnClickListener(this);
        this.resumeButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new SafeHandler<WorkoutPauseFragment>(this);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = this.getContext();
        View root = inflater.inflate(R.layout.fragment_workout_pause, container, false);
        this.bindViews(root);
        this.setupListeners(context);
        this.initExtras(context);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that none reaches this fragment after it is destroyed.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        String workoutName = "";
        String action = "";
        // Only the two buttons are handled. Any other id returns before the logging call, so
        // nothing is recorded for it.
        switch (view.getId()) {
            case R.id.iv_end:
                this.sendResult(4098, null);
                workoutName = this.getWorkoutName();
                action = "End";
                break;
            case R.id.iv_resume:
                this.sendResult(4097, Boolean.FALSE);
                workoutName = this.getWorkoutName();
                action = "继续";
                break;
            default:
                return;
        }
        //活动记录
        ErrorLogger.trackEventSample1(context, "点击", workoutName, action, null);
    }

    void bindViews(View root) {
        this.endButton = (ImageView) root.findViewById(R.id.iv_end);
        this.resumeButton = (ImageView) root.findViewById(R.id.iv_resume);
    }

    @Override
    public void onMessage(Message msg) {
        if (this.getContext() == null) {
            return;
        }

        switch (msg.what) {
        }
    }

    @Override
    int getAnchorViewId() {
        return R.id.gl_pause_top;
    }

    /**
     * Falls back to "WorkoutContent" when the host is not a BaseActivity. That includes the case
     * where no activity is attached, since null fails the instanceof check.
     */
    public String getWorkoutName() {
        ShadowActivity activity = (ShadowActivity) this.getActivity();
        String workoutName = "WorkoutContent";
        if (activity instanceof BaseActivity) {
            workoutName = ((BaseActivity) activity).getPageName();
        }

        return workoutName;
    }
}
