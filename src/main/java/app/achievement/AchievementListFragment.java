/*
 * Shows one achievement category as a three-column grid of level badges, and can rebuild that grid
 * as a shareable image. setupList loads the data for the type argument and creates one items list,
 * which the adapter and SpanLookup both hold, so buildItems clears and refills that same list
 * instead of replacing it. A local status-update broadcast rebuilds the list. Sharing is a chain
 * of handler messages: the share menu opens ShareDialog with the handler, onMessage reacts to the
 * codes that come back, and beginShare and showContent switch the list into and out of share mode.
 * The busy flag stops a second dialog from opening while a share is in progress.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.util.ShareUtils;
import app.util.StepUtils;

import share.ShareHelper;
import app.util.ErrorLogger;
import dialog.ShareDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import achievement.adapter.AchievementAdapter;
import achievement.AchievementData;
import levels.AchievementStats;
import model.AchievementItem;
import app.util2.BadgeUtils;
import page.PageFragment;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.ui2.ScreenshotSharer;
import app.listener.OnItemClickListener;
import steptracker.stepcounter.pedometer.external.achievement.activity.GetAchievementActivity;

import java.util.ArrayList;
import java.util.List;

public class AchievementListFragment extends PageFragment implements ActionReceiver.ActionListener,
                                                                     SafeHandler.MessageListener,
                                                                     OnItemClickListener {

    /**
     * Category code: 0 to 4 each pick a title and load data; any other value leaves the list
     * empty. The constructor sets 0, and onCreateView replaces it with the "type" argument.
     */
    int type;
    AchievementData data;
    ActionReceiver<AchievementListFragment> receiver;
    RecyclerView listView;
    /**
     * The adapter and SpanLookup hold this same instance, so it must only be changed in place.
     */
    List<AchievementItem> items;
    AchievementAdapter adapter;
    GridLayoutManager layoutManager;
    /**
     * True from beginShare until showContent; while it is true the share menu item is consumed but
     * opens no dialog.
     */
    private boolean busy;
    /**
     * Most recent ScreenshotSharer; onRequestPermissionsResult passes request code 4096 on to it.
     */
    ScreenshotSharer shareTask;
    SafeHandler<AchievementListFragment> handler;

    public AchievementListFragment() {
        type = 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            inflater.inflate(R.menu.menu_share, menu);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context c = getContext();
        // Created before anything can post to it; ShareDialog, beginShare and the sharers all send
        // their messages here.
        handler = new SafeHandler<>(this);

        Bundle args = getArguments();
        if (args != null) {
            // Reading the arguments here lets setType, called before the view exists, take effect;
            // a missing key gives 0, the level category.
            type = args.getInt("type", 0);
        }

        View v = inflater.inflate(R.layout.fragment_list, container, false);
        // Must run before setupList, which calls setAdapter on listView.
        initViews(v);
        setupList(c);
        setHasOptionsMenu(true);

        // A new receiver is registered for each view and removed in onDestroyView, so updates only
        // arrive while a view exists.
        receiver = new ActionReceiver<>(this);
        IntentFilter finFilter =  new IntentFilter();
        finFilter.addAction("ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
        LocalBroadcastManager.getInstance(c).registerReceiver(receiver, finFilter);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Context c = getContext();
        if (c == null) return;

        if (receiver != null) {
            LocalBroadcastManager.getInstance(c).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onLocalBroadcast(Context c, String action, Intent intent) {
        // Broadcasts that arrive before setupList, or for an unknown type where nothing was
        // loaded, are ignored.
        if ("ACTION_LOCAL_BROADCAST_UPDATE_STATUS".equals(action)
                && adapter != null && data != null && items != null) {
            // Rebuilt in normal mode, which can also save a newly reached level and flag it as
            // new.
            buildItems(items, false);
            adapter.notifyDataSetChanged();

            // Result of isResumed() decides whether the achievement screen opens after a status update.
            if (isResumed()) {
                GetAchievementActivity.launchByCode(c, data.getType());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context c = getContext();
        if (c == null) return false;

        if (item.getItemId() == R.id.menu_share) {
            ErrorLogger.logEvent(getContext(), "点击", "成就页面", "分享");

            // The item is still reported as handled while busy, so the click is consumed without
            // opening a dialog.
            if (!busy) {
                ShareDialog dLog = new ShareDialog(c, handler);
                dLog.show();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code, or when no share task exists, go to the default
        // handling.
        if (requestCode == 4096 && shareTask != null) {
            shareTask.onPermissionResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    void initViews(View v) {
        listView = v.findViewById(R.id.rv_list);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter parent, int pos, final Object value) {
        // Negative positions are ignored.
        if (pos < 0) return;

        FragmentActivity ctx = getActivity();
        if (ctx == null) return;

        AchievementItem item = items.get(pos);
        // Only per-level rows (type 11) respond, and only when reached; summary, header and footer
        // rows do nothing. The level is opened by its category and index.
        switch (item.getViewType()) {
            case 11: {
                if (item.isReached()) {
                    GetAchievementActivity.launchWithValue(ctx, item.achievementType, item.index, 1);
                }
            }
            break;
        }
    }

    @Override
    public int getTitleRes() {
        // 0 and any unlisted value fall through to the level title.
        switch (type) {
            case 1:
                return R.string.daily_steps;
            case 2:
                return R.string.combo_days;
            case 3:
                return R.string.total_days;
            case 4:
                return R.string.total_distance_2;
        }
        return R.string.level;
    }

    @Override
    public void onMessage(Message msg) {
        // The host activity must be a ShadowActivity for this cast to succeed.
        ShadowActivity ctx = (ShadowActivity) getActivity();
        if (ctx == null) return;

        switch (msg.what) {
            // arg1 holds the target code and obj the image file path. Each target uses its own
            // share-text index (3, 4, 5, or 2 for the generic file share). Whatever happens,
            // including a non-String obj or an unknown target, showContent runs and clears busy.
            case 8192: {
                int shareTo = msg.arg1;

                String title = getString(R.string.share_with);
                String subTitle = getString(R.string.share_with_your_friends);
                Object o = msg.obj;
                if (o instanceof String) {
                    String imageFile = (String) o;
                    switch (shareTo) {
                        case 8194: {
                            String localImage = ShareHelper.getInstance().getShareText(ctx, 3);
                            ShareUtils.shareWithApp(ctx, "com.facebook.katana", imageFile, title, subTitle, localImage);
                        }
                            break;
                        case 8195: {
                            String localImage = ShareHelper.getInstance().getShareText(ctx, 4);
                            ShareUtils.shareWithApp(ctx, "com.instagram.android", imageFile, title, subTitle, localImage);
                        }
                            break;
                        case 8196: {
                            String localImage = ShareHelper.getInstance().getShareText(ctx, 5);
                            ShareUtils.shareWithApp(ctx, "com.twitter.android", imageFile, title, subTitle, localImage);
                        }
                            break;
                        case 8197:
                            ShareUtils.shareFile(ctx, imageFile, title, subTitle, ShareHelper.getInstance().getShareText(ctx, 2));
                            break;
                    }
                }
                showContent();
            }
            break;
            case 256: {
                // 按内容高度重新布局列表
                listView.measure(View.MeasureSpec.makeMeasureSpec(
                        listView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Width is exact but height is unspecified, so the list is laid out at its full
                // content height rather than at screen height before it is handed to the sharer.
                listView.layout(0, 0, listView.getMeasuredWidth(), listView.getMeasuredHeight());
                // arg1 carries the target code that beginShare put into the message (8196 or
                // 8197).
                shareTask = new ScreenshotSharer(this, handler, listView, "", msg.arg1);
            }
            break;
            case 1280:
                // Codes 1280 and 1281 leave the list alone: each builds a separate view from its
                // own layout for the highest reached level, with a fixed target code. They read
                // data, so they depend on setupList having loaded it.
                shareTask = new ScreenshotSharer(this, handler, GetAchievementActivity.createShareView(ctx,
                        R.layout.share_achievement_fb, data, data.getReachedIndex()), "", 8194);
                break;
            case 1281:
                shareTask = new ScreenshotSharer(this, handler, GetAchievementActivity.createShareView(ctx,
                        R.layout.share_achievement_ins, data, data.getReachedIndex()), "", 8195);
                break;
            case 1282:
                // Codes 1282 and 1283 share the list itself, through beginShare and then message
                // 256.
                beginShare(8196);
                break;
            case 1283:
                beginShare(8197);
                break;
        }
    }

    private void beginShare(int shareTo) {
        Context c = getContext();
        // Returning early leaves busy false, so the menu can open the dialog again.
        if (c == null || adapter == null || listView == null) return;

        // Set before the rebuild so the menu cannot open another dialog during the capture.
        busy = true;
        buildItems(items, true);
        adapter.notifyDataSetChanged();

        listView.setBackgroundResource(R.drawable.bg);
        // Delaying by 100 ms gives the adapter change time to be laid out before step 256 measures
        // the list.
        Message m = Message.obtain(handler, 256, shareTo, 0);
        handler.sendMessageDelayed(m, 100L);
    }

    private void showContent() {
        Context c = getContext();
        if (c == null || adapter == null || listView == null) return;

        busy = false;
        buildItems(items, false);
        adapter.notifyDataSetChanged();

        // Undoes the size and background changes made for the capture and returns the list to
        // filling its parent.
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        listView.setLayoutParams(lp);
        listView.setBackground(null);
    }

    /**
     * Refills the list in this order: a header row (8) in share mode, one summary row (12 for type
     * 2, else 10), one row per level (11), and a footer row (9) in share mode. Share mode hides
     * progress, prefers the share description, saves nothing and stops after the highest reached
     * level.
     */
    void buildItems(List<AchievementItem> items, boolean share) {
        FragmentActivity ctx = getActivity();
        if (ctx == null) return;

        // With no activity or no data the list is left untouched, so it keeps its previous rows.
        AchievementData data = this.data;
        if (data == null) return;

        items.clear();

        AchievementItem item;
        if (share && this.data.level >= 0) {
            item = new AchievementItem();
            item.setViewType(8);
            items.add(item);
        }

        int achievementType = this.data.getType();
        SharedPreferences sp = StepUtils.getMainPrefs(ctx);
        // A negative value means no level has been reached; it is used as-is for the title,
        // progress and badge lookups.
        int maxLevel = this.data.getReachedIndex();

        item = new AchievementItem();
        item.setViewType(achievementType == 2 ? 12 : 10);
        item.setTitle(this.data.getTitle(maxLevel));
        item.setReached(maxLevel >= 0);
        item.setProgress(share ? -1.0F : this.data.getProgress(maxLevel));
        CharSequence descr = this.data.getShareDescription(ctx, maxLevel);
        // The normal description is used when not sharing or when there is no share description.
        item.setDescription(share && descr != null ? descr :
                this.data.getDescription(ctx, maxLevel));
        item.setBadge(this.data.getBadge(maxLevel, true));
        item.setStateBadge(this.data.getBadge(maxLevel, false));
        items.add(item);

        // 检测升级逻辑
        int timesPos = this.data.getSavedLevel("_source_shine");
        // 分享成就时不更改状态
        if (!share && timesPos < maxLevel) {
            // The editor is applied only when saveLevel reports that it wrote something.
            SharedPreferences.Editor editor = sp.edit();
            if (this.data.saveLevel("_source_shine", maxLevel, editor)) {
                editor.apply();
            }
        }

        // Per-level counts, read only for type 1 and summed per level index to form the corner
        // label.
        long[] starTimes = AchievementStats.categoryTotals;
        long[] diamondTimes = AchievementStats.countReached;
        for (int i = 0; i < data.levels.length; ++i) {
            // 分享时只列出已达成的等级
            if (share && maxLevel >= 0 && i > maxLevel) {
                // Example: with maxLevel 2 the shared list shows levels 0, 1 and 2. When nothing
                // is reached (maxLevel negative) the loop never breaks, so every level is listed.
                break;
            }
            item = new AchievementItem();
            item.achievementType = achievementType;
            item.index = i;
            item.setViewType(11);
            item.setReached(maxLevel >= i);
            if (!share) {
                // timesPos was read before saving, so this compares against the old value.
                // Example: saved 1 and maxLevel 3 flags levels 2 and 3 as new; the save then
                // stores 3, so the next rebuild flags none.
                item.setNewlyReached(maxLevel >= i && timesPos < i);
            }

            item.setTitle(this.data.getTitle(i));
            item.setBadge(this.data.getBadge(i, true));
            // Unreached levels all show the state badge for index -1.
            item.setStateBadge(i > maxLevel ? this.data.getBadge(-1, false) : this.data.getBadge(i, false));
            String num = null;
            int iconResId = 0;
            long times = 0;
            int bgResId = 0;
            if (achievementType == 1) {
                if (starTimes != null && i < starTimes.length) {
                    times += starTimes[i];
                    if (diamondTimes != null && i < diamondTimes.length) {
                        times += diamondTimes[i];
                    }
                    // A count of 0 or 1 shows no corner. From 2 to 9 the count is shown with a
                    // suffix (3 gives "3X"), from 10 to 99 as the bare number (42 gives "42"), and
                    // from 100 up as a star icon with no text.
                    if (times > 1) {
                        bgResId = R.drawable.lib_ac_badge_corner_bg;
                        if (times < 10) {
                            num = String.valueOf(times)+ "X";
                        } else if (times < 100) {
                            num = String.valueOf(times);
                        } else {
                            iconResId = R.drawable.ac_corner_star;
                        }
                    }
                }
            }
            // All three values are set on every row, so rows without a count get 0 or null here.
            item.setCornerBackground(bgResId);
            item.setCornerIcon(iconResId);
            item.setCornerText(num);
            items.add(item);
        }

        if (share) {
            item = new AchievementItem();
            item.setViewType(9);
            item.setDescription(BadgeUtils.formatDrawables(ctx, R.string.market_desc,
                    new Drawable[] {ContextCompat.getDrawable(ctx, R.drawable.ac_emoji_fire)
                    }, 13));
            items.add(item);
        }
    }

    /**
     * Any value outside 0 to 4 becomes 5, and for 5 nothing is loaded: data, items and adapter
     * stay null and the list stays empty. Other methods check for these nulls.
     */
    void setupList(Context c) {
        int achievementType = type;
        if (achievementType != 0
         && achievementType != 1
         && achievementType != 2
         && achievementType != 3
         && achievementType != 4) {
            achievementType = 5;
        }

        // 未知类型不显示列表
        if (achievementType < 5) {
            data = AchievementData.load(c, achievementType);
            items = new ArrayList<>();
            buildItems(items, false);
            adapter = new AchievementAdapter(c, items);
            adapter.setOnItemClickListener(this);
            listView.setAdapter(adapter);
            // Three columns; level rows take one column each, so three sit side by side.
            layoutManager = new GridLayoutManager(c, 3);
            // The lookup holds the same list, so later refills need no new lookup.
            layoutManager.setSpanSizeLookup(new SpanLookup(items));
            listView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Replaces any existing arguments with a bundle holding only the type, which onCreateView
     * reads; the type field itself is not changed here.
     */
    public void setType(int type) {
        Bundle b = new Bundle();
        b.putInt("type", type);
        setArguments(b);
    }

    static class SpanLookup extends GridLayoutManager.SpanSizeLookup {
        List<AchievementItem> items;
        public SpanLookup(List<AchievementItem> items) {
            this.items = items;
        }

        @Override
        public int getSpanSize(int position) {
            // Positions outside the list take one column.
            if (items == null || position < 0 || position >= items.size()) {
                return 1;
            }

            // Header, summary and footer types (6 to 10 and 12) fill all three columns; level rows
            // (11) and any other type take one.
            switch (items.get(position).getViewType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                    return 3;
            }

            return 1;
        }
    }
}
