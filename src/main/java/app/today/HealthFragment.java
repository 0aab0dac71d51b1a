/*
 * Shows a health list of two to four cards: an optional daily workout entry, an optional water
 * tracker, a weight trend chart and a BMI card. buildHealthItems fills these from stored settings
 * and day records, and the adapter shares that same list. Taps come back through bind(), which
 * picks a behaviour from the SettingType ordinal stored in each item's icon field. A tap can
 * change water cups, open the weight or height dialogs, or broadcast a switch to the daily page.
 * Receivers registered in onCreateView rebuild the list when settings or units change.
 * openHealthPage stores a static target that scrollToTarget later scrolls to, and dialog results
 * are saved before an app-wide refresh broadcast is sent.
 */
package app.today;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import adapters.AppBinder;
import adapters.HealthAdapter;

import app.core.AppConfig;
import app.core.DateUtils;
import app.core.StepCache;
import app.core.StepDao;
import app.model.PickerItem;
import app.model.SettingType;
import app.model.UsageProfile;
import app.model.WeightRecord;
import app.ui.HeightWeightDialog;
import app.ui.WaterReminderDialog;
import app.ui.WeightDialog;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.ui2.SeparatorDecoration;
import app.util.ErrorLogger;
import app.util.LanguageUtils;
import app.util.ReminderUtils;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.WorkoutUtils;

import g4.Entry;
import g4.LineData;
import g4.LineDataSet;
import app.util2.BadgeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.SettingListActivity;
import steptracker.stepcounter.pedometer.widgets.WaterCupLayout;

/**
 * [health] 健康「常用」页（主界面 Fragment 之一）。
 *
 * <ul>
 *   <li>构建列表项：每日每页 / 饮水 / 体重折线 / BMI</li>
 *   <li>体重记录：体重弹窗、身高体重弹窗</li>
 *   <li>饮水杯子：加水 / 减水、提醒弹窗逻辑</li>
 *   <li>广播：刷新列表、跳转每日页、配置变更</li>
 *   <li>点击事件分发：根据 {@link SettingType} 区分行为</li>
 * </ul>
 */
public class HealthFragment extends FunnyAdFragment implements SafeHandler.MessageListener, AppBinder, HeightWeightDialog.HeightWeightListener, WeightDialog.WeightDialogListener {

    /**
     * In-app receiver for list updates and jump requests. It is set only when onCreateView had an
     * activity, and onDestroyView nulls it after unregistering so it is never unregistered twice.
     */
    private ActionReceiver<HealthFragment> localReceiver;
    /**
     * Receiver registered on the activity for the extra-config, service-update and unit-change
     * actions. Its lifetime is the same as localReceiver's.
     */
    private ActionReceiver<HealthFragment> receiver;

    /**
     * Created in onCreate and cleared in onDestroy, so it outlives view recreation. Message 100
     * means a water reminder update is pending.
     */
    private SafeHandler<HealthFragment> handler;
    /**
     * The same list instance is handed to HealthAdapter and SeparatorDecoration. buildHealthItems
     * clears and refills it in place, so slot numbers in bind() index straight into it.
     */
    private List<PickerItem> items;
    private HealthAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * True while a scroll runnable is posted. It keeps scheduleRefresh from queuing a second one
     * before the first has run.
     */
    private boolean scrollPending = false;
    /**
     * Static so that openHealthPage, which has no instance, can set it before broadcasting. MAX
     * means no target; scrollToTarget resets it to MAX after it acts.
     */
    private static SettingType pendingTarget = SettingType.MAX;

    /**
     * Currently shown height/weight dialog. The unit callbacks click views inside it, and
     * onDestroyView dismisses and clears it.
     */
    private HeightWeightDialog inputDialog;
    /**
     * Loaded from settings in onCreateView and when a dialog opens, then changed by the dialog
     * unit callbacks. onWeightSaved writes it back to settings when it differs from the stored
     * value.
     */
    private int unitType = 0;//0公制，1英制

    /**
     * Both caches are keyed by day-start millis, one for long-format and one for medium-format
     * labels. They survive list rebuilds, so each day is formatted once per fragment instance.
     */
    private HashMap<Long, String> dayLabelCache = new HashMap<>(256);
    private HashMap<Long, String> dateLabelCache = new HashMap<>(256);

    @Override
    public void onDismissed() {

    }

    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setItemAnimator(null);//防止闪的

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the language wrapper to the context before any views are inflated.
        if (getContext() != null) {
            LanguageUtils.wrap(getContext());
        }
        handler = new SafeHandler<>(this);
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        // Broadcasts can still arrive between detach and unregistration, so they are ignored once
        // there is no activity.
        if (getActivity() == null) {
            return;
        }
        // Each of these five actions can change what the cards show, so the list is rebuilt in
        // place and fully redrawn.
        if ("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST".equals(action) || "ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE".equals(action)
                || "com.kaixin.zouzou.BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action) || "com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG".equals(action)
                || "com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action)) {
            final List<PickerItem> items = this.items;
            // Both fields are null until setupList has run in onCreateView.
            if (items != null && adapter != null) {

                buildHealthItems(items);
                adapter.notifyDataSetChanged();
            }
        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_JUMP_TO_HEALTH".equals(action)) {
            // Jump requests only scroll here; the target was already stored by openHealthPage.
            scheduleRefresh();

        }
    }

    /**
     * Scrolls to pendingTarget rather than refreshing data. It returns without doing anything
     * while a scroll is already queued or the view does not exist yet.
     */
    void scheduleRefresh() {
        if (scrollPending || getActivity() == null || recyclerView == null) {
            return;
        }
        scrollPending = true;
        // Posting defers the scroll until the RecyclerView has processed its adapter and layout,
        // so findItemPosition and scrollToPosition see the current items.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollToTarget();
                // The flag is cleared only after the attempt, which allows the next jump broadcast
                // to queue another scroll.
                scrollPending = false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShadowActivity activity = (ShadowActivity) getActivity();
        View layout = inflater.inflate(R.layout.frag_list, container, false);

        initRecyclerView(layout);
        // The list must be built and attached before scheduleRefresh, which looks up positions in
        // items.
        setupList(activity);

        if (StepUtils.isAdRemoved(activity)) {
            setUserVisibleHint(false);
        } else {
            setUserVisibleHint(true);
        }
        // Handles a target set by openHealthPage while no view existed, because that broadcast had
        // no receiver registered yet.
        scheduleRefresh();

        if (null != activity) {
            // Seeds the dialog unit state from the stored unit setting.
            unitType = StepUtils.getUnitType(activity);
            localReceiver = new ActionReceiver<>(this);
            // Local broadcasts carry in-app list and jump events; the system receiver below gets
            // configuration and unit changes. Both are unregistered in onDestroyView().
            final IntentFilter intentFilter = new IntentFilter("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
            intentFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_JUMP_TO_HEALTH");
            intentFilter.addAction("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE");
            LocalBroadcastManager.getInstance(activity)
                    .registerReceiver(localReceiver, intentFilter);

            this.receiver = new ActionReceiver<>(this);
            final IntentFilter intentFilter2 = new IntentFilter("com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG");
            intentFilter2.addAction("com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
            intentFilter2.addAction("com.kaixin.zouzou.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");//单位发生了改变
            activity.registerReceiver(receiver, intentFilter2);
        }

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handler in onDestroy() stops delayed messages from reaching a fragment that is
        // being destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        final ShadowActivity activity = (ShadowActivity) getActivity();
        // Dismissing here stops the dialog from calling back into a fragment whose view is gone.
        if (inputDialog != null) {
            inputDialog.dismiss();
            inputDialog = null;
        }
        if (activity != null) {
            if (localReceiver != null) {//注销广播
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(localReceiver);
                localReceiver = null;
            }
            if (receiver != null) {
                activity.unregisterReceiver(receiver);//注销广播
                receiver = null;
            }
        }
        // A debounced reminder update that is still waiting runs right away instead of being
        // dropped with the view.
        if (handler.hasMessages(100)) {
            handler.removeMessages(100);
            ReminderUtils.updateWaterReminder(activity);
        }
    }

    /**
     * 查找列表中指定类型项的位置
     */
    int findItemPosition(int iconRes) {
        if (items == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIconRes() == iconRes) {
                return i;
            }
        }
        return -1;
    }

    private void setupList(ShadowActivity activity) {
        items = new ArrayList<>(3);
        buildHealthItems(items);
        // The adapter keeps this list, and bind() receives its clicks through the AppBinder
        // interface.
        adapter = new HealthAdapter(activity, items);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);


        final SeparatorDecoration sd = new SeparatorDecoration(activity, items, 0, 10, 16);
        recyclerView.addItemDecoration(sd);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
    }

    // 广播发送
    private void broadcastShowDailyPage(Context context) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_SHOW_DAILY_PAGE"));
    }

    /**
     * Rebuilds the cards into the given list in display order. sortKey numbers the added items 0,
     * 1, 2 and so on in insertion order. When the fragment is detached the method returns before
     * clearing, so the list keeps its old contents.
     */
    void buildHealthItems(List<PickerItem> items) {
        Context activity = getActivity();
        if (activity == null) {
            return;
        }
        items.clear();
        int sortKey = 0;
        {//健康常用页 - 每日每页 ======================================================================
            // The daily card appears only when isHealthEnabled passes. Its two variants are told
            // apart by HEALTH_DAILY_ENTRY versus HEALTH_DAILY_NEW in the icon field.
            if (isHealthEnabled(activity)) {
                PickerItem target = new PickerItem();
                if (StepUtils.shouldShowHealthDaily(activity)) {
                    target.setIconRes(SettingType.HEALTH_DAILY_ENTRY.ordinal());
                    target.setTitleRes(4);
                    // The color field carries a drawable resource: a gender value of 0 selects the
                    // female coach image, and any other value selects the male one.
                    target.setColor(StepUtils.getGenderValue(activity) == 0 ? (com.kaixin.zouzou.R.drawable.img_coach_female) : (com.kaixin.zouzou.R.drawable.img_coach_male));
                    CharSequence strength = activity.getString(com.kaixin.zouzou.R.string.fast_workout_2_to_7);
                    target.setSummary(BadgeUtils.formatDrawables(activity, R.string.start_with_energy, new Drawable[]{androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, com.kaixin.zouzou.R.drawable.ic_muscle)}, 12));
                    target.setSubtitle(strength);
                } else {
                    target.setIconRes(SettingType.HEALTH_DAILY_NEW.ordinal());
                    target.setTitleRes(3);
                    target.setSummary(BadgeUtils.formatDrawables(activity, R.string.fast_workout_des_short, new Drawable[]{androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, com.kaixin.zouzou.R.drawable.img_stretch_emoji)}, 15));
                }
                target.setSortKey(sortKey++);
                items.add(target);
            }
        }

        // Calling addOrRemoveCup with 0 cups changes no stored data. It only fills this item's
        // progress title, per-cup labels, tag and weight.
        if (StepUtils.isWaterTracker(activity, null)) {
            PickerItem target = new PickerItem();
            target.setIconRes(SettingType.HEALTH_WATER.ordinal());
            target.setTitleRes(0);
            addOrRemoveCup(activity, 0, target);//初始化
            target.setSortKey(sortKey++);
            items.add(target);
        }

        {//体重 ========================================================================
            PickerItem target = new PickerItem();
            target.setIconRes(SettingType.HEALTH_WEIGHT_CHART.ordinal());
            target.setTitleRes(1);

            // One-slot out-parameter. buildWeightChart stores the weight change in kg there, or
            // null when no change can be computed.
            Float[] changeValue = new Float[1];

            g4.ChartData lineData = buildWeightChart(activity, changeValue);
            // 设置子标题
            CharSequence summary = StepUtils.formatWeightSpanned(activity);
            int unitResId = StepUtils.getUnitType(activity) == 0 ? com.kaixin.zouzou.R.string.unit_kg : com.kaixin.zouzou.R.string.unit_lbs;
            CharSequence subtitle = activity.getString(unitResId);
            // A null change shows "-.--" in place of the unit label.
            if (changeValue[0] == null) {
                subtitle = "-.--";
            } else {
                // The "+" is added only for a positive change; a negative value carries its own
                // minus sign from formatting, and zero gets no sign. The unit label is appended
                // after a space.
                subtitle = (changeValue[0] > 0 ? "+" : "") + StepUtils.formatValue(activity, changeValue[0], 1) + " " + subtitle;
            }

            // Slot 0 holds the formatted current weight, slot 1 the change text, and slot 2 is
            // left null.
            target.setChoices(new CharSequence[]{summary, subtitle, null});
            // The "more" background is chosen only for a positive change. A zero, negative or
            // missing change all use the "less" background.
            int increaseColor = com.kaixin.zouzou.R.drawable.weight_less_bg;
            if (changeValue[0] != null) {
                int pSub = com.kaixin.zouzou.R.drawable.weight_less_bg;
                increaseColor = changeValue[0] > 0 ? com.kaixin.zouzou.R.drawable.weight_more_bg : pSub;
            }
            // The adapter receives the chart data in slot 0 and the background resource id in slot
            // 1.
            Object[] objects = new Object[2];
            objects[0] = lineData;
            objects[1] = increaseColor;
            target.setTag(objects);
            target.setSortKey(sortKey++);
            items.add(target);
        }

        {//bmi ===================================================================
            PickerItem target = new PickerItem();
            target.setIconRes(SettingType.HEALTH_BMI.ordinal());
            target.setTitleRes(2);
            float bmi = computeBmi(activity);

            CharSequence subtitle = activity.getString(R.string.bmi_unit) + ":";
            target.setSubtitle(subtitle);
            // The BMI is formatted through WorkoutUtils.formatMiles and also stored as the ratio,
            // so the raw value travels with the item.
            CharSequence summary = WorkoutUtils.formatMiles(activity, bmi);
            target.setTitle(summary);
            target.setRatio(bmi);
            target.setSortKey(sortKey++);
            items.add(target);
        }
    }

    /**
     * 跳转到指定的页面位置
     * {@link #pendingTarget}目标 	{@link SettingType}
     */
    void scrollToTarget() {
        if (pendingTarget.ordinal() > SettingType.DEFAULT.ordinal() && pendingTarget.ordinal() < SettingType.MAX.ordinal()) {
            if (recyclerView == null) return;
            int position = findItemPosition(pendingTarget.ordinal());
            final SettingType target = pendingTarget;
            if (position >= 0) {
                RecyclerView view = recyclerView;
                view.scrollToPosition(position);

                // The data change runs one second after the scroll is issued, on the view's
                // handler.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getContext();
                        // The fragment may have detached during the delay, and getContext() is
                        // then null.
                        if (context == null) return;
                        //饮水目标增加一杯
                        if (target == SettingType.HEALTH_WATER) {
                            // Passing a null item only updates the stored cups. The full rebuild
                            // below then shows the new total.
                            addOrRemoveCup(context, 1, null);
                        }
                        if (items != null && adapter != null) {

                            buildHealthItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, 1000L);

            }
            // The target is reset whether or not its card exists, so a later broadcast or view
            // creation does not repeat the jump.
            pendingTarget = SettingType.MAX;
        }
    }

    /**
     * 加水  直接在模型上进行处理
     */
    private boolean addOrRemoveCup(Context activity, int cupsToHandle, PickerItem pickerItem) {
        final int choice = StepUtils.getWaterCupIdx(activity, null);
        final long unitIndex = StepUtils.getWaterCupUnit(activity, null);

        float cupVolume = StepUtils.getCupVolume(activity, choice, unitIndex);
        String waterData = StepUtils.getWaterData(activity, null);

        ArrayList<Integer> cupList = new ArrayList<>();
        // Decodes the stored record into cupList, one cup-size index per cup, and returns the
        // total before any change.
        float totalValue = StepUtils.getSumCups(activity, waterData, unitIndex, cupList);
        final float threshold;
        boolean cupListDirty;
        if (cupsToHandle > 0) {
            for (int i = 0; i < cupsToHandle; i++) {
                cupList.add(choice);
            }
            cupListDirty = true;
        } else if (cupsToHandle < 0) {//减掉的一定是刚加过的,或者默认值
            int jump = cupList.size();
            cupListDirty = true;
            for (int i = -1; i >= cupsToHandle; i--) {
                int idx = jump + i;
                if (idx < 0) break;
                cupList.remove(idx);
            }
        } else {//无变化
            cupListDirty = false;
        }

        int u = StepUtils.getWaterGoalIdx(activity, null);
        // The goal is computed in the same unit as the cup total, so the two are compared
        // directly.
        threshold = StepUtils.getCupLimit(activity, u, unitIndex);

        if (cupListDirty) {
            float[] newVal = new float[1];
            // newVal[0] receives the total of the re-encoded cup list.
            waterData = StepUtils.encodeCupRecord(activity, cupList, unitIndex, newVal);
            //看看是否刚刚好达到目标
            if (totalValue < threshold && newVal[0] >= threshold) {//刚好达到目标
                refreshMain();
                Log.i("TAG", "showRibbons");

            }
            //加水
            if (cupsToHandle > 0) {
                boolean showed = shouldShowWaterReminder(activity);
                if (showed) {//弹窗提示设置
                    ErrorLogger.trackEventWithValue(activity,"健康统计","喝水提醒弹窗",null,null);
                    new WaterReminderDialog(activity).show();
                }
            }
            //保存数据
            totalValue = newVal[0];
            StepUtils.reportWaterUsage(activity);
            StepUtils.getWaterData(activity, waterData);
            //埋点:完成喝水:饮水
            StepUtils.recordWeekUsage(activity,"喝水",true);
        }

        //刷新杯子界面
        if (pickerItem != null) {
            // Unit index 0 selects the millilitre label; any other value selects fluid ounces.
            String unitString = activity.getString(unitIndex == 0L ? R.string.unit_ml : R.string.unit_floz);
            CharSequence subtitle = WaterCupLayout.buildProgressText(activity, totalValue, threshold, unitString);
            pickerItem.setTitle(subtitle);

            int cupCount = cupList.size();

            // Each label uses that cup's own size index, so cups recorded at different sizes show
            // different volumes.
            CharSequence[] cups2 = new CharSequence[cupCount];
            final CharSequence oneCupTitle = StepUtils.formatOneDecimal(cupVolume) + " " + unitString;
            for (int i = 0; i < cupCount; i++) {
                cups2[i] = StepUtils.formatOneDecimal(StepUtils.getCupVolume(activity, cupList.get(i), unitIndex)) + " " + unitString;
            }
            pickerItem.setChoices(cups2);
            // The tag carries the label for the next cup at the currently selected size.
            pickerItem.setTag(oneCupTitle);
            int currentHalfCups = StepUtils.getCupsNeeded(activity, cupList, unitIndex, cupVolume, threshold);
            pickerItem.setWeight(currentHalfCups);
        }
        return (threshold <= totalValue);
    }

    /**
     * 弹窗提示设置
     *
     * @return true 弹窗,false 不提示弹窗
     */
    private boolean shouldShowWaterReminder(Context ac) {
        if (ac == null) {
            return false;
        }
        //喝水弹窗逻辑

        String values = StepUtils.getStringPref(ac, "key_drink_count_date");
        if (TextUtils.isEmpty(values)) {//首日
            JSONObject date = new JSONObject();
            try {
                date.put("firstDate", DateUtils.todayDateKey());
                date.put("counts", 1);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // The record is saved before the switch check, so the first-day branch is taken only
            // once and later calls go to the else branch.
            StepUtils.putStringPref(ac, "key_drink_count_date", date.toString());
            MainActivity.drinkWaterSwitchState = 1;
            //首日没有打开状态，显示弹窗
            boolean getOn = StepUtils.getBooleanSafe(ac, "key_reminder_water_switch", false);
            if (!getOn) {//首日不开启，显示弹窗
                return true;
            }
        } else { //首日之后的日期
            long firstDate = 0;
            JSONObject jsonObj1 = null;
            int counts = 0;
            try {
                jsonObj1 = new JSONObject(values);
                firstDate = jsonObj1.getLong("firstDate");
                counts = jsonObj1.getInt("counts");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The record could not be parsed into JSON, so no dialog is shown and nothing is
            // saved.
            if (jsonObj1 == null) {
                return false;
            }
            counts++;
            final long today = DateUtils.todayDateKey();
            if (today == firstDate) {//首日继续喝水
                Log.i("drink", "首日继续喝水: " + counts);
                try {
                    jsonObj1.put("counts", counts);
                    StepUtils.putStringPref(ac, "key_drink_count_date", jsonObj1.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            } else if (DateUtils.daysBetweenKeys(firstDate, today) > 0) {//往后的日期
                Log.i("drink", "往后的日期: " + counts);
                if (counts < 6) {
                    try {
                        jsonObj1.put("counts", counts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    StepUtils.putStringPref(ac, "key_drink_count_date", jsonObj1.toString());
                }

                if (counts >= 5) {
                    // A value of 0 means this second dialog has not been shown yet; 1 is written
                    // just before returning true.
                    int jump = StepUtils.intPrefCache(ac, "key_drink_second_showed_set_dialog", null, 0);
                    if (jump == 0) {
                        //没有显示过弹窗
                        boolean getOn = StepUtils.getBooleanSafe(ac, "key_reminder_water_switch", false);
                        if (!getOn && !StepUtils.getBooleanSafe(ac, "key_drink_water_first_switch_status", false)) {
                            //没有开启，弹窗
                            StepUtils.intPrefCache(ac, "key_drink_second_showed_set_dialog", 1, 0);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Called by the adapter with the item slot and a value naming what was tapped. That value is a
     * view id or a cup position as an Integer, or a String such as "action" or "all". The item's
     * icon field is turned back into a SettingType to choose the behaviour, and each click is
     * logged with the page name.
     */
    @Override
    public void bind(RecyclerView.Adapter baseAdapter, int slot, Object data) {
        if (slot < 0) {
            return;
        }
        final androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final PickerItem pickerItem = items.get(slot);
        final SettingType settingType = SettingType.fromOrdinal(pickerItem.getIconRes());
        ErrorLogger.trackEventSample1(activity, "点击", getPageName(), settingType.name(), null);
        switch (settingType) {
            case HEALTH_DAILY_ENTRY://每日每页 - 进入 ===================================================
                // Only the next arrow or the whole-card value opens the daily page; other views on
                // the card do nothing here.
                if (Integer.valueOf(R.id.iv_next).equals(data) || "all".equals(data)) {
                    //直接查看每日每页
                    broadcastShowDailyPage(activity);
                }
                break;
            case HEALTH_DAILY_NEW://每日每页 - 新版本 ===================================================
                if (data instanceof Integer) {
                    // Marks the new-version card as clicked, then rebuilds and redraws the list so
                    // the card reflects that flag. Only a tap on the view-now button also opens
                    // the daily page.
                    StepUtils.booleanPref(activity, "key_health_daily_new_clicked", Boolean.TRUE, false);
                    buildHealthItems(items);
                    baseAdapter.notifyDataSetChanged();

                    if (R.id.tv_view_now == (int) data) {
                        broadcastShowDailyPage(activity);
                    }
                }
                break;
            case HEALTH_WATER:
                if (data instanceof String) {
                    if ("action".equals(data)) {
                        // The value 3 is passed through unchanged to SettingListActivity.launch.
                        SettingListActivity.launch(activity, 3);
                    }
                } else if (data instanceof Integer) {
                    // A negative position adds one cup. Otherwise that cup and every cup after it
                    // are removed: with 5 cups, tapping position 2 gives add = 2 - 5 = -3, which
                    // removes indexes 4, 3 and 2. Positions past the last cup are ignored.
                    final int position = (int) data;

                    int rem;
                    CharSequence[] choices = pickerItem.getChoices();
                    rem = choices == null ? 0 : choices.length;
                    //负数加一杯,否则减掉该位置及之后的杯子
                    int add = 1;
                    if (position >= 0) {
                        if (position >= rem) {
                            return;
                        }
                        add = position - rem;
                    }
                    boolean reached = addOrRemoveCup(activity, add, pickerItem);
                    if (!reached) {
                        // Any pending reminder update is replaced, so a burst of taps leads to a
                        // single update 2 seconds after the last one; onDestroyView() flushes a still-pending
                        // update when the view is destroyed.
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, 2000L);
                    }
                    // Only this row is rebound, because addOrRemoveCup already refreshed the item
                    // in place.
                    baseAdapter.notifyItemChanged(slot);
                }
                break;
            case HEALTH_WEIGHT_CHART:
                if (data instanceof String) {
                    if ("action".equals(data)) {
                        unitType = StepUtils.getUnitType(activity);
                        // Results come back through onWeightSaved.
                        WeightDialog dialog = new WeightDialog(getActivity(), this);
                        dialog.show();//显示体重弹窗
                    }
                }
                break;
            case HEALTH_BMI:
                if (data instanceof String) {
                    if ("action".equals(data)) {
                        int index = 1;
                        showHeightWeightDialog(index);
                    }
                }
                break;
        }
    }

    /**
     * Returns kg divided by (cm squared / 10000), truncated rather than rounded to two decimals.
     * Imperial values are first converted from lb and inches. Example: 70 kg and 175 cm give 70 /
     * 3.0625 = 22.857, then 2285 after the int cast, then 22.85. A zero height makes the quotient
     * infinite, and the int cast clamps that to Integer.MAX_VALUE.
     */
    private float computeBmi(Context context) {
        float scale = 100.0f;
        float weight = StepUtils.getWeight(context);
        int ration = 10000;
        float range = StepUtils.getHeight(context);
        int x = 0;
        if (StepUtils.getUnitType(context) != x) {
            weight = UnitConverter.lbToKg(weight);
            range = UnitConverter.inchToCm(range);
        }
        float def = weight / (range * range * 1.0f / ration);
        //bmi
        return (int) (scale * def) / scale;
    }

    /**
     * Puts the profile weight into today's day row and saves it, changing the stored record. A
     * non-zero unit flag runs the weight through kgToLbs first. The method works on a clone of an
     * existing row, or on a new row with id -1, and returns a one-element list holding that row.
     */
    private List<UsageProfile> loadWeightRecords(Context activity, Calendar today, int jump) {
        //今日体重记录为空则添加数据为实际体重
        float todayWeight = StepUtils.getWeight(activity);
        if (jump != 0) {
            todayWeight = UnitConverter.kgToLbs(todayWeight);
        }
        final long todayKey = DateUtils.dateKey(today);
        UsageProfile todayProfile = StepDao.queryByDate(activity, todayKey);
        if (todayProfile != null) {
            todayProfile = todayProfile.clone();
        } else {
            todayProfile = new UsageProfile(activity, -1L, todayKey, null);
        }
        todayProfile.setWeightTouched(todayWeight, false);
        StepDao.saveStepInfo(activity, todayProfile);

        List<UsageProfile> newList = new ArrayList<>();
        newList.add(todayProfile);
        return newList;
    }

    @Override
    public int getPageType2() {
        return R.drawable.ic_health;
    }

    @Override
    public int getPageType() {
        return R.string.health;
    }

    @Override
    public String getPageName() {
        return "Health界面";
    }

    /**
     * Only message 100, the debounced reminder update posted from bind(), is handled. Messages
     * that arrive after detach are dropped.
     */
    @Override
    public void onMessage(Message msg) {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        if (msg.what == 100) {
            ReminderUtils.updateWaterReminder(context);
        }
    }

    /**
     * 构建体重折线图
     */
    private g4.ChartData buildWeightChart(Context activity, Float[] bZero) {
        //获取所有表格数据
        List<UsageProfile> dailyList = StepCache.getStepList();
        List<String> xValues = new ArrayList<>(dailyList.size() + 2);
        //这个也不能为null，不然传进去空指针异常
        List<String> labelXValues = new ArrayList<>(xValues.size());

        LineData mDataSets = new LineData();// 数据源
        List<Entry> yValues = new ArrayList<>(dailyList.size());

        final int dar = Calendar.DAY_OF_YEAR;

        Calendar monthDate = Calendar.getInstance();
        monthDate.add(dar, -29);
        DateUtils.truncateToDay(monthDate);
        long firstThirtyDays = monthDate.getTimeInMillis();

        long startKey = DateUtils.dateKey(monthDate);
        monthDate.add(dar, 1);
        final long monthNextDay = DateUtils.dateKey(monthDate);

        int zero = 0;
        int dayCount = dailyList.size();
        int forHealth = StepUtils.getUnitType(activity);
        if (dayCount > 0) {
            // Index 0 is treated as the latest day and the last index as the earliest. The axis
            // start and end both rely on that order.
            long dailyFirst = dailyList.get(0).dayBucket;//最晚日期
            long hui = dailyList.get(dayCount - 1).dayBucket;//最早日期
            if (hui <= monthNextDay) {//少于x.30,第一个日期顶替x.30 时间
                Calendar last = DateUtils.calendarFromDateKey(hui);
                last.add(dar, -2);
                firstThirtyDays = last.getTimeInMillis();
            }
            monthDate = DateUtils.calendarFromDateKey(dailyFirst);
        } else {
            //没有数据
            monthDate = Calendar.getInstance();
            // 本日为空则添加数据为实际每日表格
            loadWeightRecords(activity, monthDate, forHealth);
        }
        monthDate.add(dar, 1);
        long finalLastDate = monthDate.getTimeInMillis();

        long beginTime = firstThirtyDays;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(beginTime);
        DateUtils.truncateToDay(calendar);

        SimpleDateFormat ld = DateUtils.getLongDateFormat(activity);
        SimpleDateFormat md = DateUtils.getMediumDateFormat(activity);
        //构建天 ========================================================
        while (calendar.getTimeInMillis() <= finalLastDate) {//循环生成天
            long dayMillis = calendar.getTimeInMillis();
            String date = getCachedLabel(dayMillis, dayLabelCache, ld);//生成日期
            xValues.add(date);
            labelXValues.add(getCachedLabel(dayMillis, dateLabelCache, md));
            calendar.add(dar, 1);
        }
        long oneDayInMs = firstThirtyDays;
        // The axis start millis is passed as the origin, so each point's x is its day count from
        // the first label.
        fillLineData(forHealth, dailyList, yValues, oneDayInMs, startKey, bZero);
        //该表格无数据
        if (yValues.size() == zero) {
            // When no record has a positive weight, today's profile weight, saved by
            // loadWeightRecords, becomes the single point.
            fillLineData(forHealth, loadWeightRecords(activity, Calendar.getInstance(), forHealth), yValues, oneDayInMs, startKey, bZero);
        }
        g4.ChartData chartData = new g4.ChartData(xValues);
        chartData.setLabelXValues(labelXValues);
        LineDataSet lineDataSet = new LineDataSet(yValues, "Line DataSet");
        styleChart(lineDataSet);
        mDataSets.addDataSet(lineDataSet);
        chartData.setLineData(mDataSets);
        return chartData;
    }

    /**
     * Walks from the last index to the first, turning each positive weight into an Entry of weight
     * and day offset, with a non-zero unit flag converting through lbsToKg. The first such day at
     * or after startKey is the starting weight, and the last such day not after today is the
     * ending weight. bZero[0] receives ending minus starting, truncated toward zero to two
     * decimals; for example 72.456 to 70.1 gives -235.6, then -235, then -2.35. It gets null when
     * either end is missing or both are the same day, and 0 is the unset marker for a day key.
     */
    private static void fillLineData(int forHealth, List<UsageProfile> dailyList, List<Entry> yValues, long oneDayInMs, long startKey, Float[] bZero) {
        final long today = DateUtils.todayDateKey();
        int zero = 0;
        long minIdx = 0;
        long maxIdx = 0;
        float minValue = 0;
        float maxValue = 0;
        for (int i = dailyList.size() - 1; i >= zero; i--) {
            UsageProfile dailyProfile = dailyList.get(i);

            final long dayBucket = dailyProfile.dayBucket;
            if (dailyProfile.getWeight() > 0) {
                int value = DateUtils.daysBetween(oneDayInMs, DateUtils.plusDaysFromMillis(dayBucket, zero));
                float health = dailyProfile.getWeight();
                if (forHealth != 0) {
                    health = UnitConverter.lbsToKg(health);
                }
                if (minIdx == 0 && dayBucket >= startKey) {
                    minValue = health;
                    minIdx = dayBucket;
                }
                if (dayBucket <= today) {
                    maxValue = health;
                    maxIdx = dayBucket;
                }
                yValues.add(new Entry(health, value));
            }
        }
        if (minIdx == 0 || maxIdx == 0 || minIdx == maxIdx) {
            bZero[0] = null;
        } else {
            float percent = (maxValue - minValue);
            float number = (int) (percent * 100) / 100f;
            bZero[0] = number;
        }
    }

    /**
     * Styles the weight line: green line and points, 4-pixel circles with white holes, no value
     * labels, no highlight, and the left y-axis.
     */
    private void styleChart(LineDataSet dataSet) {
        dataSet.setLocale(Locale.getDefault());
        dataSet.setUnit("");
        int lineColor = getResources().getColor(R.color.green_2);
        dataSet.setColor(lineColor);  // 设置线条的颜色
        dataSet.setLineWidth(2.0f);
        int pointColor = getResources().getColor(R.color.green_2);
        dataSet.setCircleColor(pointColor);
        dataSet.setCircleRadius(4.0f);
        dataSet.setDrawCubic(false);
        dataSet.setHighlightEnabled(false);
        dataSet.setValueTextSize(10f);
        dataSet.setDrawCircleHole(true);
        int White = 0xffffffff;
        dataSet.setCircleColorHole(White);
        dataSet.setDrawHorizontalHighlightIndicator(true);
        dataSet.setDrawValues(false);
        dataSet.setAxisDependency(f4.YAxis.AxisDependency.LEFT);
        dataSet.setDrawVerticalHighlightIndicator(false);
        dataSet.setValueTextColor(Color.BLACK);
        dataSet.setValueFormatter(new l4.ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // English locale keeps a dot as the decimal separator whatever the device locale
                // is.
                return String.format(Locale.ENGLISH, "%.2f", value);
            }
        });
    }

    //forcePage 跳转到指定页面
    public static void openHealthPage(Context activity, SettingType forcePage) {
        pendingTarget = forcePage;
        //通知列表位置发生了变化
        Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_JUMP_TO_HEALTH");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void onDateChanged(Date date) {

    }

    /**
     * The daily card needs three things: a non-null plan flag, allowsPromo, and canShowDailyPage.
     */
    private boolean isHealthEnabled(Context context) {
        if (AppConfig.getPlanDailyFlag(context) == null) {
            return false;
        }
        if (AppConfig.allowsPromo(context)) {
            return StepUtils.canShowDailyPage(context);
        }
        return false;
    }

    /**
     * Closes the keyboard, then opens the height/weight dialog with values converted to the units
     * it expects. idx is passed on as the dialog's focus target.
     */
    private void showHeightWeightDialog(int idx) {
        androidx.fragment.app.FragmentActivity context = getActivity();
        if (isAdded() && context != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                //关闭输入法
                imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getRootView().getWindowToken(), 0);
                //数据
                inputDialog = new HeightWeightDialog();
                unitType = StepUtils.getUnitType(context);
                // The dialog uses its own unit indexes: weight 1 for metric and 0 otherwise,
                // height 0 for metric and 3 otherwise; it takes the weight in lb, the height in cm.
                int weightUnit = unitType == 0 ? 1 : 0;
                int heightUnit = unitType == 0 ? 0 : 3;
                float weight = StepUtils.getWeight(context);
                float height = StepUtils.getHeight(context);//实际身高
                if (unitType == 0) {
                    weight = UnitConverter.lbsToKg(weight);
                } else {
                    height = UnitConverter.inchToCm(height);
                }
                String text = context.getString(R.string.btn_confirm_save);
                inputDialog.show2(weightUnit, weight, heightUnit, height, this, text);
                inputDialog.setFocusTarget(idx);
                inputDialog.show(context.getSupportFragmentManager(), "InputWeightHeightDialog");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confetti plays only when the host is MainActivity.
     */
    private void refreshMain() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showConfetti();
        }
    }

    /**
     * Height unit 0 means metric. On a change, the matching weight-unit view in the dialog is
     * clicked so both units agree. unitType is updated first, so if that click reports the same
     * unit back, the equality check ends the exchange.
     */
    @Override
    public void onHeightUnitChanged(int result) {//身高单位发生了变化
        int newUnit = result == 0 ? 0 : 1;
        if (newUnit != unitType) {
            unitType = newUnit;
            Fragment fragment = inputDialog;
            if (fragment != null && fragment.isAdded()) {
                View rootView = inputDialog.getView();
                View childView = rootView == null ? null : rootView.findViewById(newUnit == 0 ? com.kaixin.zouzou.R.id.weight_unit_kg_layout : com.kaixin.zouzou.R.id.weight_unit_lb_layout);
                if (childView != null) {
                    childView.performClick();
                }
            }
        }

    }

    /**
     * Index 1 maps to metric (0) and anything else to imperial (1), the same mapping as
     * onWeightUnitChanged.
     */
    @Override
    public void onUnitChanged(int idx) {
        final int forHealth = idx == 1 ? 0 : 1;
        if (forHealth != unitType) {
            unitType = forHealth;
            //单位改变了
        }
    }

    /**
     * Weight unit 1 means metric. On a change, the matching height-unit view is clicked, which
     * mirrors onHeightUnitChanged.
     */
    @Override
    public void onWeightUnitChanged(int result) {
        final int newUnit = result == 1 ? 0 : 1;
        if (newUnit != unitType) {
            unitType = newUnit;
            Fragment fragment = inputDialog;
            if (fragment != null && fragment.isAdded()) {
                View rootView = inputDialog.getView();
                View childView = rootView == null ? null : rootView.findViewById(newUnit == 0 ? R.id.height_unit_cm_layout : R.id.height_unit_in_layout);
                if (childView != null) {
                    childView.performClick();
                }
            }
        }
    }

    //发生了确认修改BMI身高体重
    @Override
    public void onConfirm(double weightInput, double heightInput) {
        androidx.fragment.app.FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        float weight = (float) weightInput;
        float height;
        // The dialog gives pounds and centimetres: in metric mode the weight goes through kgToLbs
        // (lb to kg) and the height is kept; otherwise the height goes through cmToInch.
        if (unitType == 0) {
            weight = UnitConverter.kgToLbs(weight);
            height = (float) heightInput;
        } else {
            height = UnitConverter.cmToInch((float) heightInput);
        }
        //保存身高体重
        StepUtils.saveHeightWeight(context, unitType, height, weight);
        ErrorLogger.trackEventSample10(context,"健康统计","完成修改BMI",null,null);
        StepUtils.recordWeekUsage(context,"BMI",true);
        broadcastRefresh();
    }

    /**
     * This fragment's own filters do not include this action, so any list rebuild depends on other
     * receivers of the broadcast.
     */
    private void broadcastRefresh() {
        ShadowActivity context = (ShadowActivity) getActivity();
        if (context == null) {
            return;
        }
        //通知刷新列表
        Intent intent = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REFRESH_LIST");
        intent.setPackage("com.kaixin.zouzou");//其他app收不到
        context.sendBroadcast(intent);
    }

    @Override
    public void cancel() {
    }

    /**
     * The record's timestamp is converted to a day key, which picks the branch below. After
     * saving, the unit chosen in the dialog is written back to settings if it differs, and a
     * refresh is broadcast.
     */
    @Override//体重保存
    public void onWeightSaved(WeightRecord weightRecord) {
        final androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final long dayBucket = DateUtils.dateKeyOf(weightRecord.timestamp);
        final long today = DateUtils.todayDateKey();
        // The dialog gives kg. A weight for today also updates the profile weight, which is stored
        // in the unit chosen (lb through lbsToKg); other days go only to that day's row, in kg.
        if (dayBucket == today) {
            //如果是今天修改体重，需要同时修改到身高体重
            StepUtils.saveWeight(activity,
                    unitType == 0 ? (float) weightRecord.weight : UnitConverter.lbsToKg((float) weightRecord.weight),
                    unitType, true);
            ErrorLogger.trackEventSample10(activity,"健康统计","完成体重添加",null,null);
            StepUtils.recordWeekUsage(activity,"体重",true);
        } else {//找到对应的表格修改
            //更新体重到表格 - 持久化
            UsageProfile target = StepDao.queryByDate(activity, dayBucket);
            // A missing day row is created with id -1 before the weight is set and saved.
            if (target == null) {
                target = new UsageProfile(activity, -1L, dayBucket, null);
            }
            //更新列表数据
            target.setWeightTouched((float) weightRecord.weight, true);
            StepDao.saveStepInfo(activity, target);
        }
        if (unitType != StepUtils.getUnitType(activity)) {
            StepUtils.setUnitTypeIfChanged(activity, unitType, true);
        }
        //通知列表更新
        broadcastRefresh();
    }

    /**
     * Scrolls the list back to its first card.
     */
    @Override
    public void onDataChanged() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);//滑动到顶部
        }
    }

    /**
     * Formats a day label only when the cache has no entry or an empty one. Keys are day-start
     * millis, so each day is formatted once and the cache grows by one entry per distinct day
     * shown.
     */
    private static String getCachedLabel(long time, Map<Long, String> labelCache, SimpleDateFormat sdf) {
        String name = labelCache.get(time);
        if (TextUtils.isEmpty(name)) {
            name = sdf.format(time);
            labelCache.put(time, name);
        }
        return name;
    }
}
