/*
 * Runs the GameSubsystems setup calls in one fixed order: timers, audio, input and network before
 * configuration, then fonts, locale, cache, renderer, display, storage and sound, then initFinal.
 */
package unnamed;

class SubsystemInitializer {
   /**
    * Private, so the class is used only through its static methods.
    */
   private SubsystemInitializer() {
   }

   private static void initSubsystems(boolean flag, int value) {
      GameSubsystems.initTimers();
      GameSubsystems.initAudio();
      GameSubsystems.initInput();
      GameSubsystems.initNetwork();
      GameSubsystems.configure(flag, value);
      GameSubsystems.initFonts();
      // The current locale is read and applied again after fonts are set up.
      GameSubsystems.setLocale(GameSubsystems.getLocale());
      GameSubsystems.initCache();
      GameSubsystems.initRenderer();
      GameSubsystems.initDisplay();
      GameSubsystems.initStorage();
      GameSubsystems.initSound();
      GameSubsystems.initFinal();
   }

   static void startSubsystems(boolean flag, int value) {
      initSubsystems(flag, value);
   }
}
