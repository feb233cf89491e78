package unnamed;

import java.util.Random;

/**
 * The menu, UI and text engine (work in progress: declarations first).
 */
class Counters {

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
    static boolean pending;
    static boolean altMode;
    static boolean pendingMusic;
    static boolean setupSkipped;

    static int[] vars = new int[256];
    static int[] regs = new int[128];
    static int[] messageParams = new int[8];
    static int[] costs = new int[256];
    static int[] cellIdx = new int[6];
    static int[] hintShown = new int[256];
    static int[] settings = new int[256];
    static int[] playerStats = new int[256];
    static int[] tileB = new int[256];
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

    static char[][][] table = new char[2][54][];
    static byte[][] data = new byte[4][];

    static void setCanvas(GameCanvas canvas) {
    }

    static void openScreen(int id) {
        openScreen(id, 9);
    }

    static void openScreen(int id, int x) {
        currentScreen = id;
        repaintCount = 1;
    }

    static void setSoftKeys(int left, int right) {
    }

    static void update(int keys) {
    }

    static void enterMenu() {
    }

    static void jumpTo(int label) {
    }

    static void runScript(int script, int offset) {
    }

    static void tick() {
    }

    static void paint(GraphicsSurface g) {
    }

    static void drawLoading(GraphicsSurface g, int frame, int length) {
    }

    static void drawLoadingStep(int style, int frame, int selection, int y) {
    }

    static void drawSoftkeys(GraphicsSurface g) {
    }

    static void drawText(GraphicsSurface g, int x, int y, int w, TextLabel text, int start, int len, int font, int color, int anchor) {
    }

    static int getFontHeight(int font) {
        return 16;
    }

    static void configureDialog(int start, int step, int max, int shift) {
    }

    static void prepareLoading() {
    }

    static void loadResources() {
    }

    static Object[] getMoreGamesItems() {
        return new Object[0];
    }

    static int loadText(TextLabel dst, int dstOff, int id, int index) {
        return 0;
    }

    static TextLabel loadTextLabel(TextLabel dst, int dstOff, int id, int index) {
        loadText(dst, dstOff, id, index);
        return dst;
    }

    static TextLabel toStr(char[] chars, int start, int len) {
        return new TextLabel(len < 0 ? new String(chars, start, chars.length - start) : new String(chars, start, len));
    }

    static void setCell(int page, int slot, int value) {
        texts[page][slot] = new TextLabel(String.valueOf(value));
    }

    static void startGame() {
        GameCanvas.setMode(5);
    }

    static int[][] getSlots() {
        return null;
    }

    static byte[] getData() {
        return null;
    }

    static int resolveAddress(int p) {
        return 0;
    }

    static Random getRandom() {
        return null;
    }
}
