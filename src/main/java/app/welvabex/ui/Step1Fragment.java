/*
 * Step 1 screen with two choices. Download calls openPlayStore on the host WelvaBexActivity;
 * the dismiss view marks the guide as ignored and goes back. Each click and the initial show are
 * logged under one screen name, and views come from a per-instance id cache.
 */
package app.welvabex.ui;

import app.tts.ConfigStore;
import app.tts.IdRes;
import app.tts.TtsPrefs;
import app.tts.ViewRes;

import android.view.View;
import android.widget.TextView;

import com.zj.lib.tts.ui.notts.WelvaBexActivity;

import java.util.HashMap;

public final class Step1Fragment extends BaseStepFragment {
    public static final Companion Companion = new Companion();
    /**
     * Maps Integer ids to found views; getView creates it on first use, and clearViewCache empties
     * it but keeps the map.
     */
    private HashMap viewCache;

    private final void initListeners() {
        ((TextView) getView(ViewRes.tv_download)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WelvaBexActivity activity = Step1Fragment.this.getNotFoundActivity();
                if (activity != null) {
                    activity.openPlayStore();
                }
                ConfigStore.getInstance().logEvent("TTSNotFoundStep1Fragment", "click download");
            }
        });
        getView(ViewRes.view_no_matter).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The ignore flag is stored before leaving, so it is kept even when no host
                // activity is found.
                TtsPrefs.INSTANCE.setIgnoreNoTtsGuide(true);
                WelvaBexActivity activity = Step1Fragment.this.getNotFoundActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                ConfigStore.getInstance().logEvent("TTSNotFoundStep1Fragment", "click no matter");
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
        return IdRes.fragment_step1;
    }

    @Override
    public void setupViews() {
        // Sets no step label here; it only wires the two listeners and logs the show.
        initListeners();
        ConfigStore.getInstance().logEvent("TTSNotFoundStep1Fragment", "show");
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

        public final Step1Fragment newInstance() {
            return new Step1Fragment();
        }
    }
}
