package alnolio;

public class LongMask {

    /**
     * -1 is returned as is. For example, 0x0100000000000001 becomes 1.
     */
    public static long mask(long hsit) {
        if (hsit == -1) {
            return -1;
        }

        // keep the low 56 bits, sign-extended from bit 55
        return ((hsit << 8) >> 8);
    }
}
