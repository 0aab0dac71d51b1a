/*
 * Shows the confirmation screen for quitting a stretch workout. It offers three reason buttons, a
 * plain quit, a back arrow and a feedback link. All exits except feedback go through
 * finishWithResult, which sets result code 100 with a boolean quit flag and then calls
 * sendRefresh. The reason buttons and quit pass true, while the back arrow and handleBackNav pass
 * false. The feedback link may first request storage permission, and onRequestPermissionsResult
 * opens the feedback screen when that request returns.
 */
package app.today;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.util.ErrorLogger;
import app.util.PermissionUtil;
import config.FeatureFlags;

import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;

public class StretchQuitFragment extends BaseTitleFragment implements View.OnClickListener {
    TextView titleView;
    TextView descView;
    TextView quitView;
    ImageView backView;
    private TextView feedbackView;
    /**
     * Passed as the second argument of each reason event, so the three reason events differ only
     * in the next argument.
     */
    private final String feedbackLabel = "付费plan退出运动";

    /**
     * The reason buttons get their listener here rather than in setListeners, so both methods must
     * run to wire every click. bindViews must come first because setListeners uses the fields it
     * sets.
     */
    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);
        quitView =  view.findViewById(R.id.tv_quit);
        backView =  view.findViewById(R.id.iv_back);

        view.findViewById(R.id.tv_take_a_look).setOnClickListener(this);
        view.findViewById(R.id.tv_too_hard).setOnClickListener(this);
        view.findViewById(R.id.tv_dont_know_how_to_do).setOnClickListener(this);

        feedbackView = view.findViewById(R.id.tv_feedback);

        String text =  view.getContext().getResources().getString(R.string.feedback);
        SpannableString content = new SpannableString(text);
        // The span covers the whole string, so a label of length 8 is underlined from 0 to 8.
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        feedbackView.setText(content);
    }

    private void setListeners() {
        backView.setOnClickListener(this);
        quitView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
    }

    /**
     * 退出整个运动
     * @param quitWorkout 是否退出运动
     */
    private void finishWithResult(boolean quitWorkout) {
        // The host must be a ShadowActivity or the cast throws. sendRefresh still runs when no
        // activity is attached.
        ShadowActivity activity = (ShadowActivity) getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("workout_quit_workout", quitWorkout);
            activity.setResult(100, intent);
        }
        sendRefresh();
    }

    private void sendFeedback() {
        Context context = getContext();
        if (context == null) return;
        // The permission step applies only when FeatureFlags.checkStoragePermission is on and the
        // permission is missing. The request itself is issued only on API 23 (M) and later, where
        // runtime permissions exist.
        if (FeatureFlags.checkStoragePermission && !PermissionUtil.hasStoragePermission(context)){
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Request code 512 must match the check in onRequestPermissionsResult.
                requestPermissions( permissions, 512);
            }
        } else {
            MyFeedbackActivity.Companion.start(context, "stretchFinish");
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.frag_stretch_finish_confirm, container, false);
        bindViews(view);
        setListeners();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code used in sendFeedback is acted on. The feedback screen opens with
        // the same "stretchFinish" argument as the direct path.
        if (requestCode == 512) {
            Context context = getContext();
            if (context != null) {
                MyFeedbackActivity.Companion.start(context, "stretchFinish");
            }
        }
    }

    @Override
    public String getPageName() {
        return "锻炼退出页";
    }

   @Override
    public boolean handleBackNav() {
        // System back behaves like the back arrow and returns with the quit flag set to false.
        finishWithResult(false);
        return true;
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        switch (v.getId()) {
            case R.id.tv_dont_know_how_to_do:
                // Each reason is logged only when a context is available, but the screen finishes
                // with quit set to true either way.
                if (context != null) {
                    ErrorLogger.trackEventWithLabel(
                            context, feedbackLabel, "Don't know how to do it", "");
                }
                finishWithResult(true);
                break;
            case R.id.tv_too_hard:
                if (context != null) {
                    ErrorLogger.trackEventWithLabel(
                            context, feedbackLabel, "too hard", "");
                }
                finishWithResult(true);
                break;
            case R.id.tv_take_a_look:
                if (context != null) {
                    ErrorLogger.trackEventWithLabel(
                            context, feedbackLabel, "just take a look", "");
                }
                finishWithResult(true);
                break;
            case R.id.tv_quit:
                finishWithResult(true);
                break;
            case R.id.tv_feedback:
                sendFeedback();
                break;
            case R.id.iv_back:
                finishWithResult(false);
                break;
        }
    }

    @Override
    public CharSequence getTitleText(Context context) {
        return null;
    }
}
