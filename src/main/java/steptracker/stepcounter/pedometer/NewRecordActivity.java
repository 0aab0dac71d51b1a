/*
 * Shows a full-screen celebration when the user sets a new step record. It displays today's step
 * count, plays a cheer sound and streams confetti from just above the top edge. The sound pool is
 * rebuilt on each setup and released in onDestroy. Only the close button ends the screen.
 */
package steptracker.stepcounter.pedometer;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.util.ConfettiHelper;
import app.util.StepUtils;
import app.util.VolumeUtils;

import nl.dionsegijn.konfetti.KonfettiView;

import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class NewRecordActivity extends BaseActivity implements View.OnClickListener {
    KonfettiView confettiView = null;
    SoundPool soundPool = null;

    @Override
    protected int getThemeColor() {
        return R.color.green_4799af_a97;
    }

    @Override
    public String getPageName() {
        return "新纪录界面";
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the close button are ignored.
        if (v.getId() == R.id.iv_close)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and full-screen flags are applied before super.onCreate and
        // setContentView, because window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StepUtils.setCutoutMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_record);

        findViewById(R.id.iv_close).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_step_count)).setText(String.valueOf(StepUtils.todaySteps));

        setupConfetti();
    }

    /**
     * Runs the goal check, starts the sound and then builds a fresh confetti view. Any earlier
     * confetti view, and any child of the root that carries the ribbon id, is removed first, so
     * repeated calls never stack views.
     */
    private void setupConfetti() {
        StepUtils.checkGoalAndCounter(this, StepUtils.todaySteps, "_source_ribbon");


        setupSound();


        if (confettiView != null) {
            ViewGroup parent = (ViewGroup) confettiView.getParent();
            if (parent != null) {
                parent.removeView(confettiView);
            }
        }
        confettiView = new KonfettiView(this);
        confettiView.setId(R.id.main_ribbon_id);
        ViewGroup contentView = (ViewGroup) findViewById(R.id.root);
        View oldView;
        // The loop removes every match, not just the first, in case more than one view with the
        // ribbon id is attached.
        while ((oldView = contentView.findViewById(R.id.main_ribbon_id)) != null) {
            contentView.removeView(oldView);
        }
        contentView.addView(confettiView);
        // Layout params are read only after addView, because the parent assigns default params
        // when the view is added.
        ViewGroup.LayoutParams lp = confettiView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        confettiView.build()
                .addColors(getResources().getColor(R.color.lt_yellow), getResources().getColor(R.color.lt_orange), getResources().getColor(R.color.lt_purple), getResources().getColor(R.color.lt_pink))
                .setDirection(0.0, 359.0)
                .setSpeed(4f, 9f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1800L)
                .addShapes(Shape.CIRCLE, Shape.RECT)
                .addSizes(new Size(12, 6f))
                .setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f, -50f, -50f)
                .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);

        ConfettiHelper.removeOnFinish(confettiView);
    }

    /**
     * Releases any earlier pool, builds a seven-stream pool for music playback and loads the cheer
     * sound. On API 21 and above it uses the builder; older versions use the legacy constructor.
     */
    private void setupSound() {
        if (soundPool != null) {
            soundPool.release();
        }
        //版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置SoundPool的属性
            AudioAttributes attr = new AudioAttributes.Builder().setUsage(
                    AudioAttributes.USAGE_MEDIA)//设置媒体
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)//设置内容类型为Music
                    .build();
            SoundPool.Builder builder = new SoundPool.Builder().setMaxStreams(7); //设置支持多少路声音同时播放
            builder.setAudioAttributes(attr);
            soundPool = builder.build();
        } else {
            //第一个变量是同时播放的个数，第二个变量指定声音类型，第三个变量指定声音的品质
            soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);

        }

        // Loading is asynchronous, so playback starts in the completion listener. The sample plays
        // once (loop 0), at normal rate, with both channels set to the volume from VolumeUtils.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                float volume = VolumeUtils.getVolume(NewRecordActivity.this);
                int v = soundPool.play(sampleId, volume, volume, 1, 0, 1f);
                // play returns a stream id, or 0 when playback could not start.
                Log.d("NewRecordActivity", "sound play return " + v);
            }
        });

        soundPool.load(this, R.raw.cheer, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after release so the released pool cannot be reused.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
