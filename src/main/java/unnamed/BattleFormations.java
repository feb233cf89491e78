package unnamed;

// Formations, positioning, and unit spreading.
public class BattleFormations {

    // Formation data: 10 formations, each with 3 lines x 3 values
    public static byte[][][] formationOffsets;
    // Copy of the formation currently used by each team: [team][line][value]
    public static int[][][] formationCurrent;
    // Formation spacing data: 5 sets, each with 6 values (3 lines x 2 values)
    public static byte[][] formationSpacing;
    // Depth bounds per team and line: [team][line][0]=low, [team][line][1]=high
    public static int[][][] formationBounds;
    // Per-line bounds for computeSlots: [line][0]=low, [line][1]=high
    public static int[][] lineBounds;

    // Per formation: entry 0 = group count, entries 1+ = units per group
    public static int[][] formationSlots;
    // Zone rectangles as {xMin, yMin, xMax, yMax}
    public static int[][] zoneRects;

    /**
     * Per team, 10 entity indices in the order spreadUnits sends them out; filled by
     * initUnitOrder.
     */
    private static int[][] unitOrder;
    /**
     * Maps a zoneOf result to the count spreadUnits uses.
     */
    private static int[] zoneCounts;

    /**
     * Whether the team's target depth lies within each line's bounds; rewritten for every line
     * each frame.
     */
    private static boolean[][]
    lineActive;
    /**
     * Per team and line, the depth the line has slid to within its bounds.
     */
    private static int[][] lineOffsets;
    /**
     * Per team and line, the absolute length of the line's bounds; also used as a divisor.
     */
    public static int[][] lineSpan =
            new int[2][3];

    // Slot offset table used by issueOrders to visit the units of a
    // group in a centre-out order.
    // Row index = group size, values = unit offsets within group.
    public static int[][] slotOffsets = {
            {-1, -1, -1, -1, -1},
            { 0, -1, -1, -1, -1},
            { 0,  1, -1, -1, -1},
            { 1,  0,  2, -1, -1},
            { 1,  2,  0,  3, -1},
            { 2,  1,  3,  0,  4},
    };

    /**
     * Reads formations.bin: 10 formations of 3 x 3 scaled
     * values (the first line's first value is zeroed and its
     * second lowered by 3), then 5 spacing sets of 6 bytes.
     * Also allocates per-team state and binds shared tables.
     */
    public static void loadFormations() {
        // The file holds 90 formation bytes followed by 30 spacing bytes, read in that order
        // through p.
        byte[] pool = Resources.loadBytes(
                "/formations.bin");

        formationOffsets =
                new byte[10][3][3];
        formationSpacing = new byte[5][6];
        formationCurrent = new int[2][3][3];
        formationBounds = new int[2][3][3];
        lineBounds = new int[3][3];

        int p = 0;

        for (int i = 0; i < 10; i++) {
            for (int line = 0; line < 3; line++) {
                for (int value = 0; value < 3; value++)
                    formationOffsets[i][line][value] = (byte)
                            (((pool[p++] & 0xff)
                                    * 200) >> 8);

                // Applied only to the first line of each formation, after its three values are
                // read.
                if (line == 0) {
                    formationOffsets[i][line][0] = 0;
                    formationOffsets[i][line][1] -= 3;
                }
            }
        }

        for (int set = 0; set < 5; set++) {
            for (int entry = 0; entry < 6; entry++) {
                formationSpacing[set][entry] =
                        pool[p++];
            }
        }

        lineActive = new boolean[2][3];
        lineOffsets = new int[2][3];

        // The fields share the Tables arrays.
        formationSlots = Tables.formationGroups;
        zoneCounts = Tables.zoneWallSizes;
    }

    /**
     * Builds the 9 pitch zone rectangles.
     */
    public static void initZones() {
        zoneRects = null;
        zoneRects = new int[9][4];

        // Zones 0-4 split the full width into a band starting at y 0. Zones 5-7 sit above zone 2,
        // and zone 8 spans the x range of zones 1-3 from y 6003 to 9203.
        zoneRects[0][0] = 0;
        zoneRects[0][1] = 0;
        zoneRects[0][2] = 1940;
        zoneRects[0][3] = 7403;
        zoneRects[1][0] = 1940;
        zoneRects[1][1] = 0;
        zoneRects[1][2] = 3353;
        zoneRects[1][3] = 6003;
        zoneRects[2][0] = 3353;
        zoneRects[2][1] = 0;
        zoneRects[2][2] = 13588;
        zoneRects[2][3] = 4403;
        zoneRects[3][0] = 13588;
        zoneRects[3][1] = 0;
        zoneRects[3][2] = 15001;
        zoneRects[3][3] = 6003;
        zoneRects[4][0] = 15001;
        zoneRects[4][1] = 0;
        zoneRects[4][2] = 16942;
        zoneRects[4][3] = 7603;

        zoneRects[5][0] = 3351;
        zoneRects[5][1] = 4403;
        zoneRects[5][2] = 4940;
        zoneRects[5][3] = 6003;
        zoneRects[6][0] = 4940;
        zoneRects[6][1] = 4403;
        zoneRects[6][2] = 12177;
        zoneRects[6][3] = 6003;
        zoneRects[7][0] = 12177;
        zoneRects[7][1] = 4403;
        zoneRects[7][2] = 13588;
        zoneRects[7][3] = 6003;

        zoneRects[8][0] = 1940;
        zoneRects[8][1] = 6003;
        zoneRects[8][2] = 15001;
        zoneRects[8][3] = 9203;
    }

    /**
     * For each team and line, derives the line's clamped
     * depth range from the team's current formation and
     * its spacing set.
     */
    public static void computeBounds() {
        for (int team = 0; team < 2; ++team) {
            short[] flags = UnitAi.teamState[team];

            for (int line = 0; line < 3; ++line) {
                // flags[5] selects one of 5 spacing sets, so it must be 0..4. Each line reads a
                // pair: a width percentage and a shift.
                byte widthPercent =
                        formationSpacing[flags[5]][line * 2];
                byte shift =
                        formationSpacing[flags[5]][line * 2 + 1];

                int lo = formationCurrent[team][line][0] << 8;
                int hi = formationCurrent[team][line][1] << 8;
                // Swapping keeps span non-negative whatever order the stored pair is in.
                if (hi < lo) {
                    int swap = lo;
                    lo = hi;
                    hi = swap;
                }

                int span = hi - lo;
                int half = span / 2;
                // Worked example: lo 2560 (10 << 8), hi 12800 (50 << 8) and widthPercent 80 give
                // span 10240, width 8192, start 3584 and end 11776. Both ends then move by shift.
                int width = span * widthPercent / 100;
                int start = MathUtil.min(
                        MathUtil.max(lo + half - width / 2, 0), 32015);
                // end is derived from the clamped start, so the width is cut when start reaches
                // 32015.
                int end = MathUtil.min(
                        MathUtil.max(start + width, 0), 32015);
                int startPad = start + shift;
                int endPad = end + shift;
                int clampedStart = MathUtil.min(
                        MathUtil.max(startPad, 0), 32015);
                int clampedEnd = MathUtil.min(
                        MathUtil.max(endPad, 0), 32015);
                formationBounds[team][line][0] = clampedStart;
                formationBounds[team][line][1] = clampedEnd;
            }
        }
    }

    /**
     * Returns the index of the first zone whose rectangle
     * contains the position (y mirrored when the current
     * team's side bit is clear), or 0 if none does.
     */
    public static int zoneOf(int[] pos) {
        int x = pos[0];
        int y = pos[1];
        // Mirrors by the current team's side bit, not by the team that owns the position.
        if ((UnitAi.teamState[MatchController.currentTeam][0] & 0x01) == 0) {
            y = 32015 - y;
        }

        // Bounds are inclusive and zones are tried in index order, so a point on a shared edge
        // such as x 1940 goes to the lower zone.
        for (int zone = 0; zone < 9; ++zone) {
            if (x < zoneRects[zone][0]
                    || x > zoneRects[zone][2]
                    || y < zoneRects[zone][1]
                    || y > zoneRects[zone][3])
                continue;
            return zone;
        }
        // A point outside every zone also returns 0, the same as zone 0.
        return 0;
    }

    /**
     * Copies one formation's 3 x 3 grid into a team's
     * current formation.
     */
    public static void copyFormation(int team, int formation) {
        // formation is 0..9, and byte values widen to int with their sign. Must run before
        // computeBounds for that team.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                formationCurrent[team][row][col] =
                        formationOffsets[formation][row][col];
            }
        }
    }

    /**
     * Per-frame formation scaler. Clear line_active for
     * both teams, then for each team pick a reference
     * point from the event kind and the ball, mark which
     * lines contain it, rescale line offsets over the
     * 32015 depth, and finally place every outfield
     * unit's target by group using the team's formation
     * slot counts and mode flags.
     */
    public static void updateFormations() {
        lineActive[0][2] = lineActive[0][1] = lineActive[0][0] = false;
        lineActive[1][2] = lineActive[1][1] = lineActive[1][0] = false;

        for (int team = 0; team < 2; ++team) {
            int targetX;
            int targetY;
            if ((MatchController.eventKind & 0x24004100) != 0) {
                targetX = 0;
                targetY = 16007;
            } else if (MatchController.eventKind == 1 && MatchController.eventSubKind == 32) {
                targetX = 0;
                targetY = 16007;
            } else if ((MatchController.eventKind & 0x40) != 0) {
                targetX = 0;
                if (UnitAi.ball[1] < 16007) {
                    targetY = 256;
                } else {
                    targetY = 28014;
                }
            } else if ((MatchController.eventKind & 0x3000) != 0) {
                if ((UnitAi.teamState[MatchController.currentTeam][0] & 0x01) == 1
                        && UnitAi.ball[1] < 8003
                        || (UnitAi.teamState[MatchController.currentTeam][0] & 0x01) == 0
                        && UnitAi.ball[1] > 24011) {
                    targetX = 0;
                    targetY = 16007;
                } else {
                    targetX = UnitAi.ball[0];
                    targetY = UnitAi.ball[1];
                }
            } else {
                targetX = UnitAi.ball[0];
                targetY = UnitAi.ball[1];
            }

            targetX = MathUtil.min(MathUtil.max(targetX, 0), 16942);
            targetY = MathUtil.min(MathUtil.max(targetY, 0), 32015);
            // The target is taken in the team's own frame, so side 1 mirrors depth before it is
            // compared with the bounds.
            if ((UnitAi.teamState[team][0] & 0x01) == 1) {
                targetY = 32015 - targetY;
            }

            for (int line = 0; line < 3; ++line) {
                lineActive[team][line] =
                        targetY >= formationBounds[team][line][0]
                        && targetY <= formationBounds[team][line][1];
                lineSpan[team][line] =
                        formationBounds[team][line][1] - formationBounds[team][line][0];
                if (lineSpan[team][line] < 0) {
                    lineSpan[team][line] =
                            -lineSpan[team][line];
                }
                int scale =
                        (lineSpan[team][line] << 8) / 32015;
                // The line slides within its bounds in proportion to target depth. For example, a
                // span of 8000 gives scale 63, and target 16007 then adds 3939 to the low bound.
                lineOffsets[team][line] =
                        formationBounds[team][line][0]
                        + (targetY * scale >> 8);
            }
        }

        for (int team = 0; team < 2; ++team) {
            int entity = 1;
            short formation = UnitAi.teamState[team][4];
            int side = UnitAi.teamState[team][0] & 0x01;
            int count = formationSlots[formation][0];
            int mirror = UnitAi.teamState[team][0] & 0x04;

            // entity starts at 1 and advances once per unit across all groups. So entity 0 is
            // never placed here, and the group sizes must add up to at most 10.
            for (int group = 1; group < count + 1; ++group) {
                int groupSize =
                        formationSlots[formation][group];
                // k runs downward, so each group's highest column goes to its lowest entity index.
                for (int k = groupSize - 1; k >= 0; --k) {
                    int[] unit = UnitAi.entities[team][entity];
                    unit[40] = group;

                    // mirror is 0 or 4, the 0x04 bit. Groups 1 and 2 of a team with that bit are
                    // laid on a curve; everything else goes on the grid.
                    if ((group != 1 && group != 2) || mirror != 4) {
                        // These are the centres of groupSize equal columns across the 16942 width.
                        // For 4 units that gives 2117, 6352, 10587 and 14822.
                        int along = k * (16942 / groupSize)
                                + 16942 / (groupSize << 1);
                        unit[18] = along;

                        if (mirror == 0) {
                            // Pulls each column to 3/4 of its distance from the centre 8471, so
                            // 2117 becomes 3705. >> on a negative value rounds down.
                            unit[18] = ((along - 8471) * 3 >> 2) + 8471;
                        }

                        if (group == 1 && lineActive[team][0] && mirror == 0) {
                            int base = 16942;
                            // frac is lineOffsets as a share of the line's span in 1/256 steps.
                            int frac = (lineOffsets[team][0] << 8) / lineSpan[team][0];
                            // adjusted blends the full width 16942 (frac 256) with 10298 (frac 0).
                            int adjusted = (base * frac + ((256 - frac) * 10298)) >> 8;
                            // The (256 - frac) * 6644 / 2 term shifts the columns by half the
                            // width lost. For example, frac 0 gives width 10298 starting at 3322,
                            // which centres it on 8471.
                            unit[18] = MathUtil.min(
                                    MathUtil.max(
                                            (((k * (adjusted / groupSize)
                                                    + adjusted / (groupSize << 1)) << 8)
                                                    + ((256 - frac) * 6644) / 2) >> 8,
                                            0),
                                    16942);
                        }

                        // There are only three lines. A fourth group shares line 2, and with four
                        // groups the third sits 1280 short of it.
                        int lane;
                        if (group == 4) {
                            lane = lineOffsets[team][2];
                        } else if (count == 4 && group == 3) {
                            lane = lineOffsets[team][2] - 1280;
                        } else {
                            lane = lineOffsets[team][group - 1];
                        }
                        if (side == 1) {
                            lane = 32015 - lane;
                        }
                        unit[19] = MathUtil.min(MathUtil.max(lane, 0), 32015);
                    } else {
                        int laneBase = lineOffsets[team][group - 1];
                        int spread = 8471;
                        int laneCenter = laneBase + spread;
                        // phase steps evenly across 64..192 without reaching either end, e.g. 96,
                        // 128, 160 for 3 units. Adding 64 is a quarter turn on the 256-step table,
                        // as elsewhere in this class.
                        int phase = 64 + 128 / (groupSize + 1) * (k + 1);
                        unit[18] = k * (16942 / groupSize)
                                + 16942 / (groupSize << 1);
                        unit[19] = laneCenter
                                + ((MathUtil.sinTable[phase + 64 & 0xff]
                                        >> 8) * spread >> 8);
                        if (side == 1) {
                            unit[19] = 32015 - unit[19];
                        }
                    }

                    // The x mirror applies to both branches, after each branch's own y mirror.
                    if (side == 1) {
                        unit[18] = 16942 - unit[18];
                    }

                    ++entity;
                }
            }
        }

        // Runs last so that event adjustments override the placement above.
        applyModifiers();
    }

    /**
     * Per-frame order assignment.
     * Pass 1: unless the opposing team has flag 0x02,
     * find its unit of group 1 or 2 nearest to the ball
     * and give it state 93 when the ball has flag 0x80;
     * units of that team in state 93 for more than 2
     * ticks are released to state 0.
     * Pass 2: for the current team with flag 0x04, while
     * the ball check holds, send idle units of groups 3
     * and 4 and a limited number of group 2 units to
     * random points with state 69.
     * Pass 3: unless the ball has any of 0x20e0 or the
     * game mode is 2, give the nearest unit of the
     * chosen side state 34.
     */
    public static void issueOrders() {
        int target = -1;
        int bestDist = 1073741824;
        // Pass 1 works on the team that is not current.
        if ((UnitAi.teamState[MatchController.currentTeam ^ 1][0] & 0x02) != 2) {
            for (int i = 1; i < 11; ++i) {
                int[] unit = UnitAi.entities[MatchController.currentTeam ^ 1][i];
                int group = unit[40];
                int state = unit[22];
                int role = MathUtil.min(group, 3);
                if ((state == 71 || state == 0 || state == 93)
                        && unit[40] != 3 && unit[40] != 4
                        && unit != UnitAi.focusedEntity
                        && (role == 1 || role == 2)) {
                    // Aims at the ball's y advanced by twice ball[4]. For on-pitch positions
                    // the squared sum stays near 1.3e9 at most, inside int.
                    int dx = UnitAi.ball[0] - unit[18];
                    int dy = UnitAi.ball[1]
                            + UnitAi.ball[4] * 2
                            - unit[19];
                    // target == -1 accepts the first candidate whatever bestDist starts at.
                    if (target == -1
                            || ((dx * dx) + (dy * dy)) < bestDist) {
                        bestDist = (dx * dx) + (dy * dy);
                        target = i;
                    }
                }
            }

            if (target != -1) {
                // This loop starts at 0, so the release also covers unit 0, which the search
                // skips.
                for (int i = 0; i < 11; ++i) {
                    int[] unit = UnitAi.entities[MatchController.currentTeam ^ 1][i];
                    if (i == target) {
                        if (unit[22] != 93
                                && (UnitAi.ball[10] & 0x80) != 0) {
                            UnitAi.applyAction(unit,
                                    MatchController.currentTeam ^ 1,
                                    0, 0, 93);
                        }
                    } else if (unit[22] == 93 && unit[47] > 2) {
                        UnitAi.applyAction(unit,
                                MatchController.currentTeam ^ 1,
                                0, 0, 0);
                    }
                }
            }
        }

        for (int team = 0; team < 2; ++team) {
            // slotIndex counts down from the last outfield entity, matching updateFormations,
            // where later groups hold higher indices.
            int slotIndex = 10;
            if (!MatchController.isNearGoal(UnitAi.ball)
                    || (UnitAi.teamState[team][0] & 0x04) == 0
                    || MatchController.currentTeam != team)
                continue;
            for (int g = formationSlots[UnitAi.teamState[team][4]][0]; g >= 1; --g) {
                int groupSize = formationSlots[UnitAi.teamState[team][4]][g];
                if (g == 4 || g == 3) {
                    for (int k = 0; k < groupSize; ++k) {
                        int[] unit = UnitAi.entities[team][slotIndex];
                        int state = unit[22];
                        if ((state == 0 || state == 71)
                                && unit[43] != 2) {
                            int x;
                            int depth;
                            if (unit[30] + unit[31]
                                    > unit[28] + unit[29]) {
                                // For non-negative random values, x lands in 3323..8471 and
                                // depth in 2106..4211 or 2108..4213. depth is mirrored when
                                // the ball is past 16007.
                                x = 8471
                                        - (MathUtil.nextRandom() % 5149);
                                depth = 2106
                                        + (MathUtil.nextRandom() % 2106);
                            } else {
                                x = 8471
                                        - (MathUtil.nextRandom() % 5149);
                                depth = 4213
                                        - (MathUtil.nextRandom() % 2106);
                            }
                            UnitAi.applyAction(unit, team, x,
                                    UnitAi.ball[1] > 16007 ? 32015 - depth : depth,
                                    69);
                        }
                        --slotIndex;
                    }
                } else if (g == 2) {
                    // This is the first entity of group 2, because group 1 starts at entity 1.
                    int base = formationSlots[UnitAi.teamState[team][4]][1] + 1;
                    int placed = 0;
                    // Caps how many group 2 units are sent, indexed by teamState[team][5] over
                    // 0..5. Units already in 68 or 69 count toward the cap.
                    int[] limits = {3, 0, 5, 2, 2, 2};
                    for (int k = 0;
                            k < groupSize
                                    && placed < limits[UnitAi.teamState[team][5]];
                            ++k) {
                        // slotOffsets visits group 2 centre-out. Rows exist only up to size 5.
                        int idx = base + slotOffsets[groupSize][k];
                        int[] other = UnitAi.entities[team][idx];
                        int state = other[22];
                        int attack = other[28] + other[29]
                                + other[31] + other[35];
                        int defend = other[36] + other[30]
                                + other[35] + other[37];
                        if (other[22] == 69 || other[22] == 68) {
                            ++placed;
                        } else if ((state == 0 || state == 71)
                                && attack >= defend) {
                            int depth = 2933
                                    - (MathUtil.nextRandom() % 2304);
                            UnitAi.applyAction(other, team,
                                    8471
                                            - (MathUtil.nextRandom() % 5120),
                                    UnitAi.ball[1] > 16007 ? 32015 - depth : depth,
                                    69);
                            ++placed;
                        }
                    }
                }
            }
        }

        if ((UnitAi.ball[10] & 0x20e0) == 0
                && MatchController.gameMode != 2) {
            int side = 0;
            // side is 0 unless team 0 has flag 0x02.
            if ((UnitAi.teamState[side][0] & 0x02) == 2) {
                side = 1;
            }
            int[] nearest = MatchController.findNearestPlayer(UnitAi.ball, side, 0);
            // A unit already in state 34, 37 or 38 is not given 34 again.
            if (nearest[22] != 34
                    && nearest[22] != 37
                    && nearest[22] != 38) {
                UnitAi.applyAction(nearest, side, 0, 0, 34);
            }
        }
    }

    /**
     * Fills slots[1..] with target positions for the
     * formation index `formation` (clamped to 9), using the
     * spacing set `spacingSet`.
     */
    public static void computeSlots(int spacingSet, int formation,
                                   int[][] slots) {
        // Only the upper end is clamped, so formation must not be negative.
        int formationIndex = MathUtil.min(formation, 9);
        int[] lo = new int[] {0, 0, 0};
        int[] span = new int[] {0, 0, 0};
        // A fixed depth of 16007 stands in for the ball depth that updateFormations uses, putting
        // each line at its mid slide.
        int targetY = 16007;

        // Compute bounds (same math as computeBounds)
        for (int line = 0; line < 3; ++line) {
            byte widthPercent = formationSpacing[spacingSet][line * 2];
            byte shift = formationSpacing[spacingSet][line * 2 + 1];

            int lo0 = formationOffsets[formationIndex][line][0] << 8;
            int hi0 = formationOffsets[formationIndex][line][1] << 8;
            if (hi0 < lo0) {
                int swap = lo0;
                lo0 = hi0;
                hi0 = swap;
            }
            int sp = hi0 - lo0;
            int half = sp / 2;
            int width = sp * widthPercent / 100;
            int start = MathUtil.min(MathUtil.max(lo0 + half - width / 2, 0), 32015);
            int end = MathUtil.min(MathUtil.max(start + width, 0), 32015);
            int startPad = start + shift;
            int endPad = end + shift;
            int clampedStart = MathUtil.min(MathUtil.max(startPad, 0), 32015);
            int clampedEnd = MathUtil.min(MathUtil.max(endPad, 0), 32015);
            // Writes the shared lineBounds, so each call overwrites the previous call's values.
            lineBounds[line][0] = clampedStart;
            lineBounds[line][1] = clampedEnd;
        }

        // Compute line spans and offsets
        for (int line = 0; line < 3; ++line) {
            span[line] = lineBounds[line][1] - lineBounds[line][0];
            if (span[line] < 0) span[line] = -span[line];
            int scale = (span[line] << 8) / 32015;
            lo[line] = lineBounds[line][0] + (targetY * scale >> 8);
        }

        // Place slots by column/row
        int slot = 1;
        // slots[0] is never written, so slots needs one row per unit plus one. No side mirror or
        // narrowing is applied here.
        int count = formationSlots[formationIndex][0];
        for (int g = 1; g < count + 1; ++g) {
            int groupSize = formationSlots[formationIndex][g];
            for (int k = groupSize - 1; k >= 0; --k) {
                int along = k * (16942 / groupSize)
                        + 16942 / (groupSize << 1);
                int lane;
                if (g == 4) {
                    lane = lo[2];
                    // Formation 6 puts its fourth group 3072 further along. With four groups, the
                    // third sits 2560 short of line 2.
                    if (formationIndex == 6) {
                        lane += 3072;
                    }
                } else if (count == 4 && g == 3) {
                    lane = lo[2] - 2560;
                } else {
                    lane = lo[g - 1];
                }
                int clampedLane = MathUtil.min(MathUtil.max(lane, 0), 32015);

                slots[slot][0] = along;
                slots[slot][1] = clampedLane;
                ++slot;
            }
        }
    }

    /**
     * Lines up units of the non-current team across the
     * direction from the ball toward the current team's
     * target goal; the number of units comes from the
     * zone table at both ends of the line.
     */
    public static void spreadUnits() {
        int other = MatchController.currentTeam ^ 1;
        int team = MatchController.currentTeam;
        int[] probe = new int[13];
        int[] anchor = new int[13];

        anchor[0] = UnitAi.ball[0];
        anchor[1] = UnitAi.ball[1];

        // dir is -1 when the ball is left of centre 8471, otherwise +1. frontX sits 1024 from the
        // centre on that side.
        int dir = UnitAi.ball[0] < 8471 ? -1 : 1;
        int frontX = dir * 1024 + 8471;
        int goalY;
        if ((UnitAi.teamState[team][0] & 0x01) == 1) {
            goalY = 0;
        } else {
            goalY = 32015;
        }

        // Java binds - before >>, so each whole difference is shifted by 8.
        int angle = MathUtil.atan2Index(
                frontX - UnitAi.ball[0] >> 8,
                goalY - UnitAi.ball[1] >> 8);
        // Steps the anchor from the ball toward (frontX, goalY), scaled by 2342 >> 16.
        anchor[0] += MathUtil.sinTable[angle & 0xff] * 2342 >> 16;
        anchor[1] += MathUtil.sinTable[angle + 64 & 0xff] * 2342 >> 16;

        int zoneA = zoneCounts[zoneOf(anchor)];
        int across;
        if ((UnitAi.teamState[team][0] & 0x01) == 0) {
            // across is a quarter turn from angle; the direction depends on the team's side bit.
            across = angle + 64 & 0xff;
        } else {
            across = angle - 64 & 0xff;
        }

        probe[0] = anchor[0] + (dir * (
                MathUtil.sinTable[across] * ((zoneA - 1)
                        * 3 - 1) >> 1) >> 8);
        probe[1] = anchor[1] + (dir * (
                MathUtil.sinTable[across + 64 & 0xff]
                        * ((zoneA - 1) * 3 - 1)
                        >> 1) >> 8);

        // Java binds + before >>, so count is the floor of the mean of the two zone values. It
        // must not exceed 10, the length of unitOrder.
        int count = zoneA + zoneCounts[zoneOf(probe)] >> 1;

        // Units go out at (i * 3 - 2) steps across, i.e. -2, 1, 4, 7 and so on. The first unit
        // lands on the opposite side of the anchor.
        for (int i = 0; i < count; ++i) {
            UnitAi.applyAction(
                    UnitAi.entities[other][unitOrder[other][i]],
                    other,
                    anchor[0] + (
                            dir * (
                                    MathUtil.sinTable[across & 0xff]
                                            * (i * 3 - 2) >> 1)
                                    >> 8),
                    anchor[1] + (
                            dir * (
                                    MathUtil.sinTable[across + 64 & 0xff]
                                            * (i * 3 - 2) >> 1)
                                    >> 8),
                    20);
        }
    }

    /**
     * Builds each team's 10-entry unit order used by
     * spreadUnits: unit 1 first, then units around the
     * boundary of the first two groups, then the rest of
     * the second group, the first group and the remaining
     * units.
     */
    public static void initUnitOrder() {
        for (int team = 0; team < 2; ++team) {
            int n = 0;
            // base is the size of group 1, so it is also the index of that group's last unit.
            // count is the size of group 2.
            int base = formationSlots[UnitAi.teamState[team][4]][1];
            int count =  formationSlots[UnitAi.teamState[team][4]][2];

            // With base 4 and count 4 the order is 1, 4, 5, 8, 6, 7, 2, 3, 9, 10. The entries
            // total exactly 10 when both group sizes are at least 2 and they sum to at most 10.
            unitOrder[team][n++] = 1;
            unitOrder[team][n++] = base;
            unitOrder[team][n++] = base + 1;
            unitOrder[team][n++] = base + count;
            for (int i = base + 2; i < base + count; ++i) {
                unitOrder[team][n++] = i;
            }
            for (int i = 2; i < base; ++i) {
                unitOrder[team][n++] = i;
            }
            for (int i = base + count + 1; i < 11; ++i) {
                unitOrder[team][n++] = i;
            }
        }
    }

    /**
     * Event-dependent target adjustments. On event kind 1
     * with a sub-kind in the low nibble, push every unit
     * out of the centre circle. On event kind 1024, move
     * units near the centre line to x 7447 and keep their
     * y out of the end the ball is in. When any of the
     * 0x10003000 event bits is set, push every unit away
     * from the ball.
     */
    public static void applyModifiers() {
        if (MatchController.eventKind == 1
                && (MatchController.eventSubKind & 0x0f) != 0) {
            // Event 1 with a low-nibble sub-kind clears a circle of radius 2340 around the centre
            // (8471, 16007).
            repelUnits(8471, 16007, 2340);
        }

        if (MatchController.eventKind == 1024) {
            for (int team = 0; team < 2; ++team) {
                // Starts at 0, so keepers are moved too.
                for (int i = 0; i < 11; ++i) {
                    int[] unit = UnitAi.entities[team][i];
                    // Units within 1024 either side of x 8471 move to 7447 (8471 - 1024). The
                    // limits 4469 and 27546 are the same distance from each end.
                    if (8471 - unit[18] < 1024
                            && 8471 - unit[18] > -1024) {
                        unit[18] = 7447;
                    }
                    if (UnitAi.ball[1] < 16007) {
                        if (unit[19] < 4469) {
                            unit[19] = 4469;
                        }
                    } else if (unit[19] > 27546) {
                        unit[19] = 27546;
                    }
                }
            }
        }

        if ((MatchController.eventKind & 0x10003000) != 0) {
            repelUnits(UnitAi.ball[0], UnitAi.ball[1], 2342);
        }
    }

    // Moves every unit target inside the radius out to its edge.
    public static void repelUnits(int cx, int cy, int radius) {
        for (int team = 0; team < 2; ++team) {
            for (int i = 0; i < 11; ++i) {
                int[] unit = UnitAi.entities[team][i];
                int dx = cx - unit[18];
                int dy = cy - unit[19];
                // The strict < leaves units already on the edge alone. Squaring 2342 gives
                // 5484964, well within int.
                if (dx * dx + dy * dy < radius * radius) {
                    // dx and dy point from the unit to the centre. Adding 128 (half a turn)
                    // reverses that, so the unit lands on the circle on its own side.
                    int angle = MathUtil.atan2Index(dx, dy);
                    unit[18] = cx + ((MathUtil.sinTable[angle + 128 & 0xff] >> 8)
                            * radius >> 8);
                    unit[19] = cy + ((MathUtil.sinTable[angle + 128 + 64 & 0xff] >> 8)
                            * radius >> 8);
                }
            }
        }
    }

    /**
     * Random scatter over a 5 x 10 grid of 50 cells.
     * Each taken cell stores (entity_index << 1 | team),
     * or -1 if empty.
     * Step 1: per team, take the unit count from the
     * spacing-set table and adjust it by -1 / +1 for
     * spacing sets 1 and 2.
     * Step 2: for each team, pick random free cells
     * (`(rand & 7) * (rand & 7)`) and assign units from
     * the back of the lineup, skipping busy states.
     * Step 3: send each assigned unit to its cell with
     * state 68, mirrored toward the ball's end.
     */
    public static void scatterUnits() {
        int[] counts = new int[] {0, 0};

        // Only the second column is read, as the base count for teamState[team][5]. Sets 1 and 2
        // then get one fewer and one more.
        int[][] formationKinds = {
                {0, 3}, {1, 3}, {2, 3},
                {3, 4}, {4, 3}, {5, 4},
                {6, 3}, {7, 4}, {8, 3},
                {9, 3},
        };
        for (int team = 0; team < 2; ++team) {
            counts[team] = formationKinds[
                    UnitAi.teamState[team][5]][1];
            if (UnitAi.teamState[team][5] == 1) {
                counts[team]--;
            } else if (UnitAi.teamState[team][5] == 2) {
                counts[team]++;
            }
        }

        byte[] taken = new byte[50];
        for (int i = 0; i < 50; ++i) {
            taken[i] = -1;
        }

        for (int team = 0; team < 2; ++team) {
            int unitIndex = 10;
            int placed = 0;
            while (placed < counts[team]) {
                int cell;
                // The cell is a product of two values 0..7, so only 26 of the 50 cells can come up
                // and cell 0 is the likeliest (15 of 64 pairs). The counts total at most 10 for
                // both teams, so the retry always finds a free cell.
                do {
                    cell = (MathUtil.nextRandom() & 7)
                            * (MathUtil.nextRandom() & 7);
                } while (taken[cell] != -1);

                boolean done = false;
                // A unit already in state 68 ends the search without taking the cell but still
                // counts as placed. Units in states 11, 12, 18, 20, 21 and 22 are passed over.
                do {
                    int state = UnitAi.entities[team][unitIndex][22];
                    if (state == 68) {
                        done = true;
                    } else if (state != 12 && state != 11 && state != 18
                            && state != 22
                            && state != 21 && state != 20) {
                        done = true;
                        // The unit is stored as index << 1 | team. An index of at most 10 gives at
                        // most 21, which fits a byte and leaves -1 free as the empty mark.
                        taken[cell] = (byte) (unitIndex << 1 | team);
                    } else {
                        unitIndex--;
                    }
                } while (!done && unitIndex > 0);
                unitIndex--;
                ++placed;
            }
        }

        for (int i = 0; i <= 49; ++i) {
            if (taken[i] == -1) continue;

            int[] unit = UnitAi.entities[taken[i] & 1][taken[i] >> 1];
            // Column is i % 5 and row is i / 5. Before the mirror, x runs 4781..10617 in steps of
            // 1459 and y runs 695..3917 in steps of 358.
            int x = 4781 + i % 5 * 1459;
            int y = 695 + i / 5 * 358;

            if (UnitAi.ball[1] > 16007) {
                y = 32015 - y;
            }

            UnitAi.applyAction(unit, taken[i] & 1, x, y, 68);
        }
    }

    /**
     * Per-reset formation layout. Places each team's
     * outfield units by group at the fixed depths
     * 8002 / 12003 / 14003 (mirrored for side 1),
     * narrowing the width when the team index differs
     * from its 0x04 flag, puts the keeper near its goal,
     * then applies event adjustments.
     */
    public static void resetFormationTargets() {
        int[] anchors = {8002, 12003, 14003};
        for (int team = 0; team < 2; ++team) {
            int unitIndex = 1;
            int groups = formationSlots[UnitAi.teamState[team][4]][0];
            for (int g = 1; g < groups + 1; ++g) {
                int groupSize = formationSlots[UnitAi.teamState[team][4]][g];
                for (int k = groupSize - 1; k >= 0; --k) {
                    int[] unit = UnitAi.entities[team][unitIndex];
                    int along = k * (16942 / groupSize)
                            + 16942 / (groupSize << 1);
                    // Narrows the columns to 3/4 around 8471 when the team index differs from the
                    // team's 0x04 bit read as 0 or 1.
                    if (team != ((UnitAi.teamState[team][0]
                            & 0x04) == 0 ? 0 : 1)) {
                        along = ((along - 8471) * 3 >> 2) + 8471;
                    }
                    int lane;
                    if (g == 4) {
                        lane = anchors[2];
                    } else {
                        lane = anchors[g - 1];
                    }
                    if ((UnitAi.teamState[team][0] & 0x01) == 1) {
                        lane = 32015 - lane;
                    }
                    int clampedLane = MathUtil.min(MathUtil.max(lane, 0), 32015);
                    unit[18] = along;
                    unit[19] = clampedLane;
                    ++unitIndex;
                }
            }

            // Keeper at reference position
            UnitAi.entities[team][0][18] = 8471;
            // The keeper goes 512 in from its own end, at y 512 or 31503.
            int keeperY = 512;
            UnitAi.entities[team][0][19] = keeperY;
            if ((UnitAi.teamState[team][0] & 0x01) == 1) {
                UnitAi.entities[team][0][19] = 32015 - keeperY;
            }
        }

        applyModifiers();
    }

    /**
     * Puts every unit of both teams at a random point in a
     * small area, shifted across the pitch for team 1,
     * and resets field 21.
     */
    public static void randomizePositions() {
        for (int team = 0; team < 2; ++team) {
            for (int i = 0; i < 11; ++i) {
                int[] unit = UnitAi.entities[team][i];
                // Masking to 16 bits keeps the operand of % non-negative. Team 0 gets x 4235..6351
                // and team 1 gets 9882..11998; y is 16007..18123 for both.
                unit[18] = unit[0] = 4235 + team * 5647
                        + (MathUtil.nextRandom() & 0xffff) % 2117;
                unit[19] = unit[1] = 16007 + (MathUtil.nextRandom() & 0xffff) % 2117;
                unit[21] = 0;
            }
        }
    }

    /**
     * Recomputes formation targets, then checks each
     * unit's drift (position - target). If drift²
     * exceeds 944784, snap both the current and the
     * saved x/y to the target. Field 24 is set from the
     * unit's group, then event 1 is raised.
     */
    public static void resetPositions() {
        // Targets must be fresh before drift is measured.
        resetFormationTargets();
        for (int team = 0; team < 2; ++team) {
            for (int i = 0; i < 11; ++i) {
                int[] unit = UnitAi.entities[team][i];
                int dx = unit[0] - unit[18];
                int dy = unit[1] - unit[19];
                // 944784 is 972 squared. Units farther than 972 from their target jump there,
                // including the saved copy in 14 and 15; nearer units keep their position.
                if (dx * dx + dy * dy > 944784) {
                    unit[0] = unit[18];
                    unit[1] = unit[19];
                    unit[14] = unit[18];
                    unit[15] = unit[19];
                }
                // Group 1 gives 24 and group 4 gives 0.
                unit[24] = (4 - unit[40]) * 8;
            }
        }

        MatchController.applyEvent(1, 4, -1, -1);
    }

    /**
     * Sets the next state to 2 and moves each unit to its
     * target (states 0, 71, 26), handles state 81 per
     * team, and otherwise restores its saved position.
     */
    public static void restoreTargets() {
        MatchController.nextState = 2;
        for (int team = 0; team < 2; ++team) {
            for (int i = 0; i < 11; ++i) {
                int[] unit = UnitAi.entities[team][i];
                int state = unit[22];
                if (state == 0 || state == 71 || state == 26) {
                    unit[0] = unit[18];
                    unit[1] = unit[19];
                } else if (state == 81) {
                    if (team == 1) {
                        unit[0] = unit[18];
                        unit[1] = unit[19];
                        UnitAi.applyAction(unit, team, 0, 0, 0);
                    } else if (unit[0] < 8471) {
                        unit[0] = -1024;
                    } else {
                        unit[0] = 16942;
                    }
                } else {
                    unit[0] = unit[14];
                    unit[1] = unit[15];
                }
            }
        }
    }

    /**
     * Computes a target near the team's goal line that
     * follows the ball: offset toward the ball by 55/256
     * of its depth distance, clamped to the pitch. Some
     * event kinds use fixed positions instead.
     */
    public static void computeTarget(int team,int[] unit) {
        // Follows ball x at 29/256: ball x 0 gives 7447 and ball x 16942 gives 9366. baseY is 128
        // in from the team's own end.
        int baseX = (UnitAi.ball[0] * 29 >> 8) + 7447;
        int baseY = (UnitAi.teamState[team][0] & 0x01) == 0 ? 128 : 31887;

        int x = MathUtil.min(MathUtil.max(baseX, 0), 16942);
        int y = MathUtil.min(MathUtil.max(baseY, 0), 32015);

        // This is an exact match on 0x40, not a bit test.
        if (MatchController.eventKind == 0x40) {
            unit[18] = 8471;
            unit[19] = y;
            return;
        }

        int angle;
        int magnitude;

        if ((MatchController.gameMode == 3 || MatchController.modeIndex == 4)
                && ((MatchController.eventKind & 0x400) != 0
                || ((MatchController.eventKind & 0x400000) != 0
                && MatchController.eventArg == 1024))) {
            // While shootoutKicks is 0, units of the current team keep their target. Others go to
            // the centre, or to 31887 when shootoutKicks parity equals team ^ 1. angle and
            // magnitude 0 leave that point unshifted.
            if (team != MatchController.currentTeam || MatchController.shootoutKicks != 0) {
                y = 16007;
                if ((MatchController.shootoutKicks & 1) == (team ^ 1)) {
                    y = 31887;
                }

                x = 8471;
                angle = 0;
                magnitude = 0;
            } else {
                return;
            }
        } else {
            int dx = UnitAi.ball[0] - x;
            int dy = UnitAi.ball[1] - y;
            angle = MathUtil.atan2Index(dx, dy);
            // The offset is 55/256 of the depth distance to the ball, e.g. dy 16000 gives 3437. It
            // is applied along the direction to the ball.
            magnitude = MathUtil.abs(dy * 55 >> 8);
        }
        unit[18] = x + (MathUtil.sinTable[angle & 0xff] * magnitude >> 16);
        unit[19] = y + (MathUtil.sinTable[angle + 64 & 0xff] * magnitude >> 16);
        // Keeps y at least 256 from either end (31759 is 32015 - 256).
        unit[19] = MathUtil.min(unit[19], 31759);
        unit[19] = MathUtil.max(unit[19], 256);
    }

    /**
     * For a unit in state 26: switches it to state 27
     * when the ball is in the area near either goal, the
     * holder on the other team is in state 9 or 85 and no
     * first-group team mate is beyond the ball (or field
     * 27 is below 8); switches it to state 79 toward the
     * ball when the ball is low and in the goal mouth.
     */
    public static void checkKeeperRush(int team,int[] unit) {
        boolean ballNearGoal = false;
        if (unit[22] == 26
                && MatchController.eventKind != 1024) {
            boolean ok = true;
            // Checks entities 1 up to the group 1 size minus 1. ok turns false when the ball is
            // within 5149 of x 8471 and any of these units has dy > 0 after the side flip.
            for (int i = 1; i < formationSlots[UnitAi.teamState[team][4]][1]; i++) {
                int dx = UnitAi.ball[0] - 8471;
                if (dx > -5149 && dx < 5149) {
                    int dy = UnitAi.ball[1] - UnitAi.entities[team][i][1];
                    if ((UnitAi.teamState[team][0] & 0x01) == 1) {
                        dy = -dy;
                    }
                    if (dy > 0) {
                        ok = false;
                    }
                }
            }
            int dx = UnitAi.ball[0] - 8471;
            int dy = UnitAi.ball[1];
            // The ball counts as near when it is within 5149 of centre x and 4213 of either end,
            // or within 2340 and 2810.
            if (dx > -5149 && dx < 5149) {
                if ((dy > 0 && dy < 4213) || (dy > 27802 && dy < 32015)) {
                    ballNearGoal = true;
                }
            }
            if (dx > -2340 && dx < 2340) {
                if ((dy > 0 && dy < 2810) || (dy > 29205 && dy < 32015)) {
                    ballNearGoal = true;
                }
            }
            if ((ok || unit[27] < 8) && ballNearGoal
                    && (UnitAi.entities[UnitAi.ball[14] & 1][UnitAi.ball[14] >> 1][22] == 9
                    || UnitAi.entities[UnitAi.ball[14] & 1][UnitAi.ball[14] >> 1][22] == 85)
                    && MatchController.eventKind == 2
                    && (UnitAi.ball[14] & 1) != team) {
                UnitAi.applyAction(unit, team, 0, 0, 27);
            }
        }

        // The return value is discarded; this call stays before the check that reads
        // distanceScaled.
        MatchController.findNearestPlayer(UnitAi.ball, team ^ 1, 0);

        if (unit[22] == 26
                && MatchController.distanceScaled > unit[27] << 8
                && UnitAi.ball[2] < 384
                && MatchController.isInGoalMouth(UnitAi.ball, UnitAi.teamState[team][0] & 0x01)
                && MatchController.eventKind == 2
                && MatchController.gameMode != 3
                && MatchController.modeIndex != 4
                && UnitAi.ball[10] == 0) {
            UnitAi.applyAction(unit, team, UnitAi.ball[0], UnitAi.ball[1], 79);
        }
    }

    // Allocate the unit order, build the zone table, then
    // fill the unit order for both teams.
    public static void init() {
        unitOrder = null;
        // Allocation must come before initUnitOrder, which writes into it. formationSlots must
        // already be bound by loadFormations.
        unitOrder = new int[2][10];
        initZones();
        initUnitOrder();
    }
}
