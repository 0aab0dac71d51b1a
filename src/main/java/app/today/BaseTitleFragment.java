/*
 * Sets the title from getTitleText in x0, and again in O0 whenever the fragment becomes visible.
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
    public void x0(Bundle savedState) {
        super.x0(savedState);
        setTitle(getTitleText(N()));
    }

    @Override
    public void O0(boolean hidden) {
        super.O0(hidden);

        if (!hidden) {
            setTitle(getTitleText(N()));
        }
    }
}
