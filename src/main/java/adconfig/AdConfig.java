/*
 * Mutable settings for one ad placement: an on/off flag, a count, an interval, a cache value and a
 * timeout, each read and overwritten through its own getter and setter. Equality and hashing cover
 * only the first four fields, so two configs that differ only in timeout compare equal and hash
 * alike.
 */
package adconfig;

public final class AdConfig {
    private boolean enabled;

    private int count;

    private long interval;

    private long cache;

    private long timeout;

    public final long getCache() {
        return this.cache;
    }

    public final int getCount() {
        return this.count;
    }

    public final long getInterval() {
        return this.interval;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The constructor takes no timeout, so every new instance starts with timeout 4800 until
     * setTimeout replaces it.
     */
    public AdConfig(boolean enabled, int count, long interval, long cache) {
        this.enabled = enabled;
        this.count = count;
        this.interval = interval;
        this.cache = cache;
        timeout = 4800;
    }

    public final long getTimeout() {
        return timeout;
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof AdConfig))
            return false;
        AdConfig adConfig = (AdConfig)other;
        if (this.enabled != adConfig.enabled)
            return false;
        if (this.count != adConfig.count)
            return false;
        if (this.interval != adConfig.interval)
            return false;
        if (this.cache != adConfig.cache)
            return false;
        return true;
    }

    public final void setCache(long cache) {
        this.cache = cache;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setInterval(long interval) {
        this.interval = interval;
    }


    /**
     * Matches equals by folding in the flag as 1 or 0, then count, interval and cache, with
     * multiplier 31; e.g. enabled, count 2, interval 0 and cache 0 give (31+2)*31*31 = 31713.
     */
    public int hashCode() {
        boolean bool = this.enabled;
        byte b1 = 1;
        if (!bool)  b1 = 0;
        return ((((b1 * 31 + this.count) * 31 + Long.hashCode(this.interval)) * 31 + Long.hashCode(this.cache)));
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Prints all five fields in constructor order, with timeout last.
     */
    public String toString() {
        return "{" + this.enabled + " ," + this.count + " ," + this.interval + " ," + this.cache + " ," + timeout + "}";
    }
}
