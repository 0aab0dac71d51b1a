/*
 * Shows the plan tab as a two-column RecyclerView of cards: a tips card, the training-plan card,
 * course tiles and a feedback row. refreshData reads the plan, goal, gender and progress into
 * fields, and buildCards turns those fields into ListItems, so refreshData must run before any
 * rebuild that should reflect new data. The cover image comes from a zip archive through messages
 * on messageHandler: download progress (32769) leads to a load request (1001), a background thread
 * decodes the bitmap, and the result (1002) triggers a rebuild. Local broadcasts re-run
 * refreshData and buildCards, and bind turns card clicks into navigation, paywall dialogs or tip
 * dismissal.
 */
package app.today;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.AppBinder;
import adapters.PlanAdapter;

import app.analytics.AnalyticsEvent;
import app.analytics.TrackEvent;
import app.analytics.UvTracker;
import app.core.AppConfig;
import app.core.FirebaseZipDownloader;
import app.course.Course;
import app.exercise2.ExerciseStateManager;
import app.model.ActionTip;
import app.model.ListItem;
import app.model.SettingType;
import app.model.TrainingRecord;
import exercise.ExerciseNavigator;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.ui3.InsetItemDecoration;
import app.ui3.WeakRunnable;
import app.util.ErrorLogger;
import app.util.BitmapCache;
import app.util.LanguageUtils;
import app.util.StepUtils;
import app.util.ViewHelper;
import app.util.WorkoutUtils;
import billing.PurchaseHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

import steptracker.stepcounter.pedometer.PlanPrepareActivity;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.PlanCalendarActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;

public class PlanPage extends BaseTabFragment implements AppBinder, SafeHandler.MessageListener {
    RecyclerView recyclerView;
    PlanAdapter adapter;
    /**
     * Shared by the adapter, the span lookup and bind, so it is cleared and refilled in place
     * rather than replaced; positions in bind index straight into it.
     */
    ArrayList<ListItem> cardItems = new ArrayList<>();
    List<TrainingRecord> planList;
    int titleResId;
    /**
     * Indexed by the low level minus one, clamped to 0..3; the same index picks the entry in
     * coverPaths or maleCoverPaths.
     */
    int titleResIds[] = new int[]{R.string.lose_weight_1, R.string.plan_title_2, R.string.plan_title_3, R.string.plan_title_4};
    int pendingIndex = 0;
    ActionReceiver<PlanPage> localReceiver;
    Bitmap coverBitmap;
    /**
     * For an index whose entry is empty, refreshData clears coverBitmap and loadCoverImage does
     * nothing, so the plan card falls back to its placeholder icon.
     */
    String coverPaths[] = new String[]{"res/lose.png", "", "res/relax.png", "res/sleep.png"};
    String maleCoverPaths[] = new String[]{"res/lose_male.png", "", "res/relax.png", "res/sleep.png"};
    /**
     * Path of the cover inside the local archive, set by refreshData and carried as the object of
     * message 1001.
     */
    String coverPath;

    /**
     * Created in onCreateView before refreshData runs, because refreshData posts to it; it
     * delivers every cover message to onMessage.
     */
    SafeHandler<PlanPage> messageHandler;
    /**
     * Non-null only while the archive still has to be downloaded or installed; it is set to null
     * once startDownload returns true or progress passes 100, after which refreshData posts 1001
     * directly.
     */
    private FirebaseZipDownloader coverLoader;
    /**
     * Progress fields computed by refreshData and copied into the premium plan card by buildCards.
     */
    SpannableStringBuilder progressText;
    int progressPercent;
    String weekLabel;
    int currentDay;
    /**
     * Null when ActionTip.createIfDue returns no tip; buildCards then adds no tips card.
     */
    ActionTip tipCard;

    private void bindList(View root) {
        recyclerView = root.findViewById(R.id.rv_list);
    }

    /**
     * Recomputes plan data and posts a cover message; it does not touch the list, so callers
     * rebuild the cards themselves afterwards.
     */
    private void refreshData(Context context) {
        int goalValue = WorkoutUtils.getPlanGoal(context);
        planList = WorkoutUtils.getWorkoutsByLevel(context, goalValue);
        tipCard = ActionTip.createIfDue(context, goalValue, TrainingRecord.defaultTarget, planList);

        // A low level of 3 gives index 2, so the third title and cover are used; 0 or anything
        // above 4 falls back to index 0.
        int index = WorkoutUtils.getLowLevel(context, false) - 1;
        if (index < 0 || index >= titleResIds.length) {
            index = 0;
        }
        titleResId = titleResIds[index];
        // A gender value of 0 selects the male cover set; every other value uses the default set.
        boolean isMale = StepUtils.getGenderValue(context) == 0;
        coverPath = isMale ? maleCoverPaths[index] : coverPaths[index];

        // Only slots 0, 2, 3 and 4 of the returned array are read here.
        int[] progress = WorkoutUtils.getPageInfo(context, TrainingRecord.defaultTarget, planList);
        int totalTasks = progress[0];
        int weekNum = progress[2];
        // Slot 3 is a bit mask of finished tasks, so its set-bit count is the finished count; a
        // mask with three bits set means three tasks done.
        int finishedTasks = StepUtils.bitCount(progress[3]);
        currentDay = progress[4];
        
        weekLabel = context.getString(R.string.week_index, String.valueOf(weekNum));
        
        // Builds text like "5/21" with the finished count in bold and the "/21" part tinted with
        // the white_60 colour.
        progressText = new SpannableStringBuilder(String.valueOf(finishedTasks));
        progressText.setSpan(new StyleSpan(Typeface.BOLD), 0, progressText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = progressText.length();
        progressText.append("/").append(String.valueOf(totalTasks));
        progressText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_60)), start, progressText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Integer division truncates: 5 finished of 21 gives 500 / 21 = 23.
        progressPercent = finishedTasks * 100 / totalTasks;
        
        // Only clears the cached bitmap; a non-empty path keeps the current bitmap until message
        // 1002 replaces it.
        if (TextUtils.isEmpty(coverPath)) {
            coverBitmap = null;
        }

        // 1001 loads the cover from the local archive, 1000 first installs the downloaded archive
        Message msg;
        // Removing pending 1001 messages first keeps repeated refreshes from queuing several loads
        // of the same cover.
        if (coverLoader == null) {
            messageHandler.removeMessages(1001);
            msg = messageHandler.obtainMessage(1001, coverPath);
        } else {
            msg = messageHandler.obtainMessage(1000);
        }
        msg.sendToTarget();
    }

    /**
     * Rebuilds toList from the fields set by refreshData and coverBitmap; it returns with the list
     * untouched when the fragment has no activity.
     */
    private void buildCards(ArrayList<ListItem> toList) {
        Context context = getActivity();
        if (context == null) return;
        toList.clear();
        
        // A tip whose buttonIndex is 1 is shown only to subscribers; other tips are shown to
        // everyone.
        if (tipCard != null && (tipCard.buttonIndex != 1 || ExerciseStateManager.getInstance(context).isSubscribed())) {
            ListItem tipItem = new ListItem();
            tipItem.setSortOrder(4);
            tipItem.setSettingType(SettingType.PLAN_PAGE_TIPS_CARD);
            // With at least two lines, the first becomes the subtitle and the last the title, and
            // middle lines are dropped; a single-line message sets neither.
            String[] parts = tipCard.message.split("\n");
            if (parts.length >= 2) {
                tipItem.setSubtitle(parts[0]);
                tipItem.setTitle(parts[parts.length - 1]);
            }
            tipItem.setActionType(tipCard.buttonTextRes);
            // The layout value doubles as the span size in setupList: 2 fills both grid columns, 1
            // takes half a row.
            tipItem.setLayoutRes(2);
            toList.add(tipItem);
        }
        
        ListItem headerItem = new ListItem();
        headerItem.setSortOrder(0);
        headerItem.setSettingType(SettingType.PLAN_PAGE_TITLE);
        headerItem.setColorRes(R.drawable.vector_ic_training_settings);
        headerItem.setBackgroundRes(R.drawable.ic_wp_calendar);
        headerItem.setBadgeCount(R.string.my_training_plan);
        headerItem.setLayoutRes(2);
        toList.add(headerItem);
        
        ListItem planItem = new ListItem();
        planItem.setSortOrder(2);
        planItem.setSettingType(SettingType.PLAN_PAGE_WORKOUT_FREE);
        int targetDay = TrainingRecord.defaultTarget;
        // Subscribers get the progress card only when defaultTarget is a valid 1-based position in
        // planList; otherwise the free card type is kept with a reset action.
        if (ExerciseStateManager.getInstance(context).isSubscribed()) {
            if (targetDay > 0 && targetDay <= planList.size()) {
                String dayText = context.getString(R.string.day_index, String.valueOf(currentDay));
                planItem.setSortOrder(1);
                planItem.setSettingType(SettingType.PLAN_PAGE_WORKOUT_PREMIUM);
                planItem.setPrimaryText(dayText);
                planItem.setSecondaryText(weekLabel);
                planItem.setFooterText(progressText);
                planItem.setTextColor(progressPercent);
            } else {
                // A non-zero action type makes tv_action1 in bind open the reset dialog instead of
                // the purchase page.
                planItem.setActionType(R.string.reset_progress);
            }
        } else {
            // Non-subscribers see a savings figure; the baseline price depends on the weekly-plan
            // and rating flags and is compared either with the trial price or with product 3.
            long currentPrice;
            if (AppConfig.isWeeklyPlanOnly(context)) {
                if (!AppConfig.allowsRating(context)) {
                    currentPrice = PurchaseHelper.getPriceMicros(context, 1);
                } else {
                    currentPrice = PurchaseHelper.getPriceMicros(context, 6);
                }
            } else {
                if (!AppConfig.allowsRating(context)) {
                    // Outside weekly-plan mode with rating off, the baseline is product 0
                    // multiplied by 12.
                    currentPrice = PurchaseHelper.getPriceMicros(context, 0) * 12;
                } else {
                    currentPrice = PurchaseHelper.getPriceMicros(context, 6);
                }
            }
            
            if (ContainerActivity.isInTrial2Window(context)) {
                long nextPrice = PurchaseHelper.getPriceMicros(context, 7);
                // The discount is a fraction of the baseline: a baseline of 120,000,000 micros
                // against 60,000,000 gives (120,000,000 − 60,000,000) / 120,000,000 = 0.5.
                float discount = (currentPrice - nextPrice) * 1.0F / currentPrice;
                String trialSaveText = context.getString(R.string.save_percent, StepUtils.formatPercent(context, discount, 0));
                long trialEndTime = StepUtils.longPref(context, "key_trial2_check_date", null, 0l);
                // The countdown task rides on the card as its tag with the formatted savings text
                // and the negated discount; the view layer attaches it to a TextView.
                planItem.setTag(new CountdownTask(trialEndTime, trialSaveText, StepUtils.formatPercent(context, -discount, 0)));
            } else {
                long annualPrice = PurchaseHelper.getPriceMicros(context, 3);
                float discount = (currentPrice - annualPrice) * 1.0F / currentPrice;
                String saveText = context.getString(R.string.save_percent, StepUtils.formatPercent(context, discount, 0));
                planItem.setPrimaryText(saveText);
            }
        }
        // Until message 1002 delivers a bitmap, the placeholder icon is shown.
        if (coverBitmap != null) {
            planItem.setImage(coverBitmap);
        } else {
            planItem.setIconRes(R.drawable.ic_plan_status);
        }
        planItem.setBadgeCount(titleResId);
        planItem.setLayoutRes(2);
        toList.add(planItem);
        
        ListItem classTitle = new ListItem();
        classTitle.setSortOrder(0);
        classTitle.setBadgeCount(R.string.step_counter_class);
        classTitle.setLayoutRes(2);
        toList.add(classTitle);

        // The same gender test as refreshData picks between the male and default course tiles
        // below.
        boolean isMale = StepUtils.getGenderValue(context) == 0;
        
        ListItem item1 = new ListItem();
        item1.setSortOrder(3);
        if (isMale) {
            item1.setSettingType(SettingType.PLAN_PAGE_FAT_BURNING);
            item1.setIconRes(R.drawable.ic_plan_fat_burning);
            item1.setBadgeCount(R.string.fat_burning_hiit);
        } else {
            item1.setSettingType(SettingType.PLAN_PAGE_SLIM_FACE);
            item1.setIconRes(R.drawable.ic_plan_slim_face);
            item1.setBadgeCount(R.string.face_yoga_des_short);
        }
        // These four tiles use span size 1, so they lay out two per row in the two-column grid.
        item1.setLayoutRes(1);
        toList.add(item1);

        ListItem item2 = new ListItem();
        item2.setSortOrder(3);
        if (isMale) {
            item2.setSettingType(SettingType.PLAN_PAGE_ONLY_ABS);
            item2.setIconRes(R.drawable.ic_plan_only_abs);
            item2.setBadgeCount(R.string.only_4_moves_abs_name);
        } else {
            item2.setSettingType(SettingType.PLAN_PAGE_NO_DOUBLE_CHIN);
            item2.setIconRes(R.drawable.ic_plan_no_double_chin);
            item2.setBadgeCount(R.string.double_chin);
        }
        item2.setLayoutRes(1);
        toList.add(item2);

        ListItem item3 = new ListItem();
        item3.setSortOrder(3);
        item3.setSettingType(SettingType.PLAN_PAGE_MORNING);
        item3.setIconRes(isMale ? R.drawable.ic_plan_morning_man : R.drawable.ic_plan_morning);
        item3.setBadgeCount(R.string.morning);
        item3.setLayoutRes(1);
        toList.add(item3);

        ListItem item4 = new ListItem();
        item4.setSortOrder(3);
        item4.setSettingType(SettingType.PLAN_PAGE_NIGHT);
        item4.setIconRes(R.drawable.ic_plan_night);
        item4.setBadgeCount(R.string.sleep_workout);
        item4.setLayoutRes(1);
        toList.add(item4);

        // A full-width feedback row closes the list.
        ListItem item5 = new ListItem();
        item5.setSortOrder(9);
        item5.setSettingType(SettingType.PLAN_PAGE_WORKOUT_FEEDBACK);
        item5.setBadgeCount(R.string.feedback_or_questions_report);
        item5.setLayoutRes(2);
        toList.add(item5);
    }

    /**
     * Must run after refreshData, since buildCards reads planList and the other fields it sets.
     */
    private void setupList(Context context) {
        buildCards(cardItems);
        adapter = new PlanAdapter(cardItems);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        
        // Two spans per row; getSpanSize returns each item's layout value.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads cardItems live, so rebuilding the list in place is enough for new span
                // sizes to take effect after notifyDataSetChanged.
                if (cardItems != null && cardItems.size() > position) {
                    return cardItems.get(position).getLayoutRes();
                }
                return 0;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new InsetItemDecoration(context, 6.0F, 0.0F, 6.0F, 0.0F));
    }

    /**
     * Accepts only a non-empty String path; anything else, including null, is ignored.
     */
    private void loadCoverImage(Context context, Object pathObj) {
        if (pathObj instanceof String && !TextUtils.isEmpty((String) pathObj)) {
            String imagePath = (String) pathObj;
            File zipFile = FirebaseZipDownloader.getLocalFile(context, "cover_image.zip");
            
            // Opening the zip and decoding run off the main thread, and the bitmap is handed back
            // through message 1002 so it is applied on the handler's thread.
            Thread loaderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try (ZipFile coverZipFile = new ZipFile(zipFile)) {
                        Bitmap bitmap = BitmapCache.loadBitmapFromZip(coverZipFile, imagePath, false);
                        // A null bitmap is still posted, but applyCoverBitmap ignores anything
                        // that is not a Bitmap.
                        messageHandler.obtainMessage(1002, bitmap).sendToTarget();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            loaderThread.start();
        }
    }

    /**
     * Skips the rebuild when the same bitmap instance arrives again; with no adapter yet, the
     * bitmap is only stored and picked up when setupList builds the list.
     */
    private void applyCoverBitmap(Context context, Object bitmapObj) {
        if (bitmapObj instanceof Bitmap && bitmapObj != coverBitmap) {
            coverBitmap = (Bitmap) bitmapObj;
            if (adapter != null) {
                buildCards(cardItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            LanguageUtils.wrap(getContext());
        }
    }

    /**
     * Any of the four plan actions reloads the data and rebuilds all cards, including the
     * broadcast a CountdownTask sends when its countdown ends.
     */
    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_PLAN".equals(action) || 
            "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE".equals(action) || 
            "ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE".equals(action) || 
            "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_RESET".equals(action)) {
            
            refreshData(context);
            if (adapter != null) {
                buildCards(cardItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the course with the plan as its source.
     */
    public void showWorkoutList(final Context context, final int courseId) {
        Log.i("PlanPage ", "showWorkoutListPage: ");
        ExerciseNavigator.INSTANCE.start(context, courseId, "type_from_plan", "plan");
        
    }

    /**
     * The order matters: messageHandler must exist before startDownload and refreshData post to
     * it, and refreshData must fill the fields before setupList builds the cards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity == null) return null;
        
        View rootView = inflater.inflate(R.layout.frag_plan_page, container, false);
        messageHandler = new SafeHandler<>(this);
        
        bindList(rootView);
        
        coverLoader = new FirebaseZipDownloader("res/cover_image.zip", "cover_image.zip", 1);
        // When startDownload returns true the loader is dropped, so refreshData posts 1001 and
        // loads the cover from the local archive at once; otherwise it posts 1000 to install the
        // download.
        if (coverLoader.startDownload(inflater.getContext(), messageHandler, savedInstanceState)) {
            coverLoader = null;
        }
        
        refreshData(activity);
        setupList(activity);
        
        localReceiver = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_PLAN");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_RESET");
        filter.addAction("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE");
        // This registers the receiver for the plan refresh actions. onDestroyView unregisters the same
        // receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(localReceiver, filter);
        
        return rootView;
    }

    /**
     * Unregisters the receiver registered in onCreateView, so stale views get no rebuilds.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(localReceiver);
    }

    /**
     * Click callback from the adapter; payload is the clicked child view when a card has several
     * targets.
     */
    @Override
    public void bind(RecyclerView.Adapter adapter, int position, Object payload) {
        if (position < 0) return;
        
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        
        // cardItems and the adapter share the same list, so the position maps straight to the
        // tapped item.
        ListItem item = cardItems.get(position);
        SettingType type = SettingType.fromOrdinal(item.getSettingType());
        
        // Every click except VERSION is logged with the page name and card type.
        if (type != SettingType.VERSION) {
            ErrorLogger.trackEventSample1(activity, "点击", getPageName(), type.name(), null);
        }
        
        switch (type) {
            case PLAN_PAGE_TITLE:
                if (payload instanceof View) {
                    switch (((View) payload).getId()) {
                        case R.id.iv_icon:
                            ContainerActivity.start(activity, 13, null);
                            break;
                        case R.id.iv_icon2:
                            if (ExerciseStateManager.getInstance(activity).isSubscribed()) {
                                startActivity(new Intent(activity, PlanCalendarActivity.class));
                            } else {
                                // Request code 102 reopens the calendar from onActivityResult when
                                // the dialog closes.
                                TitleLessContainerActivity.startDialogFragment(activity, this, 7, TrackEvent.IAP_CalEntryPay.ordinal(), 102);
                            }
                            break;
                    }
                }
                break;
                
            case PLAN_PAGE_WORKOUT_FREE:
                if (payload instanceof View) {
                    switch (((View) payload).getId()) {
                        case R.id.tv_action1:
                            // The action type is non-zero only for a subscriber whose target day
                            // is out of range, as set in buildCards.
                            if (item.getActionType() != 0) {
                                WorkoutUtils.showResetDialog(activity);
                            } else {
                                TitleLessContainerActivity.start(activity, 7, TrackEvent.IAP_PlanEntryPay.ordinal());
                            }
                            break;
                        case R.id.tv_action2:
                            if (!ExerciseStateManager.getInstance(activity).isSubscribed()) {
                                UvTracker.trackOnceWithLabel(activity, TrackEvent.IAP_PlanChangePay, AnalyticsEvent.IAP_PlanChgPay_Click);
                            }
                            // Opens plan preparation with the stored goal, defaulting to 0.
                            int goal = StepUtils.intPref(activity, "key_plan_goal", null, 0);
                            PlanPrepareActivity.start(activity, 0, goal);
                            break;
                    }
                }
                break;
                
            case PLAN_PAGE_WORKOUT_PREMIUM:
                if (payload instanceof View && ((View) payload).getId() == R.id.tv_action1) {
                    // buildCards only shows this card when defaultTarget is within
                    // 1..planList.size(), so subtracting one gives a zero-based position.
                    ContainerActivity.start(activity, 1, TrainingRecord.defaultTarget - 1);
                }
                break;
                
            case PLAN_PAGE_MORNING:
                if (ExerciseStateManager.getInstance(activity).isSubscribed()) {
                    showWorkoutList(activity, Course.MorningWarmUp.getCourseId());
                } else {
                    UvTracker.trackOnceWithLabel(activity, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_1_Click);
                    // Each course tile uses its own request code, 100 to 106, which
                    // onActivityResult maps to a tracking event.
                    TitleLessContainerActivity.startDialogFragment(activity, this, 7, TrackEvent.IAP_StrEntryPay.ordinal(), 100);
                }
                break;
                
            case PLAN_PAGE_NIGHT:
                if (ExerciseStateManager.getInstance(activity).isSubscribed()) {
                    showWorkoutList(activity, Course.SleepTime.getCourseId());
                } else {
                    UvTracker.trackOnceWithLabel(activity, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_2_Click);
                    TitleLessContainerActivity.startDialogFragment(activity, this, 7, TrackEvent.IAP_StrEntryPay2.ordinal(), 101);
                }
                break;
                
            case PLAN_PAGE_SLIM_FACE:
                if (ExerciseStateManager.getInstance(activity).isSubscribed()) {
                    showWorkoutList(activity, Course.SlimDownYourFace.getCourseId());
                } else {
                    UvTracker.trackOnceWithLabel(activity, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_3_Click);
                    TitleLessContainerActivity.startDialogFragment(activity, this, 7, TrackEvent.IAP_StrEntryPay3.ordinal(), 103);
                }
                break;
                
            case PLAN_PAGE_NO_DOUBLE_CHIN:
                if (ExerciseStateManager.getInstance(activity).isSubscribed()) {
                    showWorkoutList(activity, Course.getRidOfDoubleChin.getCourseId());
                } else {
                    UvTracker.trackOnceWithLabel(activity, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_4_Click);
                    TitleLessContainerActivity.startDialogFragment(activity, this, 7, TrackEvent.IAP_StrEntryPay4.ordinal(), 104);
                }
                break;
                
            case PLAN_PAGE_FAT_BURNING:
                if (ExerciseStateManager.getInstance(activity).isSubscribed()) {
                    showWorkoutList(activity, 266);
                } else {
                    UvTracker.trackOnceWithLabel(activity, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_5_Click);
                    TitleLessContainerActivity.startDialogFragment(activity, this, 7, TrackEvent.IAP_StrEntryPay5.ordinal(), 105);
                }
                break;
                
            case PLAN_PAGE_ONLY_ABS:
                if (ExerciseStateManager.getInstance(activity).isSubscribed()) {
                    showWorkoutList(activity, Course.Only4MovesForAbs.getCourseId());
                } else {
                    UvTracker.trackOnceWithLabel(activity, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_6_Click);
                    TitleLessContainerActivity.startDialogFragment(activity, this, 7, TrackEvent.IAP_StrEntryPay6.ordinal(), 106);
                }
                break;
                
            case PLAN_PAGE_TIPS_CARD:
                if (tipCard == null || !(payload instanceof View)) break;
                // The close icon maps to action 1 and the main button to action 2; other views
                // leave 0 and nothing happens.
                int action = 0;
                switch (((View) payload).getId()) {
                    case R.id.iv_close:
                        action = 1;
                        break;
                    case R.id.tv_action1:
                        action = 2;
                        break;
                }
                
                if (action > 0) {
                    tipCard.markShown(activity, action);
                    // The card is removed in place with an item-removed notice, so the rest of the
                    // list keeps its positions without a full rebuild.
                    cardItems.remove(item);
                    adapter.notifyItemRemoved(position);
                    // Only the main button of a tip with buttonIndex 1 opens the current plan day
                    // after dismissal.
                    if (action == 2 && tipCard.buttonIndex == 1) {
                        ContainerActivity.start(activity, 1, TrainingRecord.defaultTarget - 1);
                    }
                }
                break;
                
            case PLAN_PAGE_WORKOUT_FEEDBACK:
                MyFeedbackActivity.Companion.start(activity, "plan");
                break;
        }
    }

    /**
     * Saves the pending download state only while a loader exists, so startDownload can resume
     * from savedInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (coverLoader != null) {
            coverLoader.saveState(outState);
        }
    }

    @Override
    public int getPageType() {
        return R.string.frag_plan;
    }

    /**
     * Handles the cover pipeline on the handler's thread; messages are dropped once the fragment
     * has no context.
     */
    @Override
    public void onMessage(Message message) {
        Context context = getContext();
        if (context == null) return;
        
        switch (message.what) {
            // Posted by refreshData while a loader is still pending.
            case 1000:
                if (coverLoader != null) {
                    coverLoader.downloadAndInstall(context);
                }
                break;
            case 32769:
                // download progress; past 100 the archive is ready
                if (message.arg1 > 100) {
                    messageHandler.obtainMessage(1001, coverPath).sendToTarget();
                    // Clearing the loader makes later refreshData calls post 1001 directly and
                    // stops onSaveInstanceState from saving download state.
                    coverLoader = null;
                }
                break;
            case 1001:
                loadCoverImage(context, message.obj);
                break;
            case 1002:
                applyCoverBitmap(context, message.obj);
                break;
        }
    }

    @Override
    public String getPageName() {
        return "首页PLAN页";
    }

    @Override
    public int getPageType2() {
        return 0;
    }

    /**
     * Codes 100 to 106 come from the paywall dialogs started in bind; they are consumed here and
     * never reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentActivity activity = getActivity();
        boolean handled = false;
        
        if (activity != null) {
            TrackEvent trackEvent = null;
            AnalyticsEvent analyticsEvent = null;
            // In weekly-plan-only mode no analytics event is set, so nothing is tracked for any
            // code.
            if (!AppConfig.isWeeklyPlanOnly(activity)) {
                analyticsEvent = AnalyticsEvent.IAP_StrListPay_Show;
            }
            
            switch (requestCode) {
                case 100:
                    trackEvent = TrackEvent.IAP_StrListPay;
                    handled = true;
                    break;
                case 101:
                    trackEvent = TrackEvent.IAP_StrListPay2;
                    handled = true;
                    break;
                case 102:
                    // Opens the calendar whatever the result code.
                    startActivity(new Intent(activity, PlanCalendarActivity.class));
                    handled = true;
                    break;
                case 103:
                    trackEvent = TrackEvent.IAP_StrListPay3;
                    handled = true;
                    break;
                case 104:
                    trackEvent = TrackEvent.IAP_StrListPay4;
                    handled = true;
                    break;
                case 105:
                    trackEvent = TrackEvent.IAP_StrListPay5;
                    handled = true;
                    break;
                case 106:
                    trackEvent = TrackEvent.IAP_StrListPay6;
                    handled = true;
                    break;
            }
            
            if (trackEvent != null && analyticsEvent != null) {
                UvTracker.trackOnceWithLabel(activity, trackEvent, analyticsEvent);
            }
            
            if (handled) return;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDataChanged() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Runs a once-per-second countdown on a TextView and switches two view groups between
     * countdown and idle states; it holds every view weakly.
     */
    public static class CountdownTask extends WeakRunnable<TextView> {
        long endTime;
        CharSequence activeText;
        CharSequence idleText;
        WeakReference<Group> activeGroup;
        WeakReference<Group> idleGroup;
        WeakReference<TextView> activeTextView;
        WeakReference<TextView> idleTextView;
        /**
         * Static, so all instances share one scratch array; each update fills it before reading.
         */
        private static int[] countdownTime = new int[StepUtils.TIME_UNITS_MS.length];

        public CountdownTask(long endTime, CharSequence activeText, CharSequence idleText) {
            this.endTime = endTime;
            this.activeText = activeText;
            this.idleText = idleText;
        }

        /**
         * Stops at once when the view's tag is no longer this task, so a task replaced by attachTo
         * or a rebound view ends its loop.
         */
        @Override
        public void update(TextView target) {
            if (target.getTag() != this) {
                return;
            }
            
            Group activeG = activeGroup != null ? activeGroup.get() : null;
            Group idleG = idleGroup != null ? idleGroup.get() : null;
            TextView idleTv = idleTextView != null ? idleTextView.get() : null;
            TextView activeTv = activeTextView != null ? activeTextView.get() : null;
            
            // While StepUtils.fillTimeParts returns true the countdown repeats; otherwise the idle
            // state is shown and the refresh broadcast is sent.
            if (StepUtils.fillTimeParts(endTime, ContainerActivity.trialWindowMillis, countdownTime)) {
                target.postDelayed(this, 1000);
                // Parts 1, 2 and 3 are shown as two-digit fields: 1, 5 and 9 display as
                // "01:05:09".
                target.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", countdownTime[1], countdownTime[2], countdownTime[3]));
                ViewHelper.setGroupVisibility(activeG, View.VISIBLE);
                ViewHelper.setGroupVisibility(idleG, View.INVISIBLE);
                // The texts are compared by reference, so setText is skipped only when the same
                // object is already set; during the countdown the active view gets idleText.
                if (activeTv != null && activeTv.getText() != idleText) {
                    activeTv.setText(idleText);
                }
            } else {
                // Once the countdown ends, the active group is gone, the idle group is visible and
                // the idle view shows activeText.
                ViewHelper.setGroupVisibility(activeG, View.GONE);
                ViewHelper.setGroupVisibility(idleG, View.VISIBLE);
                if (idleTv != null && idleTv.getText() != activeText) {
                    idleTv.setText(activeText);
                }
                // The broadcast reaches onLocalBroadcast, which reloads the data and rebuilds the
                // cards.
                LocalBroadcastManager.getInstance(target.getContext()).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
            }
        }

        /**
         * Cancels the callbacks of any task already tagged on this view before tagging it with
         * this one, so only one countdown runs per TextView.
         */
        public void attachTo(TextView target) {
            super.setTarget(target);
            Object tagObj = target.getTag();
            if (tagObj instanceof CountdownTask) {
                target.removeCallbacks((CountdownTask) tagObj);
            }
            target.setTag(this);
        }

        /**
         * Stored as weak references so a pending callback does not keep these views alive; any
         * that are collected are skipped in update.
         */
        public void bindViews(Group activeGroupRef, Group idleGroupRef, TextView activeTvRef, TextView idleTvRef) {
            this.activeGroup = new WeakReference<>(activeGroupRef);
            this.idleGroup = new WeakReference<>(idleGroupRef);
            this.activeTextView = new WeakReference<>(activeTvRef);
            this.idleTextView = new WeakReference<>(idleTvRef);
        }
    }
}
