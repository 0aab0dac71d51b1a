/*
 * Step 2 completion screen with three actions. Test calls showMessage on the host
 * WelvaBexActivity, finish calls its onBackPressed, and the has-problem view uses the shared
 * ProblemClickListener. Each click and the show are logged under one screen name, and views come
 * from a lazily built id cache.
 */
package app.welvabex.ui;

import app.tts.ConfigStore;
import app.tts.IdRes;
import app.tts.ViewRes;

import android.view.View;
import android.widget.TextView;

import com.zj.lib.tts.ui.notts.WelvaBexActivity;

import java.util.HashMap;

public final class Step2CompleteFragment extends BaseStepFragment {
    public static final Companion Companion = new Companion();
    /**
     * Maps Integer ids to found views; getView creates it on first use, and clearViewCache empties
     * it but keeps the map.
     */
    private HashMap viewCache;

    private final void initListeners() {
        getView(ViewRes.view_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With no host activity found, the click only logs.
                WelvaBexActivity activity = Step2CompleteFragment.this.getNotFoundActivity();
                if (activity != null) {
                    activity.showMessage();
                }
                ConfigStore.getInstance().logEvent("TTSNotFoundStep2CompleteFragment", "click test");
            }
        });
        ((TextView) getView(ViewRes.tv_finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WelvaBexActivity activity = Step2CompleteFragment.this.getNotFoundActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                ConfigStore.getInstance().logEvent("TTSNotFoundStep2CompleteFragment", "click finish");
            }
        });
        // The has-problem view is optional: when getView returns null, no listener is set and
        // setup goes on.
        View view = getView(ViewRes.view_has_problem);
        if (view != null) {
            // One shared instance serves every fragment, because the listener holds no state of
            // its own.
            view.setOnClickListener(ProblemClickListener.INSTANCE);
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
        return IdRes.fragment_step2_complete;
    }

    @Override
    public void setupViews() {
        initListeners();
        ConfigStore.getInstance().logEvent("TTSNotFoundStep2CompleteFragment", "show");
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

        public final Step2CompleteFragment newInstance() {
            return new Step2CompleteFragment();
        }
    }
}
