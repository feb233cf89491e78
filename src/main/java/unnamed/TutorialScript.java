package unnamed;

// Tutorial scripted sequences
public class TutorialScript {
    /**
     * Kept between level loads; update state 0 sets it to null first, so each level start reads
     * the resource again.
     */
    private static byte[] script; // Script data bytes from resource file
    public static int scriptPos; // Current position in the script data
    /**
     * After opcode 20 sets N, runScript skips N-1 calls and runs on the Nth. For example, 3 skips
     * two frames. It keeps counting below zero, and any value of 0 or less lets every call run.
     */
    public static int scriptDelay; // Delay counter before next script instruction executes
    public static int opcode; // Current script opcode being processed
    private static int opArg1; // First argument for script opcode parameters
    private static int opArg2; // Second argument for script opcode parameters
    private static int opArg3; // Third argument for script opcode parameters
    private static int opArg4; // Fourth argument for script opcode parameters
    private static int team; // Team whose entities the entity opcodes act on
    /**
     * A value of -1 switches aim following off. Opcode 0 sets -1 and opcode 13 sets a slot.
     */
    private static int steeredSlot; // Player index whose aim follows input
    public static boolean ready;
    public static boolean busy; // Flag indicating tutorial is busy processing
    public static boolean updatesEnabled = true; // Whether entities are updated while the script runs
    private static boolean promptShown; // Whether the tutorial prompt has been shown
    private static boolean conditionMet; // Flag indicating tutorial condition has been met
    /**
     * Zero-based: the HUD shows level + 1, and the completion checks compare against 12 and 14.
     */
    public static int level = 1; // Current tutorial level
    public static int timer; // Frame counter for tutorial timing
    public static int state = 0; // Current tutorial state
    public static int nextStage = 0; // Next stage identifier set when a condition is met
    /**
     * Opcodes 7 and 15 share this counter. It is cleared only at a level start and when it reaches
     * 150, not when a condition is met.
     */
    private static int attempts = 0; // Number of frames spent waiting on the current condition
    public static int resultCode = 0; // Result code of the tutorial

    // Load and initialize tutorial script for a specific level
    private static void loadScript(int levelIndex) {
        PitchRenderer.transitionState = 5;
        MatchController.modeIndex = 0;

        // Load script data from resource if not already loaded
        if (script == null) {
            script = Resources.loadBytes("/tutorial");
        }

        // Find the start position of the requested level in the script file
        scriptPos = 0;
        // Header entries 0..levelIndex-1 are little-endian 4-byte distances, summed in reverse
        // order. For example, levelIndex 2 with entries 100 and 80 gives 80 + 100 + 52 = 232.
        while (--levelIndex >= 0) {
            // Read 4-byte little-endian integer specifying skip distance
            int skipDistance = (script[levelIndex << 2] & 0xff) |
                             (script[(levelIndex << 2) + 1] & 0xff) << 8 |
                             (script[(levelIndex << 2) + 2] & 0xff) << 16 |
                             (script[(levelIndex << 2) + 3] & 0xff) << 24;
            // The sum is relative, so each level's start depends on every entry before it.
            scriptPos += skipDistance;
        }
        // Apply final offset past the level header
        scriptPos += 52;
    }
    // Main update method called each frame to advance tutorial script state
    public static void update() {
        switch (state) {
            case 0: // Initialize tutorial for the current level
                PitchRenderer.transitionState = 5;
                // Dropping the cached bytes and calling System.gc() before loadScript forces a
                // fresh read of the resource.
                script = null;
                System.gc();
                promptShown = false;
                conditionMet = false;
                resultCode = 0;
                nextStage = 0;
                attempts = 0;
                loadScript(level);
                state = 1; // Move to intro display state
                LevelTracker.state = 0;
                timer = 30; // Initialize intro display timer

                // Format level number into HUD display (handles both single and double digit levels)
                if (level + 1 < 10) {
                    // Two digits cover display numbers up to 99. For example, level 14 shows "15",
                    // and level 8 shows "9".
                    Counters.numberText.setLength(1);
                    Counters.numberText.setCharAt(0, (char) (level + 1 + 48)); // Convert to ASCII digit
                } else {
                    Counters.numberText.setLength(2);
                    Counters.numberText.setCharAt(0, (char) ((level + 1) / 10 + 48)); // Tens digit
                    Counters.numberText.setCharAt(1, (char) ((level + 1) % 10 + 48)); // Ones digit
                }
                Counters.texts[0][0] = Counters.numberText.toText(); // Update HUD level display
                break;

            case 1: // Display intro message for a fixed duration
                // With timer 30 this branch fires on the 31st call, when the counter reaches -1.
                if (--timer < 0) {
                    state = 3; // Start running the script after intro timer expires
                    timer = 0;
                }
                break;

            case 2: // Wait for player input
                busy = true;
                if (conditionMet) {
                    state = 3; // Resume the script when condition met
                    timer = 0;
                } else if ( opcode == 4 || opcode == 7 || opcode == 15) {
                    // Only these opcodes rewind scriptPos to re-run themselves, so polling them
                    // here cannot skip instructions.
                    runScript(); // Continue script execution during waiting state
                }
                break;
                
            case 3: // Render and execute script
                busy = false;
                MatchController.eventKind = 2;

                // Process the next script instruction
                runScript();

                // With updates off, the script still runs above, but entities, ball and collisions
                // stay frozen.
                if (updatesEnabled) {
                    // Update player aim based on selected player and input
                    if (steeredSlot >= 0 && level == 0) {
                        // The low four keyState bits are the direction bits that
                        // GameCanvas.mapKeys produces.
                        MatchController.updatePlayerAim(UnitAi.entities[team][steeredSlot],
                                                  GameCanvas.keyState & 0xf);
                    }

                    // Update all entities and ball state each frame
                    UnitAi.updateEntities();
                    MatchController.updateBall();
                    MatchController.resolveCollisions();
                }
                break;

            case 4: // Show tutorial completion message
                resultCode = 2;

                busy = true;
                // Counts down the 50 frames set by opcode 21.
                if (--timer < 0) {
                    if (level >= 12) {
                        GameCanvas.selection = 11;
                        GameCanvas.setMode(3);
                    } else {
                        state = 7;
                        GameCanvas.setMode(7);
                    }
                }
                break;

            case 6: // Script finished
                busy = true;
                break;

            default: // No-op for unknown states
                break;
        }
    }

    // Execute the next sequence of script opcodes until delay or end-run
    private static void runScript() {
        // Decrement delay counter and wait if not yet ready
        if (--scriptDelay > 0) {
            return;
        } else {
            // Initialize HUD state label
            Counters.texts[0][17] = new TextLabel("0");
        }

        // Main script instruction loop
        for (;;) {
            // The script holds signed bytes, so opcodes and arguments read without a mask range
            // from -128 to 127.
            opcode = script[scriptPos++]; // Fetch next opcode
            switch (opcode) {
                case 3: // Set current team layer for entity operations
                    // The layer persists across calls and applies to every later entity opcode
                    // until the script changes it.
                    team = script[scriptPos++];
                    break;

                case 1: // Update entity data field
                    opArg1 = script[scriptPos++]; // Entity ID
                    opArg2 = script[scriptPos++]; // Field offset
                    opArg3 = script[scriptPos++]; // Value
                    opArg4 = script[scriptPos++]; // Shift amount
                    // The shift widens a byte-sized value. For example, value 3 with shift 8
                    // stores 768.
                    UnitAi.entities[team][opArg1][opArg2] = opArg3 << opArg4; // Apply value
                    break;

                case 2: // Update current play state data field
                    opArg1 = script[scriptPos++]; // State field index
                    opArg2 = script[scriptPos++]; // Value
                    opArg3 = script[scriptPos++]; // Shift amount
                    UnitAi.ball[opArg1] = opArg2 << opArg3; // Apply to play state
                    break;

                case 0: // Reset all game state
                    // Resets 2 layers of 11 entities with 55 fields each. Fields 6, 11, 12 and 13
                    // keep their values, and field 13 is then overwritten with the slot index.
                    for (int side = 0; side < 2; side++) {
                        for (int slot = 0; slot < 11; ++slot) {
                            for (int field = 0; field < 55; ++field) {
                                if (field != 12 && field != 11 && field != 6 && field != 13) {
                                    UnitAi.entities[side][slot][field] = 0;
                                }
                            }
                            UnitAi.entities[side][slot][13] = slot; // Reinitialize player IDs
                        }
                    }

                    // ball entries 11 and 12 keep their values; the other 16 are cleared.
                    for (int i = 0; i < 18; ++i) {
                        if (i != 12 && i != 11) {
                            UnitAi.ball[i] = 0; // Reset current play state
                        }
                    }

                    // Clears every MatchController flag, so no condition left over from before the reset
                    // can satisfy a later wait.
                    resetFlags();
                    UnitAi.focusedEntity = null;
                    MatchController.nearReceiver = null;
                    MatchController.farReceiver = null;
                    LevelTracker.state = 3;
                    // The -1 stops update from steering any entity until opcode 13 names one.
                    steeredSlot = -1;
                    MatchController.currentTeam = 0;
                    break;

                case 11: // Set player references for tracking
                    opArg1 = script[scriptPos++]; // Player ID
                    opArg2 = script[scriptPos++]; // Reference type (0=holder, 1=second)
                    if (opArg2 == 0) {
                        MatchController.nearReceiver = UnitAi.entities[team][opArg1];
                    } else if (opArg2 == 1) {
                        MatchController.farReceiver = UnitAi.entities[team][opArg1];
                    }
                    break;

                case 14: // Apply action to player and set as focused player
                    // Masked, so the slot and action range from 0 to 255, unlike the other
                    // opcodes.
                    opArg1 = script[scriptPos++] & 0xff; // Player ID
                    opArg2 = script[scriptPos++] & 0xff; // Action type
                    // Set as focused player if on home team
                    if (team == 0 && UnitAi.focusedEntity == null) {
                        // Focus is taken only by the first layer-0 entity after opcode 0 clears
                        // focusedEntity. Later ones keep the existing focus.
                        UnitAi.teamState[team][0] = 2;
                        UnitAi.focusedEntity = UnitAi.entities[team][opArg1]; // Set focused player
                    }
                    // Apply action to player
                    UnitAi.applyAction(UnitAi.entities[team][opArg1], team, 0, 0, opArg2);
                    break;

                case 5: // Start a turn for a player
                    opArg1 = script[scriptPos++];
                    // Set as focused player if on home team
                    if (team == 0 && UnitAi.focusedEntity == null) {
                        UnitAi.teamState[team][0] = 2;
                        UnitAi.focusedEntity = UnitAi.entities[team][opArg1]; // Set focused player
                    }
                    UnitAi.beginTurn(UnitAi.entities[team][opArg1], UnitAi.teamState[team], team);
                    break;

                case 10: // Apply action 91 to player
                    opArg1 = script[scriptPos++];
                    UnitAi.applyAction(UnitAi.entities[team][opArg1], team, 0, 0, 91);
                    break;

                case 12: // Apply action 85 to player
                    opArg1 = script[scriptPos++];
                    UnitAi.applyAction(UnitAi.entities[team][opArg1], team, 0, 0, 85);
                    break;

                case 13: // Set selected player for input binding
                    opArg1 = script[scriptPos++];
                    steeredSlot = opArg1; // Set selected player
                    break;
                    
                case 20: // Set script delay counter
                    opArg1 = script[scriptPos++];
                    opArg2 = script[scriptPos++];
                    // The shift gives long delays from one byte. For example, 25 with shift 2
                    // waits 100 calls.
                    scriptDelay = opArg1 << opArg2; // Delay value
                    break;

                case 21: // End the script sequence
                    if (level == 14 && nextStage == 10) {
                        state = 4;
                        timer = 50; // Show completion message
                    } else {
                        state = 6;
                        GameCanvas.setMode(7); // Trigger mode change
                    }
                    // Returns before the delay check, so the script does not advance again. In
                    // state 6, update only sets busy.
                    return;

                case 9: // Enable or disable entity updates
                    opArg1 = script[scriptPos++];
                    // Only the value 1 re-enables updates. Any other value disables them and
                    // enters the wait state with screen 5.
                    if (opArg1 == 1) {
                        updatesEnabled = true;
                    } else {
                        updatesEnabled = false;
                        state = 2;
                        timer = 50;
                        Counters.messageParams[2] = 456;
                        Counters.messageParams[3] = level; // Set current level
                        Counters.openScreen(5);
                    }
                    break;

                case 4: // Wait for specific key input
                    if (!promptShown) {
                        promptShown = true;
                        state = 2;
                        timer = 50;
                        Counters.messageParams[2] = 456;
                        Counters.messageParams[3] = level; // Set current level
                        Counters.openScreen(5);
                    }
                    busy = true;
                    // The key is read only after the prompt is shown, so the prompt appears even
                    // when the key already matches.
                    opArg1 = script[scriptPos++];
                    // Key matching: exact key state, 120 = any direction, 119 = key bit 0x80
                    if (GameCanvas.keyState == opArg1 ||
                        (opArg1 == 120 && (GameCanvas.keyState & 15) != 0) ||
                        (opArg1 == 119 && (GameCanvas.keyState & 128) != 0)) {
                        conditionMet = true;
                        state = 3;
                        timer = 0;
                    } else {
                        // Steps back over the opcode and its argument so the same wait runs on the
                        // next call.
                        scriptPos -= 2; // Rewind and continue waiting
                        return;
                    }
                    break;

                case 7: // Wait for special game event condition
                    busy = true;
                    // Each wait starts unmet, so a condition met at an earlier wait does not pass it.
                    conditionMet = false;
                    opArg1 = script[scriptPos++];
                    // Counts one per poll. Poll 100 shows message 299 with resultCode 4, and poll
                    // 150 restarts the cycle with message 456.
                    attempts++;

                    // Show a message after waiting long enough, reset after longer
                    if (attempts == 100) {
                        Counters.messageTicks = 0;
                        resultCode = 4;
                        Counters.messageParams[2] = 299;
                        Counters.messageParams[3] = level; // Set current level
                        Counters.openScreen(5);
                    } else if (attempts >= 150) {
                        Counters.messageTicks = 0;
                        resultCode = 0;
                        attempts = 0;
                        Counters.messageParams[2] = 456;
                        Counters.messageParams[3] = level; // Set current level
                        Counters.openScreen(5);
                    }

                    // Condition 5: any direction pressed
                    if (opArg1 == 5 && (GameCanvas.keyState & 15) != 0) {
                        // resetFlags clears every flag, so any flag a later step needs (header,
                        // tackle, ball) must be set again after the call, never before it.
                        resetFlags();
                        conditionMet = true;
                    }
                    if (opArg1 == 14 && MatchController.wideFlag) {
                        resetFlags();
                        MatchController.headerFlag = true;
                        conditionMet = true;
                    }
                    if (opArg1 == 6 && MatchController.tackleLock) {
                        resetFlags();
                        MatchController.tackleLock = true;
                        conditionMet = true;
                    }
                    if (opArg1 == 11 && MatchController.setPieceFlag) {
                        resetFlags();
                        conditionMet = true;
                    }
                    if (opArg1 == 12 && MatchController.restartFlag) {
                        resetFlags();
                        conditionMet = true;
                    }
                    if (opArg1 == 0) {
                        if (MatchController.nearPassRequested) {
                            resetFlags();
                            conditionMet = true;
                            MatchController.nearPassRequested = true;
                        }
                    } else if (opArg1 == 9 && MatchController.nearPassRequested) {
                        resetFlags();
                        conditionMet = true;
                    }
                    if (opArg1 == 2 || opArg1 == 3) {
                        if (MatchController.shotRequested) {
                            resetFlags();
                            // Argument 3 differs from 2 only by also setting restartVariant.
                            nextStage = 8;
                            if (opArg1 == 3) {
                                MatchController.restartVariant = true;
                            }
                            conditionMet = true;
                        }
                    }
                    if (opArg1 == 13) {
                        if (MatchController.shotRequested && UnitAi.aiMode == 1) {
                            // Opcode 21 checks nextStage 10 together with level 14 to show the
                            // completion message instead of ending directly.
                            nextStage = 10;
                            resetFlags();
                            conditionMet = true;
                        }
                    }
                    if (opArg1 == 4 && MatchController.foulFlag) {
                        resetFlags();
                        conditionMet = true;
                    }

                    if (!conditionMet) {
                        // Steps back over the opcode and its argument so the same condition is
                        // tested again on the next call.
                        scriptPos -= 2; // Rewind and continue
                        if (!promptShown) {
                            promptShown = true;
                            state = 2;
                            timer = 50;
                            Counters.messageParams[2] = 456;
                            Counters.messageParams[3] = level; // Set current level
                            Counters.openScreen(5);
                        }
                        return;
                    }
                    break;

                case 8: // Give the current player an order and mark the ball as out
                    opArg1 = script[scriptPos++];
                    opArg2 = script[scriptPos++];
                    // Packs the layer in bit 0 and the slot above it. For example, 7 means layer
                    // 1, slot 3.
                    int player = UnitAi.ball[14];
                    // Field 25 uses the same packing: the argument shifted left, with the current
                    // layer in bit 0.
                    UnitAi.entities[player & 1][player >> 1][25] = opArg1 << 1 | team;
                    // Argument 3 leaves the entity's stored x and y unchanged.
                    if (opArg2 != 3) {
                        UnitAi.entities[player & 1][player >> 1][0] = UnitAi.ball[0]; // Store x
                        UnitAi.entities[player & 1][player >> 1][1] = UnitAi.ball[1]; // Store y
                    }
                    MatchController.shotRequested = true;
                    MatchController.delayTimer = 50;
                    break;

                case 6: // Claim the ball, or give the current player an order and start a kick
                    opArg1 = script[scriptPos++];
                    opArg2 = script[scriptPos++];

                    if (opArg2 == 9) {
                        // Argument 9 ignores the first argument and changes no entity field.
                        MatchController.claimLooseBall();
                    } else {
                        int holder = UnitAi.ball[14];
                        UnitAi.entities[holder & 1][holder >> 1][25] = (opArg1 << 1) | team;
                        UnitAi.entities[holder & 1][holder >> 1][0] = UnitAi.ball[0];
                        UnitAi.entities[holder & 1][holder >> 1][1] = UnitAi.ball[1];

                        // Dispatch based on kick type
                        if (opArg2 == 0) {
                            // Maps argument 0 to kick 1, 1 to kick 2 and 14 to kick 3 plus an
                            // order. Other values set only the order and position.
                            MatchController.beginKick(1);
                        } else if (opArg2 == 1) {
                            MatchController.beginKick(2);
                        } else if (opArg2 == 14) {
                            MatchController.beginKick(3);
                            UnitAi.queueOrder(UnitAi.focusedEntity, 3);
                        } 
                    }
                    break;

                case 15: // Wait for a timing meter result
                    conditionMet = false;
                    // Counted before the argument is read. The cycle is the same as in opcode 7.
                    attempts++;

                    if (attempts == 100) {
                        Counters.messageTicks = 0;
                        resultCode = 4;
                        Counters.messageParams[2] = 299;
                        Counters.messageParams[3] = level; // Set current level
                        Counters.openScreen(5);
                    } else if (attempts >= 150) {
                        Counters.messageTicks = 0;
                        resultCode = 0;
                        attempts = 0;
                        Counters.messageParams[2] = 456;
                        Counters.messageParams[3] = level; // Set current level
                        Counters.openScreen(5);
                    }

                    opArg1 = script[scriptPos++];

                    // Start the meter when requested and not already running
                    if (opArg1 == 7 && MatchController.passKeyHeld && LevelTracker.state != 1) {
                        // Checking state != 1 keeps a running meter from being restarted on
                        // every poll.
                        LevelTracker.start(1, 5000, 0, 100);
                    }
                    if (opArg1 == 8 && MatchController.shootKeyHeld && LevelTracker.state != 1) {
                        LevelTracker.start(2, 5000, 1, 50);
                    }

                    if (opArg1 == 1 || opArg1 == 10) {
                        if (MatchController.passKeyHeld && LevelTracker.state != 1) {
                            LevelTracker.start(1, 5000, 3, 50);
                        }
                    }

                    if (LevelTracker.state == 1) {
                        MatchController.updateHud(); // Update HUD display
                    } else if (LevelTracker.state == 0) {
                        // Only result 2 satisfies the wait. Result 1 is logged and the wait goes
                        // on.
                        if (LevelTracker.getStatus() == 2) {
                            if (DebugFlags.isLogEnabled()) {
                                PlatformHelper.log("In the green section!", 1);
                            }
                            nextStage = 9;
                            resetFlags();
                            conditionMet = true;

                            if (opArg1 == 10) {
                                // Argument 10 also requests a kick after a successful meter.
                                MatchController.kickRequested = true;
                            }
                        } else if (LevelTracker.getStatus() == 1) {
                            PlatformHelper.log("Missed the Green sections!", 1);
                        }
                    }

                    if (!conditionMet) {
                        scriptPos -= 2; // Rewind position for retry
                        if (!promptShown) {
                            promptShown = true;
                            state = 2;
                            timer = 50;
                            Counters.messageParams[2] = 456;
                            Counters.messageParams[3] = level; // Set current level
                            Counters.openScreen(5);
                        }
                        return;
                    }
                    break;
            }
            // Stop once a delay has been set
            if (scriptDelay > 0) {
                // Without a delay, one call runs every instruction until a wait rewinds or opcode
                // 21 returns.
                break;
            }
        }
    }

    
    // Clear all game state flags to initial state
    private static void resetFlags() {
        // headerFlag is cleared twice. The list order has no effect because every assignment is
        // false.
        MatchController.nearPassPending = false;
        MatchController.tackleLock = false;
        MatchController.nearPassRequested = false;
        MatchController.farPassRequested = false;
        MatchController.foulFlag = false;
        MatchController.headerFlag = false;
        MatchController.tackleFlag = false;
        MatchController.ballClaimed = false;
        MatchController.shotRequested = false;
        MatchController.shootKeyHeld = false;
        MatchController.kickRequested = false;
        MatchController.setPieceFlag = false;
        MatchController.restartFlag = false;
        MatchController.passKeyHeld = false;
        MatchController.goalFlag = false;
        MatchController.headerFlag = false;
        MatchController.farPassPending = false;
        MatchController.wideFlag = false;
    }
}
