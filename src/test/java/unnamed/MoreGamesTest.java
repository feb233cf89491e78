/*
 * Opens the menu's More games item through KeyEventHandler. Before Counters.loadResources, mode
 * stays 0; afterwards the same event sets mode 8. Key bit 64 with one frame then brings mode 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void moreGamesOpensOnceListedAndBackReturnsToTheMenu() {
        GameCanvas canvas = new GameCanvas(null);
        // The menu's More games item: closed until /moregames has loaded (vars[208] = 150).
        KeyEventHandler.dispatchEvent(1, 0, 0x10, 0x8A);
        assertEquals(0, GameCanvas.mode);
        Counters.loadResources();
        KeyEventHandler.dispatchEvent(1, 0, 0x10, 0x8A);
        assertEquals(8, GameCanvas.mode);

        // Key bit 64 is pressed and one frame run so updateFrame handles it and leaves the screen.
        canvas.keyPressed(64, 0L);
        canvas.updateFrame(0L);
        assertEquals(4, GameCanvas.mode);
    }
}
