/*
 * Debug screen for triggering achievement displays by hand. Four text fields and four check boxes
 * edit locked values and lock flags kept as static fields in StepSyncState, writing each change
 * straight back. A type radio group rebuilds a value radio group from that type's AchievementData
 * level names. Two buttons pass the selected type and level index either to
 * StepUtils.showAchievement or to GetAchievementActivity.launchWithValue. onCreate must inflate
 * the layout before bindViews, and bindViews must run before setupListeners, which dereferences
 * every view.
 */
package steptracker.stepcounter.pedometer.external.achievement.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import achievement.AchievementData;

import app.util.StepUtils;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import stats.StepSyncState;

public class DebugShowAchievementActivity extends ShadowActivity implements View.OnClickListener {
    CheckBox cbLastSteps;
    CheckBox cbLastCombos;
    CheckBox cbLastDays;
    CheckBox cbLastDistance;
    EditText etLastSteps;
    EditText etLastCombos;
    EditText etLastDays;
    EditText etLastDistance;
    RadioGroup rgType;
    RadioGroup rgValue;
    Button btnShowNotify;
    Button btnShowPage;

    private void bindViews() {
        cbLastSteps = (CheckBox) findViewById(R.id.cb_last_steps);
        cbLastCombos = (CheckBox) findViewById(R.id.cb_last_combos);
        cbLastDays = (CheckBox) findViewById(R.id.cb_last_days);
        cbLastDistance = (CheckBox) findViewById(R.id.cb_last_distance);
        etLastSteps = (EditText) findViewById(R.id.et_last_steps);
        etLastCombos = (EditText) findViewById(R.id.et_last_combos);
        etLastDays = (EditText) findViewById(R.id.et_last_days);
        etLastDistance = (EditText) findViewById(R.id.et_last_distance);
        rgType = (RadioGroup) findViewById(R.id.rg_type);
        rgValue = (RadioGroup) findViewById(R.id.rg_value);

        btnShowNotify = (Button) findViewById(R.id.btn_show_achieve_notify);
        btnShowPage = (Button) findViewById(R.id.btn_show_achieve_page);
    }

    /**
     * Maps the checked type button to 1 to 4. Any other id, including -1 when nothing is checked,
     * yields 0.
     */
    private int getTypeFromId(int resId) {
        if (resId == R.id.rb_daily) {
            return 1;
        } else if (resId == R.id.rb_combo) {
            return 2;
        } else if (resId == R.id.rb_total_days) {
            return 3;
        } else if (resId == R.id.rb_total_distance) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Inverts the id scheme of populateValues, where each button gets rgValue's id plus 1000 plus
     * its index. With a group id of 5000, id 6002 gives 2. With nothing checked the id is -1, the
     * difference is negative, and 0 is returned.
     */
    private int getValueFromId(int resId) {
        int value = resId - (rgValue.getId() + 1000);
        if(value<0) {
            return 0;
        }
        return value;
    }

    private void setupListeners() {
        // Each field is seeded before its watcher is attached, so the initial setText does not
        // write back into StepSyncState.
        etLastSteps.setText(String.valueOf(StepSyncState.lockedSteps));
        etLastSteps.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field keeps the previous value rather than clearing it.
                if(editable.length()==0) {
                    return;
                }
                try {
                    // The text is parsed as a double and then cast, so input such as 12.7 stores
                    // 12. Text that fails to parse is swallowed and leaves the old value in place.
                    StepSyncState.lockedSteps = (int)Double.parseDouble(editable.toString());
                }catch(Throwable t) {

                }
            }
        });

        etLastCombos.setText(String.valueOf(StepSyncState.lockedRank));
        etLastCombos.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()==0) {
                    return;
                }
                try {
                    StepSyncState.lockedRank = (int)Double.parseDouble(editable.toString());
                }catch(Throwable t) {

                }
            }
        });

        etLastDays.setText(String.valueOf(StepSyncState.lockedActiveDays));
        etLastDays.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()==0) {
                    return;
                }
                try {
                    StepSyncState.lockedActiveDays = (int)Double.parseDouble(editable.toString());
                }catch(Throwable t) {

                }
            }
        });

        // This field is paired with lockedCalories and, unlike the other three, stores the parsed
        // double without truncation.
        etLastDistance.setText(String.valueOf(StepSyncState.lockedCalories));
        etLastDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()==0) {
                    return;
                }
                try {
                    StepSyncState.lockedCalories = Double.parseDouble(editable.toString());
                }catch(Throwable t) {

                }
            }
        });



        // Check boxes are likewise set before their listeners, so only user toggles change the
        // lock flags.
        cbLastSteps.setChecked(StepSyncState.stepsLocked);
        cbLastSteps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                StepSyncState.stepsLocked = isChecked;
            }
        });
        cbLastCombos.setChecked(StepSyncState.rankLocked);
        cbLastCombos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                StepSyncState.rankLocked = isChecked;
            }
        });
        cbLastDays.setChecked(StepSyncState.activeDaysLocked);
        cbLastDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                StepSyncState.activeDaysLocked = isChecked;
            }
        });
        cbLastDistance.setChecked(StepSyncState.caloriesLocked);
        cbLastDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                StepSyncState.caloriesLocked = isChecked;
            }
        });

        // Choosing a type rebuilds the value list. Until a type is chosen, the value group stays
        // empty.
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int resId) {
                populateValues(resId);
            }
        });

        btnShowPage.setOnClickListener(this);
        // The activity handles both buttons itself in onClick, telling them apart by view id.
        btnShowNotify.setOnClickListener(this);
    }

    private void populateValues(int resId) {
        int type = getTypeFromId(resId);
        // Old buttons are removed first so their ids cannot clash with the rebuilt ones. If load
        // returns null, the group is left empty.
        rgValue.removeAllViews();
        AchievementData data = AchievementData.load(this, type);
        if (data != null) {
            for (int i = 0; i < data.levelNames.length; i++) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setText(data.levelNames[i]);
                // The offset of 1000 from the group id encodes the level index, which
                // getValueFromId decodes.
                radioButton.setId(rgValue.getId()+1000+i);
                rgValue.addView(radioButton);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.btn_show_achieve_notify) {
            // Both buttons read the selections at click time. An unset selection falls back to
            // type 0 or value 0.
            int type = getTypeFromId(rgType.getCheckedRadioButtonId());
            int vlaue = getValueFromId(rgValue.getCheckedRadioButtonId());

            StepUtils.showAchievement(this, type, vlaue);
        } else if (vid == R.id.btn_show_achieve_page) {
            int type = getTypeFromId(rgType.getCheckedRadioButtonId());
            int vlaue = getValueFromId(rgValue.getCheckedRadioButtonId());
            GetAchievementActivity.launchWithValue(this, type, vlaue, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_show_achievement);

        bindViews();
        setupListeners();
    }
}
