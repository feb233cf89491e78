package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MoreGamesTest {
    private static GameCanvas canvas;
    private static volatile String requested;

    @BeforeClass
    public static void startMidlet() {
        canvas = new GameCanvas(null);
        // What the loading screen reads before the menu opens.
        Counters.loadResources();
        // The emulator the MIDlet asks for links: it only records the request.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("platformRequest")) {
                            requested = (String) args[0];
                            return Boolean.FALSE;
                        }
                        return null;
                    }
                }));
        PlatformHelper.midlet = new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        };
    }

    @Test
    public void firingOpensTheFocusedLinkAndBackReturnsToTheMenu() throws Exception {
        // The menu's More Games item, open once /moregames has loaded.
        KeyEventHandler.dispatchEvent(1, 0, 0x10, 0x8A);
        assertEquals(8, GameCanvas.mode);

        canvas.keyPressed(2, 0L);
        canvas.updateFrame(0L);
        canvas.keyPressed(16, 0L);
        for (int i = 0; i < 100 && requested == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("http://127.0.0.1/games/tiles", requested);

        canvas.keyPressed(64, 0L);
        canvas.updateFrame(0L);
        assertEquals(4, GameCanvas.mode);
    }
}
