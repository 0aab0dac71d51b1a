/*
 * Shows a plan-creation screen whose percentage advances while a background thread prepares
 * workouts, then reports completion to the host. onCreateView draws 0% and posts message 1000,
 * which sends result 7, starts the worker and begins a 100 ms polling loop of message 1001. Each
 * poll caps a two-second timed progress at the value the worker reported in progressHolder.
 * Reaching 100 posts 1002, which passes 101 to showProgress and so sends the tv_button action, the
 * same action a button click sends.
 */
package app.today;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.ui2.SafeHandler;
import app.util.StepUtils;
import app.util.WorkoutUtils;

import java.lang.ref.WeakReference;

public class PlanProgressFragment extends BaseFragment implements View.OnClickListener, SafeHandler.MessageListener {
    int progressColor;
    /**
     * One-element array, so the worker thread can write its progress into it while polls on the
     * main thread read element 0.
     */
    int[] progressHolder = new int[1];
    long startTime;
    SafeHandler<PlanProgressFragment> handler;
    TextView button;
    TextView titleView, processView;
    ImageView iconView;

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        processView = (TextView) view.findViewById(R.id.tv_process);
        button = (TextView) view.findViewById(R.id.tv_button);
        iconView = (ImageView) view.findViewById(R.id.iv_center_icon);
    }

    private void setupViews(Context context) {
        WorkoutUtils.applyTextViewStateX(this.titleView, true);
        WorkoutUtils.applyTextViewStateX(this.button, true);
        this.progressColor = ContextCompat.getColor(context, R.color.wp_green);
        this.button.setOnClickListener(this);
        this.showProgress(context, 0);
    }

    private void showProgress(Context context, int progress) {
        // Any value outside 0..100 ends the screen by sending the tv_button action instead of
        // drawing. Example: 45 is formatted from 0.45 with no decimals, and that substring is
        // coloured where it appears in the create_progress text.
        if (progress >= 0 && progress <= 100) {
            this.titleView.setText(R.string.creating_plan);
            this.iconView.setImageResource(R.drawable.vector_ic_plan_processing);
            this.button.setVisibility(View.INVISIBLE);
            String percentage = StepUtils.formatPercent(context, ((float) progress) / 100.0F, 0);
            String text = context.getString(R.string.create_progress, new Object[]{percentage});
            int startIndex = text.indexOf(percentage);
            Spanned spanned = StepUtils.colorSpan(text, this.progressColor, startIndex, percentage.length());
            this.processView.setText(spanned);
        } else {
            this.sendAction(R.id.tv_button);
        }
    }

    private void startPlanCreation(Context context) {
        this.showProgress(context, 0);
        this.startTime = System.currentTimeMillis();
        int planGoal = WorkoutUtils.getPlanGoal(context);
        // The worker holds only a weak reference to the application context and skips loading if
        // the context has been collected.
        WeakReference contextRef = new WeakReference<>(context.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context appContext = (Context) contextRef.get();
                if (appContext != null) {
                    WorkoutUtils.getCachedWorkouts(appContext, planGoal, progressHolder);
                }
            }
        }).start();
    }

    private void updateProgress(ShadowActivity activity) {
        // Shown progress follows a two-second animation but never passes what the worker has reported
        int elapsed = (int) (100L * (System.currentTimeMillis() - this.startTime) / 2000L);
        // Example: 1500 ms after the start, elapsed is 75; if the worker has reported 40, then 40
        // is shown and another poll is scheduled in 100 ms.
        int progress = Math.min(elapsed, this.progressHolder[0]);
        if (progress >= 100) {
            this.handler.sendEmptyMessage(1002);
        } else {
            this.handler.sendEmptyMessageDelayed(1001, 100L);
        }

        this.showProgress(activity, progress);
    }

    @Override
    public String getPageName() {
        return "获取计划页面";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShadowActivity activity = (ShadowActivity) this.getActivity();
        this.handler = new SafeHandler<PlanProgressFragment>(this);
        View root = inflater.inflate(R.layout.frag_plan_ready, container, false);
        this.bindViews(root);
        this.setupViews(activity);
        this.handler.sendEmptyMessage(1000);
        return root;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_button) {
            this.sendAction(R.id.tv_button);
        }
    }

    @Override
    public void onMessage(Message message) {
        ShadowActivity activity = (ShadowActivity) this.getActivity();
        // With no activity the message is dropped and no further poll is posted, which ends the
        // loop.
        if (activity == null) {
            return;
        }

        switch (message.what) {
            case 1000:
                this.sendResult(7, null);
                this.handler.sendEmptyMessageDelayed(1001, 100L);
                this.startPlanCreation(activity);
                break;
            case 1001:
                this.updateProgress(activity);
                break;
            case 1002:
                this.showProgress(activity, 101);
                break;
        }

    }
}
