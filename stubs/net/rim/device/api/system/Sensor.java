/*
 * Stand-in for the BlackBerry device API (net.rim.device.api), which is not served by any
 * registry: only the members this game calls, enough for it to run under MicroEmulator.
 */
package net.rim.device.api.system;

/**
 * The device's sensors (holster, flip). The emulated device has none, so no update is ever sent.
 */
public class Sensor {
    public static void addListener(Application application, SensorListener listener, int sensors) {
    }
}
