/*
 * Abstract bottom sheet that guides the user through a protect row and an auto-start row. It binds
 * the two buttons and both rows, lets the subclass fill content through initContent, then asks
 * ConfigManager how the jump works to set jumpMode and its stat label. The confirm button performs
 * a click on whichever row still needs action, and suppressNextClick makes a row id arriving in
 * handleClick return early. When the sheet stops, one event sums up the first click and which
 * visible rows were checked.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.dialog.BasePermissionDialog;
import app.util2.PermissionChecker;
import app.util.ErrorLogger;
import app.util.ConfigManager;

import com.kaixin.zouzou.R;

public abstract class PermissionGuideDialog extends BasePermissionDialog {

    /**
     * Static, so shared by every instance. Each constructor overwrites jumpTypeName, and
     * statPrefix leads the stat label in onStop.
     */
    private static String sourceName = "";
    protected static String statPrefix = "";
    private static String jumpTypeName = "";

    protected boolean protectChecked = false;
    protected boolean autoStartChecked = false;
    /**
     * Set just before confirm performs a row click. If that click reaches handleClick, the row is
     * still marked checked, but the call returns before the first-click bookkeeping, so the press
     * counts as the confirm's.
     */
    protected boolean suppressNextClick = false;
    /**
     * Cleared by the first handleClick call that isn't suppressed; that call's label, which is
     * empty for unknown ids, becomes firstClickName.
     */
    protected boolean firstClick = true;
    protected TextView confirmButton = null;
    // 0: 网页, 1: 直跳, 2: 厂商页面
    protected int jumpMode = 0;

    public PermissionGuideDialog(Context context, Object obj) {
        super(context, R.style.BottomUpDialog);
        View root = LayoutInflater.from(context).inflate(getLayoutResId(), null);

        confirmButton = root.findViewById(R.id.tv_confirm_button);
        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        });
        // Cancel passes through handleClick first, so the close label can be recorded as the first
        // click, then dismisses.
        root.findViewById(R.id.tv_cancel_button).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
                dismiss();
            }
        });

        // These row fields are inherited. The layout must contain both rows and their children,
        // since no null checks follow.
        lineProtect = (TableRow) root.findViewById(R.id.tr_row_1);
        protectIcon = lineProtect.findViewById(R.id.iv_protect_app);
        checkProtect = lineProtect.findViewById(R.id.iv_protect_app_check);
        protectText = lineProtect.findViewById(R.id.tv_protect_app);

        lineAutoStart = (TableRow) root.findViewById(R.id.tr_row_2);
        autoStartIcon = lineAutoStart.findViewById(R.id.iv_auto_start);
        checkAutoStart = lineAutoStart.findViewById(R.id.iv_auto_start_check);
        autoStartText = lineAutoStart.findViewById(R.id.tv_auto_start);

        // Runs after the rows are bound, so the subclass can show, hide or relabel them.
        this.initContent(context, root, obj);

        setView(root);
        // Back cancels the sheet, outside touches do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // jumpMode stays 0 unless the config reports support; it then becomes 2 with the brand
        // name when a brand page exists, else 1. Because jumpTypeName is static, every open
        // instance reports the label of the last dialog constructed.
        ConfigManager cfg = ConfigManager.getInstance(context);
        {
            String vendor = "";
            if(cfg.isSupported(context)) {
                if(cfg.hasBrandPage()) {
                    vendor = cfg.getBrandName();
                    jumpMode = 2;
                }
                else {
                    jumpMode = 1;
                }
            }
            jumpTypeName = getJumpTypeName(vendor);
        }
    }

    /**
     *  initialize dialog content
     */
    protected abstract int initContent(Context context, View root, Object obj);

    /**
     *  called when dialog opened
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
        // With only the protect row visible and already checked, the confirm button shows the done
        // text instead.
        if (lineProtect.getVisibility() == android.view.View.VISIBLE && lineAutoStart.getVisibility() == android.view.View.GONE && protectChecked) {
            confirmButton.setText(R.string.done);
        }
    }

    /**
     *  called when dialog closed
     */
    @Override
    protected void onStop() {
        super.onStop();

        {
            // Built as the close marker, then the first-click label if any, then a marker for each
            // visible checked row. For example, pressing confirm once, which checks protect, and
            // closing gives the confirm label followed by the protect marker.
            StringBuilder builder = new StringBuilder("关闭:");
            if (firstClickName.length() > 0) {
                builder.append("先").append(firstClickName);
            }
            if (lineProtect.getVisibility() == android.view.View.VISIBLE && protectChecked) {
                builder.append("点保护");
            }
            if (lineAutoStart.getVisibility() == android.view.View.VISIBLE && autoStartChecked) {
                builder.append("点自启");
            }
            ErrorLogger.trackEventSample10(getContext(), "权限引导统计",
                    statPrefix + jumpTypeName,
                    builder.toString(),
                    null);
        }
    }

    /**
     * Label of the first click that wasn't suppressed, kept for the close summary.
     */
    private String firstClickName = "";

    /**
     *  called on button click
     */
    @Override
    public void handleClick(View v) {
        String clickedName = "";
        switch (v.getId()) {
            case R.id.tr_row_1:
                markProtectChecked();
                // Also written to the static sourceName, which all instances share.
                clickedName = sourceName = "保护";
                if (suppressNextClick) {
                    suppressNextClick = false;
                    return;
                }
                break;
            case R.id.tr_row_2:
                markAutoStartChecked();
                clickedName = sourceName = "自启";
                if (suppressNextClick) {
                    suppressNextClick = false;
                    return;
                }
                break;
            case R.id.tv_confirm_button:
                clickedName = "设置";
                // Order: the unchecked protect row first, then the unchecked auto-start row, then
                // protect again while battery optimization is still on. At most one row is triggered per press.
                if (lineProtect.getVisibility() == android.view.View.VISIBLE && !protectChecked) {
                    suppressNextClick = true;
                    lineProtect.performClick();
                }
                else if (lineAutoStart.getVisibility() == android.view.View.VISIBLE && !autoStartChecked) {
                    suppressNextClick = true;
                    lineAutoStart.performClick();
                }
                else
                if (lineProtect.getVisibility() == android.view.View.VISIBLE && !PermissionChecker.isIgnoringBatteryOptimizations(getContext())) {
                    suppressNextClick = true;
                    lineProtect.performClick();
                }
                break;
            case R.id.tv_cancel_button:
                clickedName = "关闭";
                break;
            default:
                break;
        }
        // Only the first counted click sets the label; suppressed row clicks return before
        // reaching here.
        if(firstClick){
            firstClickName = clickedName;
            firstClick = false;
        }
    }

    /**
     * Sets protectChecked as well as swapping both images, so a caller that skips
     * markProtectChecked still updates the state.
     */
    @Override
    public void updateProtectIcon(){
        protectChecked = true;
        protectIcon.setImageResource(com.kaixin.zouzou.R.drawable.vector_ic_pop_protect_app_clicked);
        checkProtect.setImageResource(com.kaixin.zouzou.R.drawable.vector_ic_check);
    }

    protected void markAutoStartChecked() {
        autoStartChecked = true;
        // The flag flips at once, while the image swap is posted 100 ms later on the row's queue.
        // onStop and the confirm logic therefore see the new state immediately.
        lineAutoStart.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoStartIcon.setImageResource(com.kaixin.zouzou.R.drawable.vector_ic_pop_auto_start_clicked);
                checkAutoStart.setImageResource(com.kaixin.zouzou.R.drawable.vector_ic_check);
            }
        }, 100);
    }

    protected void markProtectChecked() {
        protectChecked = true;
        lineProtect.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateProtectIcon();
            }
        }, 100);
    }

    protected abstract int getLayoutResId();

    /**
     * Maps jumpMode to the stat label; brand matters only for mode 2, and an unknown mode gives an
     * empty label.
     */
    protected String getJumpTypeName(String brand) {
        switch (jumpMode){
            case 0:
                return "网页";
            case 1:
                return "直跳";
            case 2:
                return brand;
            default:
                return "";
        }
    }
}
