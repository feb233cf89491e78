/*
 * Holds fixed configuration as static methods: a 320 by 240 screen, the direction game actions,
 * device key codes, a maximum volume of 100 and small numeric constants. -1024 marks a key slot
 * that has no key. GameCanvas reads the screen size for clipping, for filling and for sizing the
 * more-games view.
 */
package unnamed;

// Game Configuration and Constants

public class GameConstants {
	// Screen dimensions
	public static final int getScreenHeight() { return 240; }
	/**
	 * drawLogo centres on the literals 160 and 120, half of these values, rather than calling
	 * these methods.
	 */
	public static final int getScreenWidth() { return 320; }

	// Game actions for the directions
	public static final int getUpGameAction() { return 1; }
	/**
	 * These equal the MIDP Canvas constants UP, DOWN, LEFT and RIGHT.
	 */
	public static final int getDownGameAction() { return 6; }
	public static final int getLeftGameAction() { return 2; }
	public static final int getRightGameAction() { return 5; }

	// MIDP key codes of the emulated device; the special keys have none there
	public static final int getUpKey() { return -1; }
	public static final int getDownKey() { return -2; }
	public static final int getLeftKey() { return -3; }
	public static final int getRightKey() { return -4; }
	public static final int getSelectKey() { return -5; }
	public static final int getSoftLeftKey() { return -6; }
	public static final int getSoftRightKey() { return -7; }
	public static final int getEndKey() { return -11; }
	/**
	 * All seven special keys return -1024, the empty-slot marker, so they cannot be told apart by
	 * value.
	 */
	public static final int getSpecialKey1() { return -1024; }
	public static final int getSpecialKey2() { return -1024; }
	public static final int getSpecialKey3() { return -1024; }
	public static final int getSpecialKey4() { return -1024; }
	public static final int getSpecialKey5() { return -1024; }
	public static final int getSpecialKey6() { return -1024; }
	public static final int getSpecialKey7() { return -1024; }
	/**
	 * GameCanvas caps volume with its own literal 100 rather than calling this.
	 */
	public static final int getMaxVolume() { return 100; }

	// Key codes; -1024 fills the slots without a key
	public static final int getKeyCode1() { return -9; }
	/**
	 * Slots 2, 3 and 11 repeat the soft-left, soft-right and end codes above (-6, -7, -11).
	 */
	public static final int getKeyCode2() { return -6; }
	public static final int getKeyCode3() { return -7; }
	public static final int getKeyCode4() { return -1024; }
	public static final int getKeyCode5() { return -1024; }
	public static final int getKeyCode6() { return -1024; }
	public static final int getKeyCode7() { return -1024; }
	public static final int getKeyCode8() { return -1024; }
	public static final int getKeyCode9() { return -88; }
	public static final int getKeyCode10() { return -1024; }
	public static final int getKeyCode11() { return -11; }
	public static final int getKeyCode12() { return -1024; }
	public static final int getKeyCode13() { return -1024; }
	public static final int getKeyCode14() { return -1024; }
	public static final int getKeyCode15() { return -1024; }
	public static final int getKeyCode16() { return -1024; }
	public static final int getKeyCode17() { return -1024; }
	public static final int getKeyCode18() { return -1024; }
	public static final int getKeyCode19() { return -1024; }
	public static final int getKeyCode20() { return -1024; }
	public static final int getKeyCode21() { return -1024; }
	public static final int getKeyCode22() { return -1024; }
	public static final int getKeyCode23() { return -1024; }
	public static final int getKeyCode24() { return -1024; }
	public static final int getKeyCode25() { return -1024; }
	public static final int getKeyCode26() { return -1024; }
	public static final int getKeyCode27() { return -1024; }
	public static final int getKeyCode28() { return -1024; }
	public static final int getKeyCode29() { return -1024; }
	public static final int getKeyCode30() { return -1024; }
	public static final int getKeyCode31() { return -1024; }
	public static final int getKeyCode32() { return -1024; }
	public static final int getKeyCode33() { return -1024; }
	public static final int getKeyCode34() { return -1024; }
	public static final int getKeyCode35() { return -1024; }
	public static final int getKeyCode36() { return -1024; }

	// Utility numeric constants
	public static final int getZero() { return 0; }
	/**
	 * Returns a byte where the other number getters return int; getOneAlt gives the same value as
	 * getOne.
	 */
	public static final byte getTen() { return 10; }
	public static final int getHundred() { return 100; }
	public static final boolean getFalse() { return false; }
	public static final int getOne() { return 1; }
	public static final int getOneAlt() { return 1; }
}
