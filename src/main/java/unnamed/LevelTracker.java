/*
 * Runs a timed moving level from 0 to 100 in static state and judges where it stops against target
 * ranges. start sets the mode, count and duration. Each updateRanges call clamps the ranges and,
 * while running, moves the level by elapsed time until the duration expires. getStatus then
 * reports pending, fail or success. Mode 0 starts at a random level and bounces between 0 and 100,
 * while other modes rise from 0 and flag the peak.
 */
package unnamed;

public class LevelTracker {
   /**
    * 0 is stopped or paused, 1 is running and 2 is expired. getStatus treats 3 like 1.
    */
   public static int state = 0;
   public static int loopMode = 0;
   private static long startTime = 0L;
   private static long elapsedTime = 0L;
   private static long frameTime = 0L;
   private static long durationMs = 0L;
   /**
    * Holds rangeCount pairs, lower bound at 2i and upper bound at 2i+1, both inclusive.
    */
   public static int[] ranges = null;
   public static int rangeCount = 0;
   public static int level = 0;
   private static boolean rising = false;
   public static boolean peakReached = false;
   public static int variant = 0;

   public static void start(int count, int duration, int mode, int variantId) {
      peakReached = false;
      rangeCount = count;
      durationMs = duration;
      loopMode = mode;
      variant = variantId;
      setState(1);
      startTime = System.currentTimeMillis();
      frameTime = 0L;
      elapsedTime = 0L;
      if (loopMode == 0) {
         // The random start is between 0 and 99. rising keeps its previous value, so mode 0 may
         // start moving either way.
         level = MathUtil.abs(MathUtil.nextRandom() % 100);
      } else {
         level = 0;
         rising = true;
      }

   }

   public static void resetTimer(int duration) {
      durationMs = duration;
      startTime = System.currentTimeMillis();
      frameTime = 0L;
      elapsedTime = 0L;
   }

   // Clamps the range bounds to 0..100 and advances the level while running.
   public static void updateRanges(int[] bounds) {
      // The caller's array is clamped in place and then kept by reference, so later changes to it
      // affect getStatus.
      for(int index = 0; index < rangeCount * 2; ++index) {
         bounds[index] = MathUtil.max(bounds[index], 0);
         bounds[index] = MathUtil.min(bounds[index], 100);
      }

      ranges = bounds;
      if (state == 1) {
         // startTime is reset on each call, so every call measures only the gap since the previous
         // one.
         frameTime = System.currentTimeMillis() - startTime;
         elapsedTime += frameTime;
         startTime = System.currentTimeMillis();
         if (elapsedTime >= durationMs) {
            setState(2);
            return;
         }

         advanceLevel(frameTime);
      }

   }

   private static void advanceLevel(long delta) {
      // One point per 12 ms. A 120 ms gap moves the level 10 points, and a gap under 12 ms moves
      // it by 0.
      long step = delta / 12L;
      if (rising) {
         level = (int)(level + step);
         if (level > 100) {
            level = 100;
            if (loopMode == 0) {
               rising = !rising;
            } else {
               // In other modes the level stays at 100 and rising stays true, so each later step
               // clamps again and sets the flag again.
               peakReached = true;
            }
         }
      } else {
         level = (int)(level - step);
         if (level < 0) {
            level = 0;
            rising = !rising;
         }
      }

   }

   public static void pause() {
      if (state == 1) {
         setState(0);
      }

   }

   public static void stop() {
      setState(0);
   }

   private static void setState(int newState) {
      state = newState;
   }

   public static int getStatus() {
      // The peak flag is consumed here and reported as 1 before any state is checked.
      if (peakReached) {
         peakReached = false;
         return 1;
      } else if (state == 0) {
         if (loopMode == 0) {
            // When stopped, mode 0 succeeds (2) inside any target range, and other modes succeed
            // with the level from 19 to 60. Otherwise the result is 1.
            return isInRange() ? 2 : 1;
         } else {
            return isInMidRange() ? 2 : 1;
         }
      } else {
         return state == 1 || state == 3 ? 0 : 1;
      }
   }

   private static boolean isInRange() {
      int index = 0;

      while(true) {
         while(index < rangeCount) {
            // ranges must have been set through updateRanges before a stopped mode-0 status is
            // read.
            if (level >= ranges[index * 2] && level <= ranges[index * 2 + 1]) {
               return true;
            }

            ++index;
         }

         return false;
      }
   }

   private static boolean isInMidRange() {
      return level >= 19 && level <= 60;
   }

   /**
    * Only gaps to ranges the level lies outside are counted, and the result is capped at 100.
    * Level 40 with range 50 to 70 gives 10. Level 60 with only that range gives 100.
    */
   public static int distanceToRange() {
      int distance = 100;

      for(int index = 0; index < rangeCount; ++index) {
         if (level < ranges[index * 2] && ranges[index * 2] - level < distance) {
            distance = ranges[index * 2] - level;
         }

         if (level > ranges[index * 2 + 1] && level - ranges[index * 2 + 1] < distance) {
            distance = level - ranges[index * 2 + 1];
         }
      }

      return distance;
   }
}
