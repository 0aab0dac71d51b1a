/*
 * Tests that DriveSyncService ends with an error broadcast when no Google account is signed in. It
 * is started directly, and also from the backup guide's confirm button and the profile's restore
 * action. The service's work finishes off the main thread, so the tests poll. Each round sleeps 50
 * ms of real time and then moves the main looper 200 ms, for up to 100 rounds, until the service
 * stops itself or the sign-in request appears. Broadcasts are collected by a local receiver into a
 * list.
 */
package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import app.drive.GoogleDriveHelper;
import app.ui.BackupGuideDialog;
import com.kaixin.zouzou.R;
import steptracker.stepcounter.pedometer.FreshState;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.ProfileActivity;

/** Backup and restore: with no Google account signed in the sync ends with an error shown to the user. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncServiceTest {

    @Test
    public void aBackupWithoutAnAccountReportsAnErrorAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> shown = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(intent);
            }
        }, filter);
        ServiceController<DriveSyncService> service = Robolectric.buildService(DriveSyncService.class).create().startCommand(0, 1);
        // At most 100 rounds, about 5 s of real time, before the assertions below decide.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Exactly one broadcast arrives, and it is the error one, not success.
        assertEquals(1, shown.size());
        assertEquals("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR", shown.get(0).getAction());
    }

    /** Backup (the guide's "back up now") and Restore (profile) open the sign-in screen; refused, the sync ends in an error. */
    @Test
    public void backupAndRestoreAskForSignInAndEndInAnErrorWhenItIsRefused() throws Exception {
        FreshState.reset();
        // The private static driveAvailability is set through reflection before MainActivity is
        // built; 1 is used as it stands.
        ReflectionHelpers.setStaticField(GoogleDriveHelper.class, "driveAvailability", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Intent> shown = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(intent);
            }
        }, filter);

        // the guide MainActivity shows when there is no backup yet
        BackupGuideDialog guide = new BackupGuideDialog(main);
        guide.show();
        guide.findViewById(R.id.tv_confirm_button).performClick();
        // The shown list is shared by both flows, so the count rises to 1 here and to 2 after the
        // restore.
        refuseSignIn(main);
        assertEquals(1, shown.size());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.tv_restore_data).performClick();
        refuseSignIn(profile);
        assertEquals(2, shown.size());
    }

    /**
     * First idles so the host's queued work runs. It then skips started services until it finds
     * DriveSyncService, and expects one to have been queued. After starting the service, it
     * refuses sign-in and waits until the service has stopped itself.
     */
    private static void refuseSignIn(Activity host) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!DriveSyncService.class.getName().equals(start.getComponent().getClassName()));
        ServiceController<DriveSyncService> service = Robolectric.buildService(DriveSyncService.class, start).create().startCommand(0, 1);
        IntentForResult signIn = null;
        // Started-for-result activities are read until one with request code 209 turns up; any
        // others are discarded.
        for (int i = 0; i < 100 && (signIn == null || signIn.requestCode != 209); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            signIn = shadowOf(host).getNextStartedActivityForResult();
        }
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());
        // Returning RESULT_CANCELED to the host stands for the user refusing sign-in, after which
        // the service must stop itself.
        shadowOf(host).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The service is destroyed so it does not remain when the next flow starts another one.
        service.destroy();
    }
}
