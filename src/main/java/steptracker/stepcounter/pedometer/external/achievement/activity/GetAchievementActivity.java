/*
 * Shows a full-screen dialog-style screen for one earned achievement and lets the user close it,
 * jump to the achievement list, or share a picture of it. onCreate reads the type, value and
 * origin from the launch intent, loads the AchievementData, binds it into six badge views and,
 * when opened from the UI, posts a delayed message that plays confetti and a sound. Clicks and
 * share results go through a SafeHandler back into onMessage, which drives screenshot sharing and
 * then restores the action buttons. On finishing, dismissAchievement sends the local close and
 * rate broadcasts once, from either a delayed message or onDestroy.
 */
package steptracker.stepcounter.pedometer.external.achievement.activity;

import app.view.DensityUtils;
import app.util.StepUtils;
import app.util2.BadgeUtils;
import app.util2.Logger;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.tencent.shadow.core.runtime.ShadowActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import achievement.AchievementData;
import achievement.AchievementHelper;

import app.core.AppConfig;
import app.ui2.ScreenshotSharer;
import app.ui2.SafeHandler;
import app.util.ConfettiHelper;
import app.util.ShareUtils;
import app.util.VolumeUtils;
import app.util.ViewHelper;

import nl.dionsegijn.konfetti.KonfettiView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import nl.dionsegijn.konfetti.models.Size;
import nl.dionsegijn.konfetti.models.Shape;

import share.ShareHelper;


public class GetAchievementActivity extends ShadowActivity implements View.OnClickListener, SafeHandler.MessageListener {
    private static final String EXTRA_KEY_TYPE = "type";
    private static final String EXTRA_KEY_VALUE = "value";
    private static final String EXTRA_FROM = "from";
    /**
     * Index into the stored achievements; the intent default is 0, and type 2 gets a different
     * badge aspect ratio in bindContent.
     */
    int achievementType;
    /**
     * Badge level to show; a negative intent value is replaced by achievement.level in onCreate
     * before any view is bound.
     */
    int achievementValue;
    AchievementData achievement;
    TextView bottomDescView;
    SafeHandler<GetAchievementActivity> messageHandler;
    ConstraintLayout rootLayout;
    /**
     * Set only for UI launches and cleared by dismissAchievement, so the two local broadcasts go
     * out at most once per screen even though both a delayed message and onDestroy call it.
     */
    boolean broadcastPending = false;
    Group actionAreaGroup;
    Group shareAreaGroup;
    KonfettiView confettiView = null;
    SoundPool soundPool = null;
    int soundResId;
    NotificationManager notificationManager = null;
    ScreenshotSharer shareHelper;
    /**
     * Static and only ever set to true here, so once daily reports are allowed it stays true for
     * the rest of the process.
     */
    public static boolean rateEnabled;
    /**
     * True when the intent's "from" extra is 0, which is what launchWithType always sends; only
     * then do confetti, source marking and the dismiss broadcasts happen.
     */
    boolean isFromUi = true;

    /**
     * Filled by collectViews in the fixed order fillAchievementViews expects: background,
     * foreground, title, description, "get" label, star image.
     */
    View[] achievementViews;


    /**
     * Restores the normal buttons after a share finishes; updatePreLayout is what pushes each
     * Group's new visibility onto its member views.
     */
    private void showActionArea() {
        actionAreaGroup.setVisibility(View.VISIBLE);
        shareAreaGroup.setVisibility(View.INVISIBLE);
        actionAreaGroup.updatePreLayout(rootLayout);
        shareAreaGroup.updatePreLayout(rootLayout);
    }

    /**
     * Removing message 20 first stops a second call from the onPause timer after onDestroy has
     * already run this.
     */
    private void dismissAchievement() {
        // 20: pending dismiss message posted from onPause
        messageHandler.removeMessages(20);
        if (isFromUi && broadcastPending) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_SHOW_RATE"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_CLOSE_ACHIEVEMENT"));
        }
        broadcastPending = false;
    }

    /**
     * Replaces any earlier ribbon with a fresh KonfettiView over the whole root and restarts the
     * sound, so repeated calls never stack two animations.
     */
    private void showConfetti() {
        StepUtils.checkGoalAndCounter(this, StepUtils.todaySteps, "_source_ribbon");

        initSoundPool();

        // The previous confetti view may already be detached; only remove it when it still has a
        // ViewGroup parent.
        if (confettiView != null && confettiView.getParent() instanceof ViewGroup) {
            ((ViewGroup)confettiView.getParent()).removeView(confettiView);
        }
        confettiView = new KonfettiView(this);
        confettiView.setId(R.id.main_ribbon_id);
        ViewGroup rootView = findViewById(R.id.root);
        // Removes every direct child carrying the ribbon id until none is found, so exactly one
        // confetti view with that id is added below.
        while (true) {
            View oldRibbon = rootView.findViewById(R.id.main_ribbon_id);
            if (null != oldRibbon) {
                rootView.removeView(oldRibbon);
                continue;
            }
            break;
        }
        rootView.addView(confettiView);
        ViewGroup.LayoutParams params = confettiView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        confettiView.build().addColors(
                getResources().getColor(R.color.lt_yellow),
                        getResources().getColor(R.color.lt_orange),
                        getResources().getColor(R.color.lt_purple),
                        getResources().getColor(R.color.lt_pink))
                .setDirection(0.0, 359.0)
                .setSpeed(4.0f, 9.0f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1800L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 6.0f))
                .setPosition(-50f, (getResources().getDisplayMetrics().widthPixels+50f), -50f, -50f)
                .streamFor((getResources().getDisplayMetrics().widthPixels > 720)?(200):(100), 2000L);
        ConfettiHelper.removeOnFinish(confettiView);
    }

    /**
     * The notification manager is fetched lazily and cached; any exception while cancelling is
     * swallowed so showing the screen never fails on it.
     */
    private void cancelNotification() {
        if (null == notificationManager) {
            notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        }
        try {
            if (null != notificationManager) {
                notificationManager.cancel(32);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private void bindViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_fb).setOnClickListener(this);
        findViewById(R.id.iv_twitter).setOnClickListener(this);
        findViewById(R.id.iv_ins).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.btn_check_it).setOnClickListener(this);
        bottomDescView = findViewById(R.id.tv_bottom_desc);
        actionAreaGroup = findViewById(R.id.g_action_area);
        shareAreaGroup = findViewById(R.id.g_share_area);

        rootLayout = findViewById(R.id.root);
        // Must match the six slots collectViews writes and fillAchievementViews checks.
        final int numOfViews = 6;
        achievementViews = new View[numOfViews];
        collectViews(rootLayout, achievementViews);
    }

    /**
     * Looks the six badge views up under any root, so the same code serves this screen and the
     * off-screen share layouts built by createShareView.
     */
    public static void collectViews(View root, View[] views) {
        views[0] = root.findViewById(R.id.iv_achievement_bg);
        views[1] = root.findViewById(R.id.iv_achievement_fg);
        views[2] = root.findViewById(R.id.tv_achievement_title);
        views[3] = root.findViewById(R.id.tv_achievement_desc);
        views[4] = root.findViewById(R.id.tv_get_achievement);
        views[5] = root.findViewById(R.id.iv_star_with_lines);
    }

    private void loadAchievement() {
        achievement = AchievementData.load(this, achievementType);
    }

    /**
     * For type 2 the background keeps its width-driven ratio "H,95:69": at 209 dp wide its height
     * becomes 209 × 69 / 95 ≈ 151.8 dp.
     */
    private void bindContent() {
        if (achievementType == 2) {
            ConstraintSet set = new ConstraintSet();
            set.clone(rootLayout);
            set.setDimensionRatio(R.id.iv_achievement_bg, "H,95:69");
            set.constrainWidth(R.id.iv_achievement_bg, DensityUtils.dpToPx(this, 209.0f));
            set.applyTo(rootLayout);
        }
        bottomDescView.setText(BadgeUtils.formatDrawables(this, R.string.market_desc, new Drawable[]{
                        ContextCompat.getDrawable(this, R.drawable.ac_emoji_fire)
                }, 13));

        fillAchievementViews(achievementViews, achievement, achievementValue);
    }

    /**
     * Returns without doing anything unless all six slots hold the expected view types, so a
     * layout missing one of the ids leaves every view unbound.
     */
    public static void fillAchievementViews(View[] achievementViews, AchievementData achievement, int achievementValue) {
        if (null == achievementViews || achievementViews.length < 6 || !(achievementViews[0] instanceof ImageView)
                || !(achievementViews[1] instanceof ImageView)
                || !(achievementViews[2] instanceof TextView)
                || !(achievementViews[3] instanceof TextView)
                || !(achievementViews[4] instanceof TextView)
                || !(achievementViews[5] instanceof ImageView)) {
            return;
        }
        ImageView achievementBgView = (ImageView) achievementViews[0];
        ImageView achievementFgView = (ImageView)achievementViews[1];
        ImageView starWithLineView = (ImageView) achievementViews[5];
        TextView achievementTitleView = (TextView) achievementViews[2];
        TextView achievementDescView = (TextView) achievementViews[3];
        TextView getAchievementView = (TextView) achievementViews[4];

        int value = achievementValue;
        // A negative value draws level 0 badge images, hides the star and "get" label, and asks
        // for the description with -1 instead of a level.
        if (achievementValue < 0) {
            value = 0;
            starWithLineView.setVisibility(View.GONE);
            getAchievementView.setVisibility(View.GONE);
        }
        achievement.bindBadgeImages(achievementBgView, achievementFgView, value, -1);

        // An achievement with no counted levels shows no title at all.
        if (achievement.getCount() == 0) {
            achievementTitleView.setVisibility(View.GONE);
        } else {
            achievementTitleView.setSingleLine(true);
            achievementTitleView.setText(achievement.getTitle(value));
            achievementTitleView.setVisibility(View.VISIBLE);
        }
        achievementDescView.setText(achievementValue < 0 ? achievement.getDescription(achievementDescView.getContext(), -1) : achievement.getDescription(achievementDescView.getContext(), value));
    }

    /**
     * Builds a new pool each time, releasing the old one first; loading is asynchronous, so the
     * sound is played from the load-complete callback at the volume VolumeUtils returns, priority
     * 1, no loop, normal rate.
     */
    private void initSoundPool() {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new SoundPool.Builder().setMaxStreams(7)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .build()
                : new SoundPool(7, AudioManager.STREAM_MUSIC, 0);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                float volume = VolumeUtils.getVolume(GetAchievementActivity.this);
                int id = soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
                Log.d("NewRecordActivity", "sound play return "+id);
            }
        });
        soundPool.load(this, soundResId, 1);
    }

    /**
     * Builds a share image that is never attached to a window: because inflate attaches to the
     * RelativeLayout, the returned view is that wrapper, measured at most screen width with free
     * height and laid out at 0,0 so it can be drawn directly.
     */
    public static View createShareView(Context context, int layoutId, AchievementData achievement, int achievementValue) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout achievementParent = new RelativeLayout(context);

        View achievementView = inflater.inflate(layoutId, achievementParent, true);
        achievementParent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        int newewidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int newheightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        final int NUM_VIEWS = 6;
        View[] achievementViews = new View[NUM_VIEWS];
        collectViews(achievementView, achievementViews);
        fillAchievementViews(achievementViews, achievement, achievementValue);
        achievementView.measure(newewidthMeasureSpec, newheightMeasureSpec);
        achievementView.layout(0,0, achievementView.getMeasuredWidth(), achievementView.getMeasuredHeight());
        return achievementView;
    }

    /**
     * Only when the live root is captured are the share buttons swapped in for the action buttons;
     * off-screen share views leave the screen unchanged. The target view rides in the message so
     * onMessage can hand it to the sharer.
     */
    private void showShareArea(View target, int messageId) {
        if (target == rootLayout) {
            actionAreaGroup.setVisibility(View.INVISIBLE);
            shareAreaGroup.setVisibility(View.VISIBLE);
            actionAreaGroup.updatePreLayout(rootLayout);
            shareAreaGroup.updatePreLayout(rootLayout);
        }
        messageHandler.obtainMessage(messageId, target).sendToTarget();
    }

    public static void launchWithType(Context context, int type) {
        // Value -1 makes onCreate use the stored level, and only if the achievement is still
        // pending for the UI source; origin 0 marks a UI launch.
        launchWithValue(context, type, -1, 0);
    }

    public static void launchWithValue(Context context, int type, int value, int from) {
        Intent intent = new Intent(context, GetAchievementActivity.class);
        intent.putExtra(EXTRA_KEY_TYPE, type);
        intent.putExtra(EXTRA_KEY_VALUE, value);
        intent.putExtra(EXTRA_FROM, from);
        Logger.startActivitySafely(context, intent);
    }

    /**
     * A code that AchievementHelper cannot map to a non-negative index launches nothing.
     */
    public static void launchByCode(Context context, int code) {
        int index = AchievementHelper.findIndex(context, code);
        if (index >= 0) {
            launchWithType(context, index);
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // share requests (8194 facebook, 8195 instagram, 8196 twitter, 8197 other apps)
            case 8193:
            case 8194:
            case 8195:
            case 8196:
            case 8197:
                // The sharer is kept in a field because the permission result is later forwarded
                // to it in onRequestPermissionsResult.
                shareHelper = new ScreenshotSharer(this, messageHandler, (View)msg.obj, "", msg.what);
                break;
            // screenshot ready: arg1 is the request, obj the image file
            case 8192: {
                int type = msg.arg1;
                String title = getString(R.string.share_with);
                String desc = getString(R.string.share_with_your_friends);
                // A non-string result skips sharing but still restores the action area below.
                if (msg.obj instanceof String) {
                    String shareFile;
                    switch (type) {
                        case 8194:
                            shareFile = (String)msg.obj;
                            ShareUtils.shareWithApp(this, "com.facebook.katana", shareFile, title, desc, ShareHelper.getInstance().getShareText(this, 3));
                            break;
                        case 8195:
                            shareFile = (String)msg.obj;
                            ShareUtils.shareWithApp(this, "com.instagram.android", shareFile, title, desc, ShareHelper.getInstance().getShareText(this, 4));
                            break;
                        case 8196:
                            shareFile = (String)msg.obj;
                            ShareUtils.shareWithApp(this, "com.twitter.android", shareFile, title, desc, ShareHelper.getInstance().getShareText(this, 5));
                            break;
                        case 8197:
                            shareFile = (String)msg.obj;
                            ShareUtils.shareFile(this, shareFile, title, desc, ShareHelper.getInstance().getShareText(this, 2));
                            break;
                    }
                }
                // Runs for every screenshot result, shared or not, so the buttons hidden by
                // showShareArea always come back.
                showActionArea();
            } break;
            case 20: {
                dismissAchievement();
            } break;
            case 21: {
                // The screen may already be closing when this 50 ms message arrives; confetti is
                // skipped then, but the UI source is still marked.
                if (isFromUi) {
                    if (!isFinishing()) {
                        showConfetti();
                    }
                    AchievementHelper.markSource(this, "_source_ui");
                }
            } break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            // Closing leads through onPause and onDestroy to dismissAchievement, which sends the
            // close broadcasts.
            finish();
        } else if (id == R.id.btn_check_it) {
            // The list screen is reset to its first tab and told by broadcast which achievement
            // type to open.
            AchievementContainerActivity.currentItemType = 0;
            finish();
            Intent intent = new Intent("ACTION_LOCAL_BROADCAST_START_TYPE_ACHIEVEMENT");
            intent.putExtra(EXTRA_KEY_TYPE, achievementType);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (id == R.id.iv_fb) {
            // Sharing through the first two apps uses a purpose-built off-screen layout; the other
            // two buttons capture the visible screen.
            View achievementView = createShareView(this, R.layout.share_achievement_fb, achievement, achievementValue);
            showShareArea(achievementView, 8194);
        } else if (id == R.id.iv_twitter) {
            showShareArea(rootLayout, 8196);
        } else if (id == R.id.iv_ins) {
            View achievementView = createShareView(this, R.layout.share_achievement_ins, achievement, achievementValue);
            showShareArea(achievementView, 8195);
        } else if (id == R.id.iv_more) {
            showShareArea(rootLayout, 8197);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and cutout mode are set before super.onCreate so they are in place
        // before the window content is created.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StepUtils.setCutoutMode(this);
        super.onCreate(savedInstanceState);

        messageHandler = new SafeHandler<>(this);

        Intent intent = getIntent();
        if (null != intent) {
            // Missing extras fall back to type 0, value -1 and a UI origin.
            achievementType = intent.getIntExtra(EXTRA_KEY_TYPE, 0);
            achievementValue = intent.getIntExtra(EXTRA_KEY_VALUE, -1);
            isFromUi = intent.getIntExtra(EXTRA_FROM, 0) == 0;
        }

        loadAchievement();
        // Nothing is shown when the achievement cannot be loaded, or when a level-less launch
        // finds it no longer pending for the UI.
        if (null == achievement || (achievementValue < 0 && !achievement.isPending("_source_ui"))) {
            finish();
            return;
        }

        if (isFromUi) {
            broadcastPending = true;
        }
        if (AppConfig.allowsDailyReport(this)) {
            rateEnabled = true;
        }
        if (achievementValue < 0) {
            achievementValue = achievement.level;
        }
        // Set before any sound can play; initSoundPool loads this resource on every confetti run.
        soundResId = R.raw.victory_stinger;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_achievement);
        // Views must be bound before bindContent, which writes into achievementViews and
        // bottomDescView.
        bindViews();
        cancelNotification();
        bindContent();

        if (isFromUi && null != messageHandler) {
            // 21: play the confetti and sound shortly after start
            messageHandler.sendEmptyMessageDelayed(21, 50);
        }

        ViewHelper.applyNavigationBarColorIfSupported(this, R.color.green_4799af_a97);
    }

    @Override
    protected void onDestroy() {
        // Releasing the pool also stops any sound still playing; the handler is cleared last so no
        // queued message runs against a destroyed screen.
        super.onDestroy();
        if (null != soundPool) {
            soundPool.release();
            soundPool = null;
        }
        dismissAchievement();
        if (null != messageHandler) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The 500 ms delay gives the close animation time before the close broadcasts; if
        // onDestroy comes first, dismissAchievement removes this message.
        if (isFinishing() && null != messageHandler) {
            messageHandler.sendEmptyMessageDelayed(20, 500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 4096 goes to the sharer from the last share message; without one the platform
        // default handles it.
        if (requestCode == 4096 && shareHelper != null) {
            shareHelper.onPermissionResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
