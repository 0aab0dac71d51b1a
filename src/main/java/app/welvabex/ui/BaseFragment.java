/*
 * Inflates the layout named by getLayoutId, keeps the root in rootView and records the activity
 * passed to onAttach. Subclasses supply the layout, the view setup and the cache clearing;
 * onActivityCreated runs onPreInit then setupViews, and onDestroyView runs clearViewCache after
 * the super call.
 */
package app.welvabex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.shadow.core.runtime.ShadowActivity;

public abstract class BaseFragment extends Fragment {
    protected ShadowActivity activity;
    public View rootView;

    public abstract void clearViewCache();

    public abstract int getLayoutId();

    public void onPreInit() {
    }

    public abstract void setupViews();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated without being attached to the parent; the returned view is what the
        // fragment shows.
        View inflate = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        this.rootView = inflate;
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        onPreInit();
        setupViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ShadowActivity) activity;
    }
}
