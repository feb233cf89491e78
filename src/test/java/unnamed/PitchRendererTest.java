/*
 * Renders a loaded match into a 320×240 lcdui image and checks pixels and drawn text. setUpDevice
 * installs a J2SE device so images can be made outside the emulator. loadMatch resets the static
 * match state, gives the teams red and blue kits and loads all render stages. onScreen projects a
 * pitch point and subtracts the camera to get image coordinates. count and pixel read colours back
 * from the image. ModesTest reuses setUpDevice, onScreen, surfaceOn and pixel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class PitchRendererTest {

    // lcdui images outside the emulator need a device whose display makes them.
    @BeforeClass
    public static void setUpDevice() {
        J2SEDevice device = new J2SEDevice();
        DeviceFactory.setDevice(device);
        device.init(new EmulatorContext() {
            private InputMethod inputMethod = new J2SEInputMethod();
            private DeviceDisplay display = new J2SEDeviceDisplay(this);
            private FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return null;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // Resource names are looked up on the test classpath.
                return PitchRendererTest.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        });
    }

    private static void loadMatch() {
        Resources.init();
        Counters.loadResources();
        Counters.currentScreen = -1;
        MathUtil.init();
        UnitAi.loadTables();
        MatchController.init();
        // Pure red and blue kits let pixel checks tell the teams apart.
        PitchRenderer.teamColors[0][0] = 0xff0000;
        PitchRenderer.teamColors[1][0] = 0x0000ff;
        Counters.teamShortNames[0] = new TextLabel("HOM");
        Counters.teamShortNames[1] = new TextLabel("AWY");
        GameCanvas.stageDone = 0;
        PitchRenderer.initTables();
        // Stages 0 to 6 are loaded in order; stageDone must still read 0 afterwards and ready must
        // be true.
        for (int stage = 0; stage <= 6; stage++) {
            PitchRenderer.load(stage);
        }
        assertEquals(0, GameCanvas.stageDone);
        assertTrue(PitchRenderer.ready);
    }

    static int[] onScreen(int x, int y) {
        PitchRenderer.projectToScreen(x, y, 0);
        // screenPos is in the projection's own coordinates; subtracting the camera gives the pixel
        // in the 320-wide view.
        return new int[] {PitchRenderer.screenPos[0] - PitchRenderer.cameraX, PitchRenderer.screenPos[1] - PitchRenderer.cameraY};
    }

    @Test
    public void rendersPlayersBallAndLinesWhereTheyProject() {
        loadMatch();
        UnitAi.ball[0] = 8471;
        UnitAi.ball[1] = 16007;
        int[] home = UnitAi.entities[0][5];
        home[0] = 8471;
        home[1] = 13500;
        int[] away = UnitAi.entities[1][5];
        away[0] = 6000;
        away[1] = 18500;
        UnitAi.teamState[0][6] = 21;
        UnitAi.teamState[1][6] = 9;
        // renderOverlay runs before render so the HUD texts are prepared for drawing.
        PitchRenderer.renderOverlay();

        Image image = Image.createImage(320, 240);
        final StringBuffer drawn = new StringBuffer();
        // Each drawString text is recorded followed by '|' and still drawn, so the HUD order can
        // be checked as one string.
        GraphicsSurface surface = new GraphicsWrapper() {
            public void drawString(String text, int x, int y, int anchor) {
                drawn.append(text).append('|');
                super.drawString(text, x, y, anchor);
            }
        };
        surface.setGraphics(image.getGraphics());
        PitchRenderer.render(surface);
        // The HUD writes each score in two places: tens, then units.
        assertTrue(drawn.toString(), drawn.toString().indexOf("HOM|AWY|21| 9|") >= 0);

        int[] ball = onScreen(8471, 16007);
        // The camera follows the ball, so it sits in the middle of the view.
        assertEquals(160, ball[0]);
        // The pixel one above the ball's point must be the ball's white.
        assertEquals(0xffffff, pixel(image, ball[0], ball[1] - 1));
        // Each team's box is painted in its own kit colour, above the point it stands on.
        int[] homeFeet = onScreen(home[0], home[1]);
        // Eight pixels above each player's feet lies his box, which must show his team's kit
        // colour.
        assertEquals(0xff0000, pixel(image, homeFeet[0], homeFeet[1] - 8));
        int[] awayFeet = onScreen(away[0], away[1]);
        assertEquals(0x0000ff, pixel(image, awayFeet[0], awayFeet[1] - 8));
        // The halfway line runs down screen x 743, between grass on either side.
        int[] halfway = onScreen(5000, 16007);
        // One pixel is the line's colour and the one four pixels right is grass.
        assertEquals(12249238, pixel(image, halfway[0], halfway[1]));
        assertEquals(7842372, pixel(image, halfway[0] + 4, halfway[1]));
    }

    /**
     * The 20000 ms timeout fails the test if rendering never returns.
     */
    @Test(timeout = 20000)
    public void aDirectionShortOfFramesDrawsFromItsNeighbour() {
        loadMatch();
        UnitAi.ball[0] = 8471;
        UnitAi.ball[1] = 16007;
        int[] home = UnitAi.entities[0][5];
        home[0] = 8471;
        home[1] = 15000;
        // Facing 0 is direction 0, whose list now ends before the unit's third frame.
        home[17] = 0;
        // Field 50 is set to twice animTable's entry 5 for the unit, while direction 0's frame
        // list is cut to one entry.
        home[50] = 2 * PitchRenderer.animTable[home[51]][5];
        PitchRenderer.animFrames[home[51]][0] = new short[1];

        Image image = renderFrame();
        int[] feet = onScreen(home[0], home[1]);
        // The player is still drawn in red, so the missing frame was taken from elsewhere.
        assertEquals(0xff0000, pixel(image, feet[0], feet[1] - 8));
    }

    // The user's team 0 holds the ball at the centre spot.
    private static void userHoldsTheBall() {
        loadMatch();
        // Each row of the current table gets a one-char array before any event writes into it.
        for (int i = 0; i < 54; i++) Counters.table[Counters.tableIdx][i] = new char[1];
        UnitAi.teamState[0][0] = 2;
        UnitAi.teamState[1][0] = 1;
        MatchController.currentTeam = 0;
        UnitAi.ball[0] = 8471;
        UnitAi.ball[1] = 16007;
        // 0x80 in ball field 10 is the value this helper uses for team 0 holding the ball.
        UnitAi.ball[10] = 0x80;
    }

    private static Image renderFrame() {
        PitchRenderer.renderOverlay();
        Image image = Image.createImage(320, 240);
        PitchRenderer.render(surfaceOn(image));
        return image;
    }

    // The pixels of one colour with x from left to right and y above bottom.
    private static int count(Image image, int colour, int left, int right, int bottom) {
        int found = 0;
        for (int y = 0; y < bottom; y++) {
            // x is clamped to 0 to 319 so windows partly off the view don't read outside the
            // image; rows run from 0 up to, not including, bottom.
            for (int x = Math.max(left, 0); x < Math.min(right, 320); x++) {
                if (pixel(image, x, y) == colour) found++;
            }
        }
        return found;
    }

    // A pass target standing past team 1's line.
    private static Image renderPassTarget(int offsideRule) {
        userHoldsTheBall();
        Counters.modeFlag = offsideRule;
        int[] target = UnitAi.entities[0][9];
        target[0] = 8471;
        // The target stands at y 17500, 500 beyond team 1's line at 17000.
        target[1] = 17500;
        MatchController.nearReceiver = target;
        MatchController.offsideLines[1] = 17000;
        return renderFrame();
    }

    @Test
    public void passTargetIsMarkedOffsideOnlyWithTheRuleOn() {
        // The target's pointer is orange (palette 4), red (palette 3) when offside.
        assertTrue(count(renderPassTarget(0), 0xff8000, 0, 320, 240) > 0);
        // With the rule on, no orange pixel remains anywhere in the frame.
        assertEquals(0, count(renderPassTarget(1), 0xff8000, 0, 320, 240));
    }

    @Test
    public void secondPointerFallsBackToTheAssistOnScreen() {
        userHoldsTheBall();
        MatchController.eventKind = 67108864;
        // The second player stands off the left of the view; the assist near the ball.
        int[] assist = UnitAi.entities[0][3];
        assist[0] = 8471;
        assist[1] = 15000;
        MatchController.assistPlayer = assist;
        MatchController.farReceiver = UnitAi.entities[0][8];
        // The far receiver at y 4000 stands far from the ball at 16007, outside the view the ball
        // keeps centred.
        MatchController.farReceiver[1] = 4000;

        // That pointer is cyan (palette 2), drawn above the assist's feet.
        Image image = renderFrame();
        int[] feet = onScreen(assist[0], assist[1]);
        int cyan = count(image, 0x00ffff, 0, 320, 240);
        assertTrue(cyan > 0);
        // Every cyan pixel lies within 40 pixels of the assist's x and above his feet, so the
        // pointer went to him.
        assertEquals(cyan, count(image, 0x00ffff, feet[0] - 40, feet[0] + 40, feet[1]));
    }

    @Test
    public void projectsPitchCornersOntoTheLineTables() {
        // The four pitch corners, 16942 wide and 32015 long, must land on pairs 2 and 10 of the
        // two line tables.
        PitchRenderer.projectToScreen(0, 0, 0);
        assertCorner(Tables.topLinesMedium, 2);
        PitchRenderer.projectToScreen(0, 32015, 0);
        assertCorner(Tables.topLinesMedium, 10);
        PitchRenderer.projectToScreen(16942, 0, 0);
        assertCorner(Tables.bottomLinesMedium, 2);
        PitchRenderer.projectToScreen(16942, 32015, 0);
        assertCorner(Tables.bottomLinesMedium, 10);
    }

    @Test
    public void overlayUpdateSlidesAMessageInAndOut() {
        loadMatch();
        // After 12 overlay ticks the message has reached state 2; 60 more take it to state 5.
        PitchRenderer.showMessage(296, 1);
        for (int tick = 0; tick < 12; tick++) {
            PitchRenderer.renderOverlay();
        }
        assertEquals(2, PitchRenderer.transitionState);
        for (int tick = 0; tick < 60; tick++) {
            PitchRenderer.renderOverlay();
        }
        assertEquals(5, PitchRenderer.transitionState);
    }

    private static void assertCorner(int[] table, int index) {
        // Entries index and index + 1 are the expected x and y.
        assertEquals(table[index], PitchRenderer.screenPos[0]);
        assertEquals(table[index + 1], PitchRenderer.screenPos[1]);
    }

    // What the game draws on, over an image.
    static GraphicsSurface surfaceOn(Image image) {
        GraphicsSurface surface = new GraphicsWrapper();
        surface.setGraphics(image.getGraphics());
        return surface;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // One pixel is read; the mask drops alpha so it compares as 0xRRGGBB.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
