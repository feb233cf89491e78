/*
 * Stand-in for the BlackBerry device API (net.rim.device.api), which is not served by any
 * registry: only the members this game calls, enough for it to run under MicroEmulator.
 */
package net.rim.device.api.ui;

import net.rim.device.api.system.Application;

public class UiApplication extends Application {
    public static UiApplication getUiApplication() {
        return (UiApplication) Application.getApplication();
    }
}
