/*
 * Step 2/2 waiting screen. Its subtitle embeds the device language as a styled link inside the
 * download_data_x text, and both the subtitle and the download button call openSettings on the
 * host. Clicks and the initial show are logged under one screen name, and views come from a lazily
 * built id cache.
 */
package app.welvabex.ui;

import app.tts.ConfigStore;
import app.tts.IdRes;
import app.tts.StringRes;
import app.tts.ViewRes;

import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zj.lib.tts.ui.notts.WelvaBexActivity;

import java.util.HashMap;
import java.util.Locale;

public final class Step2WaitingFragment extends BaseStepFragment {
    public static final Companion Companion = new Companion();
    /**
     * Maps Integer ids to found views; getView creates it on first use, and clearViewCache empties
     * it but keeps the map.
     */
    private HashMap viewCache;

    /**
     * The subtitle is clickable too and does the same as the download button, but it is logged as
     * a separate event.
     */
    private final void initListeners() {
        ((TextView) getView(ViewRes.tv_sub_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WelvaBexActivity activity = Step2WaitingFragment.this.getNotFoundActivity();
                if (activity != null) {
                    activity.openSettings();
                }
                ConfigStore.getInstance().logEvent("TTSNotFoundStep2WaitingFragment", "click down tip");
            }
        });
        ((TextView) getView(ViewRes.tv_download)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WelvaBexActivity activity = Step2WaitingFragment.this.getNotFoundActivity();
                if (activity != null) {
                    activity.openSettings();
                }
                ConfigStore.getInstance().logEvent("TTSNotFoundStep2WaitingFragment", "click down");
            }
        });
    }

    private final void setupSubTitle() {
        // Returns before any resource access unless isAdded() is true, so the subtitle keeps its layout
        // text.
        if (!isAdded()) {
            return;
        }
        Resources resources = getResources();
        Locale locale = resources.getConfiguration().locale;
        // A null locale also leaves the subtitle as laid out.
        if (locale == null) {
            return;
        }
        String displayCountry = locale.getDisplayCountry();
        // Wraps the language name in font and underline tags, e.g. "French(France)", or just
        // "French" when there is no country name.
        String languageName = "<font color='#004AFF'><u>" + ((displayCountry.length() > 0 ? 1 : 0) != 0 ? locale.getDisplayLanguage() + "(" + locale.getDisplayCountry() + ")" : locale.getDisplayLanguage()) + "</u></font>";
        // The tagged name is the format argument, and the whole result is parsed by Html.fromHtml,
        // so the added tags style the language name.
        String subTitle = getString(StringRes.download_data_x, languageName);
        TextView textView = (TextView) getView(ViewRes.tv_sub_title);
        textView.setText(Html.fromHtml(subTitle));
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
        return IdRes.fragment_step2_waiting;
    }

    @Override
    public void setupViews() {
        TextView textView = (TextView) getView(ViewRes.tv_step);
        textView.setText(getString(StringRes.step_x, "2/2"));
        setupSubTitle();
        initListeners();
        ConfigStore.getInstance().logEvent("TTSNotFoundStep2WaitingFragment", "show");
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

        public final Step2WaitingFragment newInstance() {
            return new Step2WaitingFragment();
        }
    }
}
