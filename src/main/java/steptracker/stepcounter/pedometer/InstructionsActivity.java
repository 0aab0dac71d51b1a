/*
 * Builds a fixed list of pedometer help entries and shows it in a RecyclerView. The adapter
 * reports taps back through bind. onCreate inflates the layout, looks up the views and fills the
 * items list, then gives that list to a PrefItemAdapter, so bind and the adapter work from the
 * same entries at the same indexes. Each entry's max-width slot holds an ItemType ordinal, which
 * bind decodes to choose per-type behaviour. A tap on a row body toggles that row's hidden flag,
 * clears the flag on every other row and scrolls the row into view. A tap on an answer button
 * records a choice in the item's position field and logs an analytics event.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.AppBinder;
import adapters.PrefItemAdapter;

import app.model.ListItem2;

import app.util.ErrorLogger;
import app.util.ConfigManager;
import app.util.StepUtils;

import config.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;
import steptracker.stepcounter.pedometer.widgets.CatchLinearLayoutManager;

public class InstructionsActivity extends BaseActivity implements AppBinder{
    private Toolbar toolbar;
    private ActionBar actionBar;
    RecyclerView instructionList;
    /**
     * bind indexes into this list with positions reported by the adapter, so its order and size
     * must match what the adapter shows.
     */
    List<ListItem2> items;
    PrefItemAdapter adapter;

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        instructionList = (RecyclerView) findViewById(R.id.instruction_list);
    }

    private void initItems() {
        items = new ArrayList<>();
        fillItems(items);
    }

    /**
     * Clears the list first, so a repeat call rebuilds it rather than appending to it. Every help
     * row gets state 11, the same up/down arrow drawables, alpha 0.5 and a title/summary pair.
     * Only the first row also starts with its hidden flag set and a scale of 16. The stop-counting
     * row depends on a ConfigManager check, so every later row's position shifts by one with that
     * result.
     */
    private void fillItems(List<ListItem2> items) {
        items.clear();
        ListItem2 instruction = new ListItem2();
        instruction.hint = "how";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_profile);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setHidden(true);
        instruction.setScale(16f);
        instruction.setDescription(getString(R.string.how_to_ins_title));
        instruction.setSummary(getText(R.string.how_to_ins_content));
        // The ItemType ordinal is stored in the max-width slot; bind reads it back with
        // getMaxWidth and ItemType.fromOrdinal.
        instruction.setMaxWidth(ItemType.DEFAULT.ordinal());
        items.add(instruction);

        // When this check returns false the row is skipped, and the list then has no
        // STOP_COUNT_CLICK item at all.
        if (ConfigManager.getInstance(this).shouldShowStopCounting(this, true)) {
            instruction = new ListItem2();
            instruction.hint = "stop";
            instruction.setState(11);
            instruction.setMinWidth(R.drawable.ic_stops);
            instruction.setAlpha(0.5f);
            instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
            instruction.setDescription(getString(R.string.stop_counting_ins_title));
            instruction.setSummary(getText(R.string.stop_counting_ins_content));
            // Only this row is tagged STOP_COUNT_CLICK, which makes bind record a flag in
            // ConfigManager when its ll_content child is tapped while its hidden flag is set.
            instruction.setMaxWidth(ItemType.STOP_COUNT_CLICK.ordinal());
            items.add(instruction);
        }

        instruction = new ListItem2();
        instruction.hint = "shake";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_counting_shake);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.shake_phone_title));
        instruction.setSummary(getText(R.string.shake_phone_content));
        instruction.setMaxWidth(ItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "drive";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_counting);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.in_car_steps_ins_title));
        instruction.setSummary(getText(R.string.in_car_steps_ins_content));
        instruction.setMaxWidth(ItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "accuracy";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_accuracy);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.accuracy_ins_title));
        instruction.setSummary(getText(R.string.accuracy_ins_content));
        instruction.setMaxWidth(ItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "suggest";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_placement);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.placement_ins_title));
        instruction.setSummary(getText(R.string.placement_ins_content));
        instruction.setMaxWidth(ItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "save";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_battery);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.battery_saving_ins_title));
        instruction.setSummary(getText(R.string.battery_saving_ins_content));
        instruction.setMaxWidth(ItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "privacy";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_privacy);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.privacy_ins_title));
        instruction.setSummary(getText(R.string.privacy_ins_content));
        instruction.setMaxWidth(ItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "cal";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_calories);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.calories_distance_time_ins_title));
        instruction.setSummary(getText(R.string.calories_distance_time_ins_content));
        instruction.setMaxWidth(ItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "goal";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_step_goal);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.goal_ins_title));
        instruction.setSummary(getText(R.string.goal_ins_content));
        instruction.setMaxWidth(ItemType.DEFAULT.ordinal());
        items.add(instruction);

        // Trailing row with a different state and no title, summary, hint or type set; it is still
        // counted by the collapse loop in bind.
        instruction = new ListItem2();
        instruction.setState(35);
        items.add(instruction);
    }

    /**
     * Requires initViews and initItems to have run first, because it uses toolbar, instructionList
     * and items. Setting this activity as the adapter's listener is what routes row taps into
     * bind.
     */
    private void setupViews() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title text is wrapped by StepUtils.applyTypefaceSpan together with the
            // roboto_regular font name string.
            actionBar.setTitle(StepUtils.applyTypefaceSpan(getString(R.string.instructions),
                    getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        adapter = new PrefItemAdapter(this, items);
        adapter.setListener(this);
        instructionList.setAdapter(adapter);

        instructionList.setLayoutManager(new CatchLinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // The tap is logged first, then the feedback screen opens with the source tag instruct.
        findViewById(R.id.tv_still_have_problem).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ErrorLogger.trackEventSimple(InstructionsActivity.this, "instruct_fdback_click", "");
                MyFeedbackActivity.Companion.start(InstructionsActivity.this, "instruct");
            }
        });
    }

    /**
     * Puts showAds under key_show_ads and launches through StepUtils.startActivitySafe; nothing in
     * this class reads the extra back.
     */
    public static void start (Context context, boolean showAds) {
        Intent intent = new Intent(context, InstructionsActivity.class);
        intent.putExtra("key_show_ads", showAds);
        StepUtils.startActivitySafe(context, intent);
    }

    @Override
    public String getPageName() {
        // Fixed page label returned for the BaseActivity getPageName override.
        return "说明页面";
    }

    /**
     * findViewByPosition returns null when the row is not laid out. isViewPartiallyVisible with
     * completelyVisible true is false unless the whole row is on screen. So the list scrolls when
     * the row is missing or clipped, and stays still when the row is already fully shown.
     */
    public void ensureVisible(int position) {
        RecyclerView.LayoutManager layoutManager = instructionList.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(position);
            if (view == null || !layoutManager.isViewPartiallyVisible(view, true, true))
                layoutManager.scrollToPosition(position);
        }
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, final int position, Object extra) {
        if (position < 0 || position >= items.size()) return;
        ListItem2 item = items.get(position);
        // Example: ordinal 1 gives STOP_COUNT_CLICK, while 0, 2 or any negative value give
        // DEFAULT.
        ItemType rateItemType = ItemType.fromOrdinal(item.getMaxWidth());
        // Read before any change, so every branch below acts on the flag as it was before this
        // tap.
        boolean hide = item.isHidden();
        switch (rateItemType) {
            case STOP_COUNT_CLICK:
                // Only a tap on the ll_content child, made while the flag is already true, marks
                // stop counting as clicked.
                if (hide && extra != null && extra instanceof View &&
                        ((View)extra).getId() == R.id.ll_content) {
                    ConfigManager cm = ConfigManager.getInstance(this);
                    cm.setStopCountingClicked(this, true);
                }
                break;
        }

        if (extra == null) {
            // Toggle the tapped item and collapse every other one
            item.setHidden(!hide);
            adapter.notifyItemChanged(position);

            // Counts with adapter.getItemCount but indexes items, so the two sizes must agree.
            for (int i = 0; i < adapter.getItemCount(); i++)
                if (i != position) {
                    ListItem2 item2 = items.get(i);
                    if (item2.isHidden()) {
                        item2.setHidden(false);
                        adapter.notifyItemChanged(i);
                    }
                }
            // hide holds the old value, so the scroll is scheduled only when the flag goes from
            // false to true. Posting runs ensureVisible on a later pass of the UI thread's queue,
            // not while the change notifications above are still pending.
            if (!hide) {
                instructionList.post(new Runnable() {
                    @Override
                    public void run() {
                        ensureVisible(position);
                    }
                });
            }
            // Returns so that a row tap never falls through to the button handling below.
            return;
        }

        if (extra instanceof View) {
            int id = ((View)extra).getId();
            // Stays empty for ids not listed below, such as ll_content.
            String event = "";
            if (id == R.id.tv_yes) {
                // position records the answer: 1 for yes, 2 for no and 3 for any of the three
                // reasons. The row is redrawn after the chain.
                item.position = 1;
                event = "instruct_yes_click";
            }
            else if (id == R.id.tv_no) {
                item.position = 2;
                event = "instruct_no_click";
            }
            else if (id == R.id.rb_1) {
                item.position = 3;
                event = "instruct_no_complicated";
            }
            else if (id == R.id.rb_2) {
                item.position = 3;
                event = "instruct_no_notwork";
            }
            else if (id == R.id.rb_3) {
                item.position = 3;
                event = "instruct_no_other";
            }
            // Taps on ll_content are not logged, and neither are rows whose hint is empty.
            if (id != R.id.ll_content && !TextUtils.isEmpty(item.hint))
                ErrorLogger.trackEventSimple(this, event, (String) item.hint);
            adapter.notifyItemChanged(position);
            // rb_3 also opens the feedback screen, after the row has been told to refresh.
            if (id == R.id.rb_3)
                MyFeedbackActivity.Companion.start(this, "instruct_no");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the toolbar and the list.
        setContentView(R.layout.activity_instructions);

        initViews();

        // Items are built before setupViews creates the adapter over them.
        initItems();

        setupViews();

        ErrorLogger.trackEventWithLabel(this, "说明页", "instruction_show", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * DEFAULT and STOP_COUNT_CLICK are the types stored on rows; MAX only marks the upper bound of
     * the valid range.
     */
    public enum ItemType {
        DEFAULT,
        STOP_COUNT_CLICK,
        MAX;

        /**
         * Filled on first lookup, so values(), which returns a new array each call, runs only
         * once.
         */
        private static ItemType[] cachedValues = null;
        public static ItemType fromOrdinal(int value) {
            if (cachedValues == null)
                cachedValues = values();
            // Example: MAX.ordinal() is 2, so 0 and 1 map to their constants while 2, 7 or -1 fall
            // back to DEFAULT.
            return value < MAX.ordinal() && value >= DEFAULT.ordinal() ? cachedValues[value] : DEFAULT;
        }
    }

}
