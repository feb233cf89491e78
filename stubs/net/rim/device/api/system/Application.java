/*
 * Stand-in for the BlackBerry device API (net.rim.device.api), which is not served by any
 * registry: only the members this game calls, enough for it to run under MicroEmulator.
 */
package net.rim.device.api.system;

/**
 * The running application. It is in the foreground until requestBackground sends it away, and
 * comes back when its screen is shown again (requestForeground). Listeners are taken and not
 * kept: under MicroEmulator keys and system events reach the game through its Canvas.
 */
public class Application {
    private static Application instance;
    private boolean foreground = true;

    public static Application getApplication() {
        if (instance == null) {
            instance = new net.rim.device.api.ui.UiApplication();
        }
        return instance;
    }

    public void addKeyListener(KeyListener listener) {
    }

    public void enableKeyUpEvents(boolean enable) {
    }

    public void addTrackwheelListener(TrackwheelListener listener) {
    }

    public void addSystemListener(SystemListener listener) {
    }

    public void removeSystemListener(SystemListener listener) {
    }

    public void addGlobalEventListener(GlobalEventListener listener) {
    }

    public boolean isForeground() {
        return foreground;
    }

    public void requestBackground() {
        foreground = false;
    }

    public void requestForeground() {
        foreground = true;
    }
}
