package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Backup: with no Google account signed in the backup ends with an error shown to the user. */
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
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, shown.size());
        assertEquals("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR", shown.get(0).getAction());
    }
}
