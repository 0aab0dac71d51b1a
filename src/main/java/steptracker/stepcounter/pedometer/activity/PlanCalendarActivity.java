/*
 * Shows a workout plan as a horizontally scrolling grid with one column per week, plus a progress
 * bar, title and header cover image. loadPlanList builds the item list (a week header string
 * before each group of columnCount TrainingRecords), and setupRecyclerView and updateProgress
 * render it. The cover image moves through SafeHandler messages: start download, download
 * finished, read the bitmap on a worker thread, then show it. Local workout broadcasts re-run
 * loadPlanList and updateProgress, and push the new list into the adapter.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.kaixin.zouzou.R;

import adapters.AppBinder;
import adapters.WorkoutPlanAdapter;

import app.analytics.AnalyticsEvent;
import app.analytics.TrackEvent;
import app.analytics.UvTracker;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.core.FirebaseZipDownloader;
import app.exercise2.ExerciseStateManager;
import app.model.TrainingRecord;
import app.util.BitmapCache;
import app.util.StepUtils;
import app.util.WorkoutUtils;

import steptracker.stepcounter.pedometer.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class PlanCalendarActivity extends BaseActivity implements AppBinder,
        ActionReceiver.ActionListener, SafeHandler.MessageListener {

    /**
     * Indexed by planIndex in the same way as coverPaths, so both need one entry per plan level.
     */
    private int[] titleIds = {R.string.lose_weight_1, R.string.plan_title_2, R.string.plan_title_3, R.string.plan_title_4};

    /**
     * Entry names inside the cover archive; an empty entry makes loadCoverImage return early, so
     * the header keeps its default drawable.
     */
    String[] coverPaths= new String[]{
            "res/lose.png",
            "",
            "res/relax.png",
            "res/sleep.png",
    };


    /**
     * Must stay within 0..3 for the titleIds and coverPaths lookups, which means a plan goal from
     * 10 to 49.
     */
    private int planIndex;
    private int currentDay;
    private TextView progressText, titleText;
    private ProgressBar progressBar;
    private List<TrainingRecord> plans;
    private List<Object> items;
    private WorkoutPlanAdapter adapter;
    int columnCount;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private Toolbar toolbar;
    /**
     * Non-null only while a download is still pending; it is cleared once the archive is ready or
     * already present.
     */
    private FirebaseZipDownloader coverHelper;
    String coverEntry;
    private ImageView headerImage;
    /**
     * Written by the worker thread in loadCoverImage and read by updateHeaderImage after the
     * handler message arrives.
     */
    Bitmap coverBitmap;

    private void finishActivity() {
        finish();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv_list);
        progressText = findViewById(R.id.tv_progress);
        this.titleText = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.progress);
        headerImage = findViewById(R.id.iv_header_bg);
    }

    /**
     * Must exist before loadPlanList runs, because loadPlanList posts cover messages through it.
     */
    SafeHandler<PlanCalendarActivity> handler;

    /**
     * Also called from onLocalBroadcast, so it resets coverBitmap and replaces items rather than
     * appending to them.
     */
    private void loadPlanList() {
            currentDay = WorkoutUtils.getPlanGoal(this);
        plans = WorkoutUtils.getWorkoutsByLevel(this, currentDay);
        // For example, a goal of 30 gives (30 / 10) - 1 = 2, the third title and cover.
        planIndex = (currentDay / 10) - 1;
        coverEntry=coverPaths[planIndex];
        coverBitmap=null;

        if(coverHelper!=null){
            handler.sendEmptyMessage(HANDLER_START_DOWNLOAD);
        }else{
            // Removing any queued finish message first keeps repeated calls from stacking up
            // duplicate cover loads.
            handler.removeMessages(HANDLER_DOWNLOAD_FINISHED);
            handler.sendEmptyMessage(HANDLER_DOWNLOAD_FINISHED);
        }

        columnCount = WorkoutUtils.getLevelFor(this,2, false);
        int size = plans.size();
        // The capacity covers one header per week plus every record; 7 records in 3 columns give
        // 7/3 + 7 + 1 = 10.
        items = new ArrayList<>(size / columnCount + size + 1);
        for (int i = 0; i < size; i++) {
            // With columnCount 3, the list becomes header, p0, p1, p2, header, p3, p4, p5, header,
            // p6.
            if (i % columnCount == 0) {
                items.add(getString(R.string.week_index, String.valueOf((i / columnCount + 1))));
            }
            items.add(plans.get(i));
        }
        if (!ExerciseStateManager.getInstance(this).isSubscribed()) {
            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_CalListPay, AnalyticsEvent.IAP_CalListPay_Show);
        }
    }

    private void setupRecyclerView() {
        // In a horizontal grid the spans run vertically, so one 50-span header plus columnCount
        // 98-span days fill exactly one column. With 7 days that is 7*98+50 = 736.
        layoutManager = new GridLayoutManager(this, columnCount * 98 + 50, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WorkoutPlanAdapter(this, items, columnCount, this);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // day cells take 98 spans, week headers 50
                if (adapter.getItemViewType(position) == 0) {
                    return 98;
                }
                return 50;
            }
        });
        recyclerView.setAdapter(adapter);
        // Settles the list on the item nearest the centre after a fling.
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
    }

    private void setupViews() {
        setupActionBar();
        titleText.setVisibility(View.VISIBLE);
        setupRecyclerView();
        // Depends on plans, planIndex and columnCount, which loadPlanList set earlier in onCreate.
        updateProgress();
        WorkoutUtils.applyTextViewStateX(titleText, true);
    }

    private void loadCoverImage(final Context context) {
        if (TextUtils.isEmpty(coverEntry)) {
            return;
        }
        // Reads the archive the downloader stored locally, so this only works after the
        // download-finished message.
        final File coverFile = FirebaseZipDownloader.getLocalFile(context, "cover_image.zip");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZipFile coverZipFile = null;
                try {
                    coverZipFile = new ZipFile(coverFile);
                    coverBitmap = BitmapCache.loadBitmapFromZip(coverZipFile, coverEntry, false);
                    // Posted only on success; an IOException leaves coverBitmap null and the
                    // header unchanged.
                    handler.sendEmptyMessage(1002);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the zip handle whether or not the bitmap
                    // decoded.
                    if (coverZipFile != null) {
                        try {
                            coverZipFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        setTitle("");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_backarrow_white);
        }
    }

    private void updateHeaderImage(final Context context) {
        if (headerImage != null) {
            if (coverBitmap != null) {
                headerImage.setImageBitmap(coverBitmap);
            } else {
                // Fallback used until the cover is read, or when no cover could be loaded.
                headerImage.setImageResource(R.drawable.ic_plan_status);
            }
        }
    }

    private void updateProgress() {
        int total = plans.size();
        // The ratio of TrainingRecord.defaultCount to the plan size; for example, 6 of 24 gives
        // 0.25, shown as a percentage and as 25 on the bar.
        float progress = TrainingRecord.defaultCount * 1.0f / total;
        progressText.setText(StepUtils.formatPercent(this,progress,0));
        progressBar.setProgress((int) (progress * 100f));
        titleText.setText(titleIds[planIndex]);
        updateHeaderImage(this);
        // Jumps to the header of the week holding defaultTarget; for example, a target of 5 with 3
        // columns gives (4/3)*4 = 4, the second week's header.
        this.recyclerView.scrollToPosition((TrainingRecord.defaultTarget - 1) / columnCount * (columnCount + 1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An inflation failure is only logged, and true is still returned.
        try {
            getMenuInflater().inflate(R.menu.menu_plan_calendar, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    private static final int HANDLER_START_DOWNLOAD = 1000;
    private static final int HANDLER_DOWNLOAD_FINISHED = 1001;
    private static final int HANDLER_LOAD_IMAGE_FINISHED = 1002;
    // posted by the downloader; an arg1 above 100 means the archive is ready
    private static final int HANDLER_DOWNLOAD_PROGRESS = 32769;

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_DOWNLOAD_PROGRESS:
                if (msg.arg1 > 100) {
                    handler.sendEmptyMessage(HANDLER_DOWNLOAD_FINISHED);
                    // Dropping the helper stops later start-download messages and
                    // onSaveInstanceState from using it.
                    coverHelper = null;
                }
                break;
            case HANDLER_START_DOWNLOAD:
                if (coverHelper != null) {
                    coverHelper.downloadAndInstall(this);
                }
                break;
            case HANDLER_DOWNLOAD_FINISHED:
                loadCoverImage(this);
                break;
            case HANDLER_LOAD_IMAGE_FINISHED:
                updateHeaderImage(this);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_calendar);
        handler = new SafeHandler<>(this);
        bindViews();

        // Created before loadPlanList, which decides from coverHelper whether to start a download
        // or read the archive directly.
        coverHelper = new FirebaseZipDownloader("res/cover_image.zip", "cover_image.zip", 1);
        boolean hasDownload= coverHelper.startDownload(this, handler, savedInstanceState);
        // True means no download is needed, so the helper is dropped and loadPlanList goes
        // straight to reading the cover.
        if(hasDownload){
            coverHelper=null;
        }

        loadPlanList();
        setupViews();
        // The receiver forwards the three registered actions to onLocalBroadcast and is
        // unregistered in onDestroy.
        receiver = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_PLAN");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_RESET");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    ActionReceiver<PlanCalendarActivity> receiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finishActivity();
            return true;
        } else if (id == R.id.menu_history) {
            ContainerActivity.start(this, 8, false);
            return true;
        }else if (id == R.id.menu_train_config) {
            ContainerActivity.start(this, 13, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void bind(RecyclerView.Adapter holder, int pos, Object payload) {
        // A negative position has no backing item.
        if (pos < 0) {
            return;
        }
        Object item = items.get(pos);
        if (item instanceof TrainingRecord) {
            Context context = this;
            // Subscribers open the chosen day, passed as a zero-based index (target - 1); other
            // users are sent to the subscription page, tagged with this page's analytics event.
            if (ExerciseStateManager.getInstance(context).isSubscribed()) {
                int currentDay = ((TrainingRecord) item).getTarget();
                ContainerActivity.start(this, 1, currentDay - 1);
            } else {
                TitleLessContainerActivity.start(this, 7, TrackEvent.IAP_CalListPay.ordinal());
            }
        } else {
            // A header click scrolls to the next header, columnCount + 1 items ahead. For example,
            // with 3 columns, the header at 4 leads to 8. The scroll is skipped near the end of
            // the list.
            if (recyclerView != null && pos + columnCount + 1 < items.size() - 1) {
                recyclerView.smoothScrollToPosition(pos + columnCount + 1);
            }
        }
    }

    @Override
    public String getPageName() {
        return "锻炼页日历页";
    }

    @Override
    protected int getThemeColor() {
        return R.color.dark_16131c;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets startDownload resume the pending download from savedInstanceState when the activity
        // is recreated.
        if (coverHelper != null) {
            coverHelper.saveState(outState);
        }
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE".equals(action) ||
                "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_PLAN".equals(action) ||
                "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_RESET".equals(action)) {
            loadPlanList();
            updateProgress();
            // The adapter is given the freshly built items, because loadPlanList replaced the list
            // instead of mutating it.
            if (adapter != null) {
                adapter.updateItems(items, columnCount);
            }
        }
    }
}
