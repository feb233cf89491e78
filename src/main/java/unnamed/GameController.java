/*
 * Forwards game-loop calls from the canvas to a GameLogic, running them only while the application
 * is in the foreground, and tracks the backlight through system events. When the backlight is on,
 * pause sends the app to the background and clears running. The next foreground update then calls
 * resume before updating the logic again. init registers the system listener and release removes
 * it.
 */
package unnamed;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.SystemListener2;
import net.rim.device.api.ui.UiApplication;

public class GameController implements GameLoop, SystemListener2 {
   GameLogic logic;
   private static volatile int tickCount = 0;
   private static volatile int drawCount = 0;
   /**
    * Static, so it is shared by every controller. pause reads it to decide whether to leave the
    * foreground.
    */
   public static boolean backlightOn = true;
   /**
    * Cleared by pause only when the backlight is on. update sets it again and calls resume.
    */
   public static boolean running = true;

   public void backlightStateChange(boolean on) {
      if (on) {
         backlightOn = true;
      } else {
         backlightOn = false;
      }

   }

   public void cradleMismatch(boolean mismatch) {
   }

   public void fastReset() {
   }

   public void powerOffRequested(int reason) {
   }

   public void usbConnectionStateChange(int state) {
   }

   public void batteryStatusChange(int status) {
   }

   public void batteryGood() {
   }

   public void batteryLow() {
   }

   public void powerOff() {
   }

   public void powerUp() {
   }

   public GameController(GameCanvasScreen canvas) {
      this.logic = new GameLogic(canvas);
   }

   public void init() {
      Application.getApplication().addSystemListener(this);
      this.logic.init();
   }

   public void update(long time) {
      // Background frames are skipped entirely, so the logic receives no time updates while
      // hidden.
      if (!UiApplication.getUiApplication().isForeground()) {
         return;
      } else {
         if (!running) {
            running = true;
            this.resume();
         }

         this.logic.update(time);
      }
   }

   public void render(GraphicsSurface surface) {
      if (!UiApplication.getUiApplication().isForeground()) {
         return;
      } else {
         // The clip is fixed at 480 by 360 before each render, replacing the one the canvas set.
         surface.setClip(0, 0, 480, 360);
         this.logic.render(surface);
      }
   }

   public void pause() {
      this.logic.pause();
      // With the backlight off, the logic is paused but the app stays in the foreground and
      // running stays true, so no automatic resume follows.
      if (backlightOn) {
         running = false;
         UiApplication.getUiApplication().requestBackground();
      }

   }

   public void resume() {
      // A resume requested while in the background does nothing. update calls it again once the
      // app is back in the foreground.
      if (!UiApplication.getUiApplication().isForeground()) {
         return;
      } else {
         this.logic.resume();
      }
   }

   public void release() {
      Application.getApplication().removeSystemListener(this);
      this.logic.release();
   }

   public void onKeyPressed(int key, long time) {
      this.logic.onKeyPressed(key, time);
   }

   public void onKeyReleased(int key, long time) {
      this.logic.onKeyReleased(key, time);
   }

   public void onLetterDown(int key, long time) {
      this.logic.onLetterDown(key, time);
   }

   public void onLetterUp(int key, long time) {
      this.logic.onLetterUp(key, time);
   }
}
