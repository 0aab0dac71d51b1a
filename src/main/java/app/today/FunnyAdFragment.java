/*
 * Adds a blinking image to the menu item menu_funny_ad that forwards clicks through sendAction,
 * and shows or hides that item depending on whether ads are removed. onCreateOptionsMenu inflates the menu and
 * stores the image in funnyAdView. onPrepareOptionsMenu later decides visibility, and onDestroyOptionsMenu drops the listener and the
 * animation. Both onPrepareOptionsMenu and onDestroyOptionsMenu tolerate funnyAdView being null when onCreateOptionsMenu found no action view.
 */
package app.today;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.kaixin.zouzou.R;

import app.util.StepUtils;
import app.util.ViewHelper;

public abstract class FunnyAdFragment extends BaseTabFragment {

    /**
     * Set only by onCreateOptionsMenu when the menu item has an action view; it is null before that and again after
     * onDestroyOptionsMenu.
     */
    ImageView funnyAdView = null;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Any failure while inflating or looking up views is printed and swallowed, so funnyAdView
        // may stay null.
        try {
            inflater.inflate(R.menu.menu_funny, menu);
            MenuItem item = menu.findItem(R.id.menu_funny_ad);
            if (item != null) {
                View actionView = item.getActionView();
                if (actionView != null) {
                    funnyAdView = actionView.findViewById(R.id.iv_funny);
                    funnyAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendAction(R.id.iv_funny);
                        }
                    });
                    ViewHelper.startBlinkAnimation(funnyAdView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        if (funnyAdView != null) {
            funnyAdView.setOnClickListener(null);
            ViewHelper.stopAnimation(funnyAdView);
            funnyAdView = null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Context context = getContext();

        if (context == null) {
            return;
        }

        MenuItem item = menu.findItem(R.id.menu_funny_ad);
        if (item != null) {
            // When ads are removed the item is hidden and the blink is stopped, but the click
            // listener stays attached until onDestroyOptionsMenu clears it.
            if (StepUtils.isAdRemoved(context)) {
                item.setVisible(false);
                if (funnyAdView != null) {
                    ViewHelper.stopAnimation(funnyAdView);
                }
            } else {
                item.setVisible(true);
            }
        }
    }
}
