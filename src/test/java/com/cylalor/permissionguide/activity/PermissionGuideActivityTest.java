/*
 * Drives the guide that leads to battery and maker settings pages. The guide activity reads the
 * item it shows from PermissionManager's fallbackItem, so open() sets that field before building
 * the activity. ConfigManager is cleared before each setup so the next instance is built for the
 * current test. The kill-guide tests host the dialog in an AchievementContainerActivity and follow
 * each row's click to the activity it starts.
 */
package com.cylalor.permissionguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.permission.AutoStartCategory;
import app.permission.PermissionManager;
import app.permission.ViewIds;
import app.result.AutoStartResult;
import app.util.ConfigManager;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;

/** The guide to the phone's battery and maker settings that keep the step counter alive. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same intent serves the resolve registration and the item in the downloaded-guide test,
     * so that item's intent resolves.
     */
    private final Intent batterySettings = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

    private void phoneHasBatterySettings() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "BatterySettings";
        // Registers an activity for the battery settings intent so the package manager resolves
        // it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(batterySettings, info);
    }

    private ActivityController<PermissionGuideActivity> open(AutoStartResult item) {
        // what a row of the permission dialog does before it starts the guide
        PermissionManager.getInstance().fallbackItem = item;
        // Built with no intent, so everything the guide shows comes from the item set above.
        return Robolectric.buildActivity(PermissionGuideActivity.class).setup();
    }

    @Test
    public void theGuideLeadsToTheBatterySettingsAndClosesOnReturn() {
        phoneHasBatterySettings();
        ConfigManager.clear();
        // Precondition for the rest of the test: with battery settings resolvable, the config
        // reports support.
        assertTrue(ConfigManager.getInstance(app).isSupported(app));
        AutoStartResult item = PermissionManager.getInstance().protectItem;

        ActivityController<PermissionGuideActivity> c = open(item);
        PermissionGuideActivity activity = c.get();
        // Checks the app label shown in the guide.
        assertEquals("Pedometer", ((TextView) activity.findViewById(ViewIds.tvAppName)).getText().toString());
        activity.findViewById(ViewIds.btnSetup).performClick();
        // The setup button starts the battery settings intent itself.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Leaving for the settings page and coming back must finish the guide.
        c.pause().stop().restart().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSettingsPageThatWillNotOpenIsNotOfferedAgain() {
        phoneHasBatterySettings();
        ConfigManager.clear();
        ConfigManager.getInstance(app);
        AutoStartResult item = new AutoStartResult(1, "x");
        item.category = AutoStartCategory.detailGuide;
        item.intent = new Intent("no.such.settings");
        // With checkActivities on, starting an intent that no activity handles throws.
        shadowOf(app).checkActivities(true);

        PermissionGuideActivity activity = open(item).get();
        activity.findViewById(ViewIds.btnSetup).performClick();
        // The failed start closes the guide.
        assertTrue(activity.isFinishing());
        ConfigManager.clear();
        ConfigManager.getInstance(app);
        // Rebuilding the config after the failure must no longer offer a protect item.
        assertNull(PermissionManager.getInstance().protectItem);
    }

    @Test
    public void aDownloadedGuideWithoutStepsOpensSettingsOrShowsTextSteps() {
        phoneHasBatterySettings();
        ConfigManager.clear();
        ConfigManager.getInstance(app);
        // An item with no guide pages that points at the registered battery settings.
        AutoStartResult item = new AutoStartResult(2, "x");
        item.intent = batterySettings;

        PermissionGuideActivity direct = open(item).get();
        // Without skipIfEmpty, the guide starts the settings page at once and finishes.
        assertTrue(direct.isFinishing());
        assertNotNull(shadowOf(direct).getNextStartedActivity());

        item.skipIfEmpty = true;
        // The same item, now with skipIfEmpty: no page is started, and text steps naming the app
        // are shown instead.
        PermissionGuideActivity text = open(item).get();
        assertEquals(View.VISIBLE, text.findViewById(ViewIds.layoutNoPages).getVisibility());
        assertTrue(((TextView) text.findViewById(ViewIds.tvStep2)).getText().toString().contains("Pedometer"));
        assertNull(shadowOf(text).getNextStartedActivity());
    }

    @Test
    public void theKillGuideOffersTheBatteryRowThatAsksToKeepTheCounterRunning() {
        phoneHasBatterySettings();
        ConfigManager.clear();
        ShadowActivity screen = Robolectric.buildActivity(AchievementContainerActivity.class,
                new Intent(app, AchievementContainerActivity.class).putExtra("key_item_type", 0)).setup().get();
        // Returns true once the dialog is shown.
        assertTrue(ConfigManager.showKillGuide(screen, true, false));
        Dialog guide = ShadowDialog.getLatestDialog();
        // Row 2 is hidden on this default build, and row 1 asks for the battery exemption.
        assertEquals(View.GONE, guide.findViewById(R.id.tr_row_2).getVisibility());
        guide.findViewById(R.id.tr_row_1).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    /** The settings page a row of the kill guide leads to: the guide page's target, or the page itself. */
    private static String opened(ShadowActivity screen, Dialog guide, int row) {
        guide.findViewById(row).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The component is null for an implicit intent, so it is checked before its class name is
        // read.
        if (PermissionGuideActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            // Rows that go through the guide carry the real page in the "intent" extra, and its
            // component is returned as package/class.
            next = next.getParcelableExtra("intent");
            return next.getComponent().flattenToString();
        }
        // Otherwise the row started the page directly, and the page is identified by its action.
        return next.getAction();
    }

    @Test
    public void onAXiaomiOrZtePhoneTheKillGuideAddsTheMakersOwnPages() {
        phoneHasBatterySettings();
        String xiaomiAutoStart = "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity";
        String xiaomiProtect = "com.miui.powerkeeper/com.miui.powerkeeper.ui.HiddenAppsConfigActivity";
        String zteAutoStart = "com.zte.heartyservice/com.zte.heartyservice.autorun.AppAutoRunManager";
        for (String page : new String[] {xiaomiAutoStart, xiaomiProtect, zteAutoStart}) {
            // Makes each maker page resolvable.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(ComponentName.unflattenFromString(page));
        }
        Intent host = new Intent(app, AchievementContainerActivity.class).putExtra("key_item_type", 0);

        // The config is cleared after the maker changes, so the dialog is built for the new maker.
        ShadowBuild.setManufacturer("Xiaomi");
        ConfigManager.clear();
        ShadowActivity screen = Robolectric.buildActivity(AchievementContainerActivity.class, host).setup().get();
        assertTrue(ConfigManager.showKillGuide(screen, true, false));
        Dialog guide = ShadowDialog.getLatestDialog();
        // Row 2 leads through the guide to the maker's autostart page, and row 1 to its protect
        // page.
        assertEquals(xiaomiAutoStart, opened(screen, guide, R.id.tr_row_2));
        assertEquals(xiaomiProtect, opened(screen, guide, R.id.tr_row_1));

        ShadowBuild.setManufacturer("ZTE");
        ConfigManager.clear();
        screen = Robolectric.buildActivity(AchievementContainerActivity.class, host).setup().get();
        assertTrue(ConfigManager.showKillGuide(screen, true, false));
        guide = ShadowDialog.getLatestDialog();
        assertEquals(zteAutoStart, opened(screen, guide, R.id.tr_row_2));
        // This maker has no protect page among those added, so row 1 falls back to the battery
        // exemption request.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, opened(screen, guide, R.id.tr_row_1));
    }
}
