/*
 * Routes a numeric command and argument to game actions that read and write shared state held
 * mainly in Counters, and also in BattleFormations, UnitAi, PitchRenderer, MatchController and
 * GameCanvas. Command 1 covers setup, squad, league table and round-result steps, command 2
 * restores a saved index, and command 3 drives match-time screens and pitch transitions. Each call
 * first ticks the counters, then runs one branch of a nested switch on cmd and then arg; a pair
 * with no branch does nothing beyond the tick. Results go into shared arrays rather than return
 * values, so callers read regs, vars and texts after dispatch returns.
 */
package unnamed;

public class CommandDispatcher {

    private static void handleCommand(int cmd, int arg) {
        // The tick runs before every branch, including command and argument pairs that no case
        // handles.
        Counters.tick();
        switch (cmd) {

            case 1:
                switch (arg) {
                    case 0: {
                        // Args 0 and 1 do the same work from vars[203] and vars[202]; only arg 0
                        // ends with flushFrame.
                        BattleFormations.computeSlots(Counters.vars[203], Counters.vars[202], Counters.getSlots());
                        Counters.clearSelection();
                        Counters.setBusy(false);
                        Counters.flushFrame();
                        break;
                    }
                    case 1: {
                        BattleFormations.computeSlots(Counters.vars[203], Counters.vars[202], Counters.getSlots());
                        Counters.clearSelection();
                        Counters.setBusy(false);
                        break;
                    }
                    case 7:
                        // The buffer is emptied first so that earlier text is not kept, then it is
                        // filled as "a.b.c" from the first three version entries. For example,
                        // entries 1, 2 and 0 give "1.2.0".
                        Counters.textBuf.setLength(0);
                        Counters.textBuf.append(Counters.getVersion()[0] + "." + Counters.getVersion()[1] + "." + Counters.getVersion()[2]);
                        Counters.texts[0][0] = Counters.textBuf.toText();
                        break;
                    case 8:
                        // Music, sound and mode settings are copied into regs 0, 1 and 3, regs[2]
                        // is cleared, and flags[2] becomes getFlagBits() with bit 128 set.
                        Counters.regs[0] = Counters.getMusicSetting();
                        Counters.regs[1] = Counters.getSoundSetting();
                        Counters.regs[2] = 0;
                        Counters.getFlags()[2] = (byte)(Counters.getFlagBits() | 128);
                        Counters.regs[3] = Counters.getModeFlag();
                        break;
                    case 9:
                        Counters.regs[0] = Counters.getMusicSetting();
                        Counters.regs[3] = Counters.getModeFlag();
                        Counters.setFocus(0);
                        break;
                    case 12:
                        Counters.regs[1] = 0;
                        Counters.pending = false;
                        break;
                    case 14:
                        // regs[0] is set to 1 only when isReady() holds; otherwise regs[0] keeps
                        // whatever value it already had.
                        Counters.loadText(Counters.texts[0][0], 0, 67, 0);
                        if (Counters.isReady()) {
                            Counters.regs[0] = 1;
                            break;
                        }
                        break;
                    case 16: {
                        // Odd cell entries feed texts[0][0] and even entries feed texts[0][1];
                        // each cell value is scaled by 3 to get its table row. With subIndex 2,
                        // cellIdx[5] and cellIdx[4] are used.
                        char[] playerName = Counters.table[Counters.tableIdx][Counters.cellIdx[Counters.subIndex * 2 + 1] * 3];
                        Counters.texts[0][0] = Counters.toStr(playerName, 0, -1);
                        playerName = Counters.table[Counters.tableIdx][Counters.cellIdx[Counters.subIndex * 2] * 3];
                        Counters.texts[0][1] = Counters.toStr(playerName, 0, -1);
                        break;
                    }
                    case 18:
                    case 19: {
                        // League picks fall in 0..3: the masked random value 0..255 is taken
                        // modulo 4. The team count for league L is read at resolveAddress(L*2+1),
                        // so league 2 reads address 5, and that count must be nonzero for the
                        // modulo.
                        int leagueCount = 4;
                        // The result is discarded; the call only advances that generator by one
                        // step.
                        Counters.getRandom().nextInt();

                        // When vars[205] is 1, the first side comes fixed from vars[242] and
                        // vars[241] and only the second side is random; otherwise both league and
                        // team of each side are random.
                        if (Counters.vars[205] == 1) {
                            Counters.regs[0] = Counters.vars[242];
                            Counters.regs[1] = Counters.vars[241];
                            Counters.regs[2] = MathUtil.abs(MathUtil.nextRandom() & 255) % leagueCount;
                            int n = Counters.resolveAddress(Counters.regs[2] * 2 + 1);
                            byte teamCount = Counters.getData()[n];
                            Counters.regs[3] = MathUtil.abs(MathUtil.nextRandom() & 255) % teamCount;
                        } else {
                            Counters.regs[0] = MathUtil.abs(MathUtil.nextRandom() & 255) % leagueCount;
                            int n = Counters.resolveAddress(Counters.regs[0] * 2 + 1);
                            byte teamCount = Counters.getData()[n];
                            Counters.regs[1] = MathUtil.abs(MathUtil.nextRandom() & 255) % teamCount;
                            Counters.regs[2] = MathUtil.abs(MathUtil.nextRandom() & 255) % leagueCount;
                            n = Counters.resolveAddress(Counters.regs[2] * 2 + 1);
                            teamCount = Counters.getData()[n];
                            Counters.regs[3] = MathUtil.abs(MathUtil.nextRandom() & 255) % teamCount;
                        }

                        Counters.maskSquadFlags(-255, 2, true);
                        // All 256 stamina entries are reset to 5000 after the teams are chosen.
                        for (int i = 0; i < 256; i++) {
                            Counters.stamina[i] = 5000;
                        }
                        break;
                    }
                    case 21: {
                        // Seeds the round: vars[191] is copied to vars[230] and vars[232],
                        // vars[192] to vars[200], and vars[184] is set to 1.
                        Counters.vars[194] = 2;
                        Counters.vars[230] = Counters.vars[191];
                        Counters.vars[232] = Counters.vars[191];
                        Counters.vars[200] = Counters.vars[192];
                        Counters.vars[184] = 1;

                        Counters.fillMap(Counters.playerStats, 31, false);
                        Counters.fillMap(Counters.savedStamina, 32, false);
                        // stamina starts as a copy of the first 256 entries of savedStamina. Both
                        // arrays need at least 256 entries.
                        System.arraycopy(Counters.savedStamina, 0, Counters.stamina, 0, 256);

                        // The 18-entry order is loaded from vars[10..27] so that the swaps below
                        // can work on it.
                        for (int i = 0; i < 18; i++) {
                            Counters.order[i] = Counters.vars[10 + i];
                        }

                        // refreshAll runs before the swap loop, which reads playerStats.
                        Counters.refreshAll(false);

                        // Each of the first 11 slots whose unit has any of bits 3 to 8 (mask 504)
                        // set in playerStats is swapped with a slot from 12 upward. j starts at 12
                        // and the search stops at 17 at the latest, so a swap stays inside the 18
                        // entries.
                        for (int i = 0; i < 18; i++) {
                            if (i < 11) {
                                if ((Counters.playerStats[Counters.order[i]] & 504) > 0) {
                                    // search forward for an open slot
                                    int j = 12;
                                    while (true) {
                                        boolean found = false;
                                        for (int k = 0; k < 11; k++) {
                                            if ((Counters.order[k] == j) || ((Counters.playerStats[Counters.order[j]] & 504) > 0)) {
                                                found = true;
                                                j++;
                                                break;
                                            }
                                        }
                                        if ((!found) || (j >= 17)) {
                                            int tmp = Counters.order[i];
                                            Counters.order[i] = Counters.order[j];
                                            Counters.order[j] = tmp;
                                            // Both swapped entries are written back to vars so
                                            // that vars[10..27] and order keep the same contents.
                                            Counters.vars[10 + i] = Counters.order[i];
                                            Counters.vars[10 + j] = Counters.order[j];
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // The order is rebuilt only after all swaps are done.
                        Counters.buildOrder(true);

                        // Outside altMode, vars[189] and vars[190] become the values that
                        // computeSlots reads in args 0 and 1, and vars[186..188] become the three
                        // side indices that arg 28 also sets.
                        if (!Counters.altMode) {
                            Counters.vars[202] = Counters.vars[189];
                            Counters.vars[203] = Counters.vars[190];

                            Counters.vars[5] = Counters.vars[186];
                            Counters.vars[6] = Counters.vars[187];
                            Counters.vars[7] = Counters.vars[188];
                        }

                        // Plays round vars[185] of vars[193] and then adds one set of results.
                        Counters.playRound(Counters.vars[185], Counters.vars[193]);
                        Counters.addResults(1);
                        break;
                    }
                    case 22: {
                        Counters.fillMapRange(Counters.playerStats, 256, 6, false);
                        Counters.fillMapRange(Counters.savedStamina, 18, 9, false);
                        Counters.regs[5] = 0;
                        Counters.regs[6] = 1;

                        Counters.setLeague(0, Counters.vars[230]);

                        // regs[0..11] take playerStats[61..72] one for one. This overwrites the
                        // regs[5] and regs[6] values set just above.
                        Counters.regs[0] = Counters.playerStats[61];
                        Counters.regs[1] = Counters.playerStats[62];
                        Counters.regs[2] = Counters.playerStats[63];
                        Counters.regs[3] = Counters.playerStats[64];
                        Counters.regs[4] = Counters.playerStats[65];
                        Counters.regs[5] = Counters.playerStats[66];
                        Counters.regs[6] = Counters.playerStats[67];
                        Counters.regs[7] = Counters.playerStats[68];
                        Counters.regs[8] = Counters.playerStats[69];
                        Counters.regs[9] = Counters.playerStats[70];
                        Counters.regs[10] = Counters.playerStats[71];
                        Counters.regs[11] = Counters.playerStats[72];

                        // regs[12] to regs[15] become 0/1 flags: regs[12] is set when regs[0] is
                        // positive, regs[13] when regs[2] is positive, and regs[14] and regs[15]
                        // when regs[4] and regs[8] are at least -100. For example, -100 gives 1
                        // and -101 gives 0.
                        if (Counters.regs[2] > 0) {
                            Counters.regs[13] = 1;
                        } else {
                            Counters.regs[13] = 0;
                        }
                        if (Counters.regs[0] > 0) {
                            Counters.regs[12] = 1;
                        } else {
                            Counters.regs[12] = 0;
                        }
                        if (Counters.regs[4] >= -100) {
                            Counters.regs[14] = 1;
                        } else {
                            Counters.regs[14] = 0;
                        }
                        if (Counters.regs[8] >= -100) {
                            Counters.regs[15] = 1;
                        } else {
                            Counters.regs[15] = 0;
                        }
                        break;
                    }
                    case 23:
                        Counters.setLeague(0, Counters.vars[230]);
                        // Unlike args 0 and 1, the first slot argument here is regs[1] rather than
                        // vars[203]; the league is set before the slots are computed.
                        BattleFormations.computeSlots(Counters.regs[1], Counters.vars[202], Counters.getSlots());
                        Counters.commitStage();
                        break;
                    case 24:
                        Counters.setBusy(true);
                        break;
                    case 26: {
                        // With vars[193]=18, 4 is taken from the screen's row count (header entry 7).
                        // Case 32 takes only half of this amount.
                        Counters.getScreenHeader()[7] -= 22 - Counters.vars[193];
                        // The league is reloaded after the header change and before the table is
                        // sorted.
                        Counters.setLeague(0, Counters.vars[230]);
                        Counters.sortTable();
                        break;
                    }
                    case 28: {
                        // Each of the three sides starts at its sideIndices entry minus one and
                        // moves on while its row, (value+1)*3+2, has bit 2 set in its first char.
                        // The value wraps from 10 back to 0, so it stays in 0..9. With
                        // sideIndices[0]=4, the row checked first is 12, and if that row is
                        // flagged, row 15 is checked next.
                        Counters.vars[5] = UnitAi.sideIndices[0] - 1;
                        while ((Counters.table[Counters.tableIdx][(Counters.vars[5] + 1) * 3 + 2][0] & 2) != 0) {
                            if (++Counters.vars[5] > 9) {
                                Counters.vars[5] = 0;
                            }
                        }
                        Counters.vars[6] = UnitAi.sideIndices[1] - 1;
                        while ((Counters.table[Counters.tableIdx][(Counters.vars[6] + 1) * 3 + 2][0] & 2) != 0) {
                            if (++Counters.vars[6] > 9) {
                                Counters.vars[6] = 0;
                            }
                        }
                        Counters.vars[7] = UnitAi.sideIndices[2] - 1;
                        while ((Counters.table[Counters.tableIdx][(Counters.vars[7] + 1) * 3 + 2][0] & 2) != 0) {
                            if (++Counters.vars[7] > 9) {
                                Counters.vars[7] = 0;
                            }
                        }
                        break;
                    }
                    case 30:
                    case 33: {
                        // The league must be set and the round prepared before vars[233] and
                        // vars[234] are read into regs.
                        Counters.setLeague(0, Counters.vars[230]);
                        Counters.prepareRound();
                        Counters.regs[1] = Counters.vars[233];
                        Counters.regs[3] = Counters.vars[234];
                        // regs[25] and regs[26] always hold exactly one 1: regs[26] is set when
                        // regs[1] matches vars[192], and regs[25] is set otherwise.
                        if (Counters.regs[1] == Counters.vars[192]) {
                            Counters.regs[25] = 0;
                            Counters.regs[26] = 1;
                        } else {
                            Counters.regs[25] = 1;
                            Counters.regs[26] = 0;
                        }
                        // Round numbers shown are one-based. With vars[185]=0 and vars[193]=18,
                        // regs[100] is 1, which is also written to cell 20, and regs[101] is 17.
                        Counters.regs[100] = Counters.vars[185] + 1;
                        Counters.setCell(0, 20, Counters.regs[100]);
                        Counters.regs[101] = Counters.vars[193] - 1;
                        Counters.setMatchTeams(true, false);
                        break;
                    }
                    case 31: {
                        // Both round counters are cleared before results are added and the table
                        // is sorted, so that findRank reads the final order.
                        Counters.vars[184] = 0;
                        Counters.vars[185] = 0;
                        Counters.addResults(1);
                        Counters.sortTable();
                        Counters.rank = Counters.findRank(Counters.vars[192]);
                        // Rank 0 loads text 169 for vars[191] and reports regs[0]=0. Any other
                        // rank builds "place + suffix text" and reports regs[0]=1.
                        if (Counters.rank == 0) {
                            Counters.loadText(Counters.texts[0][20], 0, 169, Counters.vars[191]);
                            Counters.regs[0] = 0;
                            break;
                        } else {
                            Counters.textBuf.setLength(0);
                            // Rank 4 gives "5" followed by text entry 3 from group 188.
                            Counters.textBuf.append(Counters.rank + 1);
                            // place - 1 equals rank, so ranks 1 and 2 pick text entries 1 and 2,
                            // and any rank of 3 or more picks entry 3.
                            int place = Counters.rank + 1;
                            if (place < 4) {
                                Counters.loadText(Counters.tmp, 0, 188, place - 1);
                                Counters.textBuf.append(Counters.tmp);
                            } else {
                                Counters.loadText(Counters.tmp, 0, 188, 3);
                                Counters.textBuf.append(Counters.tmp);
                            }
                            Counters.texts[0][20] = Counters.textBuf.toText();
                            Counters.regs[0] = 1;
                        }
                        break;
                    }
                    case 17:
                        break;
                    case 32: {
                        // menuReady lets the one-time round work run only once. It is set to true
                        // at the end, so later calls skip straight to filling regs.
                        if (!GameCanvas.menuReady) {
                            if (Counters.pendingMusic) {
                                Counters.stopMusic();
                            }
                            Counters.regs[5] = 0;
                            Counters.regs[6] = 1;
                            Counters.playRound(Counters.vars[185], Counters.vars[193]);
                            int n = 22 - Counters.vars[193];
                            Counters.getScreenHeader()[7] -= n / 2;
                            Counters.setLeague(0, Counters.vars[230]);
                            // teamState[1][6] is shifted left by 16 bits and ORed with
                            // teamState[0][6] into one value.
                            Counters.setUserResult(UnitAi.teamState[0][6] | (UnitAi.teamState[1][6] << 16));
                            // addResults(1) sees vars[185] one higher, and the value is restored
                            // right after.
                            Counters.vars[185]++;
                            Counters.addResults(1);
                            Counters.vars[185]--;
                            GameCanvas.menuReady = true;
                        }
                        Counters.regs[0] = 0;
                        // regs[0] reports the last round: with vars[193]=18 it becomes 1 once
                        // vars[185] reaches 16, because 16+1 >= 17.
                        if (Counters.vars[185] + 1 >= Counters.vars[193] - 1) {
                            Counters.regs[0] = 1;
                        }

                        // Once any pair holds a -1, oddCount stays set, so every later pair reads
                        // row i+1 instead of i. getFixtures() and getFixtureGoals() must therefore
                        // have vars[193]/2 + 1 rows.
                        boolean oddCount = false;
                        int v = 0;
                        // One pass runs per fixture pair; vars[193]=18 gives 9 pairs. Pair i fills
                        // regs[10+i*4] to regs[13+i*4] with both team ids and both goal counts.
                        for (int i = 0; i < Counters.vars[193] / 2; i++) {
                            if (Counters.getFixtures()[i][0] == -1 || Counters.getFixtures()[i][1] == -1) {
                                oddCount = true;
                            }
                            v = i;
                            if (oddCount) {
                                v++;
                            }

                            if (Counters.getFixtures()[v][0] == Counters.vars[192] || Counters.getFixtures()[v][1] == Counters.vars[192]) {
                                // The marker goes into regs[54+v] by row v, not by pair i, and is
                                // set only for a fixture that involves vars[192].
                                Counters.regs[54 + v] = 6624263;
                            } else {
                                Counters.regs[54 + v] = 0;
                            }

                            int n = Counters.getFixtureGoals()[v];
                            byte b1 = Counters.getFixtures()[v][0];
                            byte b2 = Counters.getFixtures()[v][1];
                            // The first side's goals are the low 8 bits of the packed value, and
                            // the second side's goals are the value shifted right by 16.
                            int s1 = n & 255;
                            int s2 = n >> 16;
                            Counters.regs[10 + i * 4] = b1;
                            Counters.regs[11 + i * 4] = b2;
                            Counters.regs[12 + i * 4] = s1;
                            Counters.regs[13 + i * 4] = s2;
                        }
                        break;
                    }
                }
                // commands 17 to 19 finish by setting the match teams
                if (arg == 17 || arg == 18 || arg == 19) {
                    // The screen opens only for the vars[205]==0 path while currentScreen is 17.
                    if (Counters.vars[205] == 0 && Counters.currentScreen == 17) {
                        Counters.openScreen(15, 9);
                    }
                    // Exceptions from setMatchTeams are swallowed, so clipping is still turned off
                    // and the arg 17 copy still runs.
                    try {
                        // Only arg 19 passes true as the first argument; args 17 and 18 pass
                        // false.
                        Counters.setMatchTeams(arg == 19, true);
                    } catch (Exception ignored) {
                    }
                    Counters.setClipping(false);
                    if (arg == 17) {
                        // regs[2..7] take six consecutive data entries starting at 6*regs[1] in
                        // row regs[0], using regs[0] and regs[1] as they stand after
                        // setMatchTeams. For example, regs[1]=2 gives j=10 and reads entries 12 to
                        // 17.
                        int i = Counters.regs[0];
                        int j = 6 * Counters.regs[1] - 2;
                        Counters.regs[2] = Counters.data[i][j + 2];
                        Counters.regs[3] = Counters.data[i][j + 3];
                        Counters.regs[4] = Counters.data[i][j + 4];
                        Counters.regs[5] = Counters.data[i][j + 5];
                        Counters.regs[6] = Counters.data[i][j + 6];
                        Counters.regs[7] = Counters.data[i][j + 7];
                    }
                }
                break;

            case 2:
                switch (arg) {
                    case 1:
                        // Only arg 1 has an effect: it restores vars[2] from savedIndex.
                        Counters.vars[2] = Counters.savedIndex;
                        break;
                }
                break;

            case 3:
                switch (arg) {
                    case 0:
                    case 3:
                        // transitionState 5 set here is the state that arg 5 waits for before it
                        // starts the crowd transition.
                        Counters.openScreen(7, 9);
                        PitchRenderer.transitionState = 5;
                        Counters.regs[0] = Counters.screenParam;
                        Counters.regs[2] = Counters.screenOption;
                        break;
                    case 1:
                        Counters.openScreen(17, 18);
                        break;
                    case 2:
                        Counters.clearMessages();
                        // An event kind of 128 opens the screen with 542 in place of 9.
                        if (MatchController.eventKind == 128) {
                            Counters.openScreen(15, 542);
                        } else {
                            Counters.openScreen(15, 9);
                        }
                        break;
                    case 4: {
                        Counters.texts[0][17] = new TextLabel("0");
                        // With s=277 and n=8, regs[0] is the base 277 and regs[1] is an offset in
                        // 0..7: masking with 65535 keeps the random value non-negative before the
                        // modulo.
                        int s = 277;
                        int n = 285 - s;
                        Counters.regs[0] = s;
                        Counters.regs[1] = (Counters.getRandom().nextInt() & 65535) % n;
                        Counters.openScreen(9, 9);
                        break;
                    }
                    case 5:
                        // Acts only after args 0 or 3 have left transitionState at 5; otherwise
                        // nothing happens.
                        if (PitchRenderer.transitionState == 5) {
                            PitchRenderer.setCrowdLevel(6);
                            PitchRenderer.startTransition(0, 42);
                        }
                        break;
                    case 6:
                        // The match menu's Continue (item 5) leaves the match: it is offered at full
                        // time only.
                        if (MatchController.eventKind != 1073741824) {
                            Counters.getFlags()[5] |= 128;
                        }
                        break;
                    case 7:
                        Counters.regs[0] = PitchRenderer.cueTextBase + PitchRenderer.cueChoice;
                        break;
                    case 8: {
                        // Fills the substitution text: the human team name goes in texts[0][0],
                        // the leaving unit's number and name in cell 1 and texts[0][2], and the
                        // entering unit's number and name in cell 3 and texts[0][4].
                        Counters.regs[0] = 357;
                        int side = MatchController.getHumanTeam();
                        Counters.texts[0][0] = Counters.names[side];
                        int tbl = Counters.tableIdx;
                        int onRow = UnitAi.lastPhase;
                        int offRow = UnitAi.lastTurn;

                        int cellV = Counters.cellIdx[Counters.subIndex * 2];
                        Counters.setCell(0, 1, Counters.unitNumber(offRow, true));
                        Counters.texts[0][2] = Counters.toStr(Counters.table[tbl][cellV * 3], 0, -1);

                        cellV = Counters.cellIdx[Counters.subIndex * 2 + 1];
                        Counters.setCell(0, 3, Counters.unitNumber(onRow, true));
                        Counters.texts[0][4] = Counters.toStr(Counters.table[tbl][cellV * 3], 0, -1);

                        PitchRenderer.startTransition(0, 42);
                        break;
                    }
                    case 11: {
                        // the stats shown are those of the team's best player so far
                        UnitAi.statsIndex = UnitAi.findStrongestUnit(MatchController.getHumanTeam());
                        // statsIndex must appear among the 18 order entries; otherwise index stays
                        // -1 when it is used to read the table.
                        int index = -1;
                        for (int i = 0; i < 18; i++) {
                            if (Counters.order[i] == UnitAi.statsIndex) {
                                index = i;
                                break;
                            }
                        }
                        char[] temp = Counters.table[Counters.tableIdx][index * 3];
                        Counters.textBuf.setLength(0);
                        // The label is built as "number. name", for example "7. " followed by the
                        // name from the table row index*3.
                        Counters.textBuf.append(new StringBuffer().append(Counters.unitNumber(index, true)).append(". ").toString());
                        temp = Counters.table[Counters.tableIdx][index * 3];
                        Counters.textBuf.append(Counters.toStr(temp, 0, -1));
                        Counters.texts[0][0] = Counters.textBuf.toText();
                        UnitAi.copyStats();
                        Counters.openScreen(15, 543);
                        break;
                    }
                    case 12:
                        Counters.texts[0][17] = new TextLabel("0");
                        // The score is stored both in regs[0] and in cell 0 before the screen
                        // opens.
                        Counters.regs[0] = Counters.getScore();
                        Counters.setCell(0, 0, Counters.regs[0]);
                        Counters.openScreen(15, 9);
                        break;
                    case 13:
                        Counters.openScreen(17, 18);
                        // Tutorial state 6 sets regs to 492 and 0. State 7 marks the chapter
                        // complete, loads its text and sets regs to 503 and 0. Any other state
                        // leaves regs as they were.
                        if (TutorialScript.state == 6) {
                            Counters.regs[0] = 492;
                            Counters.regs[1] = 0;
                        } else if (TutorialScript.state == 7) {
                            Counters.setCompletedChapter();
                            Counters.loadText(Counters.texts[0][0], 0, 48, Counters.getChapterIndex());
                            Counters.regs[0] = 503;
                            Counters.regs[1] = 0;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Package-level entry point; it forwards the pair unchanged to handleCommand.
     */
    static void dispatch(int cmd, int arg) {
        handleCommand(cmd, arg);
    }
}
