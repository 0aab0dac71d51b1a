package gps;

import android.location.Location;
import android.os.SystemClock;

/**
 * Picks one location source for a walk when both the system location manager and the fused
 * location provider report: the fused provider while it keeps delivering fixes, the system one
 * when the fused provider has been silent for FUSED_TIMEOUT_MS.
 */
public class LocationGate {

    private static final long FUSED_TIMEOUT_MS = 10000L;
    private static final LocationGate instance = new LocationGate();

    private long lastFusedFix = -1;
    private long lastSystemFix = -1;

    public static LocationGate getInstance() {
        return instance;
    }

    public synchronized LocationGate recordSystemLocation(Location location) {
        lastSystemFix = SystemClock.elapsedRealtime();
        return this;
    }

    public synchronized LocationGate recordFusedLocation(Location location) {
        lastFusedFix = SystemClock.elapsedRealtime();
        return this;
    }

    public synchronized boolean useFusedLocation() {
        return lastFusedFix >= 0 && SystemClock.elapsedRealtime() - lastFusedFix < FUSED_TIMEOUT_MS;
    }

    public synchronized boolean useSystemLocation() {
        return !useFusedLocation();
    }
}
