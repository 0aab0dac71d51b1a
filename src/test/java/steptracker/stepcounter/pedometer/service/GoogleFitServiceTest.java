/*
 * Starts the fitness sync service under Robolectric and checks the status it broadcasts on the
 * local SYNC_RESULT action. A receiver registered before each test collects the
 * google_fit_sync_status extra of every broadcast. sync() runs the service until it stops itself,
 * so each test can compare the whole list of statuses after one run.
 */
package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The fitness sync reports its result to the settings and always ends. */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every status heard since the receiver was registered. A broadcast without the extra records
     * 99, so a missing status shows as a mismatch rather than as 0.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("google_fit_sync_status", 99));
            }
        }, new IntentFilter("com.kaixin.zouzou.action.SYNC_RESULT"));
    }

    private ServiceController<GoogleFitService> sync() throws Exception {
        ServiceController<GoogleFitService> service = Robolectric.buildService(GoogleFitService.class).create().startCommand(0, 1);
        // Polls up to 100 times, sleeping 50 ms for work off the main thread and then running 200
        // ms of main-looper tasks. A service that never stops therefore fails the assertion after
        // about 5 s of real time instead of hanging.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        return service;
    }

    @Test
    public void withNothingNewToUploadTheSyncIsDone() throws Exception {
        sync();
        assertEquals(List.of(0), results);
    }

    @Test
    public void withoutANetworkTheSyncReportsIt() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        sync();
        assertEquals(List.of(1), results);
    }
}
