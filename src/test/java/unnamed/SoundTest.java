/*
 * Checks how GameCanvas and MatchController drive the shared SoundPlayer singleton on
 * MicroEmulator's media layer. joinPlayer runs once per class: it makes a canvas, fetches the
 * player and installs an emulated device whose vibrate only records its duration. It also gives
 * PlatformHelper an empty MIDlet. Before each test, resetSound stops sound, turns music on and
 * reloads the sounds, so each test starts from loaded sounds with music enabled. Tests read
 * player.soundId, expecting -1 when nothing plays, and the current Player's state and loop count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;

/**
 * GameCanvas and SoundPlayer as the game joins them, on MicroEmulator's media player. Without an
 * audio line its MIDI player cannot open a sequencer, but it still keeps its state and loop count.
 */
public class SoundTest {
    private static GameCanvas canvas;
    private static SoundPlayer player;
    /**
     * Duration of the last vibrate call on the emulated device;
     * defaultSoundSettingVibratesFromTheStart compares it with the value passed to
     * GameCanvas.vibrate.
     */
    private static int vibrated;

    @BeforeClass
    public static void joinPlayer() {
        canvas = new GameCanvas(null);
        player = SoundPlayer.getInstance();
        // The emulated device, with only its vibrator watched.
        DeviceFactory.setDevice(new J2SEDevice() {
            public void init() {
            }

            public boolean vibrate(int ms) {
                vibrated = ms;
                return true;
            }
        });
        PlatformHelper.midlet = new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        };
    }

    @Before
    public void resetSound() {
        // Stopping first keeps a Player started by the previous test from carrying its state into
        // this one.
        GameCanvas.stopSound();
        // Music option setting 0 (on): the argument is "enabled" (KeyEventHandler case 33).
        GameCanvas.setMusicEnabled(true);
        GameCanvas.loadSounds();
    }

    private static Player playing() {
        return (Player) player.getCurrentSound(player.soundId);
    }

    private static int loopCountOf(Player p) throws Exception {
        // Player has no getter for its loop count, so the emulator player's private iLoopCount is
        // read by reflection; -1 is the MMAPI value for looping without end.
        Field count = p.getClass().getDeclaredField("iLoopCount");
        count.setAccessible(true);
        return count.getInt(p);
    }

    @Test
    public void menuMusicLoops() throws Exception {
        MatchController.playSound(0);
        assertEquals(0, player.soundId);
        assertEquals(Player.STARTED, playing().getState());
        assertEquals(-1, loopCountOf(playing()));
    }

    @Test
    public void unloadedSoundDoesNotPlay() {
        GameCanvas.stopAllSounds();
        MatchController.playSound(1);
        assertEquals(-1, player.soundId);
    }

    @Test
    public void mutingStopsTheMusic() {
        MatchController.playSound(0);
        Player music = playing();
        GameCanvas.setMusicEnabled(false);
        assertTrue(music.getState() != Player.STARTED);
        MatchController.playSound(1);
        assertEquals(-1, player.soundId);
    }

    @Test
    public void resumeRestartsSavedMusic() {
        MatchController.playSound(0);
        // Pausing clears soundId, yet the canvas still brings sound 0 back on resume.
        canvas.pause();
        assertEquals(-1, player.soundId);
        canvas.resume();
        assertEquals(0, player.soundId);
        assertEquals(Player.STARTED, playing().getState());
    }

    @Test
    public void defaultSoundSettingVibratesFromTheStart() {
        GameCanvas.instance = canvas;
        canvas.init();
        // as a tackle does
        GameCanvas.vibrate(200);
        assertEquals(200, vibrated);
    }
}
