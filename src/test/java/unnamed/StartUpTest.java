/*
 * Runs the real MIDlet in a headless MicroEmulator on a 320x240 device, drives it from the test
 * thread through the screen's key methods and reads the game's static state. startMidlet starts
 * the emulator only once and keeps the displayed GameCanvasScreen in canvas. Every test calls it
 * first, so a test finds the game in whatever state earlier tests left it. press and waitForMode
 * sleep between steps because the game runs on its own threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.app.Headless;

import com.ea.sdk.SDKMIDlet;

/**
 * Starts the real MIDlet in a headless MicroEmulator and drives it with the device's keys.
 */
public class StartUpTest {
    private static GameCanvasScreen canvas;

    /**
     * The 120 ms sleeps after pressing and after releasing give the game's thread time to see each
     * key state before the next.
     */
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(120);
        canvas.keyReleased(keyCode);
        Thread.sleep(120);
    }

    /**
     * Polls every 50 ms until GameCanvas.mode equals mode or ms milliseconds pass; returning false
     * lets the caller's assert name the stage that never came.
     */
    static boolean waitForMode(int mode, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (GameCanvas.mode == mode) {
                return true;
            }
        }
        return false;
    }

    static void startMidlet() throws InterruptedException {
        if (canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        // The system class loader is asked for, so the game classes the MIDlet runs should be the
        // ones whose statics this test reads.
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "320", "240", "com.ea.sdk.SDKMIDlet" });
        // Waits up to 200 × 50 ms = 10 s for the MIDlet instance and its current displayable; on a
        // timeout the cast below gets null.
        for (int i = 0; i < 200 && (SDKMIDlet.instance == null || Display.getDisplay(SDKMIDlet.instance).getCurrent() == null); i++) {
            Thread.sleep(50);
        }
        canvas = (GameCanvasScreen) Display.getDisplay(SDKMIDlet.instance).getCurrent();
    }

    @Test
    public void logosAndLoadingLeadToTheMainMenuWhoseChoicesOpenTheirScreens() throws InterruptedException {
        startMidlet();
        assertTrue("the first prompt", waitForMode(1, 10000));
        press(GameConstants.getDownKey());
        press(GameConstants.getSelectKey());
        assertTrue("logos", waitForMode(2, 3000));
        assertTrue("menu loading", waitForMode(3, 10000));
        assertTrue("main menu mode", waitForMode(4, 10000));
        // A first visit asks for the favourite team before the main menu.
        Thread.sleep(300);
        press(GameConstants.getSelectKey());
        Thread.sleep(300);
        assertEquals("main menu", 2, Counters.currentScreen);

        for (int i = 0; i < 3; i++) {
            press(GameConstants.getDownKey());
        }
        press(GameConstants.getSelectKey());
        Thread.sleep(300);
        assertEquals("options", 12, Counters.currentScreen);
    }

    @Test
    public void hidingPausesTheGameAndShowingResumesIt() throws InterruptedException {
        startMidlet();
        // Mode 1 may already be past if an earlier test moved the game on, so any later mode is
        // accepted too.
        assertTrue(waitForMode(1, 10000) || GameCanvas.mode > 1);
        MatchController.playSound(0);
        // The same global event with data0 1 pauses both the MIDlet and the game; with data0 2
        // below it resumes them.
        canvas.eventOccurred(5961289116197897667L, 1, 0, null, null);
        assertTrue(SDKMIDlet.instance.paused);
        assertTrue(GameCanvas.paused);
        SoundPlayer sound = SoundPlayer.getInstance();
        Vector played = new Vector();
        played.addElement(sound.currentSound);
        canvas.eventOccurred(5961289116197897667L, 2, 0, null, null);
        // Samples currentSound 40 times, 5 ms apart; played holds the sound from before the resume
        // plus each distinct one since, so a size of 2 means exactly one new sound was requested.
        for (int i = 0; i < 40; i++, Thread.sleep(5)) {
            if (!played.contains(sound.currentSound)) {
                played.addElement(sound.currentSound);
            }
        }
        assertFalse(SDKMIDlet.instance.paused);
        assertFalse(GameCanvas.paused);
        assertEquals("the music is asked for once", 2, played.size());
    }

    @Test
    public void volumeKeysStepByTen() throws InterruptedException {
        startMidlet();
        int before = SoundPlayer.getInstance().getVolume();
        // Key code 4097 lowers the volume by 10 and 4096 raises it by 10, so the test ends at the
        // volume it found.
        press(4097);
        assertEquals(before - 10, SoundPlayer.getInstance().getVolume());
        press(4096);
        assertEquals(before, SoundPlayer.getInstance().getVolume());
    }
}
