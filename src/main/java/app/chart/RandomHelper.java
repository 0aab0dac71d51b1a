/*
 * Shares one Random, seeded from the time since boot, through a lazily created singleton.
 * getInstance is synchronized, so only one is ever made. randomInRange returns min itself when
 * both bounds are equal.
 */
package app.chart;

import android.os.SystemClock;

import java.util.Random;

public class RandomHelper {
    private static RandomHelper instance;
    private Random random = new Random(SystemClock.elapsedRealtime());

    public static synchronized RandomHelper getInstance() {
        if (instance == null) {
            instance = new RandomHelper();
        }
        return instance;
    }

    public static Random getRandom() {
        return getInstance().random;
    }

    public boolean nextBoolean() {
        return this.random.nextBoolean();
    }

    public double nextDouble() {
        return this.random.nextDouble();
    }

    public double randomInRange(double min, double max) {
        return min == max ? min : (nextDouble() * (max - min)) + min;
    }

    /**
     * Returns 0 for a bound of 0. Otherwise one draw is discarded, and the next is taken modulo
     * bound, as an absolute value.
     */
    public int nextInt(int bound) {
        if (bound == 0) {
            return 0;
        }
        this.random.nextInt();
        return Math.abs(this.random.nextInt() % bound);
    }
}
