package common;

import android.os.SystemClock;

/**
 * Lets calls through at most once per given interval, with bursts of up to maxBurst calls inside
 * any window of windowMs.
 */
public class RateLimiter {

    private final int maxBurst;
    private final long windowMs;
    private long lastAllowed;
    private long windowStart = 0;
    private int windowCount = 0;

    public RateLimiter(int maxBurst, long windowMs, long lastAllowed) {
        this.maxBurst = maxBurst;
        this.windowMs = windowMs;
        this.lastAllowed = lastAllowed;
    }

    public synchronized boolean allow(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (now - windowStart >= windowMs) {
            windowStart = now;
            windowCount = 0;
        }
        if (now - lastAllowed >= intervalMs || windowCount < maxBurst) {
            lastAllowed = now;
            windowCount++;
            return true;
        }
        return false;
    }
}
