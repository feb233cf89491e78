/*
 * Stand-in for the BlackBerry device API (net.rim.device.api), which is not served by any
 * registry: only the members this game calls, enough for it to run under MicroEmulator.
 */
package net.rim.device.api.system;

public interface KeyListener {
    boolean keyChar(char key, int status, int time);

    boolean keyDown(int keycode, int time);

    boolean keyRepeat(int keycode, int time);

    boolean keyStatus(int keycode, int time);

    boolean keyUp(int keycode, int time);
}
