/*
 * Static fixed-point math helpers that keep their state in static fields. init loads two byte
 * resources and expands them into a 256-entry sine-shaped int table and a 520-byte angle lookup,
 * and it allocates the scratch arrays used by intersectLines. atan2Index reads atanTable, so init
 * must run before it. intersectLines reads its endpoints from lineEnds and writes its answer into
 * point, so callers fill lineEnds, call it, then read point before the next call; nextRandom
 * advances the shared seed and the rest are stateless integer helpers.
 */
package unnamed;

public class MathUtil {

    /**
     * 256 entries cover a full turn; index 64 holds the peak 65536 and index 192 its negation.
     */
    public static int[] sinTable;
    /**
     * Entries 0 to 511 are eight 64-byte segments chosen by atan2Index's octant offset; entries
     * 512 to 519 answer vectors whose two components have equal magnitude.
     */
    public static byte[] atanTable;

    /**
     * Linear congruential state advanced by nextRandom; it keeps the full 64-bit product.
     */
    public static long seed;
    /**
     * Four [x, y] endpoints: rows 0 and 1 define the first line, rows 2 and 3 the second.
     */
    public static int[][] lineEnds;
    public static int[] point;

    /**
     * Constructing an instance clears the shared static tables, so atan2Index falls to its
     * exception path and returns 0 until init runs again.
     */
    public MathUtil() {
        sinTable = null;
        atanTable = null;
    }

    public static void init() {
        sinTable = buildSinTable(Resources.loadBytes("/sintab.bin"));
        atanTable = buildAtanTable(Resources.loadBytes("/atan.bin"));
        lineEnds = new int[4][2];
        point = new int[2];
    }

    /**
     * Builds a full turn from 64 stored little-endian 16-bit values. Indices 0 to 63 read them
     * forward, then index 64 gets 65536 and reverses the stride, so 65 to 127 read them back in
     * mirror order (65 reuses the value of 63). The second pass repeats this half negated, and
     * null data gives an all-zero table.
     */
    public static int[] buildSinTable(byte[] data) {
        int[] table = new int[256];
        if (data != null) {
            int idx = 0;
            for (int pass = 0; pass < 2; pass++) {
                int stride = 2;
                int pos = 0;
                for (int i = 0; i < 128; i++) {
                    int value;
                    if (i == 64) {
                        value = 65536;
                        stride = -stride;
                    } else {
                        value = (data[pos] & 255) | ((data[pos + 1] & 255) << 8);
                    }
                    if (pass == 1) {
                        value = -value;
                    }
                    table[idx++] = value;
                    pos += stride;
                }
            }
            System.gc();
        }
        return table;
    }

    /**
     * Bytes 0 to 15 of data are eight (start, step) pairs, bytes 16 to 23 a 64-bit pattern shared
     * by all pairs, and bytes 24 to 31 are copied to slots 512 to 519. Each pair expands into 64
     * bytes at offset group * 32, so the fourth pair fills 192 to 255.
     */
    public static byte[] buildAtanTable(byte[] data) {
        byte[] table = new byte[520];
        System.arraycopy(data, 24, table, 512, 8);
        int outIndex = 0;
        for (int group = 0; group < 16; group += 2) {
            fillAtanBits(table, data, data[group], outIndex, data[group + 1]);
            outIndex += 64;
        }
        System.gc();
        return table;
    }

    /**
     * Writes 64 bytes from start, each the running value; after each byte the value grows by step
     * if the matching pattern bit is set, reading bits most significant first from data[16]
     * onward.
     */
    private static void fillAtanBits(byte[] out, byte[] data, int startValue, int start, int step) {
        int value = startValue;
        int bitIndex = 16;
        int bitMask = 7;
        for (int j = 0; j < 64; j++) {
            out[j + start] = (byte) value;
            if ((data[bitIndex] & (1 << bitMask)) != 0) {
                value += step;
            }
            bitMask--;
            if (bitMask < 0) {
                bitMask = 7;
                bitIndex++;
            }
        }
    }

    /**
     * Folds the vector into one octant: a negative dx adds 256, a negative dy adds 128, and
     * swapping so dx is the smaller adds 64. (dx << 6) / dy is then 0 to 63 and picks within that
     * segment; for dx = -3 and dy = 6 the offset is 256 and the index 256 + 192 / 6 = 288. Any
     * exception thrown here yields 0.
     */
    public static int atan2Index(int dx, int dy) {
        int result = 0;
        try {
            int sign = 0;
            if (dx < 0) {
                sign += 256;
                dx = -dx;
            }
            if (dy < 0) {
                sign += 128;
                dy = -dy;
            }
            // Equal magnitudes skip the division; sign >> 6 is 0, 2, 4 or 6 here because no swap
            // has added 64.
            if (dx == dy) {
                result = atanTable[512 + (sign >> 6)] & 255;
            } else {
                if (dy < dx) {
                    sign += 64;
                    int tmp = dx;
                    dx = dy;
                    dy = tmp;
                }
                if (dy == 0) {
                    result = atanTable[sign] & 255;
                } else {
                    result = atanTable[(dx << 6) / dy + sign] & 255;
                }
            }
        } catch (Exception ex) {
            result = 0;
        }
        return result;
    }

    /**
     * The returned int is the new seed shifted right by 16 and truncated to its low 32 bits.
     */
    public static int nextRandom() {
        seed = (seed * 1103515245) + 12345;
        return (int) (seed >> 16);
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * Newton iteration that stops once the guess stops shrinking and returns the smallest guess; 10
     * gives 5, 3, 3 and returns 3, and 8 gives 4, 3, 2, 3 and returns 2.
     * Zero and negatives return 1.
     */
    public static int isqrt(int n) {
        if (n <= 0) {
            return 1;
        }
        int guess = n;
        int last;
        do {
            last = guess;
            guess = (guess + n / guess) >> 1;
        } while (guess < last && guess > 0);
        return last;
    }

    public static int max(int a, int b) {
        if (a >= b) {
            return a;
        }
        return b;
    }

    public static int minOf(int a, int b) {
        if (a <= b) {
            return a;
        }
        return b;
    }

    /**
     * Distance between two positions on a 256-step circle; 250 and 5 give 245, folded to 11.
     */
    public static int circularDistance(int a, int b) {
        int d = a - b;
        if (d < 0) {
            d = -d;
        }
        if (d > 128) {
            d = 256 - d;
        }
        return d;
    }

    /**
     * Compares on a wrapping 8-bit scale, so a range may cross from 255 to 0. With min 250 and max
     * 5, value 2 gives (2 - 250) & 255 = 8, which is within the span (5 - 250) & 255 = 11, so the
     * result is true.
     */
    public static boolean inRange(int value, int min, int max) {
        int maxDiff = max - min;
        int deltaDiff = value - min;
        if ((deltaDiff & 0xFF) <= (maxDiff & 0xFF)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the smallest bit with 1 << bit at least n, so 5 and 8 both give 3. A negative n
     * gives 0, and n above 1 << 30 gives -1 because 1 << 31 is negative.
     */
    public static int log2Ceil(int n) {
        if (n == 0) {
            return -1;
        }
        for (int bit = 0; bit < 32; bit++) {
            if ((1 << bit) >= n) {
                return bit;
            }
        }
        return -1;
    }

    public static int abs(int i) {
        return i > 0 ? i : -i;
    }

    // Intersects the lines through lineEnds 0-1 and 2-3; the result is stored in point
    public static boolean intersectLines(boolean wholeLines) {
        // i and j are cross products of the edge vectors. For (0,0)-(10,0) against (5,-5)-(5,5), i
        // = 50 and j = 100, so the parameter becomes 128 and point is (5, 0).
        int i = (lineEnds[3][0] - lineEnds[2][0]) * (lineEnds[0][1] - lineEnds[2][1]) - (lineEnds[3][1] - lineEnds[2][1]) * (lineEnds[0][0] - lineEnds[2][0]);
        int j = (lineEnds[3][1] - lineEnds[2][1]) * (lineEnds[1][0] - lineEnds[0][0]) - (lineEnds[3][0] - lineEnds[2][0]) * (lineEnds[1][1] - lineEnds[0][1]);
        if (j == 0) {
            return false;
        }
        // i becomes the intersection parameter along lineEnds 0 to 1 in 8-bit fixed point. A j of
        // zero means the lines are parallel.
        i = (i << 8) / j;
        point[0] = lineEnds[0][0] + ((i * (lineEnds[1][0] - lineEnds[0][0])) >> 8);
        point[1] = lineEnds[0][1] + ((i * (lineEnds[1][1] - lineEnds[0][1])) >> 8);
        // Without wholeLines, the point must also lie within both segments' coordinate ranges.
        if (!wholeLines) {
            if ((((point[0] >= lineEnds[0][0]) && (point[0] <= lineEnds[1][0])) || ((point[0] <= lineEnds[0][0]) && (point[0] >= lineEnds[1][0])))
                    && (((point[1] >= lineEnds[0][1]) && (point[1] <= lineEnds[1][1])) || ((point[1] <= lineEnds[0][1]) && (point[1] >= lineEnds[1][1])))
                    && (((point[0] >= lineEnds[2][0]) && (point[0] <= lineEnds[3][0])) || ((point[0] <= lineEnds[2][0]) && (point[0] >= lineEnds[3][0])))
                    && (((point[1] >= lineEnds[2][1]) && (point[1] <= lineEnds[3][1])) || ((point[1] <= lineEnds[2][1]) && (point[1] >= lineEnds[3][1])))) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Squared Euclidean distance between two [x, y] points; no root is taken.
     */
    public static int distanceSquared(int[] p1, int[] p2) {
        int dx = p2[0] - p1[0];
        int dy = p2[1] - p1[1];
        return (dx * dx) + (dy * dy);
    }
}
