/*
 * Stand-in for the BlackBerry device API (net.rim.device.api), which is not served by any
 * registry: only the members this game calls, enough for it to run under MicroEmulator.
 */
package net.rim.device.api.system;

public interface SensorListener {
    void onSensorUpdate(int sensorId, int update);
}
