/*
 * Checks the level meter's status codes. It reads 0 while running. Once paused, it reads 2 or 1
 * depending on whether the level lies inside or outside the range passed to updateRanges. A meter
 * left running past its time reads as a miss, even with a range covering 0 to 100.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelTrackerTest {

    @Test
    public void meterReportsRunningThenHitOrMissed() {
        int[] ranges = { 40, 60 };
        LevelTracker.start(1, 10000, 0, 0);
        LevelTracker.updateRanges(ranges);
        assertEquals("running", 0, LevelTracker.getStatus());

        LevelTracker.level = 50;
        LevelTracker.pause();
        assertEquals("stopped inside the range", 2, LevelTracker.getStatus());

        LevelTracker.level = 70;
        assertEquals("stopped outside the range", 1, LevelTracker.getStatus());
        // 70 lies 10 past the range's upper end of 60, so the distance is 10.
        assertEquals(10, LevelTracker.distanceToRange());
    }

    @Test
    public void meterTimesOutAsAMiss() throws InterruptedException {
        LevelTracker.start(1, 1, 1, 0);
        Thread.sleep(5);
        LevelTracker.updateRanges(new int[] { 0, 100 });
        // After the 5 ms sleep, updateRanges finds the meter expired and leaves state 2 with
        // status 1, a miss.
        assertEquals(2, LevelTracker.state);
        assertEquals(1, LevelTracker.getStatus());
    }
}
