/*
 * Advances one entity through one tick of its behaviour, choosing the work by the state code in
 * ent[22]. updateEntity is the only public entry. It first runs the shared move logic for codes
 * 39–57 and 112–113 from five-int rows of UnitAi.moveTable. It then passes the entity to
 * dispatchState and hands that result to dispatchSecondaryState; each switches on ent[22] again
 * and returns the handled flag it received unless its case sets it. Because the second switch
 * rereads ent[22], a code written during the first is matched in the same tick. Persistent data
 * lives only in the entity arrays and the static fields of UnitAi, MatchController, LevelTracker
 * and Counters, so the order of reads and writes within a tick matters.
 */
package unnamed;

/**
 * Has only static methods and no fields. Each tick reads and writes the passed entity array and
 * the static fields of the other classes.
 */
public final class EntityStateUpdater {

    /**
     * Runs state 0. Returns true only for slot 0 (ent[13] == 0), which gets action 26 at once.
     * While ent[24] is positive it is counted down first. After that, ent[21] counts ticks up to a
     * threshold, and each time it passes, the entity either heads back to (ent[18], ent[19]) or
     * just copies its heading.
     */
    private static boolean updateWander(int[] ent, int team) {
        if (ent[13] == 0) {
            UnitAi.applyAction(ent, team, 0, 0, 26);
            return true;
        }
        ent[17] = ent[26];
        // In game mode 5 the count keeps falling below zero, so this branch is taken every tick
        // and the tick counter below never runs.
        if (ent[24] > 0 || MatchController.gameMode == 5) {
            ent[24]--;
        } else {
            // When either event bit in 0x20000100 is set, the counter is reset first. It then
            // reads 1 after the increment, so the threshold test sees 1 on every such tick.
            if ((MatchController.eventKind & 0x20000100) != 0) {
                ent[21] = 0;
            }
            ent[21]++;
            // The threshold is ent[38] plus (ent[27] + 1) / 256. Example: ent[38] = 20 and ent[27]
            // = 511 give 20 + 512 / 256 = 22, so the branch fires on the 23rd counted tick and the
            // counter restarts from 0.
            if (ent[21] > ent[38] + ((ent[27] + 1) / 256)) {
                ent[21] = 0;
                int dx = ent[0] - ent[18];
                int dy = ent[1] - ent[19];
                // Compares squared distance so no square root is needed. 531441 is 729 squared, so
                // action 71 toward (ent[18], ent[19]) is chosen only when the entity is more than
                // 729 units from that point.
                if (dx * dx + dy * dy > 531441) {
                    UnitAi.applyAction(ent, team, ent[18], ent[19], 71);
                } else {
                    ent[16] = ent[26];
                }
            }
        }
        return false;
    }

    /**
     * Runs state 27. It picks action 28 or 26 from the event, the ball zone and ent[27], then
     * calls chaseTargetFor toward the ball. It decays ent[47] on the ent[48] timer and stops once
     * steerToward reports arrival. It always returns false, so dispatchState stores false as
     * handled for this state.
     */
    private static boolean updateKeeperOut(int[] ent, int team) {
        int dx, dy;
        boolean inZone = false;
        // 8471 is the midpoint of the 0–16942 x range that case 58 clamps to, so dx is the ball's
        // x offset from the middle. With the test below, the zone spans x from 3322 to 13620
        // exclusive, and y from 0 to 4213 or from 27802 to 32015.
        dx = UnitAi.ball[0] - 8471;
        dy = UnitAi.ball[1];
        // ball lies inside one of the two end zones
        if ((dx > -8471 + 3322 && dx < 8471 - 3322) && ((dy > 0 && dy < 4213) || (dy > 32015 - 4213 && dy < 32015))) {
            inZone = true;
        }
        // Action 28 is considered only while another team is current, event bit 2 is set and the
        // ball is in a zone. Even then it is applied only when ent[27] is below 3; otherwise no
        // action is applied this tick.
        if (MatchController.currentTeam != team && (MatchController.eventKind & 2) != 0 && inZone) {
            if (ent[27] < 3) {
                UnitAi.applyAction(ent, team, 0, 0, 28);
            }
        } else {
            UnitAi.applyAction(ent, team, 0, 0, 26);
        }
        UnitAi.chaseTargetFor(team, ent, UnitAi.ball);
        // ent[48] is a countdown. When it hits 0, ent[47] is halved and ent[48] is set to 1, so
        // from then on ent[47] halves every tick. Example: ent[48] = 3 and ent[47] = 40 give 20 on
        // the third tick, then 10, 5, 2.
        if (ent[48] > 0 && --ent[48] == 0) {
            ent[47] >>= 1;
            ent[48] = 1;
        }
        if (UnitAi.steerToward(9, ent)) {
            UnitAi.stopMoving(ent);
        }
        // Both headings are copied after steerToward runs, so any value it writes to ent[26] this
        // tick reaches both.
        ent[17] = ent[26];
        ent[16] = ent[26];
        return false;
    }

    /**
     * Runs state 26 and always returns false. It sets the stand or move animation and updates
     * targets through BattleFormations. With entity flag 1024 set, it then applies action 29 plus
     * event (1, 32) or releases the ball, depending on the ball's zone.
     */
    private static boolean updateKeeper(int[] ent, int team) {
        // Game mode 3, and mode 1 with modeIndex 4, hold the entity in animation 5 without any
        // steering.
        if (MatchController.gameMode == 3 || (MatchController.gameMode == 1 && MatchController.modeIndex == 4)) {
            UnitAi.stopMoving(ent);
            UnitAi.forceAnimation(ent, 5);
        } else {
            // The steering mask is 9, widened by bit 1024 (to 1033) only when eventKind is exactly
            // 1024.
            int collisionMask = 9;
            if (MatchController.eventKind == 1024) {
                collisionMask = 9 | 1024;
            }
            // The entity stands in animation 5 in three cases: it has arrived, ball flag 256 is
            // set, or eventKind has neither bit 2 nor bit 1024 (mask 1026). Otherwise it uses
            // animation 16.
            if (UnitAi.steerToward(collisionMask, ent) || (UnitAi.ball[10] & 256) != 0 || (MatchController.eventKind & 1026) == 0) {
                UnitAi.stopMoving(ent);
                UnitAi.forceAnimation(ent, 5);
            } else {
                UnitAi.forceAnimation(ent, 16);
            }
        }
        ent[17] = ent[26];
        ent[16] = ent[26];
        // computeTarget runs before checkKeeperRush, and both run after the two headings have been
        // synchronised.
        BattleFormations.computeTarget(team, ent);
        BattleFormations.checkKeeperRush(team, ent);
        // Runs only with entity flag 1024. It also needs either the ball's team bit (bit 0 of
        // ball[14]) to differ from team, or ball flag 128 to be clear.
        if ((ent[10] & 1024) != 0 && ((UnitAi.ball[14] & 1) != team || (UnitAi.ball[10] & 128) == 0)) {
            int dx = UnitAi.ball[0] - 8471;
            int dy = UnitAi.ball[1];
            boolean inZone = false;
            // Same zone test as in updateKeeperOut.
            if ((dx > -8471 + 3322 && dx < 8471 - 3322) && ((dy > 0 && dy < 4213) || (dy > 32015 - 4213 && dy < 32015))) {
                inZone = true;
            }
            // beginTurn runs in both branches, before the choice between action 29 and releasing
            // the ball.
            UnitAi.beginTurn(ent, UnitAi.teamState[team], team);
            if (inZone) {
                // activeEntity is assigned before action 29 and event (1, 32, -1, -1) are applied.
                UnitAi.activeEntity = ent;
                UnitAi.applyAction(ent, team, 0, 0, 29);
                MatchController.applyEvent(1, 32, -1, -1);
            } else {
                UnitAi.releaseBall(ent);
            }
        }
        return false;
    }

    /**
     * Runs state 126. Each tick it keeps entity flags 1 and 0x8000000 set, steers with mask 522
     * and copies ent[26] into both headings. It counts ent[24] down to apply ent[23]. On a
     * matching touch it first rewrites the ball's velocity.
     */
    private static void updateParry(int[] ent, int team) {
        // The scattered kick happens only on touch while ball flag 65536 is set. The angle is
        // `ent[53]` ± 31, because Java `%` keeps the sign of `nextRandom()`, and is then wrapped to
        // 0–255.
        if ((ent[10] & 1024) != 0 && (UnitAi.ball[10] & 65536) != 0) {
            int angle = ent[53] + MathUtil.nextRandom() % 32 & 255;
            // speed is 350 plus a value from 0 to 199, so 350–549.
            int speed = 350 + MathUtil.abs(MathUtil.nextRandom() % 200);
            // Adding 64 to an index of the 256-step sine table gives a quarter turn, so vy uses
            // the cosine of the same angle. Both products are shifted right by 16.
            int vx = (MathUtil.sinTable[angle & 255] * speed) >> 16;
            int vy = (MathUtil.sinTable[(angle + 64) & 255] * speed) >> 16;
            // vz is speed plus a signed random part smaller in size than speed / 8. Example: speed
            // 400 gives 400 >> 3 = 50, so vz is 351–449. The divisor is never 0 because speed is
            // at least 350.
            int vz = speed + MathUtil.nextRandom() % (speed >> 3);
            // clampBallVelocity runs before the new values are written, so these three components
            // are what the ball keeps.
            MatchController.clampBallVelocity();
            UnitAi.ball[3] = vx;
            UnitAi.ball[4] = vy;
            UnitAi.ball[5] = vz;
            // Clears every ball flag except 256, including the 65536 flag that allowed this kick.
            // The kick therefore does not repeat until that flag is set again.
            UnitAi.ball[10] &= 256;
        }
        ent[10] |= 0x8000001;
        UnitAi.steerToward(522, ent);
        ent[16] = ent[26];
        ent[17] = ent[16];
        // Pre-decrement: with ent[24] = 1 the action fires on this tick, and a value already at or
        // below 0 also fires.
        if (--ent[24] <= 0) {
            UnitAi.applyAction(ent, team, 0, 0, ent[23]);
        }
    }

    /**
     * Runs state 9. It raises the speed ent[6], finds targets, picks the animation and then the AI
     * or focus path. With flag 1024 set, it charges stamina, turns with the ball and lets
     * chooseActionFor pick the move. It returns true only when that branch runs without the early
     * exit.
     */
    private static boolean updateDribble(int[] ent, int team) {
        boolean handled = false;
        UnitAi.activeEntity = ent;
        if (ent == UnitAi.passTarget) {
            ent = UnitAi.passTarget;
        }
        // ent[6] grows by 32 per tick while at or below 350, so it tops out between 351 and 382.
        if (ent[6] <= 350) {
            ent[6] += 32;
        }
        if ((ent[10] & 512) != 0) {
            ent[10] &= ~512;
        }
        int moveSpeed = 0;
        int moveResult = 0;
        // ent[46] counts the ticks spent in this state.
        ent[46]++;
        // findTargetsFor gets true when input flag bit 1 is set and false when it is clear. It is
        // not called at all when the bit is clear in game mode 5.
        if (MatchController.gameMode != 5 && (MatchController.inputFlags & 1) == 0) {
            UnitAi.findTargetsFor(ent, false);
        }
        if ((MatchController.inputFlags & 1) == 1) {
            UnitAi.findTargetsFor(ent, true);
        }
        // The animation is forced only when it differs, so one already running is not restarted.
        // Flag 256 takes priority over flag 128.
        if ((ent[10] & 256) != 0) {
            if (ent[51] != 49) {
                UnitAi.forceAnimation(ent, 49);
            }
        } else if ((ent[10] & 128) != 0 && ent[51] != 50) {
            UnitAi.forceAnimation(ent, 50);
        }
        // Teams with teamState bit 2 set make this entity the focused one. Other teams run
        // updateAiFor, except in game mode 5.
        if ((UnitAi.teamState[team][0] & 2) == 0) {
            if (MatchController.gameMode != 5) {
                UnitAi.updateAiFor(ent);
            }
        } else {
            UnitAi.setFocusedEntity(ent);
        }
        if ((ent[10] & 1024) != 0) {
            // With the charge flag on the focused entity, action 85 is applied, 16 stamina is
            // taken and the method returns false. This skips the steering, the holder check and
            // the humanActed update below.
            if (MatchController.chargeFlag && UnitAi.focusedEntity == ent) {
                UnitAi.applyAction(ent, team, 0, 0, 85);
                Counters.stamina[ent[45]] -= 16;
                return false;
            }
            if (ent == UnitAi.focusedEntity) {
                // The focused entity pays 10 stamina per tick while flag 1024 is set. Stamina is
                // floored at 0 later in updateEntity.
                Counters.stamina[ent[45]] -= 10;
            }
            moveSpeed = ent[6];
            int ballDir = UnitAi.ball[15] & 255;
            if (ballDir != (ent[16] & 255)) {
                // The angle difference is folded into 0–128 so a wrap across 0/255 counts as a
                // small turn. For example, 250 against 4 gives 246, which folds to 10.
                int delta = ballDir - ent[16];
                int turnAllowance = ent[33];
                if (delta < 0) {
                    delta = -delta;
                }
                if (delta > 128) {
                    delta = 256 - delta;
                }
                if (delta < turnAllowance) {
                    if (UnitAi.ball[5] == 0) {
                        UnitAi.ball[5] = 0;
                    }
                } else {
                    // Outside the turn allowance the speed is cut to 220/256 of ent[6]; for
                    // example 350 * 220 >> 8 gives 300.
                    moveSpeed *= 220;
                    moveSpeed >>= 8;
                }
                // While tackleLock is set both headings keep their old value, but the speed cuts
                // above and below still apply.
                if (!MatchController.tackleLock) {
                    ent[16] = UnitAi.ball[15];
                    ent[17] = UnitAi.ball[15];
                }
                // ent[6] is halved on every tick where the ball direction differs from the
                // heading, whatever the size of the difference.
                ent[6] >>= 1;
            }
            if (LevelTracker.state == 2 && LevelTracker.loopMode == 3) {
                UnitAi.chooseSpecial(true);
            }
            // ballDir and the reduced moveSpeed go to chooseActionFor. Bit 0 of its result
            // suppresses the steering call below.
            moveResult = UnitAi.chooseActionFor(ent, team, team, false, ballDir, moveSpeed);
            handled = true;
        }
        if ((moveResult & 1) == 0) {
            UnitAi.steerToward(84, ent);
        }
        // ball[14] packs the holder: bit 0 is the team and the remaining bits the slot, so for
        // example 7 means team 1, slot 3.
        int holderSlot = UnitAi.ball[14];
        if (ent != UnitAi.entities[holderSlot & 1][holderSlot >> 1]) {
            // An entity that does not match the holder entry gets action 0.
            UnitAi.applyAction(ent, team, 0, 0, 0);
        }
        // For a team with teamState bit 2, any state other than 9 or 37 found after this tick's
        // actions sets humanActed.
        if ((UnitAi.teamState[team][0] & 2) == 2 && ent[22] != 9 && ent[22] != 37) {
            MatchController.humanActed = true;
        }
        return handled;
    }

    /**
     * Runs state 13 and always takes 4 stamina first, even when it returns early. In game mode 3,
     * or mode 1 with index 4, it applies action 0 and returns true. Otherwise it continues only
     * for the focused entity of a teamState bit 2 team while eventKind is exactly 2, and it
     * returns false.
     */
    private static boolean updateChase(int[] ent, int team) {
        boolean reaim = false;
        Counters.stamina[ent[45]] -= 4;
        if (MatchController.gameMode == 3 || (MatchController.gameMode == 1 && MatchController.modeIndex == 4)) {
            UnitAi.applyAction(ent, team, 0, 0, 0);
            return true;
        }
        // Outside that case, a non-focused entity of a bit 2 team gets action 0. A focused entity
        // of any other team loses focus and gets action 0. Every other combination, including the
        // focused entity with eventKind other than 2, is left unchanged.
        if (ent != UnitAi.focusedEntity || (UnitAi.teamState[team][0] & 2) != 2 || MatchController.eventKind != 2) {
            if (ent != UnitAi.focusedEntity) {
                if ((UnitAi.teamState[team][0] & 2) == 2) {
                    UnitAi.applyAction(ent, team, 0, 0, 0);
                }
            }
            if ((UnitAi.teamState[team][0] & 2) != 2) {
                if (ent == UnitAi.focusedEntity) {
                    UnitAi.setFocusedEntity(null);
                    UnitAi.applyAction(ent, team, 0, 0, 0);
                }
            }
            return false;
        }
        // aimAngle is taken from ent[26] and ent[17] before any heading change this tick.
        int aimAngle = MathUtil.circularDistance(ent[26], ent[17]);
        if (MatchController.chargeFlag) {
            reaim = true;
            UnitAi.applyAction(ent, team, 0, 0, 85);
        }
        if ((ent[10] & 256) != 0) {
            if (ent[51] != 49) {
                UnitAi.forceAnimation(ent, 49);
            }
        } else if ((ent[10] & 128) != 0 && ent[51] != 50) {
            UnitAi.forceAnimation(ent, 50);
        }
        if (ent[27] > UnitAi.defaultRangeFor(ent)) {
            reaim = true;
        }
        UnitAi.steerToward(320, ent);
        if ((UnitAi.ball[10] & 128) == 0 && ent[27] < 6 && aimAngle < 16) {
            reaim = true;
        }
        if (aimAngle < 16 && ent[27] < 10) {
            reaim = true;
        }
        // The aim point leads the ball by ten ticks of its velocity, measured from the entity.
        // Example: ball at (1000, 2000) moving (5, -3) gives the point (1050, 1970).
        if (reaim) {
            ent[16] = MathUtil.atan2Index(UnitAi.ball[0] + UnitAi.ball[3] * 10 - ent[0], UnitAi.ball[1] + UnitAi.ball[4] * 10 - ent[1]);
        }
        int targetSlot = UnitAi.ball[14];
        // With flag 512 the entity shadows the holder. It copies the holder's velocity, targets
        // the holder's position plus twice its velocity in both ent[14..15] and ent[18..19], and
        // takes the holder's ent[26] as heading.
        if ((ent[10] & 512) != 0) {
            ent[3] = UnitAi.entities[targetSlot & 1][targetSlot >> 1][3];
            ent[4] = UnitAi.entities[targetSlot & 1][targetSlot >> 1][4];
            ent[18] = ent[14] = UnitAi.entities[targetSlot & 1][targetSlot >> 1][0] + (UnitAi.entities[targetSlot & 1][targetSlot >> 1][3] << 1);
            ent[19] = ent[15] = UnitAi.entities[targetSlot & 1][targetSlot >> 1][1] + (UnitAi.entities[targetSlot & 1][targetSlot >> 1][4] << 1);
            ent[16] = UnitAi.entities[targetSlot & 1][targetSlot >> 1][26];
            UnitAi.steerToward(68, ent);
            // LevelTracker starts only from state 0 and only when some entity is focused. Its
            // duration comes from the holder's ent[32], and it also takes the focused entity's
            // ent[36].
            if (LevelTracker.state == 0 && UnitAi.focusedEntity != null) {
                LevelTracker.start(1, MatchController.computeDuration(0, UnitAi.entities[targetSlot & 1][targetSlot >> 1][32]), 0, UnitAi.focusedEntity[36]);
                MatchController.updateHud();
            }
            // In tracker state 1 with ent[27] above 6, the timer restarts each tick and ent[6]
            // rises by 32 up to at most 332. In any other case ent[6] is capped at 255.
            if (LevelTracker.state == 1 && ent[27] > 6) {
                LevelTracker.resetTimer(MatchController.computeDuration(0, UnitAi.entities[targetSlot & 1][targetSlot >> 1][32]));
                if (ent[6] <= 300) {
                    ent[6] += 32;
                }
            } else {
                ent[6] = MathUtil.min(ent[6], 255);
            }
            // In tracker state 2, ent[6] becomes 180 and the ball direction and holder heading
            // both take the holder's ent[53]. The holder gets action 85 under its own team bit,
            // the tracker returns to 0 and flag 512 is cleared, so this block does not repeat next
            // tick.
            if (LevelTracker.state == 2) {
                ent[6] = 180;
                UnitAi.ball[15] = UnitAi.entities[targetSlot & 1][targetSlot >> 1][16] = UnitAi.entities[targetSlot & 1][targetSlot >> 1][53];
                UnitAi.applyAction(UnitAi.entities[targetSlot & 1][targetSlot >> 1], targetSlot & 1, 0, 0, 85);
                LevelTracker.state = 0;
                ent[10] &= ~512;
            }
        }
        // Skipped while the tracker is in state 1. It also needs flag 67108864 and a holder on the
        // other team.
        if ((ent[10] & 67108864) != 0 && (targetSlot & 1) != team && LevelTracker.state != 1) {
            MatchController.offenceDelay = 10;
            // angle points from the holder to this entity, and delta is its circular distance from
            // the holder's ent[17]. offenceKind 2 needs delta strictly between 80 and 176 and a
            // random value in the lowest 5 of 64. That branch then records position, awarded team
            // and offender and plays sound 1.
            int angle = MathUtil.atan2Index(ent[0] - UnitAi.entities[targetSlot & 1][targetSlot >> 1][0], ent[1] - UnitAi.entities[targetSlot & 1][targetSlot >> 1][1]);
            int delta = MathUtil.circularDistance(UnitAi.entities[targetSlot & 1][targetSlot >> 1][17], angle);
            if (delta > 80 && delta < 176 && (MathUtil.nextRandom() & 63) < 5) {
                MatchController.offenceKind = 2;
                if ((UnitAi.teamState[team][0] & 2) == 2) {
                    // Column 6 of matchStats is raised only for teams with teamState bit 2.
                    UnitAi.matchStats[ent[45]][6]++;
                }
                MatchController.offenceX = ent[0];
                MatchController.offenceY = ent[1];
                MatchController.awardedTeam = team ^ 1;
                MatchController.offender = ent;
                MatchController.playSound(1);
            } else {
                MatchController.offenceKind = 1;
            }
            // Action 59 follows whichever offence kind was set.
            UnitAi.applyAction(ent, team, 0, 0, 59);
        }
        return false;
    }

    /**
     * Runs state 91 ahead of the countdown it shares with case 90. It starts an offence delay if
     * none is running. On flag 33554432 against a holder of the other team, it may set offence
     * kind 2 or 3 and update match stats. It then resolves contact with the holder and damps the
     * entity's velocity.
     */
    private static boolean updateSlideTackle(int[] ent, int team) {
        int angle;
        int delta;
        int targetSlot = UnitAi.ball[14];
        // While offenceDelay is above 0 the kind already set is kept. Otherwise kind 1 with a
        // delay of 10 is started.
        if (MatchController.offenceDelay <= 0) {
            MatchController.offenceKind = 1;
            MatchController.offenceDelay = 10;
        }
        if ((ent[10] & 33554432) != 0 && (targetSlot & 1) != team) {
            angle = MathUtil.atan2Index(ent[0] - UnitAi.entities[targetSlot & 1][targetSlot >> 1][0], ent[1] - UnitAi.entities[targetSlot & 1][targetSlot >> 1][1]);
            delta = MathUtil.circularDistance(UnitAi.entities[targetSlot & 1][targetSlot >> 1][17], angle);
            int rand = MathUtil.nextRandom() & 63;
            // The offence roll is skipped only when LevelTracker.getStatus() is 2 and the team has
            // teamState bit 2.
            if (LevelTracker.getStatus() != 2 || (UnitAi.teamState[team][0] & 2) == 0) {
                // delta above 50 with rand below 61 (61 of the 64 values) leads to an offence.
                // Otherwise column 5 is raised, but only for the team returned by getHumanTeam.
                if (delta > 50 && rand < 61) {
                    rand = MathUtil.nextRandom() & 63;
                    int bookedPlayers = 0;
                    // Counts the first 11 rows of matchStats whose column 7 is positive.
                    for (int k = 0; k < 11; k++) {
                        if (UnitAi.matchStats[k][7] > 0) {
                            bookedPlayers++;
                        }
                    }
                    // Kind 3 is chosen only with no injuryLock, fewer than 3 counted rows and a
                    // second roll below 55 − 5 × difficulty. Example: difficulty 2 gives a limit
                    // of 45, so 45 of 64 rolls give kind 3, and column 7 is raised for a bit 2
                    // team.
                    if (Counters.injuryLock != 0 || bookedPlayers >= 3 || rand >= 55 - Counters.difficulty * 5) {
                        MatchController.offenceKind = 2;
                    } else {
                        MatchController.offenceKind = 3;
                        if ((UnitAi.teamState[team][0] & 2) == 2) {
                            UnitAi.matchStats[ent[45]][7]++;
                        }
                    }
                    // Column 6 is raised for both kinds, and the offence position, awarded team,
                    // offender and sound 1 are set.
                    if ((UnitAi.teamState[team][0] & 2) == 2) {
                        UnitAi.matchStats[ent[45]][6]++;
                    }
                    MatchController.offenceX = ent[0];
                    MatchController.offenceY = ent[1];
                    MatchController.awardedTeam = team ^ 1;
                    MatchController.offender = ent;
                    MatchController.playSound(1);
                } else if (team == MatchController.getHumanTeam()) {
                    UnitAi.matchStats[ent[45]][5]++;
                }
            }
        }
        // Either flag 1024 or flag 33554432 counts as contact for the steps below.
        if ((ent[10] & 1024) != 0 || (ent[10] & 33554432) != 0) {
            if ((targetSlot & 1) != team && UnitAi.entities[targetSlot & 1][targetSlot >> 1][22] == 9) {
                // A holder with ent[27] of 4 or more gets action 0 and this entity begins its
                // turn. Returning here skips the velocity damping at the end.
                if (UnitAi.entities[targetSlot & 1][targetSlot >> 1][27] >= 4) {
                    UnitAi.applyAction(UnitAi.entities[targetSlot & 1][targetSlot >> 1], team ^ 1, 0, 0, 0);
                    UnitAi.beginTurn(ent, UnitAi.teamState[team], team);
                    return false;
                }
                // (random & 65535) % 100 gives 0–99, and 29 of those exceed 70. Action 81 is
                // applied and injuredPlayer set only if that roll passes and the holder's team has
                // teamState bit 2. It also needs offence kind 3, no injured player yet, holder
                // ent[43] at 0 and holder flag 16777216 clear. Otherwise the holder gets action
                // 72.
                if ((MathUtil.nextRandom() & 65535) % 100 > 70 && (UnitAi.teamState[targetSlot & 1][0] & 2) == 2 && MatchController.offenceKind == 3 && MatchController.injuredPlayer == null && UnitAi.entities[targetSlot & 1][targetSlot >> 1][43] == 0 && (UnitAi.entities[targetSlot & 1][targetSlot >> 1][10] & 16777216) == 0) {
                    MatchController.injuredPlayer = UnitAi.entities[targetSlot & 1][targetSlot >> 1];
                    UnitAi.applyAction(UnitAi.entities[targetSlot & 1][targetSlot >> 1], team ^ 1, 0, 0, 81);
                } else {
                    UnitAi.applyAction(UnitAi.entities[targetSlot & 1][targetSlot >> 1], team ^ 1, 0, 0, 72);
                }
                // The ball direction is set from this entity's ent[53], after beginTurn.
                UnitAi.beginTurn(ent, UnitAi.teamState[team], team);
                UnitAi.ball[15] = ent[53];
            } else if (UnitAi.entities[targetSlot & 1][targetSlot >> 1][22] != 9) {
                UnitAi.applyAction(UnitAi.entities[targetSlot & 1][targetSlot >> 1], targetSlot & 1, 0, 0, 9);
            }
        }
        // Velocity is damped to 230/256 each tick (for example 100 becomes 89), and ent[17]
        // follows the damped direction.
        ent[3] = (ent[3] * 230) >> 8;
        ent[4] = (ent[4] * 230) >> 8;
        ent[17] = MathUtil.atan2Index(ent[3], ent[4]);
        return false;
    }

    /**
     * Public per-tick entry for one entity. team selects the side, and teamFlags is passed on to
     * dispatchState, where only case 125 uses it. Some move endings return true early, skipping
     * both switches and the checks after them. Otherwise the method returns the handled value from
     * the two switches.
     */
    public static boolean updateEntity(int[] ent, short[] teamFlags, int team) {
        int type = ent[22];
        boolean handled = false;
        int side = team;
        // Codes 39–57 and 112–113 are moves read from five-int rows of UnitAi.moveTable. Offset 2
        // holds the action for the end of the move, offset 3 the action at the key frame (used
        // when non-negative) and offset 4 a flag word.
        if ((type >= 39 && type <= 57) || (type >= 112 && type <= 113)) {
            // Codes 39–57 map to rows 0–90, and 112 and 113 map to rows 90 and 95.
            int base = (ent[22] - 39) * 5;
            if (type >= 112 && type <= 113) {
                base = (18 + type - 112) * 5;
            }
            handled = true;
            // Flag 1 is set on every tick of a move.
            ent[10] |= 1;
            // While flag 8388608 is set, advanceStep drives the entity. When it returns true the
            // flag is cleared and the entity stops.
            if (UnitAi.hasFlag(ent[10], 8388608)) {
                ent[10] |= 1;
                if (UnitAi.advanceStep(ent)) {
                    ent[10] &= ~8388608;
                    UnitAi.stopMoving(ent);
                }
            }
            ent[24]--;
            // The end branch runs only on the tick when ent[24] reaches exactly 0 while ent[2] is
            // at or below 0.
            if (ent[24] == 0 && ent[2] <= 0) {
                // In game mode 4, row flag 64 only starts a 20-tick delayTimer if none is running,
                // and the move continues into the state switches.
                if (MatchController.gameMode == 4 && ((UnitAi.moveTable[base + 4] & 64) != 0)) {
                    if (MatchController.delayTimer <= 0) {
                        MatchController.delayTimer = 20;
                    }
                } else if ((UnitAi.moveTable[base + 4] & 132) != 0) {
                    // Row flags 128 or 4 (mask 132) end the move with event (1, 32) in modes 1 and
                    // 2. Then action 90 is applied with ent[23] forced to 29 when flag 2048 is
                    // set, else action 29.
                    if (MatchController.gameMode == 1 || MatchController.gameMode == 2) {
                        MatchController.applyEvent(1, 32, -1, -1);
                    }
                    if ((UnitAi.moveTable[base + 4] & 2048) != 0) {
                        // ent[23] is written after applyAction, so 29 stands whatever the call
                        // stored there, and the tick ends here.
                        UnitAi.applyAction(ent, team, 0, 0, 90);
                        ent[23] = 29;
                        return true;
                    }
                    // Unlike the other end branches, action 29 does not return, so the state
                    // switches still run this tick.
                    UnitAi.applyAction(ent, team, 0, 0, 29);
                } else {
                    UnitAi.applyAction(ent, team, 0, 0, UnitAi.moveTable[base + 2]);
                    return true;
                }
            } else if (ent[24] == PitchRenderer.animTable[ent[51]][3] && MatchController.eventKind == 2 && (UnitAi.ball[10] & 256) == 0) {
                // The key-frame branch above runs when ent[24] equals field 3 of the current
                // animation's row, and only while eventKind is 2 and ball flag 256 is clear. Mask
                // 53248 is 4096 | 16384 | 32768. Any of these clamps the velocity when ball flag
                // 64 is set, then clears every ball flag except 256.
                if ((UnitAi.moveTable[base + 4] & 53248) != 0) {
                    if ((UnitAi.ball[10] & 64) != 0) {
                        MatchController.clampBallVelocity();
                    }
                    UnitAi.ball[10] &= 256;
                }
                if ((UnitAi.moveTable[base + 4] & 4096) != 0) {
                    UnitAi.ball[5] += 512;
                }
                // Flag 16384 sets ball[4] from the cosine of ent[17], and ball[3] to 256 with the
                // sign of curves[1][9] − curves[1][0]. Flag 32768 does the same with the reversed
                // heading, half the scale and 384.
                if ((UnitAi.moveTable[base + 4] & 16384) != 0) {
                    UnitAi.ball[4] = MathUtil.sinTable[(ent[17] + 64) & 255] >> 8;
                    UnitAi.ball[3] = (UnitAi.curves[1][9] - UnitAi.curves[1][0] > 0 ? 1 : -1) * 256;
                }
                if ((UnitAi.moveTable[base + 4] & 32768) != 0) {
                    UnitAi.ball[4] = MathUtil.sinTable[(ent[17] + 64 + 128) & 255] >> 9;
                    UnitAi.ball[3] = (UnitAi.curves[1][9] - UnitAi.curves[1][0] > 0 ? 1 : -1) * 384;
                }
                if ((UnitAi.moveTable[base + 4] & 8192) != 0) {
                    UnitAi.beginTurn(ent, UnitAi.teamState[side], side);
                }
                // Mask 36864 is 32768 | 4096. The ball flags are cleared again after the velocity
                // writes and beginTurn.
                if ((UnitAi.moveTable[base + 4] & 36864) != 0) {
                    UnitAi.ball[10] &= 256;
                }
                // A negative offset-3 value means no key-frame action, and the move goes on to the
                // switches.
                if (UnitAi.moveTable[base + 3] >= 0) {
                    UnitAi.applyAction(ent, side, 0, 0, UnitAi.moveTable[base + 3]);
                    return true;
                }
            }
            // Row flag 128 acts on every tick of the move, not only at the key frame. The ball is
            // stopped, copyRangeFor is called, and ball flag 131072 and entity flag 8192 are set.
            if ((UnitAi.moveTable[base + 4] & 128) != 0) {
                UnitAi.stopMoving(UnitAi.ball);
                UnitAi.copyRangeFor(ent, UnitAi.ball, 0, 3);
                UnitAi.beginTurn(ent, UnitAi.teamState[side], side);
                UnitAi.ball[10] |= 131072;
                ent[10] |= 8192;
            }
        }
        // dispatchState runs first and its handled value feeds dispatchSecondaryState. The move
        // block's handled value enters dispatchState.
        boolean result = dispatchSecondaryState(ent, team, dispatchState(ent, teamFlags, team, handled));
        // Applies only to the host near receiver, only while ball flag 128 is set and targetIndex
        // is not 2.
        if (MatchController.hostNearReceiver != null && (UnitAi.ball[10] & 128) != 0 && ent == MatchController.hostNearReceiver && UnitAi.targetIndex != 2) {
            int dir = ent[53];
            int ySign = MathUtil.sinTable[(dir + 64) & 255] >> 16;
            int delta;
            // delta is the offside line of the team opposite currentTeam minus the entity's y,
            // multiplied by ySign. The block runs only for values from 1 to 3839.
            if ((delta = (MatchController.offsideLines[MatchController.currentTeam ^ 1] - ent[1]) * ySign) > 0 && delta < 3840) {
                // updateDefenderAI runs only for targetIndex 0, and targetIndex is tested again
                // after it.
                if (UnitAi.targetIndex == 0) {
                    MatchController.updateDefenderAI();
                }
                if (UnitAi.targetIndex != 2) {
                    // lineCrosser is set even when the entity is not moving.
                    MatchController.lineCrosser = ent;
                    if (ent[3] != 0 || ent[4] != 0) {
                        if (ent[22] == 1 || ent[22] == 106 || ent[22] == 71) {
                            // (teamState[side][1] & 64) < 32 holds exactly when bit 64 is clear,
                            // since the masked value is 0 or 64.
                            if (ent[51] != 51 && (UnitAi.teamState[side][1] & 64) < 32) {
                                UnitAi.forceAnimation(ent, 51);
                            }
                        }
                    }
                }
            }
        }
        // Stamina is floored at 0 after both switches have made their deductions. At 0, ent[39] is
        // capped at 180.
        Counters.stamina[ent[45]] = MathUtil.max(Counters.stamina[ent[45]], 0);
        if (Counters.stamina[ent[45]] == 0) {
            ent[39] = MathUtil.min(ent[39], 180);
        }
        return result;
    }

    /**
     * First switch on ent[22]. Cases that do not assign handled return the value received from
     * updateEntity, and unlisted codes change nothing. slot is ent[13], read before any case runs.
     */
    private static boolean dispatchState(int[] ent, short[] teamFlags, int team, boolean handled) {
        int side = team;
        int slot = ent[13];
        switch (ent[22]) {
            case 0:
                handled = updateWander(ent, team);
                break;
            // These states walk to their target with steerToward(2) and apply the stored next
            // action ent[23] on arrival. State 117 also keeps flag 2048 set every tick.
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 17:
            case 20:
            case 117:
                if (ent[22] == 117) {
                    ent[10] |= 2048;
                }
                if (UnitAi.steerToward(2, ent)) {
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                }
                break;
            case 9:
                handled = updateDribble(ent, team);
                break;
            // Case 10 branches on entity flag 1024 first. Teams with teamState bit 2 focus the
            // entity every tick.
            case 10:
                if ((UnitAi.teamState[side][0] & 2) == 2) {
                    UnitAi.setFocusedEntity(ent);
                }
                if ((ent[10] & 1024) == 0) {
                    if ((MatchController.inputFlags & 1) == 0) {
                        UnitAi.findTargetsFor(ent, false);
                    } else {
                        UnitAi.findTargetsFor(ent, true);
                    }
                    if ((UnitAi.ball[10] & 32) != 0) {
                        // With ent[24] run out and ball flag 1024 set, a bit 2 team entity outside
                        // slot 0 gets action 13 and focus. In either outcome the case ends here.
                        if (ent[24] <= 0 && (UnitAi.ball[10] & 1024) != 0) {
                            if ((UnitAi.teamState[side][0] & 2) == 2 && slot != 0) {
                                UnitAi.applyAction(ent, side, 0, 0, 13);
                                UnitAi.setFocusedEntity(ent);
                            }
                            break;
                        }
                        // Otherwise the entity stands still, counts ent[24] down and sets flag 1.
                        ent[24]--;
                        UnitAi.stopMoving(ent);
                        ent[10] |= 1;
                        // This branch needs four things: ball flag 8192, a pass flag in 3584 (512
                        // | 1024 | 2048), ent[27] at most 5, and either volleyFlag or order kind 5
                        // with time left for this entity.
                        if ((UnitAi.ball[10] & 8192) != 0 && (UnitAi.getPassFlags() & 3584) != 0 && ent[27] <= 5
                                && (MatchController.volleyFlag || UnitAi.getOrderKind() == 5 && UnitAi.getOrderTimer() > 0 && ent == UnitAi.orderEntity)) {
                            MatchController.specialMovesUsed++;
                            // Flag 512 is tested first and gives state 77, even when 2048 is also
                            // set. 2048 alone gives 96, and 65 remains when only 1024 is set.
                            int state = 65;
                            if ((UnitAi.getPassFlags() & 512) != 0) {
                                state = 77;
                            } else if ((UnitAi.getPassFlags() & 2048) != 0) {
                                state = 96;
                            }
                            UnitAi.applyAction(ent, side, 0, 0, state);
                            // The special-move counter was raised once above, and both volleyFlag
                            // and orderEntity are cleared after the start.
                            MatchController.volleyFlag = false;
                            UnitAi.orderEntity = null;
                            break;
                        }
                        // With ent[27] below 5 the animation is chosen from ball[2] and ent[40].
                        // At 5 or more nothing more happens this tick.
                        if (ent[27] < 5) {
                            if (UnitAi.ball[2] >= 384) {
                                // For a bit 2 team with ball flag 8192, the nearest opponent acts
                                // instead. If isqrt of distanceScaled, read right after
                                // findNearestPlayer, is at most 64, the opponent's position
                                // divided by 4 goes to curves[0][9..10] and it gets action 66.
                                if ((UnitAi.teamState[side][0] & 2) == 2 && (UnitAi.ball[10] & 8192) != 0) {
                                    int[] other = MatchController.findNearestPlayer(ent, side ^ 1, 0);
                                    if (MathUtil.isqrt(MatchController.distanceScaled) <= 64) {
                                        UnitAi.curves[0][9] = other[0] >> 2;
                                        UnitAi.curves[0][10] = other[1] >> 2;
                                        UnitAi.applyAction(other, side ^ 1, 0, 0, 66);
                                    }
                                    break;
                                }
                                UnitAi.forceAnimation(ent, 1);
                                break;
                            }
                            // ent[40] of 0 picks animation 18; any other value picks animation 2.
                            if (ent[40] == 0) {
                                UnitAi.forceAnimation(ent, 18);
                                break;
                            }
                            UnitAi.forceAnimation(ent, 2);
                        }
                        break;
                    }
                    // Without ball flag 32 the entity gets action 0 and both receiver references
                    // are cleared.
                    UnitAi.applyAction(ent, side, 0, 0, 0);
                    MatchController.farReceiver = null;
                    MatchController.receiverPlayer = null;
                    break;
                }
                // With flag 1024 the receivers are cleared, and the ball is released only when
                // ent[40] is 0.
                MatchController.farReceiver = null;
                MatchController.receiverPlayer = null;
                if (ent[40] == 0) {
                    UnitAi.releaseBall(ent);
                }
                break;
            // The arrival facing is set only for event bits 0x1000010: 64 when the entity is left
            // of x = 8471, otherwise 192, half a turn apart.
            case 11: {
                MatchController.activePlayer = ent;
                handled = true;
                if (UnitAi.steerToward(42, ent)) {
                    if ((MatchController.eventKind & 0x1000010) != 0) {
                        if (ent[0] < 8471) {
                            ent[17] = ent[16] = 64;
                        } else {
                            ent[17] = ent[16] = 192;
                        }
                    }
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                }
                // A pending effect is flushed and the flag cleared. Cases 12, 29 and 122 repeat
                // this step.
                if (MatchController.effectPending) {
                    MatchController.flushPending();
                    MatchController.effectPending = false;
                }
                break;
            }
            // Case 12 tests event kinds in a fixed order, and only the first match runs. Every
            // branch but the last acts only once a pass or shot request that it accepts is set.
            case 12: {
                MatchController.activePlayer = ent;
                handled = true;
                if (MatchController.effectPending) {
                    MatchController.flushPending();
                    MatchController.effectPending = false;
                }
                if ((MatchController.eventKind & 0x30) != 0) {
                    // The entity is turned toward the x midpoint only when the current team lacks
                    // teamState bit 2.
                    if ((UnitAi.teamState[MatchController.currentTeam][0] & 2) == 0) {
                        if (ent[0] < 8471) {
                            ent[17] = 64;
                            ent[16] = 64;
                        } else {
                            ent[17] = 192;
                            ent[16] = 192;
                        }
                    }
                    ent[50] = 0;
                    // The ball is placed 358 units behind the entity along ent[17], with ball[2]
                    // at 486, its direction equal to ent[17] and ball[5] zeroed.
                    UnitAi.ball[0] = ent[0] - ((MathUtil.sinTable[ent[17]] * 358) >> 16);
                    UnitAi.ball[1] = ent[1] - ((MathUtil.sinTable[(ent[17] + 64) & 0xFF] * 358) >> 16);
                    UnitAi.ball[2] = 486;
                    UnitAi.ball[15] = ent[17];
                    UnitAi.ball[5] = 0;
                    UnitAi.forceAnimation(ent, 35);
                    ent[10] |= 8192;
                    UnitAi.ball[10] |= 131072;
                    // findTargetsFor(true) runs every tick of this branch, before the request
                    // check.
                    UnitAi.findTargetsFor(ent, true);
                    if (!MatchController.nearPassRequested && !MatchController.farPassRequested) {
                        break;
                    }
                    UnitAi.applyAction(ent, side, UnitAi.ball[0], UnitAi.ball[1], 23);
                    MatchController.applyEvent(16, -1, -1, -1);
                    break;
                }
                if ((MatchController.eventKind & 0x4000100) != 0) {
                    UnitAi.forceAnimation(ent, 47);
                    ent[17] = ent[26];
                    if (!MatchController.nearPassRequested && !MatchController.farPassRequested) {
                        break;
                    }
                    UnitAi.applyAction(ent, side, UnitAi.ball[0], UnitAi.ball[1], 15);
                    MatchController.applyEvent(256, -1, -1, -1);
                    break;
                }
                // && binds tighter than ||, so this branch runs for eventKind 1 with sub-kind bit
                // 32, or for eventKind 536870912.
                if (MatchController.eventKind == 1 && (MatchController.eventSubKind & 32) != 0 || MatchController.eventKind == 536870912) {
                    // Flag 8192, ball flag 131072 and animation 11 are set only when animation 11
                    // is not already playing.
                    if (ent[51] != 11) {
                        ent[10] |= 8192;
                        UnitAi.ball[10] |= 131072;
                        UnitAi.forceAnimation(ent, 11);
                    }
                    ent[50] = 1;
                    ent[17] = ent[53];
                    UnitAi.ball[5] = 0;
                    // The ball sits half of ent[11] + ball[11] ahead of the entity along ent[53].
                    UnitAi.ball[0] = ent[0] + ((MathUtil.sinTable[ent[17]] * (ent[11] + UnitAi.ball[11])) >> 16) / 2;
                    UnitAi.ball[1] = ent[1] + ((MathUtil.sinTable[(ent[17] + 64) & 255] * (ent[11] + UnitAi.ball[11])) >> 16) / 2;
                    UnitAi.ball[2] = 358;
                    // ent[21] is raised only for the team from getHumanTeam, because &&
                    // short-circuits. The automatic request comes once its old value reaches 50,
                    // the 51st tick if it starts at 0, preferring the near receiver.
                    if (team == MatchController.getHumanTeam() && ent[21]++ >= 50) {
                        if (MatchController.nearReceiver != null) {
                            MatchController.nearPassRequested = true;
                        } else if (MatchController.receiverPlayer != null) {
                            MatchController.farPassRequested = true;
                        }
                    }
                    if (!MatchController.nearPassRequested && !MatchController.farPassRequested) {
                        break;
                    }
                    UnitAi.applyAction(ent, side, UnitAi.ball[0], UnitAi.ball[1], 30);
                    MatchController.applyEvent(256, -1, -1, -1);
                    break;
                }
                // Event bit 64 waits for a pass request, then applies action 18 and event (64,
                // 524288).
                if ((MatchController.eventKind & 64) != 0) {
                    ent[17] = ent[26];
                    if (!MatchController.nearPassRequested && !MatchController.farPassRequested) {
                        break;
                    }
                    UnitAi.applyAction(ent, side, UnitAi.ball[0], UnitAi.ball[1], 18);
                    MatchController.applyEvent(64, 524288, -1, -1);
                    break;
                }
                // Mask 12288 is 4096 | 8192. Here a shot request also counts, action 22 is skipped
                // when eventArg is 2048, and the event applied is eventArg itself.
                if ((MatchController.eventKind & 12288) != 0) {
                    ent[17] = ent[26];
                    if (!MatchController.nearPassRequested && !MatchController.farPassRequested && !MatchController.shotRequested) {
                        break;
                    }
                    if (MatchController.eventArg != 2048) {
                        UnitAi.applyAction(ent, side, UnitAi.ball[0], UnitAi.ball[1], 22);
                    }
                    MatchController.applyEvent(MatchController.eventArg, -1, -1, -1);
                    break;
                }
                // For eventKind exactly 2048 only a shot request acts, with action 22 and event
                // 4096.
                if (MatchController.eventKind == 2048) {
                    if (MatchController.shotRequested) {
                        UnitAi.applyAction(ent, side, UnitAi.ball[0], UnitAi.ball[1], 22);
                        MatchController.applyEvent(4096, -1, -1, -1);
                    }
                    break;
                }
                if ((MatchController.eventKind & 1024) != 0) {
                    // Teams without teamState bit 2 wait while the post-decremented ent[24] was
                    // above 0. Bit 2 teams go on at once and act when a shot is requested.
                    if ((UnitAi.teamState[side][0] & 2) != 2 && ent[24]-- > 0) {
                        break;
                    }
                    ent[17] = ent[26];
                    if (MatchController.shotRequested) {
                        MatchController.playSound(1);
                        UnitAi.applyAction(ent, side, UnitAi.ball[0], UnitAi.ball[1], 63);
                        MatchController.applyEvent(1024, 65536, -1, -1);
                    }
                    break;
                }
                // eventKind 4194304 also waits for a shot, then applies ent[23] and event
                // eventArg.
                if (MatchController.eventKind == 4194304) {
                    ent[17] = ent[26];
                    if (MatchController.shotRequested) {
                        UnitAi.applyAction(ent, side, UnitAi.ball[0], UnitAi.ball[1], ent[23]);
                        MatchController.applyEvent(MatchController.eventArg, -1, -1, -1);
                    }
                    break;
                }
                // With no matching event the entity only faces ent[26].
                ent[17] = ent[26];
                break;
            }
            case 16: {
                // 603979776 is 536870912 | 67108864. With neither bit in eventKind and ball flag
                // 32 set, the entity gets action 0.
                if ((MatchController.eventKind & 603979776) == 0 && (UnitAi.ball[10] & 32) != 0) {
                    UnitAi.applyAction(ent, side, 0, 0, 0);
                }
                break;
            }
            case 26:
                handled = updateKeeper(ent, team);
                break;
            case 27:
                handled = updateKeeperOut(ent, team);
                break;
            case 28: {
                UnitAi.stopMoving(ent);
                // When the count runs out, action 29 is chosen only if ball flag 128 is set and
                // ball[14] names this entity's team and slot. Otherwise action 26 is chosen.
                if (--ent[24] <= 0) {
                    int holderSlot = UnitAi.ball[14];
                    if ((UnitAi.ball[10] & 128) != 0 && (holderSlot & 1) == side && holderSlot >> 1 == ent[13]) {
                        UnitAi.applyAction(ent, side, 0, 0, 29);
                    } else {
                        UnitAi.applyAction(ent, side, 0, 0, 26);
                    }
                }
                // With ent[27] at most 2 during eventKind 2, the entity begins its turn and stops
                // the ball each tick. Event (1, 32, 536870912) is skipped in modes 3 and 4 and in
                // mode 1 with index 4.
                if (ent[27] <= 2 && MatchController.eventKind == 2) {
                    UnitAi.beginTurn(ent, UnitAi.teamState[side], side);
                    UnitAi.stopMoving(UnitAi.ball);
                    if (MatchController.gameMode != 3 && MatchController.gameMode != 4 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4)) {
                        MatchController.applyEvent(1, 32, 536870912, -1);
                    }
                }
                handled = true;
                break;
            }
            // Keeps the ball at distance ent[11] in front of the entity every tick, with ball[2]
            // at 358, entity flag 8192 and ball flag 131072 set.
            case 29: {
                MatchController.activePlayer = ent;
                if (ent[51] != 11) {
                    UnitAi.forceAnimation(ent, 11);
                }
                ent[10] |= 8192;
                UnitAi.ball[10] |= 131072;
                UnitAi.ball[5] = 0;
                // heading snapped to one of eight directions
                int dir = (ent[17] + 16) & 224;
                UnitAi.ball[0] = ent[0] + ((MathUtil.sinTable[dir] * ent[11]) >> 16);
                UnitAi.ball[1] = ent[1] + ((MathUtil.sinTable[(dir + 64) & 255] * ent[11]) >> 16);
                UnitAi.ball[2] = 358;
                UnitAi.ball[5] = 0;
                // ent[24] is decremented on every tick. steerToward(10) is called only once the
                // count is out and the event matches, because && stops at the first false test.
                if (--ent[24] <= 0 && (MatchController.eventKind == 1 && MatchController.eventSubKind == 32 || MatchController.eventKind == 536870912) && UnitAi.steerToward(10, ent)) {
                    MatchController.applyEvent(536870912, -1, 2, -1);
                }
                if (MatchController.effectPending) {
                    MatchController.flushPending();
                    MatchController.effectPending = false;
                }
                break;
            }
            case 31: {
                // The window limit defaults to 5. When ent[23] names an action other than 0 or 26,
                // that action's animation from actionTable (four ints per action) sets the limit.
                // It is field 4 minus field 3 minus 1, for example 14 − 6 − 1 = 7.
                int limit = 5;
                if (ent[23] != 0 && ent[23] != 26) {
                    int anim = UnitAi.actionTable[ent[23] * 4];
                    if (anim > 0 && PitchRenderer.animTable[anim][3] > 0) {
                        limit = PitchRenderer.animTable[anim][4] - PitchRenderer.animTable[anim][3];
                        limit--;
                    }
                }
                if ((UnitAi.ball[10] & 64) == 0) {
                    UnitAi.applyAction(ent, side, 0, 0, 26);
                } else {
                    // On the curve this estimates the ticks until the ball arrives from its progress
                    // `ball[3]` and step `ball[4]`. The +1 keeps the divisor from being 0
                    // when the step is 0. For example, 56 and 39 give 200 / 40 = 5.
                    int ftime = (256 - UnitAi.ball[3]) / (UnitAi.ball[4] + 1);
                    int bonus = 0;
                    // Moves 39–58 add one tick of slack when their row has flag 65536.
                    if (ent[23] >= 39 && ent[23] <= 58) {
                        int base = (ent[23] - 39) * 5;
                        if ((UnitAi.moveTable[base + 4] & 65536) != 0) {
                            bonus = 1;
                        }
                    }
                    // ent[23] fires once the estimated arrival plus the slack fits in the window,
                    // so an earlier estimate waits.
                    if (ftime + bonus <= limit) {
                        UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                    }
                }
                break;
            }
            // Entities other than the two host receivers get action 1 toward (ent[18], ent[19]).
            // The hosts move by ball distance instead.
            case 36: {
                if (ent != MatchController.hostNearReceiver && ent != MatchController.hostFarReceiver) {
                    UnitAi.applyAction(ent, side, ent[18], ent[19], 1);
                }
                if (ent == MatchController.hostNearReceiver || ent == MatchController.hostFarReceiver) {
                    int ballDist = ent[27];
                    int heading = ent[26];
                    // Above 13 the host's destination is 5/256 of the sine values ahead along its
                    // heading, and below 9 it is the same distance behind. From 9 to 13 the
                    // destination is left alone. ent[48] is reset to 20 on each host tick.
                    if (ballDist > 13) {
                        UnitAi.setDestinationFor(ent, ent[0] + (MathUtil.sinTable[heading & 0xFF] * 5 >> 8), ent[1] + (MathUtil.sinTable[(heading + 64) & 0xFF] * 5 >> 8));
                        UnitAi.forceAnimation(ent, 16);
                    }
                    if (ballDist < 9) {
                        UnitAi.setDestinationFor(ent, ent[0] - (MathUtil.sinTable[heading & 0xFF] * 5 >> 8), ent[1] - (MathUtil.sinTable[(heading + 64) & 0xFF] * 5 >> 8));
                        UnitAi.forceAnimation(ent, 27);
                    }
                    ent[48] = 20;
                }
                if (UnitAi.steerToward(10, ent)) {
                    UnitAi.stopMoving(ent);
                    UnitAi.forceAnimation(ent, 0);
                }
                break;
            }
            case 58: {
                ent[24]--;
                if (--ent[24] <= 0) {
                    UnitAi.applyAction(ent, side, 0, 0, 26);
                }
                BattleFormations.computeTarget(side, ent);
                if (UnitAi.steerToward(9, ent) || (UnitAi.ball[10] & 256) != 0 || MatchController.eventKind != 2) {
                    UnitAi.stopMoving(ent);
                    UnitAi.forceAnimation(ent, 55);
                }
                // The ball's position is clamped to x 0–16942 and y 0–32015 first, so the heading
                // points at the nearest in-range point when the ball is outside.
                int targetX = MathUtil.max(MathUtil.min(UnitAi.ball[0], 16942), 0);
                int targetY = MathUtil.max(MathUtil.min(UnitAi.ball[1], 32015), 0);
                ent[16] = ent[17] = MathUtil.atan2Index(targetX - ent[0], targetY - ent[1]);
                break;
            }
            case 71: {
                // On arrival ent[23] is applied. Otherwise the walk target ent[14..15] is
                // refreshed only when (ent[18], ent[19]) is more than 256 units from it (65536 is
                // 256 squared).
                if (UnitAi.steerToward(2, ent)) {
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                } else {
                    int dx = ent[18] - ent[14];
                    int dy = ent[19] - ent[15];
                    if (dx * dx + dy * dy > 65536) {
                        ent[14] = ent[18];
                        ent[15] = ent[19];
                    }
                }
                break;
            }
            case 73:
                // The first arrival with ent[14] at 0 only sets ent[14] to −5120. A later arrival
                // moves the entity to (0, −32015) and applies action 84. Without arrival, control
                // falls through to case 116.
                if (UnitAi.steerToward(2, ent)) {
                    if (ent[14] == 0) {
                        ent[14] = -5120;
                        break;
                    }
                    ent[0] = 0;
                    ent[1] = -32015;
                    UnitAi.applyAction(ent, side, 0, 0, 84);
                    break;
                }
                // falls through
            case 116: {
                // With flag 1024 the entity only begins its turn; the crossing test below runs
                // only without it.
                if ((ent[10] & 1024) != 0) {
                    UnitAi.beginTurn(ent, UnitAi.teamState[side], side);
                } else {
                    // These four points make the ball's path over 40 ticks and a short segment
                    // across the entity's heading. Dividing by 256 keeps the products in
                    // `intersectLines` within int range. If the segments do not cross, the entity
                    // gives up (state 34).
                    MathUtil.lineEnds[0][0] = UnitAi.ball[0] >> 8;
                    MathUtil.lineEnds[0][1] = UnitAi.ball[1] >> 8;
                    MathUtil.lineEnds[1][0] = (UnitAi.ball[0] + UnitAi.ball[3] * 40) >> 8;
                    MathUtil.lineEnds[1][1] = (UnitAi.ball[1] + UnitAi.ball[4] * 40) >> 8;
                    // The third and fourth points lie on either side of (ent[14], ent[15]), a
                    // quarter turn either way from ent[26]. The +64 in each y index turns the sine
                    // into the cosine of the x index's angle.
                    MathUtil.lineEnds[2][0] = (ent[14] + ((MathUtil.sinTable[(ent[26] - 64) & 0xFF] * 2) >> 8)) >> 8;
                    MathUtil.lineEnds[2][1] = (ent[15] + ((MathUtil.sinTable[(ent[26] - 64 + 64) & 0xFF] * 2) >> 8)) >> 8;
                    MathUtil.lineEnds[3][0] = (ent[14] + ((MathUtil.sinTable[(ent[26] + 64) & 0xFF] * 2) >> 8)) >> 8;
                    MathUtil.lineEnds[3][1] = (ent[15] + ((MathUtil.sinTable[(ent[26] + 64 + 64) & 0xFF] * 2) >> 8)) >> 8;
                    if (!MathUtil.intersectLines(false)) {
                        UnitAi.applyAction(ent, side, 0, 0, 34);
                    } else if (UnitAi.steerToward(2, ent)) {
                        // After a crossing, arrival with pursuitSteps below 0 gives action 10.
                        if (UnitAi.pursuitSteps < 0) {
                            UnitAi.applyAction(ent, side, 0, 0, 10);
                        }
                    }
                    // Action 0 is applied after the other checks whenever currentTeam is not this
                    // side, even if action 34 or 10 was applied this tick.
                    if (MatchController.currentTeam != side) {
                        UnitAi.applyAction(ent, side, 0, 0, 0);
                    }
                }
                break;
            }
            // State 82, like 127, steers with mask 514 and applies action 0 on arrival.
            case 82:
                handled = true;
                if (UnitAi.steerToward(514, ent)) {
                    UnitAi.applyAction(ent, side, 0, 0, 0);
                }
                break;
            case 85: {
                int dx = 0;
                int dy = 0;
                // ent[6] rises by 32 per tick while at or below 300, so it tops out between 301
                // and 332. Bit 2 teams pay 16 stamina per tick.
                if (ent[6] <= 300) {
                    ent[6] += 32;
                }
                if ((UnitAi.teamState[team][0] & 2) == 2) {
                    Counters.stamina[ent[45]] -= 16;
                }
                // The branch needs ball flag 128 and ball[14] naming this slot and side.
                if ((UnitAi.ball[10] & 128) != 0 && UnitAi.ball[14] >> 1 == slot && (UnitAi.ball[14] & 1) == side) {
                    if ((ent[10] & 1024) != 0) {
                        // On flag 1024, the charge renews action 85 only for the focused entity;
                        // otherwise the entity begins its turn.
                        if (MatchController.chargeFlag && ent == UnitAi.focusedEntity) {
                            UnitAi.applyAction(ent, side, 0, 0, 85);
                        } else {
                            UnitAi.beginTurn(ent, UnitAi.teamState[side], side);
                        }
                    }
                    // Without the charge the entity gets action 9, unless flag 16384 is set or its
                    // state is 37 or 38. ent[48] is decremented each tick in this branch.
                    if (!MatchController.chargeFlag && (ent[10] & 16384) == 0 && ent[22] != 37 && ent[22] != 38) {
                        UnitAi.applyAction(ent, side, 0, 0, 9);
                    }
                    ent[48]--;
                } else {
                    // Otherwise, bit 2 teams choose 85 while charging, 13 for the focused entity
                    // and 0 for the rest; other teams get 0. The heading then leads the ball by
                    // ten ticks, as in updateChase.
                    if ((UnitAi.teamState[side][0] & 2) == 2) {
                        if (MatchController.chargeFlag) {
                            UnitAi.applyAction(ent, side, 0, 0, 85);
                        } else if (ent == UnitAi.focusedEntity) {
                            UnitAi.applyAction(ent, side, 0, 0, 13);
                        } else {
                            UnitAi.applyAction(ent, side, 0, 0, 0);
                        }
                    } else {
                        UnitAi.applyAction(ent, side, 0, 0, 0);
                    }
                    dx = UnitAi.ball[0] + UnitAi.ball[3] * 10 - ent[0];
                    dy = UnitAi.ball[1] + UnitAi.ball[4] * 10 - ent[1];
                    ent[16] = MathUtil.atan2Index(dx, dy);
                }
                // && binds tighter than ||, so the near-pass request counts only for the current
                // team. tackleLock, a shot request or a far-pass request stop the charge for any
                // team. dx and dy stay 0 when the first branch ran.
                if (MatchController.currentTeam == team && MatchController.nearPassRequested || MatchController.tackleLock || MatchController.shotRequested || MatchController.farPassRequested) {
                    MatchController.chargeFlag = false;
                    UnitAi.applyAction(ent, team, dx, dy, 9);
                }
                break;
            }
            case 99: {
                handled = true;
                // While the entity at scorerIndex is in state 100, this entity follows its
                // position and gets action 107 on arrival. Otherwise it stops at its own target in
                // animation 0.
                if (UnitAi.entities[side][UnitAi.scorerIndex][22] == 100) {
                    ent[14] = UnitAi.entities[side][UnitAi.scorerIndex][0];
                    ent[15] = UnitAi.entities[side][UnitAi.scorerIndex][1];
                    if (UnitAi.steerToward(2, ent)) {
                        UnitAi.applyAction(ent, side, 0, 0, 107);
                    }
                } else if (UnitAi.steerToward(2, ent)) {
                    UnitAi.stopMoving(ent);
                    UnitAi.forceAnimation(ent, 0);
                }
                break;
            }
            case 100: {
                handled = true;
                // The entity stops when ent[50] equals field 6 of animation 44 minus 1.
                if (ent[50] == PitchRenderer.animTable[44][6] - 1) {
                    UnitAi.stopMoving(ent);
                }
                break;
            }
            case 101: {
                handled = true;
                int[] nearestMate;
                // On arrival the entity gets action 100. Until then, the nearest teammate, unless
                // already in state 99 or in slot 0, gets action 99 toward this entity's target.
                // nextState is set to 25 each tick.
                if (UnitAi.steerToward(514, ent)) {
                    UnitAi.applyAction(ent, side, 0, 0, 100);
                } else {
                    nearestMate = MatchController.findNearestPlayer(ent, side, 0);
                    if (nearestMate[22] != 99 && nearestMate[13] != 0) {
                        UnitAi.applyAction(nearestMate, side, ent[14], ent[15], 99);
                    }
                    MatchController.nextState = 25;
                }
                break;
            }
            case 118:
            case 120: {
                ent[10] |= 2048;
                ent[17] = ent[26];
                // When the count runs out, animation 27 (state 118) or 28 (state 120) starts and
                // ent[24] is reloaded with 64. Animation 0 returns once the count falls below 56,
                // so the other animation holds while ent[24] is from 64 down to 56.
                if (--ent[24] <= 0) {
                    if (ent[22] == 118) {
                        UnitAi.forceAnimation(ent, 27);
                    } else {
                        UnitAi.forceAnimation(ent, 28);
                    }
                    ent[24] = 64;
                } else if (ent[24] < 56) {
                    UnitAi.forceAnimation(ent, 0);
                }
                // During eventKind 2, with ball flags 32 and 8192 (mask 8224) both clear, ent[23]
                // is applied.
                if (MatchController.eventKind == 2 && (UnitAi.ball[10] & 8224) == 0) {
                    UnitAi.applyAction(ent, 0, 0, 0, ent[23]);
                }
                break;
            }
            case 121:
                if (UnitAi.steerToward(2, ent)) {
                    UnitAi.forceAnimation(ent, 0);
                    ent[3] = 0;
                    ent[4] = 0;
                }
                break;
            case 122:
                // Action 123 and sound 2 follow once the first value of the decoyEntities row at
                // statusCode is 0 or below.
                if (UnitAi.decoyEntities[UnitAi.statusCode][0] <= 0) {
                    UnitAi.applyAction(ent, team, 0, 0, 123);
                    MatchController.playSound(2);
                }
                if (MatchController.effectPending) {
                    MatchController.flushPending();
                    MatchController.effectPending = false;
                }
                break;
            case 123:
                if (UnitAi.steerToward(2, ent)) {
                    // The target is reset to the current position after ent[23] is applied.
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                    ent[18] = ent[0];
                    ent[19] = ent[1];
                }
                break;
            case 124: {
                ent[10] |= 1;
                // Mask 1034 is tested only after mask 42 reports arrival. Both must hold before
                // velocity is zeroed and both headings take ent[26].
                if (UnitAi.steerToward(42, ent)) {
                    if (UnitAi.steerToward(1034, ent)) {
                        ent[3] = ent[4] = 0;
                        ent[17] = ent[16] = ent[26];
                    }
                }
                // Post-decrement: the check sees the old value, so a count of 0 is acted on and
                // ent[24] then becomes −1.
                if (ent[24]-- <= 0) {
                    // The arrival estimate is read only for a marked ball, whose step is not a
                    // free ball's velocity.
                    if ((UnitAi.ball[10] & 8192) == 0) {
                        UnitAi.applyAction(ent, side, 0, 0, 26);
                    } else if ((256 - UnitAi.ball[3]) / (UnitAi.ball[4] + 1) <= 2) {
                        // Example: ball[3] = 250 and ball[4] = 2 give 6 / 3 = 2, so ent[23] fires.
                        // With 240 and 2 the result is 16 / 3 = 5, so the entity waits and
                        // re-checks next tick.
                        UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                    }
                }
                break;
            }
            case 125: {
                // As in updateParry, flags 1 and 0x8000000 are kept set and mask 522 steering runs
                // each tick.
                ent[10] |= 0x8000001;
                UnitAi.steerToward(522, ent);
                // On contact the block runs once. It begins the turn with the teamFlags parameter,
                // sets ent[23] to 29, which blocks a repeat, and sets entity flag 8192 and ball
                // flag 131072.
                if (ent[23] != 29 && (ent[10] & 1024) != 0) {
                    UnitAi.beginTurn(ent, teamFlags, team);
                    ent[23] = 29;
                    UnitAi.ball[10] |= 131072;
                    ent[10] |= 8192;
                }
                // ent[2] of 0 forces animation 11; otherwise both headings take ent[26].
                if (ent[2] == 0) {
                    UnitAi.forceAnimation(ent, 11);
                } else {
                    ent[17] = ent[16] = ent[26];
                }
                // When the count runs out ent[23] is applied, followed by event (1, 32) when it
                // was 29.
                if (--ent[24] <= 0) {
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                    if (ent[23] == 29) {
                        MatchController.applyEvent(1, 32, -1, -1);
                    }
                }
                break;
            }
            case 126:
                updateParry(ent, team);
                handled = true;
                break;
            case 127:
                handled = true;
                if (UnitAi.steerToward(514, ent)) {
                    UnitAi.applyAction(ent, side, 0, 0, 0);
                }
                break;
            case 128: {
                handled = true;
                // Velocity is scaled by friction/512 on a tick when ent[50] equals field 6 of the
                // current animation plus 2.
                if (ent[50] == PitchRenderer.animTable[ent[51]][6] + 2) {
                    ent[3] = (ent[3] * MatchController.friction) >> 9;
                    ent[4] = (ent[4] * MatchController.friction) >> 9;
                }
                break;
            }
            case 129: {
                handled = true;
                int[] nearestMate;
                // Same as state 101, but applies action 128 on arrival.
                if (UnitAi.steerToward(514, ent)) {
                    UnitAi.applyAction(ent, side, 0, 0, 128);
                } else {
                    nearestMate = MatchController.findNearestPlayer(ent, side, 0);
                    if (nearestMate[22] != 99 && nearestMate[13] != 0) {
                        UnitAi.applyAction(nearestMate, side, ent[14], ent[15], 99);
                    }
                    MatchController.nextState = 25;
                }
                break;
            }
            default:
                break;
        }
        return handled;
    }

    /**
     * Second switch on ent[22], read after dispatchState, so a code set there is handled here in
     * the same tick. type keeps this value for cases 77, 96 and 90 even after a case changes
     * ent[22].
     */
    private static boolean dispatchSecondaryState(int[] ent, int team, boolean handled) {
        int type = ent[22];
        int side = team;
        switch (ent[22]) {
            case 13:
                handled = updateChase(ent, team);
                break;
            case 14:
                // Plain countdown: ent[23] is applied when ent[24] reaches 0 or below.
                if (--ent[24] <= 0) {
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                }
                break;
            case 15: {
                handled = true;
                UnitAi.steerToward(12, ent);
                if ((ent[10] & 1024) != 0) {
                    // Records the taker as holder before any pass. `enterState` and `startShot` read
                    // `ball[14]`.
                    UnitAi.ball[14] = ent[13] << 1 | team;
                    // A pass request is cleared even if its receiver is null. With no request the
                    // ball is released, action 26 is applied and event 2 follows. nearReceiver is
                    // cleared whichever way the contact branch goes.
                    if (MatchController.nearPassRequested) {
                        if (MatchController.nearReceiver != null) {
                            UnitAi.enterState(ent, MatchController.nearReceiver, 1, 2);
                        }
                        MatchController.nearPassRequested = false;
                    } else if (MatchController.farPassRequested) {
                        if (MatchController.farReceiver != null) {
                            UnitAi.enterState(ent, MatchController.farReceiver, 4, 2);
                        }
                        MatchController.farPassRequested = false;
                    } else {
                        UnitAi.releaseBall(ent);
                        UnitAi.applyAction(ent, side, 0, 0, 26);
                        MatchController.applyEvent(2, -1, -1, -1);
                    }
                    MatchController.nearReceiver = null;
                }
                break;
            }
            case 18: {
                // nextState is set to 4 on every tick of this state, before contact.
                MatchController.nextState = 4;
                handled = true;
                UnitAi.steerToward(76, ent);
                if ((ent[10] & 1024) != 0) {
                    UnitAi.ball[14] = ent[13] << 1 | team;
                    // distanceScaled is read right after findNearestPlayer for the aim point.
                    MatchController.hostNearReceiver = MatchController.findNearestPlayer(MatchController.aimPoint, MatchController.currentTeam, 0);
                    // saveRoll holds when a 0–99 roll exceeds 2 × ent[35]; for ent[35] = 30 that
                    // is 39 of the 100 values.
                    boolean saveRoll = MathUtil.abs(MathUtil.nextRandom() % 100) > ent[35] << 1;
                    boolean kickerNear = false;
                    int targetType;
                    int[] target;
                    // Below 512 the nearest player is the target, with type 32. Below 35878920,
                    // unless the nearest is the kicker, the aim point is the target with type 8.
                    // Otherwise the aim point is the target with type 32.
                    if (MatchController.distanceScaled < 512) {
                        target = MatchController.hostNearReceiver;
                        targetType = 32;
                    } else if (MatchController.hostNearReceiver != ent && MatchController.distanceScaled < 35878920) {
                        targetType = 8;
                        target = MatchController.aimPoint;
                    } else {
                        targetType = 32;
                        target = MatchController.aimPoint;
                    }
                    int dx = ent[0] - target[0];
                    int dy = ent[1] - target[1];
                    // The squared distance is compared with 31892373, between 5647 and 5648
                    // squared. A kicker inside it sets kickerNear. Otherwise saveRoll is cancelled
                    // when slot 0 of the other side is also farther than that from the target.
                    if (dx * dx + dy * dy < 31892373) {
                        kickerNear = true;
                    } else {
                        dx = UnitAi.entities[side ^ 1][0][0] - target[0];
                        dy = UnitAi.entities[side ^ 1][0][1] - target[1];
                        if (dx * dx + dy * dy > 31892373) {
                            saveRoll = false;
                        }
                    }
                    // kickerNear forces type 1. A surviving saveRoll replaces the type with
                    // planRetreatFor's result and the target with the aim point. Otherwise
                    // pickArcFor's bits are ORed into the type.
                    if (kickerNear) {
                        targetType = 1;
                    } else if (saveRoll) {
                        targetType = UnitAi.planRetreatFor(side ^ 1, false);
                        target = MatchController.aimPoint;
                    } else {
                        targetType |= UnitAi.pickArcFor(target);
                    }
                    UnitAi.enterState(ent, target, targetType, -1);
                }
                break;
            }
            case 21:
                // During eventKind 2 the entity gets action 0. Otherwise it walks to its target
                // and stops, facing ent[26].
                if (MatchController.eventKind == 2) {
                    UnitAi.applyAction(ent, side, 0, 0, 0);
                    break;
                }
                if (UnitAi.steerToward(2, ent)) {
                    ent[17] = ent[26];
                    UnitAi.stopMoving(ent);
                }
                break;
            case 22: {
                handled = true;
                UnitAi.steerToward(2, ent);
                if ((ent[10] & 1024) != 0) {
                    UnitAi.ball[14] = ent[13] << 1 | team;
                    // Shot is checked first, then kickRequested, then either pass request. Event 2
                    // is applied on every contact tick, whichever branch ran, even with no
                    // request.
                    if (MatchController.shotRequested) {
                        UnitAi.startShot(ent);
                        MatchController.shotRequested = false;
                        MatchController.shotFromSetPiece = true;
                    } else if (MatchController.kickRequested) {
                        // The receiver is the entity of currentTeam at slot activePlayer[25] >> 1.
                        MatchController.hostNearReceiver = UnitAi.entities[MatchController.currentTeam][MatchController.activePlayer[25] >> 1];
                        UnitAi.enterState(ent, MatchController.hostNearReceiver, 2, 2);
                        MatchController.kickRequested = false;
                    } else if (MatchController.nearPassRequested || MatchController.farPassRequested) {
                        MatchController.hostNearReceiver = MatchController.findNearestPlayer(MatchController.aimPoint, MatchController.currentTeam, 0);
                        // Below 512 the nearest player is passed to, and the ternary yields type 1
                        // there. Below 35878920 the aim point gets type 12. Otherwise a shot
                        // starts and all requests are cleared.
                        if (MatchController.distanceScaled < 512) {
                            UnitAi.enterState(ent, MatchController.hostNearReceiver, MatchController.distanceScaled > 1536 ? 4 : 1, 2);
                        } else if (MatchController.hostNearReceiver != ent && MatchController.distanceScaled < 35878920) {
                            UnitAi.enterState(ent, MatchController.aimPoint, 12, -1);
                        } else {
                            UnitAi.startShot(ent);
                            MatchController.shotRequested = false;
                            MatchController.shotFromSetPiece = true;
                            MatchController.nearPassRequested = false;
                            MatchController.farPassRequested = false;
                        }
                    }
                    MatchController.applyEvent(2, -1, -1, -1);
                }
                break;
            }
            case 23:
                // Each tick the facing is set by which side of x = 8471 the entity is on.
                ent[24]--;
                if (ent[0] < 8471) {
                    ent[17] = 64;
                    ent[16] = 64;
                } else {
                    ent[17] = 192;
                    ent[16] = 192;
                }
                // At field 3 of the animation, entity flag 8192 and ball flag 131072 clear.
                // launchPass sends the ball with type 4 to the entity named by ent[25], and that
                // receiver gets action 10.
                if (ent[24] == PitchRenderer.animTable[ent[51]][3]) {
                    ent[10] &= ~8192;
                    UnitAi.ball[10] &= ~131072;
                    int[] receiver = UnitAi.entities[ent[25] & 1][ent[25] >> 1];
                    UnitAi.launchPass(UnitAi.ball, receiver, 4);
                    UnitAi.applyAction(receiver, ent[25] & 1, 0, 0, 10);
                    MatchController.nearPassRequested = false;
                    MatchController.farPassRequested = false;
                }
                // Before that frame the ball is pinned to the entity's position, with ball[2] at
                // 486 and ball[5] at 0.
                if (ent[24] > PitchRenderer.animTable[ent[51]][3]) {
                    ent[10] |= 8192;
                    UnitAi.ball[10] |= 131072;
                    UnitAi.ball[0] = ent[0];
                    UnitAi.ball[1] = ent[1];
                    UnitAi.ball[2] = 486;
                    UnitAi.ball[5] = 0;
                }
                // ent[23] fires only when ent[24] equals exactly 0.
                if (ent[24] == 0) {
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                }
                break;
            case 24:
            case 25:
                // States 24 and 25 only keep ent[17] equal to ent[26].
                ent[17] = ent[26];
                break;
            case 30: {
                int dx = 0;
                int dy = 0;
                // The kicker turns toward the requested receiver each tick, and the near request
                // is tested first.
                if (MatchController.nearPassRequested) {
                    if (MatchController.nearReceiver != null) {
                        dx = MatchController.nearReceiver[0] - ent[0];
                        dy = MatchController.nearReceiver[1] - ent[1];
                    }
                } else if (MatchController.farPassRequested && MatchController.farReceiver != null) {
                    dx = MatchController.farReceiver[0] - ent[0];
                    dy = MatchController.farReceiver[1] - ent[1];
                }
                ent[17] = MathUtil.atan2Index(dx, dy) & 0xFF;
                ent[24]--;
                // At field 3 the holder becomes this entity and entity flag 8192 and ball flag
                // 131072 clear. The near receiver gets action 10 before launchPass. The far
                // receiver gets it after launchPass, with team −1.
                if (ent[24] == PitchRenderer.animTable[ent[51]][3]) {
                    UnitAi.ball[14] = ent[13] << 1 | team;
                    ent[10] &= ~8192;
                    UnitAi.ball[10] &= ~131072;
                    if (MatchController.nearPassRequested) {
                        if (MatchController.nearReceiver != null) {
                            UnitAi.applyAction(MatchController.nearReceiver, side, 0, 0, 10);
                            UnitAi.launchPass(UnitAi.ball, MatchController.nearReceiver, 1);
                        }
                        MatchController.nearPassRequested = false;
                    } else if (MatchController.farPassRequested) {
                        if (MatchController.farReceiver != null) {
                            UnitAi.launchPass(UnitAi.ball, MatchController.farReceiver, 4);
                            UnitAi.applyAction(MatchController.farReceiver, -1, 0, 0, 10);
                        }
                        MatchController.farPassRequested = false;
                    }
                    // Event 2, ent[23] and the clearing of both requests and nearReceiver happen
                    // on that frame even when no receiver was set.
                    MatchController.applyEvent(2, -1, -1, -1);
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                    MatchController.nearPassRequested = false;
                    MatchController.farPassRequested = false;
                    MatchController.nearReceiver = null;
                } else if (ent[24] > PitchRenderer.animTable[ent[51]][3]) {
                    // Before that frame, entity flag 8192 and ball flag 131072 are set each tick.
                    ent[10] |= 8192;
                    UnitAi.ball[10] |= 131072;
                }
                break;
            }
            case 32: {
                handled = true;
                // ent[48] holds the direction for this state, and ent[17] follows it each tick.
                UnitAi.ball[10] |= 512;
                ent[10] |= 10240;
                ent[17] = ent[48];
                // One frame after field 3, the ball is sent backward along ent[48] (index + 128)
                // with the sine values shifted right by 9. It is placed one velocity step from the
                // entity, and both flags clear; on earlier frames they stay set.
                if (ent[24] == PitchRenderer.animTable[ent[51]][3] + 1) {
                    UnitAi.ball[3] = MathUtil.sinTable[(ent[48] + 128) & 255] >> 9;
                    UnitAi.ball[4] = MathUtil.sinTable[(ent[48] + 128 + 64) & 255] >> 9;
                    UnitAi.ball[0] = ent[0] + UnitAi.ball[3];
                    UnitAi.ball[1] = ent[1] + UnitAi.ball[4];
                    UnitAi.ball[10] &= ~131072;
                    ent[10] &= ~8192;
                } else if (ent[24] >= PitchRenderer.animTable[ent[51]][3] + 1) {
                    UnitAi.ball[10] |= 131072;
                    ent[10] |= 8192;
                }
                // On run-out both headings face the reversed ent[48] and action 9 applies; for
                // example ent[48] = 0 gives 128.
                if (--ent[24] <= 0) {
                    ent[17] = ent[16] = (ent[48] + 128) & 0xFF;
                    UnitAi.applyAction(ent, side, 0, 0, 9);
                }
                break;
            }
            case 34: {
                UnitAi.steerToward(12, ent);
                // Read as (A && B) || C: the entity waits while the ball lacks flag 128 during
                // eventKind 2, or in game mode 5. Otherwise ent[23] is applied.
                if ((UnitAi.ball[10] & 128) == 0 && MatchController.eventKind == 2 || MatchController.gameMode == 5) {
                    break;
                }
                UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                break;
            }
            case 37:
                handled = true;
                ent[24]--;
                // At field 3, without pass flag 64, the pass target gets action 10. For a bit 2
                // current team, focus moves to the target if this entity held it. With flag 64,
                // focus is cleared instead. Action 10 and the focus move are skipped when the
                // target is the aim point.
                if (ent[24] == PitchRenderer.animTable[ent[51]][3]) {
                    if ((UnitAi.getPassFlags() & 64) == 0) {
                        if (UnitAi.passTarget != MatchController.aimPoint) {
                            UnitAi.applyAction(UnitAi.passTarget, -1, 0, 0, 10);
                        }
                        if ((UnitAi.teamState[MatchController.currentTeam][0] & 2) == 2 && ent == UnitAi.focusedEntity && UnitAi.passTarget != MatchController.aimPoint) {
                            UnitAi.setFocusedEntity(UnitAi.passTarget);
                        }
                    } else {
                        UnitAi.setFocusedEntity(null);
                    }
                    int targetSlot;
                    // The pass is launched only if ball[14] still names this entity.
                    if (((targetSlot = UnitAi.ball[14]) & 1) == side && targetSlot >> 1 == ent[13]) {
                        UnitAi.launchPass(UnitAi.ball, UnitAi.passTarget, UnitAi.getPassFlags());
                    }
                }
                if (ent[24] == 0) {
                    // Team −1 is passed to applyAction at the end, and the focus move is repeated.
                    UnitAi.applyAction(ent, -1, 0, 0, ent[23]);
                    if ((UnitAi.teamState[MatchController.currentTeam][0] & 2) == 2 && ent == UnitAi.focusedEntity && UnitAi.passTarget != MatchController.aimPoint) {
                        UnitAi.setFocusedEntity(UnitAi.passTarget);
                    }
                    // A next phase of −1 means nothing follows. When the ball went out before the
                    // pass ended, eventArg is the restart of the stoppage (kind 4), which nextEvent
                    // starts.
                    if (MatchController.eventArg != -1 && MatchController.eventKind != 4) {
                        MatchController.applyEvent(MatchController.eventArg, -1, -1, -1);
                    }
                }
                break;
            case 38:
                handled = true;
                ent[24]--;
                if (ent[24] == PitchRenderer.animTable[ent[51]][3]) {
                    // At field 3 a holder chooses a behaviour with the current aiMode. The result
                    // splits into att >> 2 and att & 3 for prepareMove; for example 9 gives 2 and
                    // 1. Only the set-piece branch clears shotFromSetPiece.
                    if ((UnitAi.ball[14] & 1) == side && UnitAi.ball[14] >> 1 == ent[13]) {
                        if (MatchController.shotFromSetPiece) {
                            int att = UnitAi.chooseBehavior(ent, side, UnitAi.aiMode);
                            UnitAi.launchShotFor(ent, UnitAi.prepareMove(ent, side, att >> 2, att & 3));
                            MatchController.shotFromSetPiece = false;
                        } else {
                            int att = UnitAi.chooseBehavior(ent, side, UnitAi.aiMode);
                            UnitAi.launchShotFor(ent, UnitAi.prepareMove(ent, side, att >> 2, att & 3));
                        }
                    } else {
                        // Without the ball, the follow-up action becomes 14.
                        ent[23] = 14;
                    }
                }
                // At the end, focus is cleared whenever the current team has teamState bit 2.
                if (ent[24] == 0) {
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                    if ((UnitAi.teamState[MatchController.currentTeam][0] & 2) == 2) {
                        UnitAi.setFocusedEntity(null);
                    }
                }
                break;
            case 59: {
                int targetSlot = UnitAi.ball[14];
                ent[24]--;
                // Resolution happens only when the count hits exactly 0. A close entity (ent[27]
                // below 3) with flag 1024 or 67108864, facing an opposing holder in state 9, gets
                // action 9 and sets the ball direction to ent[53]; that holder gets 14. Otherwise
                // a close entity makes the holder take action 9, and a far entity gets action 0.
                if (ent[24] == 0) {
                    if (ent[27] < 3 && ((ent[10] & 1024) != 0 || (ent[10] & 67108864) != 0)) {
                        if ((targetSlot & 1) != side && UnitAi.entities[targetSlot & 1][targetSlot >> 1][22] == 9) {
                            UnitAi.applyAction(UnitAi.entities[targetSlot & 1][targetSlot >> 1], side ^ 1, 0, 0, 14);
                            UnitAi.beginTurn(ent, UnitAi.teamState[side], side);
                            UnitAi.applyAction(ent, side, 0, 0, 9);
                            UnitAi.ball[15] = ent[53];
                        } else {
                            UnitAi.applyAction(UnitAi.entities[targetSlot & 1][targetSlot >> 1], side ^ 1, 0, 0, 9);
                        }
                    } else {
                        UnitAi.applyAction(ent, side, 0, 0, 0);
                    }
                }
                break;
            }
            case 63: {
                handled = true;
                // On contact the holder is set, the shot starts with shotFromSetPiece set, the
                // request is cleared and event 2 is applied.
                UnitAi.steerToward(10, ent);
                if ((ent[10] & 1024) != 0) {
                    UnitAi.ball[14] = ent[13] << 1 | team;
                    UnitAi.startShot(ent);
                    MatchController.shotRequested = false;
                    MatchController.shotFromSetPiece = true;
                    MatchController.applyEvent(2, -1, -1, -1);
                }
                break;
            }
            case 65:
                handled = true;
                // Flag 1 is kept set, and bit 2 teams lose focus every tick.
                ent[10] |= 1;
                if ((UnitAi.teamState[side][0] & 2) == 2) {
                    UnitAi.setFocusedEntity(null);
                }
                // On contact the entity begins its turn, sets aiMode 4, shoots by behaviour and
                // gets action 67. Without contact it waits while its team is current and the ball
                // has flag 32 or 8192 (mask 8224), else it gets action 0.
                if ((ent[10] & 1024) != 0) {
                    UnitAi.beginTurn(ent, UnitAi.teamState[side], side);
                    UnitAi.aiMode = 4;
                    int att = UnitAi.chooseBehavior(ent, side, UnitAi.aiMode);
                    UnitAi.launchShotFor(ent, UnitAi.prepareMove(ent, side, att >> 2, att & 3));
                    UnitAi.applyAction(ent, side, 0, 0, 67);
                    break;
                }
                if (MatchController.currentTeam == side && (UnitAi.ball[10] & 8224) != 0) {
                    break;
                }
                UnitAi.applyAction(ent, side, 0, 0, 0);
                break;
            case 66:
                handled = true;
                // Stops each tick. On contact it begins its turn, releases the ball and gets
                // action 67.
                UnitAi.stopMoving(ent);
                ent[10] |= 1;
                if ((UnitAi.teamState[side][0] & 2) == 2) {
                    UnitAi.setFocusedEntity(null);
                }
                if ((ent[10] & 1024) != 0) {
                    UnitAi.beginTurn(ent, UnitAi.teamState[side], side);
                    UnitAi.releaseBall(ent);
                    UnitAi.applyAction(ent, side, 0, 0, 67);
                }
                break;
            // 67, 72 and 86 set handled and share the countdown with 78, which leaves handled as
            // received.
            case 67:
            case 72:
            case 86:
                handled = true;
                // falls through
            case 78:
                if (--ent[24] <= 0) {
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                }
                break;
            case 68: {
                // The walk target is the stored point ent[14..15]. Arrival stops the entity in
                // animation 0; otherwise animation 16 runs. The count advances only during
                // eventKind 2.
                ent[18] = ent[14];
                ent[19] = ent[15];
                if (UnitAi.steerToward(1, ent)) {
                    UnitAi.stopMoving(ent);
                    UnitAi.forceAnimation(ent, 0);
                    ent[16] = ent[26];
                } else {
                    UnitAi.forceAnimation(ent, 16);
                }
                if (MatchController.eventKind == 2) {
                    if (--ent[24] <= 0) {
                        UnitAi.applyAction(ent, side, 0, 0, 0);
                    }
                }
                break;
            }
            case 69: {
                ent[18] = ent[14];
                ent[19] = ent[15];
                // Outside game mode 2 the target y stays 512 away from the other side's offside
                // line: below it when teamState bit 1 is clear, above it when set. For a line at
                // 20000 that means at most 19488 or at least 20512.
                if (MatchController.gameMode != 2) {
                    if ((UnitAi.teamState[side][0] & 1) == 0) {
                        ent[19] = MathUtil.min(ent[19], MatchController.offsideLines[side ^ 1] - 512);
                    } else {
                        ent[19] = MathUtil.max(ent[19], MatchController.offsideLines[side ^ 1] + 512);
                    }
                }
                if (UnitAi.steerToward(2049, ent)) {
                    UnitAi.stopMoving(ent);
                    UnitAi.forceAnimation(ent, 0);
                } else if (ent[51] != 16 && ent[51] != 51) {
                    // Animation 16 is forced only when neither 16 nor 51 is playing.
                    UnitAi.forceAnimation(ent, 16);
                }
                // Mask 4194306 is 4194304 | 2. Only eventKind exactly 2 counts down, ending early
                // when the side is no longer current. Other kinds in the mask wait, and kinds
                // outside it end at once with action 0.
                if ((MatchController.eventKind & 4194306) != 0) {
                    if (MatchController.eventKind == 2) {
                        if (--ent[24] <= 0 || MatchController.currentTeam != side) {
                            UnitAi.applyAction(ent, side, 0, 0, 0);
                        }
                    }
                } else {
                    UnitAi.applyAction(ent, side, 0, 0, 0);
                }
                break;
            }
            case 70: {
                handled = true;
                ent[17] = ent[26];
                // At exactly 0 the entity gets action 9 if ball[14] names it, else 0.
                if (--ent[24] == 0) {
                    int targetSlot;
                    if (((targetSlot = UnitAi.ball[14]) & 1) == side && targetSlot >> 1 == ent[13]) {
                        UnitAi.applyAction(ent, side, 0, 0, 9);
                    } else {
                        UnitAi.applyAction(ent, side, 0, 0, 0);
                    }
                }
                break;
            }
            case 75: {
                // Same two-step arrival as state 73. The first arrival with ent[14] at 0 sets
                // −5120; a later one sets nextState to 0 and applies ent[23].
                if (UnitAi.steerToward(2, ent)) {
                    if (ent[14] == 0) {
                        ent[14] = -5120;
                    } else {
                        MatchController.nextState = 0;
                        UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                    }
                }
                break;
            }
            case 76: {
                // Holds until eventKind is no longer 65536.
                if (MatchController.eventKind != 65536) {
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                }
                break;
            }
            case 77:
            case 96:
                handled = true;
                UnitAi.stopMoving(ent);
                ent[10] |= 1;
                if ((UnitAi.teamState[side][0] & 2) == 2) {
                    UnitAi.setFocusedEntity(null);
                }
                if ((ent[10] & 1024) != 0) {
                    // type, read before the switch, picks aiMode 5 for state 77 and 2 for state
                    // 96. Then comes the same behaviour-based shot as state 65, followed by
                    // ent[23].
                    if (type == 77) {
                        UnitAi.aiMode = 5;
                    } else {
                        UnitAi.aiMode = 2;
                    }
                    UnitAi.beginTurn(ent, UnitAi.teamState[side], side);
                    int att = UnitAi.chooseBehavior(ent, side, UnitAi.aiMode);
                    UnitAi.launchShotFor(ent, UnitAi.prepareMove(ent, side, att >> 2, att & 3));
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                    break;
                }
                // Without contact the entity waits while its team is current and the ball has flag
                // 32 or 8192; otherwise it applies ent[23].
                if (MatchController.currentTeam == side && (UnitAi.ball[10] & 8224) != 0) {
                    break;
                }
                UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                break;
            case 79: {
                boolean done = false;
                int dx = UnitAi.ball[0] - 8471;
                int adx = MathUtil.abs(dx);
                // The return value is not kept; the give-up test below reads distanceScaled after
                // this call.
                MatchController.findNearestPlayer(UnitAi.ball, side ^ 1, 0);
                // With ent[27] below 2 and the ball outside the goal mouth of the teamState bit 1
                // side, contact passes to the nearest teammate with type 1, and no contact steers
                // with mask 76. Inside the goal mouth, contact stops the ball, and ent[23] is
                // applied either way.
                if (ent[27] < 2) {
                    if (!MatchController.isInGoalMouth(UnitAi.ball, UnitAi.teamState[side][0] & 1)) {
                        if ((ent[10] & 1024) != 0) {
                            UnitAi.beginTurn(ent, UnitAi.teamState[side], side);
                            UnitAi.enterState(ent, MatchController.findNearestPlayer(ent, side, 0), 1, -1);
                            done = true;
                        } else {
                            UnitAi.steerToward(76, ent);
                        }
                    } else {
                        if ((ent[10] & 1024) != 0) {
                            UnitAi.stopMoving(UnitAi.ball);
                        }
                        UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                        done = true;
                    }
                } else if (MatchController.distanceScaled < (ent[27] - 2) << 8 || (UnitAi.ball[10] & 128) != 0 || adx > 5149 || MatchController.eventKind != 2) {
                    // The entity gives up with action 26 in four cases: distanceScaled is below
                    // (ent[27] − 2) × 256 (1024 for ent[27] = 6); the ball has flag 128; |dx| is
                    // above 5149, putting the ball's x outside 3322–13620; or eventKind is not 2.
                    UnitAi.applyAction(ent, side, 0, 0, 26);
                    done = true;
                }
                if (!done) {
                    // Otherwise the target x is where the ball's ten-tick path crosses a line of
                    // constant y at the entity's row, and ent[6] is set to 300.
                    int aimX = UnitAi.ball[0] + UnitAi.ball[3] * 10;
                    int aimY = UnitAi.ball[1] + UnitAi.ball[4] * 10;
                    MathUtil.lineEnds[0][0] = UnitAi.ball[0] >> 8;
                    MathUtil.lineEnds[0][1] = UnitAi.ball[1] >> 8;
                    MathUtil.lineEnds[1][0] = aimX >> 8;
                    MathUtil.lineEnds[1][1] = aimY >> 8;
                    MathUtil.lineEnds[2][0] = 0;
                    MathUtil.lineEnds[2][1] = ent[1] >> 8;
                    MathUtil.lineEnds[3][0] = 16942;
                    MathUtil.lineEnds[3][1] = ent[1] >> 8;
                    MathUtil.intersectLines(true);
                    ent[14] = MathUtil.point[0];
                    ent[15] = (ent[1] + UnitAi.ball[4]) >> 1;
                    ent[6] = 300;
                    UnitAi.steerToward(76, ent);
                }
                break;
            }
            case 80:
                // When the count runs out with ent[23] of 29, action 90 is applied, ent[23] is set
                // back to 29, and ball flag 131072 and entity flag 8192 are set. Any other ent[23]
                // is applied directly.
                if (--ent[24] <= 0) {
                    if (ent[23] == 29) {
                        UnitAi.applyAction(ent, side, 0, 0, 90);
                        ent[23] = 29;
                        UnitAi.ball[10] |= 131072;
                        ent[10] |= 8192;
                    } else {
                        UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                    }
                }
                // During eventKind 2 velocity is damped to 220/256 per tick. On contact the entity
                // and the ball stop. Outside modes 3 and 4 and mode 1 with index 4, event (1, 32)
                // is applied and ent[23] becomes 29.
                if (MatchController.eventKind == 2) {
                    ent[3] = (ent[3] * 220) >> 8;
                    ent[4] = (ent[4] * 220) >> 8;
                    if ((ent[10] & 1024) != 0) {
                        UnitAi.beginTurn(ent, UnitAi.teamState[side], side);
                        UnitAi.stopMoving(UnitAi.ball);
                        UnitAi.stopMoving(ent);
                        if (MatchController.gameMode != 3 && MatchController.gameMode != 4 && (MatchController.gameMode != 1 || MatchController.modeIndex != 4)) {
                            MatchController.applyEvent(1, 32, -1, -1);
                            ent[23] = 29;
                        }
                    }
                }
                handled = true;
                break;
            case 81:
                handled = true;
                ent[24]--;
                if (ent[24] <= 0) {
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                }
                break;
            case 88:
            case 92:
            case 111:
                handled = true;
                // Bit 2 teams lose focus. On contact the entity begins its turn and shoots with
                // the current aiMode, and ent[23] follows when the count runs out.
                if ((UnitAi.teamState[side][0] & 2) == 2) {
                    UnitAi.setFocusedEntity(null);
                }
                if ((ent[10] & 1024) != 0) {
                    UnitAi.beginTurn(ent, UnitAi.teamState[side], side);
                    int att = UnitAi.chooseBehavior(ent, side, UnitAi.aiMode);
                    UnitAi.launchShotFor(ent, UnitAi.prepareMove(ent, side, att >> 2, att & 3));
                }
                if (--ent[24] <= 0) {
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                }
                break;
            // Falls through into case 90 so the shared countdown runs after the tackle update.
            // The stop in case 90 tests `type`, which was read before `updateSlideTackle`, so it
            // applies only when the entity entered this tick as state 90, even if its state
            // changed during the update.
            case 91:
                updateSlideTackle(ent, team);
                // falls through
            case 90:
                handled = true;
                if (type == 90) {
                    UnitAi.stopMoving(ent);
                }
                // Exactly 0 applies ent[23]. While ent[24] is below field 3 of the animation the
                // entity is also stopped each tick.
                if (--ent[24] == 0) {
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                } else if (ent[24] < PitchRenderer.animTable[ent[51]][3]) {
                    UnitAi.stopMoving(ent);
                }
                break;
            case 93: {
                boolean acted = false;
                // Acts only while another team is current, event bit 2 is set and ent[25] equals
                // ball[14]. With ent[27] below 2 and ent[48] above 30 it gets action 94. Otherwise
                // it gets 34 when ball flags 32, 64, 128 and 8192 (mask 8416) are all clear.
                // Outside those conditions it gets action 0.
                if (MatchController.currentTeam != side && (MatchController.eventKind & 2) != 0 && ent[25] == UnitAi.ball[14]) {
                    if (ent[27] < 2 && ent[48] > 30) {
                        UnitAi.applyAction(ent, side, 0, 0, 94);
                        acted = true;
                    } else if ((UnitAi.ball[10] & 8416) == 0) {
                        UnitAi.applyAction(ent, side, 0, 0, 34);
                    }
                } else {
                    UnitAi.applyAction(ent, side, 0, 0, 0);
                }
                int targetSlot = UnitAi.ball[14];
                UnitAi.homeOnGoalLineFor(side, ent, UnitAi.ball);
                // While ent[47] is above 5 and the entity is outside its goal mouth, ent[48]
                // counts down. On each run-out ent[47] falls by 4 (not below 0) and animation 16
                // is forced. ent[48] reloads to 5 + tackleDelay × (256 − ent[36]) / 256, for
                // example 5 + 40 × 128 / 256 = 25.
                if (ent[47] > 5 && !MatchController.isInGoalMouth(ent, UnitAi.teamState[side][0] & 1)) {
                    if (ent[48] > 0 && --ent[48] == 0) {
                        ent[47] -= 4;
                        ent[47] = MathUtil.max(ent[47], 0);
                        ent[48] = 5 + ((UnitAi.tackleDelay * (256 - ent[36])) >> 8);
                        UnitAi.forceAnimation(ent, 16);
                    }
                } else {
                    // Otherwise, inside the goal mouth the entity steers with mask 12. When both
                    // the holder and this entity have ent[27] below 3 it gets action 91.
                    int[] enemy = UnitAi.entities[targetSlot & 1][targetSlot >> 1];
                    if (MatchController.isInGoalMouth(ent, UnitAi.teamState[side][0] & 1)) {
                        acted = true;
                        UnitAi.steerToward(12, ent);
                    }
                    if (enemy != null && enemy[27] < 3 && ent[27] < 3) {
                        UnitAi.applyAction(ent, side, 0, 0, 91);
                        acted = true;
                    }
                }
                // Unless it acted, arrival with mask 9 stops the entity facing ent[26].
                if (!acted && UnitAi.steerToward(9, ent)) {
                    UnitAi.stopMoving(ent);
                    ent[16] = ent[17] = ent[26];
                }
                break;
            }
            case 94: {
                // Acts only while another team is current and ent[27] is at most 10; otherwise
                // action 0.
                if (MatchController.currentTeam != side && ent[27] <= 10) {
                    ent[24]--;
                    if (ent[24] != 0) {
                        int targetSlot = UnitAi.ball[14];
                        int[] tgt = UnitAi.entities[targetSlot & 1][targetSlot >> 1];
                        // The side to aim at comes from the heading difference, whose sign is
                        // flipped when it wraps past half a turn. Example: ent[26] = 10 and
                        // tgt[17] = 200 give −190, so sign −1 becomes 1, and the aim uses the
                        // holder's heading minus 16.
                        int dir = ent[26] - tgt[17];
                        int sign = dir > 0 ? 1 : -1;
                        if (dir < -128 || dir > 128) {
                            sign *= -1;
                        }
                        if (sign == -1) {
                            ent[16] = MathUtil.atan2Index(tgt[0] + ((MathUtil.sinTable[(tgt[17] + 16) & 0xFF] * 2) >> 8) - ent[0] >> 8, tgt[1] + ((MathUtil.sinTable[(tgt[17] + 16 + 64) & 0xFF] * 2) >> 8) - ent[1] >> 8);
                        } else {
                            ent[16] = MathUtil.atan2Index(tgt[0] + ((MathUtil.sinTable[(tgt[17] - 16) & 0xFF] * 2) >> 8) - ent[0], tgt[1] + ((MathUtil.sinTable[(tgt[17] - 16 + 64) & 0xFF] * 2) >> 8) - ent[1]);
                        }
                        UnitAi.steerToward(320, ent);
                    }
                    break;
                }
                UnitAi.applyAction(ent, side, 0, 0, 0);
                break;
            }
            case 115: {
                handled = true;
                ent[24]--;
                // The ball is dropped at field 3 of the animation. ent[23] is applied with team −1
                // when the count reaches exactly 0.
                if (ent[24] == PitchRenderer.animTable[ent[51]][3]) {
                    UnitAi.dropBall(UnitAi.ball);
                }
                if (ent[24] == 0) {
                    UnitAi.applyAction(ent, -1, 0, 0, ent[23]);
                }
                break;
            }
            case 119: {
                ent[24]--;
                int targetSlot = UnitAi.ball[14];
                // The reference is the holder, or the entity named by ent[25] when this entity
                // holds and ball flag 32 is set.
                int[] other = UnitAi.entities[targetSlot & 1][targetSlot >> 1];
                if (other == ent && (UnitAi.ball[10] & 32) != 0) {
                    other = UnitAi.entities[ent[25] & 1][ent[25] >> 1];
                }
                // A new roll each tick: 192 of 256 values force animation 16, the rest 51.
                UnitAi.forceAnimation(ent, (MathUtil.nextRandom() & 255) < 192 ? 16 : 51);
                // The target keeps the entity's own x and takes the reference's y shifted by
                // 10/256 of the cosine of ent[53]. It is then clamped to x 330–16544 and y
                // 625–31264.
                ent[14] = ent[0];
                ent[15] = other[1] + ((MathUtil.sinTable[(ent[53] + 64) & 255] * 10) >> 8);
                ent[14] = MathUtil.min(ent[14], 16544);
                ent[14] = MathUtil.max(ent[14], 330);
                ent[15] = MathUtil.min(ent[15], 31264);
                ent[15] = MathUtil.max(ent[15], 625);
                if (UnitAi.steerToward(10, ent)) {
                    UnitAi.forceAnimation(ent, 0);
                    UnitAi.stopMoving(ent);
                }
                // Until the count hits 0, the entity sets itself as hostNearReceiver each tick,
                // which feeds the line check in updateEntity.
                if (ent[24] == 0) {
                    UnitAi.applyAction(ent, side, 0, 0, ent[23]);
                } else {
                    MatchController.hostNearReceiver = ent;
                }
                break;
            }
            default:
                break;
        }
        return handled;
    }
}
