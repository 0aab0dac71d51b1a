package com.cylalor.permissionguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.permission.AutoStartCategory;
import app.permission.PermissionManager;
import app.result.AutoStartResult;
import app.util.ConfigManager;

/** The battery guide explains the setting, opens it, and closes once the user comes back. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideActivityTest {

    @Test
    public void setupOpensTheSettingAndTheGuideClosesOnReturn() {
        ConfigManager.load(RuntimeEnvironment.getApplication());
        AutoStartResult guide = new AutoStartResult(1, "common");
        guide.category = AutoStartCategory.descGuide;
        guide.intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        PermissionManager.getInstance().fallbackItem = guide;

        ActivityController<PermissionGuideActivity> controller = Robolectric.buildActivity(PermissionGuideActivity.class).setup();
        PermissionGuideActivity activity = controller.get();
        TextView appName = activity.findViewById(R.id.pg_tv_app_name);
        assertEquals(activity.getString(R.string.app_name), appName.getText().toString());
        activity.findViewById(R.id.pg_btn_setup).performClick();
        assertSame(guide.intent, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }
}
