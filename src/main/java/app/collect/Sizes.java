/*
 * Rounds value up to a power of two; 17 gives 32, and 16 gives 16.
 */
package app.collect;

public abstract class Sizes {
    public static int nextPowerOfTwo(int value) {
        return 1 << 32 - Integer.numberOfLeadingZeros(value - 1);
    }
}
