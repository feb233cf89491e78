package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class EngineMoveTest {

    private int[] passer;
    private int[] receiver;

    @Before
    public void setUp() {
        MathUtil.init();
        UnitAi.loadTables();
        UnitAi.clearState();
        // Every animation: action frame 2, last frame 6, 4 frames.
        PitchRenderer.animTable = new byte[64][];
        for (int i = 0; i < 64; i++) PitchRenderer.animTable[i] = new byte[] {1, 0, 0, 2, 6, 0, 4};
        MatchController.eventKind = 2;
        MatchController.gameMode = 1;
        MatchController.currentTeam = 0;
        MatchController.teamStrength = new int[2];
        MatchController.ballPosition = new int[3];
        passer = UnitAi.entities[0][5];
        receiver = UnitAi.entities[0][7];
        passer[13] = 5;
        receiver[13] = 7;
        passer[0] = 8000;
        passer[1] = 12000;
        receiver[0] = 9000;
        receiver[1] = 20000;
        // The passer holds the ball at its feet.
        UnitAi.playerData[0] = 8000;
        UnitAi.playerData[1] = 12200;
        UnitAi.playerData[14] = 5 << 1 | 0;
    }

    private void tick(int times) {
        tick(passer, times);
    }

    private void tick(int[] ent, int times) {
        for (int i = 0; i < times; i++) EntityStateUpdater.updateEntity(ent, UnitAi.entityFlags[0], 0);
    }

    @Test
    public void passLeavesAtTheActionFrameAndThePasserMovesOn() {
        UnitAi.enterState(passer, receiver, 4, -1);
        assertEquals(37, passer[22]);
        tick(3);
        assertEquals("no ball before the action frame", 0, UnitAi.playerData[10] & 0x20);
        tick(1);
        assertEquals("receiver waits for the ball", 10, receiver[22]);
        assertTrue("ball on a pass curve", (UnitAi.playerData[10] & 0x20) != 0);
        assertEquals(receiver[0] >> 2, UnitAi.snapshotBuffer[0][9]);
        assertEquals(receiver[1] >> 2, UnitAi.snapshotBuffer[0][10]);
        tick(2);
        assertEquals("passer returns to the row's next state", 0, passer[22]);
    }

    @Test
    public void noPassWhenThePasserLostTheBallBeforeTheKick() {
        UnitAi.enterState(passer, receiver, 4, -1);
        UnitAi.playerData[14] = 3 << 1 | 1;
        tick(4);
        assertEquals(0, UnitAi.playerData[10] & 0x20);
    }

    @Test
    public void keeperJumpRisesOnItsCurveAndLands() {
        int[] keeper = UnitAi.entities[0][0];
        keeper[0] = 8471;
        keeper[1] = 1000;
        UnitAi.applyAction(keeper, 0, 0, 0, 49);
        tick(keeper, 3);
        assertTrue("in the air", keeper[2] > 0);
        tick(keeper, 3);
        assertEquals("landed", 0, keeper[2]);
        assertEquals(0, keeper[10] & 0x800000);
        assertEquals("the move's end state", 90, keeper[22]);
    }
}
