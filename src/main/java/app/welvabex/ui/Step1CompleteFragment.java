/*
 * Step 1/2 screen whose next button asks the host WelvaBexActivity to move to step 2.
 * setupViews sets the step label, wires the button and logs a show event. Views are looked up
 * through a per-instance id cache, which the onDestroyView override clears.
 */
package app.welvabex.ui;

import app.tts.ConfigStore;
import app.tts.IdRes;
import app.tts.StringRes;
import app.tts.ViewRes;

import android.view.View;
import android.widget.TextView;

import com.zj.lib.tts.ui.notts.WelvaBexActivity;

import java.util.HashMap;

public final class Step1CompleteFragment extends BaseStepFragment {
    public static final Companion Companion = new Companion();
    /**
     * Maps Integer ids to found views; getView creates it on first use, and clearViewCache empties
     * it but keeps the map.
     */
    private HashMap viewCache;

    private final void initListeners() {
        ((TextView) getView(ViewRes.tv_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With no host activity found, the click only logs.
                WelvaBexActivity activity = Step1CompleteFragment.this.getNotFoundActivity();
                if (activity != null) {
                    activity.moveToStep2();
                }
                ConfigStore.getInstance().logEvent("TTSNotFoundStep1CompleteFragment", "click btn");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public int getLayoutId() {
        return IdRes.fragment_step1_complete;
    }

    @Override
    public void setupViews() {
        TextView textView = (TextView) getView(ViewRes.tv_step);
        textView.setText(getString(StringRes.step_x, "1/2"));
        initListeners();
        ConfigStore.getInstance().logEvent("TTSNotFoundStep1CompleteFragment", "show");
    }

    // Finds a child of the root view by id, caching the result.
    public View getView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A cached null counts as a miss, so an id that is not in the layout is searched again on
        // every call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        // Without a root view nothing is searched or cached, so a later call made once the view
        // exists still does the lookup.
        View root = getView();
        if (root == null) {
            return null;
        }
        View findViewById = root.findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    public static final class Companion {
        private Companion() {
        }

        public final Step1CompleteFragment newInstance() {
            return new Step1CompleteFragment();
        }
    }
}
