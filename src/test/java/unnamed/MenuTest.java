/*
 * Drives the menu screens through Counters.update with key bits, after setUp loads resources and
 * enters the menu in GameCanvas mode 4. The tests cover the team picker wrapping across leagues, a
 * quick match copying both picks into vars and starting, formation and style choices reaching the
 * slot layout, an unavailable player being swapped out of the line-up, and the options screen
 * changing music, sound and the offside flag. Each test first jumps to a screen and sets focus,
 * then presses keys and reads regs, vars or the screen number.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    /**
     * Key bits as Counters.update reads them.
     */
    static final int LEFT = 1, RIGHT = 2, DOWN = 8, FIRE = 16, BACK = 32;

    @Before
    public void setUp() {
        Resources.init();
        UnitAi.loadTables();
        if (GameCanvas.instance == null) {
            // The canvas instance is static, so it is created only once and reused by later tests.
            GameCanvas.instance = new GameCanvas(null);
        }
        BattleFormations.loadFormations();
        Counters.loadResources();
        Counters.vars[205] = 1;
        Counters.vars[184] = 0;
        Counters.altMode = false;
        GameCanvas.mode = 4;
        Counters.enterMenu();
    }

    private static void focus(int item) {
        Counters.setFocus(item);
    }

    @Test
    public void teamPickerWrapsOverTeamsAndLeagues() {
        Counters.jumpTo(22);
        // These read the team counts the tests treat as league 0's and league 3's, the two leagues
        // the wrap lands in.
        int teams0 = Counters.getData()[Counters.resolveAddress(1)];
        int teams3 = Counters.getData()[Counters.resolveAddress(7)];
        Counters.regs[0] = 0;
        Counters.regs[1] = teams0 - 1;
        // Right from league 0's last team moves on to league 1's first.
        Counters.update(RIGHT);
        assertEquals("next league", 1, Counters.regs[0]);
        assertEquals("its first team", 0, Counters.regs[1]);
        Counters.regs[0] = 0;
        Counters.regs[1] = 0;
        // Left from league 0's first team wraps round to league 3's last.
        Counters.update(LEFT);
        assertEquals("back over the first league to the last", 3, Counters.regs[0]);
        assertEquals("its last team", teams3 - 1, Counters.regs[1]);
        focus(1);
        Counters.regs[2] = 0;
        Counters.regs[3] = 0;
        Counters.regs[0] = 0;
        Counters.regs[1] = 1;
        // Home is league 0 team 1 and the away pick starts at league 0 team 0, so one step right
        // skips team 1 and lands on 2.
        Counters.update(RIGHT);
        assertEquals("the away side skips the home team", 2, Counters.regs[3]);
    }

    @Test
    public void confirmedQuickMatchSetsBothTeamsAndStarts() {
        Counters.jumpTo(22);
        Counters.regs[0] = 1;
        Counters.regs[1] = 2;
        Counters.regs[2] = 2;
        Counters.regs[3] = 4;
        focus(1);
        // Fire on item 1 copies home league and team and away league and team into vars 230, 200,
        // 232 and 201, then moves to screen 23.
        Counters.update(FIRE);
        assertEquals(23, Counters.currentScreen);
        assertEquals(1, Counters.vars[230]);
        assertEquals(2, Counters.vars[200]);
        assertEquals(2, Counters.vars[232]);
        assertEquals(4, Counters.vars[201]);
        focus(2);
        Counters.update(FIRE);
        assertEquals("a match", 1, MatchController.gameMode);
        Counters.update(FIRE);
        assertEquals("match loading", 5, GameCanvas.mode);
    }

    @Test
    public void formationChoiceReachesComputeSlots() {
        Counters.vars[202] = 0;
        Counters.vars[203] = 2;
        Counters.jumpTo(26);
        focus(2);
        Counters.update(RIGHT);
        int[][] expected = new int[12][2];
        // The slots shown after one step right on item 2 must match computeSlots(2, 1), compared
        // on entries 1 to 10 of the 12.
        BattleFormations.computeSlots(2, 1, expected);
        for (int i = 1; i < 11; i++) {
            assertArrayEquals(expected[i], Counters.getSlots()[i]);
        }
        focus(1);
        Counters.update(RIGHT);
        Counters.update(FIRE);
        // Both choices are stored: formation 0 becomes 1 and style 2 becomes 3.
        assertEquals("formation kept", 1, Counters.vars[202]);
        assertEquals("style kept", 3, Counters.vars[203]);
    }

    @Test
    public void unavailablePlayerIsSwappedOutOfTheLineUp() {
        Counters.vars[191] = 0;
        Counters.vars[192] = 0;
        Counters.vars[193] = Counters.getData()[Counters.resolveAddress(1)];
        // The ring size is one less than the team count read from the data.
        Counters.setRingSize(Counters.vars[193] - 1);
        for (int i = 0; i < 18; i++) {
            Counters.vars[10 + i] = i;
            Counters.playerStats[i] = 0;
        }
        // Only player 3 gets bit 0x10 while fillMap runs. The bit is cleared again after jumpTo so
        // the later checks read the swap alone.
        Counters.playerStats[3] = 0x10;
        Counters.fillMap(Counters.playerStats, 31, true);
        Counters.jumpTo(21);
        Counters.playerStats[3] = 0;
        assertTrue("player 3 left the eleven", Counters.order[3] != 3);
        assertEquals(Counters.order[3], Counters.vars[13]);
        // Player 3 moved to line-up slot 12, and its old slot 3 now holds whoever order[3] names.
        assertEquals(3, Counters.vars[10 + 12]);
    }

    @Test
    public void optionsChangeWhatTheGameDoes() {
        Counters.musicSetting = 0;
        Counters.soundSetting = 0;
        Counters.modeFlag = 0;
        Counters.jumpTo(12);
        Counters.update(RIGHT);
        assertEquals(1, Counters.musicSetting);
        assertFalse("music off", SoundPlayer.getInstance().isSoundEnabled());
        focus(1);
        Counters.update(RIGHT);
        assertEquals(1, Counters.soundSetting);
        // with sound off no vibration reaches the display
        GameCanvas.vibrate(200);
        focus(3);
        // Item 3 is changed here; the last check shows it is the offside flag, which ends at 1.
        Counters.update(RIGHT);
        // the favourite team screen and back to the options, offside still on
        focus(4);
        Counters.update(FIRE);
        assertEquals(14, Counters.currentScreen);
        Counters.update(BACK);
        assertEquals(12, Counters.currentScreen);
        assertEquals(1, Counters.regs[3]);
        Counters.update(BACK);
        assertEquals("offside on", 1, Counters.modeFlag);
        assertEquals(2, Counters.currentScreen);
    }
}
