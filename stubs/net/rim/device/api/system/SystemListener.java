/*
 * Stand-in for the BlackBerry device API (net.rim.device.api), which is not served by any
 * registry: only the members this game calls, enough for it to run under MicroEmulator.
 */
package net.rim.device.api.system;

public interface SystemListener {
    void batteryGood();

    void batteryLow();

    void batteryStatusChange(int status);

    void powerOff();

    void powerUp();
}
