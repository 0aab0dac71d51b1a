/*
 * Sets the title from getTitleText in onActivityCreated, and again in onHiddenChanged whenever the fragment becomes visible.
 */
package app.today;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseTitleFragment extends BaseFragment {

    public boolean isFullScreen() {
        return false;
    }

    public void onPageShown() {
    }

    public abstract CharSequence getTitleText(Context context);

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        setTitle(getTitleText(getContext()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            setTitle(getTitleText(getContext()));
        }
    }
}
