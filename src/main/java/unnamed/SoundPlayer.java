/*
 * Base sound player that caches resource bytes by id and defines hooks for creating, starting and
 * releasing sounds, which do nothing here. getInstance returns one shared AudioPlayer. play goes
 * through startPlayback, which releases the current sound, loads the new one through loadResource
 * and createSound, and then calls onPlayStart. setLoader must be called before any sound is
 * loaded.
 */
package unnamed;

import java.util.Vector;

public class SoundPlayer {
   /**
    * Declared before defaultInstance so it is set when that instance is built. Otherwise the
    * instance's volume would start at 0.
    */
   private static int maxVolume = GameConstants.getMaxVolume();
   private static final SoundPlayer defaultInstance = new AudioPlayer();
   protected int volume = maxVolume;
   protected boolean started = false;
   protected int soundId = -1;
   protected int loopCount = 1;
   /**
    * With playMode 1, a play request is ignored while isPlayBlocked returns true.
    */
   private int playMode = 0;
   private boolean soundEnabled = true;
   private ResourceSource loader;
   protected Object currentSound;
   /**
    * cachedData and cachedIds are parallel vectors. Each element of one matches the element at the
    * same index in the other.
    */
   private Vector cachedData;
   private Vector cachedIds;

   public static final SoundPlayer getInstance() {
      return defaultInstance;
   }

   public void setPlayMode(int mode) {
      this.playMode = mode;
   }

   public void setLoopCount(int count) {
      // Only counts of 1 or more, or -1, are expected. Other values are stored anyway and only
      // logged.
      if (DebugFlags.isLogEnabled() && count < 1 && count != -1) {
         PlatformHelper.log(new StringBuffer().append("SDKSound::setCurrentLoop::count: ").append(count).append(" will result in undefined behavior").toString(), 4);
      }

      this.loopCount = count;
   }

   public void setVolume(int percent) {
      // Stored in the 0 to maxVolume scale with integer division. If maxVolume were 255,
      // setVolume(50) stores 127 and getVolume returns 49, so a value may not read back unchanged.
      this.volume = maxVolume * percent / 100;
   }

   public int getVolume() {
      return this.volume * 100 / maxVolume;
   }

   public void loadSound(int id) {
      if (DebugFlags.isLogEnabled()) {
         PlatformHelper.log(new StringBuffer().append("SDKSound Loading the sound with the resource Id :").append(id).toString(), 1);
      }

      // A request for the id already in soundId is ignored. soundId starts at -1 and this class
      // never changes it.
      if (this.soundId == id) {
         if (DebugFlags.isLogEnabled()) {
            PlatformHelper.log(new StringBuffer().append("SDKSound Sound ID :").append(id).append("is already loaded").append("(the request is ignored)").toString(), 1);
         }

      } else {
         byte[] data = this.loadResource(id);
         if (DebugFlags.isLogEnabled() && data == null) {
            PlatformHelper.log(new StringBuffer().append("SDKSound::loadSound::loadResource() returned null for sound ").append(id).toString(), 4);
         }

         // createSound receives null when the resource is missing. In this class it always returns
         // null.
         this.currentSound = this.createSound(data);
      }
   }

   public void onSoundStarted(int id) {
   }

   public final void play(int id) {
      this.startPlayback(id);
   }

   public final void stopSound(int id) {
      if (DebugFlags.isLogEnabled()) {
         PlatformHelper.log(new StringBuffer().append("SDKSound[SDKSoundManager.stopSound] stop sound ID: ").append(id).toString(), 1);
      }

      this.releaseSound(id);
   }

   public void stop() {
      // Nothing is stopped while soundId is -1.
      if (this.soundId != -1) {
         this.stopSound(this.soundId);
      }
   }

   public void onSoundStopped(int id) {
   }

   public void setSoundEnabled(boolean enabled) {
      if (DebugFlags.isLogEnabled()) {
         PlatformHelper.log(new StringBuffer().append("SDKSound[SDKSoundManager.setSoundEnabled] set sound enabled: ").append(enabled).toString(), 1);
      }

      this.soundEnabled = enabled;
      // Disabling sound also stops whatever is playing. Enabling it does not start anything.
      if (!enabled) {
         this.stop();
      }

   }

   public boolean isSoundEnabled() {
      return this.soundEnabled;
   }

   public void setLoader(ResourceSource resourceLoader) {
      this.loader = resourceLoader;
   }

   protected SoundPlayer() {
      this.loader = null;
      this.cachedData = new Vector();
      this.cachedIds = new Vector();
   }

   // Returns the cached bytes for the id, loading and caching them on first use.
   protected byte[] loadResource(int id) {
      Integer key = new Integer(id);
      if (this.cachedIds.contains(key)) {
         int index = this.cachedIds.indexOf(key);
         return (byte[])this.cachedData.elementAt(index);
      } else {
         if (DebugFlags.isLogEnabled() && this.loader == null) {
            PlatformHelper.log("SDKSound:getResource:No loader set. ***** Don't forget to do setLoader() first! *****", 4);
         }

         // setLoader must run first, because the log only warns and the call still goes ahead. A
         // null result is cached too, so the id is never reloaded.
         byte[] data = this.loader.readResource(id);
         this.cachedData.addElement(data);
         this.cachedIds.addElement(new Integer(id));
         return data;
      }
   }

   public void unloadResource(int id) {
      // An id that was never cached gives index -1, and removeElementAt then throws
      // ArrayIndexOutOfBoundsException.
      int index = this.cachedIds.indexOf(new Integer(id));
      this.cachedData.removeElementAt(index);
      this.cachedIds.removeElementAt(index);
   }

   protected Object createSound(byte[] data) {
      return null;
   }

   protected boolean isPlayBlocked() {
      return false;
   }

   protected void onPlayStart(int id) {
   }

   protected void startPlayback(int id) {
      if (DebugFlags.isLogEnabled()) {
         PlatformHelper.log(new StringBuffer().append("SDKSound Try to start the playback for sound :").append(id).toString(), 1);
      }

      // While sound is disabled, play requests are dropped without logging.
      if (this.soundEnabled) {
         if (this.isPlayBlocked() && this.playMode == 1) {
            if (DebugFlags.isLogEnabled()) {
               PlatformHelper.log(new StringBuffer().append("SDKSound The request of playing sound : ").append(id).append("is ignored .").append("The sound configuration is set to IGNORE").toString(), 1);
            }

         } else {
            // The previous sound is released before the new one is loaded, so only one current
            // sound is kept.
            this.releaseSound(this.soundId);
            this.loadSound(id);
            this.onPlayStart(id);
         }
      }
   }

   protected Object getCurrentSound(int id) {
      return this.currentSound;
   }

   protected void releaseSound(int id) {
   }
}
