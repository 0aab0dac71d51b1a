package platform;

import random.RandomBase;
import random.ThreadLocalRandomImpl;

/**
 * Supplies the platform's default random source: one backed by ThreadLocalRandom.
 */
public final class RandomFactory {
    public static final RandomFactory instance = new RandomFactory();

    public RandomBase getInstance() {
        return new ThreadLocalRandomImpl();
    }
}
