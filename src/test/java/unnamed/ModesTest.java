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
        Counters.setPhase(item);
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
        assertTrue("one side ahead", UnitAi.entityFlags[0][15] != UnitAi.entityFlags[1][15]);
        assertEquals("the pause menu over the pitch", 3, Counters.currentScreen);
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
        GraphicsSurface surface = new GraphicsWrapper();
        surface.setGraphics(image.getGraphics());
        GameCanvas.instance.paint(surface);
        int[] feet = PitchRendererTest.onScreen(UnitAi.focusedEntity[0], UnitAi.focusedEntity[1]);
        assertEquals("in his kit", PitchRenderer.teamColors[0][0], PitchRendererTest.pixel(image, feet[0], feet[1] - 8));
        int[] ball = PitchRendererTest.onScreen(UnitAi.playerData[0], UnitAi.playerData[1]);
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
    }

    @Test
    public void seasonWonEveryRoundEndsWithTheChampionsText() {
        toMenu();
        Counters.jumpTo(44);
        Counters.regs[0] = 0;
        Counters.regs[1] = 0;
        frame(FIRE);
        for (int round = 0; round < 30 && Counters.currentScreen == 41; round++) {
            UnitAi.entityFlags[0][6] = 2;
            UnitAi.entityFlags[1][6] = 0;
            GameCanvas.menuReady = false;
            Counters.jumpTo(47);
            frame(FIRE);
            if (GameCanvas.mode == 3) {
                untilMode(4);
            }
        }
        assertEquals("season over", 48, Counters.currentScreen);
        int teams = Counters.vars[193];
        assertEquals("won every round", 3 * (teams - 1), Counters.vars[162]);
        assertEquals("Champions of the Premier Division!", Counters.texts[0][20].toString());
        Counters.jumpTo(49);
        assertEquals("season goals", 2 * (teams - 1), Counters.regs[0]);
        assertEquals("season wins", teams - 1, Counters.regs[2]);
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
        Counters.setPhase(2);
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
        int line = (UnitAi.entityFlags[0][0] & 1) == 1 ? 32015 - 8002 : 8002;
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
