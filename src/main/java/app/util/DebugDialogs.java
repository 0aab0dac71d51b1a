/*
 * Builds the app's Material dialogs and a drop-down popup, mostly for a debug menu. Every dialog
 * starts from createBaseDialog, which sets the shared typefaces and colors. showDebugMenu lists
 * actions whose labels depend on current settings, then dispatches on the tapped label text to
 * open the AB and ad sub-dialogs or flip flags. showDropDownWithWidth sizes a ListPopupWindow to
 * its widest entry, anchors it to a view and reports the picked position through
 * ItemSelectedListener.
 */
package app.util;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kaixin.zouzou.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ads2.AdForceShow;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import app.font.FontManager;

public class DebugDialogs {

    /**
     * Returns an unshown builder whose ToggleSettingsView content is wrapped in a scroll view; the
     * caller must call show().
     */
    public static MaterialDialog.Builder createAbDialog(Context context) {
        MaterialDialog.Builder builder = createBaseDialog(context);
        builder.customView(ToggleSettingsView.createSettingsView(context), true);
        return builder;
    }

    /**
     * Like createAbDialog, but with GoalSettingsView content; opened from the "AB多选及数值" menu
     * entry.
     */
    public static MaterialDialog.Builder createAbMultiDialog(Context context) {
        MaterialDialog.Builder builder = createBaseDialog(context);
        builder.customView(GoalSettingsView.createGoalView(context), true);
        return builder;
    }

    /**
     * Private because it is reached only through the "广告开关" menu entry.
     */
    private static MaterialDialog.Builder createAdSwitchDialog(Context context) {
        MaterialDialog.Builder builder = createBaseDialog(context);
        builder.customView(AdConfigPanel.createGroupView(context), true);
        return builder;
    }

    /**
     * Returns the builder without showing it; a stepMode above zero adds the step-counter toggle
     * entry.
     */
    public static MaterialDialog.Builder showDebugMenu(final Context context, int stepMode) {
        MaterialDialog.Builder builder = createBaseDialog(context);
        builder.title("DebugMode").positiveText("Close Dialog");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });

        ArrayList<String> arr = new ArrayList<>();
        arr.add("Debug off");
        if (stepMode > 0) {
            // The label names the mode that selecting it switches to, not the current one, so
            // choosing it stores the opposite of isForceUseSoft.
            arr.add(StepUtils.isForceUseSoft(context) ? "使用默认计步" : "使用软件计步");
        }
        // Unlike the step label, this one shows the current state, and selecting it stores the
        // other value.
        arr.add(ConfigManager.isPermissionGuideDebug() ? "权限引导Debug On" : "权限引导Debug Off");
        arr.add("广告开关");
        arr.add("AB开关");
        arr.add("AB多选及数值");
        if (!AdForceShow.isAdAllowed()) {
            arr.add("生成随机数据");
        }

        builder.items(arr);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                Context context = dialog.getContext();
                String title = text.toString();
                MaterialDialog.Builder adSwitchDialog;
                // Dispatch compares the tapped text with the literals added above, so renaming a
                // label in only one place makes that entry do nothing.
                if ("使用软件计步".equals(title)) {
                    StepUtils.setForceUseSoft(context, true);
                } else if ("使用默认计步".equals(title)) {
                    StepUtils.setForceUseSoft(context, false);
                } else if ("广告开关".equals(title)) {
                    adSwitchDialog = createAdSwitchDialog(context);
                    adSwitchDialog.show();
                } else if ("AB开关".equals(title)) {
                    adSwitchDialog = createAbDialog(context);
                    adSwitchDialog.show();
                } else if ("AB多选及数值".equals(title)) {
                    adSwitchDialog = createAbMultiDialog(context);
                    adSwitchDialog.show();
                } else if ("权限引导Debug On".equals(title)) {
                    ConfigManager.setPermissionGuideDebug(false);
                } else if ("权限引导Debug Off".equals(title)) {
                    ConfigManager.setPermissionGuideDebug(true);
                } else if ("生成随机数据".equals(title)) {
                    StepUtils.generateTestData(context);
                    WorkoutUtils.refreshWorkouts(context);
                } else if ("Debug off".equals(title)) {
                    // Clears the global debug flag that FeatureFlags.isSyncEnabled and
                    // TipsProvider also read.
                    config.FeatureFlags.debugMode = false;
                }
            }
        });
        return builder;
    }

    /**
     * Shared base for every builder here: medium and regular typefaces from FontManager, green
     * action buttons and the dialog title and content colors.
     */
    public static MaterialDialog.Builder createBaseDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .typeface(FontManager.getInstance().getMediumTypeface(context), FontManager.getInstance().getRegularTypeface(context))
                .positiveColorRes(R.color.green)
                .negativeColorRes(R.color.green)
                .contentColorRes(R.color.dialog_content)
                .titleColorRes(R.color.dialog_title);
    }

    /**
     * Inflates the row layout only to borrow its TextPaint, then returns the widest item's text
     * width plus 32dp, truncated to int; if the widest item measures 120px and 32dp converts to
     * 64px, the result is 184.
     */
    private static int measureMaxTextWidth(Context context, int res, String[] items) {
        TextView textView = (TextView) LayoutInflater.from(context)
                .inflate(res, null);
        TextPaint textPaint = textView.getPaint();
        float maxWidth = 0;
        for (String item : items) {
            float currWidth = textPaint.measureText(item);
            if (currWidth > maxWidth) {
                maxWidth = currWidth;
            }
        }
        return (int) (maxWidth + DensityUtil.dpToPx(32.0f, textView.getContext()));
    }

    /** A dialog asking to confirm; its texts and buttons are set by the caller. */
    public static MaterialDialog.Builder createConfirmDialog(Context context) {
        return createBaseDialog(context);
    }

    public static MaterialDialog.Builder createNumberPickerDialog(Context context) {
        return createBaseDialog(context)
                .customView(R.layout.dialog_number_picker, false);
    }

    /**
     * After confirmation, a new thread throws a RuntimeException carrying the type; nothing
     * catches it, so it reaches that thread's uncaught-exception handling and can be used to test
     * crash reporting.
     */
    public static void showCrashTestDialog(Context context, final String type) {
        createBaseDialog(context)
                .content("测试崩溃类型" + type)
                .positiveText(R.string.btn_confirm_ok)
                .negativeText(R.string.btn_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                throw new RuntimeException("Test Crash"+type);
                            }
                        }).start();
                    }
                })
                .show();
    }

    /**
     * A height above zero fixes the popup height in pixels, and any other value wraps content; a
     * selectedPos outside titles is ignored.
     */
    public static void showDropDownWithWidth(final Context context, final View anchor, String[] titles, int selectedPos, int height, final ItemSelectedListener listener) {
        // Weak references let the click listener skip the callback once the context is gone
        // without keeping the popup strongly reachable.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        final ListPopupWindow listPopupWindow = new ListPopupWindow(context);
        final WeakReference<ListPopupWindow> popupRef = new WeakReference<>(listPopupWindow);
        listPopupWindow.setAnchorView(anchor);
        int measuredWidth = measureMaxTextWidth(context, R.layout.item_pref_drop_down_2_value_drop_down, titles);
        int anchorWidth = anchor.getWidth();
        // The popup only ever widens: when the widest entry exceeds the anchor, the popup takes
        // that width and shifts left by the difference to line up with the anchor's right edge;
        // for an anchor of 200 and text of 260, the offset is -60.
        if (measuredWidth > anchorWidth) {
            listPopupWindow.setWidth(measuredWidth);
            listPopupWindow.setHorizontalOffset(anchorWidth - measuredWidth);
        }
        listPopupWindow.setVerticalOffset(DensityUtil.dpToPxInt(8.0f, context));
        listPopupWindow.setModal(true);
        listPopupWindow.setAdapter(new ArrayAdapter<String>(context,
                R.layout.item_pref_drop_down_2_value_drop_down, titles));
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is reported only while the context is still alive, but the popup
                // is dismissed either way.
                if (contextRef.get() != null) {
                    listener.onItemSelected(position);
                }
                ListPopupWindow popup = popupRef.get();
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });
        listPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_list_pop_up));
        if (height > 0) {
            listPopupWindow.setHeight(height);
        } else {
            listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        listPopupWindow.show();

        // getListView is null until the popup has been shown, which is why the choice mode and the
        // selection are set after show().
        ListView listView = listPopupWindow.getListView();
        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        if (selectedPos >= 0 && selectedPos < titles.length) {
            listPopupWindow.setSelection(selectedPos);
        }
    }

    /**
     * Passes -1 as the height, which chooses WRAP_CONTENT.
     */
    public static void showDropDown(final Context context, final View anchor, String[] titles, int selectedPos, final ItemSelectedListener listener) {
        showDropDownWithWidth(context, anchor, titles, selectedPos, -1, listener);
    }

    public interface ItemSelectedListener {
        void onItemSelected(int position);
    }
}
