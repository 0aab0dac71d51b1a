package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Base of the permission guide dialogs: holds the protect row and the auto-start row with their
 * icons, which the subclass binds from its layout, and the click and checked hooks the guide
 * manager calls.
 */
public abstract class BasePermissionDialog extends androidx.appcompat.app.AlertDialog {
    public TableRow lineProtect;
    public ImageView protectIcon;
    public ImageView checkProtect;
    public TextView protectText;

    public TableRow lineAutoStart;
    public ImageView autoStartIcon;
    public ImageView checkAutoStart;
    public TextView autoStartText;

    protected BasePermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Called for the rows and the buttons of the dialog.
     */
    public abstract void handleClick(View v);

    /**
     * Shows the protect row as done.
     */
    public abstract void updateProtectIcon();
}
