/*
 * Runs per-frame AI and movement for two teams of 11 entities and a ball, all kept in static
 * arrays that every method reads and writes. loadTables must run first, since it allocates the
 * arrays and binds the lookup tables; clearState and resetData then prepare a match. Each frame,
 * updateEntities moves every entity and hands possession to beginTurn. chooseAction turns
 * MatchController request flags into passes, kicks, shots, claims and carries through enterState,
 * startShot, launchPass, setPursuit and launchShot, which write ball velocity or the ball curve in
 * curves[0]. Action switches go through applyAction's four-int rows, and keeper dives use
 * curves[1] via setupCurve and advanceStep.
 */
package unnamed;

/**
 * Static AI and movement state for two teams of 11 entities. entities[team][index] is an int[55]
 * record. ball is the ball's 18-slot record, which moves like one: position [0..2], velocity
 * [3..5], flags [10], holder slot [14] packed as index<<1|team, heading [15]. Every method shares
 * these static fields, so call order decides what each one sees.
 */
public class UnitAi {

    /**
     * Shot style shared by several methods. updateAi sets 1 for a lob or 6 for a shot, and
     * runSpecials sets 3. startShot picks animation 18 only for 1, attackRange shortens the range
     * for 2, and prepareMove adds result bit 32 for 2. launchShot bends the curve only for 3, and
     * prepareMove forces 0 in gameMode 5.
     */
    public static int aiMode;
    public static int lastTurn;
    public static int lastPhase;
    /**
     * Written by chooseBehavior with the plain skill number, before the aim is packed into the low
     * two bits of its return value.
     */
    public static int lastAction;
    public static int lastState;
    /**
     * Set by enterState to the receiver, or to MatchController.aimPoint for a clearance, together
     * with passFlags below; other classes read the flags through getPassFlags and add bits with
     * orPassFlags.
     */
    public static int[] passTarget;
    private static int passFlags;
    /**
     * Used by updateAi. It is lowered once for every opponent within 15 of the ball, so several
     * close opponents drain it faster; at 0 or below, a facing opponent makes the holder turn and
     * resets it to 15.
     */
    private static int retargetCountdown;
    /**
     * The run point worked out in chooseAction's claim branch. setPursuit aims the ball at it and
     * dropBall stores it as the curve end. applyAction's parameters of the same names shadow these
     * fields and never touch them.
     */
    private static int targetX;
    private static int targetY;
    /**
     * Frames the claim run is expected to take, as distance divided by the receiver's speed.
     * resetData and the short-run case set -1, which setPursuit treats as no count and so uses the
     * whole distance as the speed.
     */
    public static int pursuitSteps;
    /**
     * The receiver of a claim, found from the holder's [25] slot. averageX reads it, so it must be
     * set before averageX is called.
     */
    public static int[] activeEntity;
    private static int shotPower;
    /**
     * 18 rows, one per player number held in [45], by 11 columns. Columns 0 to 3 count passes,
     * kicks and the two shot-choice kinds for sides with teamState value 2, and statByRole writes
     * the weighted total into column 10.
     */
    public static int[][] matchStats;
    public static int statsIndex;
    public static int pendingCount;
    /**
     * entities[team][index] is the 55-int record for one entity, laid out as in the offset list
     * after the class.
     */
    public static int[][][] entities;
    public static int[] ball;
    /**
     * Per-team shorts. Bit 1 of [0] gives the attacking direction and value 2 marks the side whose
     * stats are counted and whose holder gets focus. [3] holds the line rebuilt by updateEntities.
     * [8] counts launchShot calls, [9] counts the listed prepareMove actions, and [14] widens
     * randomSkillC.
     */
    public static short[][] teamState;
    /**
     * Maps pickSubordinate's slot 0, 1 or 2 to team indices 2, 3 or 4.
     */
    public static int[] sideIndices = {2, 3, 4};
    /**
     * Six slots. resetPlayers allocates the odd slots 1, 3 and 5 and clearState zeroes them, while
     * findStrongestUnit reads the even slots 0, 2, 4 for i below Counters.subIndex.
     */
    public static int[][] decoyEntities;
    public static int statusCode;
    public static int turnPhase;
    public static int scorerIndex;
    public static int lastIndex;
    /**
     * Bound to Tables by loadTables. Each move state has five ints per row, and the row's first
     * int is the curve kind that clearCurveVelocity and armKeeperCurve test.
     */
    public static int[] moveTable;
    public static short[] aimOffsets;
    public static byte[] aimOffsetIndex;
    /**
     * prepareMove copies the defending keeper's first 13 slots here and projects its dive on this
     * copy, so the real keeper's position and velocity stay as they are.
     */
    public static int[] scratchEntity;
    /**
     * One-shot curve bend for the next far pass, set by chooseSpecial and cleared by chooseAction.
     * In launchPass, 4096 moves the curve end by -500,-1000 and 8192 by +500,+1000.
     */
    public static int pendingSpecial = 0;
    public static int[] actionTable;
    public static int targetIndex;
    /**
     * Cleared on every new possession, loft, release and shot, and by resetData.
     */
    public static int[] pendingTarget;
    /**
     * The entity the user controls. Change it only through setFocusedEntity so that tackleLock is
     * reset with it.
     */
    public static int[] focusedEntity;
    /**
     * The single queued order: its target entity, its kind (orderKind) and the frames it has left
     * (orderTimer). chooseAction treats an order as live only while orderTimer is above 0 and the
     * player is orderEntity.
     */
    public static int[] orderEntity;
    private static int orderTimer;
    private static int orderKind;
    /**
     * Two curves of 12 ints at quarter scale: a start point [0..2], two inner points [3..5] and
     * [6..8], and an end [9..11]. curves[0] is the ball's curve, built by launchPass and
     * launchShot; curves[1] is the keeper's, built by setupCurve and read by advanceStep and
     * prepareMove's projection.
     */
    public static int[][] curves;
    /**
     * Cycles 0..11. In updateEntities, the idle far-away outfielder whose index equals it is still
     * updated that frame, so each one is refreshed about once every 12 frames.
     */
    public static int frameIndex = 0;
    /**
     * Distance to the ball in the units of [27], that is units of 256. Below it an entity is
     * clamped and put into the grid; at twice it or more the entity moves by raw velocity.
     */
    public static int nearRange = 15;
    private static boolean chaseFlag = false;
    /**
     * 22 slots, room for both teams, though findFlankPoint scans only one team and so fills at
     * most 11 of them per call.
     */
    public static int[][] candidateBuffer = new int[22][];
    /**
     * Shared result of findFlankPoint, overwritten on each call; launchPass copies it into locals
     * at once, and any caller that keeps the point must do the same.
     */
    public static int[] resultPoint = new int[2];
    /**
     * The shot aim set by prepareMove and read by launchShot; armKeeperCurve compares aimX with
     * the keeper's x to choose the dive side.
     */
    public static int aimX;
    public static int aimY;
    public static int aimZ;
    /**
     * Bound to Tables.aimRows and read by prepareMove in rows of 6 per actionId: [row+1] is the
     * keeper's follow-up action and [row+2] holds the aim-mode bits.
     */
    public static int[] actionFlagTable;
    /**
     * The aimOffsets triple prepareMove last read, already scaled by 3/2.
     */
    public static int offsetX;
    public static int offsetY;
    public static int offsetZ;
    /**
     * Animation states for chaseTarget, indexed by the heading's quadrant [17]>>6 (0..3).
     * clockwiseTurns is used when the target is not behind the chaser in y, and counterTurns when
     * it is.
     */
    public static int[] clockwiseTurns = {30, 29, 30, 29};
    public static int[] counterTurns = {29, 30, 29, 30};
    /**
     * Shared by every chaseTarget call, so with several chasers the 12-call animation refresh is
     * spread across them rather than kept per chaser.
     */
    public static int turnCountdown = 0;
    public static int tackleDelay;

    /**
     * Must run before any other method here, because it allocates every shared array and calls
     * resetPlayers, which allocates the decoy records that clearState zeroes.
     */
    public static void loadTables() {
        entities = new int[2][11][55];
        teamState = new short[2][16];
        ball = new int[18];
        curves = new int[2][12];
        matchStats = new int[18][11];
        scratchEntity = new int[55];
        resetPlayers();
        moveTable = Tables.moveRows;
        aimOffsets = Tables.aimOffsets;
        aimOffsetIndex = Tables.aimOffsetIndices;
        actionTable = Tables.actionRows;
        actionFlagTable = Tables.aimRows;
    }

    /**
     * Resets the substitution counters in Counters, sets statusCode 0 and turnPhase 1, fills all
     * six Counters.cellIdx entries with -1 and makes new decoy records.
     */
    public static void resetPlayers() {
        Counters.subIndex = 0;
        Counters.subCount = 0;
        statusCode = 0;
        turnPhase = 1;
        Counters.cellIdx = new int[6];
        for (int i = 0; i < 6; i++) Counters.cellIdx[i] = -1;
        decoyEntities = new int[6][];
        // i*2+1 gives slots 1, 3 and 5; the even slots are left null here.
        for (int i = 0; i < 3; i++) decoyEntities[i * 2 + 1] = new int[55];
    }

    /**
     * Sets focusedEntity, the player the user controls. Setting a different entity, including
     * null, clears tackleLock. Setting the same one keeps it.
     */
    public static void setFocusedEntity(int[] entity) {
        if (UnitAi.focusedEntity != entity) {
            MatchController.tackleLock = false;
        }
        UnitAi.focusedEntity = entity;
    }

    /**
     * Places the ball at x 8471 and y 16007, which are the midpoints of 0..16942 and 0..32015
     * rounded down. pursuitSteps -1 makes a later setPursuit use the full distance as its speed.
     * Ball velocity and flags are not touched here.
     */
    public static void resetData() {
        MatchController.lobCount = 0;
        MatchController.passCount = 0;
        MatchController.chargedShotCount = 0;
        ball[0] = 8471;
        ball[1] = 16007;
        ball[11] = 115;
        ball[12] = 115;
        pendingTarget = null;
        pursuitSteps = -1;
    }

    /**
     * Zeroes every shared record and board but leaves the scalar statics, such as orderEntity,
     * chaseFlag and aiMode, as they are. It needs loadTables to have run, since it writes into the
     * arrays that loadTables and resetPlayers allocate.
     */
    public static void clearState() {
        int i;
        int j;
        int k;
        for (i = 0; i < 2; i++) {
            for (j = 0; j < 11; j++) for (k = 0; k < 55; k++) entities[i][j][k] = 0;
            for (j = 0; j < 16; j++) teamState[i][j] = 0;
        }
        for (i = 0; i < 18; i++) ball[i] = 0;
        for (i = 0; i < 2; i++) for (j = 0; j < 12; j++) curves[i][j] = 0;
        for (i = 0; i < 18; i++) {
            for (j = 0; j < 11; j++) matchStats[i][j] = 0;
        }
        for (i = 0; i < 3; i++) for (j = 0; j < 55; j++) decoyEntities[i * 2 + 1][j] = 0;
    }

    /**
     * Switches player to actionId. Row actionId*4 of actionTable holds the animation state, the
     * flag word, the next value for [24] and the next state for [23]; a negative field leaves its
     * slot unchanged. For example, action 37 reads actionTable[148..151]. A null player returns at
     * once.
     */
    public static void applyAction(int[] player, int currentTeam, int targetX, int targetY, int actionId) {
        int base = actionId * 4;
        if (player == null) return;
        // The previous action is kept for the action-32 clean-up below and for the three passes
        // near the end.
        int prevAction = player[22];
        player[22] = actionId;
        int oldFlags = player[10];
        // Only bits 0x11000000 survive the switch. The old flags stay in oldFlags so that row flag
        // 0x20000000 can restore all of them further down.
        player[10] = oldFlags & 0x11000000;
        if (player[40] == 0) {
            int holderSlot = ball[14];
            // The marks 0x20000 on ball and 0x2000 on the entity are set only when four
            // things hold. ball must carry 0x80, which beginTurn sets. Its slot [14] must
            // name this entity and team. The entity's [40] must be 0. The new action must be one
            // of the five listed.
            if ((ball[10] & 0x80) != 0 && (holderSlot & 1) == currentTeam && holderSlot >> 1 == player[13] && (actionId == 90 || actionId == 30 || actionId == 29 || actionId == 12 || actionId == 32)) {
                ball[10] |= 0x20000;
                player[10] |= 0x2000;
            }
        }
        // Leaving action 32 drops both dribble marks on the ball (0x200 and 0x20000) and on the
        // player (0x400 and 0x2000), even if the player is not the holder.
        if (prevAction == 32) {
            ball[10] &= ~0x200;
            player[10] &= ~0x400;
            ball[10] &= ~0x20000;
            player[10] &= ~0x2000;
        }
        if (actionTable[base] >= 0) {
            int newState = actionTable[base];
            int curState = player[51];
            // A switch between states 33 and 16 writes [51] directly, so the running frame in [50]
            // carries on; any other change goes through setAnimation, which restarts the frame at
            // -1 when the state differs.
            if ((newState == 33 || newState == 16) && (curState == 33 || curState == 16)) {
                player[51] = newState;
            } else {
                setAnimation(player, newState);
                // Flag 0x100 starts the new animation on a random frame below animTable[state][6].
                // The mask 0xFFFF keeps the random value non-negative before the modulo, and [51]
                // here may already be 52 or 42 if setAnimation substituted it.
                if ((actionTable[base + 1] & 0x100) != 0) player[50] = (MathUtil.nextRandom() & 0xFFFF) % PitchRenderer.animTable[player[51]][6];
            }
        }
        if (actionTable[base + 2] >= 0) player[24] = actionTable[base + 2];
        if (actionTable[base + 3] >= 0) player[23] = actionTable[base + 3];
        int flags = actionTable[base + 1];
        // oldFlags was read before the 0x2000 mark and the action-32 clears above, so restoring it
        // also undoes those changes to player[10]; the ball's flags stay as they are.
        if ((flags & 0x20000000) != 0) player[10] = oldFlags;
        // Flag 1 stops all three velocity parts, flag 2 sets the speed factor [6] to 32.
        if ((flags & 1) != 0) {
            player[3] = 0;
            player[4] = 0;
            player[5] = 0;
        }
        if ((flags & 2) != 0) player[6] = 32;
        // Flag 4 sends the player to the given point, flag 8 to its home [18],[19]. setDestination
        // may refuse a point outside the area, which leaves the old destination.
        if ((flags & 4) != 0) setDestination(player, targetX, targetY);
        if ((flags & 8) != 0) setDestination(player, player[18], player[19]);
        // Flag 16 moves the home point itself to the target, with no range check.
        if ((flags & 16) != 0) {
            player[18] = targetX;
            player[19] = targetY;
        }
        // Flag 32 makes this player MatchController.activePlayer, which runSpecials reads.
        if ((flags & 32) != 0) MatchController.activePlayer = player;
        if ((flags & 64) != 0) player[24] = PitchRenderer.animTable[player[51]][4];
        // The three passes below get prevAction and run after the row fields are applied, so
        // they see the new state, destination and home.
        clearCurveVelocity(player, currentTeam, targetX, targetY, actionId, prevAction);
        armKeeperCurve(player, currentTeam, targetX, targetY, actionId, prevAction);
        dropContactMarks(player, currentTeam, targetX, targetY, actionId, prevAction, flags);
        // Flag 64 is written again after these passes so that [24] matches whatever [51]
        // holds once they return. Flag 128 then adds that same frame value on top.
        if ((flags & 64) != 0) player[24] = PitchRenderer.animTable[player[51]][4];
        if ((flags & 128) != 0) player[24] += PitchRenderer.animTable[player[51]][4];
    }

    /**
     * The moveTable row of a move state, read the way EntityStateUpdater reads it: 39..57 give
     * rows 0..18, 112 and 113 rows 18 and 19. Any other action gives -1.
     */
    private static int moveRow(int actionId) {
        // The return value is the row number times 5, an offset into moveTable: for example 41
        // gives 10, and both 57 and 112 give 90.
        if (actionId >= 39 && actionId <= 57) return (actionId - 39) * 5;
        if (actionId >= 112 && actionId <= 113) return (18 + actionId - 112) * 5;
        return -1;
    }

    /**
     * A keeper leaving a curve move whose flags were not restored has lost 0x800000, but [3] and
     * [4] still hold the curve parameter and step. moveEntity would read them as velocity and
     * throw the keeper off the pitch, so they are cleared.
     */
    static void clearCurveVelocity(int[] player, int currentTeam, int targetX, int targetY, int actionId, int prevAction) {
        int row = moveRow(prevAction);
        // This runs after the row's flags were applied, so 0x800000 is clear only if the new row
        // did not restore it. Rows whose first int is negative are skipped.
        if (player[13] == 0 && row >= 0 && moveTable[row] >= 0 && (player[10] & 0x800000) == 0) stopMoving(player);
    }

    /**
     * Entering a move whose moveTable row starts with a curve kind (1..3) arms the keeper on the
     * same curve prepareMove projected when the shot was aimed: setupCurve with the move's
     * animation, a far reach (none for 46, as in prepareMove) and the side of aimX. advanceStep
     * then steps it while 0x800000 is set.
     */
    static void armKeeperCurve(int[] player, int currentTeam, int targetX, int targetY, int actionId, int prevAction) {
        int row = moveRow(actionId);
        if (player[13] != 0 || row < 0 || moveTable[row] < 0) return;
        // Reach 1024 makes setupCurve use height 343, spread 512 and up to twice the frames;
        // action 46 keeps the short dive.
        int sideFlags = actionId == 46 ? 0 : 1024;
        // As for tactic 0 in prepareMove, a shot aimed below the keeper's x ends the curve on the
        // lower side.
        sideFlags |= aimX < player[0] ? 256 : 512;
        // player[51] is the animation applyAction has just set for the new action, so the curve's
        // frame count matches that animation.
        setupCurve(player, moveTable[row], sideFlags, player[51], false);
    }

    /**
     * Row flag 0x1000 comes only with 0x20000000, which brings back all of the old flags. The
     * contact marks among them (0x400 ball touch, 0x2000000 and 0x4000000 tackle hits) belong to
     * the previous action and are dropped; resolveCollisions sets them again on a new contact.
     */
    static void dropContactMarks(int[] player, int currentTeam, int targetX, int targetY, int actionId, int prevAction, int flags) {
        // Runs after clearCurveVelocity and armKeeperCurve, so neither of them sees the marks
        // removed.
        if ((flags & 0x1000) != 0) player[10] &= ~(0x400 | 0x2000000 | 0x4000000);
    }

    /**
     * Clears the per-player match counters (passes, kicks, shots, goals, tackles, fouls, bookings
     * and the score in column 10) before a match.
     */
    public static void resetBoards() {
        for (int i = 0; i < 18; i++) {
            for (int j = 0; j < 11; j++) matchStats[i][j] = 0;
        }
    }

    /**
     * At the kick frame of action 115 the ball that setPursuit sent toward targetX, targetY gets
     * that point as its curve end in curves[0], which selectReceiver reads while ball flag
     * 0x20 is set.
     */
    public static void dropBall(int[] ball) {
        // The parameter shadows the static ball, so the end height comes from the record passed in
        // while x and y come from the static targetX and targetY. Values are stored at quarter
        // scale: targetX 8000 is stored as 2000.
        curves[0][9] = targetX >> 2;
        curves[0][10] = targetY >> 2;
        curves[0][11] = ball[2] >> 2;
    }

    /**
     * Per-frame update of both teams: refreshes the offsideLines, distance and heading to
     * ball, movement, grid entry and possession changes.
     */
    public static void updateEntities() {
        int j;
        int team;
        // Lowered every frame with no floor, so an order queued by queueOrder stays live for 24
        // calls and then stays at 0 or below.
        orderTimer--;
        frameIndex++;
        // j only runs 0..10 and index 0 is always updated, so on frames with frameIndex 0 or 11 no
        // idle far-away outfielder is refreshed.
        if (frameIndex > 11) frameIndex = 0;
        if (MatchController.gameMode == 2) {
            MatchController.offsideLines[0] = 0;
            MatchController.offsideLines[1] = 32015;
        } else {
            // offsideLines takes the lines from the previous call, because teamState[team][3] is
            // rebuilt below.
            MatchController.offsideLines[0] = teamState[0][3];
            MatchController.offsideLines[1] = teamState[1][3];
        }
        for (team = 0; team < 2; team++) {
            // With direction 1 the line starts at 0 and is pushed past the furthest outfielder in
            // y plus 512; with direction 0 it starts at 32015 and goes below the lowest minus 512.
            // Outfielders at y 10000 and 10300 with direction 1: the first sets 10512, and 10300
            // is not above that, so it stays 10512.
            int teamDir = teamState[team][0] & 1;
            teamState[team][3] = (short) (teamDir == 1 ? 0 : 32015);
            for (j = 0; j < 11; j++) {
                int[] player = entities[team][j];
                if (j != 0) {
                    if (teamDir == 1 && player[1] > teamState[team][3]) {
                        teamState[team][3] = (short) (player[1] + 512);
                    } else if (teamDir == 0 && player[1] < teamState[team][3]) {
                        teamState[team][3] = (short) (player[1] - 512);
                    }
                }
                // Idle outfielders farther than nearRange are skipped except in their own frame.
                // They get [24]=0 and [21]=1000, while [26] and [27] keep their old values.
                if (j != frameIndex && player[22] == 0 && j != 0 && player[27] > nearRange) {
                    player[24] = 0;
                    player[21] = 1000;
                } else if ((MatchController.gameMode != 2 || team != 1 || j <= 0) && (player[43] != 2 || player[22] == 75)) {
                    int relX = ball[0] - player[0];
                    int relY = ball[1] - player[1];
                    // Heading to the ball refreshes on even idleCount and distance on odd, so each
                    // is renewed every other frame; state 10 renews the distance every frame.
                    if ((MatchController.idleCount & 1) == 0) player[26] = MathUtil.atan2Index(relX, relY) & 0xFF;
                    // [27] is the distance to the ball in units of 256, because the squared sum
                    // is shifted down 16 before the root. For dx=2560 and dy=0, 6553600>>16=100
                    // and the root is 10. The largest sum on the area, 16942² + 32015² =
                    // 1311991589, still fits in an int.
                    if (player[22] == 10 || (MatchController.idleCount & 1) == 1)
                        player[27] = MathUtil.isqrt(relX * relX + relY * relY >> 16);
                    // At 2*nearRange or more, the entity coasts on its raw velocity with gravity
                    // 109 per frame, no turning and no speed scaling. It stops on landing unless
                    // eventKind 1 carries subkind bits 0x600, in which case it uses the
                    // near-entity path.
                    if (player[27] >= (nearRange << 1) && (MatchController.eventKind != 1 || (MatchController.eventSubKind & 0x600) == 0)) {
                        player[17] = player[16];
                        player[0] += player[3];
                        player[1] += player[4];
                        player[2] += player[5];
                        if (player[2] > 0) player[5] -= 109;
                        else if (player[2] < 0) {
                            player[5] = 0;
                            player[2] = 0;
                        }
                    } else {
                        // Near entities turn toward [16] first, so moveEntity uses the updated
                        // heading's velocity on the next frame.
                        turnHeading(player, team);
                        moveEntity(player, team);
                    }
                    // Only entities near the ball and outside the listed states are clamped to
                    // 0..16942 by 0..32015 and put into the grid. The key j<<1|team uses the same
                    // packing as [25] and ball[14].
                    if (player[27] < nearRange && player[22] != 3 && player[22] != 11 && player[22] != 12 && player[22] != 81 && player[22] != 23 && player[22] != 29 && player[22] != 30 && player[22] != 121 && player[22] != 123) {
                        // The clamp is skipped during the two listed event kinds and for states
                        // 23, 18 and 75, so those may leave the area.
                        if (MatchController.eventKind != 1073741824 && MatchController.eventKind != 128 && player[22] != 23 && player[22] != 18 && player[22] != 75) {
                            player[0] = MathUtil.max(player[0], 0);
                            player[0] = MathUtil.min(player[0], 16942);
                            player[1] = MathUtil.max(player[1], 0);
                            player[1] = MathUtil.min(player[1], 32015);
                        }
                        // Flag 0x800 keeps a near entity out of the grid.
                        if ((player[10] & 0x800) == 0) {
                            MatchController.addToGrid(player, j << 1 | team);
                        }
                    }
                    // Possession changes only when updateEntity returns false for a non-index-0
                    // entity that carries the 0x400 touch mark; clearing the mark right after
                    // means it counts for this pass of the loop only.
                    if (!EntityStateUpdater.updateEntity(player, teamState[team], team) && (player[10] & 0x400) != 0 && j != 0) {
                        beginTurn(player, teamState[team], team);
                    }
                    player[10] &= ~0x400;
                }
            }
        }
    }

    /**
     * Halves each term before adding, so for odd x values the result can be one less than the
     * exact midpoint: 3001 and 5001 give 1500+2500 = 4000 rather than 4001. activeEntity must be
     * set first.
     */
    public static int averageX(int[] player) {
        return (player[0] >> 1) + (activeEntity[0] >> 1);
    }

    /**
     * Forwards to EntityStateUpdater.updateEntity, which is the same step updateEntities uses for
     * near entities.
     */
    public static boolean stepEntity(int[] player, short[] sideState, int currentTeam) {
        return EntityStateUpdater.updateEntity(player, sideState, currentTeam);
    }

    /**
     * Picks the current holder's move. The result is bit 1 when an action started, 2 for the
     * tackleFlag branch and 3 for the goalFlag branch; 0 means nothing was started yet. Branches
     * are tried in this order: pass, kickRequested, tackleFlag, goalFlag, shotRequested, and then claim,
     * dribble or carry. A branch is also forced while queueOrder holds this player with the
     * matching orderKind and orderTimer is above 0. The kinds are 4 or 3 for pass, 2 for kick, 1
     * for tackle and 0 for shotRequested.
     */
    private static int chooseAction(int[] player, int currentTeam, int attackerTeam, boolean isHost, int angle, int moveSpeed) {
        int result = 0;
        // The pass branch runs when nearPassRequested is set, or farPassRequested with LevelTracker
        // state 0 and loopMode 3, or an order of kind 4 or 3 is live for this player.
        if (!MatchController.nearPassRequested && (!MatchController.farPassRequested || LevelTracker.state != 0 || LevelTracker.loopMode != 3)
                && (orderKind != 4 || orderTimer <= 0 || player != orderEntity)
                && (orderKind != 3 || orderTimer <= 0 || player != orderEntity)) {
            if (!MatchController.kickRequested && (orderKind != 2 || orderTimer <= 0 || player != orderEntity)) {
                if (!MatchController.tackleFlag && (orderKind != 1 || orderTimer <= 0 || player != orderEntity)) {
                    if (MatchController.goalFlag) {
                        result |= 3;
                        releaseBall(player);
                    } else if (!MatchController.shotRequested && (orderKind != 0 || orderTimer <= 0 || player != orderEntity)) {
                        if (MatchController.ballClaimed) {
                            if (MatchController.nearReceiver != null) {
                                // The receiver is decoded from the holder's [25] slot, index in
                                // the high bits and team in bit 0.
                                activeEntity = entities[player[25] & 1][player[25] >> 1];
                                // The run point lies 1280 units along y from the receiver or the
                                // line, on the side given by the cosine of the receiver's [53];
                                // the clamp below keeps it at least 1280 inside the y ends 0 and
                                // 32015.
                                int side = MathUtil.sinTable[activeEntity[53] + 64 & 0xFF] >> 16;
                                targetX = averageX(player);
                                if (chaseFlag) {
                                    targetY = activeEntity[1] + 1280 * side;
                                    targetX = activeEntity[0];
                                } else {
                                    targetY = MatchController.offsideLines[MatchController.currentTeam ^ 1] + 1280 * side;
                                }
                                if (activeEntity[53] == 0) targetY = MathUtil.min(targetY, 30735);
                                else targetY = MathUtil.max(targetY, 1280);
                                int dx = targetX - activeEntity[0], dy = targetY - activeEntity[1];
                                int distance = MathUtil.isqrt(dx * dx + dy * dy);
                                int heading = MathUtil.atan2Index(dx, dy);
                                int sin = MathUtil.sinTable[heading], cos = MathUtil.sinTable[(heading + 64) & 255];
                                // The same speed as steerToward mode 2048. For example, [39]=256
                                // gives 300, and a run of 3000 units then takes pursuitSteps = 10.
                                int speed = activeEntity[39] * 300 >> 8;
                                pursuitSteps = distance / speed;
                                // A run under four steps that is not a forced chase becomes a kick
                                // through beginKick(1) instead.
                                if (pursuitSteps < 4 && !chaseFlag) {
                                    pursuitSteps = -1;
                                    MatchController.beginKick(1);
                                } else {
                                    // Starting a run consumes chaseFlag, so the next claim aims at
                                    // the opposing offside line again.
                                    chaseFlag = false;
                                    // The holder takes action 115 and the ball is sent toward
                                    // targetX, targetY. The receiver takes action 116 toward that
                                    // point with both headings set to the run heading. Flags
                                    // 0x8000001 include 0x8000000, which makes moveEntity use the
                                    // velocity as it is and makes steerToward keep it.
                                    setAnimation(player, 17);
                                    applyAction(player, -1, 0, 0, 115);
                                    setPursuit(ball, 0);
                                    applyAction(activeEntity, currentTeam, targetX, targetY, 116);
                                    activeEntity[17] = heading;
                                    activeEntity[16] = heading;
                                    activeEntity[10] |= 134217729;
                                    activeEntity[3] = sin * speed >> 16;
                                    activeEntity[4] = cos * speed >> 16;
                                }
                            }
                            // The claim is used up whether or not a nearReceiver existed.
                            MatchController.ballClaimed = false;
                            result |= 1;
                        } else if (MatchController.dribbleFlag) {
                            // Action 32 is given with team -1, so applyAction sets no dribble mark
                            // here.
                            applyAction(player, -1, 0, 0, 32);
                            MatchController.dribbleFlag = false;
                            result |= 1;
                        } else {
                            // The carry branch runs every call while no request is pending. The
                            // heading is snapped to one of eight 32-wide steps: ball[15]=40 gives
                            // 56 & 224 = 32. The ball is put on the player's x,y with half the
                            // sinTable*speed>>16 push.
                            int speed = moveSpeed * 100 >> 8;
                            int heading = ball[15] + 16 & 224;
                            copyRange(player, ball, 0, 2);
                            ball[3] = MathUtil.sinTable[heading] * speed >> 17;
                            ball[4] = MathUtil.sinTable[(heading + 64) & 255] * speed >> 17;
                            // ball moves half a step before pushApart and a quarter after,
                            // so pushApart sees the half-advanced position.
                            ball[0] += ball[3] >> 1;
                            ball[1] += ball[4] >> 1;
                            MatchController.pushApart(player, ball);
                            ball[0] += ball[3] >> 2;
                            ball[1] += ball[4] >> 2;
                        }
                    } else {
                        // The shotRequested branch waits until [17] faces the range set by the attacker
                        // team's direction bit: 0..63 or 192..255 when the bit is clear, 64..191
                        // when it is set. Until then ball[15] is set to 0 or 128 and the
                        // result stays 0.
                        int facing = player[17];
                        int found = 1;
                        if ((teamState[attackerTeam][0] & 1) == 0) {
                            if ((facing < 0 || facing >= 64) && (facing < 192 || facing >= 256)) {
                                found = 0;
                                ball[15] = 0;
                            }
                        } else if (facing < 64 || facing >= 192) {
                            found = 0;
                            ball[15] = 128;
                        }
                        if (found != 0) {
                            // startShot puts the player into action 38; clearing orderEntity also
                            // cancels any order of kind 0 that forced this branch.
                            startShot(player);
                            MatchController.shotRequested = false;
                            result |= 1;
                            orderEntity = null;
                        }
                    }
                } else {
                    result |= 2;
                    // The tackle branch turns the player to its [53] direction, gives the ball the
                    // same heading, lofts it via loftBall and then starts action 67.
                    player[16] = player[17] = player[53];
                    ball[15] = player[17];
                    setAnimation(player, 18);
                    loftBall(player, attackerTeam);
                    applyAction(player, attackerTeam, 0, 0, 67);
                    orderEntity = null;
                }
            } else {
                int[] receiver = null;
                int clearBall = 0;
                // Bit 2 of a team's teamState[team][0] enables per-player counting in
                // matchStats[[45]]. Column 1 counts these kicks, column 0 passes, and columns 2
                // and 3 shot choices.
                if ((teamState[attackerTeam][0] & 2) == 2) matchStats[player[45]][1]++;
                // Bit 32 in kickMode makes enterState set ball flag 0x2000 and allows the order of
                // kind 5 queued below.
                int baseMode = 32;
                if (MatchController.farReceiver != null) {
                    receiver = MatchController.farReceiver;
                    // The clearance roll is abs(rand % 100) + 15 > [35]; with [35]=50, rolls
                    // 36..99 clear, roughly 64 in 100.
                    clearBall = MathUtil.abs(MathUtil.nextRandom() % 100) + 15 > player[35] ? 1 : 0;
                } else if (MatchController.nearReceiver != null) {
                    receiver = MatchController.nearReceiver;
                } else {
                    clearBall = 1;
                }
                int kickMode;
                if (clearBall == 0) {
                    int dx = receiver[0] - player[0];
                    int dy = receiver[1] - player[1];
                    // 0x640000 is 2560 squared, so a receiver within 2560 units gets the flat mode
                    // 257 and a farther one gets 32 plus pickArc's arc bits.
                    if (dx * dx + dy * dy < 0x640000) {
                        kickMode = 257;
                    } else {
                        kickMode = baseMode | pickArc(receiver);
                    }
                } else {
                    // With no receiver or a clearance roll, planRetreat moves the opposing keeper
                    // and fills aimPoint, which then becomes the target.
                    kickMode = planRetreat(attackerTeam ^ 1, false);
                    receiver = MatchController.aimPoint;
                }
                enterState(player, receiver, kickMode, -1);
                MatchController.kickRequested = false;
                result |= 1;
                orderEntity = null;
                // Kind 5 matches none of chooseAction's gates, so this order only marks the
                // receiver as orderEntity for 24 frames without forcing a branch.
                if ((teamState[attackerTeam][0] & 2) == 0 && receiver != MatchController.aimPoint && (kickMode & 32) != 0) {
                    queueOrder(receiver, 5);
                }
            }
        } else {
            // farPassRequested uses mode 4 and nearPassRequested uses 257. pendingSpecial is consumed
            // here, so it affects one pass only.
            int passMode = MatchController.farPassRequested ? 4 : 257;
            if (MatchController.farPassRequested && pendingSpecial != 0) {
                passMode |= pendingSpecial;
                pendingSpecial = 0;
            }
            if ((teamState[attackerTeam][0] & 2) == 2) matchStats[player[45]][0]++;
            int[] receiver = entities[player[25] & 1][player[25] >> 1];
            // Bit 8 is added when the distance factor is above 3 and either the side is the host
            // or (rand & 0xFF) is at least [35]+8, since (x-[35])>>3 > 0 needs a difference of 8
            // or more.
            if ((isHost || (MathUtil.nextRandom() & 0xFF) - player[35] >> 3 > 0) && MatchController.computeDistanceFactor(ball, receiver) > 3) {
                passMode |= 8;
            }
            // A receiver in state 119 turns this into a claim. The next call takes the ballClaimed
            // branch with chaseFlag set, orderTimer -1 cancels any queued order, and no result
            // bit is set.
            if (receiver[22] == 119) {
                MatchController.nearPassRequested = false;
                MatchController.farPassRequested = false;
                orderEntity = null;
                chaseFlag = true;
                MatchController.ballClaimed = true;
                orderTimer = -1;
            } else {
                enterState(player, receiver, passMode, -1);
                MatchController.nearPassRequested = false;
                MatchController.farPassRequested = false;
                orderEntity = null;
                result |= 1;
            }
            // A header request sets the holder's next state [23] to 119, whichever way the pass
            // went.
            if (MatchController.headerFlag) player[23] = 119;
        }
        return result;
    }

    /**
     * Sets the one-shot pendingSpecial and queues order kind 4 for focusedEntity. That forces
     * chooseAction's pass branch for it during the next 24 frames. timedOut is true when the
     * LevelTracker meter ran out of time (state 2); then the pass always gets 4096.
     */
    public static void chooseSpecial(boolean timedOut) {
        if (timedOut) {
            LevelTracker.state = 0;
            pendingSpecial = 4096;
        } else {
            LevelTracker.pause();
            if (LevelTracker.getStatus() == 1) {
                if (LevelTracker.level < LevelTracker.ranges[0])
                    pendingSpecial = 4096;
                else pendingSpecial = 8192;
                // 12288 is 4096|8192, so the xor swaps 4096 and 8192: a negative variant turns the
                // lower-level bend into the higher one and back.
                if (LevelTracker.variant < 0)
                    pendingSpecial ^= 12288;
            }
        }
        queueOrder(focusedEntity, 4);
    }

    /**
     * The arc bits for launchPass: 512 unless x is inside 3322..13620 and y is below 4213 or
     * above 27802. Both bands are symmetric: 3322+13620 = 16942 and 4213+27802 = 32015. Inside
     * either box, mode 5 gives 2048; otherwise 42 of 64 rolls give 1024 and the rest 2048.
     */
    private static int pickArc(int[] target) {
        int arc;
        // Note the grouping: the || terms mean x at or beyond either band edge alone gives 512,
        // and only a target inside both x bands and outside the middle y band reaches the roll.
        if (target[0] <= 3322 || target[0] >= 13620 || target[1] >= 4213 && target[1] <= 27802) {
            arc = 512;
        } else if (MatchController.gameMode == 5) {
            return 2048;
        } else {
            if (MathUtil.abs(MathUtil.nextRandom()) % 64 > 21)
                arc = 1024;
            else
                arc = 2048;
        }
        return arc;
    }

    /**
     * Sends team's keeper (index 0) to a random spot 702..2105 units away, around [53] ±31. The
     * spot is clamped to x 3322..13620 and to y 0..4213 when [53] is 0, or 27802..32015 otherwise.
     * It is written into aimPoint and the method always returns 224.
     */
    private static int planRetreat(int team, boolean forceShort) {
        int rate = 224;
        // ball[10] becomes exactly 65536, and all other flags are dropped.
        ball[10] = 0;
        // 65536 is 0x10000. Clearing ball[10] first also drops the 0x80 holder mark, so
        // applyAction's possession check no longer passes until beginTurn sets it again.
        ball[10] |= 65536;
        int[] keeper = entities[team][0];
        // rand % 32 lies in -31..31, which gives the ±31 spread around [53]; the & 255 wraps the
        // heading.
        int angle = keeper[53] + MathUtil.nextRandom() % 32 & 255;
        int radius = 702 + MathUtil.abs(MathUtil.nextRandom() % 1404);
        int dx = MathUtil.sinTable[angle & 255] * radius >> 16;
        int dy = MathUtil.sinTable[(angle + 64) & 255] * radius >> 16;
        int x = keeper[0] + dx;
        if (x < 3322) x = 3322;
        else if (x > 13620) x = 13620;
        int y = keeper[1] + dy;
        if (keeper[53] == 0) {
            if (y < 0) y = 0;
            else if (y > 4213) y = 4213;
        } else {
            if (y > 32015) y = 32015;
            else if (y < 27802) y = 27802;
        }
        applyAction(keeper, team, x, y, 124);
        if (forceShort) keeper[23] = 125;
        else {
            int clear = 1;
            // Only opposing indices 10 down to 1 are checked, not index 0; any of them within 1405
            // units (1405² = 1974025) of the spot gives next state 126 instead of 125.
            for (int i = 10; i > 0; i--) {
                int ox = entities[team ^ 1][i][0] - x;
                int oy = entities[team ^ 1][i][1] - y;
                if (ox * ox + oy * oy < 1974025) {
                    clear = 0;
                    break;
                }
            }
            keeper[23] = clear != 0 ? 125 : 126;
        }
        MatchController.aimPoint[0] = x;
        MatchController.aimPoint[1] = y;
        return rate;
    }

    /**
     * With flag 0x1000000, state 16 becomes 52 and state 0 becomes 42. A real change restarts the
     * frame counter [50] at -1; setting the same state keeps the running frame.
     */
    private static void setAnimation(int[] entity, int newState) {
        if ((entity[10] & 0x1000000) != 0) {
            if (newState == 16) newState = 52;
            else if (newState == 0) newState = 42;
        }
        if (newState != entity[51])
            entity[50] = -1;
        entity[51] = newState;
    }

    /**
     * A point outside 0..16942 by 0..32015 is accepted only during the event bits 0x1000050 or
     * eventKind 1 with subkind bits 0x7800000; otherwise it is dropped and [14],[15] keep their
     * old values.
     */
    private static void setDestination(int[] entity, int x, int y) {
        if (x >= 0 && x <= 16942 && y >= 0 && y <= 32015 || (MatchController.eventKind & 0x1000050) != 0
                || MatchController.eventKind == 1 && (MatchController.eventSubKind & 0x7800000) != 0) {
            entity[14] = x;
            entity[15] = y;
        }
    }

    /**
     * Sets velocity toward the source chosen by mode: 1 home, 2 destination, 4 ball. It
     * returns true once within 128 units (mode 1024) or 256, and mode 64 disables arrival. With no
     * source bit, dx and dy stay 0 and it returns true at once.
     */
    public static boolean steerToward(int mode, int[] entity) {
        int dx = 0;
        int dy = 0;
        int speed = entity[39];
        // Mode 512 fixes the speed at 280 and also forces a velocity rewrite below even when flag
        // 0x8000000 is set.
        if ((mode & 512) != 0) speed = 280;
        if ((mode & 1) != 0) {
            dx = entity[18] - entity[0];
            dy = entity[19] - entity[1];
        } else if ((mode & 2) != 0) {
            dx = entity[14] - entity[0];
            dy = entity[15] - entity[1];
        } else if ((mode & 4) != 0) {
            dx = ball[0] - entity[0];
            dy = ball[1] - entity[1];
        }
        // Mode 32 scales speed with distance: [27]=10 gives 2560/35 + 265 = 73 + 265 = 338. Mode
        // 2048 uses [39]*300>>8, the claim-run speed.
        if ((mode & 32) != 0) speed = (entity[27] << 8) / 35 + 265;
        else if ((mode & 2048) != 0) speed = entity[39] * 300 >> 8;
        // 16384 is 128² and 65536 is 256²; mode 64 skips the arrival test so the entity keeps
        // steering.
        if ((mode & 64) == 0 && dx * dx + dy * dy <= ((mode & 1024) != 0 ? 16384 : 65536)) {
            return true;
        }
        if ((entity[10] & 134217728) == 0 || (mode & 512) != 0) {
            int heading = MathUtil.atan2Index(dx, dy);
            // Modes 8 or 16 snap both headings to the target; mode 256 keeps the target heading
            // [16] and moves along it; otherwise only [16] is retargeted and motion follows the
            // current [17], so turnHeading bends the path over later frames.
            if ((mode & 24) != 0) {
                entity[17] = heading & 255;
                entity[16] = heading & 255;
            } else if ((mode & 256) != 0) {
                heading = entity[16] & 255;
            } else {
                entity[16] = heading & 255;
                heading = entity[17] & 255;
            }
            entity[3] = MathUtil.sinTable[heading] * speed >> 16;
            entity[4] = MathUtil.sinTable[(heading + 64) & 255] * speed >> 16;
        }
        return false;
    }

    /**
     * Turns [17] toward [16] by at most [42] per frame, 32 more while [6] is under 128, going the
     * short way round 256. For [16]=10 and [17]=250, diff is -240, the direction flips to +1 and
     * the size becomes 256-240 = 16.
     */
    public static void turnHeading(int[] player, int currentTeam) {
        // Entities in the listed states keep their heading however [16] changes.
        if ((player[16] & 255) != (player[17] & 255) && player[22] != 9 && player[22] != 10 && player[22] != 85 && player[22] != 96 && player[22] != 65 && player[22] != 86 && player[22] != 90) {
            int diff = player[16] - player[17];
            int dir = diff > 0 ? 1 : -1;
            if (diff < -128 || diff > 128) dir *= -1;
            int step = player[42];
            // A speed factor under 128 adds 32 to the turn step, so slow entities turn faster.
            if (player[6] < 128) step += 32;
            if (diff < 0) diff = -diff;
            if (diff > 128) diff = 256 - diff;
            if (diff < step) step = diff;
            else if (diff > 50)
                player[6] = MathUtil.max(player[6] - 12, 64);
            player[17] += dir * step;
            player[17] &= 255;
        }
    }

    /**
     * Moves one entity for a frame, scaling velocity by speed factor [6], top speed and distance
     * to ball. Bit 0x8000000 bypasses all scaling.
     */
    public static void moveEntity(int[] entity, int team) {
        int stepX;
        int stepY;
        int velX, velY, slot = entity[13];
        // During eventKind 2, each human-team entity update lowers Counters.stamina[[45]] by one.
        if (MatchController.getHumanTeam() == team && MatchController.eventKind == 2)
            --Counters.stamina[entity[45]];
        if ((entity[10] & 0x8000000) == 0) {
            // While eventKind has bit 2, [6] grows by [34] per frame as long as it is at most 255,
            // so one step can take it past 255.
            if ((MatchController.eventKind & 2) != 0) {
                if (entity[6] <= 255) entity[6] += entity[34];
                int topSpeed;
                if (MatchController.gameMode != 5) {
                    topSpeed = entity[39] >> 2;
                    // Top speed runs from 3/4 of [39] at stamina 0 to the full [39] at 5000.
                    // For example, [39]=400 with stamina 2500 gives 400-(100-50)=350.
                    topSpeed = entity[39] - (topSpeed - Counters.stamina[entity[45]] * topSpeed / 5000);
                } else {
                    entity[6] = 255;
                    topSpeed = entity[39];
                }
                // The velocity is scaled by [6]*topSpeed/65536. For example [3]=256, [6]=255 and
                // topSpeed 400 give 255*400>>8 = 398, and 256*398>>8 = 398.
                velX = entity[3] * (entity[6] * topSpeed >> 8) >> 8;
                velY = entity[4] * (entity[6] * topSpeed >> 8) >> 8;
                // State 9 uses a flat 200/256 scale instead of the distance falloff.
                if (entity[22] == 9) {
                    stepX = velX * 200 >> 8;
                    stepY = velY * 200 >> 8;
                } else {
                    // The scale falls with [27]. At [27]=0 it is 192²>>7 = 288, more than 1x. From
                    // [27]=187 on, the min caps m at 128 and the scale is 64²>>7 = 32.
                    int falloff = 320 - (MathUtil.min(entity[27] * 11 >> 4, 128) + 128);
                    int scale = falloff * falloff >> 7;
                    stepX = velX * scale >> 8;
                    stepY = velY * scale >> 8;
                }
            } else if (MatchController.eventKind == 1 && (MatchController.eventSubKind == 16777216 || MatchController.eventSubKind == 33554432)) {
                stepX = entity[3];
                stepY = entity[4];
            } else {
                stepX = entity[3] >> 1;
                stepY = entity[4] >> 1;
            }
        } else {
            stepX = entity[3];
            stepY = entity[4];
        }
        // Index 0 does not move at all in state 58 or while the curve flag 0x800000 is set,
        // because advanceStep places it then; on landing it stops fully through stopMoving, while
        // other indices only lose vertical speed.
        if (slot == 0) {
            if (entity[22] != 58 && (entity[10] & 0x800000) == 0) {
                entity[0] += stepX;
                entity[1] += stepY;
                entity[2] += entity[5];
                if (entity[2] > 0) {
                    entity[5] -= 109;
                } else if (entity[2] < 0) {
                    stopMoving(entity);
                    entity[2] = 0;
                }
            }
        } else {
            entity[0] += stepX;
            entity[1] += stepY;
            entity[2] += entity[5];
            if (entity[2] > 0) entity[5] -= 109;
            else if (entity[2] < 0) {
                entity[5] = 0;
                entity[2] = 0;
            }
        }
    }

    /**
     * Launches ball from player toward target. Mode 1 gives a free flight with velocity;
     * otherwise a curve is built in curves[0] and stepped by ball[4]. All pass and
     * kick state is then cleared.
     */
    public static void launchPass(int[] player, int[] target, int mode) {
        int arcBase, arcScale;
        // The arc pair is picked by the first matching test: bit 2 gives 384/15, bit 4 or 2048
        // gives 364/25, bit 128 or 1024 gives 567/15, bit 512 gives 243/10, and anything else
        // gives 0/5. For example a kick of 32|512 gets 243/10.
        if ((mode & 2) != 0) {
            arcBase = 384;
            arcScale = 15;
        } else if ((mode & 2052) != 0) {
            arcBase = 364;
            arcScale = 25;
        } else if ((mode & 1152) != 0) {
            arcBase = 567;
            arcScale = 15;
        } else if ((mode & 512) != 0) {
            arcBase = 243;
            arcScale = 10;
        } else {
            arcBase = 0;
            arcScale = 5;
        }
        // ball[3] is the curve parameter starting at 0; the step 12 is replaced below on the curve
        // path, and the free-flight path overwrites both. 131200 is 0x20080, so the holder mark
        // 0x80 and the dribble mark 0x20000 are dropped, and 0x20 marks a flight whose end is in
        // curves[0].
        ball[3] = 0;
        ball[4] = 12;
        ball[10] &= ~131200;
        ball[10] |= 32;
        int destX = target[0];
        int destY = target[1];
        // Mode 256, which is part of 257, tries to pass around blocking opponents; when a flank
        // point is found the receiver is sent there with action 116.
        if ((mode & 256) != 0) {
            int[] flank = findFlankPoint(player, target);
            if (flank != null) {
                destX = flank[0];
                destY = flank[1];
                applyAction(target, MatchController.currentTeam, destX, destY, 116);
            }
        }
        int dx = destX - player[0];
        int dy = destY - player[1];
        // Distance is in units of 256, like [27].
        int distance = MathUtil.isqrt(dx * dx + dy * dy >> 16);
        int heading = MathUtil.atan2Index(dx, dy);
        int sin = MathUtil.sinTable[heading];
        int cos = MathUtil.sinTable[(heading + 64) & 255];
        if ((mode & 1) != 0) {
            ball[10] |= 1024;
            // The landing point is the end point selectReceiver reads while flag 0x20 is set.
            curves[0][9] = destX >> 2;
            curves[0][10] = destY >> 2;
            int reach = distance * 96;
            // flightTime combines the distance with a friction term from MatchController.friction;
            // the +5 below keeps the divisor positive.
            int flightTime = ((distance << 16) + ((reach * reach >> 8) * MatchController.friction >> 1)) / (reach << 8);
            int offX = destX - player[0];
            int offY = destY - player[1];
            // Passes shorter than 8 double the offsets so a short ball still carries.
            if (distance < 8) {
                offX <<= 1;
                offY <<= 1;
            }
            int velX = offX / (flightTime + 5);
            int velY = offY / (flightTime + 5);
            // The boost is (310 - distance)/256, so distance 10 gives 300/256, about 1.17 times
            // the velocity, and the vertical speed is distance*10, here 100.
            int boost = 270 + (40 - distance);
            ball[3] = velX * boost >> 8;
            ball[4] = velY * boost >> 8;
            ball[5] = distance * 1280 >> 7;
        } else {
            ball[10] &= ~1024;
            curves[0][0] = player[0] >> 2;
            curves[0][1] = player[1] >> 2;
            curves[0][2] = player[2] >> 2;
            // Passes longer than 10 get inner points at 1/4 and 3/4 along the line; shorter ones
            // put both at the middle.
            if (distance > 10) {
                curves[0][3] = (player[0] << 8) + sin * distance / 4 >> 10;
                curves[0][4] = (player[1] << 8) + cos * distance / 4 >> 10;
                curves[0][6] = (player[0] << 8) + sin * distance * 3 / 4 >> 10;
                curves[0][7] = (player[1] << 8) + cos * distance * 3 / 4 >> 10;
            } else {
                curves[0][3] = (player[0] << 8) + sin * distance / 2 >> 10;
                curves[0][4] = (player[1] << 8) + cos * distance / 2 >> 10;
                curves[0][6] = curves[0][3];
                curves[0][7] = curves[0][4];
            }
            // Height is (arcBase + distance*arcScale)>>2: distance 40 with 243/10 gives
            // (243+400)>>2 = 160.
            curves[0][5] = arcBase + distance * arcScale >> 2;
            curves[0][8] = arcBase + distance * arcScale >> 2;
            if ((mode & 4096) != 0) {
                destX -= 500;
                destY -= 1000;
            } else if ((mode & 8192) != 0) {
                destX += 500;
                destY += 1000;
            }
            curves[0][9] = destX >> 2;
            curves[0][10] = destY >> 2;
            curves[0][11] = arcBase >> 2;
            // ball[4] is the per-frame curve step out of 256, and ratio = d*256/600. d=60
            // gives ratio 25 and step 10, about 26 frames. d of 2 or less gives ratio 0, so the
            // step falls back to 4.
            int ratio = (distance << 8) / 600;
            int step;
            if (ratio != 0) step = 256 / ratio;
            else step = 4;
            ball[4] = step;
        }
        MatchController.nearPassRequested = false;
        MatchController.farPassRequested = false;
        MatchController.nearReceiver = null;
        MatchController.farReceiver = null;
        MatchController.kickRequested = false;
        MatchController.goalFlag = false;
        MatchController.assistPlayer = null;
        // A pending ball mark is used up here and sets 0x2000; only when none is pending can the
        // offside chase below be set up.
        if (MatchController.ballMarkPending) {
            ball[10] |= 8192;
            MatchController.ballMarkPending = false;
        } else {
            int holderSlot = ball[14];
            int holderTeam = holderSlot & 1;
            int chase = 0;
            // Only a player target with [40] != 0 during eventKind 2 can start the chase. It must
            // also be past the opposing offside line by 3 and ahead of the passer in the
            // holder team's direction.
            if (MatchController.eventKind == 2 && target != ball && target != MatchController.aimPoint && target[40] != 0) {
                if (MatchController.gameMode != 2 && Counters.modeFlag == 1 && holderSlot >> 1 != 0 && ((teamState[holderTeam][0] & 1) == 1 && target[1] < MatchController.offsideLines[holderTeam ^ 1] + 3 && target[1] < player[1] || (teamState[holderTeam][0] & 1) == 0 && target[1] > MatchController.offsideLines[holderTeam ^ 1] - 3 && target[1] > player[1]))
                    chase = 1;
            }
            if (chase != 0) {
                PitchRenderer.offsideLine = MatchController.offsideLines[holderTeam ^ 1];
                // On the curve path ball[3] is 0 and ball[4] the step, so a step of 10 gives
                // 256/11 + 5 = 28 frames of delay.
                MatchController.offenceDelay = (256 - ball[3]) / (ball[4] + 1) + 5;
                MatchController.offenceKind = 4;
                MatchController.offenceX = target[0];
                MatchController.offenceY = target[1];
                MatchController.awardedTeam = holderTeam ^ 1;
                MatchController.offender = target;
            }
        }
    }

    /**
     * Aims ball at the static targetX, targetY; currentTeam is not used. The speed is
     * distance/pursuitSteps, raised by 280/256 per step for up to 24 steps and then scaled by
     * 132/256. With 4 steps that is about 1.43*0.52, roughly 0.74 of distance/4 per frame.
     */
    public static void setPursuit(int[] entity, int currentTeam) {
        int speed;
        int dx = targetX - entity[0];
        int dy = targetY - entity[1];
        int distance = MathUtil.isqrt(dx * dx + dy * dy);
        int heading = MathUtil.atan2Index(dx, dy);
        int sin = MathUtil.sinTable[heading];
        int cos = MathUtil.sinTable[(heading + 64) & 255];
        // The flags become exactly 0x8420 (0x8000 | 0x400 | 0x20), dropping the holder mark;
        // ball[15] = -1 leaves the ball with no heading.
        ball[10] = 0;
        ball[10] |= 33824;
        ball[15] = -1;
        if (pursuitSteps < 1) speed = distance;
        else speed = distance / pursuitSteps;
        ball[3] = sin * speed >> 16;
        ball[4] = cos * speed >> 16;
        ball[5] = 0;
        int steps = MathUtil.min(pursuitSteps, 24);
        for (int i = 0; i < steps; i++) {
            ball[3] = (ball[3] * 280) >> 8;
            ball[4] = (ball[4] * 280) >> 8;
        }
        ball[3] = (ball[3] * 132) >> 8;
        ball[4] = (ball[4] * 132) >> 8;
        ball[5] = 0;
    }

    private static int[] findFlankPoint(int[] entity, int[] target) {
        // point is the shared resultPoint, so an earlier result is overwritten whenever a point is
        // returned.
        int[] point = resultPoint;
        if (entity == null || target == null) return null;
        int count = 0;
        // [26] is the target's heading toward the ball, so adding 128 gives the heading from the
        // ball out to the target.
        int away = target[26] + 128 & 255;
        for (int i = 0; i < 2; i++) {
            if (i == (MatchController.currentTeam ^ 1)) {
                for (int j = 0; j < 11; j++) {
                    int[] candidate = entities[i][j];
                    // A blocker must be on the team other than currentTeam, within 30 of the ball,
                    // within 32 of the pass direction as seen from the ball, and nearer the ball
                    // than 1.25 times the target (320/256).
                    if (candidate != entity && candidate != target && candidate[27] < 30
                            && MathUtil.circularDistance(candidate[26] + 128 & 255, away) <= 32
                            && candidate[27] < target[27] * 320 >> 8) {
                        candidateBuffer[count++] = candidate;
                    }
                }
            }
        }
        // reach = d*256/(320-d): target distance 50 gives 12800/270 = 47. The check against 0
        // guards d = 320.
        int denom = 270 + (50 - target[27]);
        int reach = (target[27] << 8) / (denom != 0 ? denom : 1);
        int left = away;
        int right = away;
        for (int k = 0; k < count; k++) {
            int[] candidate = candidateBuffer[k];
            int candidateDenom = 270 + (50 - candidate[27]);
            int candidateReach = (candidate[27] << 8) / (candidateDenom != 0 ? candidateDenom : 1);
            candidateReach += 2;
            int limit = MathUtil.min(candidateReach, reach);
            int base = candidate[26] + 64;
            // Each blocker covers a cone between two points at ±64 around its ball heading, pushed
            // out by its reach (capped at the target's) and scaled by its speed [39]; edgeA and
            // edgeB are the headings of these points from the passer.
            int farX = candidate[0] + ((MathUtil.sinTable[(base + 128) & 255] * limit >> 8) * candidate[39] >> 8);
            int farY = candidate[1] + ((MathUtil.sinTable[(base + 128 + 64) & 255] * limit >> 8) * candidate[39] >> 8);
            int edgeA = MathUtil.atan2Index(farX - entity[0], farY - entity[1]);
            int nearX = candidate[0] + ((MathUtil.sinTable[base & 255] * limit >> 8) * candidate[39] >> 8);
            int nearY = candidate[1] + ((MathUtil.sinTable[(base + 64) & 255] * limit >> 8) * candidate[39] >> 8);
            int edgeB = MathUtil.atan2Index(nearX - entity[0], nearY - entity[1]);
            // order the two edges of the blocked cone
            if (MathUtil.abs(edgeB - edgeA & 255) > MathUtil.abs(edgeA - edgeB & 255)) {
                int swap = edgeA;
                edgeA = edgeB;
                edgeB = swap;
            }
            // left and right start on the direct line and jump to a cone edge whenever they fall
            // inside a cone, so overlapping cones push them further out.
            if (MathUtil.inRange(left, edgeA, edgeB)) left = edgeA;
            if (MathUtil.inRange(right, edgeA, edgeB)) right = edgeB;
        }
        int distance = target[27];
        int best = MathUtil.circularDistance(left, away) < MathUtil.circularDistance(right, away) ? left : right;
        // A bend is used only when the chosen edge differs from the direct line by less than 26;
        // the point lies at the target's distance [27] along that heading from the passer.
        if (best != away && MathUtil.circularDistance(best, away) < 26) {
            point[0] = entity[0] + (MathUtil.sinTable[best & 255] * distance >> 8);
            point[1] = entity[1] + (MathUtil.sinTable[(best + 64) & 255] * distance >> 8);
            return point;
        }
        return null;
    }

    /**
     * Makes player the holder. It clears per-possession flags, more of them when the team changes,
     * and resets the previous holder. It also places ball ahead of an outfielder and stores
     * player's slot in ball[14].
     */
    public static void beginTurn(int[] player, short[] sideState, int currentTeam) {
        pendingTarget = null;
        int teamChanged = MatchController.currentTeam != currentTeam ? 1 : 0;
        // Both teams' [1] slots are cleared on every possession change.
        teamState[0][1] = 0;
        teamState[1][1] = 0;
        MatchController.ballMarkPending = false;
        MatchController.resetPassTimer = false;
        chaseFlag = false;
        MatchController.ballClaimed = false;
        MatchController.kickRequested = false;
        MatchController.tackleFlag = false;
        MatchController.shotRequested = false;
        MatchController.nearPassRequested = false;
        MatchController.goalFlag = false;
        // Only a change of team drops receivers, the assist, the queued order and the dribble and
        // header flags; a pass within the team keeps them.
        if (teamChanged != 0) {
            MatchController.nearReceiver = null;
            MatchController.tackleLock = false;
            MatchController.farReceiver = null;
            MatchController.assistPlayer = null;
            orderEntity = null;
            MatchController.dribbleFlag = false;
            MatchController.headerFlag = false;
        }
        // The previous holder must be read from ball[14] before it is overwritten below.
        int holderSlot = ball[14];
        int holderState = entities[ball[14] & 1][ball[14] >> 1][22];
        // A previous holder still in state 9, 38 or 37 is reset: to action 0 within the team, or
        // to action 14 when possession is lost. If the previous holder is this same player, it is
        // reset first and the state checks below then see the new state.
        if (holderState == 9 || holderState == 38 || holderState == 37) {
            if (currentTeam == MatchController.currentTeam) {
                applyAction(entities[holderSlot & 1][holderSlot >> 1], -1, 0, 0, 0);
            } else {
                applyAction(entities[holderSlot & 1][holderSlot >> 1], holderSlot & 1, 0, 0, 14);
                if ((teamState[holderSlot & 1][0] & 2) == 2 && entities[holderSlot & 1][holderSlot >> 1] == focusedEntity)
                    setFocusedEntity(null);
            }
        }
        // Outside the listed states, the ball takes half the player's x and y velocity and halves
        // its own vertical speed.
        if (player[22] != 85 && player[22] != 104 && player[22] != 49 && player[22] != 50 && player[22] != 52 && player[22] != 39 && player[22] != 44 && player[22] != 46 && player[22] != 53 && player[22] != 114 && player[22] != 55 && player[22] != 56 && player[22] != 57) {
            System.arraycopy(player, 3, ball, 3, 2);
            ball[3] >>= 1;
            ball[4] >>= 1;
            ball[5] >>= 1;
        }
        if (player[22] != 9 && player[13] != 0) {
            // sin*243>>16 places ball 243 raw units along [17]. Keepers ([13]==0) and state
            // 9 leave it where it is.
            ball[0] = player[0] + (MathUtil.sinTable[player[17] & 255] * 243 >> 16);
            ball[1] = player[1] + (MathUtil.sinTable[(player[17] + 64) & 255] * 243 >> 16);
        }
        ball[6] = 0;
        // Flags are reset to just 0x80, the holder mark that applyAction tests before setting
        // dribble marks.
        ball[10] = 0;
        ball[10] |= 128;
        MatchController.currentTeam = currentTeam;
        ball[14] = player[13] << 1 | currentTeam;
        if (player[13] != 0) {
            // Players in states 96, 77 or 65 keep their current action on taking the ball.
            if (player[22] != 96 && player[22] != 77 && player[22] != 65) {
                // A ball height of 384 or more gives action 70, otherwise 9.
                if (ball[2] >= 384) {
                    applyAction(player, currentTeam, 0, 0, 70);
                } else {
                    // A pending header is turned into a near pass to nearReceiver, packed with the
                    // current team.
                    if (MatchController.headerFlag && MatchController.nearReceiver != null) {
                        player[25] = (MatchController.nearReceiver[13] << 1) | currentTeam;
                        MatchController.nearPassRequested = true;
                        MatchController.headerFlag = false;
                    }
                    applyAction(player, currentTeam, 0, 0, 9);
                    // A live order for the new holder runs at once through chooseAction, with the
                    // player's own team as both teams and [17], [6] as angle and speed.
                    if (player == orderEntity && orderTimer > 0) {
                        chooseAction(player, currentTeam, currentTeam, false, player[17], player[6]);
                    }
                }
            }
            // Sides with value 2 in teamState[team][0] give control of the new holder to the user.
            if ((sideState[0] & 2) == 2) setFocusedEntity(player);
        }
        // In gameMode 4 a change of team sets restartDelay 20; in gameMode 3, or gameMode 1 with
        // modeIndex 4, every possession records a shot result of false.
        if (MatchController.gameMode == 4 && teamChanged != 0) MatchController.restartDelay = 20;
        else if (MatchController.gameMode == 3 || (MatchController.gameMode == 1 && MatchController.modeIndex == 4))
            MatchController.recordShotResult(false);
    }

    /**
     * Applies command to team. 7 gives action 74 to indices 1..3 (1..10 in eventKind 8), skipping
     * bit 0x1000000. 1 stops ball and sends everyone home with action 4. 4 lines the team
     * up. 6 gives action 73 toward (0,16007). 5 snaps everyone home and idles them. Any other
     * value does nothing.
     */
    public static void applyTeamCommand(int team, int command) {
        if (command != 2) {
            if (command == 7) {
                int count = MatchController.eventKind == 8 ? 11 : 4;
                // Index 0 is never included, so the count of 4 covers indices 1..3 and 11 covers
                // 1..10.
                for (int i = 1; i < count; i++) {
                    if ((entities[team][i][10] & 0x1000000) == 0) {
                        applyAction(entities[team][i], team, 0, 0, 74);
                    }
                }
            } else if (command == 1) {
                ball[3] = 0;
                ball[4] = 0;
                ball[5] = 0;
                BattleFormations.resetFormationTargets();
                for (int i = 0; i < 11; i++) {
                    applyAction(entities[team][i], team, entities[team][i][18], entities[team][i][19], 4);
                }
            } else if (command == 4) {
                int offset = 0;
                for (int i = 0; i < 11; i++) {
                    // (-offset)<<8 lines the team up at x 0, -768, -1536 and so on down to -7680,
                    // all left of the 0..16942 area.
                    entities[team][i][0] = -offset << 8;
                    // y is within 511 of 16007 on the side set by the team's direction, and the
                    // destination y is within 2046.
                    entities[team][i][1] = 16007 + (MathUtil.nextRandom() & 0xFFFF) % 512 * ((teamState[team][0] & 1) == 1 ? 1 : -1);
                    entities[team][i][17] = 64;
                    applyAction(entities[team][i], team, 8471, 16007 + (MathUtil.nextRandom() & 0xFFFF) % 1024 * ((teamState[team][0] & 1) == 1 ? 2 : -2), 3);
                    offset += 3;
                }
            } else if (command == 6) {
                for (int i = 0; i < 11; i++) {
                    applyAction(entities[team][i], team, 0, 16007, 73);
                }
            } else if (command == 5) {
                for (int i = 0; i < 11; i++) {
                    int[] member = entities[team][i];
                    member[0] = member[18];
                    member[1] = member[19];
                    applyAction(member, team, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Returns the entity for sideIndices[slot] unless its [43] is 2; then it scans indices 10 down
     * to 1 for the first whose [43] is not 2, and returns null if there is none.
     */
    public static int[] pickSubordinate(int slot, int team) {
        int[] preferred = entities[team][sideIndices[slot]];
        if (preferred[43] != 2) return preferred;
        for (int i = 10; i > 0; i--) {
            int[] member = entities[team][i];
            if (member[43] != 2) return member;
        }
        return null;
    }

    /**
     * [3] is the curve parameter out of 256 and [4] the step. When the next step would reach 256,
     * the entity is placed on the end point and given the last step's movement as velocity: with
     * step 10 and [3]=250 it evaluates at 246 and 256. Flag 0x800000 is then cleared so moveEntity
     * carries it on, and true reports the curve done.
     */
    public static boolean advanceStep(int[] entity) {
        if (entity[3] + entity[4] >= 256) {
            entity[3] = 256 - entity[4];
            MatchController.bezierPoint(entity, 256 - entity[4], curves[1]);
            int startX = entity[0], startY = entity[1], startZ = entity[2];
            entity[3] = 256;
            MatchController.bezierPoint(entity, 256, curves[1]);
            entity[3] = entity[0] - startX;
            entity[4] = entity[1] - startY;
            entity[5] = entity[2] - startZ;
            entity[10] &= ~0x800000;
            return true;
        }
        entity[3] += entity[4];
        MatchController.bezierPoint(entity, entity[3], curves[1]);
        return false;
    }

    public static void stopMoving(int[] entity) {
        entity[3] = 0;
        entity[4] = 0;
        entity[5] = 0;
    }

    /**
     * Source and destination share the offset: (keeper, projection, 0, 13) copies slots 0..12.
     */
    private static void copyRange(int[] source, int[] dest, int offset, int count) {
        for (int i = 0; i < count; ++i)
            dest[offset + i] = source[offset + i];
    }

    public static boolean hasFlag(int value, int mask) {
        return (value & mask) != 0;
    }

    /**
     * enterState only records the target and flags and starts action 37; the ball is launched
     * later. Flags 3270 are 2|4|64|128|1024|2048, so a far pass with mode 4 or a clearance with
     * 224 gets animation 18, while 257 or 32|512 gets 17.
     */
    public static void enterState(int[] player, int[] target, int flags, int eventArg) {
        MatchController.eventArg = eventArg;
        passTarget = target;
        passFlags = flags;
        if ((flags & 32) != 0) ball[10] |= 8192;
        if ((flags & 3270) != 0)
            setAnimation(player, 18);
        else
            setAnimation(player, 17);
        applyAction(player, -1, 0, 0, 37);
    }

    /**
     * aimMode 1, the lob, uses animation 18 and any other mode 19; for a side with value 2 the
     * user loses control of the shooter.
     */
    public static void startShot(int[] player) {
        if (aiMode == 1)
            setAnimation(player, 18);
        else setAnimation(player, 19);
        applyAction(player, -1, 0, 0, 38);
        if ((teamState[MatchController.currentTeam][0] & 2) == 2)
            setFocusedEntity(null);
    }

    /**
     * Picks pass receivers for entity's team. The host fills hostNearReceiver and hostFarReceiver,
     * the other side nearReceiver and farReceiver.
     */
    private static void findTargets(int[] entity, boolean isHost) {
        // Throttle: while moveCounter runs and the heading stays within 32 of pickHeading,
        // the previous picks are kept.
        if (!isHost && MatchController.moveCounter > 0 && MathUtil.circularDistance(MatchController.pickHeading, ball[15]) < 32)
            return;
        // The host side looks among the team opposite currentTeam; the other side looks in
        // currentTeam.
        int currentTeam = isHost ? MatchController.currentTeam ^ 1 : MatchController.currentTeam;
        int[] previousNear = MatchController.nearReceiver;
        int[] previousFar = MatchController.farReceiver;
        int bestScore = 1073741824;
        int nearLimit;
        int farLimit;
        // During eventKind bit 32 the near limit rises from 25 to 55 and the far limit from 55 to
        // 65.
        if ((MatchController.eventKind & 32) != 0) {
            nearLimit = 55;
            farLimit = 65;
        } else {
            nearLimit = 25;
            farLimit = 55;
        }
        // A pending near or far pass keeps its existing pick.
        if (!MatchController.nearPassPending) {
            if (isHost) MatchController.hostNearReceiver = null;
            else MatchController.nearReceiver = null;
        }
        if (!MatchController.farPassPending) {
            if (isHost) MatchController.hostFarReceiver = null;
            else MatchController.farReceiver = null;
        }
        for (int i = 0; i < 11; i++) {
            int[] mate = entities[currentTeam][i];
            if (entity[13] != i && mate[43] != 2) {
                int heading = ball[15];
                // With ballInCrossingZone, the heading is taken toward x 8471 at y 1405 or 30610
                // instead of ball[15].
                if (MatchController.ballInCrossingZone) {
                    int dx = 8471 - entity[0];
                    int dy;
                    if ((teamState[currentTeam][0] & 1) == 1) dy = 1405 - entity[1];
                    else dy = 30610 - entity[1];
                    heading = MathUtil.atan2Index(dx, dy);
                }
                // spread is how far a mate is from the pass heading as seen from the ball; a mate
                // straight ahead of the ball gives 0.
                int spread = MathUtil.circularDistance(mate[26] + 128 & 255, heading);
                int distance = mate[27];
                if (distance < nearLimit) {
                    if (!MatchController.nearPassPending) {
                        // The near pick takes the lowest score within spread 64: distance 10 and
                        // spread 20 give 6400 + 8520 = 14920.
                        int score = 640 * distance + 426 * spread;
                        if (spread < 64 && score < bestScore) {
                            bestScore = score;
                            if (isHost) MatchController.hostNearReceiver = mate;
                            else MatchController.nearReceiver = mate;
                        }
                    }
                } else if (!MatchController.farPassPending) {
                    // The far pick has no score; among mates within spread 10, below farLimit and
                    // with [40] not 0, the last in index order wins.
                    if (spread < 10 && distance < farLimit && mate[40] != 0) {
                        if (isHost) MatchController.hostFarReceiver = mate;
                        else MatchController.farReceiver = mate;
                    }
                }
            }
        }
        // A changed pick starts the 5-frame throttle at the current ball heading; host picks never
        // start it.
        if (!isHost && (previousNear != MatchController.nearReceiver || previousFar != MatchController.farReceiver)) {
            MatchController.moveCounter = 5;
            MatchController.pickHeading = ball[15];
        }
    }

    /**
     * The range grows with [29]: 50 gives 20+15 = 35 in aiMode 2, and 25+20 = 45 otherwise.
     */
    public static int attackRange(int[] entity, int currentTeam) {
        if (aiMode == 2)
            return 20 + (1 + entity[29] * 30) / 100;
        return 25 + (1 + entity[29] * 40) / 100;
    }

    /**
     * Distance, in units of 256, from x 8471 on the end the team attacks: y itself for direction
     * 1, 32015-y for direction 0, and always 32015-y in gameMode 3 or 1/4. At x 8471, y 2560 with
     * direction 1 it is 10.
     */
    public static int distanceToGoal(int[] entity, int currentTeam) {
        int dy = entity[1];
        if ((teamState[currentTeam][0] & 1) == 0 || MatchController.gameMode == 3 || (MatchController.gameMode == 1 && MatchController.modeIndex == 4))
            dy = 32015 - dy;
        int dx = entity[0] - 8471;
        return MathUtil.isqrt((dx * dx + dy * dy) >> 16);
    }

    /**
     * Returns skill<<2 | aim, with aim 0..2 choosing near, centre or far. Skill 14 means out of
     * range. Shots are counted in matchStats column 2 when flagged as counted and column 3
     * otherwise.
     */
    public static int chooseBehavior(int[] player, int currentTeam, int pos) {
        int nearPost;
        int centre;
        int farPost;
        int aim = 0;
        int skill = 0;
        int counted = 0;
        int[] keeper = entities[MatchController.currentTeam ^ 1][0];
        // The keeper's cover is the arc of headings between points 768 to each side of the
        // opposing keeper, as seen from the player.
        int leftEdge = MathUtil.atan2Index(keeper[0] - 768 - player[0], keeper[1] - player[1]);
        int rightEdge = MathUtil.atan2Index(keeper[0] + 768 - player[0], keeper[1] - player[1]);
        int goalY = 0;
        if ((teamState[currentTeam][0] & 1) == 0 || MatchController.gameMode == 3 || (MatchController.gameMode == 1 && MatchController.modeIndex == 4))
            goalY = 32015;
        // Which goal post is near or far swaps with the direction of the current team.
        if ((teamState[MatchController.currentTeam][0] & 1) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4)) {
            farPost = MathUtil.atan2Index(7511 - player[0], goalY - player[1]);
            centre = MathUtil.atan2Index(8471 - player[0], goalY - player[1]);
            nearPost = MathUtil.atan2Index(9431 - player[0], goalY - player[1]);
        } else {
            nearPost = MathUtil.atan2Index(7511 - player[0], goalY - player[1]);
            centre = MathUtil.atan2Index(8471 - player[0], goalY - player[1]);
            farPost = MathUtil.atan2Index(9431 - player[0], goalY - player[1]);
        }
        // an angle outside the keeper's cover counts as open
        int nearOpen = !MathUtil.inRange(nearPost, leftEdge, rightEdge) ? 1 : 0;
        int farOpen = !MathUtil.inRange(farPost, leftEdge, rightEdge) ? 1 : 0;
        int centreOpen = !MathUtil.inRange(centre, leftEdge, rightEdge) ? 1 : 0;
        if (distanceToGoal(player, currentTeam) < attackRange(player, currentTeam)) {
            if (pos == 3) {
                // aim follows aimPoint x: 8471 gives 1024/682 = 1, and the value is capped at
                // 2.
                aim = MathUtil.min(MathUtil.abs((MatchController.aimPoint[0] - 7447) / 682), 2);
                int mode = LevelTracker.getStatus();
                // Sides without value 2 replace the level meter with random rolls: mode 2 on rolls
                // 6..9 of 10 and a random aim 0..2.
                if ((teamState[currentTeam][0] & 2) == 0) {
                    mode = MathUtil.abs(MathUtil.nextRandom()) % 10 > 5 ? 2 : 1;
                    aim = MathUtil.abs(MathUtil.nextRandom()) % 3;
                }
                if (mode == 2) {
                    counted = 1;
                    int roll = MathUtil.abs(MathUtil.nextRandom()) % 20;
                    int special;
                    // special is rolls 15..19 of 20 normally, and 8..19 when eventKind or
                    // lastEventKind is 1024.
                    if (MatchController.eventKind != 1024 && MatchController.lastEventKind != 1024) special = roll >= 15 ? 1 : 0;
                    else special = roll >= 8 ? 1 : 0;
                    if (aim == 1) {
                        // aimPoint z above 343 picks the high-shot skills.
                        if (MatchController.aimPoint[2] > 343) {
                            if (special != 0) skill = 11;
                            else {
                                switch (MathUtil.abs(MathUtil.nextRandom()) % 3) {
                                    case 0:
                                        skill = 4;
                                        break;
                                    case 1:
                                        skill = 5;
                                        break;
                                    default:
                                        skill = 2;
                                        break;
                                }
                            }
                        } else if (special != 0) skill = 11;
                        else skill = 4;
                    } else if (MatchController.aimPoint[2] > 343) {
                        if (special != 0) skill = 9;
                        else {
                            if (MathUtil.abs(MathUtil.nextRandom()) % 2 == 0) skill = 1;
                            else skill = 3;
                        }
                    } else {
                        if (special != 0) skill = 8;
                        else {
                            if (MathUtil.abs(MathUtil.nextRandom()) % 2 == 0) skill = 7;
                            else skill = 6;
                        }
                    }
                } else {
                    counted = 0;
                    int ballDistance = LevelTracker.distanceToRange();
                    if (aim == 1) {
                        if (ballDistance < 10)
                            skill = 17;
                        else skill = 17;
                    } else {
                        if (ballDistance < 10)
                            skill = 16;
                        else if (ballDistance < 25)
                            skill = 13;
                        else skill = 12;
                    }
                }
            } else if (pos == 0) {
                // pos 0 aims near below level 50 and far from 50 on.
                aim = LevelTracker.level < 50 ? 0 : 2;
                if (LevelTracker.getStatus() == 2) {
                    counted = 1;
                    // The chosen post covered by the keeper gives skill 4 when the keeper is
                    // within 8 of the ball, otherwise a roll among six skills.
                    if (aim == 0 && nearOpen == 0 || aim == 2 && farOpen == 0) {
                        if (keeper[27] < 8) {
                            skill = 4;
                        } else {
                            switch (MathUtil.abs(MathUtil.nextRandom()) % 6) {
                                case 0:
                                    skill = 9;
                                    break;
                                case 1:
                                    skill = 1;
                                    break;
                                case 2:
                                    skill = 2;
                                    break;
                                case 3:
                                    skill = 9;
                                    break;
                                case 4:
                                    skill = 3;
                                    break;
                                case 5:
                                    skill = 6;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        switch (MathUtil.abs(MathUtil.nextRandom()) % 11) {
                            case 0:
                                skill = 8;
                                break;
                            case 1:
                                skill = 9;
                                break;
                            case 2:
                                skill = 11;
                                break;
                            case 3:
                                skill = 3;
                                break;
                            case 4:
                                skill = 1;
                                break;
                            case 5:
                                skill = 6;
                                break;
                            case 6:
                                skill = 7;
                                break;
                            case 7:
                                skill = 2;
                                break;
                            case 8:
                                skill = 8;
                                break;
                            case 9:
                                skill = 9;
                                break;
                            case 10:
                                skill = 5;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    counted = 0;
                    int ballDistance = LevelTracker.distanceToRange();
                    if (ballDistance < 10)
                        skill = 16;
                    else if (ballDistance < 25)
                        skill = 13;
                    else skill = 12;
                }
            } else if (pos == 2) {
                // pos 2 tries the centre, then the near post, then the far post; an open angle
                // with the keeper close to the ball gives skill 18.
                if (centreOpen != 0) {
                    if (keeper[27] < 4) {
                        skill = 18;
                        counted = 1;
                    } else {
                        if ((MathUtil.abs(MathUtil.nextRandom()) & 1) == 0) {
                            skill = 8;
                            counted = 1;
                        } else skill = 13;
                    }
                    aim = 1;
                } else {
                    if (nearOpen != 0) {
                        if (keeper[27] < 10) {
                            skill = 18;
                        } else {
                            if ((MathUtil.abs(MathUtil.nextRandom()) & 1) == 0)
                                skill = 8;
                            else skill = 13;
                        }
                        aim = 0;
                    } else {
                        if (farOpen != 0) {
                            if (keeper[27] < 10) {
                                skill = 18;
                            } else {
                                if ((MathUtil.abs(MathUtil.nextRandom()) & 1) == 0) {
                                    skill = 8;
                                } else skill = 13;
                            }
                            aim = 2;
                        } else {
                            if (MatchController.gameMode == 5) {
                                skill = 18;
                            } else {
                                if ((MathUtil.abs(MathUtil.nextRandom()) & 1) == 0) skill = 4;
                                else skill = 13;
                            }
                        }
                    }
                }
            } else if (pos == 1) {
                if (keeper[27] > 5) {
                    skill = 10;
                    counted = 1;
                } else {
                    skill = 18;
                    counted = 1;
                }
            } else if (pos == 5) {
                skill = randomSkillA();
                counted = 1;
            } else if (pos == 4) {
                skill = randomSkillB();
                counted = 1;
            } else if (pos == 6) {
                aim = (MathUtil.nextRandom() & 0xFF) > 128 ? 0 : 2;
                skill = randomSkillC(currentTeam);
            }
        } else {
            skill = 14;
        }
        if ((teamState[currentTeam][0] & 2) == 2) {
            if (counted != 0) matchStats[player[45]][2]++;
            else matchStats[player[45]][3]++;
        }
        lastAction = skill;
        return skill << 2 | aim;
    }

    /**
     * An even-odds roll over five skills; abs(rand) % 5 is 0..4, so the default case is never
     * reached.
     */
    private static final int randomSkillA() {
        int skill = 0;
        switch (MathUtil.abs(MathUtil.nextRandom()) % 5) {
            case 0:
                skill = 9;
                break;
            case 1:
                skill = 11;
                break;
            case 2:
                skill = 3;
                break;
            case 3:
                skill = 1;
                break;
            case 4:
                skill = 2;
                break;
            default:
                break;
        }
        return skill;
    }

    private static final int randomSkillB() {
        int skill = 0;
        switch (MathUtil.abs(MathUtil.nextRandom()) % 5) {
            case 0:
                skill = 8;
                break;
            case 1:
                skill = 7;
                break;
            case 2:
                skill = 6;
                break;
            case 3:
                skill = 4;
                break;
            case 4:
                skill = 2;
                break;
            default:
                break;
        }
        return skill;
    }

    private static final int randomSkillC(int team) {
        int skill = 0;
        // range is 11 plus teamState[team][14]>>5, so [14]=128 gives 15 and covers cases 0..14.
        // Rolls of 15 or more give skill 0.
        int range = 11 + (teamState[team][14] >> 5);
        switch (MathUtil.abs(MathUtil.nextRandom()) % range) {
            case 0:
                skill = 8;
                break;
            case 1:
                skill = 9;
                break;
            case 2:
                skill = 11;
                break;
            case 3:
                skill = 3;
                break;
            case 4:
                skill = 1;
                break;
            case 5:
                skill = 6;
                break;
            case 6:
                skill = 7;
                break;
            case 7:
                skill = 2;
                break;
            case 8:
                skill = 8;
                break;
            case 9:
                skill = 9;
                break;
            case 10:
                skill = 5;
                break;
            case 11:
                skill = 13;
                break;
            case 12:
                skill = 9;
                break;
            case 13:
                skill = 8;
                break;
            case 14:
                skill = 9;
                break;
            default:
                break;
        }
        return skill;
    }

    public static int prepareMove(int[] entity, int currentTeam, int actionId, int tactic) {
        int result = 0;
        if (MatchController.gameMode == 5) {
            actionId = TutorialScript.nextStage;
            aiMode = 0;
        }
        // Each listed action counts one try in teamState[team][9].
        if (actionId == 11 || actionId == 9 || actionId == 10 || actionId == 8 || actionId == 18 || actionId == 5 || actionId == 2 || actionId == 4 || actionId == 6 || actionId == 1 || actionId == 3)
            teamState[currentTeam][9]++;
        MatchController.lastKicker = entity;
        if (aiMode == 2) result |= 32;
        // The keeper is always index 0 of the team that does not hold the ball.
        int[] keeper = entities[MatchController.currentTeam ^ 1][0];
        int row = actionId * 6;
        int[] projection = scratchEntity;
        copyRange(keeper, projection, 0, 13);
        int follow = actionFlagTable[row + 1];
        // Bit 1 projects the keeper's dive on the copy: tactic 0 turns facing 128 into 160 and
        // otherwise 224, tactic 2 turns it into 96 or 32, and tactic 1 keeps it. The aim is the
        // dive's end point plus the octant offset.
        if ((actionFlagTable[row + 2] & 1) != 0) {
            int animation = actionTable[follow * 4];
            int facing;
            if (MatchController.gameMode == 3 || (MatchController.gameMode == 1 && MatchController.modeIndex == 4))
                facing = 128;
            else
                facing = keeper[53];
            if (tactic == 0) {
                if (facing == 128) facing = 160;
                else facing = 224;
            } else if (tactic == 2) {
                if (facing == 128) facing = 96;
                else facing = 32;
            }
            int slot = findOctantWithFrames(animation, facing);
            int frames = PitchRenderer.animTable[animation][4] - PitchRenderer.animTable[animation][3];
            int reachFlags = 1024;
            if (follow == 46) reachFlags = 0;
            int sideFlags;
            if (tactic == 0) sideFlags = reachFlags | 256;
            else sideFlags = reachFlags | 512;
            // setupCurve writes curves[1], the keeper curve that advanceStep steps, so a
            // projection replaces any dive curve in progress; the 0x800000 flag it sets lands on
            // the copy only.
            setupCurve(projection, 1, sideFlags, animation, true);
            // Evaluating at frames*step gives the point at the end of the dive animation.
            MatchController.bezierPoint(projection, frames * projection[4], curves[1]);
            // aimOffsetIndex has 8 entries per actionId, one per octant, each pointing at an
            // x,y,z triple in aimOffsets. The triple is scaled by 3/2.
            int offsetIndex = aimOffsetIndex[actionId * 8 + slot] * 3;
            offsetX = aimOffsets[offsetIndex];
            offsetY = aimOffsets[offsetIndex + 1];
            offsetZ = aimOffsets[offsetIndex + 2];
            offsetX = offsetX * 3 >> 1;
            offsetY = offsetY * 3 >> 1;
            offsetZ = offsetZ * 3 >> 1;
            aimX = projection[0] + offsetX;
            aimY = projection[1] + offsetY;
            aimZ = projection[2] + offsetZ;
        } else if ((actionFlagTable[row + 2] & 2) != 0) {
            int facing;
            if (MatchController.gameMode == 3 || (MatchController.gameMode == 1 && MatchController.modeIndex == 4))
                facing = 128;
            else
                facing = keeper[53];
            int animation = actionTable[follow * 4];
            int slot = findOctantWithFrames(animation, facing);
            int frames = PitchRenderer.animTable[animation][4] - PitchRenderer.animTable[animation][3];
            setupCurve(projection, 2, 0, animation, true);
            MatchController.bezierPoint(projection, frames * projection[4], curves[1]);
            int offsetIndex = aimOffsetIndex[actionId * 8 + slot] * 3;
            offsetX = aimOffsets[offsetIndex];
            offsetY = aimOffsets[offsetIndex + 1];
            offsetZ = aimOffsets[offsetIndex + 2];
            offsetX = offsetX * 3 >> 1;
            offsetY = offsetY * 3 >> 1;
            offsetZ = offsetZ * 3 >> 1;
            aimX = projection[0] + offsetX;
            aimY = projection[1] + offsetY;
            aimZ = projection[2] + offsetZ;
        } else if ((actionFlagTable[row + 2] & 8) != 0) {
            int facing;
            if (MatchController.gameMode == 3 || (MatchController.gameMode == 1 && MatchController.modeIndex == 4))
                facing = 128;
            else
                facing = keeper[53];
            int slot = actionId * 8 + findOctantWithFrames(actionTable[follow * 4], facing);
            int offsetIndex = aimOffsetIndex[slot] * 3;
            offsetX = aimOffsets[offsetIndex];
            offsetY = aimOffsets[offsetIndex + 1];
            offsetZ = aimOffsets[offsetIndex + 2];
            offsetX = offsetX * 3 >> 1;
            offsetY = offsetY * 3 >> 1;
            offsetZ = offsetZ * 3 >> 1;
            aimX = projection[0] + offsetX;
            aimY = projection[1] + offsetY;
            aimZ = projection[2] + offsetZ;
        } else if ((actionFlagTable[row + 2] & 16) != 0) {
            if (tactic == 0) aimX = 7575;
            else aimX = 9367;
            // Fixed targets lie on the attacked end: y 1 or 32014 here, and 0 or 32015 for the
            // later bits.
            aimY = (teamState[currentTeam][0] & 1) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4) ? 1 : 32014;
            aimZ = 559;
        } else if ((actionFlagTable[row + 2] & 2048) != 0) {
            aimX = 8471;
            aimY = (teamState[currentTeam][0] & 1) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4) ? 1 : 32014;
            aimZ = 559;
        } else if ((actionFlagTable[row + 2] & 32) != 0) {
            if (tactic == 0) aimX = 7703;
            else if (tactic == 1) aimX = 8471;
            else aimX = 9239;
            aimY = (teamState[currentTeam][0] & 1) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4) ? 1 : 32014;
            aimZ = 0;
            result |= 32;
        } else if ((actionFlagTable[row + 2] & 64) != 0) {
            aimX = 8471;
            aimY = (teamState[currentTeam][0] & 1) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4) ? 1 : 32014;
            aimZ = 515;
            // Bit 64 sets the result to exactly 16, which also drops the 32 set for aiMode 2.
            result = 16;
        } else if ((actionFlagTable[row + 2] & 128) != 0) {
            // Aim x lands 1024 to 3071 from 8471, on the side chosen by tactic.
            if (tactic == 0) aimX = 8471 - (1024 + MathUtil.abs(MathUtil.nextRandom() % 2048));
            else aimX = 8471 + (1024 + MathUtil.abs(MathUtil.nextRandom() % 2048));
            aimY = (teamState[currentTeam][0] & 1) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4) ? 0 : 32015;
            if (MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4))
                aimZ = 343;
            else aimZ = MatchController.aimPoint[2];
        } else if ((actionFlagTable[row + 2] & 256) != 0) {
            if (tactic == 0) aimX = 8471 - (1088 + MathUtil.abs(MathUtil.nextRandom() % 512));
            else aimX = 8471 + (1088 + MathUtil.abs(MathUtil.nextRandom() % 512));
            aimY = (teamState[currentTeam][0] & 1) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4) ? 0 : 32015;
            if (MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4))
                aimZ = 343;
            else aimZ = MatchController.aimPoint[2];
        } else if ((actionFlagTable[row + 2] & 512) != 0) {
            if (tactic == 0) aimX = 7446;
            else aimX = 9496;
            aimY = (teamState[currentTeam][0] & 1) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4) ? 0 : 32015;
            aimZ = 0;
        } else if ((actionFlagTable[row + 2] & 1024) != 0) {
            aimX = 8471 + MathUtil.abs(MathUtil.nextRandom() % 1024);
            aimY = (teamState[currentTeam][0] & 1) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4) ? 0 : 32015;
            aimZ = 655;
        }
        // Action 14 keeps the heading but moves the aim to attackRange steps of sinTable>>8 from
        // the shooter.
        if (actionId == 14) {
            int heading = MathUtil.atan2Index(aimX - entity[0], aimY - entity[1]);
            int range = attackRange(entity, currentTeam);
            aimX = entity[0] + (MathUtil.sinTable[heading & 255] >> 8) * range;
            aimY = entity[1] + (MathUtil.sinTable[(heading + 64) & 255] >> 8) * range;
        }
        // A row with a follow-up action puts the keeper into action 31 with that follow-up as its
        // next state.
        if (actionFlagTable[row + 1] != 0) {
            applyAction(keeper, MatchController.currentTeam ^ 1, 0, 0, 31);
            keeper[23] = follow;
        }
        return result;
    }

    /**
     * Chooses shoot, lob, clearance or pass for the holder and sets its heading in ball[15].
     */
    private static void updateAi(int[] player) {
        int lateral = MathUtil.abs(ball[0] - 8471);
        // depth is the ball's distance from the end the current team attacks, using the same
        // direction rule as distanceToGoal.
        int depth = (teamState[MatchController.currentTeam][0] & 1) == 1 ? ball[1] : 32015 - ball[1];
        int farFromPost = 0;
        int clearBall = 0;
        int shoot = 0;
        int lob = 0;
        int[] nearest = MatchController.findNearestPlayer(player, MatchController.currentTeam ^ 1, 0);
        // The holder counts as pressured when the nearest opponent's scaled distance is under 1792
        // and that opponent is not in state 14 or 72.
        int pressured = MatchController.distanceScaled < 1792 && nearest[22] != 14 && nearest[22] != 72 ? 1 : 0;
        int dx = player[0] - player[18];
        int dy = player[1] - player[19];
        // 0x640000 is 2560², so a holder more than 2560 from home that has moved toward the
        // attacked end, or whose [46] is over 100, and whose [46] is over 15, looks to pass.
        if (dx * dx + dy * dy > 0x640000 && (dy < 0 && (teamState[MatchController.currentTeam][0] & 1) == 1 || dy > 0 && (teamState[MatchController.currentTeam][0] & 1) == 0 || player[46] > 100) && player[46] > 15)
            farFromPost = 1;
        if (MatchController.ballInCrossingZone && (pressured != 0 || depth < 2106)) clearBall = 1;
        if (depth < 6403 && lateral < 5120) {
            // A lob is tried only with depth between 3701 and 4981, when the keeper is more than
            // 1300 off its end and is in state 27 or 28, or on a 10 in 100 roll.
            if (depth > 3701 && depth < 4981) {
                int[] keeper = entities[MatchController.currentTeam ^ 1][0];
                if (((teamState[MatchController.currentTeam][0] & 1) == 1 ? keeper[1] : 32015 - keeper[1]) > 1300
                        && (keeper[22] == 27 || keeper[22] == 28 || MathUtil.abs(MathUtil.nextRandom() % 100) < 10))
                    lob = 1;
            }
            if (lob == 0) {
                int roll = MathUtil.abs(MathUtil.nextRandom() % 100);
                // Without a lob, the holder shoots if pressured, within 3701 of the end, or on a 1
                // in 100 roll.
                if (pressured != 0 || depth <= 3701 || roll < 1) shoot = 1;
            }
        }
        int facing = player[17];
        int turned = 0;
        // The look-ahead point is 15 steps of sinTable>>8 along the facing; a point past an x edge
        // or y end turns the heading 32 one way or the other.
        int aheadX = player[0] + (MathUtil.sinTable[facing] * 15 >> 8);
        int aheadY = player[1] + (MathUtil.sinTable[(facing + 64) & 255] * 15 >> 8);
        if (aheadX >= 0 && aheadX <= 16942) {
            if (aheadY >= 0 && aheadY <= 32015) {
                for (int i = 0; i < 11; ++i) {
                    int[] opponent = entities[MatchController.currentTeam ^ 1][i];
                    if (opponent[27] < 15) {
                        int diff = (opponent[26] + 128 & 255) - facing;
                        int dir = diff > 0 ? 1 : -1;
                        if (diff < -128 || diff > 128) dir *= -1;
                        if (diff < 0) diff = -diff;
                        if (diff > 128) diff = 255 - diff;
                        // An opponent within 16 of straight ahead turns the ball heading 32 away
                        // from it, then waits 15 counts before turning again.
                        if (--retargetCountdown <= 0 && diff <= 16) {
                            turned = 1;
                            ball[15] = facing + 32 * (-1 * dir) & 255;
                            retargetCountdown = 15;
                        }
                    }
                }
            } else if (player[53] == 0 && aheadX < 8471 || player[53] == 128 && aheadX > 8471) {
                ball[15] = facing + 32 & 255;
            } else {
                ball[15] = facing - 32 & 255;
            }
        } else {
            if (player[53] == 0 && aheadX < 0 || player[53] == 128 && aheadX > 16942)
                ball[15] = facing + 32 & 255;
            else ball[15] = facing - 32 & 255;
            turned = 1;
        }
        // With no turn and no pressure, the ball heading goes back to [53].
        if (turned == 0 && pressured == 0) {
            ball[15] = player[53];
            if (player[40] == 3 && lateral > 8471 && depth < 16007) {
                int cornerX = (player[0] > 8471 ? 16942 : 0) - player[0];
                int cornerY = (player[1] > 16007 ? 32015 : 0) - player[1];
                ball[15] = MathUtil.atan2Index(cornerX, cornerY);
            }
        }
        // A shot or lob sets shotRequested and aiMode 1 (lob) or 6. Otherwise a clearance or a holder
        // far from home passes, and a clearance then cancels the pass flags in favour of
        // kickRequested.
        if (shoot == 0 && lob == 0) {
            if (clearBall != 0 || farFromPost != 0) {
                // The near receiver is preferred; index 0 is never chosen as a pass receiver here.
                if (MatchController.nearReceiver != null && MatchController.nearReceiver[13] != 0) {
                    player[25] = MatchController.nearReceiver[13] << 1 | MatchController.currentTeam;
                    MatchController.nearPassRequested = true;
                } else if (MatchController.farReceiver != null && MatchController.farReceiver[13] != 0) {
                    player[25] = MatchController.farReceiver[13] << 1 | MatchController.currentTeam;
                    MatchController.farPassRequested = true;
                }
                if (clearBall != 0) {
                    MatchController.kickRequested = true;
                    MatchController.farPassRequested = false;
                    MatchController.nearPassRequested = false;
                }
            }
        } else {
            MatchController.shotRequested = true;
            aiMode = lob != 0 ? 1 : 6;
        }
    }

    /**
     * Releases ball with a push of 6 along [53] when [40] is 0, or 5 along [17] otherwise.
     * The heading varies by up to ±23 and the vertical speed is 80*force.
     */
    public static void loftBall(int[] player, int currentTeam) {
        int heading, force;
        ball[10] = 0;
        MatchController.ballReleased = true;
        if (player[40] == 0) {
            // rand % 24 is -23..23, giving the ±23 spread; the velocity is sinTable*force>>9 and
            // the vertical speed 480 or 400.
            heading = player[53] + MathUtil.nextRandom() % 24;
            force = 6;
        } else {
            heading = player[17] + MathUtil.nextRandom() % 24;
            force = 5;
        }
        ball[3] = MathUtil.sinTable[heading & 255] * force >> 9;
        ball[4] = MathUtil.sinTable[(heading + 64) & 255] * force >> 9;
        ball[5] = 80 * force;
        MatchController.shotRequested = false;
        MatchController.resetPassTimer = false;
        MatchController.tackleFlag = false;
        pendingTarget = null;
    }

    /**
     * Releases ball with a push of 3 along [17] and no vertical speed.
     */
    public static void releaseBall(int[] player) {
        // Flags go to 0, so the holder mark 0x80 is gone; ball[5] is not written here.
        ball[10] = 0;
        MatchController.ballReleased = true;
        ball[3] = MathUtil.sinTable[player[17] & 255] * 3 >> 9;
        ball[4] = MathUtil.sinTable[(player[17] + 64) & 255] * 3 >> 9;
        MatchController.shotRequested = false;
        MatchController.resetPassTimer = false;
        MatchController.tackleFlag = false;
        MatchController.goalFlag = false;
        pendingTarget = null;
    }

    private static int defaultRange(int[] player) {
        return 10;
    }

    /**
     * Sets chaser's home to the goal point plus the target's offset divided by
     * min(max([47],1),[27]): a target 2560 out with [47]=4 and [27]=10 gives a point 640 out.
     */
    private static void homeOnGoalLine(int team, int[] chaser, int[] target) {
        int goalX = 8471;
        int goalY = (teamState[team][0] & 1) == 0 ? 0 : 32015;
        int dx = target[0] - goalX;
        int dy = target[1] - goalY;
        int divisor = MathUtil.min(MathUtil.max(chaser[47], 1), chaser[27]);
        chaser[18] = goalX + dx / divisor;
        chaser[19] = goalY + dy / divisor;
    }

    /**
     * midX is halfway between the chaser's x and 8471. gap is positive when the chaser is nearer
     * the team's goal end than the target.
     */
    private static void chaseTarget(int team, int[] chaser, int[] target) {
        int midX = 8471 + (chaser[0] - 8471 >> 1);
        int goalY = (teamState[team][0] & 1) == 0 ? 0 : 32015;
        int gap = chaser[1] - target[1];
        if ((teamState[team][0] & 1) == 0) gap = -gap;
        int moveHeading = MathUtil.atan2Index(chaser[3], chaser[4]);
        // Every 12 calls the animation is re-chosen: a turn animation by quadrant when the
        // movement heading is more than 64 off the facing, otherwise state 16.
        if (--turnCountdown <= 0) {
            turnCountdown = 12;
            if (MathUtil.circularDistance(moveHeading, chaser[17]) > 64) {
                if (target[1] < chaser[1]) setAnimation(chaser, counterTurns[chaser[17] >> 6]);
                else setAnimation(chaser, clockwiseTurns[chaser[17] >> 6]);
            } else {
                setAnimation(chaser, 16);
            }
        }
        int heading;
        int reach;
        // When goal-side, the chaser aims at the line from the target's position 5 frames ahead to
        // the goal point, and [47] keeps the least distance seen; otherwise it runs faster and
        // sets [48] to 10.
        if (gap >= 0) {
            chaser[6] = 200;
            int dx = midX - (target[0] + target[3] * 5);
            int dy = goalY - (target[1] + target[4] * 5);
            int distance = MathUtil.isqrt(dx * dx + dy * dy >> 16);
            heading = MathUtil.atan2Index(dx, dy);
            chaser[47] = MathUtil.min(chaser[47], distance);
            reach = MathUtil.max(chaser[47], 1);
        } else {
            chaser[6] = 290;
            int stored = chaser[47];
            chaser[48] = 10;
            reach = MathUtil.max(stored, 1);
            int dx;
            if (target[0] < 8471) dx = midX - (target[0] + (reach << 7));
            else dx = midX - (target[0] - (reach << 7));
            heading = MathUtil.atan2Index(dx, target[1]);
        }
        // Any animation other than 16 halves the speed factor just set.
        if (chaser[51] != 16) chaser[6] >>= 1;
        // The new home is reach steps along the heading from the target, clamped into 0..16942 by
        // 0..32015.
        int x = target[0] + (MathUtil.sinTable[heading & 255] * reach >> 8);
        int y = target[1] + (MathUtil.sinTable[(heading + 64) & 255] * reach >> 8);
        chaser[18] = MathUtil.min(MathUtil.max(x, 0), 16942);
        chaser[19] = MathUtil.min(MathUtil.max(y, 0), 32015);
    }

    /**
     * Only the side whose teamState[team][0] lacks bit 2 is driven here. Each block sets the
     * flags that chooseAction reads later.
     */
    public static void runSpecials() {
        if ((teamState[MatchController.currentTeam][0] & 2) == 0) {
            // In eventKind 32, an active player in state 12 passes to the near or far receiver;
            // with neither, it takes a random new heading held to one half of the circle by its x
            // side, and the nearest team-mate becomes nearReceiver.
            if (MatchController.eventKind == 32 && MatchController.activePlayer != null && MatchController.activePlayer[22] == 12) {
                if (MatchController.nearReceiver != null) {
                    MatchController.nearPassPending = true;
                    MatchController.nearPassRequested = true;
                    MatchController.activePlayer[25] = MatchController.nearReceiver[13] << 1 | MatchController.currentTeam;
                } else if (MatchController.farReceiver != null) {
                    MatchController.farPassPending = true;
                    MatchController.farPassRequested = true;
                    MatchController.activePlayer[25] = MatchController.farReceiver[13] << 1 | MatchController.currentTeam;
                } else {
                    int heading = MatchController.activePlayer[16] + MathUtil.nextRandom() % 64;
                    // The masked value is overwritten on the next line, which clamps heading to
                    // 128..255 for x under 8471 and to 0..128 otherwise.
                    MatchController.activePlayer[16] &= 255;
                    MatchController.activePlayer[16] = MatchController.activePlayer[0] < 8471 ? MathUtil.min(MathUtil.max(heading, 128), 255) : MathUtil.min(MathUtil.max(heading, 0), 128);
                    MatchController.nearReceiver = MatchController.findNearestPlayer(MatchController.activePlayer, MatchController.currentTeam, 0);
                }
            }
            // In eventKind 1024 with subkind 16384, the countdown nextState reaching 64 triggers
            // an aimed shot.
            if (MatchController.eventKind == 1024 && MatchController.eventSubKind == 16384 && MatchController.activePlayer != null && MatchController.activePlayer[22] == 12 && --MatchController.nextState <= 64) {
                int shift = MathUtil.nextRandom() % 2560;
                // shift is rand % 2560, so -2559..2559, pushed at least 1280 away from 8471; a
                // roll of 0 becomes -1280.
                shift = shift > 0 ? MathUtil.max(shift, 1280) : MathUtil.min(shift, -1280);
                MatchController.prevTurn = 50 + MathUtil.nextRandom() % 50;
                MatchController.prevPhase = 50 + MathUtil.nextRandom() % 50;
                MatchController.shotAimed = true;
                MatchController.aimPoint[0] = 8471 + shift;
                MatchController.aimPoint[1] = (teamState[MatchController.currentTeam][0] & 1) == 0 ? 0 : 32015;
                // z lies in -424..1110, since rand % 768 can be negative.
                MatchController.aimPoint[2] = 343 + MathUtil.nextRandom() % 768;
                MatchController.shotRequested = true;
                aiMode = 3;
            }
            if (MatchController.eventKind == 8192 && MatchController.activePlayer != null && MatchController.activePlayer[22] == 12 && --MatchController.nextState <= 0) {
                int depth = ball[1];
                if ((teamState[MatchController.currentTeam][0] & 1) == 0) depth = 32015 - depth;
                // A shot is taken on 191 of 256 rolls while depth is inside 0..10240; otherwise
                // the player passes to the most advanced mate within 60.
                if ((MathUtil.nextRandom() & 0xFF) > 64 && depth < 10240 && depth > 0) {
                    int shift = MathUtil.nextRandom() % 2560;
                    shift = shift > 0 ? MathUtil.max(shift, 1280) : MathUtil.min(shift, -1280);
                    MatchController.prevTurn = 50 + MathUtil.nextRandom() % 50;
                    MatchController.prevPhase = 50 + MathUtil.nextRandom() % 50;
                    MatchController.shotAimed = true;
                    MatchController.aimPoint[0] = 8471 + shift;
                    MatchController.aimPoint[1] = (teamState[MatchController.currentTeam][0] & 1) == 0 ? 100 : 31915;
                    MatchController.aimPoint[2] = 343 + MathUtil.nextRandom() % 768;
                    MatchController.shotRequested = true;
                    aiMode = 3;
                } else {
                    // The search runs over the team of getHumanTeam()^1, and the slot is packed
                    // with team 1.
                    int[] receiver = MatchController.findNearestPlayer(MatchController.activePlayer, 1, 0);
                    int bestY = 0;
                    if (MatchController.activePlayer[53] == 128) bestY = 32015;
                    for (int i = 1; i < 11; i++) {
                        int[] mate = entities[MatchController.getHumanTeam() ^ 1][i];
                        if (i != MatchController.activePlayer[13] && mate[27] < 60) {
                            if (MatchController.activePlayer[53] == 128) {
                                if (mate[1] >> 8 < bestY && mate[1] < MatchController.activePlayer[1]) {
                                    bestY = mate[1] >> 8;
                                    receiver = mate;
                                }
                            } else if (mate[1] >> 8 > bestY && mate[1] > MatchController.activePlayer[1]) {
                                bestY = mate[1] >> 8;
                                receiver = mate;
                            }
                        }
                    }
                    MatchController.nearReceiver = receiver;
                    MatchController.autoPass = true;
                    MatchController.nearPassRequested = true;
                    MatchController.activePlayer[25] = MatchController.nearReceiver[13] << 1 | 1;
                }
            }
            // 603979776 is 0x20000000 | 0x4000000. In gameMode 1, rolls 13..15 of 16 ask for a
            // near pass when a shooter exists; other rolls ask for a far pass when a receiver
            // exists.
            if ((MatchController.eventKind & 603979776) != 0 && --MatchController.nextState <= 0) {
                if (MatchController.gameMode == 1) {
                    // Only rolls 13..15 of 16 take nearPassRequested.
                    if ((MathUtil.nextRandom() & 15) > 12) {
                        if (MatchController.shotPlayer != null) {
                            MatchController.receiverPlayer = null;
                            MatchController.passerPlayer = null;
                            MatchController.nearPassRequested = true;
                        }
                    } else if (MatchController.receiverPlayer != null) {
                        MatchController.farPassRequested = true;
                    }
                } else if (MatchController.gameMode == 2 && MatchController.receiverPlayer != null) {
                    MatchController.farPassRequested = true;
                }
            }
            if ((MatchController.eventKind & 64) != 0 && (MatchController.eventSubKind & 393216) != 0 && MatchController.activePlayer != null && MatchController.activePlayer[22] == 12 && MatchController.aimPoint != null) {
                // x is 8471 plus up to ±19*256, clamped to 3840..13102. y is near whichever end
                // ball is in.
                MatchController.aimPoint[0] = (MathUtil.nextRandom() % 20 << 8) + 8471;
                MatchController.aimPoint[0] = MathUtil.max(MatchController.aimPoint[0], 3840);
                MatchController.aimPoint[0] = MathUtil.min(MatchController.aimPoint[0], 13102);
                // The y band is 512..6400 in the low half and 25615..31503 in the high half,
                // around 2808 or 29207 plus up to ±2304.
                if (ball[1] < 16007) {
                    MatchController.aimPoint[1] = (MathUtil.nextRandom() % 10 << 8) + 2808;
                    MatchController.aimPoint[1] = MathUtil.min(MatchController.aimPoint[1], 6400);
                    MatchController.aimPoint[1] = MathUtil.max(MatchController.aimPoint[1], 512);
                } else {
                    MatchController.aimPoint[1] = (MathUtil.nextRandom() % 10 << 8) + 29207;
                    MatchController.aimPoint[1] = MathUtil.min(MatchController.aimPoint[1], 31503);
                    MatchController.aimPoint[1] = MathUtil.max(MatchController.aimPoint[1], 25615);
                }
                MatchController.nearReceiver = MatchController.findNearestPlayer(MatchController.aimPoint, 1, 0);
                if (MatchController.nearReceiver != null) {
                    MatchController.nearPassPending = true;
                    MatchController.nearPassRequested = true;
                    MatchController.activePlayer[25] = MatchController.nearReceiver[13] << 1 | 1;
                }
            }
        }
    }

    /**
     * Fills curves[1] with a curve from entity to an end point at quarter scale and arms
     * the entity for advanceStep. The unused flag has no effect.
     */
    private static void setupCurve(int[] entity, int kind, int sideFlags, int animation, boolean unused) {
        int[] curve = curves[1];
        int endX = entity[0];
        int endY = entity[1];
        int endZ = 0;
        int height = 85;
        int spread = 384;
        // The frame count is the span between the animation's [3] and [4]; reach 1024 and kind 2
        // double it but keep it at most [4].
        int frames = PitchRenderer.animTable[animation][4] - PitchRenderer.animTable[animation][3];
        if (kind == 1 || kind == 3) {
            if ((sideFlags & 1024) != 0) {
                height = 343;
                spread = 512;
                frames = MathUtil.min(frames * 2, PitchRenderer.animTable[animation][4]);
            }
            // Side 256 ends the curve spread units below the start in x, side 512 above it; kind 2
            // gets no shift.
            if ((sideFlags & 256) != 0) endX -= spread;
            else if ((sideFlags & 512) != 0) endX += spread;
        } else if (kind == 2) {
            frames = MathUtil.min(frames * 2, PitchRenderer.animTable[animation][4]);
        }
        curve[0] = entity[0] >> 2;
        curve[1] = entity[1] >> 2;
        curve[2] = 0;
        curve[3] = (entity[0] + ((endX - entity[0]) >> 1)) >> 2;
        curve[4] = (entity[1] + ((endY - entity[1]) >> 1)) >> 2;
        curve[5] = height >> 2;
        // curve is curves[1], so [6..8] copy the middle point just written and the two
        // inner points coincide.
        curve[6] = curves[1][3];
        curve[7] = curves[1][4];
        curve[8] = curves[1][5];
        curve[9] = endX >> 2;
        curve[10] = endY >> 2;
        curve[11] = endZ >> 2;
        entity[3] = 0;
        // The first step is offset so the steps end exactly at 256: 10 frames give step 25 and a
        // start of 6, since 6 + 10*25 = 256.
        int steps = MathUtil.max(frames, 1);
        int stepSize = 256 / steps;
        if (stepSize * steps < 256) entity[3] = 256 - stepSize * steps;
        entity[4] = stepSize;
        entity[10] |= 0x800000;
    }

    /**
     * Totals are worked out for indices 1..10 and the decoy slots before the search, and ties keep
     * the first row. Row 0 is never chosen, and 0 is also returned when no total is above 0.
     */
    public static int findStrongestUnit(int team) {
        int best = 0;
        for (int i = 1; i < 11; i++) {
            statByRole(entities[team][i]);
        }
        for (int i = 0; i < Counters.subIndex; i++) {
            statByRole(decoyEntities[i * 2]);
        }
        int bestIndex = 0;
        for (int i = 1; i < 18; i++) {
            if (matchStats[i][10] > best) {
                best = matchStats[i][10];
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    private static final void statByRole(int[] entity) {
        // 33 weights, 11 per role group; each total uses 10 of them.
        byte[] weights = {1, 1, 2, 2, 8, 2, -1, -1, -2, 1, 2, 1, 3, 2, 2, 7, 2, -2, -1, -1, 1, 1, 1, 2, 2, 3, 6, 2, -2, -1, -1, 1, 2};
        int total, offset, index, i;
        total = 0;
        index = entity[45];
        // Role [40] 1 uses weights 0..9, role 2 uses 11..20, and any other role uses 22..31.
        offset = entity[40] == 1 ? 0 : entity[40] == 2 ? 11 : 22;
        i = 0;
        while (i < 10) {
            total += matchStats[index][i] * weights[offset + i];
            i++;
        }
        matchStats[index][10] = total;
    }

    /**
     * Copies counters 0..5 of row statsIndex into Counters.regs[10..15].
     */
    public static void copyStats() {
        for (int i = 0; i < 6; i++) {
            Counters.regs[10 + i] = matchStats[statsIndex][i];
        }
    }

    /**
     * Only one order exists at a time. updateEntities lowers orderTimer every frame, so the order
     * lives 24 frames. Kinds 0..4 match the chooseAction gates.
     */
    public static void queueOrder(int[] target, int kind) {
        // A new order replaces any earlier one, whatever its kind or target.
        UnitAi.orderEntity = target;
        UnitAi.orderKind = kind;
        orderTimer = 24;
    }

    // searches outward from the facing's octant for a direction that has frames
    public static int findOctantWithFrames(int animation, int facing) {
        int marker = -1;
        int step = 0;
        // Adding 16 before the shift rounds to the nearest of eight 32-wide octants: facing 20
        // gives 36>>5 = 1, and 250 gives 266 & 255 = 10, so octant 0. The search then tries +1,
        // -1, +2 and so on.
        int octant = (facing + 16 & 0xFF) >> 5;
        do {
            if (PitchRenderer.animFrames[animation][octant + step & 7] != null) return octant + step & 7;
            if (PitchRenderer.animFrames[animation][octant - step & 7] != null) return octant - step & 7;
            step++;
        } while (marker == -1);
        return octant;
    }

    /**
     * Bit 0x40 is set by launchShot's curve path.
     */
    public static final boolean isShotInFlight() {
        return (ball[10] & 0x40) != 0;
    }

    public static final int[] ballHolder() {
        // ball[14] packs index<<1|team.
        return entities[ball[14] & 1][ball[14] >> 1];
    }

    /**
     * These package-level forwards let other classes reach the private helpers and fields without
     * changing them.
     */
    static void forceAnimation(int[] entity, int state) {
        setAnimation(entity, state);
    }

    static void setupCurveFor(int[] entity, int kind, int sideFlags, int animation, boolean unused) {
        setupCurve(entity, kind, sideFlags, animation, unused);
    }

    static void copyRangeFor(int[] source, int[] dest, int offset, int count) {
        copyRange(source, dest, offset, count);
    }

    static void homeOnGoalLineFor(int team, int[] chaser, int[] target) {
        homeOnGoalLine(team, chaser, target);
    }

    static void findTargetsFor(int[] entity, boolean isHost) {
        findTargets(entity, isHost);
    }

    static void updateAiFor(int[] player) {
        updateAi(player);
    }

    static int chooseActionFor(int[] player, int currentTeam, int attackerTeam, boolean isHost, int angle, int moveSpeed) {
        return chooseAction(player, currentTeam, attackerTeam, isHost, angle, moveSpeed);
    }

    static int defaultRangeFor(int[] player) {
        return defaultRange(player);
    }

    static int getPassFlags() {
        return passFlags;
    }

    static int getOrderKind() {
        return orderKind;
    }

    static int getOrderTimer() {
        return orderTimer;
    }

    static void setDestinationFor(int[] entity, int x, int y) {
        setDestination(entity, x, y);
    }

    static int pickArcFor(int[] target) {
        return pickArc(target);
    }

    static int planRetreatFor(int team, boolean forceShort) {
        return planRetreat(team, forceShort);
    }

    /**
     * ORs value into passFlags and returns the new flag word.
     */
    static int orPassFlags(int value) {
        return passFlags |= value;
    }

    static void launchShotFor(int[] player, int mode) {
        launchShot(player, mode);
    }

    static void chaseTargetFor(int team, int[] chaser, int[] target) {
        chaseTarget(team, chaser, target);
    }

    /**
     * Launches ball at aimX, aimY, aimZ. Mode 16 gives a plain push of 4 with vertical speed
     * 400 and flags 0. Any other mode builds a curve like launchPass's and sets bit 0x40, which
     * isShotInFlight reports.
     */
    private static void launchShot(int[] player, int mode) {
        // The team's [8] counter rises once per launch.
        MatchController.shotStarted = true;
        teamState[MatchController.currentTeam][8]++;
        int dx = aimX - ball[0];
        int dy = aimY - ball[1];
        int distance = MathUtil.isqrt(dx * dx + dy * dy >> 16);
        int heading = MathUtil.atan2Index(dx, dy);
        // Here sin and cos are reduced by 8 bits before use, unlike launchPass, so the inner
        // points are ball position plus sin*distance/4, all at quarter scale.
        int sin = MathUtil.sinTable[heading] >> 8;
        int cos = MathUtil.sinTable[(heading + 64) & 255] >> 8;
        // Mode 16 is a plain push: flags 0, sinTable*4>>9 horizontally and 400 vertically, with no
        // curve.
        if ((mode & 16) != 0) {
            ball[10] = 0;
            ball[3] = MathUtil.sinTable[heading & 255] * 4 >> 9;
            ball[4] = MathUtil.sinTable[(heading + 64) & 255] * 4 >> 9;
            ball[5] = 400;
        } else {
            ball[10] = 64;
            ball[3] = 0;
            ball[4] = 12;
            curves[0][0] = ball[0] >> 2;
            curves[0][1] = ball[1] >> 2;
            curves[0][2] = ball[2] >> 2;
            // A short shot is treated as distance 4, so the curve and step stay usable.
            if (distance < 4) distance = 4;
            int lift = 3523;
            if ((mode & 16) != 0) lift = 1500;
            if ((mode & 32) != 0) lift = 100;
            else if (aiMode == 3 && MatchController.activePlayer != null && MatchController.activePlayer[28] > 30) {
                // With aiMode 3 and activePlayer[28] over 30, the inner points bend 10 and then 5
                // steps to the side of the line from ball to x 8471 at the end chosen by
                // [53].
                if (heading < MathUtil.atan2Index(8471 - ball[0], (player[53] == 0 ? 32015 : 0) - ball[1])) {
                    sin = MathUtil.sinTable[heading - 10 & 255] >> 8;
                    cos = MathUtil.sinTable[(heading + 64 - 10) & 255] >> 8;
                } else {
                    sin = MathUtil.sinTable[heading + 10 & 255] >> 8;
                    cos = MathUtil.sinTable[(heading + 64 + 10) & 255] >> 8;
                }
            }
            curves[0][3] = ball[0] + sin * distance / 4 >> 2;
            curves[0][4] = ball[1] + cos * distance / 4 >> 2;
            // Inner heights are (aimZ*256 + distance*lift)>>10: aimZ 343 with distance 20 gives
            // (87808 + 70460)>>10 = 154.
            curves[0][5] = (aimZ << 8) + distance * lift >> 10;
            if (distance > 10) {
                lift = 3523;
                if ((mode & 16) != 0) lift = 1500;
                if ((mode & 32) != 0) lift = 200;
                else if (aiMode == 3 && MatchController.activePlayer != null && MatchController.activePlayer[28] > 30) {
                    if (heading < MathUtil.atan2Index(8471 - ball[0], (player[53] == 0 ? 32015 : 0) - ball[1])) {
                        sin = MathUtil.sinTable[heading - 5 & 255] >> 8;
                        cos = MathUtil.sinTable[(heading + 64 - 5) & 255] >> 8;
                    } else {
                        sin = MathUtil.sinTable[heading + 5 & 255] >> 8;
                        cos = MathUtil.sinTable[(heading + 64 + 5) & 255] >> 8;
                    }
                }
                curves[0][6] = ball[0] + sin * distance * 3 / 4 >> 2;
                curves[0][7] = ball[1] + cos * distance * 3 / 4 >> 2;
                curves[0][8] = (aimZ << 8) + distance * lift >> 10;
            } else {
                curves[0][6] = curves[0][3];
                curves[0][7] = curves[0][4];
                lift = 3523;
                if ((mode & 16) != 0) lift = 1600;
                if ((mode & 32) != 0) lift = 200;
                curves[0][5] = (aimZ << 8) + distance * lift >> 10;
                curves[0][8] = (aimZ << 8) + distance * lift >> 10;
            }
            curves[0][9] = aimX >> 2;
            curves[0][10] = aimY >> 2;
            curves[0][11] = aimZ >> 2;
            // [29]=50 gives 460, which the clamp raises to 500. With d=40 and power 500, the ratio
            // is 20 and the step 12.
            shotPower = 60 + player[29] * 8;
            if (distance > 30) shotPower += 40;
            shotPower = MathUtil.max(shotPower, 500);
            shotPower = MathUtil.min(shotPower, 900);
            int ratio = (distance << 8) / shotPower;
            int step;
            if (ratio != 0) step = 256 / ratio;
            else step = 4;
            ball[4] = step;
            // Mode exactly 4 clears the flags, so isShotInFlight reports false for that curve.
            if (mode == 4) ball[10] = 0;
        }
        pendingTarget = null;
        MatchController.shotRequested = false;
        MatchController.resetPassTimer = false;
    }
}

/*
Entity data offsets:
[0] x
[1] y
[2] z
[3] velocity x
[4] velocity y
[5] velocity z
[6] speed factor
[10] state flags
[13] index of the entity within its team
[14] x destination while moving
[15] y destination while moving
[16] target heading
[17] current heading
[18] x home position
[19] y home position
[22] id of the current state
[23] id of the state to change to
[25] team slot of the entity being passed to (index << 1 | team)
[26] heading towards the ball
[27] distance to the ball
[51] current animation state id
*/
