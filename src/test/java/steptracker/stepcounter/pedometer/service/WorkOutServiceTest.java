package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** During a GPS walk the signal grade follows the accuracy of each fix. */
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
}
