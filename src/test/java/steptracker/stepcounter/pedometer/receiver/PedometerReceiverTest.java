/*
 * Sends ACTION_BOOT_COMPLETED straight to PedometerReceiver and checks which services it starts.
 * CounterService is started when shouldAlive is set. When it is cleared, none of the started
 * services is CounterService. Shared state is reset before each test.
 */
package steptracker.stepcounter.pedometer.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.StepUtils;
import steptracker.stepcounter.pedometer.service.CounterService;
import steptracker.stepcounter.pedometer.FreshState;

/** Counting comes back after a reboot, unless the user had paused it. */
@RunWith(RobolectricTestRunner.class)
public class PedometerReceiverTest {

    @Before
    public void freshState() {
        FreshState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private Application app;

    @Test
    public void bootRestartsTheStepCounter() {
        StepUtils.setShouldAlive(app, true);
        new PedometerReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Only the first started service is checked, and it must be CounterService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CounterService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootLeavesAPausedCounterStopped() {
        StepUtils.setShouldAlive(app, false);
        new PedometerReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Drains every queued service intent; the test also passes when nothing was started.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(CounterService.class.getName(), i.getComponent().getClassName());
        }
    }
}
