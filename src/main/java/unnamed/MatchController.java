/*
 * Runs a football match as shared static state. setupMatch and init build the teams, tables and
 * clock, and runPhase performs the load steps. updateMatch advances one tick: it reads keys
 * through trackInput and applyAction, moves players and the ball with updateBall, and separates
 * contacts through the gridCells buckets that addToGrid fills and resolveCollisions empties,
 * before applying the rules. Play is a state machine: applyEvent stores eventKind, eventSubKind
 * and two arguments and sets up the scene, nextState counts down each tick, and at zero nextEvent
 * chooses the following event. Events raised while substitutions are pending are parked in the
 * queued fields and replayed after them, and init must run before setupMode reads periodLengths.
 */
package unnamed;

class MatchController {
    /**
     * Each row is a five-step sequence compared step by step with the key codes passed to
     * processKeyInput. processKeyInput walks rows 0 to 6, one per comboProgress counter, and the
     * row index picks the action run when a row completes.
     */
    public static final int[][] comboPatterns = {//控制输入指令序列配置
            {131072, 65536, 65536, 128, 256},
            {131072, 65536, 65536, 128, 512},
            {131072, 65536, 65536, 128, 1024},
            {131072, 65536, 65536, 128, 2048},
            {131072, 65536, 65536, 128, 4096},
            {131072, 65536, 65536, 128, 8192},
            {131072, 65536, 65536, 128, 16384},
            {131072, 65536, 65536, 128, 32768},
            {131072, 65536, 65536, 128, 65536},
            {131072, 65536, 65536, 128, 128},
    };
    /**
     * For each row, the position of the next key expected. A matching key advances it; any other
     * key sets it back to 0 without testing that key against the first step, so after a miss the
     * sequence must be entered again from its start. Completing a row also resets it.
     */
    private static int[] comboProgress = new int[7];
    /**
     * Ground drag in 256ths, applied in updateBall to ball[3] and ball[4] each tick the ball lies
     * on the ground, unless ball flag 0x4000 is set; flag 0x8000 swaps in 222. Example at 230: a
     * speed of 100 becomes 89, then 79.
     */
    public static int friction;
    /**
     * Thirteen triples (state, condition mask, handled) built in init and walked by pickTip; state
     * becomes 1 when the tip is shown, handled becomes 1 when its follow-up text fires.
     */
    public static int[] tipTable;
    /**
     * Situation bit from computeTipMask, matched by pickTip against the mask column of tipTable.
     */
    private static int tipMask;
    /**
     * Counts down once per pickTip call; a new tip may start only after it goes negative, and
     * every tip returned sets it back to 150.
     */
    private static int tipCooldown;
    public static int pendingIndex;
    /**
     * Rows of four values handed out whole by getKickTable; nothing in this class indexes it.
     */
    private static int[][] kickPowerTable = {
            {160, 140, 130, 100},
            {80, 70, 60, 0},
            {80, 70, 60, 0}
    };
    public static int matchPeriod;
    public static boolean restartPending;
    public static boolean paused;
    /**
     * Player credited with a goal when ball[14] names slot 0 of a team; applyEventEffects then
     * flips the team bit and clears this after every goal subkind.
     */
    public static int[] lastKicker;
    public static int pendingFoulCount;
    public static int lastOutcome;
    public static int[] nearReceiver;
    public static int[] farReceiver;
    public static int[] shotPlayer;
    public static int[] passerPlayer;
    public static int[] receiverPlayer;
    public static int[] hostNearReceiver;
    public static int[] hostFarReceiver;
    public static int[] assistPlayer;
    /**
     * Ticks until a pending offence in offenceKind is called by updateMatch; 0 means none. Opening
     * play with kind 2 zeroes it, so an offence not called before play restarts is dropped.
     */
    public static int offenceDelay;
    /**
     * Offence waiting on offenceDelay: 3 leads to the booking event 65536, while 2 and 4 go
     * straight to setupRestart, 4 with a whistle.
     */
    public static int offenceKind;
    /**
     * Team given the restart after an offence; setupRestart makes the other team currentTeam, and
     * the booking event treats awardedTeam ^ 1 as the offender's team.
     */
    public static int awardedTeam;
    /**
     * Set-piece taker picked in applyEvent for kinds 16777216, 64 and 1024, and cleared for kinds
     * 268435456, 67108864 and 536870912.
     */
    public static int[] activePlayer;
    /**
     * Target of a set piece as x, y, z (13 ints from init, three used). Free kicks and spot kicks
     * move it with direction keys inside x 7447..9495 and z 0..687; other set pieces point it at a
     * receiver.
     */
    public static int[] aimPoint;
    public static int lastDirection;
    public static int ballDx;
    public static int ballDy;
    public static int ballDz;
    public static int[] penaltyTaker;
    public static int penaltyTeam;
    public static boolean ballClaimed;
    public static boolean holdFlag;
    public static boolean restartFlag;
    public static boolean nearPassRequested;
    public static boolean farPassRequested;
    public static boolean kickRequested;
    public static boolean chargeFlag;
    public static boolean aimFlag;
    public static boolean setPieceFlag;
    public static boolean restartVariant;
    public static boolean exitRequested;
    public static boolean resetPassTimer;
    public static boolean ballReleased;
    public static boolean shotStarted;
    public static boolean autoPass;
    public static boolean shotAimed;
    public static boolean ballMarkPending;
    public static int prevTurn;
    public static int prevPhase;
    // Read and written by EntityStateUpdater.
    public static int[] lineCrosser;
    public static boolean effectPending;
    public static boolean shotFromSetPiece;
    public static boolean humanActed;
    public static int inputFlags;
    public static int specialMovesUsed;
    public static int pickHeading;
    public static int gameMode;
    /**
     * Team in possession for the rules: it alternates with each period in setupMode, flips on
     * every stoppage in gameMode 1, and setupRestart and setupShootoutKick set it directly.
     */
    public static int currentTeam;
    /**
     * Counts down each tick in updateMatch; while positive, updateBall records no shoot-out
     * result, so one kick is not scored twice.
     */
    public static int restartDelay;
    public static int lastEventKind;
    /**
     * Current event, a single power of two, so groups of kinds are tested with masks, such as
     * eventKind & 2 for open play.
     */
    public static int eventKind;
    /**
     * Follow-up carried by the event: for kind 4 the restart kind (4 for a shoot-out kick), for
     * 131072 and 524288 the kind to apply next; kindDefaults may overwrite it.
     */
    public static int eventArg;
    public static int eventArg2;
    public static int nextState;
    public static int eventSubKind;
    public static boolean passKeyHeld;
    public static boolean shootKeyHeld;
    public static int timeCounter;
    public static boolean matchStarted;
    public static int startTime;
    public static int elapsedMinutes;
    public static int elapsedSeconds;
    /**
     * Real milliseconds per clock second minus one, set by startTimer; updateClock divides elapsed
     * time by timeScale + 1.
     */
    public static int timeScale;
    public static int modeIndex;
    /**
     * Milliseconds per clock minute as startTimer rounds it; processKeyInput moves startTime back
     * by timeLimit of these.
     */
    public static int timeLimitMs;
    public static boolean ballInGoal;
    public static boolean overtimeFlag;
    /**
     * Per team, a y line: PitchRenderer is given offsideLines[side ^ 1], and the pass press
     * compares nearReceiver's y with offsideLines[currentTeam ^ 1].
     */
    public static int[] offsideLines;
    /**
     * periodStartMinutes and periodLengths are indexed by modeIndex in setupMode.
     */
    public static final byte[] periodStartMinutes = {0, 45, 90, 105, 120, 0};
    /**
     * periodLengths[i] starts from randomBase[i] and gains a random 0..randomRange[i]; example: 45
     * and 3 give 45 to 48 minutes.
     */
    private static final byte[] randomBase = {45, 45, 15, 15, -1, 0};
    private static final byte[] randomRange = {1, 3, 1, 1, 0, 0};
    /**
     * Period lengths in clock minutes, rebuilt by randomizeTimeLimits on every init and read into
     * timeLimit by setupMode and processKeyInput.
     */
    private static byte[] periodLengths;
    private static byte periodStartMinute;
    /**
     * Minutes the current period lasts; updateClock reports the end once elapsedMinutes is
     * strictly greater, so a limit of 45 ends at 46:00.
     */
    private static byte timeLimit;
    public static int lastScore;
    public static boolean scoreShown;
    public static int[] savedPosition;
    public static int scoreTimer;
    public static int scoreFrames;
    /**
     * Collision buckets [column][row][0..9] over 2048-unit cells: entry 0 is the count and 1..9
     * hold ids (slot << 1 | team for players, 30 for the ball). addToGrid fills them and
     * resolveCollisions resets every count.
     */
    public static byte[][][] gridCells;
    public static int cameraMode = 1;
    public static int cameraSpeed = 4;
    public static boolean cameraLocked;
    public static boolean volleyFlag;
    public static int selectedSlot;
    public static int chargedShotCount = 0;
    public static int lobCount = 0;
    public static int passCount = 0;
    private static boolean ballSettled;
    public static int homeGoals = 0;
    public static int awayGoals = 0;
    public static int homeCorners = 0;
    public static int awayCorners = 0;
    public static boolean inputLocked = false;
    public static boolean goalScored = false;
    public static boolean replayPending = false;
    public static boolean cameraShake = false;
    public static boolean cornerPending = false;
    public static int idleCount = 0;
    public static int[] kindDefaults;
    public static int[] subKindDefaults;
    public static int lastDelta;
    /**
     * Event parked while substitutions run; checkSpecialEvent, queueEvent and applyEvent fill it,
     * and nextEvent replays it when the last substitution is through.
     */
    public static int queuedKind;
    public static int queuedArg1;
    public static int queuedArg2;
    public static int queuedArg3;
    /**
     * Squared distance >> 8 of the last findNearest result, or 4194304 when no player was found.
     */
    public static int distanceScaled;
    public static boolean receiverPending = false;
    public static boolean farPassPending;
    public static boolean nearPassPending;
    public static boolean ballInCrossingZone;
    /**
     * Maps a direction-key mask to one of eight sectors for updatePlayerAim; filled in initTables.
     */
    private static int[] actionMap;
    public static int lastAimDir;
    public static int stateTimer;
    public static boolean shotRequested = false;
    public static boolean tackleFlag = false;
    public static boolean goalFlag = false;
    public static boolean headerFlag = false;
    public static boolean dribbleFlag = false;
    public static int delayTimer;
    public static boolean foulFlag;
    public static boolean wideFlag;
    /**
     * Per direction bit, the aim step: offsetX[1] -65 and [2] 65 move x, offsetY[4] 65 and [8] -65
     * move z; other entries are 0.
     */
    public static int[] offsetX;
    public static int[] offsetY;
    public static boolean cornerFlag;
    public static boolean skipRequested;
    public static int possessionA = 0;
    public static int possessionB = 0;
    public static int throwCount = 0;
    public static boolean replayLocked = false;
    public static boolean replayDone = false;
    public static int moveCounter;
    public static int offenceX;
    public static int offenceY;
    public static int[] offender;
    public static int[] injuredPlayer;
    public static boolean tackleLock = false;
    public static int elapsedTime = 0;
    /**
     * One row of four ints per key bit 1..256, used by trackInput to tell taps, double taps and
     * holds apart; [2] counts held ticks.
     */
    private static int[][] trackerState;
    /**
     * Key mask from the previous trackInput call, compared bit by bit to spot presses and
     * releases.
     */
    public static int prevInputMask;
    public static int inputCounter = 0;
    public static int inputMode = 0;
    public static int passCountSaved;
    /**
     * Shoot-out taker slot per team, stepped down by setupShootoutKick.
     */
    public static int[] takerSlots;
    public static int shootoutKicks;
    /**
     * Shoot-out results [team][round % 5], written by recordShotResult.
     */
    public static boolean[][] shootingLog;
    private static int counter;
    /**
     * Neighbour picks for receiver selection: four bytes per slot 0..10 (44 in all), [slot * 4 +
     * d] for directions d 0..3, -1 when there is none.
     */
    public static byte[] neighborTable;

    // 处理按键输入
    public static void processKeyInput(int key) {
        // Each row keeps its own progress, so one key can advance several rows at once. Every
        // action needs GameCanvas.mode 6 and open play (eventKind 2); otherwise a completed row
        // only resets.
        for (int i = 0; i < 7; i++) {
            if (comboPatterns[i][comboProgress[i]] == key) {
                comboProgress[i]++;
                if (comboProgress[i] == comboPatterns[i].length) {
                    comboProgress[i] = 0;
                    switch (i) {
                        case 1:
                            // Rows 1 to 3 set both teams' goal counters (teamState[..][6]) to
                            // fixed values relative to the human team and jump the clock; a first
                            // period is turned into the second first.
                            if (GameCanvas.mode == 6 && eventKind == 2) {
                                if (modeIndex == 0) {
                                    modeIndex = 1;
                                    timeLimit = periodLengths[modeIndex];
                                }
                                int team = getHumanTeam();
                                UnitAi.teamState[team][6] = 3;
                                UnitAi.teamState[team ^ 1][6] = 0;
                                // startTime moves back by timeLimit × timeLimitMs, so the next
                                // updateClock reads that much time as already gone.
                                startTime = (int) System.currentTimeMillis() - timeLimit * timeLimitMs;
                            }
                            break;
                        case 2:
                            if (GameCanvas.mode == 6 && eventKind == 2) {
                                if (modeIndex == 0) {
                                    modeIndex = 1;
                                    timeLimit = periodLengths[modeIndex];
                                }
                                int team = getHumanTeam();
                                UnitAi.teamState[team][6] = 0;
                                UnitAi.teamState[team ^ 1][6] = 3;
                                startTime = (int) System.currentTimeMillis() - timeLimit * timeLimitMs;
                            }
                            break;
                        case 3:
                            if (GameCanvas.mode == 6 && eventKind == 2) {
                                if (modeIndex == 0) {
                                    modeIndex = 1;
                                    timeLimit = periodLengths[modeIndex];
                                }
                                int team = getHumanTeam();
                                UnitAi.teamState[team][6] = 4;
                                UnitAi.teamState[team ^ 1][6] = 4;
                                startTime = (int) System.currentTimeMillis() - timeLimit * timeLimitMs;
                            }
                            break;
                        case 4:
                            if (GameCanvas.mode == 6 && eventKind == 2) {
                                offenceKind = 3;
                                offenceX = UnitAi.ball[0];
                                offenceY = UnitAi.ball[1];
                                awardedTeam = currentTeam;
                                // abs(nextRandom()) % 11 gives slots 0 to 10, so slot 0 can be
                                // named too.
                                offender = UnitAi.entities[currentTeam ^ 1][MathUtil.abs(MathUtil.nextRandom()) % 11];
                                offenceDelay = 10;
                            }
                            break;
                        case 5:
                            if (GameCanvas.mode == 6 && eventKind == 2) {
                                // ball[14] is slot << 1 | team of the last toucher; example 7 is
                                // team 1, slot 3. That player becomes the offender and the other
                                // team gets the restart.
                                int side = UnitAi.ball[14] & 1;
                                int[] player = UnitAi.entities[side][UnitAi.ball[14] >> 1];
                                PitchRenderer.offsideLine = offsideLines[side ^ 1];
                                // Derived from ball[3] and [4]. Example: 128 and 7 give (256
                                // - 128) / 8 + 5 = 21.
                                offenceDelay = (256 - UnitAi.ball[3]) / (UnitAi.ball[4] + 1) + 5;
                                offenceKind = 4;
                                offenceX = player[0];
                                offenceY = player[1];
                                awardedTeam = side ^ 1;
                                offender = player;
                            }
                            break;
                        case 6:
                            if (GameCanvas.mode == 6 && eventKind == 2) {
                                offenceX = UnitAi.ball[0];
                                offenceY = UnitAi.ball[1];
                                awardedTeam = getHumanTeam();
                                // Offender and injured player are random slots 0..10; action 81 on
                                // the injured player is what setupRestart later checks to pick its
                                // commentary.
                                offender = UnitAi.entities[getHumanTeam() ^ 1][MathUtil.abs(MathUtil.nextRandom()) % 11];
                                injuredPlayer = UnitAi.entities[getHumanTeam()][MathUtil.abs(MathUtil.nextRandom()) % 11];
                                offenceDelay = 10;
                                UnitAi.applyAction(injuredPlayer, 0, 0, 0, 81);
                                offenceKind = 2;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                comboProgress[i] = 0;
            }
        }
    }

    public MatchController() {

    }

    // 开始游戏
    public static void startMatch(GameCanvas canvas) {
        // init rebuilds every per-match table and flag.
        matchStarted = true;
        init();
    }

    // 游戏阶段
    public static void runPhase(int step) {
        int result = 0;
        try {
            // Step 0 builds the input tables and formation bounds; step 2 starts the first period
            // for the game mode unless Counters.setupSkipped is set; other steps do nothing. An
            // exception in either marks the stage done through GameCanvas.stageDone instead of
            // propagating.
            switch (step) {
                case 0:
                    prepareFrame();
                    initTables();
                    BattleFormations.computeBounds();
                    break;

                case 2:
                    if (!Counters.setupSkipped) {

                        // gameModes 1 and 2 start at period 0, 3 goes straight to the shoot-out
                        // (index 4) and 5 to the scripted lesson (index 5); other modes start
                        // nothing here.
                        if (gameMode == 1 || gameMode == 2) {
                            setupMode(0);
                        } else if (gameMode == 3) {
                            setupMode(4);
                        } else if (gameMode == 5) {
                            setupMode(5);
                        }

                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            GameCanvas.stageDone = 1;
        }
    }

    public static void setupMatch() {
        // Match setup. GameCanvas calls this at the start of every load; only the match load
        // (mode 5) sets up, before PitchRenderer builds the kit palettes from teamColors, and the
        // menu loads leave the last result alone. Team Counters.userSide is the user's team (vars
        // 230/200), the other the opponent (vars 232/201); clearState wipes teamState, so the
        // human bit is carried over.
        if (GameCanvas.mode != 5) {
            return;
        }
        // Only bit 2 of team 0's flags survives the resets below, and it is written back onto the
        // user's team.
        short human = (short) (UnitAi.teamState[0][0] & 2);
        init();
        UnitAi.resetPlayers();
        UnitAi.clearState();
        UnitAi.resetData();
        UnitAi.teamState[Counters.userSide][0] = human;
        for (int team = 0; team < 2; team++) {
            boolean user = team == Counters.userSide;
            int league = Counters.vars[user ? 230 : 232];
            int club = Counters.vars[user ? 200 : 201];
            // The opponent's formation comes from its record like the user's in setMatchTeams.
            int formation = Counters.getData()[Counters.resolveAddress(Counters.resolveAddress(league * 2 + 1) + 1 + club * 2) + 27] >> 4 & 0xF;
            // Example: a stored value of 4 becomes 1 through the table; min keeps the result at
            // most 9.
            formation = user ? Counters.vars[202] : MathUtil.min(new int[] {0, 8, 0, 8, 1, 7, 7, 0, 5, 2, 9, 4, 3}[formation], 9);
            int rating = 0;
            // Each of the six ratings is divided by 6 before adding, so six ratings of 80 give 78
            // rather than 80.
            for (int k = 0; k < 6; k++) {
                rating += Counters.data[league][club * 6 + k] / 6;
            }
            // Layout read by loadPlayerState: [1] formation, [2] spacing set, [5..9] kit, [10]
            // strength. Team 0 plays in red, team 1 in blue.
            int kit = team == 0 ? 0xc81e1e : 0x1e3cc8;
            loadPlayerState(team, new int[] {0, formation, user ? Counters.vars[203] : 3, 0, 0,
                    kit, kit, 0xffffff, kit, 0xffffff, rating});
            for (int slot = 0; slot < 11; slot++) {
                int[] player = UnitAi.entities[team][slot];
                // Skills 28..38 take the six team ratings in turn, shifted by the slot.
                for (int k = 28; k < 39; k++) {
                    // Example: slot 2 takes rating (28 + 2) % 6 = 0 into skill 28 and rating 1
                    // into 29; skill 34 is then overwritten below.
                    player[k] = Counters.data[league][club * 6 + (k + slot) % 6];
                }
                player[6] = 255;
                player[11] = 128;
                player[12] = 512;
                player[13] = slot;
                // Derived from the team rating; example 78 gives [34] 12, [39] 278 and [42] 17.
                player[34] = 8 + rating / 16;
                player[39] = 200 + rating;
                player[42] = 8 + rating / 8;
                // The user's players keep their squad ids for stamina and stats; the opponent's
                // take the stamina entries after the 18 of the user's squad. Rows are in line-up
                // order in both squads.
                player[45] = user ? Counters.order[slot] : 18 + slot;
                player[54] = slot;
            }
        }
        // Runs after both teams' formations were copied in loadPlayerState.
        BattleFormations.init();
        // Ground drag per tick out of 256, the value updateBall's example takes.
        friction = 230;
        // mtime 10: a half of 45 clock minutes lasts five real minutes.
        startTimer(10);
    }

    public static void runFrame() {
        updateMatch();
    }

    // 比赛每帧逻辑
    public static void updateMatch() {
        // One match tick, in the order TutorialScript state 3 runs its own: input, players, ball,
        // collisions; then the rules. idleCount's parity picks what updateEntities refreshes.
        idleCount++;
        // Back in play from the match menu or the background, the clock goes on from where it
        // stood.
        if (GameCanvas.resumed) {
            GameCanvas.resumed = false;
            resumeTimer();
        }
        // Taken before trackInput, which overwrites prevInputMask with this tick's keys.
        int backHeld = prevInputMask & 32;
        trackInput(GameCanvas.keyState, 0);
        // A new press of the back soft key (bit 32) opens the match menu over the frozen pitch,
        // as hiding the application does; the press that left the menu is still held here. A
        // lesson pauses in any state, also while it waits for the move.
        if ((GameCanvas.keyState & 32) != 0 && backHeld == 0 && eventKind != 1073741824) {
            exitRequested = true;
            GameCanvas.resumed = true;
        }
        // A lesson hands the whole tick to TutorialScript; nothing after this runs in gameMode 5.
        if (gameMode == 5) {
            TutorialScript.update();
            return;
        }
        UnitAi.updateEntities();
        // A substitute waits at the line (122) outside the team; once the player going off is
        // over it, he takes that player's slot to walk on (123), and the line-up swaps their rows.
        int[] on = UnitAi.decoyEntities[UnitAi.turnPhase];
        if (on[22] == 122) {
            // The substitute is moved with the human team's state until his action changes from
            // 122.
            EntityStateUpdater.updateEntity(on, UnitAi.teamState[getHumanTeam()], getHumanTeam());
            if (on[22] != 122) {
                UnitAi.entities[getHumanTeam()][on[13]] = on;
                Counters.swapRows(UnitAi.lastTurn, UnitAi.lastPhase);
            }
        }
        // The ball moves before collisions: updateBall registers it in gridCells, which
        // resolveCollisions then reads and clears.
        updateBall();
        resolveCollisions();
        // Switching the human player and the formation orders belong to open play; set pieces
        // keep their takers.
        if (eventKind == 2) {
            selectReceiver();
            BattleFormations.issueOrders();
        }
        // Runs every tick, so the tackle phase resets to 0 whenever its conditions lapse.
        tickTackle();

        // Goals and the clock are watched only in open play outside shoot-outs; gameMode 3, and
        // gameMode 1 with modeIndex 4, are the shoot-out cases here and elsewhere.
        if (eventKind == 2 && gameMode != 3 && (gameMode != 1 || modeIndex != 4)) {
            if ((UnitAi.ball[10] & 0x100) != 0) {
                // Goal: side is the team whose end the ball is in. The last touch by that same
                // team makes it 1024 (own goal), otherwise 512; a keeper's touch counts for the
                // shooter in lastKicker, as applyEventEffects credits it.
                int side = (UnitAi.ball[1] < 16007) == ((UnitAi.teamState[0][0] & 1) == 0) ? 0 : 1;
                int last = UnitAi.ball[14] & 1;
                // ball[14] >> 1 == 0 means slot 0 touched the ball last.
                if (UnitAi.ball[14] >> 1 == 0 && lastKicker != null) {
                    last ^= 1;
                }
                applyEvent(1, last != side ? 512 : 1024, -1, -1);
            } else if (gameMode != 2 && updateClock() == 1) {
                // Practice keeps the clock at 0:00, as the press at minute 0 that only practice
                // takes in applyAction shows.
                applyEvent(8, -1, -1, -1);
            }
        } else if (eventKind == 2 && (UnitAi.ball[10] & 0x80) != 0) {
            // Shoot-out: a kick the keeper holds is a miss; a crossing is judged in updateBall.
            recordShotResult(false);
            applyEvent(4, -1, 4, -1);
        }

        if (restartDelay > 0) {
            restartDelay--;
        }
        if (delayTimer > 0) {
            delayTimer--;
        }

        // A foul (2), a booking foul (3) or an offside (4) is called offenceDelay ticks after it
        // happened, if play is still open by then.
        if (offenceDelay > 0 && --offenceDelay == 0 && eventKind == 2) {
            if (offenceKind == 3) {
                // A booking first runs event 65536, whose nextEvent then calls setupRestart.
                applyEvent(65536, -1, -1, -1);
            } else if (offenceKind == 2 || offenceKind == 4) {
                setupRestart(offenceKind, offenceKind == 4);
            }
        }

        // nextState counts down the current event; at 0 (also when a key press sets 0) the
        // event moves on once, and -1 leaves it waiting for play to move it.
        if (nextState > 0) {
            nextState--;
        } else if (nextState == 0) {
            nextState = -1;
            nextEvent();
        }

        BattleFormations.updateFormations();
        UnitAi.runSpecials();
        updateHud();

        // One-time tips: pickTip gives tip 0..12 when its turn comes, and 13 + 0..8 once the
        // tip's move is made; they are texts 457 to 478.
        computeTipMask();
        // pickTip returns -1 when nothing is due.
        int hint = pickTip();
        if (hint >= 0) {
            PitchRenderer.showMessage(457, hint);
        }

        // Restarts that came up while substitutions are pending wait behind them.
        if (hasPendingEvents()) {
            checkSpecialEvent();
        }
    }

    private static void nextEvent() {
        // Moves the match on when nextState reaches 0, choosing by the current kind and subkind;
        // most branches apply the next event, which sets a new nextState.
        if (eventKind == 1) {
            switch (eventSubKind) {
                // Kick-off sequence: 4096 leads to 1, then 2; subkind 4 leads to 8 and then open
                // play (kind 2).
                case 4096:
                    applyEvent(1, 1, -1, -1);
                    break;
                case 512:
                case 1024:
                    // The team that conceded kicks off.
                    currentTeam = (UnitAi.ball[1] < 16007) == ((UnitAi.teamState[0][0] & 1) == 0) ? 0 : 1;
                    UnitAi.teamState[0][0] &= ~4;
                    UnitAi.teamState[1][0] &= ~4;
                    UnitAi.teamState[currentTeam][0] |= 4;
                    // Then both teams walk back to their formation, as after the walk-out.
                case 1:
                    UnitAi.applyTeamCommand(0, 1);
                    UnitAi.applyTeamCommand(1, 1);
                    applyEvent(1, 2, -1, -1);
                    break;
                case 2:
                    // No new event here: nextState stays -1 until something else calls applyEvent.
                    BattleFormations.resetPositions();
                    break;
                case 4:
                    applyEvent(1, 8, -1, -1);
                    break;
                case 8:
                    applyEvent(2, -1, -1, -1);
                    break;
                // Substitution flow: 8388608 opens the screen, 16777216 walks the player on.
                case 8388608:
                    applyEvent(1, 16777216, -1, -1);
                    break;
                case 16777216:
                    // The queued event is replayed once the last substitution is through.
                    if (hasPendingEvents()) {
                        applyEvent(1, 8388608, -1, -1);
                    } else {
                        applyEvent(queuedKind, queuedArg1, queuedArg2, queuedArg3);
                    }
                    break;
                default:
                    break;
            }
        } else if (eventKind == 4) {
            // eventArg is the restart to follow; 4 marks a shoot-out kick.
            if (eventArg == 4) {
                advanceRound();
            } else {
                // 131072 applies eventArg and eventArg2 as the next event once its own nextState
                // runs out.
                applyEvent(131072, -1, eventArg, eventArg2);
            }
        } else if (eventKind == 16777216) {
            // 16777216, the taker walking to a ball placed beside the line, moves on to 32, where
            // the receiver is picked.
            applyEvent(32, -1, -1, -1);
        } else if (eventKind == 64 && eventSubKind == 131072) {
            // 64/131072 places the ball and taker; 262144 then lets the taker aim.
            applyEvent(64, 262144, -1, -1);
        } else if (eventKind == 268435456) {
            // 268435456, the free-kick placement, moves on to 8192 with eventArg 2.
            applyEvent(8192, -1, 2, -1);
        } else if (eventKind == 1024 && eventSubKind == 8192) {
            // The taker walks up to 1280 behind the spot, facing the goal at aimPoint[1];
            // action 11 hands it on to 12, where the kick is aimed and taken.
            UnitAi.applyAction(activePlayer, currentTeam, UnitAi.ball[0],
                    UnitAi.ball[1] + (aimPoint[1] == 0 ? 1280 : -1280), 11);
            applyEvent(1024, 16384, -1, -1);
        } else if (eventKind == 16 || eventKind == 256 || (eventKind == 64 && eventSubKind == 524288)) {
            // Play opens once the ball taken from outside (a throw-in) is back over the line;
            // updateBall would count a ball still outside as crossing it again. A throw whose
            // flight ends outside (held 0x20000, curve 0x60 over) is out like any other ball.
            if ((UnitAi.ball[0] < 0 || UnitAi.ball[0] > 16942) && (UnitAi.ball[10] & 0x20060) != 0) {
                // nextState 0 makes updateMatch call nextEvent again on the next tick, so this
                // test repeats until the ball is back inside.
                nextState = 0;
            } else {
                applyEvent(2, -1, -1, -1);
            }
        } else if (eventKind == 65536) {
            // The booking ends by awarding the restart for offenceKind, without a whistle.
            setupRestart(offenceKind, false);
        } else if (eventKind == 8) {
            // Half time and the break before extra time always lead on; extra time and then the
            // shoot-out follow a draw only when overtimeFlag asks for them.
            if (modeIndex == 0 || modeIndex == 2 || (modeIndex < 4 && overtimeFlag
                    && UnitAi.teamState[0][6] == UnitAi.teamState[1][6])) {
                // Stamina is topped up before the next period starts; example modeIndex 0 gives
                // stage 1 and 1250 for each entry.
                restoreStamina(modeIndex + 1);
                setupMode(modeIndex + 1);
            } else {
                applyEvent(1073741824, -1, -1, -1);
            }
        } else if (eventKind == 1073741824) {
            // The match is over: Resume in the match menu only brings the menu back.
            exitRequested = true;
            nextState = 0;
        }
    }

    public static void checkSpecialEvent() {
        // Runs while substitutions are pending: if the current event is a restart set-up or one of
        // kick-off subkinds 4 and 8, it is parked and the substitution event 1/8388608 takes over;
        // nextEvent replays it after subkind 16777216.
        if (eventKind == 16777216 || eventKind == 32 || eventKind == 268435456 || eventKind == 8192 //
                || eventKind == 67108864 || eventKind == 512 || (eventKind == 64 && (eventSubKind == 131072 || eventSubKind == 262144)) //
                || (eventKind == 1 && (eventSubKind == 4 || eventSubKind == 8))) {
            queuedKind = eventKind;
            queuedArg1 = eventSubKind;
            queuedArg2 = eventArg;
            queuedArg3 = eventArg2;
            applyEvent(1, 8388608, -1, -1);
        }
    }

    // 事件处理
    public static void applyEvent(int kind, int subKind, int arg, int arg2) {
        // prevKind and prevSubKind keep the event being replaced for the substitution test and for
        // the branches below.
        int prevKind = eventKind;
        int prevSubKind = eventSubKind;
        lastEventKind = prevKind;

        // skipRequested survives only when the event being replaced is kind 4.
        if ((eventKind & 4) == 0) {
            skipRequested = false;
        }

        // While substitutions are pending, an event following a restart (131072, 524288, 65536,
        // subkind 1 or 33554432), or kind 16777216 or 1/4 itself, is swapped for the substitution
        // event 1/8388608. The substitution event and bookings are never swapped, so this cannot
        // loop.
        if (hasPendingEvents() && subKind != 8388608 && kind != 65536 && //
                (prevKind == 131072 || prevKind == 524288 //
                        || prevKind == 65536 //
                        || (prevKind == 1 && (prevSubKind == 33554432 || prevSubKind == 1)) //
                        || kind == 16777216 || (kind == 1 && subKind == 4))) {
            // After subkind 33554432 the earlier queue is kept and the new event is dropped.
            if (!(prevKind == 1 && prevSubKind == 33554432)) {
                queuedKind = kind;
                queuedArg1 = subKind;
                queuedArg2 = arg;
                queuedArg3 = arg2;
            }
            kind = 1;
            subKind = 8388608;
            arg = -1;
            arg2 = -1;
        }

        // The fields are set before the branches below, so their nested calls and helpers see the
        // new event.
        eventKind = kind;
        eventSubKind = subKind;
        eventArg = arg;
        eventArg2 = arg2;

        if (prevKind == 4 && kind == 4) {
            eventKind = kind;
        }

        // Each kind has two kindDefaults entries at 2 * log2Ceil(kind). init fills them with 100 and
        // -1, so any positive kind sets nextState 100 unless it lands on entry 6 (30) or a branch
        // below sets its own. Under those defaults eventArg keeps its value.
        int slot = MathUtil.log2Ceil(kind) * 2;

        if (kind > 0) {
            if (kindDefaults[slot] > 0) {
                nextState = kindDefaults[slot];
            }
            if (kindDefaults[slot + 1] > 0) {
                eventArg = kindDefaults[slot + 1];
            }
        }

        // subKindDefaults is read at the same slot as kindDefaults, and its slot + 1 entry feeds
        // both eventArg and eventArg2.
        if (subKind > 0) {
            if (subKindDefaults[slot] > 0) {
                nextState = subKindDefaults[slot];
            }
            if (subKindDefaults[slot + 1] > 0) {
                eventArg = subKindDefaults[slot + 1];
            }
            if (subKindDefaults[slot + 1] > 0) {
                eventArg2 = subKindDefaults[slot + 1];
            }
        }

        if (eventKind == 8 && kind != 8) {
            PitchRenderer.setCommentary(false, -1);
            LevelTracker.pause();
        }

        // 262144 as a kind only sets skipRequested.
        if (kind == 262144) {
            skipRequested = true;
        } else if (kind == 1) {
            applyEventEffects(kind, subKind, arg, arg2);
        } else if (kind == 2) {
            // Open play: the pending offence is cancelled, the clock resumes from elapsedTime, and
            // the ball's goal flag 0x100 is cleared so updateMatch stops seeing a goal.
            offenceDelay = 0;
            resumeTimer();
            UnitAi.ball[10] &= ~0x100;
        } else if (kind == 4) {
            // Mask 0x10000400 matches arg 268435456 or 1024, the free-kick and spot-kick restarts,
            // where setupRestart decides on its own sound, so this whistle is skipped; shoot-outs
            // skip it too.
            if ((gameMode != 1 || modeIndex != 4) && gameMode != 3 //
                    && (arg & 0x10000400) == 0) {
                playSound(1);
            }

            // Where play stopped; the restart branches place ball and taker relative to this copy.
            savedPosition[0] = UnitAi.ball[0];
            savedPosition[1] = UnitAi.ball[1];
            savedPosition[2] = UnitAi.ball[2];

            // 25 ticks pass before nextEvent runs the restart stored in eventArg.
            nextState = 25;

            // gameMode 1 swaps the current team on every kind-4 event and moves bit 4 of
            // teamState[..][0] to it. Other modes fix team 0.
            if (gameMode == 1) {
                currentTeam ^= 1;
                UnitAi.teamState[0][0] &= ~4;
                UnitAi.teamState[1][0] &= ~4;
                UnitAi.teamState[0][0] |= currentTeam == 0 ? 4 : 0;
                UnitAi.teamState[1][0] |= currentTeam == 1 ? 4 : 0;
            } else {
                currentTeam = 0;
            }
            if (gameMode == 4 && prevKind == 2) {
                restartDelay = 20;
            }
            restartPending = true;
            // Every ball flag except the goal flag 0x100 is cleared.
            UnitAi.ball[10] &= 0x100;
        } else if (kind == 128) {
            // Kind 128 only opens screen 11.
            Counters.openScreen(11);
        } else if (kind == 2048) {
            // Shown once, and only when the human team takes the kick.
            if (Counters.hintShown[105] == 0 && getHumanTeam() == currentTeam) {
                PitchRenderer.showMessage(296, 1);
                Counters.hintShown[105] = 1;
            }
            Counters.setSoftKeys(9, 8);
        } else if (kind == 268435456) {
            Counters.setSoftKeys(9, 9);
            GameCanvas.keyState = 0;
            activePlayer = null;
            UnitAi.setFocusedEntity(null);
            // ball[0..4] are cleared before the ball is placed at the offence point.
            for (int i = 0; i < 5; i++) {
                UnitAi.ball[i] = 0;
            }

            UnitAi.ball[0] = offenceX;
            UnitAi.ball[1] = offenceY;

            BattleFormations.updateFormations();
            BattleFormations.spreadUnits();
            // goalX lies 1024 beyond 8471 on the side away from the ball: x 5000 gives 9495, x
            // 12000 gives 7447.
            int goalX = (UnitAi.ball[0] < 8471 ? 1 : -1) * 1024 + 8471;
            int goalY;
            // goalY is the y 0 end when currentTeam has bit 1, otherwise the y 32015 end.
            if ((UnitAi.teamState[currentTeam][0] & 1) == 1) {
                goalY = 0;
            } else {
                goalY = 32015;
            }
            int angle = MathUtil.atan2Index(goalX - UnitAi.ball[0] >> 8, goalY - UnitAi.ball[1] >> 8);

            int[] player = UnitAi.pickSubordinate(1, currentTeam);

            // The taker from pickSubordinate(1) walks with action 11 to a point behind the ball on
            // the side away from (goalX, goalY), the 1280 factor setting the distance.
            UnitAi.applyAction(player, currentTeam, UnitAi.ball[0] - ((MathUtil.sinTable[angle & 0xff] >> 8) * 1280 >> 8),
                    UnitAi.ball[1] - ((MathUtil.sinTable[angle + 64 & 0xff] >> 8) * 1280 >> 8), 11);

            // neighborTable is filled before the first direction press can move the selection.
            buildNeighborTable(currentTeam, player);

            // In gameMode 4 the taker is put on his target at once instead of walking.
            if (gameMode == 4) {
                player[0] = player[14];
                player[1] = player[15];
            }

            if (Counters.hintShown[107] == 0 && getHumanTeam() == currentTeam) {
                PitchRenderer.showMessage(312, 0);
                Counters.hintShown[107] = 1;
            }
        } else if (kind == 16777216) {
            // Kind 16777216: the ball goes 256 outside the line nearest savedPosition's x and
            // stops, and an outfield player on that half walks to it.
            UnitAi.setFocusedEntity(null);
            nearReceiver = null;
            farReceiver = null;
            BattleFormations.updateFormations();
            UnitAi.ball[0] = savedPosition[0] + (savedPosition[0] < 8471 ? -256 : 256);
            UnitAi.ball[1] = savedPosition[1];
            UnitAi.ball[2] = 0;
            UnitAi.ball[3] = 0;
            UnitAi.ball[4] = 0;
            UnitAi.ball[5] = 0;
            for (int slot2 = 1; slot2 < 11; slot2++) {
                int[] player = UnitAi.entities[currentTeam][slot2];
                // Slot 10 is taken when no earlier slot is on the ball's half; a player with [43]
                // 2 is never picked, not even as slot 10.
                if ((slot2 == 10 || player[0] < 8471 && savedPosition[0] < 8471 || player[0] > 8471 && savedPosition[0] > 8471)
                        && player[43] != 2) {
                    activePlayer = player;
                    UnitAi.applyAction(player, -1, savedPosition[0] + (savedPosition[0] < 8471 ? -256 : 256), savedPosition[1], 11);
                    return;
                }
            }
            return;
        } else if (kind == 32) {
            // Kind 32: for a human side the receiver starts at the mate nearest the ball via
            // buildNeighborTable and the aim goes to him; for the AI nothing is chosen here.
            nearPassRequested = false;
            if ((UnitAi.teamState[currentTeam][0] & 2) == 2) {
                buildNeighborTable(currentTeam, activePlayer);
                nearReceiver = UnitAi.entities[currentTeam][selectedSlot];
                farReceiver = null;
                aimPoint[0] = nearReceiver[0];
                aimPoint[1] = nearReceiver[1];
            }
        } else if (kind == 16) {
            nextState = 5;
        } else if (kind == 1024) {
            // Spot-kick set-up: 8192 places ball and taker, 16384 aims, 32768 shows the shoot
            // prompt, and 65536 only resets soft keys.
            switch (eventSubKind) {
                case 8192: {
                    Counters.setSoftKeys(9, 9);
                    nextState = 22;
                    if (gameMode != 3 && (gameMode != 1 || modeIndex != 4)) {
                        BattleFormations.updateFormations();
                        BattleFormations.computeTarget(currentTeam ^ 1, UnitAi.entities[currentTeam ^ 1][0]);
                    }
                    UnitAi.setFocusedEntity(null);
                    UnitAi.ball[0] = 8471;
                    if (gameMode != 3 && (gameMode != 1 || modeIndex != 4)) {
                        // The spot at the ball's current end, 2808 or 29207; shoot-outs always use
                        // 29207.
                        UnitAi.ball[1] = UnitAi.ball[1] < 16007 ? 2808 : 29207;
                    } else {
                        UnitAi.ball[1] = 29207;
                    }
                    UnitAi.ball[10] = 0;
                    UnitAi.ball[2] = 0;
                    UnitAi.stopMoving(UnitAi.ball);

                    int[] player;
                    // In shoot-outs the taker comes from takerSlots; otherwise pickSubordinate(2)
                    // picks him.
                    activePlayer = player = gameMode != 3 && (gameMode != 1 || modeIndex != 4)
                            ? UnitAi.pickSubordinate(2, currentTeam)
                            : UnitAi.entities[currentTeam][takerSlots[currentTeam]];
                    penaltyTaker = player;
                    penaltyTeam = currentTeam;

                    // The aim starts at x 8471, z 343 in the goal at the end the spot belongs to.
                    aimPoint[0] = 8471;
                    aimPoint[2] = 343;
                    if (gameMode != 3 && (gameMode != 1 || modeIndex != 4) && UnitAi.ball[1] <= 16007) {
                        aimPoint[1] = 0;
                        break;
                    }
                    aimPoint[1] = 32015;
                    break;
                }
                case 16384:
                    Counters.setSoftKeys(9, 9);
                    if (currentTeam != getHumanTeam()) {
                        // The AI's aim drifts by nextRandom() % 2048 / 2 in x, at most 1023 either
                        // way, and by at most 343 in z.
                        aimPoint[0] += MathUtil.nextRandom() % 2048 / 2;
                        aimPoint[2] += MathUtil.nextRandom() % 687 / 2;
                    }
                    break;
                case 32768:
                    if (gameMode != 3 && (gameMode != 1 || modeIndex != 4)) {
                        if (Counters.hintShown[103] == 0 && getHumanTeam() == currentTeam) {
                            PitchRenderer.showMessage(296, 1);
                            Counters.hintShown[103] = 1;
                        }
                        Counters.setSoftKeys(9, 8);
                        break;
                    }
                    if (Counters.hintShown[101] == 0 && getHumanTeam() == currentTeam) {
                        PitchRenderer.showMessage(296, 1);
                        Counters.hintShown[101] = 1;
                    }
                    Counters.setSoftKeys(9, 8);
                    // In shoot-outs settings 253 and 254 are reset along with the prompt.
                    Counters.settings[253] = 0;
                    Counters.settings[254] = 0;
                    break;
                case 65536:
                    Counters.setSoftKeys(9, 9);
                    break;
                default:
                    break;
            }
        } else if (kind == 64) {
            if (eventSubKind == 131072) {
                UnitAi.setFocusedEntity(null);
                // The ball goes to the corner of savedPosition's quadrant, 150 in from each line;
                // the taker from pickSubordinate(0) walks to 1024 outside it on x, and both
                // keepers take action 71.
                UnitAi.ball[0] = savedPosition[0] < 8471 ? 150 : 16792;
                UnitAi.ball[1] = savedPosition[1] < 16007 ? 150 : 31865;
                UnitAi.ball[2] = 0;
                UnitAi.ball[3] = 0;
                UnitAi.ball[4] = 0;
                UnitAi.ball[5] = 0;

                int[] player = UnitAi.pickSubordinate(0, currentTeam);
                activePlayer = player;
                BattleFormations.updateFormations();

                UnitAi.applyAction(player, -1, UnitAi.ball[0] + (UnitAi.ball[0] < 8471 ? -1024 : 1024), UnitAi.ball[1], 11);
                for (int side = 0; side < 2; side++) {
                    UnitAi.applyAction(UnitAi.entities[side][0], -1, 0, 0, 71);
                }

                BattleFormations.scatterUnits();

                // The aim is 3200 in front of the goal at the ball's end: y 3200, or 28815 at the
                // far end.
                aimPoint[0] = 8471;
                aimPoint[1] = 3200;
                aimPoint[2] = 0;

                if (UnitAi.ball[1] > 16007) {
                    aimPoint[1] = 32015 - aimPoint[1];
                }

            } else if (eventSubKind == 262144) {
                nearPassRequested = false;
                farPassRequested = false;

                // Opponents mark the attackers in the box before the taker aims.
                updateShadows();

                aimPoint[0] = 8471;
                aimPoint[1] = 3200;
                aimPoint[2] = 0;

                if (UnitAi.ball[1] > 16007) {
                    aimPoint[1] = 32015 - aimPoint[1];
                }
                // Human taker: receiver selection starts again and farReceiver is dropped.
                if ((UnitAi.teamState[currentTeam][0] & 2) == 2) {
                    buildNeighborTable(currentTeam, activePlayer);
                    farReceiver = null;
                }
                if (Counters.hintShown[106] == 0 && getHumanTeam() == currentTeam) {
                    PitchRenderer.showMessage(298, 0);
                    Counters.hintShown[106] = 1;
                }
            } else if (eventSubKind == 524288) {
                // Kind 64/524288 waits 2 ticks before play opens in nextEvent.
                nextState = 2;
            }
        } else if (kind == 67108864) {
            activePlayer = null;
            UnitAi.setFocusedEntity(null);
            shotPlayer = null;
            passerPlayer = null;
            receiverPlayer = null;

            nextState = 20;

            // The ball goes on a fixed spot at savedPosition's end: x 6131 or 10811 by half, y
            // 1405 or 30610, at rest.
            UnitAi.ball[0] = 8471 + (savedPosition[0] < 8471 ? -2340 : 2340);
            if (savedPosition[0] < 8471) {
                UnitAi.ball[0] = 6131;
            } else {
                UnitAi.ball[0] = 10811;
            }

            if (savedPosition[1] < 16007) {
                UnitAi.ball[1] = 1405;
            } else {
                UnitAi.ball[1] = 30610;
            }

            UnitAi.ball[2] = 0;
            UnitAi.ball[3] = 0;
            UnitAi.ball[4] = 0;
            UnitAi.ball[5] = 0;

            BattleFormations.updateFormations();

            int goalX = UnitAi.ball[0];
            int goalY = savedPosition[1] < 16007 ? 512 : 32015;
            // Slot 0 walks to the ball with action 11.
            UnitAi.applyAction(UnitAi.entities[currentTeam][0], currentTeam,
                    goalX, goalY, 11);

            boolean found = false;
            for (int side = 0; side < 2; side++) {
                for (int slot2 = 1; slot2 < 11; slot2++) {
                    int[] player = UnitAi.entities[side][slot2];
                    if (player[43] == 2) {
                        continue;
                    }

                    // One attacker, slot 1 when the ball is left of 8471 or the formation's second
                    // slot otherwise, takes action 17 at his target with y moved by -sinTable[[53]
                    // + 64] × 20 >> 8; the rest return to their targets with action 71.
                    if (side == currentTeam && !found
                            && ((slot2 == 1 && UnitAi.ball[0] <= 8471)
                            || (slot2 == BattleFormations.formationSlots[UnitAi.teamState[side][4]][1]
                            && UnitAi.ball[0] > 8471))) {
                        shotPlayer = player;
                        UnitAi.applyAction(player, -1, player[18],
                                player[19] + (-MathUtil.sinTable[player[53] + 64 & 0xff] * 20 >> 8), 17);
                        found = true;
                    } else {
                        UnitAi.applyAction(player, side, player[18], player[19],
                                71);
                    }
                }
            }
            // Landing point: x is the ball's x plus 4235 plus nextRandom() % 5 steps of 256 (up to
            // four either way if nextRandom can be negative), y is 16007 plus up to nine steps of
            // 256.
            aimPoint[0] = UnitAi.ball[0]
                    + (4235 + (MathUtil.nextRandom() % 5 << 8));
            aimPoint[1] = 16007
                    + (MathUtil.nextRandom() % 10 << 8);

            // passerPlayer is the mate whose target [18], [19] is nearest the landing point; the
            // nearest opponent is sent with action 117 to 192 short of that mate's [14], [15]
            // point on the line to the ball.
            int[] player = findNearestPlayer(aimPoint, currentTeam, 1);
            int[] other = findNearestPlayer(aimPoint, currentTeam ^ 1, 1);
            int angle = MathUtil.atan2Index(player[14] - UnitAi.ball[0] >> 8,
                    player[15] - UnitAi.ball[1] >> 8);
            int ox = player[14]
                    - ((MathUtil.sinTable[angle & 0xff] >> 8) * 192 >> 8);
            int oy = player[15]
                    - ((MathUtil.sinTable[angle + 64 & 0xff] >> 8) * 192 >> 8);

            // receiverPlayer is the opponent when the current team is human, the mate otherwise;
            // gameMode 2 instead picks by team number.
            passerPlayer = player;
            if ((UnitAi.teamState[currentTeam][0] & 2) == 2) {
                receiverPlayer = other;
            } else {
                receiverPlayer = player;
            }

            UnitAi.applyAction(other, currentTeam ^ 1, ox, oy, 117);
            if (gameMode == 2) {
                if (currentTeam == 1) {
                    receiverPlayer = other;
                } else {
                    receiverPlayer = player;
                }
            }
        } else if (kind == 256) {
            nextState = 10;
        } else if (kind == 536870912) {
            // Like kind 67108864, but the ball stays where it is, the keeper gets action 12, the
            // landing point uses the ball's x, and players are matched by current position (mode
            // 0).
            activePlayer = null;
            UnitAi.setFocusedEntity(null);
            shotPlayer = null;
            passerPlayer = null;
            receiverPlayer = null;

            nextState = 20;
            UnitAi.applyAction(UnitAi.entities[currentTeam][0], currentTeam, 0, 0,
                    12);

            BattleFormations.updateFormations();

            boolean found = false;
            for (int side = 0; side < 2; side++) {
                for (int slot2 = 1; slot2 < 11; slot2++) {
                    int[] player = UnitAi.entities[side][slot2];
                    if (player[43] == 2) {
                        continue;
                    }
                    if (side == currentTeam && !found
                            && ((slot2 == 1 && UnitAi.ball[0] <= 8471)
                            || (slot2 == BattleFormations.formationSlots[UnitAi.teamState[side][4]][1]
                            && UnitAi.ball[0] > 8471))) {

                        shotPlayer = player;
                        UnitAi.applyAction(player, side, player[18],
                                player[19]
                                        + (-(MathUtil.sinTable[player[53] + 64 & 0xff] * 20) >> 8),
                                17);

                        found = true;
                    } else {
                        UnitAi.applyAction(player, side, player[18], player[19],
                                71);
                    }
                }
            }

            aimPoint[0] = UnitAi.ball[0];
            aimPoint[1] = 16007
                    + (MathUtil.nextRandom() % 10 << 8);

            int[] player = findNearestPlayer(aimPoint, currentTeam, 0);
            int[] other = findNearestPlayer(aimPoint, currentTeam ^ 1, 0);
            int angle = MathUtil.atan2Index(player[14] - UnitAi.ball[0] >> 8,
                    player[15] - UnitAi.ball[1] >> 8);
            int ox = player[14]
                    - ((MathUtil.sinTable[angle & 0xff] >> 8) * 192 >> 8);
            int oy = player[15]
                    - ((MathUtil.sinTable[angle + 64 & 0xff] >> 8) * 192 >> 8);

            passerPlayer = player;
            if ((UnitAi.teamState[currentTeam][0] & 2) == 2) {
                receiverPlayer = other;
            } else {
                receiverPlayer = player;
            }

            UnitAi.applyAction(other, currentTeam ^ 1, ox, oy, 117);
            if (gameMode == 2) {
                if (currentTeam == 1) {
                    receiverPlayer = other;
                } else {
                    receiverPlayer = player;
                }
            }
        } else if (kind == 8192) {
            Counters.setSoftKeys(9, 9);

            nearPassRequested = false;
            farPassRequested = false;
            shotRequested = false;

            nextState = 30;

            // The search for the mate furthest forward starts from the centre spot.
            aimPoint[0] = 8471;
            aimPoint[1] = 16007;

            BattleFormations.applyModifiers();

            // AI taker: only mates beyond the centre line in the attacking direction (larger y for
            // a team without bit 1) can win, the furthest one ending up in aimPoint; with none the
            // aim stays on the spot.
            if ((UnitAi.teamState[currentTeam][0] & 2) == 0) {
                for (int slot2 = 1; slot2 < 11; slot2++) {
                    if (UnitAi.entities[currentTeam][slot2] != activePlayer
                            && ((UnitAi.teamState[currentTeam][0] & 1) == 0
                            && UnitAi.entities[currentTeam][slot2][1] > aimPoint[1]
                            || (UnitAi.teamState[currentTeam][0] & 1) == 1
                            && UnitAi.entities[currentTeam][slot2][1] < aimPoint[1])) {
                        aimPoint[0] = UnitAi.entities[currentTeam][slot2][0];
                        aimPoint[1] = UnitAi.entities[currentTeam][slot2][1];
                    }
                }

                // The mate nearest that point, other than the taker, runs to it with action 1, and
                // the kick then aims at him.
                int[] shooter = findNearestExcluding(aimPoint, currentTeam, 0, activePlayer);
                UnitAi.applyAction(shooter, currentTeam, aimPoint[0], aimPoint[1],
                        1);
                shooter[23] = 0;

                aimPoint[0] = shooter[0];
                aimPoint[1] = shooter[1];

            } else if (isShootingFreeKick()) {
                // Human team and a shooting free kick: aim at the goal centre at half crossbar
                // height.
                aimPoint[0] = 8471;
                aimPoint[2] = 343;
                if (UnitAi.ball[1] > 16007) {
                    aimPoint[1] = 32015;
                } else {
                    aimPoint[1] = 0;
                }
            } else {
                // Otherwise a receiver is preselected through neighborTable.
                buildNeighborTable(currentTeam, activePlayer);
                nearReceiver = UnitAi.entities[currentTeam][selectedSlot];

                aimPoint[0] = nearReceiver[0];
                aimPoint[1] = nearReceiver[1];
            }
        } else if (kind == 8) {
            nextState = 20;
            // teamState[..][6] is the counter raised on each goal in applyEventEffects. In modes
            // other than 0 and 2 with unequal counts, the leader gets team command 6 and the other
            // team 7; otherwise both get 6.
            if (modeIndex != 0 && modeIndex != 2
                    && UnitAi.teamState[0][6] != UnitAi.teamState[1][6]) {
                if (UnitAi.teamState[0][6] > UnitAi.teamState[1][6]) {
                    UnitAi.applyTeamCommand(0, 6);
                    UnitAi.applyTeamCommand(1, 7);
                } else {
                    UnitAi.applyTeamCommand(0, 7);
                    UnitAi.applyTeamCommand(1, 6);
                }
                playSound(1);
            } else {
                UnitAi.applyTeamCommand(0, 6);
                UnitAi.applyTeamCommand(1, 6);
                playSound(1);
            }

            // Commentary follows only the first two periods and never shoot-outs.
            if (gameMode != 3 && (gameMode != 1 || modeIndex != 4)) {
                if (modeIndex == 0) {
                    PitchRenderer.setCommentary(true, 1);
                } else if (modeIndex == 1) {
                    PitchRenderer.setCommentary(true, 3);
                }
            }
            PitchRenderer.tickCrowd();
        } else if (kind == 1073741824) {
            // Full time waits 30 ticks before nextEvent asks to exit.
            nextState = 30;
        } else if (kind == 131072) {
            // Runs the follow-up stored as arg and arg2 when this event was applied (unless
            // kindDefaults replaced eventArg). The nested call passes -1 for both, so it does not
            // chain further. The ball is at rest for it, as the stoppage left it: a pass still
            // played after the ball went out would keep its receiver waiting for it.
            UnitAi.ball[10] &= 0x100;
            applyEvent(eventArg, eventArg2, -1, -1);
            ballSettled = false;
        } else if (kind == 524288) {
            applyEvent(eventArg, eventArg2, -1, -1);
        } else if (kind == 65536) {
            // Booking scene: both teams stop, every outfield player gets action 0, and nextState
            // 50 holds it.
            UnitAi.applyTeamCommand(0, 0);
            UnitAi.applyTeamCommand(1, 0);
            nextState = 50;

            int playerId = offender[45];
            int playerSlot = offender[54];

            for (int side = 0; side < 2; side++) {
                for (int slot2 = 1; slot2 < 11; slot2++) {
                    UnitAi.applyAction(UnitAi.entities[side][slot2], side, 0, 0,
                            0);
                }
            }

            // [43] counts bookings; at 2 the player walks off, and the player loops across this
            // class skip anyone with [43] 2.
            offender[43]++;
            // For a human offender's first booking, bits 0..2 of playerStats[id] count bookings; a
            // fifth sets 0x10 and restarts the count. Example: 4 becomes 5, stored as 0 with 0x10
            // set. Bits 8..15 of playerStats[20 + id] also go up by one.
            if ((UnitAi.teamState[awardedTeam ^ 1][0] & 2) == 2 && offender[43] == 1) {
                int count = Counters.playerStats[playerId] & 7;
                count++;
                Counters.playerStats[playerId] &= ~7;
                if (count >= 5) {
                    Counters.playerStats[playerId] |= 0x10;
                    count = 0;
                }
                Counters.playerStats[playerId] |= count;

                int bonus = (Counters.playerStats[20 + playerId] & 0xff00) >> 8;
                bonus++;
                Counters.playerStats[20 + playerId] &= ~0xff00;
                Counters.playerStats[20 + playerId] |= bonus << 8;
            }

            // A second booking raises counter [11] and walks the player to (-512, 16007) with
            // action 75; a first raises [12] with action 76.
            if (offender[43] == 2) {
                UnitAi.teamState[awardedTeam ^ 1][11]++;
                UnitAi.applyAction(offender, awardedTeam,
                        -512, 16007,
                        75);
            } else {
                UnitAi.teamState[awardedTeam ^ 1][12]++;
                UnitAi.applyAction(offender, awardedTeam, 0, 0,
                        76);
            }

            // The record written is the opponent's when the human team got the award, otherwise
            // the one at tableIdx.
            int slotIdx = awardedTeam == getHumanTeam() ? Counters.opponentRecordIndex : Counters.tableIdx;

            char mark = (char) (offender[43] == 1 ? 1 : 2);

            Counters.table[slotIdx][playerSlot * 3 + 2][0] |= mark;

            // A human player booked twice while bits 3..5 are 0 gets 0x10 and a count in bits
            // 16..23 of playerStats[20 + id].
            if ((UnitAi.teamState[awardedTeam ^ 1][0] & 2) == 2 && offender[43] == 2
                    && (Counters.playerStats[playerId] & 0x38) >> 3 == 0) {
                Counters.playerStats[playerId] |= 0x10;
                int bonus = (Counters.playerStats[20 + playerId] & 0xff0000) >> 16;
                bonus++;
                Counters.playerStats[20 + playerId] &= ~0xff0000;
                Counters.playerStats[20 + playerId] |= bonus << 16;
            }
        }
    }

    // 事件影响处理
    public static void applyEventEffects(int kind, int subKind, int arg, int arg2) {
        // Subkind 4096: one tick before nextEvent moves on.
        if (subKind == 4096) {
            nextState = 1;
            PitchRenderer.dirty = false;
        } else if (subKind == 1) {
            UnitAi.applyTeamCommand(0, 4);
            UnitAi.applyTeamCommand(1, 4);

            playSound(2);
            nextState = 70;

            if (modeIndex == 0) {
                PitchRenderer.setCommentary(true, 0);
            } else if (modeIndex == 1) {
                PitchRenderer.setCommentary(true, 2);
            } else if (modeIndex == 2) {
                PitchRenderer.setCommentary(true, 4);
            } else if (modeIndex == 4) {
                PitchRenderer.setCommentary(true, 6);
            }

        } else if (subKind == 2) {
            BattleFormations.resetFormationTargets();
        } else if (subKind == 4) {
            // Subkind 4: the two highest-numbered outfield slots without [43] 2 go to the centre,
            // 512 either side of x 8471, with actions 5 and 6.
            nextState = 50;

            int firstSlot = 0;
            for (int slot = 10; slot > 0; slot--) {
                if (UnitAi.entities[currentTeam][slot][43] == 2)
                    continue;
                UnitAi.applyAction(UnitAi.entities[currentTeam][slot], currentTeam,
                        7959, 16007,
                        5);
                firstSlot = slot;
                break;
            }

            for (int slot = 10; slot > 0; slot--) {
                if (UnitAi.entities[currentTeam][slot][43] == 2 || slot == firstSlot)
                    continue;
                UnitAi.applyAction(UnitAi.entities[currentTeam][slot], currentTeam,
                        8983, 16007,
                        6);
                break;
            }
            Counters.setSoftKeys(9, 9);
            return;
        } else if (subKind == 8) {
            // Subkind 8: the ball is reset at rest on the centre spot with every flag cleared.
            Counters.setSoftKeys(9, 9);
            UnitAi.ball[0] = 8471;
            UnitAi.ball[1] = 16007;
            UnitAi.ball[2] = 0;
            UnitAi.ball[3] = 0;
            UnitAi.ball[4] = 0;
            UnitAi.ball[5] = 0;
            UnitAi.ball[10] = 0;
            playSound(1);
            nextState = 10;
        } else if (subKind == 1048576) {
            nextState = 9;
        } else if (subKind == 512 || subKind == 1024) {
            // Goal: 80 ticks pass; scoring, credit and celebration are skipped in gameMode 4 and
            // in shoot-outs.
            nextState = 80;
            if (gameMode != 4 && gameMode != 3 && (gameMode != 1 || modeIndex != 4)) {
                int side;
                // side is the team whose end holds the ball: y below 16007 belongs to team 0
                // unless team 0 has bit 1.
                if (UnitAi.ball[1] < 16007) {
                    side = (UnitAi.teamState[0][0] & 1) == 0 ? 0 : 1;
                } else {
                    side = (UnitAi.teamState[0][0] & 1) == 1 ? 0 : 1;
                }

                // lastDelta is the human team's lead before this goal counts; example 2-1 up gives
                // 1.
                lastDelta = UnitAi.teamState[getHumanTeam()][6]
                        - UnitAi.teamState[getHumanTeam() ^ 1][6];
                // The other team gets the goal, and side gets team command 7.
                UnitAi.teamState[side ^ 1][6]++;
                UnitAi.applyTeamCommand(side, 7);

                // ball[14] packs slot << 1 | team. For slot 0 with lastKicker set,
                // that player is credited instead and the team bit flips.
                int pick = UnitAi.ball[14];
                int[] player = UnitAi.entities[pick & 1][pick >> 1];
                UnitAi.scorerIndex = pick >> 1;

                if (pick >> 1 == 0 && lastKicker != null) {
                    player = lastKicker;
                    UnitAi.scorerIndex = lastKicker[13];
                    pick = pick & 1 ^ 1;
                    UnitAi.ball[14] = pick;
                }

                // Only subkind 512 scored by the human team counts, in the low byte of
                // playerStats[20 + id] and in UnitAi.matchStats[..][4].
                if ((pick & 1) == getHumanTeam() && subKind == 512) {
                    int pIdx = UnitAi.entities[pick & 1][UnitAi.scorerIndex][45];
                    int count = Counters.playerStats[20 + pIdx] & 0xff;
                    count++;
                    Counters.playerStats[20 + pIdx] &= ~0xff;
                    Counters.playerStats[20 + pIdx] |= count;
                    UnitAi.matchStats[pIdx][4]++;
                }

                // Only a scorer from the team attacking that end celebrates; an own goal leaves
                // him alone.
                if ((pick & 1) != side) {

                    // r is 0..4. Level or one behind: 101 or 129 by parity. Ahead: 127, 101 or 99
                    // for 0..2, 129 for 3 and 4. Further behind: 127.
                    int r = (MathUtil.nextRandom() & 0xff) % 5;

                    int tx;
                    if (player[0] > 8471) {
                        tx = 16942;
                    } else {
                        tx = 0;
                    }
                    int ty = 16007;

                    int kindOut;
                    if (lastDelta == 0 || lastDelta == -1) {
                        if ((r & 1) == 0) {
                            kindOut = 101;
                        } else {
                            kindOut = 129;
                        }
                    } else if (lastDelta > 0) {
                        switch (r) {
                            case 0:
                                kindOut = 127;
                                break;
                            case 1:
                                kindOut = 101;
                                break;
                            case 2:
                                kindOut = 99;
                                break;
                            default:
                                kindOut = 129;
                                break;
                        }
                    } else {
                        kindOut = 127;
                    }

                    // 101 and 129 run 3072 outward in x and 3072 towards y 16007; example: a
                    // scorer at (4000, 30000) with the ball left of 8471 goes to (928, 26928).
                    // Other celebrations run to the side line at y 16007.
                    if (kindOut == 101 || kindOut == 129) {
                        tx = UnitAi.ball[0] > 8471
                                ? player[0] + 3072
                                : player[0] - 3072;
                        ty = player[1] > 16007
                                ? player[1] - 3072
                                : player[1] + 3072;
                    }
                    UnitAi.applyAction(player, pick & 1, tx, ty, kindOut);
                }
            }
            // lastKicker is consumed by every 512/1024 subkind, including the modes that
            // skip scoring.
            lastKicker = null;
        } else if (subKind == 32) {
            // Subkind 32: slot 0 gets a target at x 6131 or 10811 by its half and y 3159 from its
            // own end, then the others are placed as in applyEvent kind 67108864.
            UnitAi.setFocusedEntity(null);
            activePlayer = null;
            int[] player = UnitAi.entities[currentTeam][0];

            if (player[0] < 8471) {
                player[14] = 6131;
            } else {
                player[14] = 10811;
            }

            int yPos = 3159;
            if ((UnitAi.teamState[currentTeam][0] & 1) == 1) {
                yPos = 32015 - yPos;
            }

            UnitAi.entities[currentTeam][0][15] = yPos;
            BattleFormations.updateFormations();

            boolean found = false;
            for (int side = 0; side < 2; side++) {
                for (int slot = 1; slot < 11; slot++) {
                    int[] other = UnitAi.entities[side][slot];
                    if (other[43] == 2)
                        continue;
                    if (side == currentTeam && !found
                            && ((slot == 1 && UnitAi.ball[0] <= 8471)
                            || (slot == BattleFormations.formationSlots[UnitAi.teamState[side][4]][1]
                            && UnitAi.ball[0] > 8471))) {

                        shotPlayer = other;
                        UnitAi.applyAction(other, -1, other[18],
                                other[19]
                                        + (-MathUtil.sinTable[other[53] + 64
                                        & 0xff]
                                        * 20 >> 8),
                                17);

                        found = true;
                        continue;
                    }

                    // A player in action 14 keeps it, with 71 written to his [23] instead.
                    if (other[22] == 14) {
                        other[23] = 71;
                        continue;
                    }

                    UnitAi.applyAction(other, side, other[18], other[19],
                            71);
                }
            }
        } else if (subKind == 8388608) {
            // Substitutions use pairs: entries 2 * subIndex and 2 * subIndex + 1 of cellIdx and
            // decoyEntities.
            UnitAi.statusCode = Counters.subIndex * 2;
            UnitAi.turnPhase = Counters.subIndex * 2 + 1;
            UnitAi.lastTurn = Counters.cellIdx[UnitAi.statusCode];
            UnitAi.lastPhase = Counters.cellIdx[UnitAi.turnPhase];
            // The even entry becomes the human team's player in the slot named by the substitute's
            // [13], the one going off.
            UnitAi.decoyEntities[UnitAi.statusCode] = UnitAi.entities[getHumanTeam()][UnitAi.decoyEntities[UnitAi.turnPhase][13]];
            // Screen 8 is opened for the change; nextState 5 then leads to 16777216.
            nextState = 5;
            Counters.openScreen(8);
            PitchRenderer.setCrowdLevel(5);
        } else if (subKind == 16777216) {
            int team = getHumanTeam();
            // The substitute starts at (-256, 16007), targets the leaving player's spot and takes
            // over his [23]; the leaving player walks to (-2560, 16007) with action 121.
            UnitAi.decoyEntities[UnitAi.turnPhase][0] = -256;
            UnitAi.decoyEntities[UnitAi.turnPhase][1] = 16007;
            UnitAi.decoyEntities[UnitAi.turnPhase][14] = UnitAi.decoyEntities[UnitAi.statusCode][0];
            UnitAi.decoyEntities[UnitAi.turnPhase][15] = UnitAi.decoyEntities[UnitAi.statusCode][1];
            UnitAi.decoyEntities[UnitAi.turnPhase][23] = UnitAi.decoyEntities[UnitAi.statusCode][23];
            UnitAi.applyAction(UnitAi.decoyEntities[UnitAi.statusCode], team, -2560, 16007, 121);
            UnitAi.applyAction(UnitAi.decoyEntities[UnitAi.turnPhase], team, 0, 0,
                    122);
            // subIndex moves on, so hasPendingEvents turns false once it reaches subCount.
            Counters.subIndex++;
        } else if (subKind == 67108864) {
            nextState = 5;
        }

    }

    public static boolean hasPendingEvents() {
        // True while fewer substitutions are done than booked.
        return Counters.subIndex != Counters.subCount;
    }

    public static void queueEvent(int kind, int subKind, int arg, int arg2) {
        // Parks the event whatever it is and runs the substitution event; nextEvent applies the
        // parked one after the last substitution.
        queuedKind = kind;
        queuedArg1 = subKind;
        queuedArg2 = arg;
        queuedArg3 = arg2;
        applyEvent(1, 8388608, -1, -1);
    }


    // 球的逻辑移动
    public static void updateBall() {
        // Advances the ball one tick. prevX, prevY and prevZ hold the previous position clamped to
        // the pitch (x 0..16941, y 0..32014, z at least 0). Line and post crossings are found by
        // interpolating from that point to the new one, so it is taken before anything moves the
        // ball.
        int checkPosts = 0;
        int inGoal = 0;
        int ox0;
        int ballX0 = ox0 = UnitAi.ball[0];
        int oy0;
        int ballY0 = oy0 = UnitAi.ball[1];
        int oz0;
        int ballZ0 = oz0 = UnitAi.ball[2];

        if (UnitAi.ball[1] / 256 > 148) {
            ballX0 = MathUtil.max(ballX0, 0);
        }

        int prevZ = MathUtil.max(ballZ0, 0);

        int prevX = MathUtil.min(MathUtil.max(ballX0, 0), 16941);
        int prevY = MathUtil.min(MathUtil.max(ballY0, 0), 32014);

        // Bit 0x20 (while 0x400 is clear) or bit 0x40 drives the ball along a cubic curve instead
        // of free flight. ball[3] is then the curve parameter t in 0..256, and ball[4]
        // is its step per tick.
        if (((UnitAi.ball[10] & 0x20) != 0
                && (UnitAi.ball[10] & 0x400) == 0)
                || (UnitAi.ball[10] & 0x40) != 0) {

            // Last curve step: t is held at 256 so the end point is reached exactly, then
            // clampBallVelocity hands over to free flight with the previous step's deltas.
            // Example: t 240 with step 20 stops at 256.
            if (UnitAi.ball[3] + UnitAi.ball[4] >= 256) {
                UnitAi.ball[3] = 256;

                bezierPoint(UnitAi.ball, UnitAi.ball[3],
                        UnitAi.curves[0]);
                clampBallVelocity();
            } else {
                UnitAi.ball[3] += UnitAi.ball[4];

                bezierPoint(UnitAi.ball, UnitAi.ball[3],
                        UnitAi.curves[0]);

                // Per-tick deltas are kept so the handover, and any post or net bounce, continue
                // at the curve's speed.
                ballDx = UnitAi.ball[0] - prevX;
                ballDy = UnitAi.ball[1] - prevY;
                ballDz = UnitAi.ball[2] - prevZ;
            }
        } else {
            // 飞球逻辑
            int vx = UnitAi.ball[3];
            int vy = UnitAi.ball[4];

            if (UnitAi.ball[2] > 0) {
                // Gravity takes 109 per tick off the vertical speed while airborne.
                UnitAi.ball[5] -= 109;
            }

            int vz = UnitAi.ball[5];

            UnitAi.ball[0] += vx;
            UnitAi.ball[1] += vy;
            UnitAi.ball[2] += vz;

            // 球如果达到零点以下反弹
            if (UnitAi.ball[2] < 0) {
                UnitAi.ball[2] = 0;

                // Soft landings stop: vz -200 becomes 0. Harder ones bounce at half speed while x
                // and y keep 180/256; example vz -400 becomes 200 and vx 512 becomes 360.
                if (vz > -218 && vz < 218) {
                    UnitAi.ball[5] = 0;
                } else {
                    // 反弹
                    UnitAi.ball[5] = -UnitAi.ball[5];

                    // 每次反弹速度递减
                    UnitAi.ball[3] = UnitAi.ball[3] * 180 / 256;
                    UnitAi.ball[4] = UnitAi.ball[4] * 180 / 256;
                    UnitAi.ball[5] = UnitAi.ball[5] * 128 / 256;
                }

                // Any ground contact clears flags 0x2000 and 0x10000, volleyFlag and orderEntity.
                UnitAi.ball[10] &= ~0x2000;
                UnitAi.ball[10] &= ~0x10000;
                volleyFlag = false;
                UnitAi.orderEntity = null;
            }

            // Rolling: drag each tick, and speeds under 20 snap to 0; example 22 × 230 / 256 = 19,
            // so the ball stops.
            if (UnitAi.ball[2] == 0 && (UnitAi.ball[10] & 0x4000) == 0) {
                int drag = friction;
                if ((UnitAi.ball[10] & 0x8000) != 0) {
                    drag = 222;
                }
                UnitAi.ball[3] = UnitAi.ball[3] * drag / 256;
                UnitAi.ball[4] = UnitAi.ball[4] * drag / 256;
                if (UnitAi.ball[3] < 20 && UnitAi.ball[3] > -20) {
                    UnitAi.ball[3] = 0;
                }
                if (UnitAi.ball[4] < 20 && UnitAi.ball[4] > -20) {
                    UnitAi.ball[4] = 0;
                }
            }
        }

        int bx = UnitAi.ball[0];
        int by = UnitAi.ball[1];
        int bz = UnitAi.ball[2];
        ballInCrossingZone = isBallInCrossingZone();

        int tag = 0;

        // Crossings are tested only while the goal flag 0x100 is clear; with it set, the ball
        // stays in the net handling below.
        if ((UnitAi.ball[10] & 0x100) == 0) {
            checkPosts = 1;
            // Outside open play and kind 8 no line tags are raised.
            if (eventKind != 2 && eventKind != 8) {
                if ((by <= 1 && by > -921 || by > 32014 && by <= 32936) && UnitAi.ball[2] <= 687) {
                    checkPosts = 1;
                }
            } else {
                // Tag 1 means out over x 0; tag 2 below means out over x 16942.
                if (prevX >= 0 && bx < 0) {
                    tag = 1;
                }

                if (prevY >= 0 && by < 0) {
                    int dy1 = by - prevY;
                    // Interpolation at y 0; example prev (8000, 200), now (8100, -100): slope (100
                    // << 8) / -300 = -85, and -200 × -85 >> 8 = 66, so tx 8066.
                    int tx = ((0 - prevY) * (dy1 != 0 ? (bx - prevX << 8) / dy1 : 0) >> 8) + prevX;
                    int tz = ((0 - prevY) * (by - prevY != 0 ? (bz - prevZ << 8) / (by - prevY) : 0) >> 8) + prevZ;

                    // Post bands 7447..7511 and 9431..9495 below z 687 reflect y speed and clear
                    // every ball flag; in shoot-outs this ends the kick (tag 4).
                    if ((tx > 7447 && tx < 7511 || tx > 9431 && tx < 9495) && tz < 687) {
                        UnitAi.ball[1] = 1;
                        UnitAi.ball[0] = tx;
                        UnitAi.ball[2] = tz;
                        UnitAi.ball[4] = -UnitAi.ball[4];
                        UnitAi.ball[10] = 0;

                        if (gameMode == 3 || (gameMode == 1 && modeIndex == 4)) {
                            tag = 4;
                        }
                    } else if (tx > 7447 && tx < 9495 && tz < 687 && tz > 623) {

                        UnitAi.ball[1] = 1;
                        UnitAi.ball[0] = tx;
                        UnitAi.ball[2] = tz;
                        UnitAi.ball[4] = -(UnitAi.ball[4] * 2 / 3);

                        if (gameMode == 3 || (gameMode == 1 && modeIndex == 4)) {
                            tag = 4;
                        }

                    } else if (tx > 7447 && tx < 9495 && tz < 687) {

                        UnitAi.ball[0] = MathUtil.min(UnitAi.ball[0], 9495);
                        UnitAi.ball[0] = MathUtil.max(UnitAi.ball[0], 7447);
                        bx = UnitAi.ball[0];
                        tag = 32;
                        inGoal = 1;
                        checkPosts = 0;
                        UnitAi.ball[10] |= 0x100;
                    } else {
                        tag = 8;
                        checkPosts = 1;
                    }
                }

                // x 16942 is one past the 16941 clamp used for prevX, so the tag fires on the tick
                // the ball leaves.
                if (prevX < 16942 && bx >= 16942) {
                    tag = 2;
                }

                if (prevY < 32015 && by >= 32015) {
                    // Same interpolation at y 32015. The crossing condition already makes by -
                    // prevY positive, so the guard never zeroes the slope here.
                    int tx = ((32015 - prevY) * (by - prevY > 0 ? (bx - prevX << 8) / (by - prevY) : 0) >> 8) + prevX;
                    int tz = ((32015 - prevY) * (by - prevY > 0 ? (bz - prevZ << 8) / (by - prevY) : 0) >> 8) + prevZ;

                    // Same posts, bar and goal tests at the far end; the bar there halves the
                    // speed and a goal is tag 16.
                    if ((tx > 7447 && tx < 7511 || tx < 9495 && tx > 9431) && tz < 687) {

                        UnitAi.ball[0] = tx;
                        UnitAi.ball[2] = tz;
                        UnitAi.ball[1] = 32014;
                        UnitAi.ball[4] = -UnitAi.ball[4];

                        if (gameMode == 3 || (gameMode == 1 && modeIndex == 4)) {
                            tag = 4;
                        }
                    } else if (tx > 7447 && tx < 9495 && tz < 687 && tz > 623) {

                        UnitAi.ball[1] = 32014;
                        UnitAi.ball[0] = tx;
                        UnitAi.ball[2] = tz;

                        UnitAi.ball[4] = -(UnitAi.ball[4] >> 1);

                        if (gameMode == 3 || (gameMode == 1 && modeIndex == 4)) {
                            tag = 4;
                        }
                    } else if (tx > 7447 && tx < 9495 && tz < 687) {

                        UnitAi.ball[0] = MathUtil.min(UnitAi.ball[0], 9495);
                        UnitAi.ball[0] = MathUtil.max(UnitAi.ball[0], 7447);

                        bx = UnitAi.ball[0];
                        UnitAi.ball[10] |= 0x100;
                        inGoal = 1;
                        checkPosts = 0;
                        tag = 16;

                        if (gameMode == 4) {
                            restartDelay = 20;
                        }

                    } else {
                        // Wide at the far end: tag 4.
                        tag = 4;
                        checkPosts = 1;
                    }
                }
            }
        } else {
            inGoal = 1;
        }

        // In the net, speed falls to 200/256 each tick, and the net's back (y -921, 32936), sides
        // (x 7448, 9494) and roof (z 687) hold the ball with halved, reflected speed.
        if (inGoal != 0) {
            UnitAi.ball[3] = UnitAi.ball[3] * 200 >> 8;
            UnitAi.ball[4] = UnitAi.ball[4] * 200 >> 8;
            UnitAi.ball[5] = UnitAi.ball[5] * 200 >> 8;

            if (by <= 0 || by >= 32015) {
                if (prevY <= 32936 && by > 32936) {
                    UnitAi.ball[1] = 32935;
                    UnitAi.ball[3] = UnitAi.ball[3] >> 1;
                    UnitAi.ball[4] = -UnitAi.ball[4] >> 1;
                }

                if (prevY >= -921 && by < -921) {
                    UnitAi.ball[1] = -920;
                    UnitAi.ball[3] = UnitAi.ball[3] >> 1;
                    UnitAi.ball[4] = -UnitAi.ball[4] >> 1;
                }

                int dxA = prevX - 8471;
                int dxB = bx - 8471;
                if (dxA >= -1024 && dxB < -1024) {
                    UnitAi.ball[0] = 7448;
                    UnitAi.ball[3] = -UnitAi.ball[3] >> 1;
                    UnitAi.ball[4] = UnitAi.ball[4] >> 1;
                }

                if (dxA <= 1024 && dxB > 1024) {
                    UnitAi.ball[0] = 9494;
                    UnitAi.ball[3] = -UnitAi.ball[3] >> 1;
                    UnitAi.ball[4] = UnitAi.ball[4] >> 1;
                }

                if (prevZ <= 687 && bz > 687) {
                    UnitAi.ball[2] = 687;
                }
            }
        }

        // Outer net and frame: a ball outside the goal is kept from entering it.
        if (checkPosts != 0) {

            int lineX = 7447;
            // Moving right across x 7447 within the net's depth and below 687, the ball bounces
            // back off the side netting, halved.
            if (ox0 <= lineX && bx > lineX) {
                if ((by <= 1 && by > -921 || by >= 32014 && by <= 32936) && UnitAi.ball[2] <= 687) {
                    // Curve flight becomes free flight first, so the reflection acts on the real
                    // per-tick speed.
                    if ((UnitAi.ball[10] & 0x60) != 0
                            && (UnitAi.ball[10] & 0x400) == 0) {
                        UnitAi.ball[3] = ballDx;
                        UnitAi.ball[4] = ballDy;
                        UnitAi.ball[5] = ballDz;
                        UnitAi.ball[10] = 0;
                    }
                    tag = 0;

                    UnitAi.ball[10] &= ~0x100;
                    UnitAi.ball[0] = lineX;
                    UnitAi.ball[3] >>= 1;
                    UnitAi.ball[3] *= -1;
                    UnitAi.ball[4] >>= 1;
                }
            }

            int lineX2 = 9495;
            if (ox0 >= lineX2 && bx < lineX2) {
                if ((by <= 1 && by > -921 || by >= 32014 && by <= 32936) && UnitAi.ball[2] <= 687) {
                    if ((UnitAi.ball[10] & 0x60) != 0
                            && (UnitAi.ball[10] & 0x400) == 0) {
                        UnitAi.ball[3] = ballDx;
                        UnitAi.ball[4] = ballDy;
                        UnitAi.ball[5] = ballDz;
                        UnitAi.ball[10] = 0;
                    }
                    tag = 0;

                    UnitAi.ball[10] &= ~0x100;
                    UnitAi.ball[0] = lineX2;
                    UnitAi.ball[3] >>= 1;
                    UnitAi.ball[3] *= -1;
                    UnitAi.ball[4] >>= 1;
                }
            }

            // Coming from behind the goal into the net's back, the ball is pushed out past it with
            // y speed reversed and halved.
            if (bx >= 7447 && bx < 9495 && (oy0 > 32936 && by < 32936 || oy0 < -921 && by > -921)) {
                if (DebugFlags.isLogEnabled()) {
                    PlatformHelper.log("THE BALL IS ABOUT TO GO THROUGH THE BACK OF THE NET!!", 1);
                }

                if ((UnitAi.ball[10] & 0x60) != 0
                        && (UnitAi.ball[10] & 0x400) == 0) {
                    UnitAi.ball[3] = ballDx;
                    UnitAi.ball[4] = ballDy;
                    UnitAi.ball[5] = ballDz;
                    UnitAi.ball[10] = 0;
                }

                UnitAi.ball[10] &= ~0x100;

                if (UnitAi.ball[1] > 32015) {
                    UnitAi.ball[1] = 32937;
                } else {
                    UnitAi.ball[1] = -922;
                }

                UnitAi.ball[3] >>= 1;
                UnitAi.ball[4] >>= 1;
                UnitAi.ball[4] *= -1;
            }

            int lineZ = 687;
            // Dropping onto the net roof from above, the ball is held at z 687 and bounced up at
            // 200/256.
            if (oz0 >= lineZ && bz < lineZ && bx > 7447 && bx < 9495
                    && (by <= 1 && by >= -921 || by >= 32014 && by <= 32936)) {
                if ((UnitAi.ball[10] & 0x60) != 0
                        && (UnitAi.ball[10] & 0x400) == 0) {
                    UnitAi.ball[3] = ballDx;
                    UnitAi.ball[4] = ballDy;
                    UnitAi.ball[5] = ballDz;
                    UnitAi.ball[10] = 0;
                }
                tag = 0;

                UnitAi.ball[10] &= ~0x100;
                UnitAi.ball[2] = lineZ;
                if (UnitAi.ball[5] < 0) {
                    UnitAi.ball[5] = -(UnitAi.ball[5] * 200) >> 8;
                }
            }
        }

        // Line tags count only in open play (eventKind 2). gameMode 4 sets restartDelay;
        // shoot-outs record the kick, tag 16 being the goal at the far end, and end it with event
        // 4/arg 4.
        if ((eventKind & 2) != 0 && tag != 0) {
            if (gameMode == 4) {
                restartDelay = 20;
            } else if (gameMode == 3 || (gameMode == 1 && modeIndex == 4)) {
                if (restartDelay <= 0) {
                    recordShotResult(tag == 16);
                }
                applyEvent(4, -1, 4, -1);
            }

            // ball[14] packs a player as slot << 1 | team. focusedEntity[25] and the
            // collision-grid ids use the same packing.
            int pk = UnitAi.ball[14];
            // A last toucher still dribbling (action 9) is stopped with action 0.
            if (UnitAi.entities[pk & 1][pk >> 1][22] == 9) {
                UnitAi.applyAction(UnitAi.entities[pk & 1][pk >> 1], pk & 1, 0, 0,
                        0);
                ballSettled = true;
            }

            if ((UnitAi.ball[10] & 0x60) != 0) {
                UnitAi.ball[10] &= ~0x20;
                UnitAi.ball[3] = UnitAi.ball[0] - prevX;
                UnitAi.ball[4] = UnitAi.ball[1] - prevY;
                UnitAi.ball[5] = UnitAi.ball[2] - prevZ;
            }

            // Tags 1 and 2, the side lines: a stoppage, then restart 16777216.
            if ((tag & 3) != 0) {
                // A pending target is first sent back to his own target.
                if (UnitAi.pendingTarget != null) {
                    UnitAi.applyAction(UnitAi.pendingTarget, -1, UnitAi.pendingTarget[18],
                            UnitAi.pendingTarget[19], 1);
                    UnitAi.pendingTarget = null;
                }

                applyEvent(4, -1, 16777216, -1);
            }

            if ((tag & 0xc) != 0) {
                if (UnitAi.pendingTarget != null) {
                    UnitAi.applyAction(UnitAi.pendingTarget, -1, UnitAi.pendingTarget[18],
                            UnitAi.pendingTarget[19], 1);
                    UnitAi.pendingTarget = null;
                }

                if ((gameMode == 1 && modeIndex != 4) || gameMode == 4) {
                    // Tags 8 and 4 are the two end lines. A ball out at y 0 for a currentTeam
                    // without bit 1, or at y 32015 for one with it, gives 64/131072 with a
                    // whistle; the other end gives 67108864.
                    if (((UnitAi.teamState[currentTeam][0] & 1) == 0 && tag == 8) || ((UnitAi.teamState[currentTeam][0] & 1) == 1 && tag == 4)) {
                        applyEvent(4, -1, 64, 131072);
                        playSound(1);
                    } else {
                        applyEvent(4, -1, 67108864, -1);
                    }
                } else if (gameMode == 2) {
                    if (tag == 8) {
                        applyEvent(4, -1, 67108864, -1);
                    } else {
                        applyEvent(4, -1, 64, 131072);
                    }
                }
            }
        }

        // Mask 0x4001542 is kinds 2, 64, 256, 1024, 4096 and 67108864; ball flag 0x200 keeps the
        // ball out of the grid.
        if ((UnitAi.ball[10] & 0x200) == 0 && (eventKind & 0x4001542) != 0) {
            addToGrid(UnitAi.ball, 30);
        }
    }

    public static void clampBallVelocity() {
        // Free flight resumes with the curve's last per-tick deltas and curve bits 0x20 and 0x40
        // cleared. Below the ground it bounces with every speed at 100/256; example vz -300
        // becomes 117.
        UnitAi.ball[3] = ballDx;
        UnitAi.ball[4] = ballDy;
        UnitAi.ball[5] = ballDz;
        UnitAi.ball[10] &= ~0x60;

        if (UnitAi.ball[2] < 0) {
            UnitAi.ball[2] = 0;
            UnitAi.ball[5] = -UnitAi.ball[5];

            UnitAi.ball[3] = (UnitAi.ball[3] * 100) >> 8;
            UnitAi.ball[4] = (UnitAi.ball[4] * 100) >> 8;
            UnitAi.ball[5] = (UnitAi.ball[5] * 100) >> 8;
        }
    }

    public static int[] findNearestPlayer(int[] pos, int team, int mode) {
        // Distances are squared, so only players within 32768 units can win against the starting
        // 1073741824; null comes back when none do.
        int bestDist = 1073741824;
        int[] best = null;
        for (int slot = 1; slot < 11; slot++) {
            // Slot 0, pos itself, players with [43] 2 and players in action 117 are skipped.
            if (UnitAi.entities[team][slot] == pos || UnitAi.entities[team][slot][43] == 2
                    || UnitAi.entities[team][slot][22] == 117) {
                continue;
            }
            int dx;

            int dy;
            // Bit 1 of mode measures to targets [18], [19] instead of positions.
            if ((mode & 1) == 0) {
                dx = pos[0] - UnitAi.entities[team][slot][0];
                dy = pos[1] - UnitAi.entities[team][slot][1];
            } else {
                dx = pos[0] - UnitAi.entities[team][slot][18];
                dy = pos[1] - UnitAi.entities[team][slot][19];
            }
            if (dx * dx + dy * dy >= bestDist) {
                continue;
            }
            // Bit 4 also needs the angle of (dx, dy) within 50 of pos[17].
            if ((mode & 4) != 0) {
                if (MathUtil.circularDistance(MathUtil.atan2Index(dx, dy),
                        pos[17]) < 50) {
                    bestDist = dx * dx + dy * dy;
                    best = UnitAi.entities[team][slot];
                }
            } else {
                bestDist = dx * dx + dy * dy;
                best = UnitAi.entities[team][slot];
            }
        }

        distanceScaled = bestDist >> 8;
        return best;
    }

    public static int[] findNearestExcluding(int[] pos, int team, int mode, int[] excluded) {
        int bestDist = 1073741824;
        int[] best = null;
        int skip = 0;

        for (int slot = 1; slot < 11; slot++) {

            // mode 2 skips team 0 players past y 28856 and team 1 players below y 3159.
            if (mode == 2) {
                skip = 0;

                if ((team == 0 && UnitAi.entities[team][slot][1] > 28856)
                        || (team == 1 && UnitAi.entities[team][slot][1] < 3159)) {
                    skip = 1;
                }
            }

            if (UnitAi.entities[team][slot] == pos || UnitAi.entities[team][slot] == excluded
                    || skip != 0 || UnitAi.entities[team][slot][43] == 2) {
                continue;
            }
            int dx;
            int dy;
            if ((mode & 1) == 0) {
                dx = pos[0] - UnitAi.entities[team][slot][0];
                dy = pos[1] - UnitAi.entities[team][slot][1];
            } else {
                dx = pos[0] - UnitAi.entities[team][slot][18];
                dy = pos[1] - UnitAi.entities[team][slot][19];
            }

            if (dx * dx + dy * dy < bestDist) {
                bestDist = dx * dx + dy * dy;
                best = UnitAi.entities[team][slot];
            }
        }

        distanceScaled = bestDist >> 8;
        return best;
    }

    public static boolean isBallInCrossingZone() {
        int x = UnitAi.ball[0];
        int y = UnitAi.ball[1];

        // y is mirrored when the team other than currentTeam has bit 1. Example: ball at (3000,
        // 2000) unmirrored has x outside 5897..11045 and y under 4213, so the result is true.
        if ((currentTeam == 1 && (UnitAi.teamState[0][0] & 1) == 1)
                || (currentTeam == 0 && (UnitAi.teamState[1][0] & 1) == 1)) {
            y = 32015 - y;
        }

        if (x >= 5897 && x <= 11045 || y >= 4213) {
            return false;
        }
        return true;
    }

    public static boolean isNearGoal(int[] pos) {
        int y = pos[1];

        // Mirrored when currentTeam lacks bit 1; example y 25000 becomes 7015, inside 0..10671, so
        // true.
        if ((UnitAi.teamState[currentTeam][0] & 1) == 0) {
            y = 32015 - y;
        }

        if (y < 0 || y > 10671) {
            return false;
        }
        return true;
    }

    /**
     * Same mirroring and y range, applied to offenceX/offenceY, with x strictly between 2823 and
     * 14119 (8471 ± 5648).
     */
    public static boolean isShootingFreeKick() {
        int x = offenceX;
        int y = offenceY;

        if ((UnitAi.teamState[currentTeam][0] & 1) == 0) {
            y = 32015 - y;
        }

        if (y < 0 || y > 10671 || x <= 2823 || x >= 14119) {
            return false;
        }
        return true;
    }

    public static boolean isInPenaltyArea(int[] pos) {
        int y = pos[1];
        // Mirrored as in isNearGoal; true for 0..8003.
        if ((UnitAi.teamState[currentTeam][0] & 1) == 0) {
            y = 32015 - y;
        }

        if (y < 0 || y > 8003) {
            return false;
        }
        return true;
    }

    public static boolean isInGoalMouth(int[] pos, int side) {
        int dx = pos[0] - 8471;
        int y = pos[1];

        // Within 5149 of x 8471, and for side 0 y strictly inside 0..4213, for side 1 strictly
        // inside 27802..32015.
        if (dx <= -5149 || dx >= 5149 || ((side != 0 || y <= 0 || y >= 4213)
                && (side != 1 || y <= 27802 || y >= 32015))) {
            return false;
        }
        return true;
    }

    public static boolean isHomeSide(int team) {
        int y = UnitAi.ball[1];

        // Teams with bit 1 mirror y; true for 16007 and below, so the halfway line counts as home.
        if ((UnitAi.teamState[team][0] & 1) == 1) {
            y = 32015 - y;
        }

        if (y > 16007) {
            return false;
        }
        return true;
    }

    private static void selectReceiver() {
        if (!shouldSelectReceiver())
            return;

        // Four candidates as {distance, slot}: best0 within 19, best1 within 39 facing one way,
        // best2 within 23 facing the other, best3 nearest overall.
        int[] best0 = {1000, -1};
        int[] best1 = {1000, -1};
        int[] best2 = {1000, -1};
        int[] best3 = {1000, -1};

        int heading = MathUtil.atan2Index(
                UnitAi.ball[3],
                UnitAi.ball[4]);

        // side is team 0 if it has bit 2, else team 1; the pick below is applied only if that team
        // really has bit 2.
        int side = 0;
        if ((UnitAi.teamState[0][0] & 2) == 0) {
            side = 1;
        }

        for (int slot = 1; slot < 11; slot++) {
            int[] cand = UnitAi.entities[side][slot];
            // Busy players ([24] above 0, unless in action 69), actions 37 and 38, and players
            // with [43] 2 are skipped; with receiverPending the current focus is skipped too, so
            // control moves to someone else.
            if ((cand[24] > 0 && cand[22] != 69)
                    || cand[22] == 38 || cand[22] == 37 || cand[43] == 2) {
                continue;
            }
            if (receiverPending && UnitAi.focusedEntity != null
                    && slot == UnitAi.focusedEntity[13]) {
                continue;
            }

            int dist;
            int ang;
            // With flag 0x20 clear, [27] and [26] (turned half a circle) give distance and angle;
            // in curve flight they are computed to the curve's end point, whose stored coordinates
            // are a quarter scale, hence << 2.
            if ((UnitAi.ball[10] & 0x20) == 0) {
                dist = cand[27];
                ang = cand[26] + 128 & 0xff;
            } else {
                int ddx = (UnitAi.curves[0][9] << 2) - cand[0] >> 8;
                int ddy = (UnitAi.curves[0][10] << 2) - cand[1] >> 8;
                dist = MathUtil.isqrt(ddx * ddx + ddy * ddy);
                ang = MathUtil.atan2Index(ddx, ddy);
            }

            // The angle difference is folded to 0..128: 250 against 10 gives 240, then 16.
            int angDiff = ang - heading;
            if (angDiff < 0) {
                angDiff = -angDiff;
            }

            if (angDiff > 128) {
                angDiff = 256 - angDiff;
            }

            if (dist < best0[0] && dist < 19 && angDiff < 64) {
                best0[0] = dist;
                best0[1] = slot;
            } else if (dist < best0[0] && dist < 19) {
                best0[0] = dist;
                best0[1] = slot;
            } else {
                int facing = cand[26] & 0xff;

                // facing above 192 or below 64 counts for a currentTeam with bit 1, 64..192 for
                // one without.
                if (((UnitAi.teamState[currentTeam][0] & 1) == 1 && (facing > 192 || facing < 64))
                        || ((UnitAi.teamState[currentTeam][0] & 1) == 0 && facing <= 192 && facing >= 64)) {
                    if (dist < 39 && dist < best1[0]) {
                        best1[0] = dist;
                        best1[1] = slot;
                    }
                } else if (dist < 23 && dist < best2[0]) {
                    best2[0] = dist;
                    best2[1] = slot;
                }
            }

            if (dist < best3[0]) {
                best3[0] = dist;
                best3[1] = slot;
            }
        }

        if ((UnitAi.teamState[side][0] & 2) == 2) {
            if (best0[1] > 0) {
                UnitAi.setFocusedEntity(UnitAi.entities[side][best0[1]]);
            } else if (best1[1] > 0) {
                UnitAi.setFocusedEntity(UnitAi.entities[side][best1[1]]);
            } else if (best2[1] > 0) {
                UnitAi.setFocusedEntity(UnitAi.entities[side][best2[1]]);
            } else if (best3[1] > 0) {
                UnitAi.setFocusedEntity(UnitAi.entities[side][best3[1]]);
            }
            // The new focus takes action 13 unless it is already in 13 or 10.
            if (UnitAi.focusedEntity != null
                    && UnitAi.focusedEntity[22] != 13 && UnitAi.focusedEntity[22] != 10) {
                UnitAi.applyAction(UnitAi.focusedEntity, side, 0, 0,
                        13);
            }
        }

        // receiverPending lasts for one pick.
        receiverPending = false;
    }

    private static boolean shouldSelectReceiver() {
        // Never during a LevelTracker run. When defending, a focus more than 4096 from the ball
        // forces a new pick. With ball flag 0x80, a close, well-facing focus is kept by the same
        // 19/39/23 limits selectReceiver uses.
        int side = 0;

        if (LevelTracker.state == 1) {
            return false;
        }
        if ((UnitAi.teamState[side][0] & 2) == 0) {
            side = 1;
        }
        if (currentTeam != side) {
            if (UnitAi.focusedEntity != null) {
                int fdx = UnitAi.focusedEntity[0]
                        - UnitAi.ball[0];

                int fdy = UnitAi.focusedEntity[1]
                        - UnitAi.ball[1];

                if (MathUtil.isqrt(fdx * fdx + fdy * fdy) > 4096) {
                    return true;
                }
            }
        }
        // Without a focus or without ball flag 0x80, a new pick runs every tick.
        if (UnitAi.focusedEntity != null
                && (UnitAi.ball[10] & 0x80) != 0) {

            int focusAction = UnitAi.focusedEntity[22];

            // While its own team has the ball, a focus in any action but 0 is kept.
            if (currentTeam == side && focusAction != 0) {
                return false;
            }

            if (!receiverPending
                    && (UnitAi.focusedEntity[24] <= 0 || UnitAi.focusedEntity[22] == 32)) {
                int heading = MathUtil.atan2Index(
                        UnitAi.ball[3],
                        UnitAi.ball[4]);
                int dist = UnitAi.focusedEntity[27];
                int angDiff = (UnitAi.focusedEntity[26] + 128 & 0xff) - heading;
                if (angDiff < 0) {
                    angDiff = -angDiff;
                }

                if (angDiff > 128) {
                    angDiff = 256 - angDiff;
                }
                if (dist < 19 && angDiff < 64) {
                    return false;
                }

                if (UnitAi.pendingTarget != null) {
                    int facing = UnitAi.focusedEntity[26] & 0xff;
                    if (((UnitAi.teamState[currentTeam][0] & 1) == 1 && (facing > 192 || facing < 64))
                            || ((UnitAi.teamState[currentTeam][0] & 1) == 0 && facing <= 192 && facing >= 64)) {
                        if (dist < 39) {
                            return false;
                        }
                    } else if (dist < 23) {
                        return false;
                    }
                }
                return true;
            }
            return true;
        } else {
            return true;
        }
    }

    public static void setupRestart(int kind, boolean playCue) {
        // Awards the restart to awardedTeam: currentTeam is set to the other team here, and the
        // kind-4 event swaps it in gameMode 1. Kind 4 raises the other team's counter [13]; other
        // kinds raise counter [10].
        int tx = offenceX;
        int ty = offenceY;

        // ty is measured from the end awardedTeam's bit 1 decides; example offence at (8471,
        // 30000) with the bit clear gives ty 2015.
        if ((UnitAi.teamState[awardedTeam][0] & 1) == 0) {
            ty = 32015 - ty;
        }

        currentTeam = awardedTeam ^ 1;

        if (kind == 4) {
            UnitAi.teamState[awardedTeam ^ 1][13]++;
            if (getHumanTeam() != awardedTeam) {
                PitchRenderer.setCrowdLevel(4);
            }

            if (playCue) {
                playSound(1);
            }
        } else {
            UnitAi.teamState[awardedTeam ^ 1][10]++;
            if (playCue) {
                playSound(1);
            }
        }

        // Beyond ty 4213 or outside x 3322..13620: free kick (268435456); otherwise spot kick
        // (1024/8192). The example above gives a spot kick.
        if (ty > 4213 || tx < 3322 || tx > 13620) {
            // An injured player from processKeyInput row 6 (action 81) selects commentary 5.
            if (injuredPlayer != null && injuredPlayer[22] == 81) {
                PitchRenderer.setCommentary(true, 5);
            }
            applyEvent(4, -1, 268435456, -1);
        } else {
            applyEvent(4, -1, 1024, 8192);
        }

        if (UnitAi.focusedEntity != null) {
            UnitAi.setFocusedEntity(null);
        }

        // Every outfield player is stopped with action 0 for the restart.
        for (int side = 0; side < 2; side++) {
            for (int slot = 1; slot < 11; slot++) {
                UnitAi.applyAction(UnitAi.entities[side][slot], side, 0, 0,
                        0);
            }
        }
    }

    // 三次贝塞尔曲线插值，ctrl 为四个控制点的 x,y,z
    public static void bezierPoint(int[] out, int t, int[] ctrl) {
        // Weights b0..b3 sum to about 4096: t 0 gives b0 4096, so out = ctrl × 4, the control
        // points being stored at a quarter scale. At t 128 the weights are 512, 1536, 1536 and
        // 512.
        int u = 256 - t;
        int b0 = u * u * u >> 12;
        int b1 = 3 * (u * u) * t >> 12;
        int b2 = 3 * u * (t * t) >> 12;
        int b3 = t * t * t >> 12;
        out[0] = ctrl[0] * b0 + ctrl[3] * b1 + ctrl[6] * b2 + ctrl[9] * b3 >> 10;
        out[1] = ctrl[1] * b0 + ctrl[4] * b1 + ctrl[7] * b2 + ctrl[10] * b3 >> 10;
        out[2] = ctrl[2] * b0 + ctrl[5] * b1 + ctrl[8] * b2 + ctrl[11] * b3 >> 10;
    }

    public static boolean claimLooseBall() {
        // focusedEntity and nearReceiver must both be set; [25] gets the packed slot << 1 | team.
        if (!ballInCrossingZone) {
            ballClaimed = true;
            UnitAi.focusedEntity[25] = nearReceiver[13] << 1 | currentTeam;
            return true;
        }
        // Inside the crossing zone nothing changes.
        return false;
    }

    public static void beginKick(int kind) {
        // Downgrades to what exists: 1 and 3 need nearReceiver; 0 and 2 without farReceiver
        // become 1 if nearReceiver exists, else 0. Case 3 falls into 1 on purpose, so a header also
        // sets the near-pass flags. A ball in the crossing zone leaves only kickRequested set. Kinds
        // 1 to 3 need focusedEntity.
        if (kind == 1 || kind == 3) {
            if (nearReceiver == null) {
                kind = 0;
            }
        } else if (farReceiver == null) {
            kind = nearReceiver != null ? 1 : 0;
        }

        switch (kind) {
            case 0:
                goalFlag = true;
                break;
            case 3:
                headerFlag = true;
            case 1:
                nearPassRequested = true;
                nearPassPending = true;
                UnitAi.focusedEntity[25] = nearReceiver[13] << 1 | currentTeam;
                break;
            case 2:
                farPassRequested = true;
                farPassPending = true;
                UnitAi.focusedEntity[25] = farReceiver[13] << 1 | currentTeam;
                break;
            default:
                break;
        }

        // In the crossing zone only kickRequested is left; headerFlag and the [25] target stay as
        // set.
        if (ballInCrossingZone) {
            kickRequested = true;
            nearPassRequested = false;
            farPassRequested = false;
            goalFlag = false;
        }
    }

    public static void updatePlayerAim(int[] pos, int action) {
        // action is a direction mask. actionMap turns it into one of 8 sectors of 32 angle units:
        // 2 → 0, 10 → 1, 8 → 2, 9 → 3, 1 → 4, 5 → 5, 4 → 6, 6 → 7. cur is the sector of
        // ball[15].
        if (action == 0) {
            return;
        }

        int target = actionMap[action];
        int cur = UnitAi.ball[15] >> 5;

        int diff = target - cur;

        // A two-sector turn across the wrap (7 to 1, 1 to 7, 6 to 0, 0 to 6) gets diff ±2 like any
        // other.
        if (target == 1 && cur == 7) {
            diff = 2;
        }
        if (target == 7 && cur == 1) {
            diff = -2;
        }
        if (target == 0 && cur == 6) {
            diff = 2;
        }
        if (target == 6 && cur == 0) {
            diff = -2;
        }

        int absDiff = diff;
        if (absDiff < 0) {
            absDiff = -absDiff;
        }

        // Two-sector turns go one sector per press with moveCounter 3; example cur 7, target 1:
        // newSector 8 & 7 = 0. Other turns jump straight to the target with moveCounter 5.
        if (absDiff == 2) {
            int newSector;
            if (diff > 0) {
                newSector = cur + 1;
            } else {
                newSector = cur - 1;
            }

            target = newSector & 7;
            moveCounter = 3;
        } else {
            moveCounter = 5;
        }

        stateTimer = 3;
        MatchController.lastAimDir = action;

        // Sector to angle: sector 3 is 96.
        int angle = target << 5;

        // Dribbling (action 9): the ball's heading follows at once, and a turn of over 110 units
        // sets dribbleFlag.
        if (pos[22] == 9) {
            int abs = MathUtil.abs(UnitAi.ball[15] - angle);
            if (abs > 128) {
                abs = 256 - abs;
            }

            if (abs > 110 && pos[22] != 32 && !dribbleFlag) {
                dribbleFlag = true;
            }
            UnitAi.ball[15] = angle;
        } else if (pos[22] == 13) {
            int[] ref = UnitAi.entities[currentTeam][UnitAi.ball[14] >> 1];

            // dAng is folded to 0..128, and dSign flips across the wrap.
            int dAng = pos[26] - angle;
            int dSign = dAng > 0 ? 1 : -1;
            if (dAng < -128 || dAng > 128) {
                dSign *= -1;
            }
            if (dAng < 0) {
                dAng = -dAng;
            }
            if (dAng > 128) {
                dAng = 255 - dAng;
            }

            if (dAng < 16 && pos[27] < 15) {
                if ((UnitAi.ball[10] & 0x80) != 0 && ref[22] == 9
                        && ref[27] < pos[27]) {

                    int rd = pos[26] - ref[17];
                    int rs = rd > 0 ? 1 : -1;
                    if (rd < -128 || rd > 128) {
                        rs *= -1;
                    }
                    if (rd < 0) {
                        rd = -rd;
                    }
                    if (rd > 128) {
                        rd = 255 - rd;
                    }

                    if (rs == -1) {
                        angle = MathUtil.atan2Index(
                                ref[0] + (MathUtil.sinTable[ref[17] + 16 & 0xff] * 2 >> 8)
                                        - pos[0],
                                ref[1] + (MathUtil.sinTable[ref[17] + 16 + 64 & 0xff] * 2 >> 8)
                                        - pos[1]);
                    } else {
                        angle = MathUtil.atan2Index(
                                ref[0] + (MathUtil.sinTable[ref[17] - 16 & 0xff] * 2 >> 8)
                                        - pos[0],
                                ref[1] + (MathUtil.sinTable[ref[17] - 16 + 64 & 0xff] * 2 >> 8)
                                        - pos[1]);
                    }
                } else {
                    angle = pos[26];
                }
            }
            pos[16] = angle;
        } else if (pos[22] == 12) {
            // Action 12 turns [16]; action 10 turns [16], [17] and the ball's heading together.
            pos[16] = angle;
        } else if (pos[22] == 10) {
            pos[16] = angle;
            pos[17] = angle;
            UnitAi.ball[15] = pos[16];
        }
    }

    public static int computeDistanceFactor(int[] a, int[] b) {
        // About distance / 512: isqrt of d² >> 16 is distance / 256, halved, and the two divisions
        // round it. Example dx 2560: 10 / 2 = 5, 256 / 5 = 51, 256 / 51 = 5. Closer than 512,
        // ratio 0 gives 64.
        int dx = b[0] - a[0];
        int dy = b[1] - a[1];
        int ratio = MathUtil.isqrt(dx * dx + dy * dy >> 16) / 2;
        int div;
        if (ratio != 0) {
            div = 256 / ratio;
        } else {
            div = 4;
        }
        return 256 / div;
    }

    // 将对象登记到其覆盖的碰撞网格单元（每格最多 9 个）
    public static void addToGrid(int[] pos, int id) {
        // Cells are 2048 units (>> 11), clamped to columns 0..11 and rows 0..19. Example: x 4000
        // with radius [11] 200 gives column 1 and colR 4200 >> 11 = 2, so the id goes into both.
        byte entry = (byte) id;

        int row1 = MathUtil.min(MathUtil.max(pos[1] + pos[11] >> 11, 0), 19);
        int row2 = MathUtil.min(MathUtil.max(pos[1] - pos[11] >> 11, 0), 19);
        int colL = MathUtil.min(MathUtil.max(pos[0] - pos[11] >> 11, 0), 11);
        int colR = MathUtil.min(MathUtil.max(pos[0] + pos[11] >> 11, 0), 11);
        int col = MathUtil.min(MathUtil.max(pos[0] >> 11, 0), 11);
        int row = MathUtil.min(MathUtil.max(pos[1] >> 11, 0), 19);

        // A cell holds at most 9 ids and further ones are dropped; the centre cell is written
        // last.
        int cap = 9;

        // Neighbour cells are added only when the radius reaches past the centre cell, and edges
        // lie on both sides of it, so no cell gets the id twice.
        if (row != row1 && gridCells[col][row1][0] < cap) {
            gridCells[col][row1][gridCells[col][row1][0]++ + 1] = entry;
        }
        if (row != row2 && gridCells[col][row2][0] < cap) {
            gridCells[col][row2][gridCells[col][row2][0]++ + 1] = entry;
        }
        if (col != colL && gridCells[colL][row][0] < cap) {
            gridCells[colL][row][gridCells[colL][row][0]++ + 1] = entry;
        }
        if (col != colR && gridCells[colR][row][0] < cap) {
            gridCells[colR][row][gridCells[colR][row][0]++ + 1] = entry;
        }
        if (row != row1 && col != colL && gridCells[colL][row1][0] < cap) {
            gridCells[colL][row1][gridCells[colL][row1][0]++ + 1] = entry;
        }
        if (row != row2 && col != colL && gridCells[colL][row2][0] < cap) {
            gridCells[colL][row2][gridCells[colL][row2][0]++ + 1] = entry;
        }
        if (row != row1 && col != colR && gridCells[colR][row1][0] < cap) {
            gridCells[colR][row1][gridCells[colR][row1][0]++ + 1] = entry;
        }
        if (row != row2 && col != colR && gridCells[colR][row2][0] < cap) {
            gridCells[colR][row2][gridCells[colR][row2][0]++ + 1] = entry;
        }
        if (gridCells[col][row][0] < cap) {
            gridCells[col][row][gridCells[col][row][0]++ + 1] = entry;
        }
    }

    public static void resolveCollisions() {
        int row;
        int col;
        int idx;
        int idx2;
        byte count;
        byte a;
        byte b;

        // Every cell is read and its count reset to 0, so the grid must be refilled before the
        // next call. Pairs within a cell are tested; entities sharing several cells are tested,
        // and pushed apart, in each.
        for (col = 0; col < 13; col++) {
            for (row = 0; row < 21; row++) {
                count = gridCells[col][row][0];
                gridCells[col][row][0] = 0;

                if (count > 1) {
                    for (idx = 1; idx < count; idx++) {
                        for (idx2 = idx + 1; idx2 <= count; idx2++) {
                            a = gridCells[col][row][idx];
                            b = gridCells[col][row][idx2];

                            // Ids under 30 are players, team id & 1 and slot id >> 1.
                            if (a < 30 && b < 30) {
                                if (collides(UnitAi.entities[a & 1][a >> 1], UnitAi.entities[b & 1][b >> 1])) {
                                    int[] p = UnitAi.entities[a & 1][a >> 1];
                                    int[] q = UnitAi.entities[b & 1][b >> 1];

                                    // Both players lose flags 0x2000000, 0x4000000, 0x100 and 0x80
                                    // before this contact sets them again.
                                    p[10] &= 0xfdffffff;
                                    q[10] &= 0xfdffffff;

                                    p[10] &= 0xfbffffff;
                                    q[10] &= 0xfbffffff;

                                    p[10] &= ~0x100;
                                    q[10] &= ~0x100;

                                    p[10] &= ~0x80;
                                    q[10] &= ~0x80;

                                    // With the focus in the contact, either player flagged 0x200
                                    // and one of them dribbling, the angle between them gives one
                                    // 0x80 and the other 0x100.
                                    if (UnitAi.focusedEntity != null && (p == UnitAi.focusedEntity || q == UnitAi.focusedEntity) &&
                                            ((p[10] & 0x200) != 0 || (q[10] & 0x200) != 0) && (p[22] == 9 || q[22] == 9)) {
                                        if (MathUtil.atan2Index(p[0] - q[0], p[1] - q[1]) > 180) {
                                            p[10] |= 0x80;
                                            q[10] |= 0x100;
                                        } else {
                                            p[10] |= 0x100;
                                            q[10] |= 0x80;
                                        }
                                    }

                                    // The dribbler loses 6 from [6], not below 96; the other gets
                                    // 0x2000000 and a 200 ms vibration if in action 91, and, when
                                    // q is the dribbler, 0x4000000 otherwise.
                                    if (p[22] == 9) {
                                        p[6] -= 6;
                                        p[6] = MathUtil.max(p[6], 96);
                                        if (q[22] == 91) {
                                            q[10] |= 0x2000000;
                                            GameCanvas.vibrate(200);
                                        }
                                    } else if (q[22] == 9) {
                                        q[6] -= 6;
                                        q[6] = MathUtil.max(q[6], 96);
                                        if (p[22] == 91) {
                                            p[10] |= 0x2000000;
                                            GameCanvas.vibrate(200);
                                        } else {
                                            p[10] |= 0x4000000;
                                        }
                                    }
                                }
                            } else if (a == 30 || b == 30) {
                                int[] p = a == 30
                                        ? UnitAi.entities[b & 1][b >> 1]
                                        : UnitAi.entities[a & 1][a >> 1];

                                // A player with [40] 0 and flag 0x800000 clears ball[16]
                                // without a contact test. Otherwise, on contact, 0x400 is set in
                                // these events: any with bit 2, 256 for slot 0, 4096 in action 22,
                                // 64 in action 18, 1024 in action 63.
                                if (p[40] == 0 && (p[10] & 0x800000) != 0) {
                                    UnitAi.ball[16] = 0;
                                } else if (collides(UnitAi.ball, p)) {
                                    UnitAi.ball[16] = 0;
                                    if ((eventKind & 2) != 0 || (eventKind == 256 && p[13] == 0)
                                            || (eventKind == 4096 && p[22] == 22)
                                            || (eventKind == 64 && p[22] == 18)
                                            || (eventKind == 1024 && p[22] == 63)) {
                                        if (p[13] == 0) {
                                            p[10] |= 0x400;
                                        }
                                        p[10] |= 0x400;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static void pushApart(int[] a, int[] b) {
        // Moves a and b apart along their centre line by the overlap of radii [11]: an entity with
        // bit 1 of [10] stays put and the other takes it all, otherwise each takes half. Example:
        // radii 100 and 100 at 150 apart move 25 each. With both shares 0, a is nudged by 2.
        int dx = a[0] - b[0];
        int dy = a[1] - b[1];
        int dist = MathUtil.isqrt(dx * dx + dy * dy);
        int overlap = a[11] + b[11] - dist;

        int shareA;
        int shareB;

        if ((a[10] & 1) != 0) {
            shareA = 0;
            shareB = overlap;
        } else if ((b[10] & 1) != 0) {
            shareA = overlap;
            shareB = 0;
        } else {
            shareA = overlap >> 1;
            shareB = overlap >> 1;
        }

        int ang = MathUtil.atan2Index(dx, dy);

        if (shareA == 0 && shareB == 0) {
            shareA = 2;
        }

        // sinTable values are multiplied by the share and scaled down by >> 16.
        b[0] -= MathUtil.sinTable[ang] * shareB >> 16;
        b[1] -= MathUtil.sinTable[ang + 64 & 0xff] * shareB >> 16;
        a[0] += MathUtil.sinTable[ang] * shareA >> 16;
        a[1] += MathUtil.sinTable[ang + 64 & 0xff] * shareA >> 16;
    }

    private static boolean collides(int[] a, int[] b) {
        // Circles of radius [11] in x/y, plus overlapping height spans [2]..[2]+[12]. A hit also
        // separates them through pushApart, so this test moves entities.
        int dx = a[0] - b[0];
        dx *= dx;
        int dy = a[1] - b[1];
        dy *= dy;
        int rsum = a[11] + b[11];
        int rsum2 = rsum * rsum;

        if (dx + dy <= rsum2) {
            int aZ = a[2];
            int aH = a[12];
            int bZ = b[2];
            int bH = b[12];

            if ((aZ <= bZ && aZ + aH >= bZ) || (bZ <= aZ && bZ + bH >= aZ)) {
                pushApart(a, b);
                return true;
            }
        }
        return false;
    }

    public static void loadPlayerState(int team, int[] data) {
        // data[0] and data[3] are skipped; teamState[4] is written before copyFormation reads it.
        int idx = 0;
        idx++;
        UnitAi.teamState[team][4] = (short) data[idx++];
        UnitAi.teamState[team][5] = (short) data[idx++];
        idx++;
        UnitAi.teamState[team][2] = (short) data[idx++];
        for (int i = 0; i < 5; i++) {
            PitchRenderer.teamColors[team][i] = data[idx++];
        }
        UnitAi.teamState[team][14] = (short) data[10];
        BattleFormations.copyFormation(team, UnitAi.teamState[team][4]);
    }

    private static void randomizeTimeLimits() {
        // A fresh array each call, so every init draws new lengths.
        periodLengths = new byte[6];
        for (int i = 0; i < 6; i++) {
            periodLengths[i] = randomBase[i];
            if (randomRange[i] > 0) {
                // abs(nextRandom() % (range + 1)) is 0..range; example range 1 gives 0 or 1, so 45
                // or 46.
                periodLengths[i] += (byte) MathUtil.abs(MathUtil.nextRandom() % (randomRange[i] + 1));
            }
        }
    }

    public static void startTimer(int mtime) {
        // Example mtime 10: timeScale 2560000 / 90 >> 8 = 111, so a clock second is 112 ms and 45
        // clock minutes are about five real minutes; timeLimitMs is 1706 × 1000 >> 8 = 6664.
        timeScale = mtime * 256 * 1000 / 90 >> 8;
        timeLimitMs = mtime * 60 * 256 / 90 * 1000 >> 8;
        elapsedSeconds = 0;
        elapsedMinutes = 0;
        elapsedTime = 0;
        // resumeTimer sets startTime again from elapsedTime 0 and refreshes the clock fields.
        startTime = (int) System.currentTimeMillis();
        resumeTimer();
    }

    public static void resumeTimer() {
        // Rebases startTime so the clock goes on from elapsedTime after a pause; the int cast
        // wraps, but differences of wrapped values stay right for spans under about 24 days.
        startTime = (int) System.currentTimeMillis() - elapsedTime;
        updateClock();
    }

    private static int updateClock() {
        int elapsed = (int) System.currentTimeMillis() - startTime;
        elapsedTime = elapsed;
        // Example: 302400 ms at timeScale 111 is 2700 clock seconds, 45:00.
        elapsedMinutes = elapsed / (timeScale + 1) / 60;
        elapsedSeconds = elapsed / (timeScale + 1) % 60;

        return elapsedMinutes > timeLimit ? 1 : 0;
    }

    private static void initTables() {
        // Nine tracker rows, one per key bit 1..256.
        trackerState = new int[9][4];
        for (int i = 0; i < 9; i++) {
            resetTracker(i);
        }
        actionMap = new int[]{0, 4, 0, 0, 6, 5, 7, 0, 2, 3, 1, 0, 0, 0, 0, 0};

        offsetX = new int[]{0, -65, 65, 0, 0, 0, 0, 0, 0};

        offsetY = new int[]{0, 0, 0, 0, 65, 0, 0, 0, -65};
    }

    private static void resetTracker(int idx) {
        // 0, 1: last two press ticks, 3: which of them is written next
        trackerState[idx][0] = 0;
        trackerState[idx][1] = 0;
        trackerState[idx][3] = 0;
    }

    private static void trackInput(int inputMask, int extra) {
        nearPassPending = false;
        farPassPending = false;

        // A tick of 0 marks an empty press slot, so a press on the very first call never counts
        // towards a tap.
        int tick = inputCounter++;
        int bit = 1;
        int slot = 0;

        while (bit <= 256) {
            // Taps are judged within 5 ticks for bits 16 and 128, and within 4 for the rest.
            int threshold = (bit == 16 || bit == 128) ? 5 : 4;
            int wasHeld = prevInputMask & bit;
            int nowHeld = inputMask & bit;

            if (nowHeld != 0) {
                // press or hold
                inputMode = 5;
                // The press tick goes into [0] or [1] as [3] alternates. Two presses under the
                // threshold apart are a double tap (stage 1) and clear the tracker, so no single
                // tap follows; example ticks 10 and 13 with threshold 4.
                if (wasHeld != nowHeld) {
                    // newly pressed
                    trackerState[slot][trackerState[slot][3]] = tick;
                    trackerState[slot][2] = 0;
                    trackerState[slot][3] ^= 1;

                    int t0 = trackerState[slot][0];
                    int t1 = trackerState[slot][1];
                    if (t0 != 0 && t1 != 0 && MathUtil.abs(t0 - t1) < threshold) {
                        applyAction(bit, 1);
                        resetTracker(slot);
                    }
                } else {
                    // held
                    trackerState[slot][2]++;
                    // Four held ticks give stage 2 and clear the tracker; this runs before the tap
                    // timeout below, so a press at tick 10 held to 14 is a hold, not a tap.
                    if (trackerState[slot][2] == 4) {
                        applyAction(bit, 2);
                        resetTracker(slot);
                    }
                }

                // Bit 16 held while the current team is human flags a near and/or far pass for
                // whichever players exist. Both flags are cleared at the top of every call, so
                // they last one frame.
                if (bit == 16 && (UnitAi.teamState[currentTeam][0] & 2) == 2) {
                    if (nearReceiver != null) nearPassPending = true;
                    if (farReceiver != null) farPassPending = true;
                }
            } else if (wasHeld != 0) {
                // released
                inputMode = 5;
                // Release is stage 3; a short press can still yield a tap afterwards when the
                // timeout below passes.
                applyAction(bit, 3);
            }

            int e0 = trackerState[slot][0];
            // A single tap (stage 0) fires once threshold ticks have passed since the press;
            // example threshold 5, pressed at 10 and released at 11, fires at 15.
            if (e0 != 0 && MathUtil.abs(tick - e0) >= threshold) {
                applyAction(bit, 0);
                resetTracker(slot);
            }

            bit <<= 1;
            slot++;
        }

        prevInputMask = inputMask;
    }

    private static void applyAction(int bit, int stage) {
        // ballFree is 1 when none of ball flags 0xe0 are set. Several handlers accept input when
        // the current team is human or ballFree is 1.
        int ballFree = (UnitAi.ball[10] & 0xe0) == 0 ? 1 : 0;

        // Bits 1, 2, 4 and 8 are direction keys (offsetX, offsetY and actionMap index by them); 16
        // and 128 drive passes and shots, 64 skips and 256 locks tackling. stage is 0 tap, 1
        // double tap, 2 hold, 3 release, as trackInput sends them.
        switch (bit) {
            case 1:
            case 2:
            case 4:
            case 8:
                switch (stage) {
                    case 0:
                        if (gameMode != 5) {
                            // Mask 0x2020 is kinds 8192 and 32. In those (unless a shooting free
                            // kick), in corners (64) and in subkind 262144, a tap moves the selected
                            // receiver instead.
                            if ((((eventKind & 0x2020) != 0 && !isShootingFreeKick())
                                    || eventKind == 64 || eventSubKind == 262144)
                                    && (UnitAi.teamState[currentTeam][0] & 2) == 2) {
                                moveSelection(bit);
                            } else if (eventKind == 8192 && isShootingFreeKick()) {
                                // A shooting free kick (8192): the aim point moves half an offset
                                // (32) per tap, with left and right mirrored at the y 0 end. It stays
                                // within x 7447..9495 and z 0..687.
                                if (aimPoint[1] < 16007) {
                                    aimPoint[0] -= offsetX[bit] >> 1;
                                } else {
                                    aimPoint[0] += offsetX[bit] >> 1;
                                }

                                aimPoint[2] += offsetY[bit] >> 1;
                                aimPoint[0] = MathUtil.max(aimPoint[0], 7447);
                                aimPoint[0] = MathUtil.min(aimPoint[0], 9495);
                                aimPoint[2] = MathUtil.max(aimPoint[2], 0);
                                aimPoint[2] = MathUtil.min(aimPoint[2], 687);
                            }

                            if (UnitAi.focusedEntity != null) {
                                updatePlayerAim(UnitAi.focusedEntity, bit);
                            }

                            // A spot kick being aimed moves 130 in x per tap, mirrored at the y 0
                            // end, and 65 in z, within the mouth.
                            if (eventKind == 1024 && eventSubKind == 16384) {
                                if (aimPoint[1] < 16007) {
                                    aimPoint[0] -= offsetX[bit] << 1;
                                } else {
                                    aimPoint[0] += offsetX[bit] << 1;
                                }
                                aimPoint[2] += offsetY[bit];
                                aimPoint[0] = MathUtil.max(aimPoint[0], 7447);
                                aimPoint[0] = MathUtil.min(aimPoint[0], 9495);
                                aimPoint[2] = MathUtil.max(aimPoint[2], 0);
                                aimPoint[2] = MathUtil.min(aimPoint[2], 687);
                            }
                        }
                        break;

                    case 1:
                        // A double tap moves the spot-kick aim 130 in both x and z.
                        if (eventKind == 1024 && eventSubKind == 16384) {
                            if (aimPoint[1] < 16007) {
                                aimPoint[0] -= offsetX[bit] << 1;
                            } else {
                                aimPoint[0] += offsetX[bit] << 1;
                            }
                            aimPoint[2] += offsetY[bit] << 1;
                            aimPoint[0] = MathUtil.max(aimPoint[0], 7447);
                            aimPoint[0] = MathUtil.min(aimPoint[0], 9495);
                            aimPoint[2] = MathUtil.max(aimPoint[2], 0);
                            aimPoint[2] = MathUtil.min(aimPoint[2], 687);
                        }
                        break;

                    case 2:
                        // Hold turns the focused player unless tackleLock is held or in a lesson.
                        // [2] is zeroed here because resetTracker leaves it, so the hold count at
                        // the slot log2Ceil(bit) gives can reach 4 again while the key stays down.
                        if (UnitAi.focusedEntity != null && !tackleLock && gameMode != 5) {
                            updatePlayerAim(UnitAi.focusedEntity, bit);
                            trackerState[MathUtil.log2Ceil(bit)][2] = 0;
                            resetTracker(MathUtil.log2Ceil(bit));
                        }

                        // lastDirection keeps a held direction while a kick is aimed; release
                        // clears it.
                        if ((eventKind == 1024 && eventSubKind == 16384) || eventKind == 8192) {
                            lastDirection = bit;
                        }

                        if ((((eventKind & 0x2020) != 0 && !isShootingFreeKick()) || eventKind == 64 || eventSubKind == 262144)
                                && (UnitAi.teamState[currentTeam][0] & 2) == 2) {
                            moveSelection(bit);
                        }
                        break;

                    case 3:
                        // Any direction release also frees tackleLock.
                        tackleLock = false;
                        lastDirection = 0;
                        break;
                    default:
                        break;
                }
                break;

            case 16:
                switch (stage) {
                    case 0:
                        // Mask 0x15010004 is kinds 268435456, 67108864, 16777216, 65536 and 4.
                        // Mask 0x380160f is subkinds 1, 2, 4, 8, 512, 1024, 4096, 8388608,
                        // 16777216 and 33554432. In these a press sets nextState 0 and
                        // skipRequested, except in subkind 2 before passCountSaved reaches 2.
                        if ((eventKind & 0x15010004) != 0
                                || (eventKind == 1 && (eventSubKind & 0x380160f) != 0)
                                || (eventKind == 64 && eventSubKind == 131072)
                                || (eventKind == 1024 && eventSubKind == 8192)) {
                            if (eventSubKind != 2 || passCountSaved >= 2) {
                                nextState = 0;
                            }
                            skipRequested = true;
                        }

                        // In a lesson the press only asks for a near pass, and only when a
                        // receiver exists.
                        if (gameMode == 5) {
                            if (nearReceiver != null) {
                                nearPassRequested = true;
                            }
                            break;
                        }

                        if ((UnitAi.teamState[currentTeam][0] & 2) == 2) {
                            // Open play with the human team on the ball: a stored passer gets
                            // action 10 and curves[0][11] goes up, then the focused player passes
                            // to nearReceiver unless the ball is in 0x40 flight.
                            if (eventKind == 2) {
                                if (passerPlayer != null) {
                                    UnitAi.curves[0][11]++;
                                    UnitAi.applyAction(passerPlayer, currentTeam, 0, 0, 10);
                                }

                                if (UnitAi.focusedEntity != null && (UnitAi.ball[10] & 0x40) == 0) {
                                    if (nearReceiver != null && UnitAi.targetIndex != 2) {
                                        // While the ball is outside the crossing zone, nearReceiver,
                                        // if its gap to the other team's offside line, signed by
                                        // its facing, lies between 0 and 3840, may claim the
                                        // ball. If claimLooseBall succeeds, no kick follows.
                                        int aim = nearReceiver[53];
                                        int dirSign = MathUtil.sinTable[aim + 64 & 0xff] >> 16;
                                        int ahead = (offsideLines[currentTeam ^ 1] - nearReceiver[1]) * dirSign;
                                        if (ahead > 0 && ahead < 3840 && claimLooseBall()) {
                                            break;
                                        }
                                    }

                                    // beginKick may downgrade the request; an order is queued only
                                    // if it left nearPassRequested or kickRequested set.
                                    beginKick(1);
                                    if (nearPassRequested || kickRequested) {
                                        UnitAi.queueOrder(UnitAi.focusedEntity, nearPassRequested ? 3 : 2);
                                    }
                                }
                                break;
                            }
                            // Kind 32: the kick goes to nearReceiver or, with none chosen, to the
                            // mate nearest the taker.
                            if (eventKind == 32) {
                                if (nearReceiver != null) {
                                    nearPassPending = true;
                                    nearPassRequested = true;
                                    activePlayer[25] = nearReceiver[13] << 1 | currentTeam;
                                    break;
                                }
                                nearPassPending = true;
                                nearPassRequested = true;
                                nearReceiver = findNearestExcluding(activePlayer, currentTeam, 0, nearReceiver);
                                activePlayer[25] = nearReceiver[13] << 1 | currentTeam;
                                break;
                            }
                            // Kinds 536870912 and 67108864: with the taker in action 12 and a shot
                            // player set, the preset passer and receiver are dropped and formation
                            // targets restored.
                            if ((eventKind & 0x24000000) != 0) {
                                if (activePlayer != null && activePlayer[22] == 12 && shotPlayer != null) {
                                    passerPlayer = null;
                                    receiverPlayer = null;
                                    BattleFormations.restoreTargets();
                                    nearPassRequested = true;
                                }
                                break;
                            }
                            // Kinds other than 8192 and subkinds other than 262144: a spot kick in
                            // subkind 16384 is taken (32768), and a shooting free kick with the
                            // taker in action 12 goes to 2048; otherwise nothing happens.
                            if ((eventKind & 0x2000) == 0 && (eventSubKind & 0x40000) == 0) {
                                if (eventKind == 1024 && activePlayer[22] == 12) {
                                    if (activePlayer != null && eventSubKind == 16384) {
                                        applyEvent(1024, 32768, 2, -1);
                                    }
                                    break;
                                }
                                if (eventKind == 8192 && activePlayer[22] == 12 && isShootingFreeKick() && activePlayer != null) {
                                    applyEvent(2048, -1, 2, -1);
                                }
                                break;
                            }
                            // Kind 8192 or subkind 262144 with a human taker: the pass to the
                            // selected receiver is requested.
                            nearPassRequested = true;
                            break;
                        }
                        // When the current team is not human, the press only marks
                        // receiverPending, so selectReceiver moves control to another player on
                        // its next pick.
                        receiverPending = true;
                        break;

                    case 1:
                        if ((eventKind & 0x15010004) != 0
                                || (eventKind == 1 && (eventSubKind & 0x380160f) != 0)
                                || (eventKind == 64 && eventSubKind == 131072)
                                || (eventKind == 1024 && eventSubKind == 8192)) {
                            if (eventSubKind != 2 || passCountSaved >= 2) {
                                nextState = 0;
                            }
                            skipRequested = true;
                        }

                        // Double tap in open play with a focus and the ball not in 0x40 flight: a
                        // header request through beginKick(3); an order is queued only if
                        // something survived the downgrade.
                        if (UnitAi.focusedEntity != null
                                && ((UnitAi.teamState[currentTeam][0] & 2) == 2 || ballFree != 0)
                                && eventKind == 2 && UnitAi.focusedEntity != null
                                && (UnitAi.ball[10] & 0x40) == 0) {
                            wideFlag = true;
                            beginKick(3);

                            if (headerFlag || kickRequested) {
                                UnitAi.queueOrder(UnitAi.focusedEntity, headerFlag ? 3 : 2);
                            }
                        }
                        break;

                    case 2:
                        if ((eventKind & 0x15010004) != 0
                                || (eventKind == 1 && (eventSubKind & 0x380160f) != 0)
                                || (eventKind == 64 && eventSubKind == 131072)
                                || (eventKind == 1024 && eventSubKind == 8192)) {
                            if (eventSubKind != 2 || passCountSaved >= 2) {
                                nextState = 0;
                            }
                            skipRequested = true;
                        }

                        // Hold; in a lesson it flags a far pass for the human side and keeps
                        // passKeyHeld until release.
                        if (gameMode == 5) {
                            if ((UnitAi.teamState[currentTeam][0] & 2) == 2) {
                                farPassRequested = true;
                                kickRequested = true;
                            }
                            passKeyHeld = true;
                        } else if ((UnitAi.teamState[currentTeam][0] & 2) == 2
                                || ballFree != 0) {

                            if (eventKind == 1024 && activePlayer[22] == 12) {
                                if (activePlayer != null && eventSubKind == 16384) {
                                    applyEvent(1024, 32768, 2, -1);
                                }
                            } else if (UnitAi.focusedEntity != null
                                    && (UnitAi.ball[10] & 0x40) == 0) {

                                // beginKick(2) may become a near pass or plain kick, which is
                                // queued at once; a far pass that survives starts a LevelTracker
                                // run with the y gap to the receiver in [25] instead of an order.
                                beginKick(2);
                                if (!nearPassRequested && !kickRequested) {
                                    if (farPassRequested && UnitAi.focusedEntity != null) {
                                        LevelTracker.start(1, 3000, 3,
                                                UnitAi.entities[UnitAi.focusedEntity[25] & 1][UnitAi.focusedEntity[25] >> 1][1]
                                                        - UnitAi.focusedEntity[1]);
                                        updateHud();
                                    }
                                } else {
                                    UnitAi.queueOrder(UnitAi.focusedEntity, nearPassRequested ? 3 : 2);
                                }
                            }
                        }

                        if ((UnitAi.teamState[currentTeam][0] & 2) == 2) {
                            if ((eventKind & 0x24000000) != 0 && activePlayer != null && activePlayer[22] == 12
                                    && receiverPlayer != null) {
                                BattleFormations.restoreTargets();
                                farPassRequested = true;
                            }
                            break;
                        }

                        // When the human side defends, holding marks the focus with 0x200, which
                        // resolveCollisions uses in a contest for the ball.
                        if ((UnitAi.teamState[currentTeam ^ 1][0] & 2) == 2 && UnitAi.focusedEntity != null) {
                            UnitAi.focusedEntity[10] |= 0x200;
                        }
                        break;

                    case 3:
                        if (gameMode == 5) {
                            passKeyHeld = false;
                            if (LevelTracker.state == 1) {
                                LevelTracker.stop();
                            }
                        }

                        // Release clears that mark.
                        if (UnitAi.focusedEntity != null) {
                            UnitAi.focusedEntity[10] &= ~0x200;
                        }

                        // During a LevelTracker run, loop mode 3 ends with chooseSpecial(false); a
                        // defending focus in action 13 instead stops it and takes action 91.
                        if (LevelTracker.state == 1 && UnitAi.focusedEntity != null) {
                            if (LevelTracker.loopMode == 3) {
                                UnitAi.chooseSpecial(false);
                            } else if ((UnitAi.teamState[currentTeam ^ 1][0] & 2) == 2
                                    && UnitAi.focusedEntity[22] == 13) {
                                LevelTracker.stop();
                                PitchRenderer.updatePlayer(UnitAi.focusedEntity);
                                UnitAi.applyAction(UnitAi.focusedEntity, 0, 0, 0,
                                        91);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 64:
                // Mask 0xe0000 is kinds 131072, 262144 and 524288; outside canvas mode 7 the press
                // skips and turns replay off.
                if ((eventKind & 0xe0000) != 0 && GameCanvas.mode != 7) {
                    skipRequested = true;
                    PitchRenderer.setReplayEnabled(false);
                }
                break;

            case 128:
                switch (stage) {
                    case 0:
                        // Tap; in a lesson it only raises shotRequested and foulFlag.
                        if (gameMode == 5) {
                            shotRequested = true;
                            foulFlag = true;
                            break;
                        }
                        // Needs a focus and a clock past minute 0, or practice (gameMode 2).
                        if (UnitAi.focusedEntity != null && (elapsedMinutes > 0 || gameMode == 2)) {
                            // The current team is not human and the ball is held (a flag in 0xe0
                            // set): the focus takes action 91.
                            if ((UnitAi.teamState[currentTeam][0] & 2) != 2 && ballFree == 0) {
                                UnitAi.applyAction(UnitAi.focusedEntity, 0, 0, 0, 91);
                                break;
                            }
                            // Ball flag 0x2000, cleared on every ground contact, makes the shot a
                            // volley (order 5).
                            if ((UnitAi.ball[10] & 0x2000) != 0) {
                                volleyFlag = true;
                                UnitAi.queueOrder(UnitAi.focusedEntity, 5);
                                break;
                            }
                            int team = currentTeam;
                            if ((UnitAi.teamState[currentTeam][0] & 2) == 0) {
                                team = currentTeam ^ 1;
                            }

                            // isHomeSide chooses between order 0 with shotRequested and aiMode 2, and
                            // order 1 with tackleFlag.
                            if (!isHomeSide(team)) {
                                shotRequested = true;
                                UnitAi.aiMode = 2;
                                UnitAi.queueOrder(UnitAi.focusedEntity, 0);
                                break;
                            }
                            tackleFlag = true;
                            UnitAi.queueOrder(UnitAi.focusedEntity, 1);
                            break;
                        }
                        // Without a focus, a tap takes an aimed spot kick.
                        if (activePlayer != null && eventKind == 1024 && activePlayer[22] == 12 && eventSubKind == 16384) {
                            applyEvent(1024, 32768, 2, -1);
                        }
                        break;

                    case 1:
                        // Double tap: a volley, or otherwise a lob (aiMode 1) counted in lobCount;
                        // lessons set the flags without queuing orders.
                        if (UnitAi.focusedEntity != null && ((UnitAi.teamState[currentTeam][0] & 2) == 2 || ballFree != 0)) {
                            if ((UnitAi.ball[10] & 0x2000) != 0) {
                                volleyFlag = true;
                                if (gameMode != 5) {
                                    UnitAi.queueOrder(UnitAi.focusedEntity, 5);
                                }
                            } else {
                                lobCount++;
                                shotRequested = true;
                                UnitAi.aiMode = 1;

                                if (gameMode != 5) {
                                    UnitAi.queueOrder(UnitAi.focusedEntity, 0);
                                }
                            }
                        }
                        break;

                    case 2:
                        if (gameMode == 5) {
                            shootKeyHeld = true;
                            break;
                        }
                        if ((UnitAi.teamState[currentTeam][0] & 2) != 2 && ballFree == 0) {
                            break;
                        }
                        // Shoot-outs never use a focused player.
                        if (gameMode == 3 || (gameMode == 1 && modeIndex == 4)) {
                            UnitAi.setFocusedEntity(null);
                        }

                        if (UnitAi.focusedEntity != null) {
                            if (eventKind == 2) {
                                if ((UnitAi.ball[10] & 0x2000) != 0) {
                                    volleyFlag = true;
                                    UnitAi.queueOrder(UnitAi.focusedEntity, 5);
                                    break;
                                }
                                int team = currentTeam;
                                if ((UnitAi.teamState[currentTeam][0] & 2) == 0) {
                                    team = currentTeam ^ 1;
                                }

                                // Outside the home half in gameModes 1 and 2 the hold starts a
                                // LevelTracker run (aiMode 0) with the focus's [28]; elsewhere it
                                // is a tackle.
                                if (!isHomeSide(team) && (gameMode == 1 || gameMode == 2)) {
                                    UnitAi.aiMode = 0;
                                    LevelTracker.start(2, 3000, 1,
                                            UnitAi.focusedEntity[28]);
                                    updateHud();
                                    break;
                                }
                                tackleFlag = true;
                                UnitAi.queueOrder(UnitAi.focusedEntity, 1);
                                break;
                            }
                            // Outside open play the focus is dropped.
                            UnitAi.setFocusedEntity(null);
                            break;
                        }
                        // Without a focus, a spot kick in 32768 starts a run of 9999999 and a free
                        // kick in 2048 a run of 3000, both with aiMode 3.
                        if (activePlayer != null) {
                            if (eventKind == 1024 && activePlayer[22] == 12) {
                                if (eventSubKind == 32768) {
                                    UnitAi.aiMode = 3;
                                    LevelTracker.start(1, 9999999, 2, 0);
                                    updateHud();
                                }
                            } else if (eventKind == 2048 && activePlayer[22] == 12) {
                                UnitAi.aiMode = 3;
                                LevelTracker.start(1, 3000, 2, 0);
                                updateHud();
                            }
                        }
                        break;

                    case 3:
                        if (gameMode == 5) {
                            shootKeyHeld = false;
                        }
                        if (LevelTracker.state == 1) {
                            // Releasing during a LevelTracker run fires order 0 with delayTimer 50.
                            LevelTracker.stop();
                            if ((UnitAi.teamState[currentTeam][0] & 2) == 2
                                    || ballFree != 0) {
                                shotRequested = true;
                                delayTimer = 50;
                                chargedShotCount++;
                                UnitAi.queueOrder(UnitAi.focusedEntity, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 256:
                switch (stage) {
                    case 2:
                        // Held sets tackleLock and release clears it; while set, holds on
                        // direction keys do not turn the focus.
                        tackleLock = true;
                        break;
                    case 3:
                        tackleLock = false;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public static void setupMode(int index) {
        // Needs init() first for periodLengths. modeIndex selects the time limit and the
        // periodStartMinutes entry.
        modeIndex = index;
        timeLimit = periodLengths[modeIndex];
        periodStartMinute = periodStartMinutes[modeIndex];
        UnitAi.stopMoving(UnitAi.ball);
        elapsedMinutes = 0;
        elapsedSeconds = 0;
        elapsedTime = 0;

        if (gameMode == 5) {
            currentTeam = 0;
        } else {
            // Periods alternate the kicking team: index 0 and 2 give team 0, 1 and 3 team 1, the
            // shoot-out team 0.
            currentTeam = index % 2;
        }

        for (int i = 0; i < 2; i++) {
            // Bits 1 and 4 are rewritten: 4 marks currentTeam and 1 the other team, so the ends
            // swap with each period.
            UnitAi.teamState[i][0] &= ~5;
            UnitAi.teamState[i][0] |= (currentTeam == i ? 4 : 0) //
                    | (currentTeam == i ? 0 : 1);

            for (int slot = 0; slot < 11; slot++) {
                // Facing [53] is 0 for a team without bit 1 and 128 for one with it.
                UnitAi.entities[i][slot][53] =
                        (UnitAi.teamState[i][0] & 1) == 0 ? 0 : 128;
            }
        }

        switch (index) {
            case 0:
                matchPeriod = 0;
                // Both branches start with the 4096 walk-out; other modes also put both teams
                // straight into position and clear the keys.
                if (gameMode == 1) {
                    applyEvent(1, 4096, -1, -1);
                } else {
                    applyEvent(1, 4096, -1, -1);
                    Counters.setSoftKeys(9, 9);
                    UnitAi.applyTeamCommand(0, 1);
                    UnitAi.applyTeamCommand(1, 1);
                    BattleFormations.resetPositions();
                    GameCanvas.keyState = 0;
                }
                break;

            case 1:
            case 2:
            case 3:
                applyEvent(1, 1, -1, -1);
                break;

            case 4:
                initShootout();
                break;

            case 5:
                // A lesson restarts TutorialScript and zeroes each player's [0..5].
                TutorialScript.scriptPos = 0;
                TutorialScript.opcode = 0;
                TutorialScript.state = 0;
                TutorialScript.updatesEnabled = true;
                TutorialScript.ready = false;

                for (int i = 0; i < 2; i++) {
                    for (int slot = 0; slot < 11; slot++) {
                        for (int k = 0; k < 6; k++) {
                            UnitAi.entities[i][slot][k] = 0;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public static void updateHud() {
        if (LevelTracker.state == 1) {
            // Fills LevelTracker's target ranges on a 0..100 scale; only during a LevelTracker run.
            int[] bounds = new int[4];
            // Loop mode 1: bands around 25 and 75 that widen as the ball nears the goal, mid kept
            // within 4..26, each narrowed by ang / 4 on the side the ball's x lies.
            if (LevelTracker.loopMode == 1) {
                int dist;

                if (UnitAi.ball[0] > 8471) {
                    dist = (UnitAi.ball[0] - 8471) >> 8;
                } else {
                    dist = (8471 - UnitAi.ball[0]) >> 8;
                }

                int lat;
                int latShift;

                if (UnitAi.ball[1] < 16007) {
                    lat = UnitAi.ball[1];
                    latShift = UnitAi.ball[1] >> 8;
                } else {
                    lat = 32015 - UnitAi.ball[1];
                    latShift = (32015 - UnitAi.ball[1]) >> 8;
                }

                int ang = MathUtil.atan2Index(dist, latShift);

                int leftShift;
                int rightShift;

                if (UnitAi.ball[0] > 8471) {
                    leftShift = 0;
                    rightShift = ang >> 2;
                } else {
                    leftShift = ang >> 2;
                    rightShift = 0;
                }

                int absX = MathUtil.abs(8471 - UnitAi.ball[0]);
                int mid = MathUtil.min(MathUtil.max(22
                        * ((1000000 / (MathUtil.isqrt(lat * lat + absX * absX) + 3500) * (100000 / 285) / 1000 >> 1) +
                        (LevelTracker.variant >> 1)) / 100, 4), 26);
                int spanL = MathUtil.max(mid - leftShift, 0);
                int spanR = MathUtil.max(mid - rightShift, 0);

                bounds[0] = 25 - spanL;
                bounds[1] = 25 + spanL;
                bounds[2] = 75 - spanR;
                bounds[3] = 75 + spanR;
            } else if (LevelTracker.loopMode == 2) {
                // Loop mode 2: a band centred where aimPoint's x lies across the mouth (11..89)
                // and widened by the taker's [28] above 50; example x 8471 with [28] 80 gives
                // 28..72.
                int centre = MathUtil.min(
                        MathUtil.max((aimPoint[0] - 7447 << 8) / 2048 * 100 >> 8, 11), 89);
                int width = 35 + MathUtil.max(activePlayer[28] - 50, 0) / 3;

                bounds[0] = centre - width / 2;
                bounds[1] = centre + width / 2;
            } else if (LevelTracker.loopMode == 0) {
                // Loop mode 0: a band around 50, narrower the further the focus is from the ball;
                // example 768 apart with variant 0 gives 34..66.
                if (UnitAi.focusedEntity != null) {
                    int adx = MathUtil.abs(UnitAi.focusedEntity[0] - UnitAi.ball[0]);
                    int ady = MathUtil.abs(UnitAi.focusedEntity[1] - UnitAi.ball[1]);
                    int centre = MathUtil.min(
                            MathUtil.max(67 * (100 - MathUtil.isqrt(adx * adx + ady * ady) * 100
                                    / 1536 + (LevelTracker.variant >> 2)) / 100, 8), 75);

                    bounds[0] = 50 - centre / 2;
                    bounds[1] = 50 + centre / 2;
                }
            } else if (LevelTracker.loopMode == 3) {
                // Loop mode 3: a 28-wide band at the distance to the [25] player as a share of
                // 12800, reversed for a negative variant; example 6400 gives 36..64.
                if (UnitAi.focusedEntity != null) {
                    int adx = MathUtil.abs(UnitAi.focusedEntity[0]
                            - UnitAi.entities[UnitAi.focusedEntity[25] & 1][
                            UnitAi.focusedEntity[25] >> 1][0]);
                    int ady = MathUtil.abs(UnitAi.focusedEntity[1]
                            - UnitAi.entities[UnitAi.focusedEntity[25] & 1][
                            UnitAi.focusedEntity[25] >> 1][1]);
                    int centre = MathUtil.isqrt(adx * adx + ady * ady) * 100 / 12800;

                    if (LevelTracker.variant < 0) {
                        centre = 100 - centre;
                    }

                    int clamped = MathUtil.min(MathUtil.max(centre, 7), 93);

                    int half = 14;

                    bounds[0] = clamped - half;
                    bounds[1] = clamped + half;
                }
            }
            LevelTracker.updateRanges(bounds);
        }
    }

    private static void prepareFrame() {
    }

    private static void finishFrame() {
    }

    private static void moveSelection(int dir) {
        // Direction bit 4 follows neighbour entry 0, 8 entry 1, 2 entry 2 and 1 entry 3; -1 keeps
        // the slot, and nearReceiver always follows selectedSlot.
        if (dir == 4) {
            if (neighborTable[selectedSlot * 4] != -1) {
                selectedSlot = neighborTable[selectedSlot * 4];
            }
        } else if (dir == 8) {
            if (neighborTable[selectedSlot * 4 + 1] != -1) {
                selectedSlot = neighborTable[selectedSlot * 4 + 1];
            }
        } else if (dir == 2) {
            if (neighborTable[selectedSlot * 4 + 2] != -1) {
                selectedSlot = neighborTable[selectedSlot * 4 + 2];
            }
        } else if (dir == 1) {
            if (neighborTable[selectedSlot * 4 + 3] != -1) {
                selectedSlot = neighborTable[selectedSlot * 4 + 3];
            }
        }

        nearReceiver = UnitAi.entities[currentTeam][selectedSlot];
    }

    private static void updateShadows() {
        // Each attacker in the penalty area, other than the taker, is marked by the nearest
        // opponent, sent with action 117 to 192 short of his [14], [15] point on the line to the
        // ball.
        for (int i = 1; i < 11; i++) {
            if (isInPenaltyArea(UnitAi.entities[currentTeam][i]) && UnitAi.entities[currentTeam][i] != activePlayer) {
                int[] other = findNearestPlayer(UnitAi.entities[currentTeam][i], currentTeam ^ 1, 0);
                int angle = MathUtil.atan2Index(
                        UnitAi.entities[currentTeam][i][14] - UnitAi.ball[0] >> 8,
                        UnitAi.entities[currentTeam][i][15] - UnitAi.ball[1] >> 8);

                int ox = UnitAi.entities[currentTeam][i][14]
                        - ((MathUtil.sinTable[angle & 0xff] >> 8) * 192 >> 8);

                int oy = UnitAi.entities[currentTeam][i][15]
                        - ((MathUtil.sinTable[angle + 64 & 0xff] >> 8) * 192 >> 8);

                UnitAi.applyAction(other, currentTeam ^ 1, ox, oy, 117);

            }
        }
    }

    private static void initShootout() {
        // Logs and tallies [15] are cleared before the first kick is set up; keepers then face 128
        // and everyone else 0.
        takerSlots = new int[2];
        shootingLog = new boolean[2][5];

        takerSlots[0] = 11;
        takerSlots[1] = 11;
        shootoutKicks = 0;

        for (int i = 0; i < 2; i++) {
            UnitAi.teamState[i][15] = 0;

            for (int j = 0; j < 5; j++) {
                shootingLog[i][j] = false;
            }
        }

        PitchRenderer.setCommentary(true, 7);
        setupShootoutKick();
        UnitAi.setFocusedEntity(null);

        for (int i = 0; i < 2; i++) {
            UnitAi.entities[i][0][17] = 128;

            for (int j = 1; j < 11; j++) {
                UnitAi.entities[i][j][17] = 0;
            }
        }
    }

    private static void setupShootoutKick() {
        // Bit 0 of shootoutKicks picks the kicking team. takerSlots cycles down 10..1,
        // skipping [43] == 2, so at least one slot must be free or the loop never ends. It starts
        // at 11, so the first pick is 10.
        currentTeam = shootoutKicks & 1;

        do {
            takerSlots[currentTeam]--;
            if (takerSlots[currentTeam] < 1) {
                takerSlots[currentTeam] = 10;
            }
        } while (UnitAi.entities[currentTeam][takerSlots[currentTeam]][43] == 2);

        // Both keepers reset with action 0 before the spot-kick set-up places ball and taker.
        UnitAi.applyAction(UnitAi.entities[0][0], 0, 0, 0, 0);
        UnitAi.applyAction(UnitAi.entities[1][0], 1, 0, 0, 0);
        applyEvent(1024, 8192, 1024, 16384);
        BattleFormations.randomizePositions();
        // The defending keeper's target is computed after the random placement.
        BattleFormations.computeTarget(currentTeam ^ 1, UnitAi.entities[currentTeam ^ 1][0]);
        UnitAi.applyTeamCommand(0, 5);
        UnitAi.applyTeamCommand(1, 5);
    }

    public static void recordShotResult(boolean scored) {
        // Logged at [team][round % 5], where the round is shootoutKicks >> 1. restartDelay 20
        // keeps the same kick from being recorded again.
        shootingLog[shootoutKicks & 1][(shootoutKicks >> 1) % 5] = scored;
        restartDelay = 20;

        if (scored) {
            // teamState[..][15] is the shoot-out tally that advanceRound compares.
            UnitAi.teamState[shootoutKicks & 1][15]++;
            playSound(2);
        }
    }

    private static void advanceRound() {
        shootoutKicks++;

        if (gameMode == 3 || (gameMode == 1 && modeIndex == 4)) {
            // In shoot-outs the tallies are copied into the goal counters [6].
            UnitAi.teamState[0][6] = UnitAi.teamState[0][15];
            UnitAi.teamState[1][6] = UnitAi.teamState[1][15];
        }

        // Ends the shoot-out from 10 kicks on, after an equal number each, if the tallies differ.
        // Earlier, it ends when a lead exceeds the other team's remaining kicks. shootoutKicks
        // counts kicks taken: team 0 has taken (k + 1) / 2 and team 1 k / 2. Example, k 6: 3 each,
        // 2 left each, so 3-0 ends it (3 > 0 + 2).
        if ((shootoutKicks >= 10 && (shootoutKicks & 1) == 0
                && UnitAi.teamState[0][15] != UnitAi.teamState[1][15])
                || (shootoutKicks < 10
                && (UnitAi.teamState[0][15] > UnitAi.teamState[1][15]
                + (5 - shootoutKicks / 2) || UnitAi.teamState[1][15] > UnitAi.teamState[0][15]
                + (5 - (shootoutKicks + 1) / 2)))) {
            PitchRenderer.setCommentary(true, 8);
            applyEvent(1073741824, -1, -1, -1);
        } else {
            // Otherwise the ball goes back to the spot at y 29207 and the next kicker is set up.
            UnitAi.ball[0] = 8471;
            UnitAi.ball[1] = 29207;
            UnitAi.ball[10] = 0;
            UnitAi.stopMoving(UnitAi.ball);
            setupShootoutKick();
        }
    }

    public static int computeDuration(int kind, int pct) {
        // Only kind 0 has a duration, 1000 + 5000 × (100 - pct) / 100; example pct 40 gives 4000.
        // Other kinds return -1.
        int duration = -1;
        int inv = 100 - pct;

        switch (kind) {
            case 0:
                duration = 5000 * inv / 100 + 1000;
                break;
            default:
                break;
        }
        return duration;
    }

    public static int getHumanTeam() {
        // Team 0 wins if both teams have bit 2; -1 if neither does.
        int team = -1;
        if ((UnitAi.teamState[0][0] & 2) == 2) {
            team = 0;
        } else if ((UnitAi.teamState[1][0] & 2) == 2) {
            team = 1;
        }
        return team;
    }

    public static void updateDefenderAI() {
        // With the ball held, the human team in possession and a focus whose [35] is 50 or more,
        // range is 5 - ([35] - 50) / 10: [35] 50 gives a 1 in 5 chance of phase 1 with count 9999,
        // [35] 90 gives range 1 and always phase 1, and 100 or more always phase 2 with count 24.
        if ((UnitAi.ball[10] & 0x80) != 0 && (UnitAi.teamState[currentTeam][0] & 2) == 2 && UnitAi.focusedEntity != null && UnitAi.focusedEntity[35] >= 50) {
            int range = 5 - ((UnitAi.focusedEntity[35] - 50) / 10);
            if (range > 0 && MathUtil.abs(MathUtil.nextRandom() % range) == 0) {
                UnitAi.targetIndex = 1;
                UnitAi.pendingCount = 9999;
            } else {
                UnitAi.targetIndex = 2;
                UnitAi.pendingCount = 24;
            }
        }
    }

    private static void tickTackle() {
        // Phase 1 counts pendingCount down, then becomes phase 2 for 24 more and clears
        // assistPlayer; phase 2 then ends at 0. The post-decrement fires when the count read is 0,
        // so 24 means 25 ticks. Outside these conditions the phase is 0.
        if (eventKind == 2 && UnitAi.targetIndex != 0 && (UnitAi.ball[10] & 0x80) != 0 && (UnitAi.teamState[currentTeam][0] & 2) == 2) {
            if (UnitAi.pendingCount-- <= 0) {
                switch (UnitAi.targetIndex) {
                    case 1:
                        UnitAi.targetIndex = 2;
                        UnitAi.pendingCount = 24;
                        assistPlayer = null;
                        break;
                    case 2:
                        UnitAi.targetIndex = 0;
                        break;
                    default:
                        break;
                }
            }
        } else {
            UnitAi.targetIndex = 0;
        }
    }

    private static void restoreStamina(int stage) {
        int inc;
        // Odd stages add 1250 and even stages 312, each capped at 5000; stamina needs 256
        // entries.
        if ((stage & 1) == 1) {
            inc = 1250;
        } else {
            inc = 312;
        }

        for (int i = 0; i < 256; i++) {
            Counters.stamina[i] += inc;
            Counters.stamina[i] = MathUtil.min(Counters.stamina[i], 5000);
        }
    }

    public static void playSound(int kind) {
        // Silent during load mode 5; kind 0 plays with flags 6, kind 3 with 9, the rest with 1.
        if (GameCanvas.mode == 5) {
            return;
        } else {
            int flags = 1;
            if (kind == 0) {
                flags = 6;
            } else if (kind == 3) {
                flags |= 8;
            }
            GameCanvas.startSound(kind, flags);
        }
    }

    private static int pickTip() {
        // tipTable holds 13 triples (state, mask, handled). Once the cooldown is over (150 calls
        // after the last return), the first idle entry whose mask is 0 or meets tipMask starts
        // and its index is returned. A started, unhandled entry whose condition holds is marked
        // handled and returns 13 + result without waiting for the cooldown. Returns -1 otherwise,
        // and always outside transitionState 5.
        int slot = 0;
        int result = 0;
        tipCooldown--;
        int hit = 0;

        if (PitchRenderer.transitionState == 5) {
            for (int idx = 0; idx < 13; idx++, slot += 3) {
                if (tipTable[slot] == 0
                        && (tipTable[slot + 1] == 0 || (tipMask & tipTable[slot + 1]) != 0)
                        && tipCooldown < 0) {
                    tipTable[slot] = 1;
                    tipCooldown = 150;
                    return idx;
                }
                if (tipTable[slot] == 1 && tipTable[slot + 2] == 0) {
                    // Follow-up results per tip: 1 on tackleLock, 4 near pass, 5 far pass, 7 kick,
                    // 8, 9 and 12 shot requests with aiMode 2, 0 and 1, 10 volley.
                    switch (idx) {
                        case 1:
                            if (tackleLock) {
                                hit = 1;
                                result = 8;
                            }
                            break;
                        case 4:
                            if (nearPassRequested) {
                                hit = 1;
                                result = 1;
                            }
                            break;
                        case 5:
                            if (farPassRequested) {
                                hit = 1;
                                result = 0;
                            }
                            break;
                        case 7:
                            if (kickRequested) {
                                hit = 1;
                                result = 6;
                            }
                            break;
                        case 8:
                            if (shotRequested && UnitAi.aiMode == 2) {
                                hit = 1;
                                result = 4;
                            }
                            break;
                        case 9:
                            if (shotRequested && UnitAi.aiMode == 0) {
                                hit = 1;
                                result = 2;
                            }
                            break;
                        case 10:
                            if (volleyFlag) {
                                hit = 1;
                                result = 7;
                            }
                            break;
                        case 12:
                            if (shotRequested && UnitAi.aiMode == 1) {
                                hit = 1;
                                result = 3;
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (hit != 0) {
                    tipTable[slot + 2] = 1;
                    tipCooldown = 150;
                    return result + 13;
                }
            }
        }
        return -1;
    }

    private static void computeTipMask() {
        // Exactly one bit is set, first match wins: 8 for the goal mouth at the y 32015 end, 2 for
        // isBallInCrossingZone, 4 outside team 0's home half, else 1.
        tipMask = 0;
        if (isInGoalMouth(UnitAi.ball, 1)) {
            tipMask |= 8;
        } else if (isBallInCrossingZone()) {
            tipMask |= 2;
        } else if (!isHomeSide(0)) {
            tipMask |= 4;
        } else {
            tipMask |= 1;
        }
    }

    public static void init() {
        // Must run before setupMode and processKeyInput's clock rows, which read periodLengths.
        // kindDefaults is 39 pairs (nextState, eventArg); subKindDefaults is 12 triples.
        elapsedMinutes = 0;
        initNeighborTable();

        // 每项三个值：状态、触发条件掩码、是否已处理
        tipTable = new int[]{0, 0, 0, 0, 0, 0, 0, 16, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 16, 0, 0, 2, 0, 0, 8, 0, 0, 4, 0, 0,
                0, 0, 0, 0, 0, 0, 2, 0, 0, 4, 0, 0, 4, 0};

        // Cooldown 0 lets the first tip start on the next call, whose decrement takes it to -1.
        tipCooldown = 0;

        hostFarReceiver = null;
        nearReceiver = null;
        farReceiver = null;

        savedPosition = new int[13];
        aimPoint = new int[13];
        offsideLines = new int[2];

        currentTeam = 0;
        stateTimer = 0;
        tackleFlag = false;
        ballClaimed = false;
        nearPassRequested = false;
        farPassRequested = false;
        kickRequested = false;
        shotRequested = false;
        dribbleFlag = false;
        foulFlag = false;
        goalFlag = false;

        paused = false;

        ballInCrossingZone = false;
        receiverPending = false;

        scoreShown = false;
        skipRequested = false;
        receiverPending = false;
        headerFlag = false;

        eventKind = 0;
        gridCells = new byte[13][21][10];
        lastDelta = 0;

        for (int i = 0; i < 13; i++) {
            for (int j = 0; j < 21; j++) {
                gridCells[i][j][0] = 0;
            }
        }

        moveCounter = 0;

        pickHeading = 0;
        restartDelay = 0;

        kindDefaults = new int[78];
        for (int i = 0; i < 78; i += 2) {
            kindDefaults[i] = 100;
            kindDefaults[i + 1] = -1;
        }

        kindDefaults[6] = 30;

        subKindDefaults = new int[36];
        for (int i = 0; i < 36; i += 3) {
            subKindDefaults[i] = 100;
            subKindDefaults[i + 1] = -1;
            subKindDefaults[i + 2] = -1;
        }

        randomizeTimeLimits();
    }

    public static void initNeighborTable() {
        neighborTable = new byte[44];
    }

    public static void buildNeighborTable(int team, int[] target) {
        // Entries from 1 on are reset to -1 before the four directions of each outfield slot are
        // searched, leaving target out.
        for (int i = 1; i < 44; i++) {
            neighborTable[i] = -1;
        }

        for (int slot = 1; slot < 11; slot++) {
            neighborTable[slot * 4] = findDirectionalNeighbor(0, UnitAi.entities[currentTeam][slot], target);
            neighborTable[slot * 4 + 1] = findDirectionalNeighbor(1, UnitAi.entities[currentTeam][slot], target);
            neighborTable[slot * 4 + 2] = findDirectionalNeighbor(2, UnitAi.entities[currentTeam][slot], target);
            neighborTable[slot * 4 + 3] = findDirectionalNeighbor(3, UnitAi.entities[currentTeam][slot], target);
        }

        // Selection starts at the mate nearest the ball, target excluded.
        int[] nearest = findNearestExcluding(UnitAi.ball, currentTeam, 0, target);
        selectedSlot = nearest[13];
        nearReceiver = nearest;
    }

    public static byte findDirectionalNeighbor(int dirIdx, int[] from, int[] excluded) {
        // Directions: 0 is dx < 0 at angle 192, 1 is dx > 0 at 64, 2 is dy > 0 at 0, 3 is dy < 0
        // at 128; candidates must lie within 60 angle units. The score is distance times an angle
        // penalty, 1 + (off << 4) for 0 and (1 + off) << 4 for the rest; example direction 0, dist
        // 100, 10 off: 16100.
        int bestScore = 1073741824;
        byte best = -1;
        for (int slot = 1; slot < 11; slot++) {
            int[] cand = UnitAi.entities[currentTeam][slot];
            if (cand == from || cand == excluded || cand[43] == 2) {
                continue;
            }

            int dx = cand[0] - from[0];
            int dy = cand[1] - from[1];
            int dist = (dx * dx + dy * dy) >> 8;
            int ang = MathUtil.atan2Index(dx, dy);

            if (dirIdx == 0) {
                //向左
                int sc = dist * (1 + (MathUtil.circularDistance(192, ang) << 4));

                if (dx < 0 && sc < bestScore && MathUtil.circularDistance(192, ang) <= 60) {
                    bestScore = sc;
                    best = (byte) slot;
                }
            } else if (dirIdx == 1) {
                int sc = dist * (1 + MathUtil.circularDistance(64, ang) << 4);

                if (dx > 0 && sc < bestScore && MathUtil.circularDistance(64, ang) <= 60) {
                    bestScore = sc;
                    best = (byte) slot;
                }
            } else if (dirIdx == 2) {
                int sc = dist * (1 + MathUtil.circularDistance(0, ang) << 4);

                if (dy > 0 && sc < bestScore && MathUtil.circularDistance(0, ang) <= 60) {
                    bestScore = sc;
                    best = (byte) slot;
                }
            } else if (dirIdx == 3) {
                int sc = dist * (1 + MathUtil.circularDistance(128, ang) << 4);

                if (dy < 0 && sc < bestScore && MathUtil.circularDistance(128, ang) <= 60) {
                    bestScore = sc;
                    best = (byte) slot;
                }
            }
        }
        return best;
    }

    private static void resetHud() {
        // Clears bits 0x70 in each of the 18 rows of the table at tableIdx.
        UnitAi.resetBoards();
        for (int i = 0; i < 18; i++) {
            Counters.table[Counters.tableIdx][i * 3 + 2][0] &= ~0x70;
        }
    }

    public static void pruneNeighborTable(int range) {
        // Drops each neighbour further than range from activePlayer.
        for (int slot = 1; slot < 11; slot++) {
            if (neighborTable[slot * 4] != -1) {
                int[] p = UnitAi.entities[currentTeam][neighborTable[slot * 4]];
                if (MathUtil.distanceSquared(activePlayer, p) > range * range) {
                    neighborTable[slot * 4] = -1;
                }
            }
            if (neighborTable[slot * 4 + 1] != -1) {
                int[] p = UnitAi.entities[currentTeam][neighborTable[slot * 4 + 1]];
                if (MathUtil.distanceSquared(activePlayer, p) > range * range) {
                    neighborTable[slot * 4 + 1] = -1;
                }
            }
            if (neighborTable[slot * 4 + 3] != -1) {
                int[] p = UnitAi.entities[currentTeam][neighborTable[slot * 4 + 3]];
                if (MathUtil.distanceSquared(activePlayer, p) > range * range) {
                    neighborTable[slot * 4 + 3] = -1;
                }
            }
            if (neighborTable[slot * 4 + 2] != -1) {
                int[] p = UnitAi.entities[currentTeam][neighborTable[slot * 4 + 2]];
                if (MathUtil.distanceSquared(activePlayer, p) > range * range) {
                    neighborTable[slot * 4 + 2] = -1;
                }
            }
        }
    }

    /**
     * Returns the value before the decrement.
     */
    static int takeCounter() {
        return counter--;
    }

    static int setCounter(int value) {
        counter = value;
        return value;
    }

    static void flushPending() {
        finishFrame();
    }

    /**
     * Returns the table itself, so callers share and can change its rows.
     */
    static int[][] getKickTable() {
        return kickPowerTable;
    }

    /**
     * These package entry points forward unchanged to the private input and rule helpers.
     */
    static void trackInputAt(int inputMask, int extra) {
        trackInput(inputMask, extra);
    }

    static void applyActionAt(int bit, int stage) {
        applyAction(bit, stage);
    }

    static void tickTackleAt() {
        tickTackle();
    }

    static void computeTipMaskAt() {
        computeTipMask();
    }

    static int pickNextTip() {
        return pickTip();
    }

    static void runReceiverSelect() {
        selectReceiver();
    }

    static void resetHudAll() {
        resetHud();
    }

    static void restoreStaminaAt(int stage) {
        restoreStamina(stage);
    }

    static void advanceRoundEntry() {
        advanceRound();
    }

    /**
     * Also refreshes elapsedMinutes, elapsedSeconds and elapsedTime as updateClock does.
     */
    static int getClockState() {
        return updateClock();
    }

    static byte getCurrentTimeLimit() {
        return timeLimit;
    }
}
