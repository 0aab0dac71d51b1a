/*
 * Sizes every dialog built on this base in onStart to a share of the screen width, capped at 400
 * dp, with wrap-content height and a transparent window background, and wraps show and dismiss so
 * exceptions are printed instead of thrown. The subclass hook onDialogCreated is invoked from
 * onDestroyView, after the superclass has torn the view down.
 */
package app.today;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import common.util.DimenUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Share of the screen width in dp; a 360 dp screen gives 360 × 0.83 = 298.8 dp.
     */
    private float dialogWidthRatio = 0.83f;
    public Map<Integer, View> viewCache;
    
    public BaseDialogFragment() {
        super();
        viewCache = new LinkedHashMap<>();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onDialogCreated();
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            final Dialog dialog = getDialog();
            if (dialog == null) return;

            final FragmentActivity context = getActivity();
            if (context == null) return;

            // Dialog width in dp, capped at 400
            float width = DimenUtil.screenWidthDp(context) * dialogWidthRatio;
            // A 600 dp screen gives 498 dp, which is cut back to 400.
            if (width > 400.0f) width = 400.0f;
            final Window window = dialog.getWindow();
            if (window == null) return;
            
            // The width goes back to pixels; -2 is the wrap-content layout constant, so the height
            // follows the content.
            window.setLayout(DimenUtil.dpToPx(context, width), -2);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public abstract void onDialogCreated();
    
    public final void dismissSafely() {
        try {
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSafely(final FragmentManager fragmentManager) {
        try {
            this.show(fragmentManager, this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback adds the fragment under the same tag and commits allowing state loss,
            // so it still goes through after the state has been saved.
            try {
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(this, this.getClass().getSimpleName());
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
