/*
 * Stand-in for the BlackBerry device API (net.rim.device.api), which is not served by any
 * registry: only the members this game calls, enough for it to run under MicroEmulator.
 */
package net.rim.device.api.ui;

/**
 * Key codes arrive here already as plain key values, so key gives them back unchanged.
 */
public class Keypad {
    public static int key(int keycode) {
        return keycode;
    }
}
