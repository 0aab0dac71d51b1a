/*
 * Abstract random source whose subclasses supply bits, floats and ints, from which nextIntRange
 * builds bounded ints. The shared implementation comes from RandomFactory at class load. Default
 * forwards every call to it and serialises as a marker that reads back as Default.
 */
package random;

import platform.RandomFactory;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

public abstract class RandomBase {

    public static final DefaultRandom Default = new DefaultRandom(null);
    private static final RandomBase defaultImpl = RandomFactory.instance.getInstance();

    public static final RandomBase getDefault() {
        return defaultImpl;
    }

    public abstract int nextBits(int bitCount);

    public abstract float nextFloat2();

    public abstract int nextInt2();

    public int nextIntRange(int from, int until) {
        kotlin.random.RandomKt.checkRangeBounds(from, until);

        int range = until - from;
        // range is negative when until − from overflows int, while MIN_VALUE still counts as a
        // power of two. For a power of two, nextBits(log2 range) is used directly: from 10 and
        // until 18 give range 8 and 3 bits, so 10 to 17.
        if (range > 0 || range == Integer.MIN_VALUE) {
            if (range == (-range & range)) {
                return from + nextBits(kotlin.random.RandomKt.fastLog2(range));
            } else {
                int n, bits;
                do {
                    bits = nextInt2() >>> 1;
                    n = bits % range;
                } while (bits - n + (range - 1) < 0);
                return from + n;
            }
        } else {
            // An overflowed range covers over half of int, so each full-int draw lands inside with
            // probability above one half.
            while (true) {
                int rnd = nextInt2();
                if (from <= rnd && rnd < until) return rnd;
            }
        }
    }

    public static final class DefaultRandom extends RandomBase implements Serializable {

        private DefaultRandom() {
        }

        public DefaultRandom(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public int nextBits(int bitCount) {
            return getDefault().nextBits(bitCount);
        }

        @Override
        public float nextFloat2() {
            return getDefault().nextFloat2();
        }

        @Override
        public int nextInt2() {
            return getDefault().nextInt2();
        }

        @Override
        public int nextIntRange(int from, int until) {
            return getDefault().nextIntRange(from, until);
        }

        private final Object writeReplace() {
            return SerializedDefault.Instance;
        }

        private static final class SerializedDefault implements Serializable {

            private static final long serialVersionUID = 0L;

            public static final SerializedDefault Instance = new SerializedDefault();

            private final Object readResolve() {
                return Default;
            }
        }
    }
}
