/*
 * Hosts either the history timeline or the achievements fragment in one container, chosen once in
 * onCreate from the key_jump_achievement extra. The toolbar title and page name follow that
 * choice. Back and the toolbar's home button go to the fragment first and close the screen only if
 * it does not consume them.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.kaixin.zouzou.R;

import app.today.AchievementFragment;
import app.today.ListenerFragment;
import app.today.TimeLineFragment;

import app.util.StepUtils;

public class RecordsContainerActivity extends BaseActivity implements ListenerFragment.ResultListener {

    private Toolbar toolbar;
    private ActionBar supportActionBar;
    /**
     * 0 selects the timeline and 1 the achievements page. It is set in onCreate before the toolbar
     * and fragment are built.
     */
    int initialTab;
    ListenerFragment contentFragment;

    public RecordsContainerActivity() {
        initialTab = 0;
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void prepareStartup() {
    }

    @Override
    public void onResult(ListenerFragment.ResultHolder resultHolder) {
        int resultCode = resultHolder.code;
    }

    /**
     * Needs bindViews to have run and initialTab to be final, since the title and fragment type
     * are both picked from it.
     */
    private void setupToolbarAndFragment() {
        setSupportActionBar(toolbar);
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(StepUtils.applyTypefaceSpan((initialTab == 0) ? getString(R.string.history) : getString(R.string.achievements), getString(R.string.roboto_regular)));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }
        contentFragment = (initialTab == 0) ? new TimeLineFragment() : new AchievementFragment();
        StepUtils.removeViewIfSmallScreen(this, R.id.ad_layout);
        applyTabFeatures(initialTab);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, contentFragment);
        transaction.commit();
    }

    /**
     * True when the fragment consumed the back action itself.
     */
    private boolean fragmentHandlesBack() {
        return (contentFragment != null && contentFragment.handleBack());
    }

    /**
     * Both flags travel as extras. onCreate reads key_jump_achievement to pick the page.
     */
    public static void launch(Context who, boolean jumpToAchievement, boolean fromAds) {
        Intent start = new Intent(who, RecordsContainerActivity.class);
        start.putExtra("key_jump_achievement", jumpToAchievement);
        start.putExtra("key_show_ads", fromAds);
        StepUtils.startActivitySafe(who, start);
    }

    /**
     * The achievements tab updates the best-badge state. Any tab other than the timeline sends the
     * timeline's leave broadcast.
     */
    private void applyTabFeatures(int tabIndex) {
        if (1 == tabIndex) {
            StepUtils.updateCheckedBestBadge(this);
        }

        if (0 != tabIndex) {
            TimeLineFragment.sendLeaveBroadcast(this);
        }
    }

    @Override
    public String getPageName() {
        return (initialTab == 0) ? "TimeLine页面" : "成就页面";
    }

    @Override
    public void onBackPressed() {
        if (!fragmentHandlesBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (getIntent().getBooleanExtra("key_jump_achievement", false)) {
            initialTab = 1;
        }
        bindViews();
        prepareStartup();
        setupToolbarAndFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen only when the fragment does not consume it. Every other item
        // goes to the superclass.
        if (item.getItemId() != android.R.id.home || fragmentHandlesBack()) {
            return super.onOptionsItemSelected(item);
        }

        finish();
        return true;
    }
}
