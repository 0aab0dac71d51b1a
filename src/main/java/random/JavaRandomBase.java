/*
 * Adapts a java.util.Random to RandomBase: nextBits keeps the top bitCount bits of one nextInt,
 * and the other two methods call the Random directly.
 */
package random;

import java.util.Random;

public abstract class JavaRandomBase extends RandomBase {

    public abstract Random getJavaRandom();

    @Override
    public int nextBits(int bitCount) {
        return kotlin.random.RandomKt.takeUpperBits(getJavaRandom().nextInt(), bitCount);
    }

    @Override
    public float nextFloat2() {
        return getJavaRandom().nextFloat();
    }

    @Override
    public int nextInt2() {
        return getJavaRandom().nextInt();
    }
}
