/*
 * Returns a number between min and max, both included, drawn from one shared SecureRandom; a range
 * with max at or below min yields min, and both int helpers narrow the long result.
 */
package random;

import java.security.SecureRandom;

/**
 * Random numbers between two bounds, both included.
 */
public final class RandomInRange {
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomInRange() {
    }

    public static long randomBetween(long min, long max) {
        if (max <= min) {
            return min;
        }
        // Scaling [0,1) by the range width and truncating spreads picks over every value: min 1,
        // max 3 gives 0.0 to 2.99, truncated to 0..2, plus 1 is 1..3.
        return min + (long) (RANDOM.nextDouble() * (max - min + 1));
    }

    public static int randomIntBetween(int min, int max) {
        return (int) randomBetween(min, max);
    }

    public static int nextInt(int min, int max) {
        return (int) randomBetween(min, max);
    }
}
