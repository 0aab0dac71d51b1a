/*
 * Lock overlay for a running workout whose only control is a stop button. Tapping it sends result
 * code 4100 with Boolean.FALSE to the host and then logs an UnLock click under the workout name.
 * The view is anchored to R.id.gl_pause_top. The message handler is created in onCreate, and its
 * queued messages are removed in onDestroy.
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

public class WorkoutLockFragment extends AnchoredFragment implements SafeHandler.MessageListener,
    View.OnClickListener {
    ImageView stopButton;
    SafeHandler<WorkoutLockFragment> handler = null;

    private void initExtras(final Context context) {
    }

    private void setupListeners(Context context) {
        this.stopButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new SafeHandler<WorkoutLockFragment>(this);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = this.getContext();
        View root = inflater.inflate(R.layout.fragment_workout_lock, container, false);
        this.bindViews(root);
        this.setupListeners(context);
        this.initExtras(context);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any queued messages so that none reaches this fragment after it is destroyed.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        // Clicks from any other view are ignored, and no event is logged for them.
        if (view.getId() != R.id.iv_stop_lock) {
            return;
        }

        this.sendResult(4100, Boolean.FALSE);
        ErrorLogger.trackEventSample1(context, "点击", this.getWorkoutName(), "UnLock", null);
    }

    void bindViews(View root) {
        this.stopButton = (ImageView) root.findViewById(R.id.iv_stop_lock);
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
     * Uses the host's page name when the host is a BaseActivity and "WorkoutContent" otherwise.
     * That includes the case where no activity is attached, since null fails the instanceof check.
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
