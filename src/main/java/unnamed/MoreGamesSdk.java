package unnamed;

import javax.microedition.midlet.MIDlet;

public class MoreGamesSdk {
    private SdkScreen screen;
    /**
     * Both codes are captured once when the class loads.
     */
    private static final byte baseStateCode = Constants.getValueB();
    private static final byte altStateCode = Constants.getValueC();
    /**
     * The sum is computed as an int and cast to byte, so anything above 127 wraps negative (100 +
     * 50 gives -106).
     */
    private static final byte combinedStateCode = (byte)(0 + altStateCode + baseStateCode);
    /**
     * This array is static and shared by every instance, so each constructor run with reset
     * enabled clears the same five slots.
     */
    private static final byte[] pressedKeys = new byte[5];
    private static boolean initialized = false;
    private short focusIndex;
    private int scrollOffset;
    private int lastSelection;
    private int selectionCount;
    private boolean visible;
    private TextLabel leftCommand;
    private TextLabel rightCommand;
    private MIDlet midlet;
    private Object[] listItems;
    private boolean loading;
    private Image2 listener;
    private int pageIndex;
    private int pageCount;
    private String title;
    private int itemCount;
    private boolean enabled;
    private boolean focusable;
    private String[] labels;
    private short[] iconIds;
    private short[] iconXs;
    private short[] iconYs;
    private int[] itemHeights;
    private String[] urls;
    private String[] names;
    private int marginX;
    private int marginY;
    private boolean dirty;
    private short[] thumbXs;
    private short[] thumbYs;
    private short[] thumbIds;
    private TextLabel okCommand;
    private TextLabel backCommand;
    private TextLabel moreCommand;
    private int animFrame;
    private int animDelay;
    private int defaultState;
    private int cursorX;
    private int cursorY;
    private int viewWidth;
    private int viewHeight;
    private int touchX;
    private int touchY;
    private short[] itemIcons;
    private TextLabel[] itemSprites;
    private int screenHeight;
    private int screenWidth;
    private int selectedIndex;

    public MoreGamesSdk(int screenWidth, int screenHeight) {
        focusIndex = 0;
        scrollOffset = 0;
        lastSelection = -1;
        selectionCount = 0;
        visible = true;
        leftCommand = null;
        rightCommand = null;
        midlet = null;
        listItems = null;
        loading = false;
        listener = null;
        pageIndex = 0;
        pageCount = 0;
        title = null;
        itemCount = 0;
        enabled = true;
        focusable = true;
        labels = null;
        iconIds = null;
        iconXs = null;
        iconYs = null;
        itemHeights = null;
        urls = null;
        names = null;
        marginX = 0;
        marginY = 0;
        dirty = false;
        thumbXs = null;
        thumbYs = null;
        thumbIds = null;
        okCommand = null;
        backCommand = null;
        moreCommand = null;
        animFrame = 0;
        animDelay = 0;
        // This starts from the base code, not the combined one.
        defaultState = baseStateCode;
        cursorX = 0;
        cursorY = 0;
        viewWidth = 0;
        viewHeight = 0;
        touchX = 0;
        touchY = 0;
        // Both per-item arrays get eleven fixed slots whichever branch the constructor takes.
        itemIcons = new short[11];
        itemSprites = new TextLabel[11];
        // These stay -1 when option G is off, because that branch passes the size only to
        // SdkScreen.
        this.screenHeight = -1;
        this.screenWidth = -1;
        selectedIndex = 0;
        if (Constants.isOptionG()) {
            if (Constants.isOptionA() && (screenWidth <= 0 || screenHeight <= 0)) {
                Renderer.log("SDKMoreGames::constructor was called with zero or negative screen size. Aborting...", 4);
            }
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            if (Constants.isResetEnabled()) {
                // Mark every key slot as empty
                for (int i = 0; i < pressedKeys.length; i++) {
                    pressedKeys[i] = -1;
                }
                return;
            }
        } else {
            // Only this branch creates screen, so screen stays null whenever option G is on.
            screen = new SdkScreen(screenWidth, screenHeight);
        }
    }
}
