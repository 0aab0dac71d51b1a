/*
 * Presents a bottom-anchored prompt whose confirm button opens GPUpdateDesActivity. Construction
 * inflates the layout, binds the close and confirm controls and the rocket image, and then
 * installs the view. Confirm launches the activity with the constructor's context before
 * dismissing, while close only dismisses. onStart then stretches the window to full width at the
 * bottom of the screen.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import steptracker.stepcounter.pedometer.activity.GPUpdateDesActivity;

public final class GpUpdateDialog extends androidx.appcompat.app.AlertDialog {

    /**
     * Kept because the click handlers and onStart need the caller's context to launch the activity
     * and to resolve the background drawable.
     */
    private final Context context;

    private ImageView closeImage;
    private TextView confirmButton;
    private ImageView backgroundImage;
    private ImageView rocketImage;

    public GpUpdateDialog(Context context) {
        super(context, R.style.BottomUpDialog);
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_guide_update_gp_version, null);
        initViews(root);
        setView(root);
    }

    private final void initViews(View root) {
        View iconView = root.findViewById(R.id.iv_close);
        closeImage = (ImageView) iconView;
        View closeButton = root.findViewById(R.id.tv_confirm_button);
        confirmButton = (TextView) closeButton;

        View bgView = root.findViewById(R.id.iv_bg);
        backgroundImage = (ImageView) bgView;

        View rocketView = root.findViewById(R.id.iv_rocket);
        rocketImage = (ImageView) rocketView;
        Drawable rocket = context.getResources().getDrawable(R.mipmap.ic_rocket);
        // Auto-mirroring flips the rocket when the layout direction is right-to-left.
        rocket.setAutoMirrored(true);
        rocketImage.setImageDrawable(rocket);

        // Outside touches are ignored while the back key can still cancel, so the prompt closes
        // only through its buttons or back.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        closeImage.setOnClickListener(view -> onCloseClick(this, view));
        confirmButton.setOnClickListener(view -> onConfirmClick(this, view));
    }

    private static final void onCloseClick(GpUpdateDialog dialog, View view) {
        dialog.dismiss();
    }

    private static final void onConfirmClick(GpUpdateDialog dialog, View view) {
        GPUpdateDesActivity.launch(dialog.context);
        dialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.no_color));
        }
    }
}
