/*
 * Applies one input event from a menu or game screen by changing state held in static fields of
 * Counters, MatchController, GameCanvas, TutorialScript and UnitAi. dispatchEvent is the entry
 * point and passes straight through to processEvent, which branches first on the screen group and
 * then on the event id, and tests bits of the key mask to decide what runs. The numbered slots of
 * Counters.vars and Counters.regs form a layout shared between events: event 28 and event 0x4E
 * store a chosen pair in vars 242 and 241 and set vars[205], and events 0x49 to 0x4D and 0x55 read
 * that pair back before starting a game.
 */
package unnamed;

class KeyEventHandler {

    /**
     * Never instantiated; all members are static.
     */
    private KeyEventHandler() {
    }

    /**
     * Dispatches one event by screen group and then by event id. The keys bit set is tested in
     * masks: 0x50 (bit 4 or 6), 3 (bit 0 or 1) and 0x20 (bit 5). The value is returned unchanged.
     */
    private static int processEvent(int group, int param, int keys, int event) {
        // Groups other than 1, 2 and 3, and event ids with no case, change nothing.
        switch (group) {
            case 1:
                switch (event) {
                    case 2:
                        if ((keys & 0x50) != 0) {
                            // The two nested resolveAddress calls find a record through two
                            // indices: the outer one comes from vars[230] (vars[230] = 1 gives 3)
                            // and the inner one steps 1 + 2 * vars[200] past that result. Bytes 27
                            // and 28 of the record hold packed nibbles.
                            Counters.vars[194] = 1;
                            MatchController.gameMode = 1;
                            Counters.stage = 2;
                            int base = Counters.resolveAddress(Counters.resolveAddress(Counters.vars[230] * 2 + 1) + 1 + Counters.vars[200] * 2);
                            // The & 0xF keeps the shifted value between 0 and 15. indexMap has 13
                            // entries, so only nibbles 0 to 12 index it; nibble 4 maps to 1 and
                            // nibble 10 maps to 9.
                            Counters.vars[202] =
                                    (Counters.getData()[base + 27] >> 4) & 0xF;
                            int[] indexMap = new int[] {0, 8, 0, 8, 1, 7, 7, 0, 5, 2, 9, 4, 3};
                            Counters.vars[202] = indexMap[Counters.vars[202]];
                            Counters.vars[202] = MathUtil.min(Counters.vars[202], 9);
                            Counters.vars[203] = 3;
                            // Low nibble of byte 28, high nibble of byte 28 and low nibble of byte
                            // 27 go to vars 5, 6 and 7. Event 28 unpacks the same layout into vars
                            // 186 to 188.
                            Counters.vars[5] = Counters.getData()[base + 28] & 0xF;
                            Counters.vars[6] =
                                    (Counters.getData()[base + 28] >> 4) & 0xF;
                            Counters.vars[7] = Counters.getData()[base + 27] & 0xF;
                            // All 256 stamina entries are set to 5000 before the game starts.
                            for (int idx = 0; idx < 256; idx++) {
                                Counters.stamina[idx] = 5000;
                            }
                        }
                        break;
                    case 27:
                        if ((keys & 0x50) != 0) {
                            // vars[194] and gameMode are set before startGame, so that call runs
                            // with mode 3 already in place.
                            Counters.vars[194] = 0;
                            MatchController.gameMode = 3;
                            Counters.startGame();
                        }
                        break;
                    case 28:
                        if ((keys & 3) != 0) {
                            // Both tests can pass in one event; the step runs first, so a confirm
                            // in the same event uses the updated regs.
                            Counters.stepTeam(keys, 1, false);
                        }
                        if ((keys & 0x50) != 0) {
                            // The first confirm stores the chosen pair in vars 242 and 241 and
                            // sets vars[205], so later confirms keep that first pair. A regs[0]
                            // of 5 is never stored.
                            if (Counters.vars[205] == 0 && Counters.regs[0] != 5) {
                                Counters.vars[242] = Counters.regs[0];
                                Counters.vars[241] = Counters.regs[1];
                                Counters.vars[205] = 1;
                            }
                            Counters.vars[191] = Counters.regs[0];
                            Counters.vars[192] = Counters.regs[1];
                            Counters.vars[194] = 2;
                            // Looks up the record for the chosen outer index; its first byte goes
                            // to vars[193] and decides the ring size below.
                            int base = Counters.resolveAddress(Counters.vars[191] * 2 + 1);
                            Counters.vars[193] = Counters.getData()[base];
                            // setRingSize always gets an odd number: odd values pass through and
                            // even ones drop by one, so 6 becomes 5 and 7 stays 7.
                            if ((Counters.vars[193] & 1) != 0) {
                                Counters.setRingSize(Counters.vars[193]);
                            } else {
                                Counters.setRingSize(Counters.vars[193] - 1);
                            }
                            // Clears vars[185], vars 30 to 139 and vars 162 to 183 before the new
                            // selection is used.
                            Counters.vars[185] = 0;
                            for (int idx = 0; idx < 110; idx++) {
                                Counters.vars[30 + idx] = 0;
                            }
                            for (int idx = 0; idx < 22; idx++) {
                                Counters.vars[162 + idx] = 0;
                            }
                            // Second-level lookup inside the block at base, at pair vars[192],
                            // with the same nibble unpacking as event 2; vars[190] gets 3 just as
                            // vars[203] does there.
                            int offset = Counters.resolveAddress(base + 1 + Counters.vars[192] * 2);
                            Counters.vars[189] =
                                    (Counters.getData()[offset + 27] >> 4) & 0xF;
                            int[] indexMap = new int[] {0, 8, 0, 8, 1, 7, 7, 0, 5, 2, 9, 4, 3};
                            Counters.vars[189] = indexMap[Counters.vars[189]];
                            Counters.vars[190] = 3;
                            Counters.vars[186] = Counters.getData()[offset + 28] & 0xF;
                            Counters.vars[187] =
                                    (Counters.getData()[offset + 28] >> 4) & 0xF;
                            Counters.vars[188] = Counters.getData()[offset + 27] & 0xF;
                            // vars 10 to 27 get the order 0 to 17, one value per slot.
                            for (int slot = 0; slot < 18; slot++) {
                                Counters.vars[10 + slot] = slot;
                            }
                            Counters.jumpTo(21);
                        }
                        break;
                    case 29:
                        if ((keys & 3) != 0) {
                            // Only one branch runs: movement bits take priority over bit 5, and
                            // bit 5 over bits 4 and 6.
                            Counters.stepTeam(keys, 2, true);
                        } else if ((keys & 0x20) != 0) {
                            // Bit 5 only resets gameMode to 0; no other state changes.
                            MatchController.gameMode = 0;
                        } else if ((keys & 0x50) != 0) {
                            // Same record lookup as for event 2, but indexed by regs[0] and regs[1]
                            // directly, and only vars[202] is updated.
                            int base = Counters.resolveAddress(Counters.resolveAddress(Counters.regs[0] * 2 + 1) + 1 + Counters.regs[1] * 2);
                            Counters.vars[202] =
                                    (Counters.getData()[base + 27] >> 4) & 0xF;
                            int[] indexMap = new int[] {0, 8, 0, 8, 1, 7, 7, 0, 5, 2, 9, 4, 3};
                            Counters.vars[202] = indexMap[Counters.vars[202]];
                            Counters.vars[202] = MathUtil.min(Counters.vars[202], 9);
                        }
                        break;
                    case 31:
                    case 32:
                        if ((keys & 3) != 0) {
                            BattleFormations.computeSlots(Counters.regs[1], Counters.regs[2], Counters.getSlots());
                        }
                        // refresh runs for every event 31 and 32, not only when bits 0 or
                        // 1 are set.
                        Counters.refresh();
                        break;
                    case 33:
                        if ((keys & 3) != 0) {
                            // musicSetting keeps whatever value regs[0] holds, including values
                            // other than 0.
                            Counters.musicSetting = Counters.regs[0];
                            // Setting 0 ("On") enables sound and plays music 0.
                            boolean musicOn = Counters.regs[0] == 0;
                            GameCanvas.setMusicEnabled(musicOn);
                            if (musicOn) {
                                MatchController.playSound(0);
                            }
                        }
                        break;
                    case 35:
                        if ((keys & 3) != 0) {
                            // Sound choice comes from regs[1] here, while group 3 event 4 reads it
                            // from regs[2].
                            Counters.soundSetting = Counters.regs[1];
                            // Sound is enabled only for setting 0, which also vibrates for 200 ms.
                            GameCanvas.setSoundEnabled(Counters.soundSetting == 0);
                            if (Counters.soundSetting == 0) {
                                GameCanvas.vibrate(200);
                            }
                        }
                        break;
                    case 0x4E:
                        if ((keys & 0x50) != 0) {
                            // Unlike event 28, every confirm here overwrites vars 242 and 241. The
                            // first confirm, with vars[205] still 0, sets the flag and jumps to 2,
                            // later ones jump to 12, and setKit(1) runs after either jump.
                            Counters.vars[242] = Counters.regs[0];
                            Counters.vars[241] = Counters.regs[1];
                            if (Counters.vars[205] != 0) {
                                Counters.jumpTo(12);
                            } else {
                                Counters.vars[205] = 1;
                                Counters.jumpTo(2);
                            }
                            Counters.setKit(1);
                        }
                        // Bit 5 jumps to 12 only once a pair has been confirmed; before that it
                        // does nothing here.
                        if ((keys & 0x20) != 0) {
                            if (Counters.vars[205] != 0) {
                                Counters.jumpTo(12);
                            }
                        }
                        // falls through: event 0x4E shares the input handling of event 38
                    case 38:
                        if ((keys & 3) != 0) {
                            // For event 38 only this step runs; the register copy below applies to
                            // event 0x4E alone.
                            Counters.stepTeam(keys, 1, false);
                            if (event == 0x4E) {
                                // stepTeam has already updated regs, so the copy uses the new
                                // selection. col+2 equals 6*regs[1], so the six values come from
                                // columns 6*regs[1] to 6*regs[1]+5; regs[1]=1 reads columns 6 to
                                // 11.
                                int row = Counters.regs[0];
                                int col = 6 * Counters.regs[1] - 2;
                                Counters.regs[2] = Counters.data[row][col + 2];
                                Counters.regs[3] = Counters.data[row][col + 3];
                                Counters.regs[4] = Counters.data[row][col + 4];
                                Counters.regs[5] = Counters.data[row][col + 5];
                                Counters.regs[6] = Counters.data[row][col + 6];
                                Counters.regs[7] = Counters.data[row][col + 7];
                            }
                        }
                        break;
                    case 61:
                        if ((keys & 0x50) != 0) {
                            // Both flags are set true, the pause flag first.
                            Counters.setPaused(true);
                            Counters.setDestroyed(true);
                        }
                        break;
                    case 64:
                        if ((keys & 0x50) != 0) {
                            // Resets player stats through fillMapRange, then goes to 21, the same
                            // target as a confirm in event 28.
                            Counters.fillMapRange(Counters.playerStats, 256, 6, false);
                            Counters.jumpTo(21);
                        }
                        break;
                    case 67:
                        if ((keys & 0x50) != 0) {
                            // vars[184] is set to 1 before alt mode is switched on; events 0x49 to
                            // 0x4D and 0x55 switch it off again.
                            Counters.vars[184] = 1;
                            Counters.setAltMode(true);
                        }
                        break;
                    case 70:
                        if ((keys & 0x50) != 0) {
                            // Passes scriptRef with 0 as the second argument, where event 0x57
                            // passes the low 24 bits of a register.
                            Counters.runScript(Counters.scriptRef, 0);
                        }
                        break;
                    case 71:
                        // Events 71 and 72 run whatever the key mask holds: 71 sets the layer flag
                        // and 72 clears it.
                        Counters.setLayer(true);
                        break;
                    case 72:
                        Counters.setLayer(false);
                        break;
                    case 0x49:
                    case 0x4A:
                    case 0x4B:
                    case 0x4C:
                    case 0x4D:
                        // Events 0x49 to 0x4D each set their own chapter, lesson count and starting
                        // level. The levels 0, 2, 4, 8 and 10 are the same boundaries that group 3
                        // event 10 checks when the level advances.
                        if ((keys & 0x50) != 0) {
                            // With a confirmed pair (vars[205] equal to 1) the game uses it;
                            // otherwise both indices fall back to 0. Event 2 later reads vars[230]
                            // and vars[200] as its record indices.
                            if (Counters.vars[205] == 1) {
                                Counters.vars[200] = Counters.vars[241];
                                Counters.vars[230] = Counters.vars[242];
                            } else {
                                Counters.vars[200] = 0;
                                Counters.vars[230] = 0;
                            }
                            Counters.vars[232] = 0;
                            Counters.vars[201] = 1;
                            MatchController.gameMode = 5;
                            Counters.vars[194] = 0;
                            // Sets bit 1 of the first team-state word and keeps its other bits.
                            UnitAi.teamState[0][0] |= 2;
                            switch (event) {
                                case 0x49:
                                    Counters.setChapter(1);
                                    Counters.setLessons(2);
                                    TutorialScript.level = 0;
                                    break;
                                case 0x4A:
                                    Counters.setChapter(2);
                                    Counters.setLessons(2);
                                    TutorialScript.level = 2;
                                    break;
                                case 0x4B:
                                    Counters.setChapter(3);
                                    Counters.setLessons(4);
                                    TutorialScript.level = 4;
                                    break;
                                case 0x4C:
                                    Counters.setChapter(4);
                                    Counters.setLessons(2);
                                    TutorialScript.level = 8;
                                    break;
                                case 0x4D:
                                    Counters.setChapter(5);
                                    Counters.setLessons(5);
                                    TutorialScript.level = 10;
                                    break;
                            }
                            // setAltMode(false) comes before startGame, the same order as event 0x55.
                            Counters.setAltMode(false);
                            Counters.startGame();
                        }
                        break;
                    case 0x4F:
                        if ((keys & 0x50) != 0) {
                            // Moves to the next page only on bit 4 or 6.
                            Counters.nextPage();
                        }
                        break;
                    case 0x51:
                        Counters.setBackLabel(63);
                        Counters.setPageFirst(212);
                        Counters.setPageTitle(216);
                        // The pages run from the first page through 215 inclusive; a first page of
                        // 210 gives 6.
                        Counters.setPageCount(215 - Counters.getPageFirst() + 1);
                        break;
                    case 0x52:
                        Counters.setBackLabel(64);
                        Counters.setPageFirst(220);
                        // Text slot 17 of the first text row is replaced with a "0" label before
                        // the title is set.
                        Counters.texts[0][17] = new TextLabel("0");
                        Counters.setPageTitle(261);
                        Counters.setPageCount(15);
                        break;
                    case 0x53:
                        Counters.setBackLabel(62);
                        Counters.setPageTitle(260);
                        break;
                    case 0x54:
                        Counters.setBackLabel(13);
                        Counters.setPageTitle(259);
                        break;
                    case 0x55:
                        // Runs on any key mask, with no bit test. The pair fallback matches events
                        // 0x49 to 0x4D, but here gameMode is 2 and stage is 2, and no chapter,
                        // lesson count or tutorial level is set.
                        if (Counters.vars[205] == 1) {
                            Counters.vars[200] = Counters.vars[241];
                            Counters.vars[230] = Counters.vars[242];
                        } else {
                            Counters.vars[200] = 0;
                            Counters.vars[230] = 0;
                        }
                        Counters.vars[232] = 0;
                        Counters.vars[201] = 1;
                        MatchController.gameMode = 2;
                        Counters.stage = 2;
                        Counters.vars[194] = 0;
                        Counters.setAltMode(false);
                        Counters.startGame();
                        break;
                    case 0x56:
                        if ((keys & 3) != 0) {
                            // With bit 0 or 1 set and a non-zero count, pendingCount is cleared;
                            // otherwise it keeps its value.
                            if (Counters.getCount() != 0) {
                                Counters.pendingCount = 0;
                            }
                        }
                        break;
                    case 0x57:
                        if ((keys & 0x50) != 0) {
                            // regs[2] encodes an action: -1 means none, a non-zero top byte
                            // (signed shift by 24) runs the script at the low 24 bits, and a zero
                            // top byte jumps to the value in vars[253]. For example, 0x01000010
                            // shifts to 1 and runs script offset 0x10.
                            if (Counters.regs[2] != -1) {
                                if ((Counters.regs[2] >> 24) != 0) {
                                    Counters.runScript(Counters.scriptRef,
                                            Counters.regs[2] & 0xFFFFFF);
                                } else {
                                    Counters.jumpTo(Counters.vars[253]);
                                }
                            }
                        }
                        // This test is separate from the one above, so when bit 5 and bit 4 or 6
                        // are all set, both actions run in order.
                        if ((keys & 0x20) != 0) {
                            // Same encoding for bit 5, except a zero top byte jumps to regs[3]
                            // itself.
                            if (Counters.regs[3] != -1) {
                                if ((Counters.regs[3] >> 24) != 0) {
                                    Counters.runScript(
                                        Counters.scriptRef,
                                        Counters.regs[3] & 0xFFFFFF);
                                } else {
                                    Counters.jumpTo(Counters.regs[3]);
                                }
                            }
                        }
                        break;
                    case 0x58:
                    case 0x59:
                    case 0x5A:
                        // Events 0x58, 0x59 and 0x5A edit regs 0, 1 and 2.
                        int slot = event - 88;
                        if ((keys & 3) != 0) {
                            int step;
                            // Bit 0 steps down and bit 1 steps up; when both are set, bit 0 wins.
                            if ((keys & 1) != 0) {
                                step = -1;
                            } else {
                                step = 1;
                            }
                            Counters.regs[slot] += step;
                            // The low six bits of the slot's mask give its entry count, and the
                            // value wraps: with a count of 5, stepping up from 4 gives 0 and
                            // stepping down from 0 gives 4.
                            if (Counters.regs[slot] >= (Counters.getMasks()[slot] & 0x3F)) {
                                Counters.regs[slot] -= Counters.getMasks()[slot] & 0x3F;
                            }
                            if (Counters.regs[slot] < 0) {
                                Counters.regs[slot] = (Counters.getMasks()[slot] & 0x3F) - 1;
                            }
                            // skip an entry flagged as unavailable
                            if ((Counters.table[Counters.tableIdx][(Counters.regs[slot] + 1) * 3 + 2][0] & 2) != 0) {
                                Counters.regs[slot] += step;
                                if (Counters.regs[slot] >= (Counters.getMasks()[slot] & 0x3F)) {
                                    Counters.regs[slot] -= Counters.getMasks()[slot]
                                        & 0x3F;
                                }
                                if (Counters.regs[slot] < 0) {
                                    Counters.regs[slot] = (Counters.getMasks()[slot] & 0x3F) - 1;
                                }
                            }
                        }
                        break;
                    case 0x8A:
                    case 0x8B:
                        if ((keys & 0x50) != 0) {
                            int addr;
                            // Event 0x8A checks vars[208] and event 0x8B checks vars[209]; the
                            // mode changes to 8 only when that value is exactly 150.
                            if (event == 0x8A) {
                                addr = 208;
                            } else {
                                addr = 209;
                            }
                            if (Counters.vars[addr] == 150) {
                                GameCanvas.setMode(8);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Runs after the switch for events 5 to 22, refreshing entry event-5 (0 to 17) of the
                // current zone.
                if (event >= 5 && event <= 22) {
                    // No case above handles events 5 to 22, so for them this is the only action;
                    // event 5 picks row 0 and event 22 picks row 17.
                    if ((keys & 0x50) != 0) {
                        Counters.pickRow(event - 5, Counters.tableIdx);
                    }
                }
                break;
            case 2:
                switch (event) {
                    case 7:
                        // Groups 2 and 3 test bit 6 alone, not the 0x50 pair. Here runScript gets
                        // the group number as its first argument.
                        if ((keys & 0x40) != 0) {
                            // The running flag is set before the script starts.
                            Counters.setRunning(true);
                            Counters.runScript(group, Counters.vars[0]);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (event) {
                    case 1:
                        if ((keys & 0x40) != 0) {
                            // musicSetting and the music flag follow regs[0] the same way as group
                            // 1 event 33.
                            Counters.musicSetting = Counters.regs[0];
                            GameCanvas.setMusicEnabled(Counters.regs[0] == 0);
                            // Unlike event 33 in group 1, music 1 plays whatever the setting is.
                            MatchController.playSound(1);
                        }
                        break;
                    case 4:
                        if ((keys & 0x40) != 0) {
                            // Same effect as group 1 event 35, but the setting comes from regs[2]
                            // and the test is on bit 6.
                            Counters.soundSetting = Counters.regs[2];
                            GameCanvas.setSoundEnabled(Counters.soundSetting == 0);
                            if (Counters.soundSetting == 0) {
                                GameCanvas.vibrate(200);
                            }
                        }
                        break;
                    case 10:
                        if ((keys & 0x40) != 0) {
                            // Only state 6 advances the level; any other state just resets state
                            // and timer to 0.
                            if (TutorialScript.state == 6) {
                                int prevLevel = TutorialScript.level;
                                TutorialScript.scriptPos = 0;
                                TutorialScript.level++;
                                // A boundary is crossed when the level moves from below 2, 4, 8 or
                                // 10 to that value or above, or when it goes past 12; this sets
                                // crowd level 7, state 4 and a timer of 30. Level 3 to 4 crosses
                                // (3 < 4 and 4 > 3), while 4 to 5 does not and leaves state 0.
                                if ((prevLevel < 2 && TutorialScript.level > 1)
                                        || (prevLevel < 4 && TutorialScript.level > 3)
                                        || (prevLevel < 8 && TutorialScript.level > 7)
                                        || (prevLevel < 10 && TutorialScript.level > 9)
                                        || TutorialScript.level > 12) {
                                    PitchRenderer.setCrowdLevel(7);
                                    TutorialScript.state = 4;
                                    TutorialScript.timer = 30;
                                } else {
                                    TutorialScript.state = 0;
                                    TutorialScript.timer = 0;
                                }
                            } else {
                                TutorialScript.state = 0;
                                TutorialScript.timer = 0;
                            }
                            // keyState and heldKeys are zeroed on every path of this branch before
                            // setMode(6).
                            GameCanvas.keyState = 0;
                            GameCanvas.heldKeys = 0;
                            GameCanvas.setMode(6);
                        } else if ((keys & 0x20) != 0) {
                            GameCanvas.selection = 11;
                            GameCanvas.setMode(3);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return keys;
    }

    /**
     * Package entry point; forwards all four arguments to processEvent and returns what it
     * returns, which is the keys argument.
     */
    static int dispatchEvent(int group, int param, int keys, int event) {
        return processEvent(group, param, keys, event);
    }
}
