/*
 * Static launchers for this title-less container and its dialog variant, each writing a page id
 * and payload through putPayExtras before starting the activity through StepUtils.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.util.StepUtils;

public class TitleLessContainerActivity extends ContainerActivity {

    /**
     * The page id i and payload pick what the container shows; the no-payload overload passes
     * null.
     */
    public static void start(Context context, int i, Object object) {
        Intent intent = new Intent(context, TitleLessContainerActivity.class);
        ContainerActivity.putPayExtras(context, intent, i, object);
        StepUtils.startActivitySafe(context, intent);
    }

    /**
     * The result comes back to the caller's onActivityResult under requestCode; StretchActivity
     * uses 100.
     */
    public static void startForResult(ShadowActivity activity, int i, Object object, int requestCode) {
        Intent intent = new Intent(activity, TitleLessContainerActivity.class);
        ContainerActivity.putPayExtras(activity, intent, i, object);
        StepUtils.startActivityForResultSafe(activity, intent, requestCode);
    }

    public static void start(Context context, int i) {
        start(context, i, null);
    }

    public static void startDialog(Context context, int payType) {
        startDialog(context, payType, null);
    }

    /**
     * DialogContainerActivity is chosen inside the trial-2 window, this activity otherwise; the
     * page id is always 7 whatever payType holds.
     */
    public static void startDialog(Context context, int payType, Object object) {
        Intent intent;
        if (ContainerActivity.isInTrial2Window(context)) {
            intent = new Intent(context, DialogContainerActivity.class);
        } else {
            intent = new Intent(context, TitleLessContainerActivity.class);
        }
        ContainerActivity.putPayExtras(context, intent, 7, object);
        StepUtils.startActivitySafe(context, intent);
    }

    /**
     * Same target choice as startDialog, but the result is delivered to the given fragment under
     * requestCode.
     */
    public static void startDialogFragment(Context context, Fragment fragment, int payType, Object object, int requestCode) {
        Intent intent;
        if (ContainerActivity.isInTrial2Window(context)) {
            intent = new Intent(context, DialogContainerActivity.class);
        } else {
            intent = new Intent(context, TitleLessContainerActivity.class);
        }
        ContainerActivity.putPayExtras(context, intent, 7, object);
        StepUtils.startFragmentForResult(context, fragment, intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_titleless_container;
    }
}
