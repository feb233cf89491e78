package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Ties the game to the running MIDlet: the log, and the surface frames are drawn on.
 */
public class PlatformHelper {
    public static MIDlet midlet;

    public static String getLogTag() {
        return "SDKUtils::";
    }

    // Levels run from 1 (trace) to 4 (error).
    public static void log(String message, int level) {
        System.out.println(level + " " + message);
    }

    public static GraphicsSurface createSurface() {
        return new GraphicsWrapper();
    }

    // Each frame starts drawing in black.
    public static void prepareFrame(GraphicsSurface surface) {
        surface.setColor(0);
    }
}
