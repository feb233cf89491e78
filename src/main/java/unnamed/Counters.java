package unnamed;

import java.util.Random;

/**
 * The menu, UI and text engine. Screens and their scripts come from /menu.txt, text from
 * /text.txt (id=label, sub-entries split by '|') and the teams and squads from /teams.bin. Every
 * screen item carries an event for KeyEventHandler; screen scripts call CommandDispatcher.
 *
 * /teams.bin: byte 0 the league count, then a 2-byte big-endian offset per league. A league block
 * holds its team count and a 2-byte offset per team. A team record holds the name (18 bytes), the
 * short name (3), six ratings, formation code << 4 | taker 3, taker 2 << 4 | taker 1, then 18
 * players of 14 bytes: name (12), shirt number, position (0 GK, 1 DF, 2 MF, 3 FW).
 */
class Counters {

    static final int FONT_H = 15;
    // a script word; numbers in scripts stay far below it
    private static final int OP = 1 << 20;

    static int variant;
    static int currentScreen = -1;
    static int repaintCount;
    static int cursor;
    static int scriptRef;
    static int stage;
    static int pendingCount;
    static int musicSetting;
    static int soundSetting;
    static int modeFlag;
    static int screenLayout;
    static int tableIdx;
    static int opponentRecordIndex = 1;
    // the user's team in the match: 0, the home side, or 1 in a season's away fixture
    static int userSide;
    static int rank;
    static int savedIndex;
    static int screenParam;
    static int screenOption;
    static int messageTicks;
    static int subIndex;
    static int subCount;
    static int textOffset;
    static int textPage;
    static int textTotal;
    static int statMode;
    static int teamShots;
    static int opponentShots;
    static int teamChances;
    static int opponentChances;
    static int injuryLock;
    static int difficulty;
    static boolean pending;
    static boolean altMode;
    static boolean pendingMusic;
    static boolean setupSkipped;

    static int[] vars = new int[256];
    static int[] regs = new int[128];
    static int[] messageParams = new int[8];
    static int[] stamina = new int[256];
    static int[] cellIdx = new int[6];
    static int[] hintShown = new int[256];
    static int[] settings = new int[256];
    static int[] playerStats = new int[256];
    static int[] savedStamina = new int[256];
    static int[] order = new int[18];
    static int[] dialogRect = new int[4];
    static int[][] positionTextIds = new int[10][11];

    static TextLabel[][] texts = new TextLabel[1][24];
    static TextLabel[] names = new TextLabel[2];
    static TextLabel[] teamShortNames = new TextLabel[2];
    static TextLabel textBuf = new TextLabel(32, 8);
    static TextLabel numberText = new TextLabel(4, 4);
    static TextLabel tmp = new TextLabel(32, 8);
    static TextLabel textBuffer = new TextLabel(32, 8);
    static TextLabel messageBuffer = new TextLabel(64, 8);

    // table[squad][row*3+k]: k 0 name, k 1 {shirt number, position}, k 2 {flags}
    static char[][][] table = new char[2][54][];
    // data[league][team*6+k]: the six team ratings
    static byte[][] data = new byte[4][];

    private static GameCanvas canvas;
    private static String[] strings;
    private static byte[] teamData;
    private static Random random = new Random();
    private static int[][] slots = new int[12][2];
    private static int[][] store = new int[40][];
    private static int[] version = {1, 0, 0};

    // menu blocks by label: [0..7] header (see screen), then ops, items as I text event mask ops...
    private static int[][] blocks = new int[128][];
    // the open screen: [0] title [1] left soft [2] right soft [3] group [4] open event [5] list kind
    // [6] back label [7] rows
    private static int[] screen = new int[8];
    private static int[] itemText = new int[24];
    private static int[] itemEvent = new int[24];
    private static int[] masks = new int[24];
    private static byte[] flags = new byte[24];
    private static int[] itemOps = new int[24];
    private static int itemCount;
    private static int focus;
    private static int titleId = 9;
    private static int opened;
    private static int[] stack = new int[8];
    private static int depth;
    private static int entryLabel = 2;
    private static int leftSoft = 9;
    private static int rightSoft = 9;
    private static int loadProgress;
    private static boolean busy;
    private static boolean layer;
    private static boolean clipping;
    private static boolean running;
    private static boolean backing;
    private static int picked;
    private static int ring;
    private static int chapter;
    private static int lessons;
    private static int pageFirst;
    private static int pageTitle;
    private static int pageCount;
    private static int backLabel = -1;
    private static int fade = 255;
    private static int fadeStep;
    private static int fadeTo = 255;
    private static byte[][] fixtures = new byte[12][2];
    private static int[] fixtureGoals = new int[12];

    static void setCanvas(GameCanvas c) {
        canvas = c;
    }

    // ---- resources ----

    /**
     * Loads the text table, the menu blocks and the team database once; an exception makes
     * GameCanvas retry the stage.
     */
    static void loadResources() {
        if (strings == null) {
            String[] s = new String[600];
            String all = read("/text.txt");
            for (int p = 0, e; p < all.length(); p = e + 1) {
                e = all.indexOf('\n', p);
                if (e < 0) {
                    e = all.length();
                }
                int eq = all.indexOf('=', p);
                if (eq > p && eq < e) {
                    s[Integer.parseInt(all.substring(p, eq).trim())] = all.substring(eq + 1, e).trim();
                }
            }
            strings = s;
        }
        if (blocks[2] == null) {
            parseMenu(read("/menu.txt"));
        }
        if (teamData == null) {
            byte[] d = Resources.loadBytes("/teams.bin");
            for (int l = 0; l < 4; l++) {
                int block = resolveAddress(d, l * 2 + 1);
                data[l] = new byte[d[block] * 6];
                for (int t = 0; t < d[block]; t++) {
                    System.arraycopy(d, resolveAddress(d, block + 1 + t * 2) + 21, data[l], t * 6, 6);
                }
            }
            teamData = d;
            for (int f = 0; f < 10; f++) {
                // slot 0 keeps the goalkeeper; the first group defends and the last attacks
                int[] groups = Tables.formationGroups[f];
                int slot = 1;
                for (int g = 1; g <= groups[0]; g++) {
                    for (int k = 0; k < groups[g]; k++) {
                        positionTextIds[f][slot++] = g == 1 ? 1 : g == groups[0] ? 3 : 2;
                    }
                }
            }
            for (int i = 0; i < 256; i++) {
                stamina[i] = 5000;
                savedStamina[i] = 5000;
            }
            if (Resources.getSize("/moregames") > 0) {
                vars[208] = 150;
                vars[209] = 150;
            }
            // until teams are picked, a shoot-out is the first league's first two teams
            vars[201] = 1;
            for (int i = 0; i < 24; i++) {
                texts[0][i] = new TextLabel("");
            }
            for (int i = 0; i < 18; i++) {
                order[i] = i;
                vars[10 + i] = i;
            }
        }
    }

    private static String read(String path) {
        byte[] b = Resources.loadBytes(path);
        try {
            return new String(b, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(b);
        }
    }

    /**
     * Menu blocks: "@label" starts a block; header words t title, k left right, g group, e event,
     * l kind rows, x back; "i text event mask" starts an item; the other words are script ops.
     */
    private static void parseMenu(String src) {
        int[] buf = new int[512];
        int n = 0;
        int label = -1;
        int pos = 0;
        int len = src.length();
        while (true) {
            while (pos < len && src.charAt(pos) <= ' ') {
                pos++;
            }
            if (pos < len && src.charAt(pos) == '#') {
                while (pos < len && src.charAt(pos) != '\n') {
                    pos++;
                }
                continue;
            }
            int start = pos;
            while (pos < len && src.charAt(pos) > ' ') {
                pos++;
            }
            String word = src.substring(start, pos);
            if (word.length() == 0 || word.charAt(0) == '@') {
                if (label >= 0) {
                    int[] b = new int[n];
                    System.arraycopy(buf, 0, b, 0, n);
                    blocks[label] = b;
                }
                if (word.length() == 0) {
                    return;
                }
                label = Integer.parseInt(word.substring(1));
                n = 8;
                for (int i = 0; i < 8; i++) {
                    buf[i] = -1;
                }
                buf[0] = 9;
                buf[1] = 181;
                buf[2] = 182;
                buf[3] = 1;
                buf[4] = 0;
                buf[5] = 0;
            } else {
                char c = word.charAt(0);
                if (c == '-' || (c >= '0' && c <= '9')) {
                    buf[n++] = Integer.parseInt(word);
                } else {
                    buf[n++] = OP + c;
                }
            }
        }
    }

    // ---- screens and scripts ----

    // the menu after loading; a first visit picks the favourite team first
    static void enterMenu() {
        depth = 0;
        currentScreen = -1;
        jumpTo(vars[205] == 0 ? 14 : entryLabel);
        entryLabel = 2;
    }

    static void openScreen(int id) {
        openScreen(id, 9);
    }

    /**
     * Opens screen id with title (9 keeps the screen's own title): its header and items are
     * taken from the block, its open script runs, then its open event goes to KeyEventHandler.
     */
    static void openScreen(int id, int title) {
        int[] b = blocks[id];
        if (!backing && currentScreen >= 0 && itemCount > 0 && currentScreen != id && depth < stack.length) {
            stack[depth++] = currentScreen;
        }
        backing = false;
        opened++;
        if (currentScreen == 7) {
            // the message leaving the pitch is the match menu's last message
            screenParam = regs[0];
            screenOption = regs[2];
        }
        currentScreen = id;
        scriptRef = id;
        repaintCount = 1;
        messageTicks = 0;
        if (b == null) {
            itemCount = 0;
            return;
        }
        int op = 8;
        System.arraycopy(b, 0, screen, 0, 8);
        leftSoft = b[1];
        rightSoft = b[2];
        itemCount = 0;
        for (int p = 8; p < b.length; p++) {
            int w = b[p] - OP;
            if (w == 'i') {
                if (itemCount == 0) {
                    op = p;
                }
                itemText[itemCount] = b[p + 1];
                itemEvent[itemCount] = b[p + 2];
                masks[itemCount] = b[p + 3];
                flags[itemCount] = 0;
                itemOps[itemCount++] = p + 4;
            } else if (w == 'l') {
                screen[5] = b[p + 1];
                screen[7] = b[p + 2];
            } else if (w == 't' || w == 'g' || w == 'e' || w == 'x') {
                screen[w == 't' ? 0 : w == 'g' ? 3 : w == 'e' ? 4 : 6] = b[p + 1];
            } else if (w == 'k') {
                leftSoft = b[p + 1];
                rightSoft = b[p + 2];
            }
        }
        if (itemCount == 0) {
            op = b.length;
        }
        titleId = title != 9 ? title : screen[0];
        focus = 0;
        int mark = opened;
        run(b, 8, op);
        if (mark == opened && screen[4] != 0) {
            KeyEventHandler.dispatchEvent(screen[3], 0, 0, screen[4]);
        }
    }

    /**
     * Runs the block of label: its script, and its screen when it has one. Label 2, the main
     * menu, clears the way back.
     */
    static void jumpTo(int label) {
        if (label == 2) {
            depth = 0;
            currentScreen = -1;
        }
        openScreen(label, 9);
    }

    /**
     * Runs ops of script from op offset; while leaving a match (setRunning) the script is kept
     * for after the menu has loaded.
     */
    static void runScript(int script, int offset) {
        if (running) {
            running = false;
            entryLabel = script;
            GameCanvas.setMode(3);
            return;
        }
        int[] b = blocks[script];
        if (b != null) {
            run(b, 8 + offset, b.length);
        }
    }

    // Runs ops from p to end; stops at the next item or once a screen has been opened.
    private static void run(int[] b, int p, int end) {
        int mark = opened;
        while (p < end && mark == opened) {
            int op = b[p++] - OP;
            switch (op) {
                case 'i':
                    return;
                case 't':
                case 'g':
                case 'e':
                case 'x':
                    p++;
                    break;
                case 'k':
                case 'l':
                    p += 2;
                    break;
                case 'c':
                    CommandDispatcher.dispatch(b[p], b[p + 1]);
                    p += 2;
                    break;
                case 'j':
                    jumpTo(b[p++]);
                    break;
                case 'b':
                    back();
                    break;
                case 's':
                    vars[b[p]] = b[p + 1];
                    p += 2;
                    break;
                case 'v':
                    vars[b[p]] = regs[b[p + 1]];
                    p += 2;
                    break;
                case 'r':
                    regs[b[p]] = vars[b[p + 1]];
                    p += 2;
                    break;
                case 'n':
                    regs[b[p]] = b[p + 1];
                    p += 2;
                    break;
                case '+':
                    vars[b[p++]]++;
                    break;
                case '?':
                    if (regs[b[p]] != 0) {
                        jumpTo(b[p + 1]);
                    }
                    p += 2;
                    break;
                case '!':
                    if (vars[b[p]] == b[p + 1]) {
                        jumpTo(b[p + 2]);
                    }
                    p += 3;
                    break;
                case 'm':
                    GameCanvas.setMode(b[p++]);
                    break;
                case 'L':
                    entryLabel = b[p++];
                    break;
                case 'p':
                    startGame();
                    break;
                case 'o':
                    modeFlag = regs[b[p++]];
                    break;
                case 'S':
                    regs[b[p++]] = soundSetting;
                    break;
                case 'q':
                    // closes the dialog over the pitch
                    currentScreen = -1;
                    itemCount = 0;
                    opened++;
                    break;
                default:
                    break;
            }
        }
    }

    private static void back() {
        backing = true;
        if (backLabel >= 0) {
            int l = backLabel;
            backLabel = -1;
            openScreen(l, 9);
        } else if (screen[6] >= 0) {
            if (screen[6] == 2) {
                depth = 0;
            }
            openScreen(screen[6], 9);
        } else if (depth > 0) {
            openScreen(stack[--depth], 9);
        }
        backing = false;
    }

    static void setSoftKeys(int left, int right) {
        leftSoft = left;
        rightSoft = right;
        repaintCount = 1;
    }

    /**
     * One menu frame: up/down move the focus, left/right step an option the screen cycles (mask
     * 0x40), then the focused item's event goes to KeyEventHandler. When the event leaves the
     * screen open, confirm runs the item's script and back leaves the screen.
     */
    static void update(int keys) {
        messageTicks++;
        if (keys == 0 || currentScreen < 0) {
            return;
        }
        repaintCount = 1;
        int group = screen[3];
        if (itemCount == 0) {
            // a message read from the match menu leaves on any key
            if (GameCanvas.mode == 7 && (keys & 0x70) != 0) {
                back();
            }
            return;
        }
        int step = (keys & 4) != 0 ? itemCount - 1 : (keys & 8) != 0 ? 1 : 0;
        for (int i = 0; step != 0 && (i == 0 || (flags[focus] & 128) != 0) && i < itemCount; i++) {
            focus = (focus + step) % itemCount;
        }
        int count = masks[focus] & 0x3F;
        if ((keys & 3) != 0 && (masks[focus] & 0x40) != 0 && count > 0) {
            regs[focus] = (regs[focus] + ((keys & 1) != 0 ? count - 1 : 1)) % count;
        }
        int mark = opened;
        if (itemEvent[focus] != 0) {
            KeyEventHandler.dispatchEvent(group, 0, keys, itemEvent[focus]);
        }
        if (mark != opened || currentScreen < 0) {
            return;
        }
        int confirm = group == 1 ? 0x50 : 0x40;
        if ((keys & confirm) != 0) {
            savedIndex = focus;
            int[] b = blocks[currentScreen];
            run(b, itemOps[focus], b.length);
        } else if ((keys & 0x20) != 0) {
            back();
        }
    }

    static int[] getScreenHeader() {
        return screen;
    }

    static int[] getMasks() {
        return masks;
    }

    static byte[] getFlags() {
        return flags;
    }

    // the base flags of item 2 (the option the front end hides)
    static int getFlagBits() {
        return flags[2];
    }

    static void setFocus(int item) {
        focus = item;
    }

    // the kit the sprites are drawn in
    static void setKit(int kit) {
        variant = kit;
    }

    static void clearSelection() {
        pendingCount = 0;
        picked = -1;
    }

    static void setBusy(boolean b) {
        busy = b;
    }

    static void setLayer(boolean b) {
        layer = b;
    }

    static void setClipping(boolean b) {
        clipping = b;
    }

    static void setRunning(boolean b) {
        running = b;
    }

    static void setAltMode(boolean b) {
        altMode = b;
    }

    static void setPaused(boolean b) {
        GameCanvas.paused = b;
    }

    static void setDestroyed(boolean b) {
        if (b && PlatformHelper.midlet != null) {
            PlatformHelper.midlet.notifyDestroyed();
        }
    }

    // every command's result is drawn on the next frame
    static void tick() {
        repaintCount = 1;
    }

    static void flushFrame() {
        repaintCount = 2;
    }

    static void commitStage() {
        vars[203] = regs[1];
    }

    static void clearMessages() {
        textOffset = 0;
        textPage = 0;
        textTotal = 0;
        messageTicks = 0;
    }

    static void refresh() {
        repaintCount = 1;
    }

    static int getCount() {
        return pendingCount;
    }

    static boolean isReady() {
        return vars[184] == 1;
    }

    static int[] getVersion() {
        return version;
    }

    static int getMusicSetting() {
        return musicSetting;
    }

    static int getSoundSetting() {
        return soundSetting;
    }

    static int getModeFlag() {
        return modeFlag;
    }

    // ---- help pages ----

    static void setBackLabel(int label) {
        backLabel = label;
    }

    static void setPageFirst(int first) {
        pageFirst = first;
    }

    static void setPageTitle(int title) {
        pageTitle = title;
        titleId = title;
        textOffset = 0;
        pageCount = 1;
    }

    static void setPageCount(int n) {
        pageCount = n;
    }

    static int getPageFirst() {
        return pageFirst;
    }

    static void nextPage() {
        textOffset = (textOffset + 1) % pageCount;
    }

    // ---- tutorial chapters ----

    static void setChapter(int c) {
        chapter = c;
    }

    static void setLessons(int n) {
        lessons = n;
    }

    // the chapter just completed: the level has already moved on to the next one
    static void setCompletedChapter() {
        int level = TutorialScript.level - 1;
        chapter = level < 2 ? 1 : level < 4 ? 2 : level < 8 ? 3 : level < 10 ? 4 : 5;
    }

    static int getChapterIndex() {
        return chapter - 1;
    }

    static int getScore() {
        int side = MatchController.getHumanTeam();
        // a shootout's tally is field 15, as the HUD reads it
        boolean shootout = MatchController.gameMode == 3 || (MatchController.gameMode == 1 && MatchController.modeIndex == 4);
        return UnitAi.teamState[side < 0 ? 0 : side][shootout ? 15 : 6];
    }

    // ---- text ----

    /**
     * Writes sub-entry index of text id into dst from dstOff and returns the text's length; an
     * unknown id gives the empty text.
     */
    static int loadText(TextLabel dst, int dstOff, int id, int index) {
        String s = id >= 0 && id < strings.length ? strings[id] : null;
        for (int i = 0; s != null && i < index; i++) {
            int bar = s.indexOf('|');
            s = bar < 0 ? null : s.substring(bar + 1);
        }
        if (s == null) {
            s = "";
        }
        int bar = s.indexOf('|');
        if (bar >= 0) {
            s = s.substring(0, bar);
        }
        dst.setLength(dstOff);
        dst.append(s);
        return s.length();
    }

    static TextLabel loadTextLabel(TextLabel dst, int dstOff, int id, int index) {
        if (dst == null) {
            dst = new TextLabel(16, 8);
        }
        loadText(dst, dstOff, id, index);
        return dst;
    }

    private static String text(int id, int index) {
        loadText(tmp, 0, id, index);
        return tmp.toString();
    }

    static TextLabel toStr(char[] chars, int start, int len) {
        if (len < 0) {
            for (len = 0; start + len < chars.length && chars[start + len] != 0; len++) {
            }
        }
        return new TextLabel(new String(chars, start, len));
    }

    static void setCell(int page, int slot, int value) {
        texts[page][slot] = new TextLabel(String.valueOf(value));
    }

    // {n} text slot n, {#n} regs[n], {vn} vars[n], {@n} team (regs[n], regs[n+1]), {tn} team
    // regs[n] of the chosen league, {pn} squad row regs[n]+1, {q} the squad row of the item
    private static String expand(String s, int row) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int e = s.indexOf('}', i);
            if (c != '{' || e < 0) {
                out.append(c);
                continue;
            }
            char k = s.charAt(i + 1);
            int n = k == 'q' ? row : Integer.parseInt(s.substring(k >= '0' && k <= '9' ? i + 1 : i + 2, e));
            if (k >= '0' && k <= '9') {
                out.append(texts[0][n]);
            } else if (k == '#') {
                out.append(regs[n]);
            } else if (k == 'v') {
                out.append(vars[n]);
            } else if (k == '@') {
                out.append(teamName(regs[n], regs[n + 1]));
            } else if (k == 't') {
                out.append(teamName(vars[230], regs[n]));
            } else if (k == 'p') {
                out.append(toStr(table[tableIdx][(regs[n] + 1) * 3], 0, -1));
            } else {
                out.append((int) table[tableIdx][n * 3 + 1][0]).append(' ').append(toStr(table[tableIdx][n * 3], 0, -1));
            }
            i = e;
        }
        return out.toString();
    }

    // ---- painting ----

    static int getFontHeight(int font) {
        return FONT_H;
    }

    /**
     * Draws len characters of text from start; font 1 is the light HUD font, font 0 the dark
     * one. Anchor 2 centres vertically; without a vertical bit the text hangs from y.
     */
    static void drawText(GraphicsSurface g, int x, int y, int w, TextLabel text, int start, int len, int font, int color, int anchor) {
        String s = text.toString();
        s = s.substring(start, Math.min(start + len, s.length()));
        if ((anchor & 2) != 0) {
            y -= FONT_H / 2;
        }
        int h = anchor & 13;
        g.setColor(color != 0 ? color : font == 1 ? 0xFFFFFF : 0x102010);
        g.drawString(s, x, y, (h == 0 ? 4 : h) | ((anchor & 32) != 0 ? 32 : 16));
    }

    private static void drawString(GraphicsSurface g, String s, int x, int y, int color, int anchor) {
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    static void drawSoftkeys(GraphicsSurface g) {
        if (leftSoft != 9) {
            drawString(g, text(leftSoft, 0), 4, 238, 0xFFFFFF, 36);
        }
        if (rightSoft != 9) {
            drawString(g, text(rightSoft, 0), 316, 238, 0xFFFFFF, 40);
        }
    }

    /**
     * Restarts the fade of the dialog text: from grey level from, step << shift a frame, up to to.
     */
    static void configureDialog(int from, int step, int to, int shift) {
        fade = from;
        fadeStep = step << shift;
        fadeTo = to;
    }

    /**
     * Draws the open screen: in the front end over the whole display, in a match as a box over
     * the pitch whose rectangle goes to dialogRect.
     */
    static void paint(GraphicsSurface g) {
        repaintCount = 0;
        if (currentScreen < 0) {
            return;
        }
        boolean match = GameCanvas.mode >= 5 && GameCanvas.mode <= 7;
        String body = null;
        switch (currentScreen) {
            case 5:
                body = text(messageParams[2], messageParams[3]);
                break;
            case 7:
            case 8:
                body = text(regs[0], 0);
                break;
            case 17:
                body = text(regs[0], regs[1]);
                break;
            case 9:
                body = text(regs[0] + regs[1], 0);
                break;
            default:
                if (screen[4] >= 0x51 && screen[4] <= 0x54) {
                    // the help pages: a run of texts, or the page under the title
                    body = pageCount > 1 ? text(pageFirst + textOffset, 0) : text(pageTitle, 1);
                }
        }
        if (match && GameCanvas.mode == 6 && PitchRenderer.transitionState == 5 && currentScreen >= 5 && currentScreen <= 9
                && MatchController.gameMode != 5) {
            // a banner is shown only while its transition runs; a lesson's prompt stays
            return;
        }
        int list = screen[5] != 0 ? screen[7] : 0;
        int rows = list + itemCount;
        int lines = (body != null ? 2 : 0) + rows + 1;
        int h = match ? Math.min(lines * FONT_H + 12, 200) : GameConstants.getScreenHeight();
        // the lesson prompt stays up while the lesson plays, so it takes the top rows, which the
        // lesson leaves free of the score and clock; the camera keeps the ball in the middle
        int y = match ? currentScreen == 5 ? 8 : (GameConstants.getScreenHeight() - h) / 2 : 0;
        dialogRect[0] = match ? 8 : 0;
        dialogRect[1] = y;
        dialogRect[2] = match ? 304 : GameConstants.getScreenWidth();
        dialogRect[3] = h;
        if (match && PitchRenderer.transitionState != 5 && currentScreen >= 5 && currentScreen <= 9) {
            // the banners open through the transition's rectangle
            g.setClip(0, PitchRenderer.transitionClipY, GameConstants.getScreenWidth(), PitchRenderer.transitionClipH);
        } else if (clipping) {
            g.setClip(dialogRect[0], y, dialogRect[2], h);
        } else {
            g.setClip(0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight());
        }
        g.setColor(match ? 0x203050 : 0x1E5A1E);
        g.fillRect(dialogRect[0], y, dialogRect[2], h);
        g.setColor(0xFFFFFF);
        g.drawRect(dialogRect[0], y, dialogRect[2] - 1, h - 1);
        fade = Math.min(fade + fadeStep, fadeTo);
        int white = match ? fade * 0x010101 : 0xFFFFFF;
        int ty = y + 4;
        drawString(g, expand(text(titleId, 0), 0), 160, ty, 0xFFE060, 17);
        ty += FONT_H + 4;
        if (body != null) {
            drawString(g, expand(body, 0), 160, ty, white, 17);
            ty += FONT_H * 2;
        }
        int first = Math.max(0, list + focus - (y + h - ty) / FONT_H + 1);
        for (int r = first; r < rows && ty < y + h - FONT_H; r++, ty += FONT_H) {
            int i = r - list;
            if (i == focus || (i < 0 && screen[5] == 1 && regs[54 + r] != 0)) {
                g.setColor(i < 0 ? regs[54 + r] : 0x3C8C3C);
                g.fillRect(dialogRect[0] + 4, ty - 1, dialogRect[2] - 8, FONT_H);
            }
            drawString(g, i < 0 ? listRow(r) : item(i), 160, ty, i >= 0 && (flags[i] & 128) != 0 ? 0x808080 : white, 17);
        }
        if (busy || layer) {
            g.setColor(0x2E7D32);
            g.fillRect(230, 40, 80, 110);
            g.setColor(0xFFFFFF);
            for (int i = 1; i < 11; i++) {
                g.fillRect(230 + slots[i][0] * 76 / 16942, 40 + slots[i][1] * 106 / 32015, 4, 4);
            }
        }
        if (!match || itemCount > 0) {
            drawSoftkeys(g);
        }
        g.setClip(0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight());
    }

    // a row of a list screen: 1 the round's fixtures, 2 the league table
    private static String listRow(int r) {
        if (screen[5] == 1) {
            int b = 10 + r * 4;
            return teamName(vars[230], regs[b]) + " " + regs[b + 2] + "-" + regs[b + 3] + " " + teamName(vars[230], regs[b + 1]);
        }
        int t = vars[140 + r];
        int s = 30 + t * 5;
        return (r + 1) + ". " + teamName(vars[230], t) + "  " + (vars[s] + vars[s + 1] + vars[s + 2]) + "  " + vars[162 + t];
    }

    // an item's label, with its option's value when it has options
    private static String item(int i) {
        String s = expand(text(itemText[i], 0), i);
        if ((masks[i] & 0x3F) > 0 && (masks[i] & 0x80) == 0) {
            s = s + ": " + expand(text(itemText[i], 1 + regs[i]), i);
        }
        return i == picked && pendingCount != 0 ? "> " + s : s;
    }

    static void drawLoading(GraphicsSurface g, int frame, int length) {
        g.setClip(0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight());
        g.setColor(0);
        g.fillRect(0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight());
        g.setColor(0xFFFFFF);
        g.drawRect(60, 200, 200, 8);
        g.fillRect(60, 200, 200 * loadProgress / 100, 8);
        if (strings != null) {
            drawString(g, text(10, 0), 160, 180, 0xFFFFFF, 33);
        }
    }

    /**
     * One loading step: advances the bar. The boot load ends on the first prompt; the match
     * load prepares both squads first.
     */
    static void advanceLoading(int style, int frame, int selection, int y) {
        loadProgress = (frame + 1) * 100 / 16;
        if (style == 3 && frame == 0) {
            refreshAll(true);
        }
        if (style == 2 && frame == 15) {
            openScreen(1, 9);
        }
    }

    static void prepareLoading() {
        loadProgress = 0;
        opened++;
        currentScreen = -1;
        itemCount = 0;
        repaintCount = 1;
    }

    static Object[] getMoreGamesItems() {
        Object[] items = new Object[3];
        for (int i = 0; i < 3; i++) {
            items[i] = loadTextLabel(null, 0, 530 + i, 0);
        }
        return items;
    }

    // ---- team database ----

    static byte[] getData() {
        return teamData;
    }

    // the 2-byte offset stored at p
    static int resolveAddress(int p) {
        return resolveAddress(teamData, p);
    }

    private static int resolveAddress(byte[] d, int p) {
        return (d[p] & 0xFF) << 8 | d[p + 1] & 0xFF;
    }

    private static int record(int league, int team) {
        return resolveAddress(resolveAddress(league * 2 + 1) + 1 + team * 2);
    }

    private static String teamName(int league, int team) {
        if (team < 0) {
            return "-";
        }
        int r = record(league, team);
        int n = 0;
        while (n < 18 && teamData[r + n] != 0) {
            n++;
        }
        return new String(teamData, r, n);
    }

    static Random getRandom() {
        return random;
    }

    static int[][] getSlots() {
        return slots;
    }

    /**
     * Left/right step the team of pair (args[0], args[1]) or, for pair 2, (args[2], args[3]),
     * wrapping over each league's teams into the next or previous league and over the 4
     * leagues. With distinct set, pair 2 never stops on the team of pair 1.
     */
    static void stepTeam(int keys, int pair, boolean distinct) {
        int l = (pair - 1) * 2;
        int step = (keys & 1) != 0 ? -1 : 1;
        do {
            regs[l + 1] += step;
            if (regs[l + 1] < 0) {
                regs[l] = (regs[l] + 3) % 4;
                regs[l + 1] = teamData[resolveAddress(regs[l] * 2 + 1)] - 1;
            } else if (regs[l + 1] >= teamData[resolveAddress(regs[l] * 2 + 1)]) {
                regs[l] = (regs[l] + 1) % 4;
                regs[l + 1] = 0;
            }
        } while (distinct && pair == 2 && regs[2] == regs[0] && regs[3] == regs[1]);
    }

    /**
     * Sets the match teams: from the pairs in regs[0..3] (fromRegs), otherwise the user's season
     * team against the other side of the fixture in regs[1]/regs[3]. With tactics set the user's
     * formation and takers come from the team record. Both squads are then loaded.
     */
    static void setMatchTeams(boolean tactics, boolean fromRegs) {
        if (fromRegs) {
            vars[230] = regs[0];
            vars[200] = regs[1];
            vars[232] = regs[2];
            vars[201] = regs[3];
        } else {
            vars[200] = vars[192];
            vars[232] = vars[230];
            vars[201] = regs[1] == vars[192] ? regs[3] : regs[1];
        }
        if (tactics && !altMode) {
            int base = record(vars[230], vars[200]);
            vars[202] = MathUtil.min(new int[] {0, 8, 0, 8, 1, 7, 7, 0, 5, 2, 9, 4, 3}[teamData[base + 27] >> 4 & 0xF], 9);
            vars[5] = teamData[base + 28] & 0xF;
            vars[6] = teamData[base + 28] >> 4 & 0xF;
            vars[7] = teamData[base + 27] & 0xF;
        }
        refreshAll(true);
    }

    /**
     * Clears the flag bits outside mask in the first squads (both when squads is 2); with
     * clear the player stats start again too.
     */
    static void maskSquadFlags(int mask, int squads, boolean clear) {
        for (int s = 0; s < squads; s++) {
            for (int i = 0; i < 18; i++) {
                if (table[s][i * 3 + 2] != null) {
                    table[s][i * 3 + 2][0] &= mask;
                }
            }
        }
        if (clear) {
            for (int i = 0; i < 256; i++) {
                playerStats[i] = 0;
            }
        }
    }

    /**
     * Loads the user's squad (vars[230]/vars[200]) into table[tableIdx] in the order of order[]
     * and, with both, the opponent's (vars[232]/vars[201]) into table[opponentRecordIndex]; the
     * names go to the teams' sides.
     */
    static void refreshAll(boolean both) {
        loadSquad(tableIdx, userSide, vars[230], vars[200]);
        buildOrder(false);
        if (both) {
            loadSquad(opponentRecordIndex, userSide ^ 1, vars[232], vars[201]);
        }
    }

    private static char[][] base = new char[54][];

    private static void loadSquad(int squad, int side, int league, int team) {
        int r = record(league, team);
        names[side] = new TextLabel(teamName(league, team));
        teamShortNames[side] = new TextLabel(new String(teamData, r + 18, 3));
        char[][] dst = squad == tableIdx ? base : table[squad];
        for (int i = 0; i < 18; i++) {
            int p = r + 29 + i * 14;
            int n = 0;
            while (n < 12 && teamData[p + n] != 0) {
                n++;
            }
            dst[i * 3] = new String(teamData, p, n).toCharArray();
            dst[i * 3 + 1] = new char[] {(char) teamData[p + 12], (char) teamData[p + 13]};
            dst[i * 3 + 2] = new char[1];
        }
    }

    /**
     * Lays the user's squad out in line-up order: row i is player order[i]; a player the stats
     * keep out (bits 3-8) is marked unavailable (2). With numbers set, the line-up goes back to
     * vars[10..27].
     */
    static void buildOrder(boolean numbers) {
        for (int i = 0; i < 18; i++) {
            int p = order[i];
            table[tableIdx][i * 3] = base[p * 3];
            table[tableIdx][i * 3 + 1] = base[p * 3 + 1];
            table[tableIdx][i * 3 + 2] = new char[] {(char) ((playerStats[p] & 504) != 0 ? 2 : 0)};
            if (numbers) {
                vars[10 + i] = p;
            }
        }
    }

    static int unitNumber(int row, boolean own) {
        return table[own ? tableIdx : opponentRecordIndex][row * 3 + 1][0];
    }

    /**
     * Confirm on line-up row idx: the first pick is marked, the second swaps both rows. During
     * a match a swap of a player on the pitch with one on the bench queues a substitution pair
     * instead (3 at most).
     */
    static void pickRow(int idx, int squad) {
        if (pendingCount == 0) {
            picked = idx;
            pendingCount = 1;
            return;
        }
        pendingCount = 0;
        int a = Math.min(picked, idx);
        int b = Math.max(picked, idx);
        picked = -1;
        if (a == b) {
            return;
        }
        if (GameCanvas.mode >= 5 && GameCanvas.mode <= 7) {
            if (a < 11 && b >= 11 && subCount < 3) {
                cellIdx[subCount * 2] = a;
                cellIdx[subCount * 2 + 1] = b;
                // the player coming on starts as a copy of the one going off ([13] his slot),
                // standing, with his own squad row
                int[] on = UnitAi.decoyEntities[subCount * 2 + 1];
                System.arraycopy(UnitAi.entities[MatchController.getHumanTeam()][a], 0, on, 0, on.length);
                on[22] = 0;
                on[45] = order[b];
                subCount++;
                pending = true;
                CommandDispatcher.dispatch(1, 16);
            }
            return;
        }
        swapRows(a, b);
    }

    // swaps two line-up rows and stores the line-up
    static void swapRows(int a, int b) {
        int t = order[a];
        order[a] = order[b];
        order[b] = t;
        buildOrder(true);
    }

    // ---- stored tables ----

    static void fillMap(int[] arr, int id, boolean save) {
        fillMapRange(arr, arr.length, id, save);
    }

    /**
     * Saves the first n entries of arr as table id, or loads them back; a table never saved
     * leaves arr as it is.
     */
    static void fillMapRange(int[] arr, int n, int id, boolean save) {
        if (save) {
            store[id] = new int[n];
            System.arraycopy(arr, 0, store[id], 0, n);
        } else if (store[id] != null) {
            System.arraycopy(store[id], 0, arr, 0, Math.min(n, store[id].length));
        }
    }

    // ---- season ----

    /**
     * Sets the round-robin ring: the league less its last team, which stays outside the ring.
     */
    static void setRingSize(int n) {
        ring = n;
    }

    /**
     * Builds the fixtures of round into getFixtures (-1 past the last one) and plays every one of
     * them from the ratings; setUserResult then puts in the user's own result. Home and away turn
     * on the round's parity for the team outside the ring and on the pair's place for the rest.
     */
    static void playRound(int round, int teams) {
        for (int k = 0; k < fixtures.length; k++) {
            int h = -1;
            int a = -1;
            if (k < (ring + 1) / 2) {
                h = (round + k) % ring;
                a = k == 0 ? ring : (round + ring - k) % ring;
                if (((k == 0 ? round : k) & 1) != 0) {
                    h = a;
                    a = (round + k) % ring;
                }
            }
            fixtures[k][0] = (byte) h;
            fixtures[k][1] = (byte) a;
            fixtureGoals[k] = h >= 0 && a >= 0 ? goals(h) | goals(a) << 16 : 0;
        }
    }

    private static int goals(int team) {
        int rating = data[vars[230]][team * 6] & 0xFF;
        return (random.nextInt() & 0xFF) % (1 + rating / 25);
    }

    static byte[][] getFixtures() {
        return fixtures;
    }

    static int[] getFixtureGoals() {
        return fixtureGoals;
    }

    /**
     * Puts the user's result (team 0's goals low, team 1's high) into the user's fixture and
     * keeps the squad's stats and stamina for the next round.
     */
    static void setUserResult(int result) {
        int own = result >> 16 * userSide & 0xFFFF;
        int other = result >> 16 * (userSide ^ 1) & 0xFFFF;
        for (int k = 0; k < fixtures.length; k++) {
            if (fixtures[k][0] == vars[192]) {
                fixtureGoals[k] = own | other << 16;
            } else if (fixtures[k][1] == vars[192]) {
                fixtureGoals[k] = other | own << 16;
            }
        }
        // the season's statistics so far, this result included: goals for and against, won,
        // drawn, lost and points
        int s = 30 + vars[192] * 5;
        int k = own > other ? 0 : own == other ? 1 : 2;
        for (int i = 0; i < 5; i++) {
            playerStats[61 + i] = vars[s + (i + 3) % 5] + (i == 0 ? own : i == 1 ? other : i - 2 == k ? 1 : 0);
        }
        playerStats[66] = vars[162 + vars[192]] + (k == 0 ? 3 : k == 1 ? 1 : 0);
        System.arraycopy(stamina, 0, savedStamina, 0, 256);
        fillMap(playerStats, 31, true);
        fillMap(savedStamina, 32, true);
        fillMapRange(playerStats, 256, 6, true);
        fillMapRange(savedStamina, 18, 9, true);
    }

    /**
     * Adds the results of the fixtures in getFixtures to the table once a round has been played
     * (vars[185] above 0), then sorts it. Per team t: vars[30+5t..] won, drawn, lost, scored,
     * conceded; vars[162+t] points; vars[140+rank] the team at each rank.
     */
    static void addResults(int add) {
        for (int k = 0; add != 0 && vars[185] > 0 && k < fixtures.length; k++) {
            int h = fixtures[k][0];
            int a = fixtures[k][1];
            if (h < 0 || a < 0) {
                continue;
            }
            int hg = fixtureGoals[k] & 255;
            int ag = fixtureGoals[k] >> 16;
            score(h, hg, ag);
            score(a, ag, hg);
        }
        sortTable();
    }

    private static void score(int t, int own, int other) {
        int s = 30 + t * 5;
        int k = own > other ? 0 : own == other ? 1 : 2;
        vars[s + k]++;
        vars[s + 3] += own;
        vars[s + 4] += other;
        vars[162 + t] += k == 0 ? 3 : k == 1 ? 1 : 0;
    }

    /**
     * Sorts the league table into vars[140..]: points, then goal difference, then goals.
     */
    static void sortTable() {
        int n = vars[193];
        for (int i = 0; i < n; i++) {
            vars[140 + i] = i;
        }
        for (int i = 1; i < n; i++) {
            for (int j = i; j > 0 && ahead(vars[140 + j], vars[140 + j - 1]); j--) {
                int t = vars[140 + j];
                vars[140 + j] = vars[139 + j];
                vars[139 + j] = t;
            }
        }
        repaintCount = 1;
    }

    private static boolean ahead(int a, int b) {
        int d = vars[162 + a] - vars[162 + b];
        if (d == 0) {
            d = vars[33 + a * 5] - vars[34 + a * 5] - vars[33 + b * 5] + vars[34 + b * 5];
        }
        if (d == 0) {
            d = vars[33 + a * 5] - vars[33 + b * 5];
        }
        return d > 0;
    }

    static int findRank(int team) {
        for (int r = 0; r < vars[193]; r++) {
            if (vars[140 + r] == team) {
                return r;
            }
        }
        return -1;
    }

    // shows the league's fixtures and table
    static void setLeague(int page, int league) {
        vars[230] = league;
        repaintCount = 1;
    }

    /**
     * The user's fixture of round vars[185]: home team to vars[233], away to vars[234].
     */
    static void prepareRound() {
        playRound(vars[185], vars[193]);
        for (int k = 0; k < fixtures.length; k++) {
            if (fixtures[k][0] == vars[192] || fixtures[k][1] == vars[192]) {
                vars[233] = fixtures[k][0];
                vars[234] = fixtures[k][1];
            }
        }
    }

    // ---- match ----

    /**
     * Leaves the menu for the match: the squads and takers are set, the user's side is human,
     * and GameCanvas loads the match (mode 5). In a season the user's team plays on its side of
     * the fixture, regs[25]: team 0 at home, team 1 away.
     */
    static void startGame() {
        userSide = vars[194] == 2 ? regs[25] : 0;
        refreshAll(true);
        UnitAi.teamState[0][0] |= 2;
        // the three set-piece takers, rows 1..10 of the line-up
        for (int k = 0; k < 3; k++) {
            UnitAi.sideIndices[k] = vars[5 + k] + 1;
        }
        // the menus over the pitch lead back to the match, not to the front end's screens
        depth = 0;
        currentScreen = -1;
        GameCanvas.setMode(5);
    }

    static void stopMusic() {
        pendingMusic = false;
        GameCanvas.stopSound();
    }
}
