/*
 * Confirmation dialog that reports the user's choice back to the activity that started it.
 * onCreate reads key_type from the intent and binds the views. For type 1 it swaps in the
 * finish-training texts and the page name used for analytics. Either button returns result code
 * 100 with a boolean under workout_quit_workout, true for quit and false for cancel, and then
 * closes.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.util.ErrorLogger;
import app.util.ViewHelper;
import app.util.WorkoutUtils;

import steptracker.stepcounter.pedometer.BaseActivity;

// ExitWorkout 页面：提供退出或结束训练的确认弹框
public class ExitWorkoutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 退出标题
     */
    private TextView quitTitleView;

    /**
     * 退出说明
     */
    private TextView quitDescView;

    /**
     * 退出按钮
     */
    private TextView quitButton;

    /**
     * 取消按钮
     */
    private TextView cancelButton;

    /**
     * 页面名称
     */
    private String titleText = "退出Workout界面";

    /**
     * 退出类型
     */
    private int exitType = 0;

    // 绑定页面控件并注册点击事件
    private void bindViews() {
        quitTitleView = findViewById(R.id.tv_quit_title);
        quitDescView = findViewById(R.id.tv_quit_desc);
        quitButton = findViewById(R.id.tv_quit);
        cancelButton = findViewById(R.id.tv_cancel);
        quitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void setupPlaceholder() {
    }

    // 根据退出类型设置标题、说明和按钮文案
    private void applyTypeStyle() {
        WorkoutUtils.applyTextViewState(quitTitleView, true);
        // Any other type keeps the layout's own texts; only the title's text-view state is
        // applied.
        if (exitType == 1) {
            quitTitleView.setText(R.string.finish_training_title);
            quitDescView.setText(R.string.finish_training_des);
            quitButton.setText(R.string.btn_confirm_ok);
            titleText = "结束Workout界面";
        }
    }

    // 返回是否退出训练的结果并关闭页面
    private void finishWithResult(boolean confirmed) {
        Intent data = new Intent();
        data.putExtra("workout_quit_workout", confirmed);
        // Result code 100 is sent rather than RESULT_OK, with the choice carried in the extra.
        setResult(100, data);
        finish();
    }

    @Override
    protected int getThemeColor() {
        return R.color.green_2073af;
    }

    @Override
    public String getPageName() {
        return titleText;
    }

    @Override
    public void onClick(View view) {
        String eventName;
        switch (view.getId()) {
            case R.id.tv_cancel:

                // finish() only schedules the close, so the event below is still logged.
                finishWithResult(false);
                eventName = "取消";
                ErrorLogger.trackEventSample1(this, "点击", getPageName(), eventName,
                        null);
                break;
            case R.id.tv_quit:

                finishWithResult(true);
                eventName = "退出";
                ErrorLogger.trackEventSample1(this, "点击", getPageName(), eventName,
                        null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_workout);
        Intent intent = getIntent();
        if (intent != null) {
            exitType = intent.getIntExtra("key_type", 0);
        }
        ViewHelper.setTransparentStatusBar(this);
        bindViews();
        setupPlaceholder();
        // Must run after bindViews and after exitType is read, because it writes to the views
        // based on that type.
        applyTypeStyle();
    }
}
