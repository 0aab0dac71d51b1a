/*
 * Shows a short-lived success or failure banner inside a container that is held weakly, so the
 * presenter doesn't keep it alive. showSnackbar replaces the container's children with the
 * inflated layout and picks a message by numeric type. It then either schedules dismiss for 5
 * seconds later or, when the type has no message, removes the banner at once. dismiss clears the
 * container and cancels the pending timer. The failure layout's action button sends a local
 * broadcast before dismissing.
 */
package app.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaixin.zouzou.R;

import java.lang.ref.WeakReference;

public class SnackbarPresenter {

    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the timer posted earlier.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Once the container has been collected, both public methods do nothing.
     */
    private final WeakReference<ViewGroup> containerRef;

    public SnackbarPresenter(ViewGroup container) {
        containerRef = new WeakReference<>(container);
    }

    public void dismiss() {
        ViewGroup container = containerRef.get();
        if (container != null) {
            // Removes every child of the container, not just the banner, and cancels any pending
            // auto-dismiss.
            container.removeAllViews();
            container.removeCallbacks(dismissRunnable);
        }
    }

    public void showSnackbar(boolean success, int type, boolean isHomePage, final String actionBroadcast) {
        // Home-page calls show nothing and leave any current banner and its timer in place.
        if (isHomePage) {
            return;
        }
        ViewGroup container = containerRef.get();
        if (container != null) {
            container.removeAllViewsInLayout();
            boolean ok = false;
            LinearLayout snackLayout;
            if (success) {
                // With attachToRoot true, inflate returns the container itself, so the container
                // must be a LinearLayout, and the lookups and the tap listener below act on the
                // container.
                snackLayout = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(
                        R.layout.snack_layout_success, container, true);
                TextView tv = snackLayout.findViewById(R.id.tv_message);
                // Only types 14 and 10 have success messages; any other type leaves ok false.
                switch (type) {
                    case 14:
                        tv.setText(R.string.drive_sync_successful);
                        ok = true;
                        break;
                    case 10:
                        tv.setText(R.string.drive_login_successful);
                        ok = true;
                        break;
                    default:
                        break;
                }
            }else {
                snackLayout = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(
                        R.layout.snack_layout_fail, container, true);
                TextView tv = snackLayout.findViewById(R.id.tv_message);
                final TextView action = snackLayout.findViewById(R.id.tv_action);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only null falls back to the backup broadcast; an empty string is still
                        // sent as it is.
                        String action = actionBroadcast;
                        if (action == null) {
                            action = "ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP";
                        }
                        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent(action));
                        dismiss();
                    }
                });
                // Types 11, 12 and 13 share the network message, and 15 gets the sync-failed text;
                // any other type leaves ok false.
                switch (type) {
                    case 11:
                    case 12:
                    case 13:
                        tv.setText(R.string.drive_network_error);
                        ok = true;
                        break;
                    case 15:
                        tv.setText(R.string.drive_sync_failed);
                        ok = true;
                        break;
                    default:
                        break;
                }
            }
            // Tapping anywhere in the container closes the banner early.
            snackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // An unmatched type clears the just-inflated layout at once. A matched type restarts
            // the timer, so a second banner shown 3 s into the first still gets a full 5 s.
            if (!ok) {
                dismiss();
            }else {
                container.removeCallbacks(dismissRunnable);
                container.postDelayed(dismissRunnable, 5000);
            }
        }
    }
}
