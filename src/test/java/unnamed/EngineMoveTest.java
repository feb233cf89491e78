/*
 * Checks the match engine's per-tick entity update against the shipped animation data. Each test
 * reloads the engine, places a passer at entity slot 5 and a receiver at slot 7 of team 0 with the
 * ball at the passer's feet, puts one entity into a state with enterState or applyAction, then
 * steps only that entity with EntityStateUpdater.updateEntity and checks its slots, the ball's
 * flags and curve, or MatchController fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class EngineMoveTest {

    private int[] passer;
    private int[] receiver;

    // The match engine with the shipped animations, as the match loading sets them up.
    static void loadEngine() {
        PitchRendererTest.setUpDevice();
        Resources.init();
        MathUtil.init();
        UnitAi.loadTables();
        UnitAi.clearState();
        MatchController.init();
        PitchRenderer.initTables();
        for (int stage = 0; stage < 7; stage++) PitchRenderer.load(stage);
        // Mode 5 keeps playSound silent.
        GameCanvas.mode = 5;
        MatchController.gameMode = 1;
        MatchController.eventKind = 2;
        MatchController.currentTeam = 0;
    }

    @Before
    public void setUp() {
        loadEngine();
        passer = UnitAi.entities[0][5];
        receiver = UnitAi.entities[0][7];
        passer[13] = 5;
        receiver[13] = 7;
        passer[0] = 8000;
        passer[1] = 12000;
        receiver[0] = 9000;
        receiver[1] = 20000;
        // The passer holds the ball at its feet.
        UnitAi.ball[0] = 8000;
        UnitAi.ball[1] = 12200;
        // ball[14] packs the holder's index shifted left one over a low bit, here 0.
        UnitAi.ball[14] = 5 << 1 | 0;
    }

    private void tick(int times) {
        tick(passer, times);
    }

    private void tick(int[] ent, int times) {
        // Only the given entity is updated, always with team 0's state.
        for (int i = 0; i < times; i++) EntityStateUpdater.updateEntity(ent, UnitAi.teamState[0], 0);
    }

    @Test
    public void passLeavesAtTheActionFrameAndThePasserMovesOn() {
        UnitAi.enterState(passer, receiver, 4, -1);
        // State 4 is entered as state 37 in slot 22.
        assertEquals(37, passer[22]);
        // The shipped animations act at frame 8 of 16.
        tick(7);
        assertEquals("no ball before the action frame", 0, UnitAi.ball[10] & 0x20);
        tick(1);
        assertEquals("receiver waits for the ball", 10, receiver[22]);
        assertTrue("ball on a pass curve", (UnitAi.ball[10] & 0x20) != 0);
        // Curve ends are kept at a quarter of entity units: 9000 >> 2 gives 2250 and 20000 >> 2
        // gives 5000.
        assertEquals(receiver[0] >> 2, UnitAi.curves[0][9]);
        assertEquals(receiver[1] >> 2, UnitAi.curves[0][10]);
        // Eight more ticks make the 16 frames of the animation.
        tick(8);
        assertEquals("passer returns to the row's next state", 0, passer[22]);
    }

    @Test
    public void noPassWhenThePasserLostTheBallBeforeTheKick() {
        UnitAi.enterState(passer, receiver, 4, -1);
        // The holder changes after the state is entered but before frame 8, so the kick finds
        // another holder.
        UnitAi.ball[14] = 3 << 1 | 1;
        tick(8);
        assertEquals(0, UnitAi.ball[10] & 0x20);
    }

    @Test
    public void aLoftedPassLandsWhereSelectReceiverLooks() {
        UnitAi.enterState(passer, receiver, 1, -1);
        tick(8);
        // Both bits 0x20 and 0x400 must be set.
        assertEquals("lofted", 0x420, UnitAi.ball[10] & 0x420);
        assertEquals(receiver[0] >> 2, UnitAi.curves[0][9]);
        assertEquals(receiver[1] >> 2, UnitAi.curves[0][10]);
    }

    @Test
    public void aPassEndingAfterTheBallWentOutLeavesTheRestartAlone() {
        UnitAi.enterState(passer, receiver, 4, -1);
        tick(8);
        // The ball crosses the goal line: a corner is next.
        MatchController.applyEvent(4, -1, 64, 131072);
        tick(8);
        assertEquals("the pass is over", 0, passer[22]);
        assertEquals(4, MatchController.eventKind);
        assertEquals(64, MatchController.eventArg);
        assertEquals(131072, MatchController.eventArg2);
    }

    @Test
    public void keeperJumpRisesOnItsCurveAndLands() {
        int[] keeper = UnitAi.entities[0][0];
        keeper[0] = 8471;
        keeper[1] = 1000;
        UnitAi.applyAction(keeper, 0, 0, 0, 49);
        // Slot 2 rises above 0 by the third tick and is back at 0 after 16.
        tick(keeper, 3);
        assertTrue("in the air", keeper[2] > 0);
        tick(keeper, 13);
        assertEquals("landed", 0, keeper[2]);
        assertEquals(0, keeper[10] & 0x800000);
        assertEquals("the move's end state", 90, keeper[22]);
    }

    @Test
    public void waitingPlayersGiveUpOnAFreeBallWhateverItsSpeed() {
        // A free ball moving one unit a tick toward y 0.
        UnitAi.ball[10] = 0;
        UnitAi.ball[4] = -1;
        UnitAi.applyAction(receiver, 0, 0, 0, 31);
        tick(receiver, 1);
        assertEquals("the receiver stops waiting for the pass", 26, receiver[22]);

        int[] keeper = UnitAi.entities[0][0];
        UnitAi.applyAction(keeper, 0, 0, 0, 124);
        keeper[24] = 0;
        tick(keeper, 1);
        assertEquals("the keeper stops waiting for the shot", 26, keeper[22]);
    }

    @Test
    public void cornerTakerPlaysTheLongPassWhenOnlyItIsAsked() {
        MatchController.eventKind = 64;
        UnitAi.applyAction(passer, 0, 0, 0, 12);
        // The near flag is cleared explicitly, so only the far request is set when the tick runs.
        MatchController.nearPassRequested = false;
        MatchController.farPassRequested = true;
        tick(1);
        assertEquals("the corner is taken", 524288, MatchController.eventSubKind);
    }

    @Test
    public void setPieceTakerPassesToTheSpotWhenNoMateStandsOnIt() {
        UnitAi.applyAction(passer, 0, 0, 0, 22);
        // Sets bit 1024 in slot 10 on top of what applyAction left there.
        passer[10] |= 1024;
        MatchController.nearPassRequested = true;
        // The receiver is the nearest mate to the spot, but 2000 units from it.
        MatchController.aimPoint[0] = receiver[0];
        MatchController.aimPoint[1] = receiver[1] + 2000;
        MatchController.shotFromSetPiece = false;
        tick(1);
        assertTrue("no shot", !MatchController.shotFromSetPiece);
        assertEquals("a pass to the spot", 12, UnitAi.getPassFlags());
    }

    @Test
    public void markedPlayerStepsAlongHisHeading() {
        MatchController.hostNearReceiver = receiver;
        UnitAi.applyAction(receiver, 0, 0, 0, 36);
        receiver[26] = 0;
        receiver[27] = 20;
        tick(receiver, 1);
        // Slots 14 and 15 are checked against the setUp position 9000, 20000, so the step shows in
        // them while slots 0 and 1 are not asserted.
        assertEquals("x held", 9000, receiver[14]);
        assertEquals("five steps of 256 forward", 20000 + 1280, receiver[15]);
    }

    @Test
    public void playerInState58FacesTheBall() {
        UnitAi.applyAction(receiver, 0, 0, 0, 58);
        receiver[24] = 10;
        UnitAi.ball[0] = 9000;
        UnitAi.ball[1] = 25000;
        tick(receiver, 1);
        // Ball at 9000, 25000 and receiver at 9000, 20000 give dx 0 and dy 5000, the pair passed
        // to atan2Index.
        assertEquals(MathUtil.atan2Index(0, 5000), receiver[17]);
    }
}
