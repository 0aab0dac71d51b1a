package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tts.TtsManager;
import app.util.LocationFilter;
import app.util.TipsProvider;
import steptracker.stepcounter.pedometer.activity.StretchActivityTest;

/** During a GPS walk the signal grade follows the accuracy of each fix, and the voice tips are spoken. */
@RunWith(RobolectricTestRunner.class)
public class WorkOutServiceTest {

    private static Location fix(float accuracy, boolean altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.52);
        location.setLongitude(13.40);
        location.setAccuracy(accuracy);
        if (altitude) location.setAltitude(34);
        return location;
    }

    @Test
    public void theSignalGradeFollowsTheFixAccuracy() {
        WorkOutService service = Robolectric.buildService(WorkOutService.class).create().get();
        service.onLocationChanged(fix(20, true));
        assertEquals(3, service.getSignalLevel());
        service.onLocationChanged(fix(99, true));
        assertEquals(2, service.getSignalLevel());
        service.onLocationChanged(fix(100, true));
        assertEquals(1, service.getSignalLevel());
        // a fix without altitude leaves the grade as it was
        service.onLocationChanged(fix(5, false));
        assertEquals(1, service.getSignalLevel());
    }

    /** The third inaccurate fix in a row counts the way from the last accurate fix, 10 m a fix. */
    @Test
    public void aThirdInaccurateFixInARowAddsItsWay() {
        LocationFilter.reset();
        WorkOutService service = Robolectric.buildService(WorkOutService.class).create().get();
        for (int i = 0; i < 5; i++) {
            Location location = fix(i < 2 ? 8 : 50, true);
            location.setLatitude(52.52 + i * 0.00009);
            location.setTime(1_700_000_000_000L + i * 5000L);
            service.onLocationChanged(location);
        }
        assertEquals(40, LocationFilter.getInstance().getTotalDistance(), 1);
    }

    /** A walk's voice tip reaches a ready engine, flushing what it was saying. */
    @Test
    public void aWalkTipIsSpoken() {
        Application app = RuntimeEnvironment.getApplication();
        TextToSpeech engine = StretchActivityTest.voiceEngine(app);
        Robolectric.buildService(WorkOutService.class).create().get().speakCue(3);
        assertEquals(TipsProvider.getTip(app, -1, 6).toLowerCase(), shadowOf(engine).getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(engine).getQueueMode());
        TtsManager.getInstance(app).releaseTts();
    }
}
