/*
 * Hosts one achievement page chosen by an integer item type passed in the launch intent. onCreate
 * maps the type to a PageFragment and a page name, publishes the type in currentItemType, inflates
 * the layout, sets up the toolbar, registers a local broadcast receiver and puts the fragment into
 * the container. An unknown type finishes the activity before any of that happens. The fragment
 * reports back through onEvent to retitle or close the page, and gets first say on back presses
 * and menu items.
 */
package steptracker.stepcounter.pedometer.external.achievement.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spanned;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.achievement.AchievementListFragment;
import app.achievement.AchievementListFragment2;
import app.achievement.LevelFragment;
import app.ui2.ActionReceiver;
import app.util.StepUtils;

import com.kaixin.zouzou.R;

import page.PageFragment;
import com.tencent.shadow.core.runtime.ShadowActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.MainActivity;

import flags.ShowFlags;

/**
 * 成就信息容器页
 */
public class AchievementContainerActivity extends BaseActivity implements PageFragment.PageEventListener, ActionReceiver.ActionListener {
    /**
     * 当前显示的成就类型
     */
    public static int currentItemType = -1;
    /**
     * Defaults to 0, so a null launch intent leaves it at 0 and onCreate opens the level page. An
     * intent without the extra yields -1, and the page closes instead.
     */
    private int itemType = 0;
    private PageFragment fragment = null;
    private String title="";
    private Toolbar toolbar;
    /**
     * Non-null only once setupActionBar has run. onEvent skips retitling while it is null.
     */
    private ActionBar actionBar;

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Created during onCreate and released in onDestroy. It stays null for pages that finish early
     * on an unknown type.
     */
    private ActionReceiver<AchievementContainerActivity> broadcastReceiver = null;

    /**
     * Listens on the in-process local broadcast bus for the single rate action, which
     * onLocalBroadcast handles.
     */
    private void registerReceiver() {
        broadcastReceiver = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOCAL_BROADCAST_SHOW_RATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        if("ACTION_LOCAL_BROADCAST_SHOW_RATE".equals(action)) {
            // The broadcast is ignored while paused. When the rate check returns true,
            // MainActivity's shared dialogCheckEnabled flag is cleared.
            if(!paused) {
                ShadowActivity activity = this;
                if(MainActivity.checkRateDialog(activity)) {
                    MainActivity.dialogCheckEnabled = false;
                }
            }
        }
    }

    private void setupActionBar() {
        // Uses the toolbar looked up by initToolbar, so this must run after it.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        StepUtils.removeViewIfSmallScreen(this, R.id.ad_layout);
    }

    /**
     * 启动成就页面
     *
     * @param itemType 参见{@code AchievementListFragment}
     */
    public static void start(Context context, int itemType) {
        Intent intent = new Intent(context, AchievementContainerActivity.class);
        intent.putExtra("key_item_type", itemType);
        StepUtils.startActivitySafe(context, intent);
    }

    /**
     * Accepts only types 0 to 4 and silently ignores anything else. Type 13, which onCreate also
     * handles, has to be launched through start.
     */
    public static void startIfValid(Context context, int itemType) {
        if (itemType == 0 ||
                itemType == 1 ||
                itemType == 2 ||
                itemType == 3 ||
                itemType == 4
                ){
            start(context, itemType);
        }
    }


    @Override
    public String getPageName() {
        return title;
    }

    @Override
    public void onBackPressed() {
        // A fragment that reports it consumed the back press keeps the activity open.
        PageFragment fragment = this.fragment;
        if (fragment != null && fragment.handlesBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            itemType = intent.getIntExtra("key_item_type", -1);
        }
        switch (itemType) {
            case 0:
                this.fragment = new LevelFragment();
                title = "成就页_LEVEL";
                break;
            case 1:
                AchievementListFragment listFragmentSteps = new AchievementListFragment();
                this.fragment = listFragmentSteps;
                // Cases 1 to 4 share one list fragment class and differ only in the type given to
                // setType and the page name.
                listFragmentSteps.setType(itemType);
                title = "成就页_STEPS";
                break;
            case 2:
                AchievementListFragment listFragmentCombo = new AchievementListFragment();
                this.fragment = listFragmentCombo;
                listFragmentCombo.setType(itemType);
                title = "成就页_COMBO";
                break;
            case 3:
                AchievementListFragment listFragmentDays = new AchievementListFragment();
                this.fragment = listFragmentDays;
                listFragmentDays.setType(itemType);
                title = "成就页_DAYS";
                break;
            case 4:
                AchievementListFragment listFragmentDistance = new AchievementListFragment();
                this.fragment = listFragmentDistance;
                listFragmentDistance.setType(itemType);
                title = "成就页_DISTANCE";
                break;
            // Type 13 sets a flag through ShowFlags and uses the second list fragment, which is
            // given no type.
            case 13:
                ShowFlags.set(this, true);
                this.fragment = new AchievementListFragment2();
                title = "新成就页";
                break;
            default:
                // Returning here skips the layout, receiver registration and currentItemType.
                // onDestroy still runs with broadcastReceiver null and sets currentItemType to -1.
                finish();
                return;
        }
        currentItemType = itemType;
        // The layout must be set before initToolbar and the transaction, which look up
        // R.id.toolbar and R.id.fl_container inside it.
        setContentView(R.layout.activity_achievement_container);
        initToolbar();
        registerReceiver();

        setupActionBar();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, fragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        currentItemType = -1;
        super.onDestroy();

        // The null check covers pages that finished early without a receiver. Nulling the field
        // after unregistering makes a repeated call do nothing.
        if(broadcastReceiver!=null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PageFragment fragment = this.fragment;
        // When the fragment claims menu handling, this returns false without acting on the item,
        // so home does not close the page.
        if (fragment != null && fragment.handlesOptionsItem()) {
            return false;
        }

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onEvent(PageFragment.PageEvent event) {
        // 257: update the title from a string resource id, 258: close the page
        switch (event.code) {
            case 257:
                if (actionBar != null) {
                    // event.data must be an Integer string resource id. The text is uppercased,
                    // given a typeface span named by R.string.roboto_medium, and set on both the
                    // activity and the action bar.
                    Spanned html = StepUtils.applyTypefaceSpan(getString((Integer)event.data).toUpperCase(),getString(R.string.roboto_medium));
                    setTitle(html);
                    actionBar.setTitle(html);
                }
                break;
            case 258:
                finish();
                break;
        }
    }
}
