/*
 * Step 2/2 screen that shows the device language and a next button, which calls openSettings on
 * the host WelvaBexActivity. setupViews sets the step label, fills in the language, wires the
 * button and logs a show event. Views come from a lazily built id cache.
 */
package app.welvabex.ui;

import app.tts.ConfigStore;
import app.tts.IdRes;
import app.tts.StringRes;
import app.tts.ViewRes;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.zj.lib.tts.ui.notts.WelvaBexActivity;

import java.util.HashMap;
import java.util.Locale;

public final class Step2Fragment extends BaseStepFragment {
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
                WelvaBexActivity activity = Step2Fragment.this.getNotFoundActivity();
                if (activity != null) {
                    activity.openSettings();
                }
                ConfigStore.getInstance().logEvent("TTSNotFoundStep2Fragment", "click next");
            }
        });
    }

    private final void setupLanguageText() {
        // Nothing is read when isAdded() is false, so the label keeps its layout text.
        if (!isAdded()) {
            return;
        }
        Resources resources = getResources();
        Locale locale = resources.getConfiguration().locale;
        // A null locale also leaves the label unchanged.
        if (locale != null) {
            TextView textView = (TextView) getView(ViewRes.tv_language);
            String displayCountry = locale.getDisplayCountry();
            // The country is added in parentheses only when it has a display name, e.g.
            // "English(United States)". A locale with no country gives just "English".
            textView.setText((displayCountry.length() > 0 ? 1 : 0) != 0 ? locale.getDisplayLanguage() + "(" + locale.getDisplayCountry() + ")" : locale.getDisplayLanguage());
        }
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
        return IdRes.fragment_step2;
    }

    @Override
    public void setupViews() {
        TextView textView = (TextView) getView(ViewRes.tv_step);
        textView.setText(getString(StringRes.step_x, "2/2"));
        setupLanguageText();
        initListeners();
        ConfigStore.getInstance().logEvent("TTSNotFoundStep2Fragment", "show");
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
        // Without a root view nothing is searched or cached, so a later call still does the
        // lookup.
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

        public final Step2Fragment newInstance() {
            return new Step2Fragment();
        }
    }
}
