/*
 * Shows the post-workout result screen. The week and day come from the launch intent, and a week
 * progress row is rendered through WeekAdapter. Shortly after the screen resumes, a cheer sound
 * and confetti play once. Picking a difficulty stores it and closes the screen half a second later
 * through a handler message. finishOnce guards every close path (back, close buttons, delayed
 * message).
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import adapters.WeekAdapter;

import app.model.ActionTip;
import app.model.TrainingRecord;
import app.util.ConfettiHelper;
import app.util.LocationFilter;
import app.util.StepUtils;
import app.util.VolumeUtils;
import app.util.ErrorLogger;
import app.util.ViewHelper;
import app.util.WorkoutUtils;
import app.ui2.SafeHandler;

import steptracker.stepcounter.pedometer.BaseActivity;

import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;

import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class ResultActivity extends BaseActivity implements View.OnClickListener, SafeHandler.MessageListener {


    KonfettiView konfettiView;
    ConstraintLayout rootLayout;

    /**
     * Set by finishOnce so finish() runs only once, even when a close tap and the delayed message
     * both arrive.
     */
    boolean finishing;
    private List<TrainingRecord> plans;
    private int totalDays;
    private int planDays;
    private int dayIndex;
    private int weekNumber;
    private View weekStatusLayout;
    private TextView finishText;
    private View closeButton, closeButton2, easyButton, perfectButton, brutalButton;
    private boolean showSubscribe = false;


    private void bindViews() {
        rootLayout = findViewById(R.id.root);
        konfettiView = findViewById(R.id.kv_robbin);
        weekStatusLayout = findViewById(R.id.l_week_status);
        finishText = findViewById(R.id.tv_finish_exercise);
        closeButton = findViewById(R.id.iv_finish_close);
        closeButton2 = findViewById(R.id.iv_finish_close2);
        easyButton = findViewById(R.id.iv_easy);
        perfectButton = findViewById(R.id.iv_perfect);
        brutalButton = findViewById(R.id.iv_brutal);
    }

    private void finishOnce() {
        if (!finishing) {
            finishing = true;
            finish();
        }
    }

    /**
     * The extras default to 1 when they are missing, and week and day stay -1 when there is no
     * intent at all. getPageInfo returns, in order, the total days, plan days, week number and day
     * index used by setupUi.
     */
    private void readIntentData() {
        int currentDay = WorkoutUtils.getPlanGoal(this);
        plans = WorkoutUtils.getWorkoutsByLevel(this, currentDay);
        Intent intent = getIntent();
        int week = -1, day = -1;
        if (intent != null) {
            week = intent.getIntExtra(KEY_WEEK, 1);
            day = intent.getIntExtra(KEY_DAY, 1);
            showSubscribe = intent.getBooleanExtra(KEY_SHOW_SUBSCRIBE, false);
        }
        int[] ints = WorkoutUtils.getPageInfo(this, TrainingRecord.toIndex(week, day), plans);
        totalDays = ints[0];
        planDays = ints[1];
        weekNumber = ints[2];
        dayIndex = ints[3];
        ActionTip.saveShownLevel(this, currentDay, 5, 0);

    }


    private void setupUi() {
        boolean smallScreen = ViewHelper.isSmallScreen(this);
        // On small screens the second close button replaces the first, and the finish text is
        // re-anchored below it. clone copies the existing constraints first, so only this one
        // connection changes.
        if (smallScreen) {
            closeButton.setVisibility(View.GONE);
            closeButton2.setVisibility(View.VISIBLE);
            ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.connect(R.id.tv_finish_exercise, ConstraintSet.TOP, R.id.iv_finish_close2, ConstraintSet.BOTTOM, 0);
            constraintSet.setVisibility(R.id.tv_finish_exercise, View.VISIBLE);
            constraintSet.applyTo(rootLayout);
        }
        String finishString = getString(R.string.well_done_complete);
        ViewHelper.fitTextToWidth(finishText, finishString, 4, 280);
        WorkoutUtils.applyTextViewState(finishText, true);

        String weekLabel = getString(R.string.week_index, String.valueOf(weekNumber));
        // Compared with totalDays to decide whether the week counts as complete for the week row.
        int currentDays = StepUtils.bitCount(dayIndex);
        int[] colorList = new int[3];
        int[] resIdList = new int[]{R.drawable.ic_day_finished_white_ripple, R.drawable.oval_white_trans_ripple, R.drawable.oval_white_trans_ripple, R.drawable.ic_next_complete_result, R.drawable.ic_next_uncomplete_result};
        colorList[0] = ContextCompat.getColor(this, R.color.white);
        colorList[1] = ContextCompat.getColor(this, R.color.white_70);
        colorList[2] = ContextCompat.getColor(this, R.color.white);

        boolean weekComplete = currentDays == totalDays;
        int target = -1;
        // Passed to populateDayRows only when the week has at least 5 days.
        boolean jump = totalDays >= 5;
        WeekAdapter.WeekViewHolder h = new WeekAdapter.WeekViewHolder(weekStatusLayout);
        View.OnClickListener weekProgressInfo = null;
        boolean showWeekHeader = false;
        // The header flag is false, and no click listener is given, so the row is display-only
        // here.
        WeekAdapter.bindWeekState(h, weekLabel, weekComplete, dayIndex != 0, currentDays, totalDays, showWeekHeader, colorList);
        WeekAdapter.populateDayRows(h.daysLayout, weekNumber, dayIndex, weekComplete, totalDays, jump, 1, 0, target, colorList, resIdList, weekProgressInfo);


        closeButton.setOnClickListener(this);
        closeButton2.setOnClickListener(this);
        easyButton.setOnClickListener(this);
        perfectButton.setOnClickListener(this);
        brutalButton.setOnClickListener(this);

    }

    /**
     * Created in onCreate before the click listeners are set, because recordDifficulty and
     * onResume post to it.
     */
    SafeHandler<ResultActivity> handler;


    @Override
    protected int getThemeColor() {
        return R.color.gray_483b65;
    }

    @Override
    public String getPageName() {
        return "完成心情界面";
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // Posted 500 ms after a difficulty choice.
            case 1:
                finishOnce();
                break;
            case 2:
                // soundLoaded limits the sound and confetti to the first resume, even though
                // onResume posts this message every time.
                if (!soundLoaded) {
                    initSoundPool();
                    showConfetti();
                    soundLoaded = true;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishOnce();
    }

    boolean soundLoaded;
    SoundPool soundPool = null;

    private void initSoundPool() {
        // Releases any earlier pool so repeated calls do not leave one behind.
        if (soundPool != null) {
            soundPool.release();
        }
        // SoundPool.Builder and AudioAttributes need API 21; older devices use the constructor
        // with the music stream. Both allow 7 streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder spb = new SoundPool.Builder();
            spb.setMaxStreams(7);
            spb.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            soundPool = spb.build();
        } else {
            soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        }
        // Loading is asynchronous, so playback starts here once the sample is ready: at the app
        // volume, priority 1, no loop, normal rate.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                float vol = VolumeUtils.getVolume(ResultActivity.this);
                int id = soundPool.play(sampleId, vol, vol, 1, 0, 1f);
                Log.d("ResultActivity", "sound play return " + id);
            }

        });
        soundPool.load(this, R.raw.cheer, 1);
    }


    private static final String KEY_WEEK = "key_week";
    private static final String KEY_DAY = "key_day";
    private static final String KEY_SHOW_SUBSCRIBE = "key_show_subscribe";

    /**
     * Puts the week, day and subscribe flag under the keys read by readIntentData.
     */
    public static void launch(Context context, int week, int day, boolean showSubscribe) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra(KEY_WEEK, week);
        intent.putExtra(KEY_DAY, day);
        intent.putExtra(KEY_SHOW_SUBSCRIBE, showSubscribe);
        StepUtils.startActivitySafe(context, intent);
    }


    private void showConfetti() {
        if (konfettiView != null) {
            // Particles emit from a band 50 px above the screen that reaches 50 px past both side
            // edges, in every direction. They stream for 2000 ms at 200 per second on screens
            // wider than 720 px, otherwise 100. Each particle lives 1800 ms.
            konfettiView.build().addColors(getResources().getColor(R.color.lt_yellow),
                    getResources().getColor(R.color.lt_orange),
                    getResources().getColor(R.color.lt_purple),
                    getResources().getColor(R.color.lt_pink))
                    .setDirection(0, 359)
                    .setSpeed(4f, 9f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(1800)
                    .addShapes(Shape.RECT, Shape.CIRCLE)
                    .addSizes(new Size(12, 6f))
                    .setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f, -50f, -50f)
                    .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000l);
            ConfettiHelper.removeOnFinish(konfettiView);
        }
    }

    @Override
    public void onClick(View view) {
        String label = null;
        switch (view.getId()) {
            case R.id.iv_finish_close2:
            case R.id.iv_finish_close:
                // The close buttons return early, so they do not record a difficulty or send the
                // difficulty event.
                finishOnce();
                ErrorLogger.trackEventSample1(view.getContext(), "点击", getPageName(), "关闭", null);
                return;
            case R.id.iv_brutal:
                label = "困难";
                // The ratings map to states: easy is 1, perfect is 2 and brutal is 3.
                recordDifficulty(3);
                ErrorLogger.trackEventSample1(view.getContext(), "点击", getPageName(), "困难", null);
                break;
            case R.id.iv_easy:
                label = "容易";
                ErrorLogger.trackEventSample1(view.getContext(), "点击", getPageName(), "容易", null);
                recordDifficulty(1);
                break;
            case R.id.iv_perfect:
                label = "适中";
                recordDifficulty(2);
                ErrorLogger.trackEventSample1(view.getContext(), "点击", getPageName(), "适中", null);
                break;
        }
        // Only the rating buttons set label, so only they send the difficulty event.
        if (label != null) {
            ErrorLogger.trackEventWithValue(view.getContext(), "运动难度", difficultyLabel, label, null);
        }
    }

    private void recordDifficulty(int state) {
        LocationFilter.getInstance().setState(state);
        // The screen closes 500 ms later through message 1.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    private String difficultyLabel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new SafeHandler<>(this);
        setContentView(R.layout.activity_result);
        bindViews();
        readIntentData();
        setupUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Drops any pending close or sound message so neither runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing within 100 ms of resuming cancels the sound and confetti; the next resume posts
        // them again.
        handler.removeMessages(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessageDelayed(2, 100);
    }


}
