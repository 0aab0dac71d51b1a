/*
 * Shows the exercises of one workout type chosen by the "type" argument, with totals for calories,
 * minutes and exercise count, and a start button. onCreateView first starts an image zip download,
 * then loadArguments picks the title, description and payment event, loads the actions and sums
 * the totals, and setupViews fills the header and the RecyclerView. The downloader field doubles
 * as state: non-null means images are still pending, so rows show a default icon and detail
 * launches pass flag 2. When the handler reports completion, it is cleared and the rows are
 * rebuilt. Start and row taps send non-subscribers to a payment screen.
 */
package app.today;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.AppBinder;
import adapters.StretchItemAdapter;
import app.analytics.TrackEvent;
import app.core.FirebaseZipDownloader;
import app.exercise2.ExerciseStateManager;
import app.model.CueSegment;
import app.model.ListItem2;
import app.ui2.SafeHandler;
import app.util.ErrorLogger;
import app.util.StepUtils;
import app.util.WorkoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import steptracker.stepcounter.pedometer.activity.StretchActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;

public class StretchListFragment extends BaseTitleFragment
        implements View.OnClickListener, AppBinder, SafeHandler.MessageListener {
    ConstraintLayout rootLayout;
    Group downloadingGroup;
    ProgressBar progressBar;
    TextView progressText;
    ImageView backIcon;
    TextView titleText;
    TextView descText;
    TextView data1Text;
    TextView data2Text;
    TextView data3Text;
    RecyclerView exerciseList;
    TextView startButton;

    int actionCount;
    int totalCalories;
    int totalMinutes;
    ArrayList<CueSegment> actions;

    /**
     * Holds "title" and "desc", filled in loadArguments and passed to loadWorkouts; setupViews and
     * getTitleText read them back.
     */
    Map<String, Object> params = new HashMap<>(2);
    List<ListItem2> listItems;

    StretchItemAdapter exerciseAdapter;
    private FirebaseZipDownloader downloader;

    SafeHandler<StretchListFragment> handler;
    /**
     * Kept for type 1 and unknown types; its ordinal is passed to the payment screen.
     */
    TrackEvent payType = TrackEvent.IAP_StrListPay;
    int workoutType;

    private void bindViews(View root) {
        backIcon = root.findViewById(R.id.iv_back);
        titleText = root.findViewById(R.id.tv_title);
        descText = root.findViewById(R.id.tv_desc);
        data1Text = root.findViewById(R.id.tv_data_1);
        data2Text = root.findViewById(R.id.tv_data_2);
        data3Text = root.findViewById(R.id.tv_data_3);
        exerciseList = root.findViewById(R.id.rv_list);
        startButton = root.findViewById(R.id.tv_start);
        rootLayout = root.findViewById(R.id.root);
        downloadingGroup = root.findViewById(R.id.g_downloading);
        progressBar = root.findViewById(R.id.pb_progress);
        progressText = root.findViewById(R.id.tv_progress);
    }


    /**
     * Types outside 1 to 6 are reset to 0 with no title or description, so both later read as
     * null.
     */
    private void loadArguments(Context context) {
        workoutType = getIntArg("type", 0);
        switch (workoutType) {
            case 1:
                params.put("title", context.getString(R.string.morning));
                params.put("desc", context.getString(R.string.des_morning));
                break;
            case 2:
                params.put("title", context.getString(R.string.sleep_workout));
                params.put("desc", context.getString(R.string.des_sleep));
                payType = TrackEvent.IAP_StrListPay2;
                break;
            case 3:
                params.put("title", context.getString(R.string.face_yoga_des_short));
                params.put("desc", context.getString(R.string.slim_face_des));
                payType = TrackEvent.IAP_StrListPay3;
                break;
            case 4:
                params.put("title", context.getString(R.string.double_chin));
                params.put("desc", context.getString(R.string.double_chin_des));
                payType = TrackEvent.IAP_StrListPay4;
                break;
            case 5:
                params.put("title", context.getString(R.string.fat_burning_hiit));
                params.put("desc", context.getString(R.string.fat_burning_hiit_short_des));
                payType = TrackEvent.IAP_StrListPay5;
                break;
            case 6:
                params.put("title", context.getString(R.string.only_4_moves_abs_name));
                params.put("desc", context.getString(R.string.only_4_moves_abs_des));
                payType = TrackEvent.IAP_StrListPay6;
                break;
            default:
                workoutType = 0;
                break;
        }

        // If this returns null, the count and totals keep their default of 0.
        actions = WorkoutUtils.loadWorkouts(context, workoutType, params);

        float calories = 0;
        float duration = 0;
        if (actions != null) {
            actionCount = actions.size();
            // Each action adds baseValue to the duration and factor times baseValue to the
            // calories, e.g. baseValues 30 and 45 with factor 0.2 give duration 75 and calories
            // 15. The minutes are truncated: 75 / 60 shows 1, and anything under 60 shows 0.
            for (CueSegment action : actions) {
                duration += action.baseValue;
                float mult = action.factor * action.baseValue;
                calories += mult;
            }
        }
        totalCalories = (int) calories;
        totalMinutes = (int) (duration / 60f);
    }

    /**
     * Rebuilds the given list in place: one header with state 30, then one row with state 29 per
     * action. Each row's position is its index among the actions, which bind later uses.
     */
    private void fillItems(List<ListItem2> items, List<CueSegment> actions) {
        Context ctx = getContext();
        if (actions == null || ctx == null) {
            return;
        }
        items.clear();

        int count = actions.size();

        {
            // section header
            ListItem2 section = new ListItem2();
            section.setState(30);
            section.setDescription(ctx.getString(R.string.exercises));
            items.add(section);
        }

        for (int i = 0; i < count; i++) {
            CueSegment s = actions.get(i);
            // exercise row
            ListItem2 li = new ListItem2();
            li.setState(29);
            // With images ready, the row gets its segment through setListener; while pending, the
            // default icon resource goes through setMinWidth instead.
            if (downloader == null) {
                li.setListener(s);
            } else {
                li.setMinWidth(R.drawable.ic_default_action_icon);
            }
            li.setPosition(i);
            li.setDescription(s.name);
            li.setSubtitle(WorkoutUtils.formatTimeOrReps(s.baseValue, false));
            items.add(li);
        }
    }

    private void setupViews(Context ctx) {
        backIcon.setOnClickListener(this);
        startButton.setOnClickListener(this);
        titleText.setText((CharSequence) params.get("title"));
        descText.setText((CharSequence) params.get("desc"));

        data1Text.setText(String.valueOf(totalCalories));
        data2Text.setText(String.valueOf(totalMinutes));
        data3Text.setText(String.valueOf(actionCount));

        // The adapter holds this same list instance, which fillItems later refills, so
        // notifyDataSetChanged is enough to show the new rows.
        listItems = new ArrayList<>();
        fillItems(listItems, actions);
        exerciseAdapter = new StretchItemAdapter(ctx, listItems);
        exerciseAdapter.setListener(this);
        exerciseList.setAdapter(exerciseAdapter);
        exerciseList.setLayoutManager(new LinearLayoutManager(ctx));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        handler = new SafeHandler<>(this);
        View root = inflater.inflate(R.layout.frag_stretch_list, container, false);
        bindViews(root);

        String url = "assets/images_3.zip";
        downloader = new FirebaseZipDownloader(url, "images.zip", 2);
        // A true result clears downloader, which the rest of the class treats as images being
        // available.
        if (downloader.startDownload(inflater.getContext(), handler, savedInstanceState)) {
            downloader = null;
        }

        // The download state is settled before the rows are built, so fillItems picks the right
        // icon for each row.
        loadArguments(ctx);
        setupViews(ctx);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listeners set in setupViews; exerciseAdapter is always set by then.
        backIcon.setOnClickListener(null);
        startButton.setOnClickListener(null);
        exerciseAdapter.setListener(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only while a download is pending, for startDownload to read back from
        // savedInstanceState.
        if (downloader != null) {
            downloader.saveState(outState);
        }
    }

    private void onDownloadProgress(Context ctx, int percent) {
        // Values from 0 to 100 show progress, e.g. 45 gives formatPercent of 0.45 and a bar at 45.
        // Values above 100 trigger a completion check. Negative values, or a check that finds
        // nothing downloaded, show the failure state.
        if (percent >= 0) {
            if (percent <= 100) {
                setLoadingState(0);
                String text = StepUtils.formatPercent(ctx, percent / 100f, 0);
                progressText.setText(ctx.getString(R.string.download_percent, text));
                progressBar.setProgress(percent);
                return;
            }
            FirebaseZipDownloader dm = downloader;
            // With downloader already cleared, a completion message changes nothing.
            if (dm == null) return;
            if (dm.isDownloaded(ctx)) {
                ErrorLogger.trackEventWithValue(ctx, "拉伸下载完成率", "start点击-下载成功", "", null);
                setLoadingState(1);
                downloader = null;
                if (listItems != null && actions != null && exerciseAdapter != null) {
                    fillItems(listItems, actions);
                    exerciseAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
        setLoadingState(-1);
    }


    @Override
    public void onMessage(Message msg) {
        Context ctx = getContext();
        if (ctx == null) return;
        // Download progress arrives as message 32769 with the percent in arg1.
        if (msg.what == 32769) {
            int progress = msg.arg1;
            onDownloadProgress(ctx, progress);
        }
    }

    /**
     * @param success -1 failure, 1 success, 0 loading
     */
    private void setLoadingState(int success) {
        // Only 0 shows the progress group and hides start; 1 and -1 alike hide the group and show
        // start.
        int groupVisibility = success == 0 ? View.VISIBLE : View.INVISIBLE;
        int startVisibility = success == 0 ? View.INVISIBLE : View.VISIBLE;
        downloadingGroup.setVisibility(groupVisibility);
        // Applies the group's visibility to the views it references.
        downloadingGroup.updatePreLayout(rootLayout);
        startButton.setVisibility(startVisibility);
    }

    @Override
    public String getPageName() {
        return "锻炼列表页";
    }

    @Override
    public void onClick(View v) {
        androidx.fragment.app.FragmentActivity act = getActivity();
        if (act == null) return;

        int id = v.getId();
        // Back goes straight to sendRefresh. Start opens the payment screen for non-subscribers
        // and returns. While a download is pending and not yet done, start triggers
        // downloadAndInstall and returns. Otherwise it launches the stretch workout before
        // refreshing. Other ids return without refreshing.
        if (id != R.id.iv_back) {
            if (id != R.id.tv_start) {
                return;
            }
            if (!ExerciseStateManager.getInstance(act).isSubscribed()) {
                TitleLessContainerActivity.start(act, 7, payType.ordinal());
                return;
            }
            FirebaseZipDownloader fzd = downloader;
            if (fzd != null && !fzd.isDownloaded(act)) {
                ErrorLogger.trackEventWithValue(act, "拉伸下载完成率", "start点击", "", null);
                downloader.downloadAndInstall(act);
                return;
            }
            StretchActivity.startStretch(v.getContext(), workoutType, null);
        }
        sendRefresh();
    }

    @Override
    public CharSequence getTitleText(Context ctx) {
        return (CharSequence) params.get("title");
    }

    @Override
    public void bind(RecyclerView.Adapter holder, int position, Object payLoad) {
        // Positions are adapter positions, so the header at 0 is rejected by the state check
        // below. For example, position 1 opens the first exercise with li.position 0.
        if (position < 0) return;
        androidx.fragment.app.FragmentActivity act = getActivity();
        if (act == null) return;
        if (!ExerciseStateManager.getInstance(act).isSubscribed()) {
            TitleLessContainerActivity.start(act, 7, payType.ordinal());
            return;
        }

        ListItem2 li = listItems.get(position);
        // Only exercise rows (state 29) open the detail screen.
        if (li.getState() != 29) return;
        // The last array value is 0 when images are ready and 2 while the download is still
        // pending.
        if (downloader == null) {
            TitleLessContainerActivity.start(act, 10, new int[]{workoutType, li.position, 0});
        } else {
            TitleLessContainerActivity.start(act, 10, new int[]{workoutType, li.position, 2});
        }
    }

}
