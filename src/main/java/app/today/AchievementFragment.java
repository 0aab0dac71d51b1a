/*
 * Shows six step badges and six calorie badges for the current week, plus a large detail view of
 * one step badge, and can share a screenshot of the top area. Totals are today's steps or calories
 * plus the StepUtils week statistic, and refreshView turns them into icons, alpha levels, progress
 * rings and the detail view. A status broadcast reloads the daily values and redraws. Sharing
 * takes a chain of calls: the badge lists move into the head area, a delayed handler message takes
 * a doubled-resolution bitmap, a background thread writes it as a JPEG, and onMessage opens the
 * share chooser and moves the lists back. The sharing flag, the view fields rebound after each
 * layout move, shareSteps and lastAnimatedIndex are state that these steps share.
 */
package app.today;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.zaldadex.stepcounter.common.widgets.SlideShineImageView;
import com.kaixin.zouzou.R;

import app.core.DateUtils;
import app.ui2.SafeHandler;
import app.util.ErrorLogger;
import app.util.LanguageUtils;
import app.util.PermissionUtil;
import app.util.StepUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;
import steptracker.stepcounter.pedometer.view.ProgressView;

/**
 * Fragment that holds view references, badge thresholds and screenshot state, and receives handler
 * messages and badge clicks itself.
 */
public class AchievementFragment extends ListenerFragment implements SafeHandler.MessageListener, View.OnClickListener {

    /**
     * 徽章图标,与徽章等级一一对应,注意需要与徽章步数严格相关
     */
    private static int[] badgeIcons = new int[]{
            R.drawable.vector_ic_badge_1,
            R.drawable.vector_ic_badge_2,
            R.drawable.vector_ic_badge_3,
            R.drawable.vector_ic_badge_4,
            R.drawable.vector_ic_badge_5,
            R.drawable.vector_ic_badge_6,
    };
    /**
     * Step thresholds in ascending order, index-aligned with badgeIcons; updateBadgeLevel's
     * backward search depends on that order.
     */
    private static int[] badgeSteps = new int[]{5000, 10000, 15000, 50000, 80000, 120000};
    /**
     * Calorie thresholds in ascending order, one per calorie badge view; getCalorieLevel and the
     * alpha loop in refreshView index them alongside calorieBadgeViews.
     */
    private static int[] badgeCalories = new int[]{250, 500, 1000, 2000, 3500, 5000};

    /**
     * Current badge icon
     */
    int currentBadgeIcon;

    Toolbar toolbar;
    
    ImageView headBadgeIcon;
    
    TextView headBadgeText1;
    
    TextView headBadgeText2;
    
    TextView headBadgeText3;
    
    ScrollView scrollContent;
    
    LinearLayout headArea;
    
    LinearLayout commonArea;
    
    TextView stepsDateRange;
    
    TextView caloriesDateRange;

    /**
     * Six slots matching badgeSteps; bindViews fills them again after every layout move, so
     * references kept from before a move point at detached views.
     */
    SlideShineImageView[] stepBadgeViews = new SlideShineImageView[6];

    ImageView[] calorieBadgeViews = new ImageView[6];

    /**
     * Null whenever no receiver is registered, which lets onDestroyView skip unregistering.
     */
    StatusReceiver statusReceiver = null;

    /**
     * 页面处于resume状态
     */
    boolean resumed = false;

    /**
     * 是否处于分享布局
     */
    boolean sharing = false;

    /**
     * 本周开始日期
     */
    long startTime = 0;

    /**
     * last dateupdate for current week range
     */
    long lastUpdate = 0;

    /**
     * 本周结束日期
     */
    long endTime = 0;

    /**
     * 当日步数
     */
    int steps = 0;

    /**
     * 当日卡路里
     */
    double calories = 0f;

    /**
     * 屏幕尺寸
     */
    DisplayMetrics displayMetrics = null;

    /**
     * One progress ring per step badge; refreshView shows at most one of them.
     */
    ProgressView[] stepProgressViews = new ProgressView[6];

    private ProgressView headProgress;

    /**
     * Threshold of the highest step badge reached, used in the share text; 0 means none, and
     * refreshView leaves the old value alone when the level drops to 0.
     */
    private int shareSteps = 0;

    /**
     * Created in initData; the saver thread, the share menu and the permission callback send their
     * outcomes through it to onMessage.
     */
    SafeHandler<AchievementFragment> handler;

    /**
     * 截屏完成的消息
     */
    static final int MSG_SCREENSHOT_SUCCESS = 1;

    /**
     * Codes 1 to 4 stay apart from 0, which onMessage treats as the delayed screenshot request.
     */
    static final int MSG_SCREENSHOT_FAILED = 2;

    static final int MSG_REQUEST_PERMISSION_NEVER_ASK = 3; // 不再询问，提示用户权限报错

    static final int MSG_REQUEST_PERMISSION_DENIED = 4; // 拒绝权限，提示用户

    /**
     * 显示进度条的徽章序号
     */
    private int lastAnimatedIndex = 0;

    /**
     * Hold a refeence to root view.
     */
    private View rootView = null;

    /**
     * onRequestPermissionsResult ignores any result that does not carry this code.
     */
    static final int REQUEST_CODE = 256;

    /**
     * 后台线程保存截图
     */
    private static class ScreenshotSaver extends Thread {

        /**
         * Weak so that a pending save does not keep a destroyed fragment alive; run returns
         * without doing anything once it has been cleared.
         */
        final WeakReference<AchievementFragment> activityRef;
        Bitmap bitmap;

        public ScreenshotSaver(AchievementFragment achievement, Bitmap bitmap) {
            activityRef = new WeakReference<>(achievement);
            this.bitmap = bitmap;
        }


        @Override
        public void run() {
            AchievementFragment achievement = activityRef.get();
            // A cleared fragment, missing context or missing permission ends the thread with no
            // file and no message sent.
            if (achievement == null) return;
            Context context = achievement.getContext();
            if (context == null) {
                return;
            }

            if (!PermissionUtil.hasStoragePermission(context)) {
                return;
            }

            String storage = PermissionUtil.getImagesDir(context);
            // The file name is fixed, so each screenshot replaces the one before it in the images
            // directory.
            File path = new File(storage, "screen_shot.jpg");
            try (FileOutputStream outputStream = new FileOutputStream(path)) {
                // JPEG at quality 85 keeps the doubled-resolution bitmap to a moderate file size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                outputStream.flush();
                outputStream.close();

                // 释放bitmap内存
                bitmap = null;

                // 保存成功
                Message.obtain(achievement.handler, MSG_SCREENSHOT_SUCCESS, path.getAbsolutePath()).sendToTarget();
            } catch (Exception e) {
                // The failure message makes onMessage show an error toast and restore the normal
                // layout.
                achievement.handler.sendEmptyMessage(MSG_SCREENSHOT_FAILED);
                e.printStackTrace();
            }
        }
    }

    /**
     * 分享结束后还原布局
     */
    private void restoreLayout() {
        // Reverses switchToShareLayout: the moved badge lists are dropped from headArea and a
        // fresh copy is inflated back into the scroll view. Those are new view instances, so
        // bindViews has to run before the date range, click listeners and refresh write to them.
        // Clearing sharing last lets the share menu start another screenshot.
        Context context = getContext();
        headArea.removeView(commonArea);
        LayoutInflater.from(context).inflate(R.layout.layout_common_badge, scrollContent);
        headArea.setBackground(null);
        bindViews(rootView);
        updateDateRange();
        setBadgeClickListeners();
        refreshView();
        sharing = false;
    }

    /**
     * 动态调整顶部布局，兼容小屏幕
     */
    private void adjustHeadSize(Context context) {
        // The metrics are cached on first use; registerStatusReceiver also sets them.
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        // Returns without resizing when the current layout lacks any of these views.
        if (headBadgeIcon == null || headProgress == null || headBadgeText1 == null || headBadgeText2 == null) {
            return;
        }
        // Between 480dp and 640dp of screen height the badge and text padding scale linearly. With
        // density 2, a 1120px screen gives k = (1120 - 960) / 320 = 0.5, so the badge is 125dp
        // (250px) and the padding is 9dp (18px). Heights of 640dp and above keep 150dp and 16dp.
        float uDen = displayMetrics.density;
        float max = 640 * uDen;
        float min = 480 * uDen;

        int screenHeight = displayMetrics.heightPixels;
        float badgeDP = 150;
        float paddingDP = 16;
        if (screenHeight < max) {
            float k = (screenHeight - min) / (max - min);
            badgeDP = 100 + 50 * k;
            paddingDP = 2 + 14 * k;
        }

        // Below 480dp k turns negative, and these clamps hold the sizes at 100dp and 2dp.
        if (badgeDP < 100) {
            badgeDP = 100;
        }
        if (paddingDP < 2) {
            paddingDP = 2;
        }
        int badgeSize = (int) (badgeDP * uDen);
        int textPadding = (int) (paddingDP * uDen);

        headBadgeIcon.getLayoutParams().width = badgeSize;
        headBadgeIcon.getLayoutParams().height = badgeSize;

        headProgress.getLayoutParams().width = badgeSize;
        headProgress.getLayoutParams().height = badgeSize;

        headBadgeText1.setPadding(0, textPadding, 0, 0);
        headBadgeText2.setPadding(0, 0, 0, textPadding);
    }

    /**
     * Looks every view up again under the given root, so it must follow every inflate or move of
     * the common badge layout. The badge label text views are only kept locally, for resizing.
     */
    private void bindViews(View view) {
        headArea = view.findViewById(R.id.head_area);
        commonArea = view.findViewById(R.id.common_area);
        scrollContent = view.findViewById(R.id.sv_content);
        toolbar = view.findViewById(R.id.toolbar);

        headBadgeIcon = view.findViewById(R.id.iv_head_badge_icon);

        headBadgeText1 = view.findViewById(R.id.tv_head_badge_text_1);
        headBadgeText2 = view.findViewById(R.id.tv_head_badge_text_2);
        headBadgeText3 = view.findViewById(R.id.tv_head_badge_text_3);

        TextView weeklySteps = (TextView) view.findViewById(R.id.tv_weekly_steps);
        stepsDateRange = (TextView) view.findViewById(R.id.tv_steps_date_range);
        TextView weeklyCalories = (TextView) view.findViewById(R.id.tv_weekly_calories);
        caloriesDateRange = (TextView) view.findViewById(R.id.tv_calories_date_range);
        stepBadgeViews[0] = (SlideShineImageView) view.findViewById(R.id.iv_badge_step_1);
        stepBadgeViews[1] = (SlideShineImageView) view.findViewById(R.id.iv_badge_step_2);
        stepBadgeViews[2] = (SlideShineImageView) view.findViewById(R.id.iv_badge_step_3);
        stepBadgeViews[3] = (SlideShineImageView) view.findViewById(R.id.iv_badge_step_4);
        stepBadgeViews[4] = (SlideShineImageView) view.findViewById(R.id.iv_badge_step_5);
        stepBadgeViews[5] = (SlideShineImageView) view.findViewById(R.id.iv_badge_step_6);

        calorieBadgeViews[0] = (ImageView) view.findViewById(R.id.iv_badge_calories_1);
        calorieBadgeViews[1] = (ImageView) view.findViewById(R.id.iv_badge_calories_2);
        calorieBadgeViews[2] = (ImageView) view.findViewById(R.id.iv_badge_calories_3);
        calorieBadgeViews[3] = (ImageView) view.findViewById(R.id.iv_badge_calories_4);
        calorieBadgeViews[4] = (ImageView) view.findViewById(R.id.iv_badge_calories_5);
        calorieBadgeViews[5] = (ImageView) view.findViewById(R.id.iv_badge_calories_6);

        headProgress = (ProgressView) view.findViewById(R.id.iv_head_progressview);
        stepProgressViews[0] = (ProgressView) view.findViewById(R.id.iv_badge_step_progressview_1);
        stepProgressViews[1] = (ProgressView) view.findViewById(R.id.iv_badge_step_progressview_2);
        stepProgressViews[2] = (ProgressView) view.findViewById(R.id.iv_badge_step_progressview_3);
        stepProgressViews[3] = (ProgressView) view.findViewById(R.id.iv_badge_step_progressview_4);
        stepProgressViews[4] = (ProgressView) view.findViewById(R.id.iv_badge_step_progressview_5);
        stepProgressViews[5] = (ProgressView) view.findViewById(R.id.iv_badge_step_progressview_6);

        TextView tv_badge_step_1 = (TextView) view.findViewById(R.id.tv_badge_step_1);
        TextView tv_badge_step_2 = (TextView) view.findViewById(R.id.tv_badge_step_2);
        TextView tv_badge_step_3 = (TextView) view.findViewById(R.id.tv_badge_step_3);
        TextView tv_badge_step_4 = (TextView) view.findViewById(R.id.tv_badge_step_4);
        TextView tv_badge_step_5 = (TextView) view.findViewById(R.id.tv_badge_step_5);
        TextView tv_badge_step_6 = (TextView) view.findViewById(R.id.tv_badge_step_6);

        TextView tv_badge_Calories_1 = (TextView) view.findViewById(R.id.tv_badge_calories_1);
        TextView tv_badge_Calories_2 = (TextView) view.findViewById(R.id.tv_badge_calories_2);
        TextView tv_badge_Calories_3 = (TextView) view.findViewById(R.id.tv_badge_calories_3);
        TextView tv_badge_Calories_4 = (TextView) view.findViewById(R.id.tv_badge_calories_4);
        TextView tv_badge_Calories_5 = (TextView) view.findViewById(R.id.tv_badge_calories_5);
        TextView tv_badge_Calories_6 = (TextView) view.findViewById(R.id.tv_badge_calories_6);

        // Screens 480 pixels wide or narrower get smaller fixed text sizes for the weekly headers,
        // date ranges and badge labels.
        int widthPixel = getResources().getDisplayMetrics().widthPixels;
        if (widthPixel <= 480) {
            weeklySteps.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            stepsDateRange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            weeklyCalories.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            caloriesDateRange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            tv_badge_step_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv_badge_step_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv_badge_step_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv_badge_step_4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv_badge_step_5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv_badge_step_6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            tv_badge_Calories_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv_badge_Calories_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv_badge_Calories_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv_badge_Calories_4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv_badge_Calories_5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv_badge_Calories_6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
    }

    /**
     * Returns 0 instead of throwing for a level outside 0 to 5.
     */
    public static int getBadgeIcon(int badgeLevel) {
        if (badgeLevel < 0 || badgeLevel >= badgeIcons.length) {
            return 0;
        }

        return badgeIcons[badgeLevel];
    }

    /**
     * 根据卡路里获取烧脂的等级
     *
     * @param calories 卡路里
     * @return 卡路里对应的等级
     */
    public static int getCalorieLevel(double calories) {
        // Counts how many thresholds the value reaches by walking down from the highest. For 1200
        // calories the 5000, 3500 and 2000 entries lower the level to 3, then 1000 is reached and
        // the loop stops, giving 3. Any value of 5000 or more returns 6.
        int level = badgeCalories.length;
        for (int i = badgeCalories.length - 1; i >= 0; i--) {
            if (calories < badgeCalories[i]) {
                level = i;
            } else {
                break;
            }
        }
        return level;
    }

    /**
     * Must run before registerStatusReceiver, because refreshView reads steps and calories
     * straight away.
     */
    private void initData() {
        steps = StepUtils.todaySteps;
        calories = StepUtils.todayCalories;
        handler = new SafeHandler<>(this);
    }

    /**
     * Only the step badges get click listeners; the calorie badges have none.
     */
    private void setBadgeClickListeners() {
        for (SlideShineImageView im : stepBadgeViews) {
            im.setOnClickListener(this);
        }
    }

    /**
     * Caches the display metrics used by adjustHeadSize before the first refreshView.
     */
    private void registerStatusReceiver() {
        Context context = getContext();
        displayMetrics = context.getResources().getDisplayMetrics();
        statusReceiver = new StatusReceiver();
        // The receiver is registered here and unregistered in onDestroyView; refreshView runs straight away
        // so the first frame shows current data.
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.BROADCAST_STATUS");
        context.registerReceiver(statusReceiver, filter);

        setBadgeClickListeners();
        refreshView();
    }

    /**
     * Moves the badge lists into headArea so that the screenshot, which draws only headArea,
     * includes them. The background resource is set for the picture, and bindViews and
     * updateDateRange rebind and refill the new views. No click listeners are set here, so badges
     * in the share layout do not react to taps.
     */
    private void switchToShareLayout() {
        Context context = getContext();
        sharing = true;
        scrollContent.removeView(commonArea);
        LayoutInflater.from(context).inflate(R.layout.layout_common_badge, headArea);
        headArea.setBackgroundResource(R.drawable.bg);
        bindViews(rootView);
        updateDateRange();
        refreshView();
    }

    /**
     * 在顶部显示徽章详情
     */
    private void showBadgeDetail(int badgeOrder) {
        // Uses the same week total as refreshView. badgeIndex is the stored best badge, raised to
        // at least the highest level reached by steps, and it decides which badges still show the
        // unknown icon.
        Context context = getContext();
        int steps = this.steps + StepUtils.getWeekStats(context, 0).intValue();
        int level = updateBadgeLevel(null, steps);
        int badgeIndex = StepUtils.getBestBadge(context);
        int minBadge = level - 1;
        if (badgeIndex < minBadge) {
            badgeIndex = minBadge;
        }
        int targetSteps = badgeSteps[badgeOrder];
        int left = targetSteps - steps;
        // All six badges are reached. Every badge shows its own icon, and the last one gets a
        // completion message in place of the step count.
        if (level == badgeIcons.length) {
            currentBadgeIcon = badgeIcons[badgeOrder];
            headBadgeIcon.setAlpha(1f);
            if (badgeOrder == 5) {
                headBadgeText1.setVisibility(View.INVISIBLE);
                headBadgeText2.setVisibility(View.INVISIBLE);
                headBadgeText3.setVisibility(View.VISIBLE);
                String text = String.format(Locale.getDefault(),
                        "%d %s\n%s",
                        targetSteps,
                        getString(R.string.steps),
                        getString(R.string.complete_all_badge));
                headBadgeText3.setText(text);
                headProgress.setVisibility(View.GONE);
                headBadgeIcon.setImageResource(currentBadgeIcon);
                return;
            }
        } else {
            // Badges past badgeIndex keep the unknown icon even while their detail is shown.
            if (badgeOrder > badgeIndex) {
                currentBadgeIcon = R.drawable.vector_ic_badge_unknown;
            } else {
                currentBadgeIcon = badgeIcons[badgeOrder];
            }

            // 未完成目标
            if (left > 0) {
                headBadgeIcon.setAlpha(0.3F);
                headBadgeText1.setVisibility(View.INVISIBLE);
                headBadgeText2.setVisibility(View.INVISIBLE);
                if (steps == 0 || badgeOrder != lastAnimatedIndex) {
                    headProgress.setVisibility(View.GONE);
                } else {
                    headProgress.setVisibility(View.VISIBLE);
                    headProgress.setStrokeAndSweep(13, 360 * steps / targetSteps);
                }

                String strSteps = LanguageUtils.getStepsLabel(context, left);
                // The bold count is formatted with Locale.ENGLISH, so its digits do not change
                // with the device locale.
                String strCoins = String.format(Locale.ENGLISH, "<b>%d %s</b>", left, strSteps);
                headBadgeText3.setVisibility(View.VISIBLE);
                headBadgeText3.setText(StepUtils.fromHtmlCompat(getString(R.string.next_badge_description, strCoins)));
                headBadgeIcon.setImageResource(currentBadgeIcon);
                return;
            } else {
                headBadgeIcon.setAlpha(1f);
            }
        }

        // Reached badges show their threshold and the steps label in place of the remaining count,
        // with no ring.
        headBadgeText1.setVisibility(View.VISIBLE);
        headBadgeText1.setText(String.valueOf(targetSteps));
        headBadgeText2.setVisibility(View.VISIBLE);
        headBadgeText2.setText(getString(R.string.steps));
        headBadgeText3.setVisibility(View.INVISIBLE);
        headProgress.setVisibility(View.GONE);
        headBadgeIcon.setImageResource(currentBadgeIcon);
    }

    /**
     * @param view  Weekly Badge Icon
     * @param steps 累计步数
     */
    public static int updateBadgeLevel(ImageView view, int steps) {
        // Same backward count as getCalorieLevel. For 12000 steps, the thresholds 120000 down to
        // 15000 lower the level to 2 and 10000 stops the loop, so the level is 2 and the view gets
        // badgeIcons[1]. A null view makes this a pure calculation.
        int level = badgeSteps.length;
        for (int i = badgeSteps.length - 1; i >= 0; i--) {
            if (steps < badgeSteps[i]) {
                level = i;
            } else {
                break;
            }
        }

        if (view != null) {
            int resId;
            // Level 0 means no badge yet, so the unknown icon is shown; otherwise the icon of the
            // highest reached badge.
            if (level == 0) {
                resId = R.drawable.vector_ic_badge_unknown;
            } else {
                resId = toBadgeLevel(level - 1);
            }

            view.setImageResource(resId);
        }

        return level;
    }

    /**
     * Icon of the badge at the given index (level - 1), as StepUtils stores it under
     * key_got_badge.
     */
    public static int toBadgeLevel(int index) {
        // Only the top end is clamped, so any index of 5 or more maps to the last icon.
        return badgeIcons[Math.min(badgeIcons.length - 1, index)];
    }

    /**
     * 更新日期区间
     */
    private void updateDateRange() {
        // startTime and endTime are date keys set by onResume and turned back into dates here.
        // Both weekly headers get the same text.
        Date start = DateUtils.calendarFromDateKey(startTime).getTime();
        Date end = DateUtils.calendarFromDateKey(endTime).getTime();
        SimpleDateFormat sdf = DateUtils.getLongDateFormat(getContext());
        String range = String.format(Locale.ENGLISH, "%s - %s", sdf.format(start), sdf.format(end));
        stepsDateRange.setText(range);
        caloriesDateRange.setText(range);
    }

    /**
     * 从bundle中获取数据
     */
    private void loadData(Context context, Bundle bundle) {
        // A missing key makes Bundle return 0, so a broadcast whose extras lack these keys sets
        // the values to zero.
        if (bundle != null) {
            steps = bundle.getInt("bundle_key_steps");
            calories = bundle.getDouble("bundle_key_calorie");
        } else {
            // With no extras the values are taken from the StepUtils statics after they are
            // initialised.
            Log.d("AchievementFragment", "setData with shared static value");
            StepUtils.initSteps(context);
            steps = StepUtils.todaySteps;
            calories = StepUtils.todayCalories;
        }
    }

    /**
     * 有步数，卡路里数据更新的时候，改变badge的位置以及textView
     */
    private void refreshView() {
        // Combines today's values with the week statistics, works out the reached level, then
        // updates the step icons, calorie alphas and progress rings, and finally the detail view.
        // lastAnimatedIndex is set in the ring loop, so the detail call has to come last.
        Context context = getContext();
        adjustHeadSize(context);
        int steps = this.steps + StepUtils.getWeekStats(context, 0).intValue();
        // Calories are truncated to an int before being compared with the thresholds.
        int calories = (int) (this.calories + StepUtils.getWeekStats(context, 1).doubleValue());
        int currentBadge = StepUtils.getBestBadge(context);

        // 找出累计步数对应的徽章等级
        int todayBadge = updateBadgeLevel(headBadgeIcon, steps);
        if (todayBadge != 0) {
            shareSteps = badgeSteps[todayBadge - 1];
        }

        // The stored best badge is raised to at least the highest level reached by steps, so a
        // reached badge never shows as unknown.
        int minTarget = todayBadge - 1;
        if (currentBadge < minTarget) {
            currentBadge = minTarget;
        }

        // maxTarget is the index of the first unreached badge, capped at 5. For 12000 steps
        // todayBadge is 2, shareSteps is 10000, minTarget is 1 and maxTarget is 2.
        int maxTarget = Math.min(todayBadge, badgeSteps.length - 1);

        // 今天刚刚完成某个目标. If the target has just been reached, show a slide in animation.
        boolean justReachedGoal = StepUtils.consumeRecentBadge(context);
        for (int i = 0; i < stepBadgeViews.length; i++) {
            stepBadgeViews[i].setShowAnimate(false);
            // Badges past currentBadge show the unknown icon dimmed. Badges up to it show their
            // icon, at full alpha only when steps have reached them or all six are reached, so a
            // stored badge above this week's level stays dimmed.
            if (i > currentBadge) {
                stepBadgeViews[i].setImageResource(R.drawable.vector_ic_badge_unknown);
                stepBadgeViews[i].setAlpha(0.3f);
            } else {
                stepBadgeViews[i].setImageResource(badgeIcons[i]);

                // 今天达成目标需要动画
                if (i == currentBadge && justReachedGoal && i < maxTarget) {
                    stepBadgeViews[i].setShowAnimate(true);
                    stepBadgeViews[i].startAnimate();
                }

                if (i < maxTarget || todayBadge == 6) {
                    stepBadgeViews[i].setAlpha(1.0f);
                } else {
                    stepBadgeViews[i].setAlpha(0.3F);
                }
            }
        }

        // Each calorie badge is lit independently by comparing the truncated total with its own
        // threshold.
        for (int i = badgeCalories.length - 1; i >= 0; i--) {
            calorieBadgeViews[i].setAlpha(calories < badgeCalories[i] ? 0.3f : 1.0f);
        }

        // Show progress on a highlight badge
        boolean needAnimate = true;
        for (int i = 0; i < stepProgressViews.length; i++) {
            if (i < maxTarget || todayBadge == 6 || steps == 0 || !needAnimate) {
                stepProgressViews[i].setVisibility(View.GONE);
            } else {
                stepProgressViews[i].setVisibility(View.VISIBLE);
                stepProgressViews[i].setStrokeAndSweep(8, 360 * steps / badgeSteps[i]);

                // 记录显示进度条的徽章
                if (needAnimate) {
                    needAnimate = false;
                    lastAnimatedIndex = i;
                }
            }
        }

        // 展开大徽章图标
        showBadgeDetail(Math.max(0, minTarget));
    }

    /**
     * 截图分享
     */
    void takeScreenshot() {
        // Draws headArea into a bitmap on the calling thread and hands the file writing to
        // ScreenshotSaver.
        Context context = getContext();
        // On API 23 and later the permission is requested here and the screenshot resumes from onRequestPermissionsResult
        // once granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtil.hasStoragePermission(context)) {
            Toast.makeText(context, R.string.require_permission, Toast.LENGTH_SHORT).show();
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE);
            return;
        }

        Toast.makeText(context, getString(R.string.taking_screenshot), Toast.LENGTH_SHORT).show();

        View view = headArea;
        int w = view.getWidth();
        int h = view.getHeight();
        // The bitmap is twice the view's size and the canvas is scaled by 2, so the view is drawn
        // at double resolution.
        Bitmap bitmap = Bitmap.createBitmap(w * 2, h * 2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.setBitmap(bitmap);
        c.scale(2.0f, 2.0f);
        view.draw(c);

        (new ScreenshotSaver(this, bitmap)).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled; other items go to the superclass.
        int id = item.getItemId();
        if (id != R.id.menu_share) {
            return super.onOptionsItemSelected(item);
        }

        Context context = getContext();
        ErrorLogger.trackEventSample1(context, "点击", "成就页面", "分享", null);

        // 切换到分享的布局
        if (!sharing) {
            switchToShareLayout();
            handler.sendEmptyMessageDelayed(0, 200);
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // An inflation error is logged, and the menu is left without the share item.
        try {
            inflater.inflate(R.menu.menu_share, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are bound, the daily values and handler created, and the receiver
        // registered with an immediate refresh. rootView is kept for the later rebinding during
        // sharing.
        View rootView = inflater.inflate(R.layout.fragment_achievements, container, false);
        this.rootView = rootView;
        bindViews(rootView);
        initData();
        registerStatusReceiver();
        setUserVisibleHint(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in onCreateView. Clearing lastUpdate makes the next
        // onResume recompute the week range for the new view.
        super.onDestroyView();
        Context context = getContext();
        if (statusReceiver != null) {
            context.unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        rootView = null;
        lastUpdate = 0;
    }

    @Override
    public void onPause() {
        // resumed is only written in this class, cleared here and set in onResume.
        resumed = false;
        super.onPause();
        // Animations stop while paused and are resumed in onResume.
        for (SlideShineImageView im : stepBadgeViews) {
            im.stopAnimate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                   String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // 保证是截屏的返回
        if (requestCode != REQUEST_CODE) {
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takeScreenshot();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the system will not show a rationale, the user is sent to the app settings
            // screen as well as shown a toast.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 不再询问,提示用户权限不足
                handler.sendEmptyMessage(MSG_REQUEST_PERMISSION_NEVER_ASK);
                StepUtils.openAppSettings(getActivity());
            } else {
                // 拒绝权限,提示用户
                handler.sendEmptyMessage(MSG_REQUEST_PERMISSION_DENIED);
            }
        }

        restoreLayout();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The week range is recomputed only when today's date key differs from the last one
        // handled, so it updates once per day key or after the view is rebuilt.
        resumed = true;

        // 更新时间区间
        long current = DateUtils.todayDateKey();
        if (current != lastUpdate) {
            lastUpdate = current;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // 算出本周日期区间
            int offset = DateUtils.weekStartOffset(getContext(), calendar.getTimeInMillis());
            // DateUtils supplies the day offset to the week start; the end date is six days later,
            // giving a seven-day range.
            calendar.add(Calendar.DAY_OF_YEAR, offset);
            startTime = DateUtils.dateKey(calendar);
            calendar.add(Calendar.DAY_OF_YEAR, 6);
            endTime = DateUtils.dateKey(calendar);
            updateDateRange();
        }

        // Resumes the badge animations that onPause stopped.
        for (SlideShineImageView im : stepBadgeViews) {
            im.resumeAnimate();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // A message that arrives after the fragment lost its context is dropped.
        Context context = getContext();
        if (context == null) {
            return;
        }

        switch (msg.what) {
            // Message 0 is the delayed screenshot request sent from onOptionsItemSelected.
            case 0:
                takeScreenshot();
                break;
            // On success the share chooser opens and then the case falls through into the failure
            // block, which skips the error toast because msg.what differs. Both outcomes restore
            // the normal layout.
            case MSG_SCREENSHOT_SUCCESS: {
                if (msg.obj instanceof String) {
                    String path = (String) msg.obj;
                    shareScreenshot(path);
                } // fall through
            }
            case MSG_SCREENSHOT_FAILED: {
                // 分享失败
                if (msg.what == MSG_SCREENSHOT_FAILED) {
                    Toast.makeText(context, R.string.share_error, Toast.LENGTH_SHORT).show();
                }

                restoreLayout();
                break;
            }
            case MSG_REQUEST_PERMISSION_DENIED: // 权限拒绝
                Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                break;
            case MSG_REQUEST_PERMISSION_NEVER_ASK: // 不再询问,提示用户权限不足
                Toast.makeText(context, R.string.guide_to_settings, Toast.LENGTH_SHORT).show();
                break;

        }
    }

    @Override
    public void onClick(View view) {
        Context context = getContext();
        String type = null;
        // Maps each step badge id to its index for the detail view; other ids set no type and send
        // no analytics event.
        switch (view.getId()) {
            case R.id.iv_badge_step_1:
                showBadgeDetail(0);
                type = "成就0";
                break;

            case R.id.iv_badge_step_2:
                showBadgeDetail(1);
                type = "成就1";
                break;

            case R.id.iv_badge_step_3:
                showBadgeDetail(2);
                type = "成就2";
                break;

            case R.id.iv_badge_step_4:
                showBadgeDetail(3);
                type = "成就3";
                break;

            case R.id.iv_badge_step_5:
                showBadgeDetail(4);
                type = "成就4";
                break;

            case R.id.iv_badge_step_6:
                showBadgeDetail(5);
                type = "成就5";
                break;
        }

        if (type != null) {
            ErrorLogger.trackEventSample1(context, "点击", "成就页面", type, null);
        }
    }

    void shareScreenshot(String filename) {
        // The file path comes from ScreenshotSaver. Without storage permission the method returns
        // with no chooser.
        Context appContext = MyFileProvider.getStorageContext(getContext());

        // storage permission required
        if (!PermissionUtil.hasStoragePermission(appContext)) {
            return;
        }

        // A file under the cache directory, or any file on API 26 and later, is shared through
        // FileProvider with a content URI. Otherwise a plain file URI is used.
        boolean sharePrivate = filename.startsWith(appContext.getCacheDir().getAbsolutePath());
        Uri contentUri;
        File file = new File(filename);
        if (sharePrivate || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // cache files and API 26+ need the file provider
            String authority = "com.kaixin.zouzou.fileprovider";
            contentUri = FileProvider.getUriForFile(appContext, authority, file);
        } else {
            contentUri = Uri.fromFile(file);
        }

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        StringBuffer stringBuffer = new StringBuffer();
        // The step line is added only when some badge threshold was recorded; the share URL text
        // is always appended.
        if (shareSteps != 0) {
            stringBuffer.append(getString(R.string.share_text, String.valueOf(shareSteps)));
            stringBuffer.append("\n");
        }
        StringBuffer stringBufferUrl = stringBuffer.append(getString(R.string.share_url));
        String title = getString(R.string.share_title, getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, stringBufferUrl.toString());
        share.putExtra(Intent.EXTRA_SUBJECT, title);

        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        share.setType("image/*");
        // The read grant lets the receiving app open a FileProvider URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Exceptions from starting the chooser are reported to ErrorLogger without being rethrown.
        try {
            startActivity(Intent.createChooser(share, getString(R.string.share_with)));
        } catch (Exception e) {
            ErrorLogger.reportException(appContext, "shareScreenShot", e, false);
        }
    }

    /**
     * 更新布局
     */
    class StatusReceiver extends BroadcastReceiver {

        /**
         * Runs on each status broadcast while registered; actions other than the status action are
         * ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Extras may be null, and loadData then falls back to the StepUtils static values.
            Bundle extras = intent.getExtras();
            if ("com.kaixin.zouzou.BROADCAST_STATUS".equals(action)) {
                loadData(context, extras);
                refreshView();
            }
        }
    }
}
