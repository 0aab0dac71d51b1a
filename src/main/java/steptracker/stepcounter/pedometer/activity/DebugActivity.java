/*
 * Debug screen for stepping through spoken tips by index, editing the tip text and passing it on
 * to be spoken. ttsIndex selects the tip key. The previous and next buttons move it with
 * wrap-around between 0 and maxIndex, and the dropdown sets it directly; each change refreshes the
 * label and the editable text. Speaking records the current index as lastSpokenIndex, which is
 * passed back to TipsProvider whenever tip text is fetched.
 */
package steptracker.stepcounter.pedometer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.util.DebugDialogs;
import app.util.TipsProvider;
import app.util.WorkoutUtils;

import java.util.Locale;

import steptracker.stepcounter.pedometer.BaseActivity;

public class DebugActivity extends BaseActivity implements View.OnClickListener {

    int ttsIndex = 0;
    /**
     * Stays -1 until the first tip is spoken.
     */
    int lastSpokenIndex = -1;
    /**
     * Highest index the previous and next buttons reach before wrapping around.
     */
    int maxIndex = 27;

    TextView indexView;
    EditText valueEdit;

    private void bindViews() {
        indexView = findViewById(R.id.tv_tts_index);
        valueEdit = findViewById(R.id.tv_tts_value);
    }

    private void showCurrent() {
        indexView.setText(String.format(Locale.getDefault(),"%s %d", TipsProvider.keyName(ttsIndex), ttsIndex));
        valueEdit.setText(TipsProvider.getTip(this, lastSpokenIndex, ttsIndex));
    }

    private void speakText() {
        String value = valueEdit.getText().toString();
        // Passes the field's current text, including any edits, rather than the provider's
        // original tip.
        WorkoutUtils.appendSpoken(this, value, false, null);
        lastSpokenIndex = ttsIndex;
    }

    private void showSelector(View anchor, String[] displayItems, int selectedIndex) {
        // The chosen dropdown position becomes the new index and the display is refreshed.
        DebugDialogs.showDropDown(this, anchor, displayItems, selectedIndex, index -> {
            ttsIndex = index;
            updateDisplay();
        });
    }

    private void updateDisplay(){
        indexView.setText(String.format(Locale.getDefault(),"%s %d", TipsProvider.keyName(ttsIndex), ttsIndex));
        valueEdit.setText(TipsProvider.getTip(this, lastSpokenIndex, ttsIndex));
    }

    @Override
    public String getPageName() {
        return "Debug";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tts_index:
                showSelector(indexView, TipsProvider.tipKeys, ttsIndex);
                return;
            case R.id.btn_prev_tts:
                // Decrements first and then wraps: at 0 it becomes -1, which is replaced by 27.
                ttsIndex = (--ttsIndex < 0) ? maxIndex : ttsIndex;
                updateDisplay();
                return;
            case R.id.btn_reload_tts:
                // Reloads the provider's text for the current index, discarding edits, without
                // moving the index.
                valueEdit.setText(TipsProvider.getTip(this, lastSpokenIndex, ttsIndex));
                return;
            case R.id.btn_say_tts:
                speakText();
                return;
            case R.id.btn_next_tts:
                // At 27 the increment gives 28, which is past maxIndex, so it wraps to 0.
                ttsIndex = (++ttsIndex > maxIndex) ? 0 : ttsIndex;
                updateDisplay();
                return;
            default:
                return;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        bindViews();
        showCurrent();
    }
}
