/*
 * Step 1/2 waiting screen that shows the step label and a restyled tip. Both the download button
 * and the tip call openPlayStore on the host. The two clicks log different events ("click down"
 * and "click down tip") under the same screen name, and views come from a lazily built id cache.
 */
package app.welvabex.ui;

import app.tts.ConfigStore;
import app.tts.IdRes;
import app.tts.StringRes;
import app.tts.ViewRes;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zj.lib.tts.ui.notts.WelvaBexActivity;

import java.util.HashMap;

import kotlin.text.StringsKt;

public final class Step1WaitingFragment extends BaseStepFragment {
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
                // Both listeners skip openPlayStore when no host activity is found, but they still
                // log.
                WelvaBexActivity activity = Step1WaitingFragment.this.getNotFoundActivity();
                if (activity != null) {
                    activity.openPlayStore();
                }
                ConfigStore.getInstance().logEvent("TTSNotFoundStep1WaitingFragment", "click down");
            }
        });
        ((TextView) getView(ViewRes.tv_engine_not_found_tip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WelvaBexActivity activity = Step1WaitingFragment.this.getNotFoundActivity();
                if (activity != null) {
                    activity.openPlayStore();
                }
                ConfigStore.getInstance().logEvent("TTSNotFoundStep1WaitingFragment", "click down tip");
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
        return IdRes.fragment_step1_waiting;
    }

    @Override
    public void setupViews() {
        TextView textView = (TextView) getView(ViewRes.tv_step);
        textView.setText(getString(StringRes.step_x, "1/2"));
        String string = getString(StringRes.continue_installation_manually);
        // The tip view also works as a link: besides the styled text set here, initListeners gives
        // it the same action as the download button.
        TextView textView2 = (TextView) getView(ViewRes.tv_engine_not_found_tip);
        // Bold parts of the text are shown as blue underlined links.
        textView2.setText(Html.fromHtml(StringsKt.replace(StringsKt.replace(string, "<b>", "<font color='#004AFF'><u>", false), "</b>", "</u></font>", false)));
        // The listeners are wired after the texts are set, and the show event is logged last.
        initListeners();
        ConfigStore.getInstance().logEvent("TTSNotFoundStep1WaitingFragment", "show");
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

        public final Step1WaitingFragment newInstance() {
            return new Step1WaitingFragment();
        }
    }
}
