/*
 * Runs one step of a game flow, chosen first by a kind (1, 2 or 3) and then by an ordinal, against
 * static state kept mostly in PlayerStats: the stats, params and labels arrays, the order table
 * and the glyph rows. Every call clears the board first. Most steps then copy stats or table
 * entries into params, roll random values, or build label text before returning. A few steps share
 * code: ordinals 18 and 19 fall into 17, and in kind 3 only the steps that break reach the closing
 * gotoStep(14, 8). The public dispatch method forwards straight to dispatchStep.
 */
package unnamed;

/**
 * Holds no state of its own and has only static methods, so every effect of a step lands in
 * PlayerStats, BattleField, MatchScreen, KeyInput or Effects.
 */
public final class ActionDispatcher {

    /**
     * An unknown kind, or an ordinal a switch does not list, does nothing beyond the clearBoard
     * call.
     */
    static void dispatchStep(int kind, int ordinal) {
        // Runs before every step, including the ones that otherwise do nothing, such as kind 1
        // ordinal 10 or kind 2 with any ordinal but 1.
        PlayerStats.clearBoard();
        switch (kind) {
        case 1:
            switch (ordinal) {
            // Ordinals 0 and 1 run the same effect, HUD and mode calls; only ordinal 0 also calls
            // endPhase.
            case 0: {
                        Effects.playEffect(
                                PlayerStats.stats[203],
                                PlayerStats.stats[202],
                                PlayerStats.fontData());
                        PlayerStats.clearHud();
                        PlayerStats.setMode(false);
                        PlayerStats.endPhase();
                        return;
                    }
            case 1: {
                        Effects.playEffect(
                                PlayerStats.stats[203],
                                PlayerStats.stats[202],
                                PlayerStats.fontData());
                        PlayerStats.clearHud();
                        PlayerStats.setMode(false);
                        return;
                    }
            // Fills params 0, 1 and 3 from separate rolls and zeroes params 2.
            case 8: {
                        PlayerStats.params[0] = PlayerStats
                                .rollA();
                        PlayerStats.params[1] = PlayerStats
                                .rollB();
                        PlayerStats.params[2] = 0;
                        // The (byte) cast keeps only the low 8 bits, and OR-ing 0x80 sets the top
                        // one, so the stored byte is always negative as a signed value; for
                        // example rollC of 5 gives 0x85, which reads back as -123.
                        PlayerStats.stateBytes()[2] = (byte) (0x80 | PlayerStats
                                .rollC());
                        PlayerStats.params[3] = PlayerStats
                                .rollD();
                        return;
                    }
            case 7: {
                        PlayerStats.sb.setLength(0);
                        // The argument is a single string expression, so the text is joined first
                        // and then appended, giving "a.b.c" from the first three version parts;
                        // for example {1, 2, 3} becomes "1.2.3".
                        PlayerStats.sb.append(PlayerStats
                                .versionParts()[0] + "."
                                + PlayerStats
                                        .versionParts()[1]
                                + "."
                                + PlayerStats
                                        .versionParts()[2]);
                        PlayerStats.labels[0][0] = PlayerStats.sb
                                .toText();
                        return;
                    }
            // Rolls only params 0 and 3, as in ordinal 8, then calls setLast(0); params 1 and 2
            // and the state bytes keep their values.
            case 9: {
                        PlayerStats.params[0] = PlayerStats
                                .rollA();
                        PlayerStats.params[3] = PlayerStats
                                .rollD();
                        PlayerStats.setLast(0);
                        return;
                    }
            case 10: {
                        return;
                    }
            case 12: {
                        PlayerStats.params[1] = 0;
                        return;
                    }
            case 14: {
                        // params[0] becomes 1 only when isDone reports true; otherwise it keeps
                        // its old value and the step breaks out of the switch.
                        PlayerStats.showText(
                                PlayerStats.labels[0][0],
                                66, 0);
                        if (PlayerStats.isDone()) {
                            PlayerStats.params[0] = 1;
                            return;
                        }
                        break;
                    }
            case 16: {
                        // The positions array holds two entries per sprite: the odd one is read
                        // into label 0 here, and the even one into label 1 below. Glyph rows come
                        // in groups of three per player, and the first row holds the name
                        // characters.
                        int idx = PlayerStats.playerPositions[PlayerStats.spritePos * 2 + 1];
                        PlayerStats.labels[0][0] = PlayerStats.decodeChars(
                                PlayerStats.glyphs[PlayerStats.kitIndex][idx * 3], 0, -1);

                        // Example: with spritePos 3, label 0 is built from entry 7 and label 1
                        // from entry 6; if entry 7 holds 4, glyph row 12 is decoded.
                        int idx2 = PlayerStats.playerPositions[PlayerStats.spritePos * 2];
                        PlayerStats.labels[0][1] = PlayerStats.decodeChars(
                                PlayerStats.glyphs[PlayerStats.kitIndex][idx2 * 3], 0, -1);
                        return;
                    }
            case 18:
            case 19: {
                        // Draws and discards one value from rng before any MathUtil.rand calls.
                        PlayerStats.rng().nextInt();
                        // When stats[205] is 1, params 0 and 1 are copied from stats 242 and 241
                        // and only params 2 and 3 are random; otherwise all four are random.
                        if (PlayerStats.stats[205] == 1) {
                            PlayerStats.params[0] = PlayerStats.stats[242];
                            PlayerStats.params[1] = PlayerStats.stats[241];
                            // The mask already gives 0..255, so abs leaves the value unchanged and
                            // % 4 yields a group 0..3. Example: a low byte of 46 gives group 2, so
                            // lookupIdx(5) picks the row, and with a row count of 7 a next draw of
                            // 200 gives 200 % 7 = 4.
                            PlayerStats.params[2] = MathUtil.abs(MathUtil
                                    .rand() & 0xFF) % 4;
                            int rowIdx = PlayerStats.lookupIdx(PlayerStats.params[2] * 2 + 1);
                            // The looked-up row count must be positive, because % by zero throws
                            // ArithmeticException.
                            byte rowCount = PlayerStats.rowCounts()[rowIdx];
                            PlayerStats.params[3] = MathUtil.abs(MathUtil
                                    .rand() & 0xFF)
                                    % rowCount;
                        } else {
                            PlayerStats.params[0] = MathUtil.abs(MathUtil
                                    .rand() & 0xFF) % 4;
                            int rowIdx = PlayerStats
                                    .lookupIdx(PlayerStats.params[0] * 2 + 1);
                            byte rowCount = PlayerStats.rowCounts()[rowIdx];
                            PlayerStats.params[1] = MathUtil.abs(MathUtil
                                    .rand() & 0xFF)
                                    % rowCount;
                            PlayerStats.params[2] = MathUtil.abs(MathUtil
                                    .rand() & 0xFF) % 4;
                            int rowIdx2 = PlayerStats
                                    .lookupIdx(PlayerStats.params[2] * 2 + 1);
                            byte rowCount2 = PlayerStats.rowCounts()[rowIdx2];
                            PlayerStats.params[3] = MathUtil.abs(MathUtil
                                    .rand() & 0xFF)
                                    % rowCount2;
                        }
                        // Sets all 256 delay entries to 5000 after the shuffle, then carries on
                        // into the ordinal 17 code.
                        PlayerStats.shuffleDeck(-255, 2);
                        for (int j = 0; j < 256; j++) {
                            PlayerStats.delays[j] = 5000;
                        }
                        // falls through to the shared round start below
                    }
            // Reached directly for ordinal 17 and by fall-through from 18 and 19, so the steps
            // below are shared by all three.
            case 17: {
                        if (PlayerStats.stats[205] == 0
                                && PlayerStats.currentScreen == 17) {
                            PlayerStats.gotoStep(14, 8);
                        }

                        try {
                            // The flag is true only for ordinal 19. Any Exception from startRound
                            // is caught and dropped, so the rest of the step still runs.
                            PlayerStats.startRound(
                                    ordinal == 19);
                        } catch (Exception ex) {
                        }
                        // Only ordinal 17 copies lookup entries and returns; 18 and 19 break out
                        // of the switch.
                        if (ordinal == 17) {
                            {
                                int row = PlayerStats.params[0];
                                // Subtracting 2 from col and then adding 2..7 reads six columns
                                // starting at params[1] * 6; for example params[1] = 2 gives col
                                // 10 and reads columns 12 through 17 of row params[0].
                                int col = PlayerStats.params[1] * 6 - 2;
                                PlayerStats.params[2] = PlayerStats.lookup[row][col + 2];
                                PlayerStats.params[3] = PlayerStats.lookup[row][col + 3];
                                PlayerStats.params[4] = PlayerStats.lookup[row][col + 4];
                                PlayerStats.params[5] = PlayerStats.lookup[row][col + 5];
                                PlayerStats.params[6] = PlayerStats.lookup[row][col + 6];
                                PlayerStats.params[7] = PlayerStats.lookup[row][col + 7];

                                return;
                            }
                        }
                        break;
                    }
            case 21: {
                        // Sets stats 194 and 184, and copies stats[191] into both 230 and 232 and
                        // stats[192] into 200, before the tables are rebuilt.
                        PlayerStats.stats[194] = 2;
                        PlayerStats.stats[230] = PlayerStats.stats[191];
                        PlayerStats.stats[232] = PlayerStats.stats[191];
                        PlayerStats.stats[200] = PlayerStats.stats[192];
                        PlayerStats.stats[184] = 1;
                        PlayerStats.fillTable(
                                PlayerStats.tableA, 31, false);
                        PlayerStats.fillTable(
                                PlayerStats.tableB, 32, false);
                        // Copies the first 256 entries, so tableB and delays must each hold at
                        // least 256.
                        System.arraycopy(
                                PlayerStats.tableB,
                                0, PlayerStats.delays, 0,
                                256);
                        // Loads the 18 order slots from stats[10] through stats[27]; the swap loop
                        // below writes any changes back to the same stats.
                        for (int i = 0; i < 18; i++) {
                            PlayerStats.order[i] = PlayerStats.stats[10
                                    + i];
                        }
                        PlayerStats.resetPlayers(false);
                        // swap flagged entries among the first 11 with a later slot
                        for (int i = 0; i < 18; i++) {
                            if (i < 11) {
                                if ((PlayerStats.tableA[PlayerStats.order[i]]
                                        & 0x1F8) <= 0) {
                                    continue;
                                }
                                // The search starts at slot 12 and moves k forward while k equals
                                // any value in order[0..10] or order[k] is itself flagged,
                                // stopping at the first k that passes both tests or once k reaches
                                // 17. Example: if 12 is not among order[0..10] and order[12] is
                                // unflagged, slot i is swapped with slot 12.
                                int k = 12;
                                boolean found = false;
                                while (true) {
                                    found = false;
                                    for (int j = 0; j < 11; j++) {
                                        if (PlayerStats.order[j] == k) {
                                            found = true;
                                            k++;
                                            break;
                                        }
                                        if ((PlayerStats.tableA[PlayerStats.order[k]]
                                                & 0x1F8) > 0) {
                                            found = true;
                                            k++;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        break;
                                    }
                                    if (k >= 17) {
                                        break;
                                    }
                                }
                                {
                                    // The swap runs even when the search stopped because of the k
                                    // cap. Both changed slots are mirrored back into stats so the
                                    // two stay in step.
                                    int tmp = PlayerStats.order[i];
                                    PlayerStats.order[i] = PlayerStats.order[k];
                                    PlayerStats.order[k] = tmp;
                                    PlayerStats.stats[10
                                            + i] = PlayerStats.order[i];
                                    PlayerStats.stats[10
                                            + k] = PlayerStats.order[k];
                                }
                            }
                        }
                        PlayerStats.layoutTeams(true);
                        // Outside half time, stats 202 and 203 and stats 5..7 are reloaded from
                        // stats 189..190 and 186..188; at half time they keep their values.
                        if (!PlayerStats.isHalfTime) {
                            PlayerStats.stats[202] = PlayerStats.stats[189];
                            PlayerStats.stats[203] = PlayerStats.stats[190];
                            PlayerStats.stats[5] = PlayerStats.stats[186];
                            PlayerStats.stats[6] = PlayerStats.stats[187];
                            PlayerStats.stats[7] = PlayerStats.stats[188];
                        }
                        PlayerStats.setMode(
                                PlayerStats.stats[185],
                                PlayerStats.stats[193]);
                        PlayerStats.refresh(1);
                        return;
                    }
            case 22: {
                        PlayerStats.fillTable(
                                PlayerStats.tableA, 256,
                                6, false);
                        PlayerStats.fillTable(
                                PlayerStats.tableB, 18,
                                9, false);
                        PlayerStats.params[5] = 0;
                        PlayerStats.params[6] = 1;
                        PlayerStats.resetPlayers(0,
                                PlayerStats.stats[230]);
                        // Copies tableA[61] through tableA[72] into params 0..11 in order.
                        PlayerStats.params[0] = PlayerStats.tableA[61];
                        PlayerStats.params[1] = PlayerStats.tableA[62];
                        PlayerStats.params[2] = PlayerStats.tableA[63];
                        PlayerStats.params[3] = PlayerStats.tableA[64];
                        PlayerStats.params[4] = PlayerStats.tableA[65];
                        PlayerStats.params[5] = PlayerStats.tableA[66];
                        PlayerStats.params[6] = PlayerStats.tableA[67];
                        PlayerStats.params[7] = PlayerStats.tableA[68];
                        PlayerStats.params[8] = PlayerStats.tableA[69];
                        PlayerStats.params[9] = PlayerStats.tableA[70];
                        PlayerStats.params[10] = PlayerStats.tableA[71];
                        PlayerStats.params[11] = PlayerStats.tableA[72];
                        // The four flags are 0 or 1: params[12] when params[0] is positive,
                        // params[13] when params[2] is positive, and params[14] and params[15]
                        // when params[4] and params[8] are at least -100. For example, -100 gives
                        // 1 and -101 gives 0.
                        if (PlayerStats.params[2] <= 0) {
                            PlayerStats.params[13] = 0;
                        } else {
                            PlayerStats.params[13] = 1;
                        }
                        if (PlayerStats.params[0] <= 0) {
                            PlayerStats.params[12] = 0;
                        } else {
                            PlayerStats.params[12] = 1;
                        }
                        if (PlayerStats.params[4] < -100) {
                            PlayerStats.params[14] = 0;
                        } else {
                            PlayerStats.params[14] = 1;
                        }
                        if (PlayerStats.params[8] < -100) {
                            PlayerStats.params[15] = 0;
                        } else {
                            PlayerStats.params[15] = 1;
                        }
                        return;
                    }
            case 33:
            case 30: {
                        PlayerStats.resetPlayers(0,
                                PlayerStats.stats[230]);
                        PlayerStats.resetCursor();
                        PlayerStats.params[1] = PlayerStats.stats[233];
                        PlayerStats.params[3] = PlayerStats.stats[234];
                        // params[25] and params[26] always hold opposite values: 26 is set when
                        // params[1] equals stats[192], and 25 when it does not.
                        if (PlayerStats.params[1] == PlayerStats.stats[192]) {
                            PlayerStats.params[25] = 0;
                            PlayerStats.params[26] = 1;
                        } else {
                            PlayerStats.params[25] = 1;
                            PlayerStats.params[26] = 0;
                        }
                        // Example: with stats[185] = 2 and stats[193] = 8, params[100] becomes 3
                        // and is shown in HUD slot 20, and params[101] becomes 7.
                        PlayerStats.params[100] = 1 + PlayerStats.stats[185];
                        PlayerStats.setHud(0, 20,
                                PlayerStats.params[100]);
                        PlayerStats.params[101] = PlayerStats.stats[193] - 1;
                        PlayerStats.startRound(true);
                        return;
                    }
            case 24: {
                        PlayerStats.setMode(true);
                        return;
                    }
            case 23: {
                        PlayerStats.resetPlayers(0,
                                PlayerStats.stats[230]);
                        // Unlike ordinals 0 and 1, the effect takes params[1] as its first
                        // argument rather than stats[203].
                        Effects
                                .playEffect(PlayerStats.params[1],
                                        PlayerStats.stats[202],
                                        PlayerStats
                                                .fontData());
                        PlayerStats.commitMove();
                        return;
                    }
            case 26: {
                        // Shifts position 7 by the full difference 22 - stats[193]; for example
                        // stats[193] = 16 subtracts 6. Ordinal 32 subtracts only half of this
                        // difference.
                        PlayerStats.positions()[7] -= 22 - PlayerStats.stats[193];
                        PlayerStats.resetPlayers(0,
                                PlayerStats.stats[230]);
                        PlayerStats.updateView();
                        return;
                    }
            case 28: {
                        // Each of stats 5, 6 and 7 starts one below its cursor and moves forward
                        // while the third glyph row of the group for value + 1 has bit 1 set in
                        // its first byte, wrapping from 10 back to 0. Example: cursor 4 gives 3,
                        // which checks row 12 + 2 = 14; if that row is flagged, the value becomes
                        // 4 and row 17 is checked. At least one of the values 0..9 must be
                        // unflagged, or the loop does not end.
                        PlayerStats.stats[5] = BattleField.cursors[0] - 1;
                        while ((PlayerStats.glyphs[PlayerStats.kitIndex][(PlayerStats.stats[5] + 1) * 3 + 2][0] & 2) != 0) {
                            PlayerStats.stats[5]++;
                            if (PlayerStats.stats[5] > 9) {
                                PlayerStats.stats[5] = 0;
                            }
                        }
                        PlayerStats.stats[6] = BattleField.cursors[1] - 1;
                        while ((PlayerStats.glyphs[PlayerStats.kitIndex][(PlayerStats.stats[6] + 1) * 3 + 2][0] & 2) != 0) {
                            PlayerStats.stats[6]++;
                            if (PlayerStats.stats[6] > 9) {
                                PlayerStats.stats[6] = 0;
                            }
                        }
                        PlayerStats.stats[7] = BattleField.cursors[2] - 1;
                        while ((PlayerStats.glyphs[PlayerStats.kitIndex][(PlayerStats.stats[7] + 1) * 3 + 2][0] & 2) != 0) {
                            PlayerStats.stats[7]++;
                            if (PlayerStats.stats[7] > 9) {
                                PlayerStats.stats[7] = 0;
                            }
                        }
                        break;
                    }
            case 31: {
                        PlayerStats.stats[184] = 0;
                        PlayerStats.stats[185] = 0;
                        PlayerStats.refresh(1);
                        PlayerStats.updateView();
                        PlayerStats.matches = PlayerStats
                                .countFor(PlayerStats.stats[192]);
                        // With no matches, label 20 is shown as is and params[0] is 0; otherwise
                        // the label is rebuilt and params[0] is 1.
                        if (PlayerStats.matches == 0) {
                            PlayerStats.showText(
                                    PlayerStats.labels[0][20],
                                    180,
                                    PlayerStats.stats[191]);
                            PlayerStats.params[0] = 0;
                        } else {
                            PlayerStats.sb.setLength(0);
                            PlayerStats.sb.append(PlayerStats.matches + 1);
                            int idx;
                            // The number shown is matches + 1, and the third showText argument is
                            // that number minus 1, capped at 3. Example: 1 match gives 2 and index
                            // 1; 5 matches give 6 and index 3. The filled digits text is appended
                            // after the number.
                            if ((idx = PlayerStats.matches + 1) < 4) {
                                PlayerStats.showText(
                                        PlayerStats.digits,
                                        199, idx - 1);
                                PlayerStats.sb
                                        .append(PlayerStats.digits);
                            } else {
                                PlayerStats.showText(
                                        PlayerStats.digits,
                                        199, 3);
                                PlayerStats.sb
                                        .append(PlayerStats.digits);
                            }
                            PlayerStats.labels[0][20] = PlayerStats.sb
                                    .toText();
                            PlayerStats.params[0] = 1;
                        }
                        return;
                    }
            case 32: {
                        // The setup block runs only while KeyInput.initialized is false and sets
                        // it at the end, so later calls skip straight to the pair table; this step
                        // never clears the flag.
                        if (!KeyInput.initialized) {
                            if (PlayerStats.hasReplay) {
                                PlayerStats.saveSnapshot();
                            }
                            PlayerStats.params[5] = 0;
                            PlayerStats.params[6] = 1;
                            PlayerStats.setMode(
                                    PlayerStats.stats[185],
                                    PlayerStats.stats[193]);
                            // Integer division halves the difference; for example stats[193] = 15
                            // gives 7 / 2 = 3.
                            PlayerStats.positions()[7] -= (22 - PlayerStats.stats[193]) / 2;
                            PlayerStats.resetPlayers(0,
                                    PlayerStats.stats[230]);
                            PlayerStats
                                    .setSeed(BattleField.grid[0][6] | BattleField.grid[1][6] << 16);
                            // The increment and decrement around refresh make refresh see one more
                            // than the stored stats[185], which is restored afterward.
                            PlayerStats.stats[185]++;
                            PlayerStats.refresh(1);
                            PlayerStats.stats[185]--;
                            KeyInput.initialized = true;
                        }
                        PlayerStats.params[0] = 0;
                        // Example: with stats[193] = 8, stats[185] = 6 gives 7 >= 7, so params[0]
                        // becomes 1.
                        if (PlayerStats.stats[185] + 1 >= PlayerStats.stats[193] - 1) {
                            PlayerStats.params[0] = 1;
                        }
                        boolean pastEmpty = false;
                        // Once any pair with an empty slot (-1) is seen, pastEmpty stays set for
                        // every later pair. From then on data is read from pair i + 1 but written to
                        // the params block for i, and i is put back so the loop count is unchanged.
                        // params[54 + i], however, is indexed with the shifted i.
                        for (int i = 0; i < PlayerStats.stats[193] / 2; i++) {
                            if (PlayerStats.teamSlots()[i][0] == -1
                                    || PlayerStats.teamSlots()[i][1] == -1) {
                                pastEmpty = true;
                            }
                            int keep = i;
                            if (pastEmpty) {
                                i++;
                            }
                            // params[54 + i] is set to the fixed value 6624263 when either slot of
                            // the pair equals stats[192], and 0 otherwise.
                            if (PlayerStats.teamSlots()[i][0] == PlayerStats.stats[192]
                                    || PlayerStats.teamSlots()[i][1] == PlayerStats.stats[192]) {
                                PlayerStats.params[54
                                        + i] = 6624263;
                            } else {
                                PlayerStats.params[54
                                        + i] = 0;
                            }
                            // When pastEmpty is set, this reads pair i + 1, so teamSlots and
                            // kitColors need one row beyond stats[193] / 2 for the last pair.
                            int kit = PlayerStats.kitColors()[i];
                            byte a = PlayerStats.teamSlots()[i][0];
                            byte b = PlayerStats.teamSlots()[i][1];
                            // lo takes bits 0..7 of the kit value and hi takes everything from bit
                            // 16 upward, keeping the sign, so bits 8..15 are dropped; for example
                            // 0x00120034 gives lo 0x34 and hi 0x12.
                            int lo = kit & 0xFF;
                            int hi = kit >> 16;
                            i = keep;
                            // Each pair fills a block of four params starting at 10 + i * 4: the
                            // two slots, then lo and hi.
                            PlayerStats.params[10
                                    + i * 4] = a;
                            PlayerStats.params[11
                                    + i * 4] = b;
                            PlayerStats.params[12
                                    + i * 4] = lo;
                            PlayerStats.params[13
                                    + i * 4] = hi;
                        }
                        {
                            break;
                        }
                    }
            case 34:
            case 35:
            case 36:
            case 37: {
                        // Skips negative queue entries. Once the head reaches 3, finishQueue(0)
                        // runs and the loop stops, and queue[head] is still read below, so the
                        // queue must have an entry at that index.
                        while (PlayerStats.queue[PlayerStats.queueHead()] < 0) {
                            PlayerStats.advanceQueue();
                            if (PlayerStats.queueHead() >= 3) {
                                PlayerStats.finishQueue(0);
                                break;
                            }
                        }
                        PlayerStats.params[11] = PlayerStats.queue[PlayerStats.queueHead()];
                        boolean noA = false;
                        boolean noB = false;
                        // A missing second slot counts only in mode 1; in any other mode noB stays
                        // false.
                        if (PlayerStats.mode == 1
                                && PlayerStats.slots[PlayerStats.params[11]][1] == null) {
                            noB = true;
                        }
                        if (PlayerStats.slots[PlayerStats.params[11]][0] == null) {
                            noA = true;
                        }
                        // Maps what is present to an ordinal: both slots give 34, only the first
                        // gives 36, neither gives 37, and only the second gives 35. Example:
                        // ordinal 34 in mode 0 with slot 0 null becomes 35.
                        int next = ordinal;
                        if (!noA && !noB) {
                            next = 34;
                        } else if (!noA && noB) {
                            next = 36;
                        } else if (noA && noB) {
                            next = 37;
                        } else if (noA) {
                            next = 35;
                        }
                        // The mode changes and event 0 is pushed only when the computed ordinal
                        // differs from the current one, so repeating the same step has no further
                        // effect.
                        if (next != ordinal) {
                            PlayerStats.setMode(next);
                            PlayerStats.pushEvent(0);
                        }
                        return;
                    }
            }
            break;
        case 2:
            switch (ordinal) {
            case 1: {
                        // The only kind 2 step; it copies lastEvent into stats[2].
                        PlayerStats.stats[2] = PlayerStats.lastEvent;
                        return;
                    }
            }
            break;
        case 3:
            switch (ordinal) {
            case 11: {
                        // After the goto, phase 6 sets params 365, 0 and phase 7 shows label 0
                        // with the picked slot and sets 376, 0; any other phase leaves params as
                        // they were.
                        PlayerStats.gotoStep(16, 17);
                        if (RoundState.phase == 6) {
                            PlayerStats.params[0] = 365;
                            PlayerStats.params[1] = 0;
                        } else if (RoundState.phase == 7) {
                            PlayerStats.refreshSlots();
                            PlayerStats.showText(
                                    PlayerStats.labels[0][0],
                                    47, PlayerStats
                                            .pickSlot());
                            PlayerStats.params[0] = 376;
                            PlayerStats.params[1] = 0;
                        }
                        return;
                    }
            case 10: {
                        // Resets label 17 to "0". Because this step breaks rather than returns, it
                        // also reaches the closing gotoStep(14, 8).
                        PlayerStats.labels[0][17] = new Text(
                                "0");
                        PlayerStats.params[0] = PlayerStats
                                .pickIndex();
                        break;
                    }
            case 6: {
                        PlayerStats.params[0] = 314;
                        // Label 0 gets a random name, HUD slots 1 and 3 show slotA and slotB, and
                        // labels 2 and 4 get the first glyph rows at playerPositions[kitSlot * 2]
                        // and [kitSlot * 2 + 1]. The even entry comes first here, the opposite of
                        // ordinal 16.
                        int nameIdx = GameState
                                .pickRandomName();
                        PlayerStats.labels[0][0] = PlayerStats.nameTable[nameIdx];
                        int kitIndex = PlayerStats.kitIndex;
                        int slotB = BattleField.slotB;
                        int slotA = BattleField.slotA;
                        int idx = PlayerStats.playerPositions[PlayerStats.kitSlot * 2];
                        PlayerStats.setHud(0, 1,
                                PlayerStats.numberText(slotA,
                                        true));
                        PlayerStats.labels[0][2] = PlayerStats
                                .decodeChars(
                                        PlayerStats.glyphs[kitIndex][idx * 3],
                                        0, -1);
                        int idx2 = PlayerStats.playerPositions[PlayerStats.kitSlot * 2 + 1];
                        PlayerStats.setHud(0, 3,
                                PlayerStats.numberText(slotB,
                                        true));
                        PlayerStats.labels[0][4] = PlayerStats
                                .decodeChars(
                                        PlayerStats.glyphs[kitIndex][idx2 * 3],
                                        0, -1);
                        MatchScreen
                                .startTransition(0, 42);
                        return;
                    }
            case 2: {
                        PlayerStats.resetState();
                        // A key state of 128 jumps to step 415 and returns; any other value breaks
                        // out and ends in gotoStep(14, 8).
                        if (GameState.keyState == 128) {
                            PlayerStats.gotoStep(14,
                                    415);
                            return;
                        }
                        break;
                    }
            case 0:
            case 3: {
                        PlayerStats.gotoStep(6, 8);
                        // Setting transitionState to 5 here is what allows a later ordinal 5 call
                        // to start the transition.
                        MatchScreen.transitionState = 5;
                        PlayerStats.params[0] = PlayerStats.homeIndex;
                        PlayerStats.params[2] = PlayerStats.awayIndex;
                        return;
                    }
            case 4: {
                        PlayerStats.labels[0][17] = new Text(
                                "0");
                        PlayerStats.params[0] = 320;
                        // The mask keeps the value non-negative before % 7, giving 0..6; for
                        // example a low half of 10 gives 3.
                        PlayerStats.params[1] = (PlayerStats.rng().nextInt()
                                & 0xFFFF) % 7;
                        PlayerStats.gotoStep(8, 8);
                        return;
                    }
            case 9: {
                        // targetId must appear in order[0..17]. If it does not, idx stays -1 and
                        // glyph row -3 is read, which throws ArrayIndexOutOfBoundsException.
                        int idx = -1;
                        for (int i = 0; i < 18; i++) {
                            if (PlayerStats.order[i] == BattleField.targetId) {
                                idx = i;
                                break;
                            }
                        }
                        PlayerStats.sb.setLength(0);
                        // The label is the found position as number text, then ". ", then the
                        // decoded first glyph row for that position.
                        PlayerStats.sb.append(PlayerStats.numberText(
                                idx, true)
                                + ". ");
                        PlayerStats.sb.append(PlayerStats.decodeChars(
                                PlayerStats.glyphs[PlayerStats.kitIndex][idx * 3], 0, -1));
                        PlayerStats.labels[0][0] = PlayerStats.sb
                                .toText();
                        BattleField.clearBall();
                        PlayerStats.gotoStep(14, 416);
                        return;
                    }
            case 5: {
                        if (MatchScreen.transitionState == 5) {
                            MatchScreen.startTransition(0,
                                    42);
                        }
                        return;
                    }
            case 1: {
                        PlayerStats.gotoStep(16, 17);
                        return;
                    }
            case -75: {
                        return;
                    }
            // Stores the sum of the two bonuses; ordinals -75 and -77 and any unlisted ordinal
            // return without changing anything.
            case -76: {
                        PlayerStats.params[0] = MatchScreen.bonusA
                                + MatchScreen.bonusB;
                        return;
                    }
            case -77: {
                        return;
                    }
            default: {
                        return;
                    }
            }
            // Reached only by ordinal 10, and by ordinal 2 when the key state is not 128, since
            // every other kind 3 step returns.
            PlayerStats.gotoStep(14, 8);
            break;
        }
    }

    /**
     * Public entry point; it passes both arguments unchanged, so it behaves exactly like
     * dispatchStep.
     */
    public static void dispatch(int kind, int ordinal) {
        dispatchStep(kind, ordinal);
    }
}
