/*
 * Shows a dialog with two options, more engines and choose engine, each calling back to a listener
 * the host sets before the dialog builds its view; a tap first closes the dialog, then runs that
 * option's listener.
 */
package app.tts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.kaixin.zouzou.R;

/**
 * The "can't hear the voice" dialog: get more engines, or choose another installed engine.
 */
public class AdOptions extends DialogFragment {
    private View.OnClickListener moreEnginesListener;
    private View.OnClickListener chooseEngineListener;

    public void setOnMoreEnginesClickListener(View.OnClickListener listener) {
        moreEnginesListener = listener;
    }

    public void setOnChooseEngineClickListener(View.OnClickListener listener) {
        chooseEngineListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tts_not_hear, container, false);
        // The listeners are read once here, so they must be set before the view is created;
        // setting one later does not change the click handler.
        bind(view.findViewById(R.id.tv_more_engines), moreEnginesListener);
        bind(view.findViewById(R.id.tv_choose_engine), chooseEngineListener);
        return view;
    }

    private void bind(View option, final View.OnClickListener listener) {
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with state loss allowed lets the dialog close even after its state was
                // saved; with a null listener the tap only closes it.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
