/*
 * Turns BlackBerry key, trackwheel, backlight, sensor and global events into key bitmasks and a
 * queue of timed key events for the game loop, and draws each frame of that loop on a full-screen
 * canvas. The native callbacks map each key to a game code, set pending press, repeat or release
 * bits, and push events into a 16-slot ring buffer. updateKeys folds the pending bits into
 * pressed, just-pressed, press-or-repeat and just-released masks, then passes each queued event to
 * the GameLoop. initGame must run before paintFrame can draw anything. Visibility changes from the
 * system arrive here as hideNotify and showNotify.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.system.Sensor;
import net.rim.device.api.system.SensorListener;
import net.rim.device.api.system.SystemListener2;
import net.rim.device.api.system.TrackwheelListener;
import net.rim.device.api.ui.Keypad;

public class GameCanvasScreen extends GameCanvas implements GlobalEventListener, KeyListener, SensorListener, SystemListener2, TrackwheelListener {
   /**
    * Set by the constructor and read by resetKeyState, so resetKeyState needs a canvas to have
    * been built first.
    */
   private static GameCanvasScreen instance = null;
   private static String logPrefix = null;
   private GraphicsSurface screen;
   public GameLoop gameLoop;
   /**
    * keyTypes, keyCodes and keyTimes are parallel arrays that form one 16-slot ring buffer. Equal
    * read and write indices mean the buffer is empty.
    */
   private int[] keyTypes = new int[16];
   private int[] keyCodes = new int[16];
   private long[] keyTimes = new long[16];
   private int keyWriteIndex = 0;
   private int keyReadIndex = 0;
   /**
    * The key masks are static, so every instance shares them. Each bit is one key, as assigned by
    * keyToFlag.
    */
   private static int pressedBits;
   private static int justPressedBits;
   private static int pressOrRepeatBits;
   private static int justReleasedBits;
   /**
    * Set by the key callbacks between updateKeys calls, and cleared or carried over by updateKeys.
    */
   private static int pendingPressed;
   private static int pendingRepeat;
   private static int pendingReleased;
   /**
    * While above zero, every key callback drops its input. updateKeys lowers it by one on each
    * call, so resetKeyState(3) ignores keys until the third following updateKeys.
    */
   private static int suppressDepth;
   private long paintStartMs = 0L;
   private Graphics graphics;
   private boolean initialized = false;
   /**
    * When non-zero, keys 65 to 90 skip mapKeyCode and the bitmasks, and are queued as letter
    * events of types 3 and 4.
    */
   private byte letterMode = 0;

   static {
      if (DebugFlags.isLogEnabled()) {
         logPrefix = "SDKCanvas::";
      }
   }

   /**
    * Returns the configured screen size rather than the canvas's own size. The paint clip is set
    * from these two values.
    */
   public int getWidth() {
      return GameConstants.getScreenWidth();
   }

   public int getHeight() {
      return GameConstants.getScreenHeight();
   }

   public GameCanvasScreen() {
      super(false);
      Application.getApplication().addKeyListener(this);
      Application.getApplication().enableKeyUpEvents(true);
      Application.getApplication().addTrackwheelListener(this);
      Application.getApplication().addSystemListener(this);
      Application.getApplication().addGlobalEventListener(this);
      // Registers for sensor updates, which onSensorUpdate turns into show and hide calls.
      Sensor.addListener(Application.getApplication(), this, -1);
      this.setFullScreenMode(true);
      // Kept as a field, but paintFrame fetches the graphics again on each frame.
      this.graphics = this.getGraphics();
      instance = this;
   }

   // Hides or shows the canvas when the global event with this GUID arrives.
   public void eventOccurred(long guid, int eventData, int data1, Object object0, Object object1) {
      if (guid == 5961289116197897667L) {
         if (eventData == 1) {
            this.hideNotify();
         } else if (eventData == 2) {
            this.showNotify();
         }
      }

   }

   /**
    * Sensor bit 1 is checked before bit 2, and both behave the same way: update 0 shows the canvas
    * and update 1 hides it.
    */
   public void onSensorUpdate(int sensorId, int update) {
      if ((sensorId & 1) != 0) {
         if (update == 0) {
            this.showNotify();
         } else if (update == 1) {
            this.hideNotify();
         }
      } else if ((sensorId & 2) != 0) {
         if (update == 0) {
            this.showNotify();
         } else if (update == 1) {
            this.hideNotify();
         }
      }

   }

   /**
    * Backlight on counts as shown and backlight off counts as hidden, so hiding stops the current
    * sound.
    */
   public void backlightStateChange(boolean on) {
      if (on) {
         this.showNotify();
      } else {
         this.hideNotify();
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

   public void batteryGood() {
   }

   public void batteryLow() {
   }

   public void batteryStatusChange(int status) {
   }

   public void powerOff() {
   }

   public void powerUp() {
   }

   /**
    * Returning true consumes the status event without acting on it.
    */
   public boolean keyStatus(int keycode, int time) {
      return true;
   }

   /**
    * Repeats are mapped like presses but queue no event. keyRepeated only sets a repeat bit.
    */
   public boolean keyRepeat(int keycode, int time) {
      if (Keypad.key(keycode) != 18) {
         this.keyRepeated(this.mapKeyCode(keycode));
      }

      return true;
   }

   /**
    * Key 18 is ignored on release, as it is for presses and repeats.
    */
   public boolean keyUp(int keycode, int time) {
      if (Keypad.key(keycode) != 18) {
         int key;
         // In letter mode, keys 'A' to 'Z' (65 to 90) are queued as raw letter events and never
         // reach the bitmasks. Like other keys, they are ignored while input is suppressed.
         if (this.letterMode != 0 && (key = Keypad.key(keycode)) >= 65 && key <= 90) {
            if (suppressDepth <= 0) {
               this.queueKeyEvent(4, key, System.currentTimeMillis() - SDKMIDlet.instance.startTime);
            }
         } else {
            this.keyReleased(this.mapKeyCode(keycode));
         }
      }

      return true;
   }

   /**
    * Keys 18 and 17 return false, so the event is left unconsumed. Every other key returns true.
    */
   public boolean keyDown(int keycode, int time) {
      if (Keypad.key(keycode) != 18 && Keypad.key(keycode) != 17) {
         int key;
         if (this.letterMode != 0 && (key = Keypad.key(keycode)) >= 65 && key <= 90) {
            if (suppressDepth <= 0) {
               this.queueKeyEvent(3, key, System.currentTimeMillis() - SDKMIDlet.instance.startTime);
            }
         } else {
            this.keyPressed(this.mapKeyCode(keycode));
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Character events go unconsumed. Input is read only through keyDown and keyUp.
    */
   public boolean keyChar(char key, int status, int time) {
      return false;
   }

   // Translates a BlackBerry keypad key into the MIDP key code the game expects.
   public int mapKeyCode(int keycode) {
      // Keypad keys not listed pass through unchanged. Five cases return codes configured in
      // GameConstants, so they follow the device setup.
      switch(Keypad.key(keycode)) {
      case 10:
         return GameConstants.getSelectKey();
      case 27:
         return GameConstants.getEndKey();
      case 48:
         return 48;
      case 65:
         return 42;
      case 67:
         return 57;
      case 68:
         return 53;
      case 69:
         return 50;
      case 70:
         return 54;
      case 80:
         return GameConstants.getSoftRightKey();
      case 81:
         return GameConstants.getSoftLeftKey();
      case 82:
         return 51;
      case 83:
         return 52;
      case 87:
         return 49;
      case 88:
         return 56;
      case 90:
         return 55;
      default:
         return Keypad.key(keycode);
      }
   }

   /**
    * A trackwheel click acts as a press of the select key, and an unclick as its release.
    */
   public boolean trackwheelClick(int status, int time) {
      this.keyPressed(GameConstants.getSelectKey());
      return true;
   }

   public boolean trackwheelUnclick(int status, int time) {
      this.keyReleased(GameConstants.getSelectKey());
      return true;
   }

   /**
    * Rolls are consumed and ignored.
    */
   public boolean trackwheelRoll(int amount, int status, int time) {
      return true;
   }

   public final void updateKeys() {
      if (suppressDepth > 0) {
         --suppressDepth;
      }

      // Fold the key flags gathered since the last frame into the current state.
      int previousPressed = pressedBits;
      // Releases are applied before presses, so a key pressed and released in the same frame still
      // counts as down this frame. For example, previous 0b01, pressed 0b10 and released 0b01 give
      // pressedBits 0b10 and justPressedBits 0b10.
      pressedBits &= ~pendingReleased;
      pressedBits |= pendingPressed;
      justPressedBits = pressedBits & ~previousPressed;
      pressOrRepeatBits = justPressedBits | pressedBits & pendingRepeat;
      justReleasedBits = pendingReleased;
      // Release bits for keys also pressed in the same frame are kept for the next call. A key
      // pressed and released in one frame (both pending 0b01) is down for that frame, then cleared
      // next frame with justReleasedBits 0b01 set again.
      pendingReleased &= pendingPressed;
      pendingPressed = 0;
      pendingRepeat = 0;

      // Drain the ring buffer of queued key events.
      while(this.keyWriteIndex != this.keyReadIndex) {
         int type = this.keyTypes[this.keyReadIndex];
         // Letter events keep the raw key value. Press and release events are turned into their
         // keyToFlag bit, so the GameLoop receives a bit, not a key code.
         int code = type == 3 || type == 4 ? this.keyCodes[this.keyReadIndex] : keyToFlag(this.keyCodes[this.keyReadIndex]);
         long time = this.keyTimes[this.keyReadIndex];
         if (DebugFlags.isLogEnabled()) {
            PlatformHelper.log(new StringBuffer().append(logPrefix).append("updateKeys::processing key event type: ").append(type).toString(), 1);
         }

         ++this.keyReadIndex;
         if (this.keyReadIndex == 16) {
            this.keyReadIndex = 0;
         }

         // The event types are 1 press, 2 release, 3 letter down and 4 letter up. Any other type
         // is read and dropped.
         if (type == 1) {
            this.gameLoop.onKeyPressed(code, time);
         }

         if (type == 2) {
            this.gameLoop.onKeyReleased(code, time);
         }

         if (type == 3) {
            this.gameLoop.onLetterDown(code, time);
         }

         if (type == 4) {
            this.gameLoop.onLetterUp(code, time);
         }
      }

   }

   /**
    * Maps a game key code to one bit of the key masks, or to 0 when nothing matches. The
    * configured keys are checked in the order shown, so if two constants share a code, the earlier
    * check wins.
    */
   private static int keyToFlag(int keyCode) {
      if (keyCode == GameConstants.getSpecialKey1()) {
         return 67108864;
      } else if (keyCode == GameConstants.getSpecialKey2()) {
         return 134217728;
      } else if (keyCode == GameConstants.getSpecialKey3()) {
         return 268435456;
      } else if (keyCode == GameConstants.getSpecialKey4()) {
         return 536870912;
      } else if (keyCode == GameConstants.getSpecialKey5()) {
         return 1073741824;
      } else if (keyCode == GameConstants.getSpecialKey6()) {
         return Integer.MIN_VALUE;
      } else if (keyCode == GameConstants.getUpKey()) {
         return 1;
      } else if (keyCode == GameConstants.getDownKey()) {
         return 2;
      } else if (keyCode == GameConstants.getLeftKey()) {
         return 4;
      } else if (keyCode == GameConstants.getRightKey()) {
         return 8;
      } else if (keyCode == GameConstants.getSelectKey()) {
         return 16;
      } else if (keyCode == GameConstants.getSoftLeftKey()) {
         return 32;
      } else if (keyCode == GameConstants.getSpecialKey7()) {
         return 8388608;
      } else if (keyCode == GameConstants.getSoftRightKey()) {
         return 64;
      } else if (keyCode == 4096) {
         return 2097152;
      } else if (keyCode == 4097) {
         return 4194304;
      } else if (keyCode == GameConstants.getEndKey()) {
         return 524288;
      } else if (keyCode >= 48 && keyCode <= 57) {
         // Codes 48 to 57 take bits 128 to 65536. For example, 53 gives 128 << 5 = 4096.
         return 128 << keyCode - 48;
      } else if (keyCode == 42) {
         return 131072;
      } else {
         return keyCode == 35 ? 262144 : 0;
      }
   }

   /**
    * Clears every mask and all pending bits, drops the queued events by moving the write index to
    * the read index, and suppresses input for depth updateKeys calls.
    */
   public static void resetKeyState(int depth) {
      suppressDepth = depth;
      pressedBits = 0;
      justPressedBits = 0;
      pressOrRepeatBits = 0;
      justReleasedBits = 0;
      pendingPressed = 0;
      pendingRepeat = 0;
      pendingReleased = 0;
      instance.keyWriteIndex = instance.keyReadIndex;
   }

   protected void keyPressed(int keyCode) {
      // Code -8 is dropped before the suppression check, so it never queues an event or sets a
      // bit.
      if (keyCode != -8) {
         if (suppressDepth > 0) {
            return;
         }

         this.queueKeyEvent(1, keyCode, System.currentTimeMillis() - SDKMIDlet.instance.startTime);
         // An unmapped code still queues a press event, but its flag is 0, so the masks do not
         // change.
         pendingPressed |= keyToFlag(keyCode);
      }
   }

   protected void keyReleased(int keyCode) {
      if (keyCode != -8) {
         if (suppressDepth > 0) {
            return;
         }

         pendingReleased |= keyToFlag(keyCode);
         this.queueKeyEvent(2, keyCode, System.currentTimeMillis() - SDKMIDlet.instance.startTime);
      }
   }

   /**
    * Unlike press and release, this does not filter -8. keyToFlag gives it 0 unless a configured
    * key equals -8.
    */
   protected void keyRepeated(int keyCode) {
      if (suppressDepth > 0) {
         return;
      }

      pendingRepeat |= keyToFlag(keyCode);
   }

   // Appends an event to the ring buffer, dropping the oldest one when full.
   private void queueKeyEvent(int type, int keyCode, long time) {
      if (DebugFlags.isLogEnabled()) {
         PlatformHelper.log(new StringBuffer().append(logPrefix).append("updateKeys::push(event=").append(type).append(", ").append("nativeCode=").append(keyCode).append(" (translatedCode=").append(keyToFlag(keyCode)).append("), ").append("time=").append(time).append(")").toString(), 1);
      }

      this.keyTypes[this.keyWriteIndex] = type;
      this.keyCodes[this.keyWriteIndex] = keyCode;
      this.keyTimes[this.keyWriteIndex] = time;
      ++this.keyWriteIndex;
      if (this.keyWriteIndex == 16) {
         this.keyWriteIndex = 0;
      }

      // When the write index catches up with the read index, the read index moves past the oldest
      // event, so the buffer holds at most 15 events.
      if (this.keyWriteIndex == this.keyReadIndex) {
         if (DebugFlags.isLogEnabled()) {
            PlatformHelper.log(new StringBuffer().append(logPrefix).append("key buffer is dropping one key").toString(), 1);
         }

         ++this.keyReadIndex;
         if (this.keyReadIndex == 16) {
            this.keyReadIndex = 0;
         }
      }

   }

   public void paintFrame() {
      // The graphics are fetched again on each frame before drawing.
      this.graphics = this.getGraphics();
      // Does nothing until initGame has created both the game loop and the surface, and nothing
      // while the MIDlet is paused.
      if (this.gameLoop != null && this.screen != null) {
         if (SDKMIDlet.instance.paused) {
            return;
         }

         if (DebugFlags.isLogEnabled()) {
            this.paintStartMs = System.currentTimeMillis();
         }

         this.screen.setGraphics(this.graphics);
         this.screen.setClip(0, 0, this.getWidth(), this.getHeight());

         // Any exception from prepareFrame or render is caught, so a failed frame does not stop
         // painting. It is only logged when logging is on.
         try {
            PlatformHelper.prepareFrame(this.screen);
            this.gameLoop.render(this.screen);
         } catch (Exception e) {
            if (DebugFlags.isLogEnabled()) {
               PlatformHelper.log(new StringBuffer().append(logPrefix).append("paint/myPaint::Exception thrown by client app while drawing: ").append(e.getMessage()).toString(), 4);
            }
         }

         if (DebugFlags.isLogEnabled()) {
            // Paint time adds up only while logging is on, because paintStartMs is set only then.
            SDKMIDlet.instance.paintTime += System.currentTimeMillis() - this.paintStartMs;
         }

      }
   }

   /**
    * Runs only once. The controller is built and initialised before the surface exists, so init
    * must not draw.
    */
   public final void initGame() {
      if (!this.initialized) {
         this.gameLoop = new GameController(this);
         this.gameLoop.init();
         this.screen = PlatformHelper.createSurface();
         this.initialized = true;
      }
   }

   protected void hideNotify() {
      // Sound is stopped before the MIDlet is told it is hidden.
      SoundPlayer.getInstance().stop();
      SDKMIDlet.instance.onHide();
   }

   protected void showNotify() {
      SDKMIDlet.instance.onShow();
   }
}
