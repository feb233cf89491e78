/*
 * Checks MathUtil's lookup arithmetic against java.lang.Math after init has built the tables once
 * for the class. The tests cover the angle index from a vector, a sine table scaled to 65536 over
 * 256 steps per turn, and an integer square root.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MathUtilTest {

    @BeforeClass
    public static void loadTables() {
        MathUtil.init();
    }

    private static int expected(int dx, int dy) {
        // Converts atan2 radians to 256 steps per turn, measured from the y axis, because dx is
        // passed first. Adding 256 and taking the remainder wraps negative angles. For example,
        // (-5, -5) gives -3π/4 radians, which is -96 steps, then 160.
        return ((int) Math.round(Math.atan2(dx, dy) * 128 / Math.PI) + 256) % 256;
    }

    @Test
    public void atan2IndexCoversEveryOctantAndDiagonal() {
        int[][] vectors = { { 3, 7 }, { 7, 3 }, { 3, -7 }, { 7, -3 }, { -3, 7 }, { -7, 3 }, { -3, -7 }, { -7, -3 },
                { 5, 5 }, { 5, -5 }, { -5, 5 }, { -5, -5 }, { 0, 9 }, { 9, 0 }, { 0, -9 }, { -9, 0 }, { 1, 100 } };
        for (int i = 0; i < vectors.length; i++) {
            int dx = vectors[i][0];
            int dy = vectors[i][1];
            assertEquals("atan2Index(" + dx + "," + dy + ")", expected(dx, dy), MathUtil.atan2Index(dx, dy));
        }
    }

    @Test
    public void sineTableIsAFullWaveFromTheShippedQuarter() {
        for (int k = 0; k < 256; k += 8) {
            // Every eighth entry is checked against 65536 times sine, allowing an error of 1.
            assertEquals("sin " + k, Math.round(65536 * Math.sin(Math.PI * k / 128)), MathUtil.sinTable[k], 1);
        }
    }

    @Test
    public void isqrtRoundsDown() {
        for (int n = 1; n < 1000; n++) {
            // The expected value is the floor of the real root, so 8 gives 2 and 9 gives 3.
            assertEquals("isqrt(" + n + ")", (int) Math.sqrt(n), MathUtil.isqrt(n));
        }
    }
}
