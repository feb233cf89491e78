/*
 * Fixed configuration values returned by static methods: six boolean options, of which only
 * isOptionC returns true, one int option that returns 0, and three numeric values of 12, 6 and 8.
 * Each method returns a constant and reads no state, so callers get the same answer every time.
 */
package unnamed;

public class Constants {

    public static final boolean isOptionA() {
        return false;
    }

    public static final int getOptionB() {
        return 0;
    }

    public static final boolean isOptionC() {
        return true;
    }

    public static final boolean isOptionD() {
        return false;
    }

    public static final boolean isOptionE() {
        return false;
    }

    public static final boolean isOptionF() {
        return false;
    }

    public static final int getValueA() {
        return 12;
    }

    public static final byte getValueB() {
        return 6;
    }

    public static final byte getValueC() {
        return 8;
    }

    public static final boolean isOptionG() {
        return false;
    }
}
