/*
 * Shows a help list opened with a source tag, led by a dismissable apology row. onCreate stores
 * the from extra, builds the items and binds a PrefItemAdapter, which sends taps back through
 * bind. Each row's max-width slot holds a RateItemType ordinal. Any tap on the apology row logs a
 * close event and finishes the activity. Row-body taps on other rows toggle hidden flags and log
 * the row's hint. Button taps record an answer in the item's position field and log events
 * labelled with the row's hint.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.AppBinder;
import adapters.PrefItemAdapter;

import app.model.ListItem2;

import app.util.ErrorLogger;
import app.util.ConfigManager;

import config.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;
import steptracker.stepcounter.pedometer.widgets.CatchLinearLayoutManager;

public class LowRateInstructionActivity extends BaseActivity implements AppBinder {

    RecyclerView instructionList;
    List<ListItem2> items;
    PrefItemAdapter adapter;
    /**
     * Read from the from extra in onCreate and used only as the label of the show event; it is
     * null when the caller left the extra out.
     */
    private String fromSource;

    private void initViews() {
        instructionList = (RecyclerView) findViewById(R.id.instruction_list);
    }

    private void initItems() {
        items = new ArrayList<>();
        fillItems(items);
    }

    /**
     * The stop-counting row is always added here, and the first help row starts with its hidden
     * flag false. The list opens with the apology row (state 36) and ends with a blank row (state
     * 37).
     */
    private void fillItems(List<ListItem2> items) {
        items.clear();

        ListItem2 item = new ListItem2();
        item.setState(36);
        // This type makes bind close the screen on any tap on this row, whether or not extra is
        // set.
        item.setMaxWidth(RateItemType.SORRY_FOR_MEET_YOUR_EXCEPTIONS.ordinal());
        items.add(item);

        ListItem2 instruction = new ListItem2();
        instruction.hint = "how";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_profile);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setHidden(false);
        instruction.setScale(16f);
        instruction.setDescription(getString(R.string.how_to_ins_title));
        instruction.setSummary(getText(R.string.how_to_ins_content));
        instruction.setMaxWidth(RateItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "stop";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_stops);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.stop_counting_ins_title));
        instruction.setSummary(getText(R.string.stop_counting_ins_content));
        // Only this row is STOP_COUNT_CLICK; it always sits at index 2, because nothing before it
        // is added conditionally.
        instruction.setMaxWidth(RateItemType.STOP_COUNT_CLICK.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "shake";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_counting_shake);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.shake_phone_title));
        instruction.setSummary(getText(R.string.shake_phone_content));
        instruction.setMaxWidth(RateItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "drive";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_counting);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.in_car_steps_ins_title));
        instruction.setSummary(getText(R.string.in_car_steps_ins_content));
        instruction.setMaxWidth(RateItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "accuracy";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_accuracy);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.accuracy_ins_title));
        instruction.setSummary(getText(R.string.accuracy_ins_content));
        instruction.setMaxWidth(RateItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "suggest";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_placement);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.placement_ins_title));
        instruction.setSummary(getText(R.string.placement_ins_content));
        instruction.setMaxWidth(RateItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "save";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_battery);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.battery_saving_ins_title));
        instruction.setSummary(getText(R.string.battery_saving_ins_content));
        instruction.setMaxWidth(RateItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "privacy";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_privacy);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.privacy_ins_title));
        instruction.setSummary(getText(R.string.privacy_ins_content));
        instruction.setMaxWidth(RateItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "cal";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_calories);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.calories_distance_time_ins_title));
        instruction.setSummary(getText(R.string.calories_distance_time_ins_content));
        instruction.setMaxWidth(RateItemType.DEFAULT.ordinal());
        items.add(instruction);

        instruction = new ListItem2();
        instruction.hint = "goal";
        instruction.setState(11);
        instruction.setMinWidth(R.drawable.ic_step_goal);
        instruction.setAlpha(0.5f);
        instruction.setSize(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        instruction.setDescription(getString(R.string.goal_ins_title));
        instruction.setSummary(getText(R.string.goal_ins_content));
        instruction.setMaxWidth(RateItemType.DEFAULT.ordinal());
        items.add(instruction);

        // Trailing row with no text, hint or type set.
        instruction = new ListItem2();
        instruction.setState(37);
        items.add(instruction);
    }

    /**
     * Only the list and the feedback link are wired up here, with no toolbar setup. Registering
     * this activity as the listener routes row taps into bind.
     */
    private void setupViews() {
        adapter = new PrefItemAdapter(this, items);
        adapter.setListener(this);
        instructionList.setAdapter(adapter);

        instructionList.setLayoutManager(new CatchLinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Logs the tap, then opens feedback with the source tag low, the same tag rb_3 uses in
        // bind.
        findViewById(R.id.tv_feedback).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ErrorLogger.trackEventSimple(LowRateInstructionActivity.this, "rate_low_fdback", "");
                MyFeedbackActivity.Companion.start(LowRateInstructionActivity.this, "low");
            }
        });
    }

    /**
     * Passes from under the key that onCreate reads, and starts the activity with
     * context.startActivity directly.
     */
    public static void start (Context context, String from) {
        Intent intent = new Intent(context, LowRateInstructionActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        // Fixed page label returned for the BaseActivity getPageName override.
        return "低星说明页面";
    }

    /**
     * Scrolls only when the row is not laid out or not fully on screen; isViewPartiallyVisible is
     * called with completelyVisible true.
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
        // Example: ordinal 2 gives SORRY_FOR_MEET_YOUR_EXCEPTIONS, while 3 or -1 give DEFAULT.
        RateItemType rateItemType = RateItemType.fromOrdinal(item.getMaxWidth());
        boolean hide = item.isHidden();
        switch (rateItemType) {
            case STOP_COUNT_CLICK:
                // Only a tap on ll_content, made while the flag is already true, records that stop
                // counting was clicked.
                if (hide && extra != null && extra instanceof View &&
                        ((View)extra).getId() == R.id.ll_content) {
                    ConfigManager cm = ConfigManager.getInstance(this);
                    cm.setStopCountingClicked(this, true);
                }
                break;
        }

        // The apology row enters this branch even when extra is null, so a plain tap on it closes
        // the screen rather than toggling.
        if (extra != null || rateItemType == RateItemType.SORRY_FOR_MEET_YOUR_EXCEPTIONS) {
            String event = "";
            if (rateItemType == RateItemType.SORRY_FOR_MEET_YOUR_EXCEPTIONS) {
                ErrorLogger.trackEventSimple(this, "rate_low_close", "");
                // Closes without any adapter update, since the screen is going away.
                finish();
            } else if (extra instanceof View) {
                int id = ((View) extra).getId();
                if (id == R.id.tv_yes) {
                    item.position = 1;
                    event = "rate_low_yes";
                } else if (id == R.id.tv_no) {
                    item.position = 2;
                    event = "rate_low_no";
                } else if (id == R.id.rb_1) {
                    item.position = 3;
                    event = "lrate_no_complicated";
                } else if (id == R.id.rb_2) {
                    item.position = 3;
                    event = "lrate_no_notwork";
                } else if (id == R.id.rb_3) {
                    item.position = 3;
                    event = "lrate_no_other";
                }
                // An empty event is skipped as well, so taps on unlisted ids log nothing.
                if (id != R.id.ll_content && !TextUtils.isEmpty(event) && !TextUtils.isEmpty(item.hint))
                    ErrorLogger.trackEventSimple(this, event, (String) item.hint);
                adapter.notifyItemChanged(position);
                if (id == R.id.rb_3)
                    MyFeedbackActivity.Companion.start(this, "low");
            }
        } else {
            // Toggle the tapped item and collapse every other one
            item.setHidden(!hide);
            adapter.notifyItemChanged(position);
            // Logged on every row-body tap, whether the flag is set or cleared, with the row's
            // hint as the label.
            ErrorLogger.trackEventSimple(this, "rate_low_click", (String) item.hint);
            // Iterates by the adapter's count while indexing items, so both must have the same
            // size.
            for (int i = 0; i < adapter.getItemCount(); i++)
                if (i != position) {
                    ListItem2 item2 = items.get(i);
                    if (item2.isHidden()) {
                        item2.setHidden(false);
                        adapter.notifyItemChanged(i);
                    }
                }
            // Scrolls only when the flag changed from false to true. The post delays the scroll
            // until after this tap's notifications have been issued.
            if (!hide) {
                instructionList.post(new Runnable() {
                    @Override
                    public void run() {
                        ensureVisible(position);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low_rate_instruction);

        // Read before the list is built; it is used only for the show event at the end of
        // onCreate.
        fromSource = getIntent().getStringExtra("from");

        // initViews must follow setContentView, and setupViews must follow initItems, because the
        // adapter is created over items.
        initViews();

        initItems();

        setupViews();

        ErrorLogger.trackEventSimple(this, "rate_low_show", fromSource);
    }

    /**
     * MAX is 3 here, so only ordinals 0 to 2 decode to their own constants.
     */
    public enum RateItemType {
        DEFAULT,
        STOP_COUNT_CLICK,
        SORRY_FOR_MEET_YOUR_EXCEPTIONS,
        MAX;

        /**
         * Filled on first lookup, so values() is called only once.
         */
        private static RateItemType[] cachedValues = null;
        public static RateItemType fromOrdinal(int value) {
            if (cachedValues == null)
                cachedValues = values();
            // Any value from 0 up to MAX.ordinal() minus 1 picks its own constant; anything else
            // falls back to DEFAULT.
            return value < MAX.ordinal() && value >= DEFAULT.ordinal() ? cachedValues[value] : DEFAULT;
        }
    }

}
