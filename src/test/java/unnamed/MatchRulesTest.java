/*
 * Drives MatchController and BattleFormations one call at a time on the shared static match state.
 * The rules checked are restarts chosen from the line the ball crossed, penalty against free kick,
 * bookings, the clock, the back netting, defensive lines, attacking runs, the wall and the CPU's
 * set pieces. setUp reloads the engine and formations and fixes which goal each team defends
 * before every test, because all tests write into the same static arrays. Each test then sets only
 * the fields its rule reads and checks the event codes or entity fields the call leaves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MatchRulesTest {

    @Before
    public void setUp() {
        EngineMoveTest.loadEngine();
        BattleFormations.loadFormations();
        BattleFormations.init();
        MatchController.modeIndex = 0;
        // Team 0 is human and defends y 0; team 1 defends y 32015.
        UnitAi.teamState[0][0] = 2;
        UnitAi.teamState[1][0] = 1;
        for (int team = 0; team < 2; team++) {
            // Field 13 of each entity on both teams is set to its own slot number, 0 to 10.
            for (int slot = 0; slot < 11; slot++) UnitAi.entities[team][slot][13] = slot;
        }
    }

    // The ball moves 300 from (x, y) along (vx, vy) in one updateBall tick, with team 0 in
    // possession.
    private void kickOut(int x, int y, int vx, int vy) {
        // Every kick-out starts from event kind 2 and is expected to leave kind 4 with the chosen
        // restart in eventArg.
        MatchController.eventKind = 2;
        MatchController.currentTeam = 0;
        UnitAi.ball[0] = x;
        UnitAi.ball[1] = y;
        UnitAi.ball[3] = vx;
        UnitAi.ball[4] = vy;
        MatchController.updateBall();
    }

    @Test
    public void restartIsChosenFromWhereTheBallLeft() {
        // From x 100 the ball moves 300 to the left and passes x 0, the side line.
        kickOut(100, 16000, -300, 0);
        assertEquals(4, MatchController.eventKind);
        assertEquals("side line: throw-in", 16777216, MatchController.eventArg);
        assertEquals("the other team throws", 1, MatchController.currentTeam);

        // From y 100 the ball moves 300 down and passes y 0, the goal line team 0 defends, after
        // team 0 last played it. A corner to team 1 follows.
        kickOut(3000, 100, 0, -300);
        assertEquals("own goal line: corner", 64, MatchController.eventArg);
        assertEquals(131072, MatchController.eventArg2);

        // From y 31900 the ball moves 300 up and passes 32015, the line team 1 defends, so team 1
        // takes a goal kick.
        kickOut(3000, 31900, 0, 300);
        assertEquals("opponent's goal line: goal kick", 67108864, MatchController.eventArg);
    }

    private void foulAt(int y) {
        MatchController.eventKind = 2;
        MatchController.awardedTeam = 0;
        // 8471 is half of the pitch width 16942, so the foul is on the centre line of the pitch.
        MatchController.offenceX = 8471;
        MatchController.offenceY = y;
        MatchController.setupRestart(2, false);
    }

    @Test
    public void foulInTheBoxGivesAPenaltyElsewhereAFreeKick() {
        // y 30000 lies 2015 short of the goal line at 32015, inside the box; y 20000 is well
        // outside it.
        foulAt(30000);
        assertEquals(4, MatchController.eventKind);
        assertEquals("penalty", 1024, MatchController.eventArg);
        assertEquals(8192, MatchController.eventArg2);
        assertEquals("the fouled team takes it", 0, MatchController.currentTeam);

        foulAt(20000);
        assertEquals("free kick", 268435456, MatchController.eventArg);
    }

    @Test
    public void secondBookingSendsThePlayerOff() {
        for (int s = 0; s < 2; s++) {
            // Every row of both tables gets a one-char array so the booking can write its marks
            // into them.
            for (int i = 0; i < 54; i++) Counters.table[s][i] = new char[1];
        }
        int[] player = UnitAi.entities[1][5];
        // Fields 45 and 54 both hold 5, the value behind the squad row 5 * 3 + 2 read at the end.
        player[45] = 5;
        player[54] = 5;
        MatchController.offender = player;
        MatchController.awardedTeam = 0;

        // The first booking only raises team 1's field 12; the second applyEvent with the same
        // code sends the player off.
        MatchController.applyEvent(65536, -1, -1, -1);
        assertEquals(1, UnitAi.teamState[1][12]);
        assertTrue("still playing", player[22] != 75);

        MatchController.applyEvent(65536, -1, -1, -1);
        assertEquals("sent off", 75, player[22]);
        assertEquals(1, UnitAi.teamState[1][11]);
        assertEquals("both marks on the squad row", 3, Counters.table[Counters.opponentRecordIndex][5 * 3 + 2][0]);
    }

    @Test
    public void defensiveLinesFollowTheBall() {
        for (int team = 0; team < 2; team++) {
            UnitAi.teamState[team][4] = 0;
            UnitAi.teamState[team][5] = 0;
            // Both teams get formation 0 with fields 4 and 5 zeroed, so only the ball's position
            // differs between the two updates.
            BattleFormations.copyFormation(team, 0);
        }
        BattleFormations.computeBounds();
        UnitAi.ball[0] = 8471;

        UnitAi.ball[1] = 4000;
        BattleFormations.updateFormations();
        // Field 19 of each team's entity 1 is read with the ball near y 0, then compared after the
        // ball moves to y 28000, near team 1's goal.
        int deep0 = UnitAi.entities[0][1][19];
        int deep1 = UnitAi.entities[1][1][19];

        UnitAi.ball[1] = 28000;
        BattleFormations.updateFormations();
        assertTrue("team 0 pushes up with the ball", UnitAi.entities[0][1][19] > deep0);
        assertTrue("team 1 drops back with the ball", UnitAi.entities[1][1][19] > deep1);
        assertTrue("team 1 stays nearer its own goal", UnitAi.entities[1][1][19] > UnitAi.entities[0][1][19]);
    }

    @Test
    public void clockEndsThePeriodAtTheTimeLimit() {
        MatchController.setupMode(0);
        MatchController.startTimer(90);
        int limit = MatchController.getCurrentTimeLimit();
        int now = (int) System.currentTimeMillis();

        // Clock seconds are real ms / (timeScale + 1); half a minute keeps clear of the edges.
        int minute = 60 * (MatchController.timeScale + 1);
        // startTime is set limit clock minutes plus half a minute in the past. For example, with
        // timeScale 1, a clock minute is 120 ms, so start sits limit * 120 + 60 ms back.
        MatchController.startTime = now - limit * minute - minute / 2;
        assertEquals("at the limit", 0, MatchController.getClockState());
        assertEquals(limit, MatchController.elapsedMinutes);

        // One clock minute further back, the elapsed time passes the limit and the state turns to
        // 1.
        MatchController.startTime = now - (limit + 1) * minute - minute / 2;
        assertEquals("past the limit", 1, MatchController.getClockState());
    }

    @Test
    public void ballComingThroughTheBackNettingStaysBehindTheGoal() {
        // A stoppage: only the posts and the net are checked.
        MatchController.eventKind = 4;
        UnitAi.ball[0] = 8471;
        // The ball starts 1200 behind the goal line at y 0, moving 400 towards the pitch, and must
        // not pass through the net.
        UnitAi.ball[1] = -1200;
        UnitAi.ball[4] = 400;
        MatchController.updateBall();
        assertTrue("behind the back netting at y -921: " + UnitAi.ball[1], UnitAi.ball[1] < -921);
    }

    @Test
    public void attackingTeamSendsItsLastTwoLinesForward() {
        // Team 0 attacks with formation 6, four groups of 4, 2, 3 and 1, and sends no one from
        // group 2.
        MatchController.currentTeam = 0;
        UnitAi.teamState[0][0] = 4;
        UnitAi.teamState[0][4] = 6;
        UnitAi.teamState[0][5] = 1;
        UnitAi.teamState[1][0] = 3;
        UnitAi.ball[10] = 0x80;
        UnitAi.ball[1] = 28000;
        BattleFormations.issueOrders();
        for (int slot = 1; slot < 11; slot++) {
            // The groups 4, 2, 3 and 1 fill slots 1 to 4, 5 and 6, 7 to 9, and 10. Only slots 7 to
            // 10, the last two groups, get field 22 set to 69.
            assertEquals("entity " + slot, slot >= 7 ? 69 : 0, UnitAi.entities[0][slot][22]);
        }
    }

    @Test
    public void defendersLineUpByTheZonesAtBothEndsOfTheWall() {
        MatchController.currentTeam = 0;
        UnitAi.ball[0] = 8471;
        UnitAi.ball[1] = 27000;
        // Both ends of the line stand in the zone before the goal, which sends 5.
        BattleFormations.spreadUnits();
        int sent = 0;
        for (int slot = 1; slot < 11; slot++) {
            if (UnitAi.entities[1][slot][22] == 20) sent++;
        }
        // The wall is counted on team 1, the defending side, as entities whose field 22 became 20.
        assertEquals(5, sent);
    }

    @Test
    public void cpuFreeKickGoesToTheMateFurthestForward() {
        // Team 0 is the CPU side here, attacking y 32015; its player 6 stands furthest forward.
        UnitAi.teamState[0][0] = 0;
        MatchController.currentTeam = 0;
        // Every player stands at y 10000 except player 6 at 25000, so the aim's y identifies who
        // receives the kick.
        for (int slot = 0; slot < 11; slot++) UnitAi.entities[0][slot][1] = 10000;
        UnitAi.entities[0][6][1] = 25000;
        MatchController.activePlayer = UnitAi.entities[0][9];
        MatchController.applyEvent(8192, -1, -1, -1);
        assertEquals("the set piece goes to player 6", 25000, MatchController.aimPoint[1]);
    }

    @Test
    public void cpuFreeKickShotAimsAtAPointOnThePitch() {
        // Team 1 is the CPU side, 5000 from the goal line it shoots at.
        MatchController.currentTeam = 1;
        MatchController.eventKind = 8192;
        MatchController.activePlayer = UnitAi.entities[1][9];
        UnitAi.ball[1] = 5000;
        // Each pass resets the taker's field 22 to 12 and nextState to 1, so runSpecials keeps
        // taking the kick until a shot is aimed, for at most 50 ticks.
        for (int i = 0; i < 50 && !MatchController.shotAimed; i++) {
            MatchController.activePlayer[22] = 12;
            MatchController.nextState = 1;
            UnitAi.runSpecials();
        }
        assertTrue(MatchController.shotAimed);
        assertTrue("aim y " + MatchController.aimPoint[1], MatchController.aimPoint[1] >= 0 && MatchController.aimPoint[1] <= 32015);
    }
}
