/*
 * Holds override values for each SwitchConfig entry and builds a debug screen to edit them. Three
 * static arrays indexed by enum ordinal keep a cached value, the current override and an optional
 * callback for each switch. createSettingsView lays out one row per switch: a checkbox showing the
 * override, or the switch's own isEnabled value when there is none, plus a Reset button. Toggling
 * a checkbox stores the new value, persists it as 1 or 0 for remote-backed switches, and runs that
 * switch's callback. Reset rereads the value through AppConfig and shows it in a toast.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.core.AppConfig;
import config.SwitchConfig;

public class ToggleSettingsView {

    /**
     * Sized by Max's ordinal, so Max itself has no slot.
     */
    public static Boolean[] cachedValues = new Boolean[SwitchConfig.Max.ordinal()];
    public static Boolean[] values = new Boolean[SwitchConfig.Max.ordinal()];
    /**
     * A callback runs after its switch's value changes from either control. A null entry also
     * disables Reset for remote-backed switches.
     */
    public static Runnable[] changeCallbacks = new Runnable[SwitchConfig.Max.ordinal()];

    static {
        // Runs once when the class loads, so keyless switches already hold a value.
        loadDefaults();
    }

    public static void loadDefaults() {
        for (int i = 0; i < values.length; i++) {
            cachedValues[i] = null;
            values[i] = null;
            changeCallbacks[i] = null;
            SwitchConfig config = SwitchConfig.fromOrdinal(i);
            // Keyless switches get a fixed value from isEnabled(null); keyed switches stay null
            // until they are set.
            if (TextUtils.isEmpty(config.getKey())) {
                values[i] = config.isEnabled(null);
            }
        }
    }

    public static View createSettingsView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Object tag = buttonView.getTag();
                // The tag is the switch ordinal set on each row; views without an Integer tag are
                // ignored.
                if (tag instanceof Integer) {
                    Context context = buttonView.getContext();
                    int index = (int) tag;
                    values[index] = isChecked;
                    SwitchConfig switchConfig = SwitchConfig.fromOrdinal(index);
                    // Only remote-backed switches are written to preferences; all others keep the
                    // change in memory only.
                    if (switchConfig.isUseRemote()) {
                        StepUtils.intPref(context, switchConfig.getKey(), isChecked ? 1 : 0, -1);
                    }
                    if (changeCallbacks[index] != null) {
                        changeCallbacks[index].run();
                    }
                }
            }
        };


        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int tagInt = (int) tag;
                    Context context = v.getContext();
                    SwitchConfig switchConfig = SwitchConfig.fromOrdinal(tagInt);
                    // Cleared first so that readBoolOrDefault receives null as the current value
                    // rather than the old override.
                    values[tagInt] = null;
                    values[tagInt] = AppConfig.readBoolOrDefault(context, values[tagInt], switchConfig.isEnabled(context), switchConfig.getKey());
                    if (changeCallbacks[tagInt] != null) {
                        changeCallbacks[tagInt].run();
                    }
                    // Shows the value after the reset, such as "true" or "false".
                    Toast.makeText(context, String.valueOf(values[tagInt]), Toast.LENGTH_SHORT).show();
                }
            }
        };

        for (int i = 0; i < values.length; i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            Boolean value = values[i];
            SwitchConfig switchConfig = SwitchConfig.fromOrdinal(i);
            // With no override, the checkbox starts from the config's own value.
            if (value == null) {
                value = switchConfig.isEnabled(context);
            }

            CheckBox checkBox = new CheckBox(context);
            checkBox.setTag(i);
            checkBox.setText(switchConfig.toString());
            // The checked state is set before the listener is attached, so filling the initial
            // state neither writes preferences nor runs callbacks.
            checkBox.setChecked(value);
            checkBox.setOnCheckedChangeListener(checkedListener);
            linearLayout.addView(checkBox);
            // addView without params gives the checkbox LinearLayout params, so the cast holds.
            // Width 0 with weight 1 splits the row evenly with the button.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1;

            Button button = new Button(context);
            button.setTag(i);
            button.setText("Reset");
            button.setOnClickListener(onClickListener);
            linearLayout.addView(button);

            // Reset is disabled for keyless switches, and for remote-backed switches that have no
            // callback when the view is built.
            if (TextUtils.isEmpty(switchConfig.getKey())
                    || (switchConfig.isUseRemote() && changeCallbacks[i] == null)) {
                button.setEnabled(false);
            }

            LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            buttonLayoutParams.width = 0;
            buttonLayoutParams.weight = 1;

            layout.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return layout;
    }
}
