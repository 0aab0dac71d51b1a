/*
 * Fills a PermissionGuideDialog with up to two permission rows, protection and auto-start, and
 * closes it once each shown row has been handled. show() drops rows whose cached don't-show value
 * is 1. setupItem then hides a row that has no item, or gives it a GuideClickListener and adds its
 * key to pendingKeys. A click opens the row's settings screen or guide and marks the row checked;
 * 300 ms later it removes the key and dismisses the dialog when no keys remain and the host
 * ShadowActivity is alive. Each dismissal sends a local broadcast and clears guideShowing.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;
import com.cylalor.permissionguide.activity.PermissionGuideActivity;

import java.util.HashSet;
import java.util.Set;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.result.AutoStartResult;
import app.permission.PermissionManager;
import app.guide.EventReporter;
import app.guide.PermSpCache;
import app.util2.PermissionChecker;

public class PermissionGuideManager {

    Context context;
    AutoStartResult autoStartItem;
    AutoStartResult protectItem ;
    AutoStartResult pendingItem;
    PermissionGuideDialog dialog;
    boolean skipIfEmpty;
    public boolean guideShowing = false;
    /**
     * Keys of rows still waiting for a click or a granted state; as a HashSet it counts each row
     * key once.
     */
    Set<String> pendingKeys;

    public PermissionGuideManager(Context context, PermissionGuideDialog dialog, AutoStartResult autoStartItem, AutoStartResult protectItem, boolean skipIfEmpty) {
        this.context = context;
        this.autoStartItem = autoStartItem;
        this.protectItem = protectItem;
        this.pendingItem = null;
        this.dialog = dialog;
        this.skipIfEmpty = skipIfEmpty;
        pendingKeys = new HashSet<>(3);
    }

    class GuideClickListener implements View.OnClickListener {

        /**
         * Comes from item.type; -1 opens item.intent directly instead of going through
         * PermissionGuideActivity.
         */
        private int requestCode;
        private AutoStartResult item;
        private Dialog dialog;
        private ImageView iconView;
        private ImageView checkIcon;
        private View clickView;
        private int checkedIcon;
        private Context context;
        private String key;

        public GuideClickListener(Context context,int requestCode, View clickView, AutoStartResult item, Dialog dialog, ImageView checkIcon,
                                  ImageView iconView, int checkedIcon, String key) {
            this.dialog = dialog;
            this.item = item;
            this.requestCode = requestCode;
            this.key = key;
            this.checkIcon = checkIcon;
            this.clickView = clickView;
            this.checkedIcon = checkedIcon;
            this.iconView = iconView;
            this.context = context;
        }

        private void showChecked(){
            checkIcon.setImageResource(R.drawable.pg_ic_permission_checked);
            iconView.setImageResource(checkedIcon);
        }

        /**
         * Only enabled items are checked, and only for the battery-optimization exemption. A row
         * that is already granted leaves pendingKeys at once, so it does not hold the dialog open.
         */
        public void checkPermission(Context context) {
            if(item.enabled){
                if(PermissionChecker.isIgnoringBatteryOptimizations(context)){
                    pendingKeys.remove(key);
                    if(dialog instanceof PermissionGuideDialog){
                        ((PermissionGuideDialog)dialog).updateProtectIcon();
                    }else{
                        showChecked();
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The clicked item is stored on the PermissionManager singleton before any activity
            // starts.
            PermissionManager.getInstance().fallbackItem = item;
            if(item.enabled){
                PermissionChecker.requestIgnoreBatteryOptimizations(v.getContext());
            }else if(requestCode == -1){
                // Results are reported under NOGuide with category, intent action and vendor
                // joined by underscores. Success means startActivity returned; a failure is
                // reported twice, once as setup-failed and once with the exception class name.
                try {
                    clickView.getContext().startActivity(item.intent);
                    EventReporter.getInstance().reportEvent(context, "NOGuide"
                            , item.category + "_" + item.intent.getAction() + "_" + item.vendor, "setup-success", null);
                }catch (Exception e){
                    e.printStackTrace();
                    EventReporter.getInstance().reportEvent(context, "NOGuide"
                            , item.category + "_" + item.intent.getAction() + "_" + item.vendor, "setup-failed", null);
                    EventReporter.getInstance().reportEvent(context, "NOGuide"
                            , item.category + "_" + item.intent.getAction() + "_" + item.vendor, "exception-" + e.getClass().getName(), null);
                }
            }else {
                Intent intent = new Intent(clickView.getContext(), PermissionGuideActivity.class);
                // NEW_TASK lets the guide start from a context that is not an activity; the target
                // intent travels as the "intent" extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("intent", item.intent);
                try {
                    clickView.getContext().startActivity(intent);
                }catch (Exception e){
                    // A failed start is only printed; the row is still marked below.
                    e.printStackTrace();
                }
            }

            if(dialog instanceof PermissionGuideDialog){
                ((PermissionGuideDialog)dialog).handleClick(v);
            }else {
                // Without a PermissionGuideDialog, the row shows its checked icons itself after
                // 100 ms.
                checkIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showChecked();
                    }
                },100);
            }

            // Close the dialog once every item was handled, if the host activity is still alive
            checkIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The key is removed whether or not the launch succeeded, so clicking every
                    // row is enough to allow the close.
                    pendingKeys.remove(key);
                    boolean isActivity = context instanceof ShadowActivity;
                    boolean isFinish = false;
                    boolean isDestroy = false;
                    if(isActivity){
                        isFinish = ((ShadowActivity) context).isFinishing();
                        // isDestroyed exists only from API 17, so older versions check only
                        // isFinishing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            isDestroy = ((ShadowActivity) context).isDestroyed();
                        }
                    }
                    // A context that is not a ShadowActivity never closes the dialog here.
                    if(pendingKeys.size() == 0 && dialog.isShowing()&&isActivity&&!isFinish&&!isDestroy){
                        dialog.dismiss();
                    }
                }
            },300);

        }
    }

    private void setupItem(final Context context, final Dialog dialog, View empty, ImageView typeIcon,
                           ImageView iconView, int checkedIcon, AutoStartResult item, String key) {
        // A null item hides the whole row and adds no key, so it never blocks the close.
        if (item == null) {
            empty.setVisibility(View.GONE);
        } else {
            int code = item.type;
            typeIcon.setEnabled(false);
            GuideClickListener clickListener = new GuideClickListener(context, code, empty,
                    item, dialog, typeIcon, iconView ,checkedIcon , key);
            empty.setOnClickListener(clickListener);
            // The key is added before checkPermission, which may remove it at once for an item
            // that is already granted.
            pendingKeys.add(key);
            clickListener.checkPermission(context);
        }
    }

    public void show() {
        // This check sees the items as passed in; the don't-show flags below are applied after it.
        if (skipIfEmpty) {
            if (autoStartItem == null && protectItem == null) {
                return;
            }
        }
        TableRow autoStartEmptyView = dialog.lineAutoStart;
        ImageView autoStartStatus = dialog.checkAutoStart;
        ImageView autoStartIcon = dialog.autoStartIcon;

        TableRow protectEmptyView = dialog.lineProtect;
        ImageView protectStatus = dialog.checkProtect;
        ImageView protectIcon = dialog.protectIcon;

        // A cached value of 1 for the key drops that row; 0 is passed as the default.
        if(PermSpCache.getOrPutInt(context, "key_perm_dont_show_autostart", null,0) == 1){
            autoStartItem = null;
        }

        if(PermSpCache.getOrPutInt(context, "key_perm_dont_show_protect", null,0) == 1){
            protectItem = null;
        }

        setupItem(context, dialog, protectEmptyView, protectStatus,
                protectIcon, R.drawable.pg_ic_permission_protect_on, protectItem ,"PM_GUIDE_PROTECT_CLICK");
        setupItem(context, dialog, autoStartEmptyView, autoStartStatus,
                autoStartIcon, R.drawable.pg_ic_permission_auto_on, autoStartItem , "PM_GUIDE_AUTO_START_CLICK");

        // Each dismissal, including the one from the delayed check in the listener, resets
        // guideShowing and broadcasts the PG-closed action locally.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                guideShowing = false;
                if(dialog instanceof Dialog){
                    LocalBroadcastManager.getInstance(((Dialog) dialog).getContext())
                            .sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_PG_CLOSED"));
                }
            }
        });

        // show() can throw if the window is not valid. In that case guideShowing is reset to
        // false.
        try {
            // An already showing dialog is left as it is; guideShowing turns true before show() is
            // called.
            if (!dialog.isShowing()) {
                guideShowing = true;
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            guideShowing = false;
        }


    }
}
