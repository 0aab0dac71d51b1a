/*
 * Shows the level achievement screen: a summary card for the current level, then one row per step
 * threshold, with reached and newly reached levels marked. fillItems rebuilds the shared items
 * list either for display or for sharing, the sharing form having a header, capped rows and a
 * footer. Share codes 1280 to 1283 arrive at onMessage through messageHandler. Each one either
 * captures a dedicated share view or switches the list to share mode and screenshots it. Message
 * 8192 brings back a file path, which is handed to a share intent, and then refresh restores
 * normal mode.
 */
package app.achievement;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.ui2.ScreenshotSharer;
import app.util.StepUtils;
import app.util.ErrorLogger;
import app.core.DateUtils;
import app.util.ShareUtils;

import achievement.AchievementData;
import achievement.AchievementText;
import page.PageFragment;
import app.listener.OnItemClickListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import qh.AchievementAdapter;
import share.ShareHelper;
import dialog.ShareDialog;
import app.util2.BadgeUtils;
import model.AchievementItem;
import levels.AchievementStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import steptracker.stepcounter.pedometer.external.achievement.activity.GetAchievementActivity;

public class LevelFragment extends PageFragment implements ActionReceiver.ActionListener, SafeHandler.MessageListener, OnItemClickListener {
    RecyclerView recyclerView;
    AchievementAdapter adapter;
    List<AchievementItem> items;
    AchievementData achievementStore;
    ActionReceiver<LevelFragment> broadcastReceiver;
    SafeHandler<LevelFragment> messageHandler;
    /**
     * Set by sendShareMessage and cleared by refresh. While it is true the list holds share-mode
     * items, and the share menu does not open another dialog.
     */
    private boolean shareInProgress;
    /**
     * Replaced on each capture and kept so onRequestPermissionsResult can forward request code
     * 4096 to the sharer in progress.
     */
    ScreenshotSharer shareTask;

    /**
     * Undoes share mode: rebuilds the normal items, resets the list's layout params to
     * MATCH_PARENT in both dimensions and removes the background that sendShareMessage set.
     */
    private void refresh() {
        Context context = getContext();
        if (context == null || adapter == null || recyclerView == null) {
            return;
        }
        shareInProgress = false;
        fillItems(items, false);
        adapter.notifyDataSetChanged();

        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setBackground(null);
    }

    // With custom set, the list is built for the share screenshot: extra header and footer, no unlock marks.
    private void fillItems(List<AchievementItem> itemList, boolean custom) {
        // Without an activity or a loaded store the list is left untouched. In share mode the
        // summary card gets progress -1 and the share description, and the max-level subtitle is
        // skipped.
        Context c = getActivity();
        if (c == null) return;
        if (achievementStore == null) return;
        itemList.clear();

        if (custom) {
            AchievementItem headerItem = new AchievementItem();
            headerItem.setViewType(8);
            itemList.add(headerItem);
        }

        SharedPreferences prefs = StepUtils.getMainPrefs(c);

        final int curLevel = achievementStore.getReachedIndex();
        AchievementItem i = new AchievementItem();
        i.setViewType(6);
        float badgePer;
        if (custom) {
            badgePer = -1;
        } else {
            if (achievementStore.isMaxLevel()) {
                i.setSubtitle(c.getString(StepUtils.getGenderValue(c) == 0?R.string.you_re_the_best:R.string.you_re_the_best_female));
            }
            badgePer = achievementStore.getProgress(curLevel);
        }
        i.setProgress(badgePer);
        i.setDescription(custom ? achievementStore.getShareDescription(c, curLevel)
                : achievementStore.getDescription(c, curLevel));
        i.setBadge(achievementStore.getBadge(curLevel, true));
        itemList.add(i);

        final SimpleDateFormat format =
                DateUtils.getMediumDateFormat(c);
        final String today = format.format(new Date());
        // viewedLevel is the level last saved under "_source_shine". Rows above it but at or below
        // curLevel are marked newly reached. In normal mode the saved value moves up to curLevel
        // only when it is behind, so the marks appear once. Example: viewed 2 and reached 4 marks
        // rows 3 and 4 and then saves 4, so the next rebuild marks none.
        final int viewedLevel = achievementStore.getSavedLevel("_source_shine");
        if (!custom) {
            if (viewedLevel < curLevel) {
                SharedPreferences.Editor editor = prefs.edit();
                if (achievementStore.saveLevel("_source_shine", curLevel, editor)) {
                    editor.apply();
                }
            }
        }

        // In share mode the rows stop after achievementStore.level when it is non-negative; for
        // example, level 3 yields rows 0 to 3. A negative level keeps every threshold.
        for (int item = 0; item < AchievementStats.stepThresholds.length; item++) {
            if (custom && achievementStore.level >= 0 && item > achievementStore.level) {
                break;
            }

            i = new AchievementItem();
            i.achievementType = 0;
            i.index = item;
            i.setViewType(7);
            i.setReached(curLevel >= i.index);
            if (!custom) {
                i.setNewlyReached(curLevel >= i.index && viewedLevel < i.index);
            }
            // The title is the stored milestone date in medium format when it is positive,
            // otherwise today's date. A row gets no title when milestoneDates is null or shorter
            // than its index.
            if (AchievementStats.milestoneDates != null && i.index < AchievementStats.milestoneDates.length) {
                long timestamp = AchievementStats.milestoneDates[i.index];
                if (timestamp > 0) {
                    i.setTitle(format.format(DateUtils.calendarFromDateKey(timestamp).getTime()));
                } else {
                    i.setTitle(today);
                }
            }
            // Row 0 is the starting level, with fixed start strings and no meta. Every other row
            // shows its formatted step threshold and the level name.
            if (i.index != 0) {
                i.setDescription(AchievementText.formatValue(c, AchievementStats.stepThresholds[i.index]));
                i.setSubtitle(AchievementText.getLevelName(AchievementStats.stepThresholds, i.index));
                i.setShowMeta(true);
            } else {
                i.setDescription(c.getString(R.string.good_start));
                i.setSubtitle(c.getString(R.string.name_start));
                i.setShowMeta(false);
            }
            // stepIcons is indexed like stepThresholds, so it needs at least as many entries.
            i.setBadge(AchievementStats.stepIcons[i.index]);
            itemList.add(i);
        }
        if (custom) {
            AchievementItem descItem = new AchievementItem();
            descItem.setViewType(9);
            descItem.setDescription(BadgeUtils.formatDrawables(c, R.string.market_desc, new Drawable[]{ContextCompat.getDrawable(c, R.drawable.ac_emoji_fire)}, 13));
            itemList.add(descItem);
        }
    }


    /**
     * Switches the list to share mode and posts message 256 after 100 ms, with the share code in
     * arg1. onMessage then measures and captures the rebuilt list. Nothing happens without a
     * context, adapter or list view.
     */
    private void sendShareMessage(int shareCode) {
        if (this.getContext() == null) {
            return;
        }

        if (adapter == null || recyclerView == null) {
            return;
        }
        this.shareInProgress = true;
        this.fillItems(items, true);
        this.adapter.notifyDataSetChanged();
        recyclerView.setBackgroundResource(R.drawable.bg);
        Message msg = Message.obtain(messageHandler, 256, shareCode, 0);
        messageHandler.sendMessageDelayed(msg, 100L);
    }


    @Override
    public void onLocalBroadcast(Context c, String s, Intent intent) {
        if ("ACTION_LOCAL_BROADCAST_UPDATE_STATUS".equals(s)) {
            // These guards cover broadcasts that arrive before setupList has created the adapter
            // and list.
            if (adapter == null) return;
            if (items == null) return;
            fillItems(items, false);
            adapter.notifyDataSetChanged();
            // The list is refreshed even when isResumed() is false; only the activity launch depends on
            // it.
            if (!isResumed()) {
                return;
            }
            GetAchievementActivity.launchByCode(c, 0);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        try {
            inflater.inflate(R.menu.menu_share, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getContext();
        messageHandler = new SafeHandler<>(this);
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // The store must be loaded before setupList; otherwise fillItems returns early and the
        // list starts empty.
        achievementStore = AchievementData.load(ctx, 0);
        bindViews(view);
        setupList(ctx);
        setHasOptionsMenu(true);
        this.broadcastReceiver = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
        LocalBroadcastManager.getInstance(ctx).registerReceiver(this.broadcastReceiver, filter);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.broadcastReceiver);
            this.broadcastReceiver = null;
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Context ctx = getContext();
        if (ctx == null) {
            return false;
        }

        // While a share is in progress the tap is still consumed, but no new dialog opens.
        if (menuItem.getItemId() == R.id.menu_share) {
            int itemId = 1;
            ErrorLogger.logEvent(this.getContext(), "点击", "Level成就页面", "分享");
            if (!shareInProgress) {
                ShareDialog dialog = new ShareDialog(ctx, messageHandler);
                dialog.show();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }


    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        // Only request code 4096 with a live sharer goes to ScreenshotSharer; everything else
        // falls through to the default handling.
        if (code == 4096 && shareTask != null) {
            shareTask.onPermissionResult(code, permissions, results);
        } else {
            super.onRequestPermissionsResult(code, permissions, results);
        }

    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int pos, Object data) {
        // Only rows with viewType 7 whose level is reached open the achievement screen, with the
        // row's index as the level. The summary card and locked rows do nothing.
        if (pos < 0) return;
        FragmentActivity c = getActivity();
        if (c == null) return;
        AchievementItem item = items.get(pos);
        if (7 == item.getViewType()) {
            if (!item.isReached()) {
                return;
            }
            GetAchievementActivity.launchWithValue(c, item.achievementType, item.index, 1);
        }
    }


    @Override
    public int getTitleRes() {
        return R.string.level;
    }

    @Override
    public void onMessage(Message msg) {
        ShadowActivity c = (ShadowActivity) getActivity();
        if (c == null) {
            return;
        }
        int platformId;
        // Codes 1280 and 1281 capture a separately inflated share layout for the reached level,
        // using platform ids 8194 and 8195. Codes 1282 and 1283 capture the list itself through
        // sendShareMessage, using 8196 and 8197.
        switch (msg.what) {
            case 256:
                // Measuring at the current width with unspecified height lays the list out to the
                // full height of its share rows instead of the visible viewport. That view is then
                // given to ScreenshotSharer with the code from arg1.
                recyclerView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
                shareTask = new ScreenshotSharer(this,
                        messageHandler, recyclerView, "", msg.arg1);
                break;
            case 1280:
                platformId = 8194;
                shareTask = new ScreenshotSharer(this,
                        messageHandler, GetAchievementActivity.createShareView(c, R.layout.share_achievement_fb, achievementStore, achievementStore.getReachedIndex()),
                        "", platformId);
                break;
            case 1281:
                platformId = 8195;
                shareTask = new ScreenshotSharer(this,
                        messageHandler, GetAchievementActivity.createShareView(c, R.layout.share_achievement_ins, achievementStore, achievementStore.getReachedIndex()),
                        "", platformId);
                break;
            case 1282:
                platformId = 8196;
                sendShareMessage(platformId);
                break;
            case 1283:
                platformId = 8197;
                sendShareMessage(platformId);
                break;
            // obj carries the saved image path as a String and arg1 carries the platform id. Ids
            // 8194 to 8196 share to a specific app package with share text ids 3 to 5, and 8197
            // uses a generic file share with text id 2. refresh runs whenever 8192 arrives, even
            // without a path, so the list leaves share mode.
            case 8192:
                String title = getString(R.string.share_with);
                String subject = getString(R.string.share_with_your_friends);
                if (msg.obj instanceof String) {
                    String path = (String) msg.obj;
                    switch (msg.arg1) {
                        case 8194:
                            ShareUtils.shareWithApp(c, "com.facebook.katana", path, title,
                                    subject, ShareHelper.getInstance().getShareText(c, 3));
                            break;
                        case 8195:
                            ShareUtils.shareWithApp(c, "com.instagram.android", path, title,
                                    subject, ShareHelper.getInstance().getShareText(c, 4));
                            break;
                        case 8196:
                            ShareUtils.shareWithApp(c, "com.twitter.android", path, title,
                                    subject, ShareHelper.getInstance().getShareText(c, 5));
                            break;
                        case 8197:
                            ShareUtils.shareFile(c, path, title,
                                    subject, ShareHelper.getInstance().getShareText(c, 2));
                            break;
                        default:
                            break;
                    }
                }
                refresh();

                break;
        }
    }

    void bindViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_list);
    }

    /**
     * Called after bindViews and after achievementStore is loaded, and the first fill is in normal
     * mode.
     */
    void setupList(Context context) {
        items = new ArrayList<>();
        fillItems(items, false);

        adapter = new AchievementAdapter(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }
}
