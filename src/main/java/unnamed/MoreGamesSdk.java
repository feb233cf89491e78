package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the cross-promotion service behind the menu's More Games item: a plain list of the
 * games named in /moregames, moved over with up and down; fire opens the focused game's link
 * through the MIDlet and back closes the list.
 */
public class MoreGamesSdk {
    private static final int ROW_HEIGHT = 20;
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
    private static final byte combinedStateCode = (byte)(altStateCode + baseStateCode);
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
    private GameImage listener;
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
            if (Constants.isOptionC()) {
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

    /**
     * The menu's texts for the view: entry 0 is its title, entries 1 and 2 are drawn over the left
     * and right soft keys.
     */
    public void setItems(Object[] items) {
        listItems = items;
    }

    /**
     * The /moregames file: one game a line, its name and its link split by '|'.
     */
    public void setData(byte[] data) {
        String text = new String(data);
        Vector lines = new Vector();
        for (int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            if (line.length() > 0) {
                lines.addElement(line);
            }
        }
        itemCount = lines.size();
        names = new String[itemCount];
        urls = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            String line = (String) lines.elementAt(i);
            int bar = line.indexOf('|');
            names[i] = line.substring(0, bar);
            urls[i] = line.substring(bar + 1);
        }
    }

    // The stand-in keeps no record of the place it was opened from.
    public void open(String origin) {
        focusIndex = 0;
        scrollOffset = 0;
        visible = true;
    }

    public boolean isActive() {
        return visible;
    }

    // Scrolls so the focused game stays among the rows between the top margin and the soft keys.
    public void update() {
        int rows = screen.height / ROW_HEIGHT - 2;
        if (focusIndex < scrollOffset) {
            scrollOffset = focusIndex;
        }
        if (focusIndex >= scrollOffset + rows) {
            scrollOffset = focusIndex - rows + 1;
        }
    }

    public void paint(GraphicsSurface g) {
        g.setClip(0, 0, screen.width, screen.height);
        g.setColor(0);
        g.fillRect(0, 0, screen.width, screen.height);
        int rows = screen.height / ROW_HEIGHT - 2;
        for (int i = scrollOffset; i < itemCount && i < scrollOffset + rows; i++) {
            int y = (i - scrollOffset + 1) * ROW_HEIGHT;
            if (i == focusIndex) {
                g.setColor(0x3060C0);
                g.fillRect(0, y, screen.width, ROW_HEIGHT);
            }
            g.setColor(0xFFFFFF);
            // 17 is HCENTER | TOP.
            g.drawString(names[i], screen.width / 2, y + 2, 17);
        }
        g.setColor(0xFFFFFF);
        g.drawString(listItems[0].toString(), screen.width / 2, 2, 17);
        // 36 and 40 are BOTTOM | LEFT and BOTTOM | RIGHT.
        g.drawString(listItems[1].toString(), 2, screen.height - 2, 36);
        g.drawString(listItems[2].toString(), screen.width - 2, screen.height - 2, 40);
    }

    /**
     * Takes the raw key bits GameCanvas gets: up (1, or 512 for '2'), down (2, or 32768 for '8'),
     * fire (16 select, 32 left soft key, 4096 for '5'), back (64 right soft key, 524288 end key).
     * The link is requested on a thread of its own, as platformRequest may block.
     */
    public void keyPressed(int keys) {
        if ((keys & (1 | 512)) != 0 && focusIndex > 0) {
            focusIndex--;
        }
        if ((keys & (2 | 32768)) != 0 && focusIndex < itemCount - 1) {
            focusIndex++;
        }
        if ((keys & (16 | 32 | 4096)) != 0) {
            new Thread(new PlatformRequestTask(urls[focusIndex])).start();
        }
        if ((keys & (64 | 524288)) != 0) {
            visible = false;
        }
    }
}
