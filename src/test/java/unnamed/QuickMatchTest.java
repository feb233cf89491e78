package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Plays a quick match through GameCanvas as GameLogic joins it: frames and key presses only.
 * The match clock runs on real time, so each frame moves startTime back three clock seconds, as if
 * the frames came at a slow real pace.
 */
public class QuickMatchTest {
    // GameCanvas key bits.
    static final int UP = 1, DOWN = 2, FIRE = 16, SOFT = 32, BACK = 64;

    private GameCanvas game;

    private void frame(int keys) {
        if (keys != 0) {
            game.keyPressed(keys, 0);
        }
        game.updateFrame(0);
        if (keys != 0) {
            game.keyReleased(keys, 0);
        }
    }

    private void press(int keys) {
        frame(keys);
        frame(0);
    }

    private void toMainMenu() {
        PitchRendererTest.setUpDevice();
        game = new GameCanvas(null);
        GameCanvas.instance = game;
        game.init();
        // Past the first prompt and the logos: the menu load.
        GameCanvas.setMode(3);
        for (int i = 0; i < 40 && GameCanvas.mode != 4; i++) {
            frame(0);
        }
        if (Counters.currentScreen != 2) {
            press(FIRE);
        }
        assertEquals("main menu", 2, Counters.currentScreen);
        press(FIRE); // Play
    }

    private void startQuickMatch() {
        toMainMenu();
        press(FIRE); // Quick match
        press(DOWN);
        press(FIRE); // both teams chosen
        press(DOWN);
        press(DOWN);
        press(FIRE); // Match: Continue
        press(FIRE); // Kick off
        assertEquals(1, MatchController.gameMode);
        for (int i = 0; i < 40 && GameCanvas.mode != 6; i++) {
            frame(0);
        }
        assertEquals("playing", 6, GameCanvas.mode);
    }

    // Frames until play runs (event 2).
    private void untilPlay() {
        for (int i = 0; i < 1000 && MatchController.eventKind != 2; i++) {
            frame(0);
        }
    }

    @Test
    public void pauseMenuResumesWithTheClockWhereItStood() {
        startQuickMatch();
        untilPlay();
        MatchController.startTime -= 10 * 60 * (MatchController.timeScale + 1);
        frame(0);
        int minute = MatchController.elapsedMinutes;
        assertEquals("a banner over the pitch", 7, Counters.currentScreen);
        int shown = Counters.regs[0];
        press(BACK);
        assertEquals("match menu", 7, GameCanvas.mode);
        assertEquals(0, Counters.currentScreen);
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        press(SOFT);
        assertEquals("before full time the focus passes Continue by: Quit match", 16, Counters.currentScreen);
        press(BACK);
        assertEquals(0, Counters.currentScreen);
        press(DOWN);
        press(DOWN);
        press(SOFT); // Last message
        assertEquals(7, Counters.currentScreen);
        assertEquals("the banner's text again", shown, Counters.regs[0]);
        press(SOFT);
        assertEquals("back in the match menu", 0, Counters.currentScreen);
        // Half an hour of clock time goes by in the menu.
        MatchController.startTime -= 30 * 60 * (MatchController.timeScale + 1);
        // Back in the match menu resumes, as Resume does; the key still held a frame later
        // does not pause again.
        game.keyPressed(BACK, 0);
        frame(0);
        frame(0);
        game.keyReleased(BACK, 0);
        frame(0);
        assertEquals(6, GameCanvas.mode);
        assertEquals("no menu left over the pitch", -1, Counters.currentScreen);
        assertTrue("clock at " + MatchController.elapsedMinutes + ", was " + minute, MatchController.elapsedMinutes <= minute + 1);
    }

    @Test
    public void practiceHasNoClockAndTheOtherTeamStandsStill() {
        toMainMenu();
        press(DOWN);
        press(FIRE); // Quick play
        assertEquals(2, MatchController.gameMode);
        for (int i = 0; i < 40 && GameCanvas.mode != 6; i++) {
            frame(0);
        }
        int[] other = UnitAi.entities[1][6];
        int x = other[0];
        int y = other[1];
        for (int i = 0; i < 1000; i++) {
            MatchController.startTime -= 3 * (MatchController.timeScale + 1);
            frame(i % 40 == 0 ? FIRE : i % 40 < 10 ? UP : 0);
        }
        assertEquals(6, GameCanvas.mode);
        assertEquals("clock at 0:00", 0, MatchController.elapsedMinutes);
        assertEquals(x, other[0]);
        assertEquals(y, other[1]);
        // The pause menu's Score shows the user's goals; its Continue leaves no box over play.
        UnitAi.teamState[MatchController.getHumanTeam()][6] = 1;
        press(BACK);
        assertEquals("the pause menu", 3, Counters.currentScreen);
        Counters.setFocus(3);
        press(SOFT);
        assertEquals(15, Counters.currentScreen);
        assertEquals("1", Counters.texts[0][0].toString());
        press(BACK);
        press(DOWN);
        press(SOFT);
        assertEquals(6, GameCanvas.mode);
        assertEquals("no menu left over the pitch", -1, Counters.currentScreen);
    }

    @Test
    public void aGroundBallRollsOnAfterMatchSetup() {
        Resources.init();
        MathUtil.init();
        UnitAi.loadTables();
        BattleFormations.loadFormations();
        Counters.loadResources();
        GameCanvas.mode = 5;
        MatchController.setupMatch();
        MatchController.eventKind = 2;
        UnitAi.ball[0] = 8471;
        UnitAi.ball[1] = 16007;
        UnitAi.ball[2] = 0;
        UnitAi.ball[3] = 300;
        UnitAi.ball[4] = 0;
        UnitAi.ball[10] = 0;
        MatchController.updateBall();
        assertTrue("slowed: " + UnitAi.ball[3], UnitAi.ball[3] < 300);
        assertTrue("still rolling: " + UnitAi.ball[3], UnitAi.ball[3] > 200);
    }

    @Test
    public void quickMatchPlaysBothHalvesAndReturnsToTheMenu() {
        startQuickMatch();

        int[] lastMinute = new int[2];
        int periodEnds = 0;
        int prevKind = -1;
        for (int i = 0; i < 30000 && GameCanvas.mode == 6; i++) {
            // Twenty frames a clock minute; now and then the user plays the ball.
            MatchController.startTime -= 3 * (MatchController.timeScale + 1);
            frame(i % 40 == 0 ? FIRE : i % 40 < 10 ? UP : 0);
            if (MatchController.modeIndex < 2) {
                lastMinute[MatchController.modeIndex] = Math.max(lastMinute[MatchController.modeIndex], MatchController.elapsedMinutes);
            }
            if (MatchController.eventKind == 8 && prevKind != 8) {
                periodEnds++;
            }
            prevKind = MatchController.eventKind;
        }
        assertEquals("full time opens the match menu", 7, GameCanvas.mode);
        assertEquals(1073741824, MatchController.eventKind);
        assertEquals("second half", 1, MatchController.modeIndex);
        assertEquals("half time and full time", 2, periodEnds);
        assertTrue("first half ran out: " + lastMinute[0], lastMinute[0] >= 45);
        assertTrue("second half ran out: " + lastMinute[1], lastMinute[1] >= 45);

        press(SOFT); // Resume: the match is over, so the menu comes back
        frame(0);
        assertEquals("the match menu again", 7, GameCanvas.mode);
        assertEquals(0, Counters.currentScreen);

        int home = UnitAi.teamState[0][6];
        int away = UnitAi.teamState[1][6];
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        press(SOFT); // Continue
        for (int i = 0; i < 40 && GameCanvas.mode != 4; i++) {
            frame(0);
        }
        assertEquals("back in the menu", 4, GameCanvas.mode);
        assertEquals("main menu", 2, Counters.currentScreen);
        assertEquals("the result is kept", home, UnitAi.teamState[0][6]);
        assertEquals(away, UnitAi.teamState[1][6]);
    }

    @Test
    public void aGoalAndFullTimeShowTheirLabelsOverThePitch() {
        startQuickMatch();
        untilPlay();
        Image image = Image.createImage(320, 240);
        GraphicsSurface surface = PitchRendererTest.surfaceOn(image);
        // The other side's player 5 puts the ball in the user's net.
        UnitAi.ball[1] = 100;
        UnitAi.ball[14] = 5 << 1 | 1;
        UnitAi.ball[10] |= 0x100;
        frame(0);
        assertEquals(512, MatchController.eventSubKind);
        PitchRenderer.render(surface);
        assertEquals("Goal!", Counters.messageBuffer.toString());
        MatchController.modeIndex = 1;
        MatchController.applyEvent(8, -1, -1, -1);
        PitchRenderer.render(surface);
        assertEquals("Full time", Counters.messageBuffer.toString());
    }

    @Test
    public void aThrowThatStaysOutIsOutOnceItsFlightEnds() {
        startQuickMatch();
        MatchController.applyEvent(16, -1, -1, -1);
        UnitAi.ball[0] = -300;
        UnitAi.ball[10] = 0x20000; // still in the thrower's hands
        MatchController.nextState = 0;
        frame(0);
        assertEquals("not thrown yet", 16, MatchController.eventKind);
        UnitAi.ball[10] = 0;
        MatchController.nextState = 0;
        frame(0);
        frame(0);
        assertEquals("out again: a restart", 4, MatchController.eventKind);
    }

    @Test
    public void aPassPlayedAfterTheBallWentOutLeavesTheUsersThrowInToTheUser() {
        startQuickMatch();
        untilPlay();
        // The other side's player 5 is passing to player 7 as the ball goes over the side line
        // level with the user's player 5; the pass still goes off after the whistle.
        MatchController.currentTeam = 1;
        UnitAi.ball[0] = -300;
        UnitAi.ball[1] = UnitAi.entities[0][5][1];
        UnitAi.ball[14] = 5 << 1 | 1;
        UnitAi.enterState(UnitAi.entities[1][5], UnitAi.entities[1][7], 1, -1);
        MatchController.applyEvent(4, -1, 16777216, -1);
        for (int i = 0; i < 200 && MatchController.eventKind != 16777216; i++) {
            frame(0);
        }
        // The user's throw-in: fire before the thrower is at the line, then the throw waits.
        press(FIRE);
        for (int i = 0; i < 100; i++) {
            frame(0);
        }
        assertEquals(32, MatchController.eventKind);
        assertTrue("no one waits for the pass played after the whistle", UnitAi.entities[1][7][22] != 10);
    }

    @Test
    public void aSubstituteComesOnAtTheNextStoppageAndTakesTheSlot() {
        startQuickMatch();
        int bench = Counters.order[11];
        char[] name = Counters.table[Counters.tableIdx][11 * 3];
        press(BACK);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(SOFT); // Substitutions
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(SOFT); // row 5 goes off
        for (int i = 0; i < 7; i++) {
            press(DOWN);
        }
        press(SOFT); // row 12 comes on
        press(BACK);
        press(BACK); // the match goes on
        for (int i = 0; i < 400 && UnitAi.entities[0][4][45] != bench; i++) {
            frame(0);
        }
        assertEquals("the substitute plays in the slot", bench, UnitAi.entities[0][4][45]);
        assertSame("and stands in the line-up", name, Counters.table[Counters.tableIdx][4 * 3]);
    }
}
