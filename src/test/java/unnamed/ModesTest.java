package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game modes played through GameCanvas frames with the device's key bits: shoot-out,
 * tutorial, the end of a season and the tactics reaching the pitch.
 */
public class ModesTest {
    static final int UP = 1, RIGHT = 8, FIRE = 16, LEFT_SOFT = 32, RIGHT_SOFT = 64, ZERO = 128;

    @BeforeClass
    public static void boot() {
        PitchRendererTest.setUpDevice();
        GameCanvas.instance = new GameCanvas(null);
        GameCanvas.instance.init();
        Counters.loadResources();
        Counters.vars[205] = 1;
    }

    private static void frame(int keys) {
        if (keys != 0) {
            GameCanvas.instance.keyPressed(keys, 0);
        }
        GameCanvas.instance.updateFrame(0);
        if (keys != 0) {
            GameCanvas.instance.keyReleased(keys, 0);
        }
    }

    private static void untilMode(int mode) {
        for (int i = 0; i < 100 && GameCanvas.mode != mode; i++) {
            frame(0);
        }
        assertEquals(mode, GameCanvas.mode);
    }

    private static void toMenu() {
        GameCanvas.setMode(3);
        untilMode(4);
    }

    private static void pick(int item, int keys) {
        Counters.setFocus(item);
        frame(keys);
    }

    @Test
    public void shootoutIsDecidedAndReturnsToTheMenu() {
        toMenu();
        Counters.jumpTo(20);
        pick(3, FIRE);
        assertEquals(3, MatchController.gameMode);
        untilMode(6);
        // Each of our kicks as the prompts ask: once the kicker stands behind the ball, a tap of
        // fire now and then until he steps up, then 0 held for 12 frames and let go.
        int held = 0;
        for (int i = 0; i < 30000 && GameCanvas.mode == 6; i++) {
            boolean ours = MatchController.eventKind == 1024 && MatchController.currentTeam == 0
                    && MatchController.activePlayer[22] == 12;
            held = ours && MatchController.eventSubKind == 32768 ? held + 1 : 0;
            frame(ours && MatchController.eventSubKind == 16384 && i % 10 == 0 ? FIRE
                    : held > 0 && held <= 12 ? ZERO : 0);
        }
        assertEquals(1073741824, MatchController.eventKind);
        assertTrue("one side ahead", UnitAi.teamState[0][15] != UnitAi.teamState[1][15]);
        assertEquals("the pause menu over the pitch", 3, Counters.currentScreen);
        pick(3, LEFT_SOFT);
        assertEquals("Score: the shootout's tally", String.valueOf(UnitAi.teamState[0][15]), Counters.texts[0][0].toString());
        frame(RIGHT_SOFT);
        pick(4, LEFT_SOFT);
        assertEquals(16, Counters.currentScreen);
        frame(LEFT_SOFT);
        untilMode(4);
        assertEquals("main menu", 2, Counters.currentScreen);
    }

    @Test
    public void lessonIsPassedByItsKeyAndNextStartsTheFollowingOne() {
        toMenu();
        Counters.jumpTo(64);
        pick(0, FIRE);
        assertEquals(5, MatchController.gameMode);
        untilMode(6);
        for (int i = 0; i < 200 && TutorialScript.state != 2; i++) {
            frame(0);
        }
        assertEquals("the prompt", 5, Counters.currentScreen);
        assertEquals(456, Counters.messageParams[2]);
        // Drawn as the player sees it, the marked player and the ball show beside the prompt.
        Image image = Image.createImage(320, 240);
        GameCanvas.instance.paint(PitchRendererTest.surfaceOn(image));
        int[] feet = PitchRendererTest.onScreen(UnitAi.focusedEntity[0], UnitAi.focusedEntity[1]);
        assertEquals("in his kit", PitchRenderer.teamColors[0][0], PitchRendererTest.pixel(image, feet[0], feet[1] - 8));
        int[] ball = PitchRendererTest.onScreen(UnitAi.ball[0], UnitAi.ball[1]);
        assertEquals("the ball", 0xffffff, PitchRendererTest.pixel(image, ball[0], ball[1] - 1));
        frame(UP);
        for (int i = 0; i < 200 && GameCanvas.mode == 6; i++) {
            frame(0);
        }
        assertEquals("lesson done", 6, TutorialScript.state);
        assertEquals(13, Counters.currentScreen);
        pick(0, FIRE);
        assertEquals("lesson passed", 492, Counters.regs[0]);
        frame(LEFT_SOFT);
        assertEquals(6, GameCanvas.mode);
        assertEquals(1, TutorialScript.level);
        // The next lesson waits for its move; the back key pauses it there.
        for (int i = 0; i < 400 && TutorialScript.state != 2; i++) {
            frame(0);
        }
        frame(RIGHT_SOFT);
        frame(0);
        assertEquals(7, GameCanvas.mode);
        assertEquals("the pause menu", 3, Counters.currentScreen);
        frame(RIGHT_SOFT);
        assertEquals("back: the lesson goes on", 6, GameCanvas.mode);
        assertEquals("its prompt again", 5, Counters.currentScreen);
        assertEquals(456, Counters.messageParams[2]);
        // Continue restarts the lesson, whose prompt shows again once it waits for the move.
        frame(RIGHT_SOFT);
        frame(0);
        pick(1, LEFT_SOFT);
        assertEquals(6, GameCanvas.mode);
        for (int i = 0; i < 400 && TutorialScript.state != 2; i++) {
            frame(0);
        }
        assertEquals(5, Counters.currentScreen);
    }

    @Test
    public void seasonOfEachLeagueKicksOffAndEndsWithTheRankOrTheChampionsText() {
        // The first league's team wins every round, the other leagues' teams lose every round.
        // A league's team 1 plays round 1 away, as team 1 of the match; team 0 plays at home.
        for (int league = 0; league < 4; league++) {
            toMenu();
            Counters.jumpTo(44);
            Counters.regs[0] = league;
            Counters.regs[1] = league & 1;
            frame(FIRE);
            int teams = Counters.vars[193];
            assertEquals("an even league", 0, teams % 2);
            // Round 1 is played: Play, then Kick off.
            pick(0, FIRE);
            pick(0, FIRE);
            untilMode(6);
            assertTrue("an opponent", Counters.vars[201] >= 0 && Counters.vars[201] != Counters.vars[192]);
            assertEquals("the user's side", league & 1, MatchController.getHumanTeam());
            // Once play runs, the match menu's Continue leaves for the round's results; later
            // rounds start there.
            for (int i = 0; i < 1000 && MatchController.eventKind != 2; i++) {
                frame(0);
            }
            frame(RIGHT_SOFT);
            frame(0);
            int won = league == 0 ? 2 : 0;
            int[] home = new int[teams];
            for (int round = 0; round < 30 && Counters.currentScreen != 48 && Counters.currentScreen != 50; round++) {
                UnitAi.teamState[Counters.userSide][6] = (short) won;
                UnitAi.teamState[Counters.userSide ^ 1][6] = (short) (2 - won);
                GameCanvas.menuReady = false;
                if (round == 0) {
                    pick(5, FIRE);
                } else {
                    Counters.jumpTo(47);
                }
                assertEquals("the round's results", 47, Counters.currentScreen);
                for (int k = 0; k < teams / 2; k++) {
                    home[Counters.getFixtures()[k][0]]++;
                }
                frame(FIRE);
                if (GameCanvas.mode == 3) {
                    untilMode(4);
                }
            }
            // Every team plays half its games at home, the odd one home or away.
            for (int t = 0; t < teams; t++) {
                assertEquals("home games of team " + t, teams / 2 - (t & 1), home[t]);
            }
            if (league == 0) {
                assertEquals("season over", 48, Counters.currentScreen);
                assertEquals("won every round", 3 * (teams - 1), Counters.vars[162]);
                assertEquals("Champions of the Premier Division!", Counters.texts[0][20].toString());
                Counters.jumpTo(49);
                assertEquals("season goals", 2 * (teams - 1), Counters.regs[0]);
                assertEquals("season wins", teams - 1, Counters.regs[2]);
            } else {
                assertEquals("the rank line", 50, Counters.currentScreen);
                assertEquals(teams + "th", Counters.texts[0][20].toString());
                Counters.jumpTo(49);
                assertEquals("season losses", teams - 1, Counters.regs[4]);
            }
        }
    }

    @Test
    public void chosenFormationLinesUpTheTeamAtKickOff() {
        toMenu();
        Counters.jumpTo(22);
        Counters.regs[0] = 0;
        Counters.regs[1] = 0;
        Counters.regs[2] = 1;
        Counters.regs[3] = 0;
        pick(1, FIRE);
        pick(2, FIRE);
        assertEquals(29, Counters.currentScreen);
        pick(1, FIRE);
        Counters.setFocus(2);
        while (Counters.regs[2] != 2) {
            frame(RIGHT);
        }
        pick(0, FIRE);
        assertEquals(2, Counters.vars[202]);
        pick(0, FIRE);
        assertEquals("the corner taker", Counters.vars[5] + 1, UnitAi.sideIndices[0]);
        untilMode(6);
        for (int i = 0; i < 2000 && !(MatchController.eventKind == 1 && MatchController.eventSubKind == 4); i++) {
            frame(0);
        }
        // The first line of the formation stands on the team's own defensive line.
        int line = (UnitAi.teamState[0][0] & 1) == 1 ? 32015 - 8002 : 8002;
        int defenders = 0;
        for (int i = 1; i < 11; i++) {
            if (UnitAi.entities[0][i][1] == line) {
                defenders++;
            }
        }
        assertEquals(BattleFormations.formationSlots[2][1], defenders);
        assertTrue(BattleFormations.formationSlots[2][1] != BattleFormations.formationSlots[0][1]);
    }
}
