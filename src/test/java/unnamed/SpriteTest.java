/*
 * Loads a sprite file through Resources on the device that PitchRendererTest sets up and checks
 * the frame sizes it reports. Frame queries outside 0 to 5 give -1, and a missing file gives null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {

    @BeforeClass
    public static void setUpDevice() {
        PitchRendererTest.setUpDevice();
    }

    @Test
    public void shippedSpriteLoadsThroughResourcesAndMeasuresItsFrames() {
        Sprite bar = Sprite.load("/skill_bar.spr");
        assertNotNull(bar);
        assertNotNull(bar.frames[0][0]);
        assertEquals(4, bar.getFrameWidth(0));
        assertEquals(2, bar.getFrameWidth(4));
        assertEquals(8, bar.getFrameHeight(0));
        // A negative index also answers -1 rather than throwing.
        assertEquals(-1, bar.getFrameWidth(-1));
        // It holds six frames, 0 to 5.
        assertEquals(-1, bar.getFrameWidth(6));
        assertEquals(-1, bar.getFrameHeight(6));
    }

    @Test
    public void missingSpriteGivesNull() {
        assertNull(Sprite.load("/no_such.spr"));
    }
}
