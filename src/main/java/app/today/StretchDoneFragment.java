/*
 * Shows the end-of-stretch summary screen. onCreateView binds the views, loadStats reads the time
 * and calorie arguments and advances a stored completion counter, and setupViews fills in the
 * texts and then starts a cheer sound and a confetti burst. The sound pool and the confetti view
 * are kept in fields so that a repeat call can release or detach the previous one first.
 * onDestroyView releases the pool, and tapping the action text calls sendRefresh.
 */
package app.today;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import java.lang.ref.WeakReference;

import app.util.ConfettiHelper;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.VolumeUtils;
import app.util.WorkoutUtils;
import nl.dionsegijn.konfetti.KonfettiView;

public class StretchDoneFragment extends BaseTitleFragment implements View.OnClickListener {
    private TextView titleView;
    private TextView descView;
    private TextView timeDataView;
    private TextView timeLabelView;
    private TextView calorieDataView;
    private TextView calorieLabelView;
    private TextView actionView;

    private SoundPool soundPool;
    private KonfettiView ribbonView;
    private int stretchCount; //拉伸次数
    private float timeSpent;  //所花时间
    private float caloriesBurned; // 消耗卡路里（千卡）
    private ViewGroup confettiContainer;


    /**
     * Caches the views from the inflated layout. The root itself is kept as confettiContainer, so
     * the layout root must be a ViewGroup or the cast throws ClassCastException.
     */
    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);
        timeDataView = view.findViewById(R.id.tv_time_data);
        timeLabelView = view.findViewById(R.id.tv_time_label);
        calorieDataView =  view.findViewById(R.id.tv_calorie_data);
        calorieLabelView = view.findViewById(R.id.tv_calorie_label);
        actionView =  view.findViewById(R.id.tv_action);
        confettiContainer = (ViewGroup)view;
    }

    /**
     * Both stats come from fragment arguments with 0 as the fallback, so a missing "time" or
     * "kcal" argument shows as zero.
     */
    private void loadStats(Context context) {
        timeSpent = getFloatArg("time", 0);
        caloriesBurned = getFloatArg("kcal", 0);
        //stretchCount是完成次数，在键值中存储。每次锻炼完成，计数+1
        stretchCount = StepUtils.intPref(context, "key_stretch_count", null, 1);
        // The value read just above is the one the screen shows, and count + 1 is written back for
        // the next finish. Because this runs in every onCreateView, each re-creation of the view
        // also advances the stored count.
        StepUtils.intPref(context, "key_stretch_count", stretchCount + 1, 1);
    }


    /**
     * Must run after bindViews and loadStats, because it reads both the view fields and the loaded
     * stats.
     */
    private void setupViews(Context context) {
        WorkoutUtils.applyTextViewStateX(titleView, true);
        WorkoutUtils.applyTextViewStateX(descView, true);
        WorkoutUtils.applyTextViewStateX(timeDataView, false);
        WorkoutUtils.applyTextViewStateX(timeLabelView, true);
        WorkoutUtils.applyTextViewStateX(calorieDataView, false);
        WorkoutUtils.applyTextViewStateX(calorieLabelView, true);

        // convert calorie/time unit
        String timeText = WorkoutUtils.formatTimeOrReps((int) timeSpent, false);
        // The int cast drops the fraction, so a timeSpent of 95.7 is formatted as 95.
        timeDataView.setText(timeText);
        calorieDataView.setText(String.valueOf(UnitConverter.toDisplayValue(caloriesBurned)));

        String semiFinishMsg = context.getString(R.string.finish_exercise_times, String.valueOf(stretchCount));
        descView.setText(semiFinishMsg);

        actionView.setOnClickListener(this);

        playCheerSound(context);
        showConfetti(context, confettiContainer);

    }

    /**
     * Loading is asynchronous. load() returns at once, and the listener plays the sample only
     * after it has been decoded. It plays once at the volume from VolumeUtils, with priority 1, no
     * loop and normal rate.
     */
    private void playCheerSound(Context context) {

        // 播放鼓掌的音频
        if (soundPool != null) {
            soundPool.release();
        }

        // The listener holds the context only weakly, so a pending load does not keep that context
        // reachable.
        final WeakReference<Context> contextRef = new WeakReference<>(context);

        // From API 21 the builder with media and music attributes is used. Older versions use the
        // constructor on the music stream instead. Both allow up to 7 simultaneous streams.
        soundPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new SoundPool.Builder().setMaxStreams(7)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build()
                : new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                float audioVolume = VolumeUtils.getVolume(contextRef.get());
                // play returns a stream id, or 0 when playback failed; the log line records that
                // value.
                int ret = soundPool.play(sampleId, audioVolume, audioVolume, 1, 0, 1f);
                Log.d("Main", "sound play return " + ret);

            }
        });

        soundPool.load(context, R.raw.cheer, 1);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View view = inflater.inflate(
                R.layout.frag_stretch_done, container, false);
        bindViews(view);
        loadStats(context);
        setupViews(context);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        actionView.setOnClickListener(null);
        // Releasing frees the pool's native resources. Nulling the field lets a later
        // playCheerSound skip its release step.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public String getPageName() {
        return "锻炼完成页";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_action) {

            sendRefresh();
        }
    }

    @Override
    public CharSequence getTitleText(Context context) {
        return null;
    }

    /**
     * Replaces any earlier confetti overlay. The old ribbonView is detached from its parent, and
     * children found by main_ribbon_id are removed until none remains before the new view with
     * that id is added.
     */
    public void showConfetti(Context context, ViewGroup container) {
        if (ribbonView != null) {
            ViewGroup p = (ViewGroup)ribbonView.getParent();
            if (p != null)  p.removeView(ribbonView);
        }
        ribbonView = new KonfettiView(context);
        ribbonView.setId(R.id.main_ribbon_id);
        View t = null;
        while ((t = container.findViewById(R.id.main_ribbon_id)) != null){
            container.removeView(t);
        }
        container.addView(ribbonView);

        // The layout params exist only after addView, which supplies default ones. They are then
        // widened to fill the container.
        ViewGroup.LayoutParams lp = ribbonView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        ribbonView.build().addColors(getResources().getColor(R.color.lt_yellow),
                    getResources().getColor(R.color.lt_orange),
                    getResources().getColor(R.color.lt_purple),
                    getResources().getColor(R.color.lt_pink))
                .setDirection(0.0, 359.0)
                .setSpeed(4f, 9f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1800L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 6f))
                .setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f, -50f, -50f)
                .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
        ConfettiHelper.removeOnFinish(ribbonView);
    }
}
