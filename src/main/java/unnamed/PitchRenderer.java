/*
 * Draws a perspective view of a football pitch each frame and keeps the camera, on-screen
 * pointers, HUD, dialog transitions and commentary cues in step with match state read from
 * MatchController and UnitAi. Assets arrive in stages 0 to 6 through load, stage 6 marks the
 * renderer ready and places the camera, and unload drops them again. Each tick, updateCamera turns
 * the current match event into a camera mode, a target and an eased cameraX/cameraY, and
 * prepareObjects projects players, ball, nets and pitch corners and buckets them by screen row
 * into drawSlots. render then draws background layers, the depth-sorted objects and the HUD from
 * that shared state, so those two steps must come first for a frame to match current positions.
 * Every projection goes through projectToScreen, which writes into the single shared screenPos
 * array that its callers read and then shift by the camera.
 */
package unnamed;

import unnamed.GraphicsSurface;
import unnamed.Sprite;
import unnamed.GameImage;
import unnamed.TextLabel;
import unnamed.GameCanvas;
import unnamed.MatchController;
import unnamed.UnitAi;
import unnamed.Resources;
import unnamed.MathUtil;
import unnamed.Tables;
import unnamed.Counters;
import unnamed.LevelTracker;
import unnamed.OverlayRenderer;
import unnamed.TutorialScript;

class PitchRenderer {
    /**
     * Bottom edge of the pitch clip and the vertical extent used for culling and for centring the
     * camera; loadStage sets it to viewHeight.
     */
    private static int clipHeight;
    /**
     * Counts completed render calls. chooseCameraMode compares it with 1 and 22 during event 1024,
     * and drawPointer uses its low bit to time blinking.
     */
    private static int frameCounter;
    public static boolean dirty;
    
    /**
     * Top-left of the view in the coordinate space produced by projectToScreen. Drawing code
     * subtracts these from projected positions; positionCamera keeps cameraX within 0 to 1488 -
     * viewWidth and cameraY at or above -176.
     */
    public static int cameraX;
    public static int cameraY;
    
    /**
     * Row of the ball image picked in drawSortedObjects: (ball[13] >> 2 & 3) + 4 * ballSet, each
     * row 5 pixels high.
     */
    private static int ballFrame;
    /**
     * False from initTables until loadStage finishes stage 6.
     */
    public static boolean ready;
    
    private static GameImage ballImage;
    private static int ballSet;
    
    /**
     * Polylines as x/y pairs in projected coordinates, drawn by drawLines: the top and bottom
     * lines take 14 ints (7 points, 6 segments) and each area outline 8 ints (4 points, 3
     * segments).
     */
    private static int[] bottomLines;
    private static int[] penaltyAreaLeft;
    private static int[] goalAreaLeft;
    private static int[] penaltyAreaRight;
    private static int[] goalAreaRight;
    private static int[] topLines;
    
    private static int[] shapeSizes;
    private static int[] shapeCentres;
    private static int[] shapeAngles;
    
    private static int[] scratchPos;
    
    public static int offsideLine;
    public static int cameraYHalf;
    
    public static int viewWidth;
    public static int viewHeight;
    
    /**
     * Margins outside the view within which corner markers 54-57 still count as visible in
     * buildDepthSort.
     */
    private static int markerRangeX;
    private static int markerRangeY;
    
    /**
     * Projected pitch corners in world screen coordinates, filled once in stage 4 and copied into
     * markers 54-57 every frame.
     */
    private static int[][] cornerPos;
    /**
     * Pitch-space points projected each frame into net markers 49-52. The x values 7447 and 9495
     * sum to 16942, so they sit symmetrically about x 8471, and y 0 and 32015 are the two ends of
     * the y range used by computeCornerPositions.
     */
    private static int[][] goalPostPoints = {
        { 7447, 0 },
        { 9495, 0 },
        { 7447, 32015 },
        { 9495, 32015 }
    };

    /**
     * Net sprite; the size of its frame 0 is stored for culling net markers in buildDepthSort.
     */
    private static Sprite netSprite;
    private static int netFrameWidth;
    private static int netFrameHeight;
    
    /**
     * x/y pairs per net index in projected coordinates, read at index << 1 by drawNet.
     */
    private static int[] netPositions;
    
    /**
     * Horizontal lead offsets set by initCameraOffsets as a third, a tenth and a sixth of
     * viewWidth; viewWidth 240 gives 80, 24 and 40.
     */
    private static int shiftLarge;
    private static int shiftSmall;
    private static int shiftMedium;
    
    private static boolean stepLimitUnscaled;
    private static int stepLimit;
    
    /**
     * Kept across frames: chooseCameraMode changes it only in the branches that assign it, so
     * other cases leave the previous mode in force. Stage 6 starts it at 5, a value
     * chooseCameraTarget leaves alone.
     */
    private static int cameraMode;
    
    /**
     * Entity array followed in modes 2 and 8. It is held by reference, so reading [0] and [1] each
     * frame tracks the entity as it moves.
     */
    private static int[] cameraTarget;
    
    private static int targetX;
    private static int targetY;
    
    /**
     * When true, clampCameraTarget also enforces the lower x bound and both y bounds.
     */
    private static boolean clampToPitch;
    /**
     * When either is set, positionCamera takes that camera coordinate straight from the other
     * target axis instead of from the projection; chooseCameraMode clears both each frame.
     */
    private static boolean swapAxes;
    private static boolean followTargetY;
    /**
     * Makes the next smoothCamera take the computed position without easing; smoothCamera then
     * clears it.
     */
    public static boolean cameraSnap;
    
    /**
     * Camera position after the previous smoothCamera, the base the next step eases from.
     */
    private static int lastCameraX;
    private static int lastCameraY;
    
    /**
     * Shared output of projectToScreen. Each call overwrites it, so callers use the result before
     * projecting again; drawPointers also hands it to drawPointer as scratch space.
     */
    public static int[] screenPos = new int[2];
    /**
     * Selects which of two colours drawPitchLines uses for the top and bottom polylines and,
     * through them, the area outlines.
     */
    public static int teamSide;
    
    private static int pendingIndex;
    
    private static Sprite skillBarSprite;
    private static Sprite powerBarImage;
    private static Sprite pointerSprite;
    
    /**
     * Three x/y pairs in view coordinates, one per pointer type 0-2, written from anchor markers
     * 46-48 by drawSortedObjects and read back by drawPointers later in the same drawScene.
     */
    private static short[] pointerPos;
    /**
     * Per pointer type, flips on each odd frame while that pointer blinks, alternating palettes 1
     * and 5.
     */
    private static boolean[] pointerBlink;
    
    /**
     * Six characters laid out as ' 00:00'; drawClock overwrites the digit positions in place each
     * frame.
     */
    private static TextLabel timeBuffer;
    /**
     * Two characters reused for both scores: drawScore fills it, draws it, then fills it again for
     * the other team.
     */
    private static TextLabel scoreBuffer;
    
    private static Sprite cardSprite;
    /**
     * Distance from the right end of the icon row in drawPlayerInfo; each icon drawn moves it
     * further left by that icon's width plus 2.
     */
    private static int iconOffset;
    
    public static boolean labelVisible;
    private static boolean labelFlag;
    
    /**
     * HUD rows: hudRowY for names, scores and clock, infoY for the player line near the bottom and
     * barY for the stamina bar 15 px below it, all set in loadHud.
     */
    private static int hudY;
    private static int hudRowY;
    private static int infoY;
    private static int barY;
    
    private static int barPhase;
    
    private static int[][] kickOffsetsA = { { 0, 24, 47, 71, 89 }, { 0, 22, 47, 65, 80 }, { 0, 23, 46, 64 }, { 0, 19, 41, 69 }, { 0, 14, 37, 60, 78 } };
    private static int[] kickLimitsA = { 101, 90, 76, 80, 91 };
    private static int[][] kickOffsetsB = { { 0, 24, 45, 71, 89 }, { 0, 24, 52, 69, 86 }, { 0, 24, 47, 65 }, { 0, 20, 45, 72 }, { 0, 15, 39, 62, 83 } };
    private static int[] kickLimitsB = { 101, 94, 77, 82, 96 };
    private static int[] kickCounters = { 0, 0, 0, 0, 0 };
    
    private static final int quarterWidth = PitchRenderer.viewWidth >> 2;
    
    public static boolean paused;
    
    private static int selectedIndex = -1;
    private static int hoverIndex = -1;
    private static int fadeStep = 0;
    private static int fadeTimer = 0;
    
    /**
     * Ball-carrier overlays indexed by sprite group 0-2, drawn by drawPlayer when the unit has the
     * ball flag.
     */
    private static Sprite[] ballSprites;
    /**
     * Indexed by sprite group 0-2 and layer 0-3; drawPlayer draws the four layers in order with
     * the same frame, so later layers cover earlier ones.
     */
    private static Sprite[][] playerSprites;
    private static Sprite[] legSprites;
    
    /**
     * Frame size of the group-2 base sprite, used as the culling margin for players and marker 53.
     */
    public static int playerFrameWidth;
    public static int playerFrameHeight;
    
    /**
     * Seven bytes per animation: 0 is a direction bitmask, 1 the sprite group, 2 is 1 for looping,
     * 5 the ticks per frame and 6 the frame count; byte 3 is rewritten after loading to byte 4
     * minus byte 3 when it is positive.
     */
    public static byte[][] animTable;
    /**
     * Sprite frame numbers per animation, direction 0-7 and frame; a direction absent from the
     * file stays null.
     */
    public static short[][][] animFrames;
    
    /**
     * Per sprite group, maps a body frame to a leg frame; an entry equal to the table length means
     * no leg layer.
     */
    private static short[][] lookupTables;
    
    private static Sprite shadowSprite;
    
    /**
     * Fixed colours passed to buildPalette by loadPlayerSprites, alongside the per-team
     * teamColors.
     */
    private static int[] kitColorsA;
    private static int[] kitColorsB;
    
    /**
     * Transition phase shared by drawTransition and updateTransition: 0 and 4 draw a one-pixel
     * band at the dialog's middle with sliding lines, 1 widens the band, 2 holds it open, 3
     * narrows it, and 5 is idle with no transition drawn.
     */
    public static int transitionState;
    public static int stateSnapshot;
    
    /**
     * Dialog band rectangle captured by drawTransition on the first tick of state 0.
     */
    private static int transitionX;
    private static int transitionY;
    private static int transitionW;
    private static int transitionH;
    /**
     * Clip band of the current transition frame, exposed for other code to read.
     */
    public static int transitionClipY;
    public static int transitionClipH;
    
    /**
     * stateTimer counts ticks within the current transition state; stateDelay is the hold time for
     * state 2 and also keeps counting down while idle.
     */
    private static int stateTimer;
    private static int stateDelay;
    
    public static boolean intro;
    
    /**
     * cueActive gates updateCommentary; cueTick, cueCount and cueIndex are zeroed whenever
     * setCommentary runs in an allowed game mode.
     */
    private static boolean cueActive;
    private static int cueTick;
    private static int cueCount;
    private static int cueIndex;
    
    /**
     * The text id shown for a cue is cueTextBase + cueChoice; a cueChoice below 0 means no text.
     */
    public static int cueChoice;
    public static int cueTextBase;
    /**
     * Ticks left before updateCommentary ends the cue; setCommentary sets it to 30.
     */
    private static int cueTimeout;
    private static int cueKind;
    
    private static boolean enabled = true;
    
    private static final int[] emptyInts = null;
    public static int pauseCount;
    /**
     * Marker slots 0-21 are players (team * 11 + index), 44 the ball on the ground, 45 the ball at
     * its height, 46-48 pointer anchors, 49-52 nets, 53 the decoy entity and 54-57 the pitch
     * corners.
     */
    private static int[][] markerPos;
    /**
     * One row per visible marker: [0] draw kind, [1] team, [2] player index, [3] the marker slot
     * it came from.
     */
    private static int[][] markerInfo;
    private static int markerCount;
    
    /**
     * One entry per two screen rows plus a margin, holding a row index into markerInfo or -1;
     * drawSortedObjects walks it from top to bottom.
     */
    private static byte[] drawSlots;
    private static int slotCount;
    
    private static int[] markerDepth;
    private static boolean[][] playerFlags;
    /**
     * Five kit colours per team row; loadPlayerSprites copies rows 0 and 1 into palette slots 0-4.
     */
    public static int[][] teamColors = new int[3][5];
    
    /**
     * drawPitchLines and drawNet index these arrays, so initTables has to run before the first
     * render.
     */
    public static void initTables() {
        ready = false;
        // These fields alias the Tables arrays without copying, so writes through them
        // change the shared tables. ready stays false until stage 6 of loadStage.
        netPositions = Tables.netPositionsMedium;
        bottomLines = Tables.bottomLinesMedium;
        penaltyAreaLeft = Tables.penaltyAreaLeftMedium;
        goalAreaLeft = Tables.goalAreaLeftMedium;
        penaltyAreaRight = Tables.penaltyAreaRightMedium;
        goalAreaRight = Tables.goalAreaRightMedium;
        topLines = Tables.topLinesMedium;
        shapeSizes = Tables.shapeSizesMedium;
        shapeCentres = Tables.shapeCentresMedium;
        shapeAngles = Tables.shapeAnglesMedium;
        scratchPos = new int[4];
    }
    
    public static void load( int stage ) {
        // Any failure while loading a stage is reported through GameCanvas.stageDone 1 instead of being
        // thrown.
        try {
            loadStage( stage );
        } catch ( Exception e ) {
            GameCanvas.stageDone = 1;
        }
    }
    
    public static void unload() {
        releaseAll( false );
    }
    
    public static void renderOverlay() {
        OverlayRenderer.render( paused, 0 );
    }
    
    /**
     * Passes paused as the replay flag, so while paused drawSortedObjects draws nothing and
     * drawHud only calls Counters.paint. frameCounter rises after drawing, so it counts completed
     * frames.
     */
    public static void render( GraphicsSurface graphics ) {
        drawScene( graphics, paused, 0 );
        frameCounter++;
    }
    
    /**
     * Each call re-reads the screen size, runs the HUD loaders for the stage, then the scene
     * loaders. Later stages and drawing depend on earlier ones: buildDepthSort needs the arrays
     * from stage 0, the net frame size from stage 2 and cornerPos from stage 4.
     */
    private static void loadStage( int stage ) {
        viewWidth = GameConstants.getScreenWidth();
        viewHeight = GameConstants.getScreenHeight();
        clipHeight = viewHeight;
        dirty = true;
        // Runs before the scene loaders. Its own failures are swallowed inside loadStageResources,
        // whereas exceptions from the switch below reach load and set GameCanvas.stageDone.
        loadStageResources( stage );
        switch ( stage ) {
            case 0:
                loadPlayerSprites();
                System.gc();
                // Allocated after the garbage collection, sized from the viewHeight read above.
                allocDepthSort();
                break;
            case 1:
                loadBackdrop();
                break;
            case 2:
                loadNet();
                System.gc();
                loadBallImage();
                loadBallIndicators();
                initMessages();
                break;
            case 3:
                loadAnimations();
                loadPitchDetails();
                preparePitchDetails();
                resetCrowd( false );
                break;
            case 4:
                // Corners are projected once here because their pitch positions never change.
                computeCornerPositions();
                loadCornerFlags();
                break;
            case 5:
                loadPitchPattern();
                loadStands();
                break;
            case 6:
                // The offsets depend on viewWidth, which was set at the top of this call.
                initCameraOffsets();
                loadCrowdEffects();
                initCameraEffects();
                dirty = true;
                ready = true;
                // Mode 5 with a fixed target: chooseCameraTarget has no case for 5, so
                // targetX/targetY stay as set here until another mode is chosen. With viewHeight
                // 320, targetX is -176 + 160 = -16.
                cameraMode = 5;
                targetX = -176 + ( viewHeight >> 1 );
                targetY = 32015;
                // positionCamera runs here without smoothCamera, so cameraSnap stays set and the
                // first smoothCamera takes its position directly.
                cameraSnap = true;
                clampToPitch = false;
                positionCamera();
                break;
            default:
                break;
        }
        System.gc();
    }
    
    /**
     * All releases share one try block, so an exception stops the remaining releases and sets
     * GameCanvas.stageDone.
     */
    private static void releaseAll( boolean replay ) {
        try {
            releaseBackdrop();
            releasePlayerSprites();
            releaseCrowdEffects();
            releaseDepthSort();
            releaseBoards();
            releasePitchDetails();
            releasePitchPattern();
            releaseHudResources();
            releaseEffects();
            releaseBallImage();
            releaseBallIndicators();
            releaseCornerFlags();
            releaseStands();
            releaseNet();
            releaseReplay( replay );
            System.gc();
        } catch ( Exception e ) {
            GameCanvas.stageDone = 1;
        }
    }
    
    /**
     * Painter's order, back to front: grass, pitch markings and ground markers, then the
     * depth-sorted players, ball and nets, then overlays, and the HUD last so it covers
     * everything. Each drawer sets its own clip; this first call resets it to the whole screen.
     */
    private static void drawScene( GraphicsSurface graphics, boolean replay, int layer ) {
        graphics.setClip( 0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight() );
        drawGrass( graphics );
        drawPitchPattern( graphics );
        drawPitchLines( graphics );
        drawPitchDetails( graphics );
        drawAimMarker( graphics );
        drawNetShadow( graphics );
        drawBoards( graphics );
        drawStands( graphics );
        drawSortedObjects( graphics, replay );
        drawFlashes( graphics, false );
        drawTargetMarker( graphics );
        drawCornerFlags( graphics );
        drawCrowdEffects( graphics, replay );
        drawCameraEffects( graphics );
        drawReplay( graphics, replay, layer );
        updateModeMessages( graphics );
        drawHud( graphics, replay );
    }
    
    private static void loadBallImage() {
        ballImage = Resources.loadImage( "/sfball.png" );
    }
    
    private static void releaseBallImage() {
        ballImage = null;
    }
    
    private static void resetBallFrame() {
        UnitAi.ball[13] = 0;
    }
    
    /**
     * The shape tables hold ten x/y pairs each. Entries 0-6 are arcs and 7-9 filled rectangles,
     * each placed at its centre minus half its size, and the shapeAngles pairs are passed as start
     * and sweep angles.
     */
    private static void drawPitchLines( GraphicsSurface graphics ) {
        // Everything on the pitch is clipped to clipHeight rows.
        graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
        if ( teamSide == 0 ) {
            graphics.setColor( 12249238 );
        } else {
            graphics.setColor( 10933378 );
        }
        drawLines( graphics, topLines, 0, 14 );
        if ( teamSide == 0 ) {
            graphics.setColor( 12249238 );
        } else {
            graphics.setColor( 10933378 );
        }
        drawLines( graphics, bottomLines, 0, 14 );
        // The area outlines keep the colour set for the bottom line.
        drawLines( graphics, penaltyAreaLeft, 0, 8 );
        drawLines( graphics, goalAreaLeft, 0, 8 );
        drawLines( graphics, penaltyAreaRight, 0, 8 );
        drawLines( graphics, goalAreaRight, 0, 8 );
        // Arcs and rectangles always use the first colour, whatever teamSide holds.
        graphics.setColor( 12249238 );
        for ( int i = 0; i < 10; i++ ) {
            if ( i < 7 ) {
                // Top-left is centre minus half size: centre (100, 50) and size (40, 20) give a
                // box at (80, 40). Pair i sits at i << 1 and (i << 1) + 1, so i = 7 reads indices
                // 14 and 15.
                drawArcShape( graphics, shapeCentres[i << 1] - ( shapeSizes[i << 1] >> 1 ), shapeCentres[( i << 1 ) + 1] - ( shapeSizes[( i << 1 ) + 1] >> 1 ), shapeSizes[i << 1],
                        shapeSizes[( i << 1 ) + 1], shapeAngles[i << 1], shapeAngles[( i << 1 ) + 1] );
            } else {
                fillRectShape( graphics, shapeCentres[i << 1] - ( shapeSizes[i << 1] >> 1 ), shapeCentres[( i << 1 ) + 1] - ( shapeSizes[( i << 1 ) + 1] >> 1 ), shapeSizes[i << 1],
                        shapeSizes[( i << 1 ) + 1], shapeAngles[i << 1], shapeAngles[( i << 1 ) + 1] );
            }
        }
    }
    
    private static void loadPitchPattern() {
    }
    
    private static void releasePitchPattern() {
    }
    
    private static void drawPitchPattern( GraphicsSurface graphics ) {
    }
    
    private static void loadPitchDetails() {
    }
    
    private static void releasePitchDetails() {
    }
    
    private static void preparePitchDetails() {
    }
    
    public static void updatePlayer( int[] unit ) {
    }
    
    private static void drawPitchDetails( GraphicsSurface graphics ) {
    }
    
    private static void loadCornerFlags() {
    }
    
    private static void releaseCornerFlags() {
    }
    
    private static void animateCornerFlags() {
    }
    
    private static void drawCornerFlags( GraphicsSurface graphics ) {
    }
    
    /**
     * Draws a small cross at MatchController.aimPoint on the ground (height 0): an 8 x 2 bar and a
     * 2 x 4 bar centred on the point. It runs before the sorted objects, so players cover it, and
     * only for event 1024 with subkind 16384 or event 8192 while isShootingFreeKick holds, with
     * the current team having flag 2.
     */
    private static void drawAimMarker( GraphicsSurface graphics ) {
        if ( ( MatchController.eventKind == 1024 && MatchController.eventSubKind == 16384 || MatchController.eventKind == 8192 && MatchController.isShootingFreeKick() )
                && ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 2 ) {
            projectToScreen( MatchController.aimPoint[0], MatchController.aimPoint[1], 0 );
            screenPos[0] -= cameraX;
            screenPos[1] -= cameraY;
            graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
            graphics.setColor( 16711935 );
            graphics.setColor( 4227080 );
            graphics.fillRect( screenPos[0] - 4, screenPos[1] - 1, 8, 2 );
            graphics.fillRect( screenPos[0] - 1, screenPos[1] - 2, 2, 4 );
        }
    }
    
    /**
     * Counterpart of drawAimMarker at aimPoint's own height aimPoint[2], with a taller 2 x 8 bar.
     * It is drawn after the sorted objects, so it stays visible over players.
     */
    private static void drawTargetMarker( GraphicsSurface graphics ) {
        if ( ( MatchController.eventKind == 1024 && MatchController.eventSubKind == 16384 || MatchController.eventKind == 8192 && MatchController.isShootingFreeKick() )
                && ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 2 ) {
            projectToScreen( MatchController.aimPoint[0], MatchController.aimPoint[1], MatchController.aimPoint[2] );
            screenPos[0] -= cameraX;
            screenPos[1] -= cameraY;
            graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
            graphics.setColor( 16711935 );
            graphics.setColor( 16316416 );
            graphics.fillRect( screenPos[0] - 4, screenPos[1] - 1, 8, 2 );
            graphics.fillRect( screenPos[0] - 1, screenPos[1] - 4, 2, 8 );
        }
    }
    
    // flags: bit 8 team, bits 6-7 sprite group, bit 5 goalkeeper, lower bits kit details
    private static void drawPlayer( GraphicsSurface graphics, int x, int y, int frame, int flags, boolean hasBall ) {
        // Fields are unpacked in the same order drawSortedObjects packs them.
        int palette = flags >> 8 & 1;
        int kind = flags >> 6 & 3;
        int keeper = flags >> 5 & 1;
        int sockStyle = flags >> 3 & 3;
        int hairStyle = flags >> 1 & 3;
        int skinTone = flags & 1;
        // Hair style 2 is folded into 1.
        if ( hairStyle == 2 ) {
            hairStyle = 1;
        }
        int hairIndex = hairStyle;
        // A keeper in sprite group 2 uses palette 0 and any other keeper palette 2, replacing the
        // team bit.
        if ( keeper != 0 ) {
            if ( kind == 2 ) {
                palette = 0;
                int skinPalette = 0;
            } else {
                palette = 2;
                int skinPalette = 3;
            }
        }
        // Layers 1-3 and the second leg layer always draw with palette 0; only the base layer and
        // the first leg layer follow the team palette.
        int skinPalette = 0;
        int hairPalette = 0;
        int shirtPalette = 0;
        // drawSortedObjects passes the marker position minus (16, 40); adding it back draws the
        // body layers at the projected point, while the legs and ball overlay use the shifted
        // origin.
        x += 16;
        y += 40;
        graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
        playerSprites[kind][0].draw( graphics, x, y, frame, palette, 0, 0 );
        playerSprites[kind][1].draw( graphics, x, y, frame, shirtPalette, 0, 0 );
        playerSprites[kind][2].draw( graphics, x, y, frame, skinPalette, 0, 0 );
        playerSprites[kind][3].draw( graphics, x, y, frame, hairPalette, 0, 0 );
        x -= 16;
        y -= 40;
        // Leg frames come from the group's lookup table; the length-valued entry marks a body
        // frame with no legs.
        if ( lookupTables[kind][frame] != lookupTables[kind].length ) {
            legSprites[0].draw( graphics, x, y, lookupTables[kind][frame], palette, 0, 0 );
            legSprites[1].draw( graphics, x, y, lookupTables[kind][frame], skinPalette, 0, 0 );
        }
        if ( hasBall ) {
            ballSprites[kind].draw( graphics, x, y, frame, 0, 0, 0 );
        }
    }
    
    /**
     * Counts set bits by clearing the lowest one each pass (value & value - 1): 0b1011 becomes
     * 0b1010, 0b1000, then 0, so the result is 3. loadAnimations passes an 8-bit direction mask,
     * giving 0 to 8.
     */
    private static int bitCount( int value ) {
        int count = 0;
        while ( value != 0 ) {
            value &= value - 1;
            count++;
        }
        return count;
    }
    
    /**
     * Draws only when the source rectangle ends inside the image; otherwise nothing is drawn.
     */
    private static void drawImageRegion( GraphicsSurface graphics, GameImage image, int x, int y, int width, int height, int srcX, int srcY, int transform, boolean centered ) {
        if ( srcX + width <= image.getWidth() && srcY + height <= image.getHeight() ) {
            graphics.drawRegion( image, srcX, srcY, width, height, transform, x, y, 20 );
            return;
        }
    }
    
    // Draws a polyline given as x/y pairs in pitch coordinates
    private static void drawLines( GraphicsSurface graphics, int[] points, int start, int length ) {
        // length counts ints, so segments run from pair i to pair i + 2: 14 ints give i = 0, 2,
        // ..., 10 and six segments.
        for ( int i = start; i < start + length - 2; i += 2 ) {
            int x1 = points[i] - cameraX;
            int y1 = points[i + 1] - cameraY;
            int x2 = points[i + 2] - cameraX;
            int y2 = points[i + 2 + 1] - cameraY;
            // A segment is skipped only when both its ends lie past the same view edge; one that
            // crosses the view is kept.
            if ( ( x1 >= 0 || x2 >= 0 ) && ( x1 <= GameConstants.getScreenWidth() || x2 <= GameConstants.getScreenWidth() ) && ( y1 >= 0 || y2 >= 0 ) && ( y1 <= clipHeight || y2 <= clipHeight ) ) {
                // Axis-aligned segments are filled as 1-pixel rectangles, horizontal ones starting
                // at the left end so the width is positive; anything else uses drawLine.
                if ( x1 == x2 ) {
                    graphics.fillRect( x1, y1, 1, y2 - y1 );
                } else if ( y1 == y2 ) {
                    if ( x1 < x2 ) {
                        graphics.fillRect( x1, y1, x2 - x1, 1 );
                    } else {
                        graphics.fillRect( x2, y1, x1 - x2, 1 );
                    }
                } else {
                    graphics.drawLine( x1, y1, x2, y2 );
                }
            }
        }
    }
    
    private static void drawArcShape( GraphicsSurface graphics, int x, int y, int width, int height, int startAngle, int arcAngle ) {
        // The visibility test compares against cameraX/cameraY in world coordinates; the camera
        // offset is removed only for the draw call.
        if ( x + width >= cameraX && x <= cameraX + GameConstants.getScreenWidth() && y + width >= cameraY && y <= cameraY + clipHeight ) {
            graphics.drawArc( x - cameraX, y - cameraY, width, height, startAngle, arcAngle );
        }
    }
    
    private static void fillRectShape( GraphicsSurface graphics, int x, int y, int width, int height, int startAngle, int arcAngle ) {
        graphics.fillRect( x - cameraX, y - cameraY, width, height );
    }
    
    /**
     * Index order is (0, 0), (0, 32015), (16942, 0), (16942, 32015), all at ground height. The
     * results stay in world screen coordinates; buildDepthSort subtracts the camera after copying
     * them.
     */
    private static void computeCornerPositions() {
        cornerPos = new int[4][2];
        projectToScreen( 0, 0, 0 );
        cornerPos[0][0] = screenPos[0];
        cornerPos[0][1] = screenPos[1];
        projectToScreen( 0, 32015, 0 );
        cornerPos[1][0] = screenPos[0];
        cornerPos[1][1] = screenPos[1];
        projectToScreen( 16942, 0, 0 );
        cornerPos[2][0] = screenPos[0];
        cornerPos[2][1] = screenPos[1];
        projectToScreen( 16942, 32015, 0 );
        cornerPos[3][0] = screenPos[0];
        cornerPos[3][1] = screenPos[1];
    }
    
    private static void releaseBoards() {
    }
    
    private static void drawBoards( GraphicsSurface graphics ) {
    }
    
    private static void loadStands() {
    }
    
    private static void releaseStands() {
    }
    
    private static void drawStands( GraphicsSurface graphics ) {
    }
    
    private static void loadBackdrop() {
    }
    
    private static void releaseBackdrop() {
    }
    
    private static void drawGrass( GraphicsSurface graphics ) {
        // The fill covers the full screen size, but the clip limits it to clipHeight rows.
        graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
        graphics.setColor( 7842372 );
        graphics.fillRect( 0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight() );
    }
    
    private static void loadNet() {
        // Frame 0's size becomes the culling margin for net markers.
        netSprite = Sprite.load( "/net.spr" );
        netFrameWidth = netSprite.getFrameWidth( 0 );
        netFrameHeight = netSprite.getFrameHeight( 0 );
    }
    
    private static void releaseNet() {
        netSprite = null;
    }
    
    private static void updateNet() {
    }
    
    private static void drawNet( GraphicsSurface graphics, int index, boolean front ) {
        // index 0-3 picks both the position pair and the sprite frame; drawSortedObjects passes
        // the marker kind minus 7.
        netSprite.draw( graphics, netPositions[index << 1] - cameraX, netPositions[( index << 1 ) + 1] - cameraY, index, 0, 20, 0 );
    }
    
    private static void drawNetShadow( GraphicsSurface graphics ) {
    }
    
    private static void initCameraOffsets() {
        shiftLarge = viewWidth / 3;
        shiftSmall = viewWidth / 10;
        shiftMedium = viewWidth / 6;
    }
    
    /**
     * One pass per frame: the mode step resets per-frame flags and picks what to follow, the
     * target step reads that source, clamping bounds it in pitch units, positionCamera turns it
     * into a centred cameraX/cameraY with lead, and smoothCamera eases from the last position.
     */
    private static void computeCamera() {
        chooseCameraMode();
        chooseCameraTarget();
        clampCameraTarget();
        positionCamera();
        smoothCamera();
    }
    
    private static void chooseCameraMode() {
        // These reset every frame, and smoothCamera relies on stepLimit starting at 7 here.
        swapAxes = false;
        followTargetY = false;
        stepLimit = 7;
        stepLimitUnscaled = false;
        // Camera modes: 0 follows the ball, 1 follows the ball or nearest player with a lead, 2
        // follows cameraTarget, 6 follows MatchController.aimPoint and 8 follows cameraTarget
        // shifted 768 units toward lower x. Modes 3, 5 and 7 keep targetX/targetY as they were
        // set.
        switch ( MatchController.eventKind ) {
            // Event 1 decides by subkind; subkinds not listed keep the previous mode.
            case 1:
                switch ( MatchController.eventSubKind ) {
                    // Mode and target are set only on the first frame of this subkind, so later
                    // frames keep following the same entity and clampToPitch is not reset each
                    // time.
                    case 1:
                        if ( cameraMode != 2 ) {
                            cameraMode = 2;
                            cameraTarget = UnitAi.entities[0][0];
                            clampToPitch = false;
                        }
                        break;
                    case 2:
                        if ( MatchController.modeIndex == 0 ) {
                            cameraMode = 3;
                            // 8471 and 16007 are half of 16942 and 32015, the x and y extents used
                            // in computeCornerPositions. 8003 and 24009 pick a point on either
                            // side of 16007 according to matchPeriod.
                            targetX = 8471;
                            // A matchPeriod above 2 leaves mode 3 with targetX 8471 and whatever
                            // targetY was set before.
                            switch ( MatchController.matchPeriod ) {
                                case 0:
                                    targetY = 8003;
                                    break;
                                case 1:
                                    targetY = 24009;
                                    break;
                                case 2:
                                    cameraMode = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Any modeIndex other than 0 follows the ball.
                        cameraMode = 0;
                        break;
                    case 4:
                    case 8:
                        cameraMode = 0;
                        break;
                    case 512:
                        // Follows the selected slot of the current team, shifted by
                        // chooseCameraTarget's mode 8 offset.
                        if ( cameraMode != 8 ) {
                            cameraMode = 8;
                            cameraTarget = UnitAi.entities[MatchController.currentTeam][MatchController.selectedSlot];
                            clampToPitch = false;
                        }
                        break;
                    case 16777216:
                    case 33554432:
                        // Switching to a new decoy snaps the camera; while the same decoy stays
                        // targeted nothing is reset.
                        if ( cameraMode == 2 && cameraTarget == UnitAi.decoyEntities[UnitAi.turnPhase] ) {
                            break;
                        }
                        cameraMode = 2;
                        cameraTarget = UnitAi.decoyEntities[UnitAi.turnPhase];
                        cameraSnap = true;
                        clampToPitch = false;
                        break;
                    case 67108864:
                        // Snaps only when coming from another mode.
                        if ( cameraMode != 0 ) {
                            cameraMode = 0;
                            cameraSnap = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // Game modes 5 and 2 skip this block and follow the ball with clamping.
                if ( MatchController.gameMode != 5 && MatchController.gameMode != 2 ) {
                    // With ball flag 0x2000 set and 0x10000 clear, a pass target inside the middle
                    // band (y between 8003 and 24009, e.g. 20000) keeps the camera on the ball.
                    // Otherwise the camera moves to passTarget only once ball[3] reaches 128, and
                    // until then keeps its previous mode.
                    if ( ( UnitAi.ball[10] & 0x2000 ) != 0 && ( UnitAi.ball[10] & 0x10000 ) == 0 ) {
                        if ( UnitAi.passTarget[1] > 8003 && UnitAi.passTarget[1] < 24009 ) {
                            cameraMode = 0;
                            break;
                        }
                        if ( UnitAi.ball[3] >= 128 ) {
                            cameraMode = 2;
                            cameraTarget = UnitAi.passTarget;
                        }
                        break;
                    }
                    // The same pattern applies to hostFarReceiver with flag 0x20 set and 0x400
                    // clear. Any other case falls back to mode 1 clamped to the pitch.
                    if ( MatchController.hostFarReceiver != null && ( UnitAi.ball[10] & 0x20 ) != 0 && ( UnitAi.ball[10] & 0x400 ) == 0 ) {
                        if ( UnitAi.ball[3] >= 128 ) {
                            cameraMode = 2;
                            cameraTarget = MatchController.hostFarReceiver;
                        }
                        break;
                    }
                    cameraMode = 1;
                    clampToPitch = true;
                    break;
                }
                cameraMode = 0;
                clampToPitch = true;
                break;
            case 16:
            case 2048:
            case 4096:
                // Without team flag 2 these events keep last frame's mode.
                if ( ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 2 ) {
                    cameraMode = 2;
                    cameraTarget = MatchController.activePlayer;
                }
                break;
            case 32:
            case 8192:
                if ( ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 2 ) {
                    // A shooting free kick follows the aim point only once aimPoint exists; until
                    // then the mode is left as it was.
                    if ( MatchController.isShootingFreeKick() ) {
                        if ( MatchController.aimPoint != null ) {
                            cameraMode = 6;
                        }
                        break;
                    }
                    cameraMode = 2;
                    cameraTarget = MatchController.nearReceiver;
                }
                break;
            case 64:
                // Subkind 524288 follows the active player and 262144 the near receiver, each only
                // with team flag 2; other subkinds keep the mode.
                if ( MatchController.eventSubKind == 524288 ) {
                    if ( ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 2 ) {
                        cameraMode = 2;
                        cameraTarget = MatchController.activePlayer;
                    }
                    break;
                }
                if ( MatchController.eventSubKind == 262144 && ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 2 ) {
                    cameraMode = 2;
                    cameraTarget = MatchController.nearReceiver;
                }
                break;
            case 128:
                // Mode 7 keeps the target from the previous frame.
                if ( cameraMode != 7 ) {
                    cameraMode = 7;
                }
                break;
            case 1024:
                // On the first rendered frame the camera snaps to the pitch centre (8471, 16007).
                // Frames 2 to 22 change nothing, and from frame 23 the subkind decides.
                if ( frameCounter == 1 ) {
                    cameraMode = 3;
                    cameraSnap = true;
                    targetX = 8471;
                    targetY = 16007;
                    break;
                }
                if ( frameCounter > 22 ) {
                    if ( ( MatchController.eventSubKind & 0x6000 ) != 0 ) {
                        if ( ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 2 ) {
                            // activePlayer[22] equal to 12 selects the aim-point mode; otherwise
                            // MatchController.penaltyTaker is followed, but only while
                            // shootoutKicks is 0 and aimPoint is set.
                            if ( MatchController.activePlayer[22] == 12 ) {
                                if ( MatchController.aimPoint != null ) {
                                    cameraMode = 6;
                                }
                                break;
                            }
                            if ( MatchController.shootoutKicks == 0 && MatchController.aimPoint != null ) {
                                cameraMode = 2;
                                cameraTarget = MatchController.penaltyTaker;
                            }
                        }
                        break;
                    }
                    // Subkinds without bits 0x6000 follow the ball.
                    cameraMode = 0;
                }
                break;
            case 65536:
                cameraMode = 2;
                cameraTarget = MatchController.offender;
                break;
            // Any event not listed follows the ball.
            default:
                cameraMode = 0;
                break;
        }
    }
    
    private static void chooseCameraTarget() {
        switch ( cameraMode ) {
            // Mode 0 follows the ball only while its y lies within 768 beyond either end of the
            // range (-768 to 32783, which is 32015 + 768); outside that the target stays where it
            // was.
            case 0:
                if ( UnitAi.ball[1] > -768 && UnitAi.ball[1] < 32783 ) {
                    targetX = UnitAi.ball[0];
                    targetY = UnitAi.ball[1];
                }
                break;
            case 1:
                // Mode 1 prefers, in order, the focused entity when it holds the ball with ball
                // flag 0x80, any ball holder with that flag, and then the ball itself within the
                // same y band as mode 0.
                if ( ( UnitAi.ball[10] & 0x80 ) != 0 && UnitAi.ballHolder() != null && UnitAi.focusedEntity != null && UnitAi.ballHolder() == UnitAi.focusedEntity ) {
                    targetX = UnitAi.focusedEntity[0];
                    targetY = UnitAi.focusedEntity[1];
                    break;
                }
                if ( UnitAi.ballHolder() != null && ( UnitAi.ball[10] & 0x80 ) != 0 ) {
                    targetX = UnitAi.ballHolder()[0];
                    targetY = UnitAi.ballHolder()[1];
                    break;
                }
                if ( UnitAi.ball[1] > -768 && UnitAi.ball[1] < 32783 ) {
                    targetX = UnitAi.ball[0];
                    targetY = UnitAi.ball[1];
                }
                break;
            case 2:
                targetX = cameraTarget[0];
                targetY = cameraTarget[1];
                swapAxes = false;
                followTargetY = false;
                break;
            case 6:
                // Mode 6 is chosen only while aimPoint is non-null.
                targetX = MatchController.aimPoint[0];
                targetY = MatchController.aimPoint[1];
                break;
            case 8:
                targetX = cameraTarget[0] - 768;
                targetY = cameraTarget[1];
                swapAxes = false;
                followTargetY = false;
                break;
            default:
                break;
        }
    }
    
    /**
     * The upper x bound 15662 applies in every mode, so targetX 16000 always becomes 15662. The
     * lower x bound 2560 and the y range 0 to 32015 apply only with clampToPitch.
     */
    private static void clampCameraTarget() {
        if ( clampToPitch ) {
            if ( targetX < 2560 ) {
                targetX = 2560;
            }
            if ( targetY < 0 ) {
                targetY = 0;
            }
            if ( targetY > 32015 ) {
                targetY = 32015;
            }
        }
        if ( targetX > 15662 ) {
            targetX = 15662;
        }
    }
    
    private static void positionCamera() {
        // The target is projected at ground height; screenPos then takes the lead shift before it
        // becomes the camera centre.
        projectToScreen( targetX, targetY, 0 );
        // Lead for the current team with flag 2 in mode 1 with a held ball. ballHolder()[17] is a
        // 0-255 heading: strictly between 64 and 192 counts as forward, below 64 or above 192 as
        // back, and exactly 64 or 192 as neither.
        if ( cameraMode == 1 && ( UnitAi.ball[10] & 0x80 ) != 0 && UnitAi.ballHolder() != null && ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 2 ) {
            int facingForward = 0;
            int facingBack = 0;
            int direction = UnitAi.ballHolder()[17];
            if ( direction <= 192 && direction >= 64 ) {
                if ( direction < 192 && direction > 64 ) {
                    facingForward = 1;
                }
            } else {
                facingBack = 1;
            }
            // Team flag 1 mirrors the shift. With it set, a forward heading such as 128 moves the
            // view shiftLarge left and a back heading shiftSmall left; without it, forward gives
            // shiftSmall right and back shiftLarge right. ballHolder()[22] equal to 85 cancels
            // only the small shift.
            if ( ( UnitAi.teamState[MatchController.currentTeam][0] & 1 ) == 1 ) {
                if ( facingForward != 0 ) {
                    screenPos[0] -= shiftLarge;
                } else if ( facingBack != 0 && UnitAi.ballHolder()[22] != 85 ) {
                    screenPos[0] -= shiftSmall;
                }
            } else if ( facingForward != 0 && UnitAi.ballHolder()[22] != 85 ) {
                screenPos[0] += shiftSmall;
            } else if ( facingBack != 0 ) {
                screenPos[0] += shiftLarge;
            }
        } else if ( ( UnitAi.ball[10] & 0x80 ) != 0 && ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 0 && UnitAi.ballHolder() != null ) {
            int direction = UnitAi.ballHolder()[17];
            if ( direction <= 192 && direction >= 64 ) {
                if ( direction < 192 && direction > 64 ) {
                    screenPos[0] -= shiftMedium;
                }
            } else {
                screenPos[0] += shiftMedium;
            }
        }
        // Centres the target: with viewWidth 240 and screenPos[0] 743, cameraX becomes 623.
        if ( !followTargetY ) {
            cameraX = screenPos[0] - ( viewWidth >> 1 );
        } else {
            cameraX = targetY - ( viewWidth >> 1 );
        }
        if ( !swapAxes ) {
            cameraY = screenPos[1] - ( clipHeight >> 1 );
        } else {
            cameraY = targetX - ( clipHeight >> 1 );
        }
        // These clamps run before smoothCamera, and easing between two in-range positions stays in
        // range; with viewWidth 240 cameraX is held to 0..1248. cameraY has only a lower bound.
        if ( cameraX < 0 ) {
            cameraX = 0;
        }
        if ( cameraX > 1488 - viewWidth ) {
            cameraX = 1488 - viewWidth;
        }
        if ( cameraY < -176 ) {
            cameraY = -176;
        }
    }
    
    // Eases the camera toward its new position, limited to a maximum step per frame
    private static void smoothCamera() {
        // Differences are kept in 8.8 fixed point, so a 60 px gap is 15360.
        int deltaX = cameraX - lastCameraX << 8;
        int deltaY = cameraY - lastCameraY << 8;
        if ( !cameraSnap ) {
            int stepX;
            int stepY;
            // While any of these ball flags holds (0x20 without 0x400, 0x40 or 0x2000), the camera
            // covers a quarter of the remaining gap per frame, otherwise a sixth: 15360 / 4 =
            // 3840, which is 15 px after >> 8.
            if ( ( UnitAi.ball[10] & 0x20 ) != 0 && ( UnitAi.ball[10] & 0x400 ) == 0
                    || ( ( UnitAi.ball[10] & 0x40 ) != 0 | ( UnitAi.ball[10] & 0x2000 ) != 0 ) ) {
                stepX = deltaX / 4;
                stepY = deltaY / 4;
            } else {
                stepX = deltaX / 6;
                stepY = deltaY / 6;
            }
            if ( !stepLimitUnscaled ) {
                // chooseCameraMode resets stepLimit to 7 every frame, so this gives a cap of 112
                // px per frame. The order in computeCamera keeps the multiplication from
                // compounding. With stepLimitUnscaled set, the limit is used unscaled.
                stepLimit *= 16;
            }
            // The step is clamped to plus or minus stepLimit px; in -stepLimit << 8 the negation
            // happens before the shift.
            if ( stepX > stepLimit << 8 ) {
                stepX = stepLimit << 8;
            }
            if ( stepY > stepLimit << 8 ) {
                stepY = stepLimit << 8;
            }
            if ( stepX < -stepLimit << 8 ) {
                stepX = -stepLimit << 8;
            }
            if ( stepY < -stepLimit << 8 ) {
                stepY = -stepLimit << 8;
            }
            // The >> 8 floors, so a small positive step rounds to 0 while a small negative one
            // becomes -1: a 1 px gap gives 64 >> 8 = 0, but -64 >> 8 = -1.
            cameraX = lastCameraX + ( stepX >> 8 );
            cameraY = lastCameraY + ( stepY >> 8 );
            lastCameraX = cameraX;
            lastCameraY = cameraY;
        } else {
            // A snap records the new position so the following frame eases from it.
            cameraSnap = false;
            lastCameraX = cameraX;
            lastCameraY = cameraY;
        }
    }
    
    // Projects a pitch position and height into screenPos (world screen coordinates)
    public static void projectToScreen( int x, int y, int height ) {
        // Pitch x runs down the screen with perspective and pitch y runs across it, widening
        // toward larger x: (0, 0, 0) maps to (337, 28) and (16942, 32015, 0) to (1328, 418).
        int flippedY = 32015 - y;
        // depth scales x by 1509/256 and perspective bends it; its >> 8 gives the row, so x 16942
        // yields depth 99865 and row 390 before the +28 offset.
        int depth = x * 1509 >> 8;
        int perspective = ( 1024 - ( 99840 - depth << 10 ) / 294982 ) * depth >> 10;
        // Horizontal spread grows with perspective: y 16007 lands at 743 for any x, while y 0 and
        // 32015 spread to 158 and 1328 at x 16942 but only to 337 and 1148 at x 0.
        int screenX = ( ( 16007 - flippedY ) * ( 149760 - ( ( 99840 - perspective ) * 118 >> 8 ) >> 4 ) / 16007 << 4 ) + 149760;
        screenPos[0] = ( screenX >> 8 ) + 158;
        screenPos[1] = ( perspective >> 8 ) + 28;
        // Height lifts the point by about one pixel per 19 units: height 1000 gives -3434000 >>
        // 16, which floors to -53.
        screenPos[1] += height * -3434 >> 16;
    }
    
    private static void initCameraEffects() {
    }
    
    private static void applyCameraShake( int value ) {
        int sign = 1;
        if ( value < 0 ) {
            int negative = -1;
        }
    }
    
    private static void drawCameraEffects( GraphicsSurface graphics ) {
    }
    
    /**
     * The replay flag reduces the HUD to Counters.paint. Otherwise the skill bar, pointers and
     * scoreboard come first, then the dialog layer, then messages and overlays on top.
     */
    private static void drawHud( GraphicsSurface graphics, boolean replay ) {
        if ( !replay ) {
            drawSkillBar( graphics, -1, -1 );
            drawPointers( graphics );
            drawScoreboardBackground( graphics );
            // Game mode 5 draws no scoreboard.
            if ( MatchController.gameMode != 5 ) {
                drawScoreboard( graphics );
            }
            // Dialogs 5-9 and -55 go through the animated transition unless transitionState is 5.
            // Exceptions from the transition are discarded so the rest of the HUD still draws.
            if ( transitionState != 5 && ( Counters.currentScreen == 6 || Counters.currentScreen == 7 || Counters.currentScreen == -55 || Counters.currentScreen == 8
                    || Counters.currentScreen == 5 || Counters.currentScreen == 9 ) ) {
                try {
                    drawTransition( graphics );
                } catch ( Exception e ) {
                }
            } else {
                Counters.paint( graphics );
            }
            // Messages, shootout boxes, radar and icons are skipped in game mode 5, while
            // GameCanvas.mode is 7, and during event 128.
            if ( MatchController.gameMode != 5 && GameCanvas.mode != 7 && MatchController.eventKind != 128 ) {
                drawMessages( graphics );
                drawShootoutResults( graphics );
                drawRadar( graphics );
                drawHudIcons( graphics );
            }
        } else {
            Counters.paint( graphics );
        }
    }
    
    private static void loadSkillBar() {
        skillBarSprite = Sprite.load( "/skill_bar.spr" );
        powerBarImage = Sprite.load( "/microgamegreen.png" );
    }
    
    private static void releaseSkillBar() {
        skillBarSprite = null;
        powerBarImage = null;
    }
    
    /**
     * (0, 0) means draw nothing and (-1, -1) anchors the bar on the focused entity. Nothing is
     * drawn unless LevelTracker.state is 1.
     */
    private static void drawSkillBar( GraphicsSurface graphics, int x, int y ) {
        if ( x == 0 && y == 0 ) {
            return;
        }
        if ( LevelTracker.state == 1 ) {
            if ( x == -1 && y == -1 && UnitAi.focusedEntity != null ) {
                projectToScreen( UnitAi.focusedEntity[0], UnitAi.focusedEntity[1], UnitAi.focusedEntity[2] );
                // Subtracting cameraX + 20 moves the anchor 20 px left, half of the 40 px bar, so
                // the bar centres on the entity.
                screenPos[0] -= cameraX + 20;
                screenPos[1] -= cameraY;
                x = screenPos[0];
                y = screenPos[1];
            } else if ( MatchController.eventSubKind == 32768 || MatchController.eventKind == 2048 ) {
                projectToScreen( MatchController.activePlayer[0], MatchController.activePlayer[1], 0 );
                screenPos[0] -= cameraX + 20;
                screenPos[1] -= cameraY;
                x = screenPos[0];
                y = screenPos[1];
            }
            // The bar spans 40 px from x: frame 0 at x, frame 3 as the end cap at x + 36 and frame
            // 1 every 4 px between, all 45 px above the anchor.
            int barStart = x + 4;
            int barEnd = x + 40 - 4;
            int barWidth = 320;
            if ( LevelTracker.loopMode == 0 ) {
                graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
                skillBarSprite.draw( graphics, x, y - 45, 0, 0, 0, 0 );
                skillBarSprite.draw( graphics, x + 40 - 4, y - 45, 3, 0, 0, 0 );
                for ( int segmentX = barStart; segmentX <= barEnd - 4; segmentX += 4 ) {
                    skillBarSprite.draw( graphics, segmentX, y - 45, 1, 0, 0, 0 );
                }
                for ( int zone = 0; zone < LevelTracker.rangeCount; zone++ ) {
                    int zoneStart = barStart + LevelTracker.ranges[zone << 1] * barWidth / 1000;
                    int zoneEnd = barStart + LevelTracker.ranges[( zone << 1 ) + 1] * barWidth / 1000;
                    // A zone one pixel wide collapses to zero width, so its clip shows nothing.
                    if ( zoneEnd - zoneStart == 1 ) {
                        zoneEnd = zoneStart;
                    }
                    graphics.setClip( zoneStart, y - 45, zoneEnd - zoneStart, 8 );
                    // The fill loop runs only for zones at least 4 px wide (zoneStart < zoneEnd -
                    // 3).
                    if ( zoneStart < zoneEnd + 4 - 7 ) {
                        for ( int fillX = zoneStart; fillX <= zoneEnd + 4; fillX += 4 ) {
                            powerBarImage.draw( graphics, fillX + 1, y - 45, 2, 0, 0, 0 );
                        }
                    }
                }
            } else {
                // The other loop mode draws three fixed blocks 6, 13 and 13 px wide instead of
                // sprite zones.
                graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
                int left = x + 4;
                graphics.setColor( 16776960 );
                graphics.fillRect( left, y - 45, 6, 8 );
                graphics.setColor( 16746496 );
                graphics.fillRect( left + 6, y - 45, 13, 8 );
                graphics.setColor( 16711680 );
                graphics.fillRect( left + 6 + 13, y - 45, 13, 8 );
            }
            graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
            // The marker sits level * 300 / 1000 px right of barStart: level 100 gives 30.
            int markerX = LevelTracker.level * 300 / 1000;
            skillBarSprite.draw( graphics, x + markerX + 4, y - 45, 4, 0, 0, 0 );
        }
    }
    
    private static void loadPointers() {
        byte[] palette = Resources.loadBytes( "/pointers_newpal.bin" );
        // Bytes 4 and 5 hold the palette size in bytes, low byte first, and palettes follow from
        // offset 8. A size of 48 in a 104-byte file gives (104 - 8) / 48 = 2 palettes of 16
        // colours.
        int paletteSize = palette[4] & 0xff | ( palette[5] & 0xff ) << 8;
        int paletteCount = ( palette.length - 8 ) / paletteSize;
        pointerSprite = Sprite.loadFromBytes( "/pointers_new.spr", palette, 8, paletteSize / 3, paletteCount, true );
        // Three x/y pairs and three blink flags, one of each per pointer type.
        pointerPos = new short[6];
        pointerBlink = new boolean[3];
    }
    
    private static void releasePointers() {
        pointerSprite = null;
        pointerPos = null;
        pointerBlink = null;
    }
    
    private static void drawPointers( GraphicsSurface graphics ) {
        // Pointers are hidden during event 1 while any subkind bit in 0x100f is set.
        if ( MatchController.eventKind != 1 || ( MatchController.eventSubKind & 0x100f ) == 0 ) {
            graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
            for ( int i = 0; i < 3; i++ ) {
                screenPos[0] = pointerPos[i << 1];
                screenPos[1] = pointerPos[( i << 1 ) + 1];
                // screenPos is loaded with the stored pair and handed to drawPointer, which edits
                // it in place; pointerPos itself is not changed.
                if ( ( screenPos[0] != -999 || screenPos[1] != -999 ) && GameCanvas.mode != 7 ) {
                    drawPointer( graphics, i, screenPos );
                }
            }
        }
    }
    
    private static void drawPointer( GraphicsSurface graphics, int type, int[] pos ) {
        // The ball counts as free when none of flag bits 0xe0 is set.
        int ballFree = ( UnitAi.ball[10] & 0xe0 ) == 0 ? 1 : 0;
        int palette = 0;
        switch ( type ) {
            case 0:
                // Type 0 is hidden while LevelTracker.state is 1, the state in which drawSkillBar
                // draws, and during event 67108864.
                if ( LevelTracker.state != 1 && MatchController.eventKind != 67108864 ) {
                    break;
                }
                return;
            case 1:
                // Type 1 needs a near receiver of either kind and team flag 2, and is hidden while
                // the ball is free outside events 64, 32 and 8192.
                if ( MatchController.nearReceiver == null && MatchController.hostNearReceiver == null || ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 0
                        || ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 2 && ballFree != 0 && MatchController.eventKind != 64 && MatchController.eventKind != 32
                        && MatchController.eventKind != 8192 ) {
                    return;
                }
                palette = 4;
                break;
            case 2:
                // Type 2 needs a far receiver, host far receiver or assist player plus team flag
                // 2, never shows during event 8192, and follows the same free-ball rule as type 1.
                if ( MatchController.farReceiver == null && MatchController.hostFarReceiver == null && MatchController.assistPlayer == null
                        || MatchController.eventKind == 8192 || ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 0
                        || ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 2 && ballFree != 0 && MatchController.eventKind != 64 && MatchController.eventKind != 32
                        && MatchController.eventKind != 8192 ) {
                    return;
                }
                // Off the left edge during events 67108864 or 536870912, the pointer is moved onto
                // the assist player's projected position instead.
                if ( pos[0] < 0 && ( MatchController.eventKind == 67108864 || MatchController.eventKind == 536870912 ) && MatchController.assistPlayer != null ) {
                    projectToScreen( MatchController.assistPlayer[0], MatchController.assistPlayer[1], MatchController.assistPlayer[2] );
                    pos[0] = screenPos[0] - cameraX;
                    pos[1] = screenPos[1] - cameraY;
                }
                palette = 2;
                break;
            default:
                break;
        }
        int blinking = 0;
        // When this test fails the method returns without drawing: game mode 3, game mode 1 with
        // modeIndex 4, and event 1 with any subkind bit in 0x1ea00 show no pointers.
        if ( MatchController.gameMode != 3 && ( MatchController.gameMode != 1 || MatchController.modeIndex != 4 ) && ( MatchController.eventKind != 1 || ( MatchController.eventSubKind & 0x1ea00 ) == 0 ) ) {
            if ( ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 2 ) {
                // Ball flag 0x20 hides every pointer while the current team has flag 2.
                if ( ( UnitAi.ball[10] & 0x20 ) != 0 ) {
                    return;
                }
                // While a far pass is pending, the near pointer disappears if a far receiver
                // exists (outside event 64); otherwise the pointer blinks.
                if ( MatchController.farPassPending && ( type == 1 || type == 2 ) ) {
                    if ( MatchController.farReceiver != null && type == 1 && MatchController.eventKind != 64 ) {
                        return;
                    }
                    blinking = 1;
                }
                // The pointer on the chosen receiver blinks, except during event 67108864.
                if ( MatchController.eventKind != 67108864 && MatchController.receiverPlayer != null ) {
                    if ( MatchController.receiverPlayer == MatchController.nearReceiver && type == 1 ) {
                        blinking = 1;
                    }
                    if ( MatchController.receiverPlayer == MatchController.farReceiver && type == 2 ) {
                        blinking = 1;
                    }
                }
            }
            // On odd frames a blinking pointer alternates palettes 1 and 5, and on even frames it
            // keeps its type palette, giving the cycle 1, type, 5, type.
            if ( blinking != 0 && ( frameCounter & 1 ) != 0 ) {
                if ( pointerBlink[type] ) {
                    palette = 1;
                    pointerBlink[type] = false;
                } else {
                    palette = 5;
                    pointerBlink[type] = true;
                }
            }
            if ( type == 1 || type == 2 ) {
                int[] target;
                if ( type == 1 ) {
                    target = MatchController.nearReceiver;
                } else {
                    target = MatchController.farReceiver;
                }
                if ( target == null ) {
                    return;
                }
                // Palette 3 marks a target beyond the opposing team's offside line. Bit 1 of the
                // controlled team's flags decides which side counts as beyond.
                if ( Counters.modeFlag == 1 && ( ( UnitAi.teamState[MatchController.getHumanTeam()][0] & 1 ) == 1
                        && target[1] < MatchController.offsideLines[MatchController.getHumanTeam() ^ 1]
                        || ( UnitAi.teamState[MatchController.getHumanTeam()][0] & 1 ) == 0 && target[1] > MatchController.offsideLines[MatchController.getHumanTeam() ^ 1] ) ) {
                    palette = 3;
                }
            }
            // Moves from the anchor to the sprite's top-left: 10 px left and 43 px up.
            pos[0] -= 10;
            pos[1] -= 43;
            int viewHeight = PitchRenderer.viewHeight;
            int frame = 0;
            int frameWidth = pointerSprite.getFrameWidth( 0 );
            int frameHeight = pointerSprite.getFrameHeight( 0 );
            // Off-screen pointers are pinned to the edge and pick an edge frame: left adds 1,
            // right adds 3 and top adds 2, so one off the right and top edges uses frame 5. One
            // off both the left and top edges is not drawn.
            if ( pos[0] < 0 && pos[1] < 0 ) {
                return;
            }
            if ( pos[0] < 0 ) {
                frame++;
                pos[0] = 0;
                if ( pos[1] < 0 ) {
                    pos[1] = 0;
                } else if ( pos[1] > viewHeight - frameWidth ) {
                    pos[1] = viewHeight - frameWidth;
                }
            } else if ( pos[0] > viewWidth - frameHeight ) {
                frame += 3;
                pos[0] = viewWidth - frameHeight;
                if ( pos[1] < 0 ) {
                    pos[1] = 0;
                } else if ( pos[1] > viewHeight - frameWidth ) {
                    pos[1] = viewHeight - frameWidth;
                }
            }
            if ( pos[1] < 0 ) {
                frame += 2;
                pos[1] = 0;
            } else if ( pos[1] > viewHeight - frameHeight ) {
                pos[1] = viewHeight - frameHeight;
            }
            int[] unit = null;
            switch ( type ) {
                case 0:
                    unit = UnitAi.focusedEntity;
                    break;
                case 1:
                    unit = MatchController.nearReceiver;
                    break;
                case 2:
                    unit = MatchController.farReceiver;
                    break;
                default:
                    break;
            }
            if ( unit == null ) {
                return;
            }
            // Flag 8 in the unit's record row of table Counters.tableIdx forces frame 4;
            // drawPlayerInfo shows the same flag as icon frame 6.
            if ( ( Counters.table[Counters.tableIdx][unit[54] * 3 + 2][0] & 8 ) != 0 ) {
                frame = 4;
            }
            pointerSprite.draw( graphics, pos[0], pos[1], frame, palette, 0, 0 );
            return;
        }
    }
    
    private static void loadTransition() {
    }
    
    private static void releaseTransition() {
    }
    
    /**
     * Shown in game mode 3 or when modeIndex is 4: a row of five 8 px boxes per team at x 23 and
     * 138, y 26.
     */
    private static void drawShootoutResults( GraphicsSurface graphics ) {
        if ( MatchController.gameMode == 3 || MatchController.modeIndex == 4 ) {
            graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
            for ( int team = 0; team < 2; team++ ) {
                int left = team == 0 ? 23 : 138;
                for ( int kick = 0; kick < 5; kick++ ) {
                    int color;
                    // With n the last digit of shootoutKicks, team 0 has taken (n + 1) / 2 kicks and
                    // team 1 n / 2. shootoutKicks 3 fills two boxes for team 0 and one for team 1, and
                    // kicks not yet taken are filled with 0.
                    if ( kick < MatchController.shootoutKicks % 10 + ( 1 - team ) >> 1 ) {
                        // Taken kicks are coloured from shootingLog, one colour for true and
                        // another for false.
                        if ( MatchController.shootingLog[team][kick] ) {
                            color = 65280;
                        } else {
                            color = 16711680;
                        }
                    } else {
                        color = 0;
                    }
                    graphics.setColor( 16777215 );
                    graphics.drawRect( left + 8 * kick, 26, 8, 8 );
                    graphics.setColor( color );
                    graphics.fillRect( left + 8 * kick + 1, 27, 7, 7 );
                }
            }
        }
    }
    
    private static void loadHud() {
        // infoY sits the font height plus 19 px above the bottom: viewHeight 320 with a 12 px font
        // gives 289, and barY 304.
        hudY = 9;
        hudRowY = hudY;
        timeBuffer = new TextLabel( 6, 1 );
        timeBuffer.append( " 00:00" );
        scoreBuffer = new TextLabel( 2, 1 );
        cardSprite = Sprite.load( "/mcards.spr" );
        infoY = viewHeight - Counters.getFontHeight( 0 ) - 16 - 3;
        barY = infoY + 15;
        barPhase = 0;
        loadHudIcons();
    }
    
    private static void releaseHud() {
        timeBuffer = null;
        scoreBuffer = null;
        cardSprite = null;
        releaseHudIcons();
    }
    
    private static void drawScoreboard( GraphicsSurface graphics ) {
        // Nothing in this group is drawn while GameCanvas.mode is 7 or any event bit in 0x40000088
        // is set.
        if ( GameCanvas.mode != 7 && ( MatchController.eventKind & 0x40000088 ) == 0 ) {
            // Score and clock are skipped in game mode 2 and during event 1 with subkind 512 when
            // ball[14]'s low bit equals the human team.
            if ( MatchController.gameMode != 2 && ( MatchController.eventKind != 1 || MatchController.eventSubKind != 512 || MatchController.getHumanTeam() != ( UnitAi.ball[14] & 1 ) ) ) {
                drawScore( graphics );
                drawClock( graphics );
            }
            drawPlayerInfo( graphics );
            drawKickoffTeams( graphics );
        }
        if ( GameCanvas.mode != 7 ) {
            drawStatusMessage( graphics );
        }
    }
    
    private static void drawScoreboardBackground( GraphicsSurface graphics ) {
    }
    
    private static void drawScore( GraphicsSurface graphics ) {
        if ( MatchController.eventKind != 1 || ( MatchController.eventSubKind & 0x1003 ) == 0 ) {
            graphics.setClip( 0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight() );
            Counters.drawText( graphics, 24, hudRowY, 0, Counters.teamShortNames[0], 0, 3, 1, 0, 20 );
            Counters.drawText( graphics, 139, hudRowY, 0, Counters.teamShortNames[1], 0, 3, 1, 0, 20 );
            short homeScore;
            // Game mode 3, and game mode 1 with modeIndex 4, show teamState[..][15] instead of
            // [6].
            if ( MatchController.gameMode != 3 && ( MatchController.gameMode != 1 || MatchController.modeIndex != 4 ) ) {
                homeScore = UnitAi.teamState[0][6];
            } else {
                homeScore = UnitAi.teamState[0][15];
            }
            // Digits are written as char codes ('0' is 48): 7 becomes ' 7' and 12 becomes '12'.
            if ( homeScore >= 10 ) {
                scoreBuffer.setCharAt( 0, ( char ) ( homeScore / 10 + 48 ) );
                scoreBuffer.setCharAt( 1, ( char ) ( homeScore % 10 + 48 ) );
            } else {
                scoreBuffer.setCharAt( 0, ' ' );
                scoreBuffer.setCharAt( 1, ( char ) ( homeScore + 48 ) );
            }
            Counters.drawText( graphics, 49, hudRowY, 0, scoreBuffer, 0, 2, 1, 0, 20 );
            short awayScore;
            if ( MatchController.gameMode != 3 && ( MatchController.gameMode != 1 || MatchController.modeIndex != 4 ) ) {
                awayScore = UnitAi.teamState[1][6];
            } else {
                awayScore = UnitAi.teamState[1][15];
            }
            if ( awayScore >= 10 ) {
                scoreBuffer.setCharAt( 0, ( char ) ( awayScore / 10 + 48 ) );
                scoreBuffer.setCharAt( 1, ( char ) ( awayScore % 10 + 48 ) );
            } else {
                scoreBuffer.setCharAt( 0, ' ' );
                scoreBuffer.setCharAt( 1, ( char ) ( awayScore + 48 ) );
            }
            Counters.drawText( graphics, 164, hudRowY, 0, scoreBuffer, 0, 2, 1, 0, 20 );
        }
    }
    
    private static void drawClock( GraphicsSurface graphics ) {
        if ( ( MatchController.eventKind != 1 || ( MatchController.eventSubKind & 0x1003 ) == 0 ) && MatchController.gameMode != 3 && MatchController.modeIndex != 4 ) {
            // minute is the period's start plus the elapsed minutes: 45 + 7 gives 52, written as
            // '5' and '2' at positions 1 and 2. From 100 up, position 0 takes the hundreds, so 105
            // becomes '1', '0', '5'.
            int minute = MatchController.periodStartMinutes[MatchController.modeIndex] + MatchController.elapsedMinutes;
            if ( minute >= 100 ) {
                timeBuffer.setCharAt( 0, ( char ) ( minute / 100 + 48 ) );
                timeBuffer.setCharAt( 1, ( char ) ( ( minute - 100 ) / 10 + 48 ) );
            } else {
                timeBuffer.setCharAt( 1, ( char ) ( minute / 10 + 48 ) );
            }
            timeBuffer.setCharAt( 2, ( char ) ( minute % 10 + 48 ) );
            // Seconds fill positions 4 and 5; position 3 keeps the separator from loadHud.
            timeBuffer.setCharAt( 4, ( char ) ( MatchController.elapsedSeconds / 10 + 48 ) );
            timeBuffer.setCharAt( 5, ( char ) ( MatchController.elapsedSeconds % 10 + 48 ) );
            Counters.drawText( graphics, 81, hudRowY, 0, timeBuffer, 0, 6, 1, 0, 20 );
        }
    }
    
    private static void drawPlayerInfo( GraphicsSurface graphics ) {
        // Drawn only while no transition is running (state 5).
        if ( transitionState == 5 ) {
            int team = MatchController.getHumanTeam();
            int[] player;
            // The default subject is the focused entity, else the far receiver; game mode 3 and
            // event 1024 use penaltyTaker and penaltyTeam instead.
            if ( MatchController.gameMode != 3 && MatchController.eventKind != 1024 ) {
                if ( UnitAi.focusedEntity != null ) {
                    player = UnitAi.focusedEntity;
                } else {
                    player = MatchController.farReceiver;
                }
            } else {
                player = MatchController.penaltyTaker;
                team = MatchController.penaltyTeam;
            }
            // Event bit 0x20, bit 0x40 with subkind bit 0x40000, or bit 0x2000 outside a shooting
            // free kick with a near receiver, switch the subject to the near receiver.
            if ( ( MatchController.eventKind & 0x20 ) != 0 || ( MatchController.eventKind & 0x40 ) != 0 && ( MatchController.eventSubKind & 0x40000 ) != 0
                    || ( MatchController.eventKind & 0x2000 ) != 0 && !MatchController.isShootingFreeKick() && MatchController.nearReceiver != null ) {
                player = MatchController.nearReceiver;
            }
            int hidden = 0;
            if ( player == null ) {
                // With no subject the line is hidden, unless the event has a bit in 0x2400c300 (or
                // is event 1 with a subkind bit in 0x30) and the current team has flag 2; then the
                // human team's player 0 is shown.
                if ( ( MatchController.eventKind & 0x2400c300 ) == 0 && ( MatchController.eventKind != 1 || ( MatchController.eventSubKind & 0x30 ) == 0 )
                        || ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) != 2 ) {
                    hidden = 1;
                } else {
                    player = UnitAi.entities[MatchController.getHumanTeam()][0];
                }
            }
            // Event 65536 always shows the offender, as a member of the team opposite awardedTeam.
            if ( MatchController.eventKind == 65536 ) {
                player = MatchController.offender;
                team = MatchController.awardedTeam ^ 1;
                hidden = 0;
                labelVisible = true;
                labelFlag = true;
            }
            // While a shot is in flight, or in event 1 with subkind 1048576, 512 or 1024, the last
            // kicker is shown, or the ball holder when there is none.
            if ( UnitAi.isShotInFlight() || MatchController.eventKind == 1 && ( MatchController.eventSubKind == 1048576 || MatchController.eventSubKind == 512 || MatchController.eventSubKind == 1024 ) ) {
                if ( MatchController.lastKicker != null ) {
                    player = MatchController.lastKicker;
                } else {
                    player = UnitAi.ballHolder();
                }
                hidden = 0;
            }
            // Events 8 and 1073741824 never show the line, nor does event 1 with a subkind bit in
            // 0x1003.
            if ( MatchController.eventKind != 8 && MatchController.eventKind != 1073741824
                    && ( player != null || ( UnitAi.teamState[MatchController.currentTeam][0] & 2 ) == 2 && MatchController.eventSubKind == 262144 || MatchController.gameMode == 3
                            || MatchController.eventKind == 1024 )
                    && ( MatchController.eventKind != 1 || ( MatchController.eventSubKind & 0x1003 ) == 0 ) && hidden == 0 ) {
                int shirtNumber = player[13];
                // Names and record flags come from the human team's table or the opponent's,
                // chosen by team.
                int squad = team == MatchController.getHumanTeam() ? Counters.tableIdx : Counters.opponentRecordIndex;
                // Row player[54] * 3 holds the name and row player[54] * 3 + 2 the flags tested
                // below.
                TextLabel name = Counters.toStr( Counters.table[squad][player[54] * 3], 0, -1 );
                Counters.drawText( graphics, 52, infoY, 0, name, 0, name.length(), 1, 0, 20 );
                int length = Counters.loadText( name, 0, 27 + Counters.positionTextIds[UnitAi.teamState[MatchController.getHumanTeam()][4]][player[13]], 0 );
                Counters.drawText( graphics, 24, infoY, 0, name, 0, length, 1, 0, 1 );
                graphics.setClip( 0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight() );
                iconOffset = 3;
                // Icons are placed right to left from iconRight, 100 px plus eight widths of frame
                // 0; each drawn icon pushes the next one left by its width plus 2.
                int iconRight = 100 + cardSprite.getFrameWidth( 0 ) * 8;
                // player[43] of 1 or 2 picks icon frame 1 or 2; unit flag 0x1000000 adds frame 3,
                // and record flag 8 adds frame 6 outside subkinds 4 and 8.
                if ( player[43] == 1 ) {
                    cardSprite.draw( graphics, 9 + iconRight - iconOffset, infoY + 3, 1, 0, 24, 0 );
                    iconOffset += cardSprite.getFrameWidth( 1 ) + 2;
                } else if ( player[43] == 2 ) {
                    cardSprite.draw( graphics, 9 + iconRight - iconOffset, infoY + 3, 2, 0, 24, 0 );
                    iconOffset += cardSprite.getFrameWidth( 1 ) + 2;
                }
                if ( ( player[10] & 0x1000000 ) != 0 ) {
                    cardSprite.draw( graphics, 9 + iconRight - iconOffset, infoY + 3, 3, 0, 24, 0 );
                    iconOffset += cardSprite.getFrameWidth( 3 ) + 2;
                }
                if ( MatchController.eventSubKind != 4 && MatchController.eventSubKind != 8 && ( Counters.table[squad][player[54] * 3 + 2][0] & 8 ) != 0 ) {
                    cardSprite.draw( graphics, 9 + iconRight - iconOffset, infoY + 3, 6, 0, 24, 0 );
                }
            }
            int energy;
            if ( hidden != 0 ) {
                energy = 0;
            } else {
                // Counters.stamina runs on a 0-5000 scale mapped to the 90 px bar. 2500 gives 46 px
                // in the first colour and the remaining 44 px in the second.
                energy = Counters.stamina[player[45]] * 90 / 5000 + 1;
            }
            if ( ( MatchController.eventKind != 1 || ( MatchController.eventSubKind & 0x1003 ) == 0 ) && hidden == 0 ) {
                graphics.setColor( 16128 );
                graphics.setColor( 7601967 );
                // The bar is 90 px wide: the first colour covers all of it and the second
                // overdraws from 10 + energy to the end.
                graphics.fillRect( 10, barY, 90, 3 );
                graphics.setColor( 16128 );
                graphics.fillRect( 10 + energy, barY, 90 - energy, 3 );
            }
        }
    }
    
    /**
     * During event 1 with subkind bit 1, team names are centred at viewHeight / 16 times 2 and 4,
     * rows 40 and 80 for viewHeight 320. Scores are appended when modeIndex is not 0; when it is
     * 0, text 329/7 fills row 3 between them.
     */
    private static void drawKickoffTeams( GraphicsSurface graphics ) {
        if ( MatchController.eventKind == 1 && ( MatchController.eventSubKind & 1 ) != 0 ) {
            Counters.textBuffer.setLength( 0 );
            Counters.textBuffer.append( Counters.names[0] );
            if ( MatchController.modeIndex != 0 ) {
                Counters.textBuffer.append( new StringBuffer().append( " " ).append( String.valueOf( UnitAi.teamState[0][6] ) ).toString() );
            }
            Counters.drawText( graphics, viewWidth >> 1, viewHeight >> 4 << 1, 0, Counters.textBuffer, 0, Counters.textBuffer.length(), 1, 0, 17 );
            if ( MatchController.modeIndex == 0 ) {
                Counters.loadText( Counters.messageBuffer, 0, 329, 7 );
                Counters.drawText( graphics, viewWidth >> 1, ( viewHeight >> 4 ) * 3, 0, Counters.messageBuffer, 0, Counters.messageBuffer.length(), 1, 0, 17 );
            }
            Counters.textBuffer.setLength( 0 );
            Counters.textBuffer.append( Counters.names[1] );
            if ( MatchController.modeIndex != 0 ) {
                Counters.textBuffer.append( new StringBuffer().append( " " ).append( String.valueOf( UnitAi.teamState[1][6] ) ).toString() );
            }
            Counters.drawText( graphics, viewWidth >> 1, viewHeight >> 4 << 2, 0, Counters.textBuffer, 0, Counters.textBuffer.length(), 1, 0, 17 );
        }
    }
    
    /**
     * Maps the current event to a message number in text group 329, -1 meaning none, and draws it
     * at the view centre; event 4 with eventArg 64 gives message 1.
     */
    private static void drawStatusMessage( GraphicsSurface graphics ) {
        int message = -1;
        if ( MatchController.eventKind == 4 ) {
            switch ( MatchController.eventArg ) {
                case 64:
                    message = 1;
                    break;
                case 16777216:
                    message = 0;
                    break;
                case 67108864:
                    message = 2;
                    break;
                case 268435456:
                    if ( MatchController.offenceKind == 4 ) {
                        message = 19;
                        break;
                    }
                    message = 3;
                    break;
                default:
                    break;
            }
        } else if ( MatchController.eventKind == 1 ) {
            // Subkind 8 shows its message only during the first minute, chosen by modeIndex.
            if ( MatchController.eventSubKind == 8 ) {
                switch ( MatchController.modeIndex ) {
                    case 0:
                        if ( MatchController.elapsedMinutes < 1 ) {
                            message = 4;
                        }
                        break;
                    case 1:
                        if ( MatchController.elapsedMinutes < 1 ) {
                            message = 5;
                        }
                        break;
                    case 2:
                    case 3:
                        if ( MatchController.elapsedMinutes < 1 ) {
                            message = 6;
                        }
                        break;
                    default:
                        break;
                }
            } else if ( MatchController.eventSubKind == 512 ) {
                message = 16;
            } else if ( MatchController.eventSubKind == 1024 ) {
                message = 15;
            }
        } else if ( MatchController.eventKind == 65536 ) {
            // offenceKind 3 picks message 13 when offender[43] is 2, else 12.
            if ( MatchController.offenceKind == 3 ) {
                if ( MatchController.offender[43] == 2 ) {
                    message = 13;
                } else {
                    message = 12;
                }
            }
        } else if ( MatchController.eventKind == 8 ) {
            switch ( MatchController.modeIndex ) {
                case 0:
                    message = 8;
                    break;
                case 1:
                case 3:
                    message = 20;
                    break;
                case 2:
                    message = 18;
                    break;
                default:
                    break;
            }
        } else if ( MatchController.eventKind == 1073741824 ) {
            // The result compares the human team against the other, using teamState[..][15] when
            // modeIndex is 4: ahead gives 9, level 10, behind 11.
            short ownScore = UnitAi.teamState[MatchController.getHumanTeam()][6];
            short otherScore = UnitAi.teamState[MatchController.getHumanTeam() ^ 1][6];
            if ( MatchController.modeIndex == 4 ) {
                ownScore = UnitAi.teamState[MatchController.getHumanTeam()][15];
                otherScore = UnitAi.teamState[MatchController.getHumanTeam() ^ 1][15];
            }
            if ( ownScore > otherScore ) {
                message = 9;
            } else if ( ownScore == otherScore ) {
                message = 10;
            } else {
                message = 11;
            }
        } else if ( MatchController.eventSubKind == 8192 && MatchController.modeIndex != 4 ) {
            message = 17;
        }
        if ( message >= 0 ) {
            graphics.setClip( 0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight() );
            int length = Counters.loadText( Counters.messageBuffer, 0, 329, message );
            Counters.drawText( graphics, viewWidth >> 1, viewHeight >> 1, 0, Counters.messageBuffer, 0, length, 1, 0, 1 );
        }
    }
    
    private static void loadHudIcons() {
    }
    
    private static void releaseHudIcons() {
    }
    
    private static void updateHud() {
    }
    
    private static void drawHudIcons( GraphicsSurface graphics ) {
    }
    
    private static void loadRadar() {
    }
    
    private static void releaseRadar() {
    }
    
    private static void updateRadar() {
    }
    
    private static void drawRadar( GraphicsSurface graphics ) {
    }
    
    private static void loadMessages() {
    }
    
    private static void releaseMessages() {
    }
    
    private static void drawMessages( GraphicsSurface graphics ) {
    }
    
    private static void initMessages() {
    }
    
    public static void resetMessages() {
    }
    
    private static void releaseReplay( boolean replay ) {
    }
    
    private static void updateReplay( boolean replay, int layer ) {
        advanceReplay();
        stepReplay( replay, layer );
        finishReplayStep( replay );
    }
    
    private static void drawReplay( GraphicsSurface graphics, boolean replay, int layer ) {
        drawReplayBackground( graphics, replay, layer );
        drawReplayFrame( graphics, replay, layer );
        if ( GameCanvas.mode != 7 ) {
            drawReplayControls( graphics, replay, layer );
        }
    }
    
    private static void advanceReplay() {
    }
    
    private static void stepReplay( boolean replay, int layer ) {
    }
    
    private static void finishReplayStep( boolean replay ) {
    }
    
    public static void setReplayEnabled( boolean replay ) {
    }
    
    private static void drawReplayBackground( GraphicsSurface graphics, boolean replay, int layer ) {
    }
    
    private static void drawReplayFrame( GraphicsSurface graphics, boolean replay, int layer ) {
    }
    
    private static void drawReplayControls( GraphicsSurface graphics, boolean replay, int layer ) {
    }
    
    private static void loadBallIndicators() {
        ballSprites = new Sprite[3];
        ballSprites[2] = Sprite.load( "/ball_goalkeeper.spr" );
        ballSprites[0] = Sprite.load( "/ball_common.spr" );
        ballSprites[1] = Sprite.load( "/ball_outfield.spr" );
    }
    
    private static void releaseBallIndicators() {
        ballSprites = null;
    }
    
    private static void loadPlayerSprites() {
        kitColorsA = new int[] { 16766881, 9002575, 12884600, 10859450 };
        kitColorsB = new int[] { 15654246, 7820353, 2236962, 12679976 };
        playerSprites = new Sprite[3][4];
        legSprites = new Sprite[2];
        // colors holds the ten slot colours for buildPalette; slots 7 and 8 ignore their entries.
        int[] colors = new int[10];
        colors[7] = 0;
        colors[8] = 3755075;
        colors[0] = teamColors[1][0];
        colors[1] = teamColors[1][1];
        colors[2] = teamColors[1][2];
        colors[3] = teamColors[1][3];
        colors[4] = teamColors[1][4];
        String prefix = "/fifa09_xlarge_";
        // Room for four 93-byte palettes: blocks at 0, 93, 186 and 279.
        byte[] palettes = new byte[372];
        colors[0] = teamColors[0][0];
        colors[1] = teamColors[0][1];
        colors[2] = teamColors[0][2];
        colors[3] = teamColors[0][3];
        colors[4] = teamColors[0][4];
        byte[] homePalette = buildPalette( colors );
        colors[0] = teamColors[1][0];
        colors[1] = teamColors[1][1];
        colors[2] = teamColors[1][2];
        colors[3] = teamColors[1][3];
        colors[4] = teamColors[1][4];
        byte[] awayPalette = buildPalette( colors );
        colors[0] = kitColorsA[3];
        colors[1] = kitColorsA[3];
        colors[2] = kitColorsA[3];
        colors[3] = kitColorsA[3];
        colors[4] = kitColorsA[3];
        byte[] neutralPalette = buildPalette( colors );
        // Home, away and neutral palettes go into blocks 0-2 for the base layers.
        System.arraycopy( homePalette, 0, palettes, 0, 93 );
        System.arraycopy( awayPalette, 0, palettes, 93, 93 );
        System.arraycopy( neutralPalette, 0, palettes, 186, 93 );
        playerSprites[2][0] = Sprite.loadFromBytes( new StringBuffer().append( prefix ).append( "goalkeeper_pg00.spr" ).toString(), neutralPalette, 0, 31, 1, false );
        playerSprites[1][0] = Sprite.loadFromBytes( new StringBuffer().append( prefix ).append( "outfield_pg00.spr" ).toString(), palettes, 0, 31, 2, false );
        playerSprites[0][0] = Sprite.loadFromBytes( new StringBuffer().append( prefix ).append( "default_group_pg00.spr" ).toString(), palettes, 0, 31, 3, false );
        legSprites[0] = Sprite.loadFromBytes( "/legs.spr", palettes, 0, 31, 3, false );
        // From here colors[0] to colors[4] still hold kitColorsA[3], so the rebuilt palettes carry
        // that colour in slots 0-4 plus the extra slot being set.
        colors[5] = kitColorsA[0];
        byte[] shirtPalette = buildPalette( colors );
        colors[5] = kitColorsA[3];
        byte[] keeperShirtPalette = buildPalette( colors );
        System.arraycopy( keeperShirtPalette, 0, palettes, 279, 93 );
        // Block 0 is overwritten before each later layer, so each load sees the slot colours set
        // so far; block 3 keeps keeperShirtPalette.
        System.arraycopy( shirtPalette, 0, palettes, 0, 93 );
        playerSprites[2][1] = Sprite.loadFromBytes( new StringBuffer().append( prefix ).append( "goalkeeper_pg01.spr" ).toString(), keeperShirtPalette, 0, 31, 1, false );
        playerSprites[1][1] = Sprite.loadFromBytes( new StringBuffer().append( prefix ).append( "outfield_pg01.spr" ).toString(), palettes, 0, 31, 1, false );
        playerSprites[0][1] = Sprite.loadFromBytes( new StringBuffer().append( prefix ).append( "default_group_pg01.spr" ).toString(), palettes, 0, 31, 4, false );
        colors[6] = kitColorsA[0];
        System.arraycopy( buildPalette( colors ), 0, palettes, 0, 93 );
        playerSprites[2][2] = Sprite.loadFromBytes( new StringBuffer().append( prefix ).append( "goalkeeper_pg02.spr" ).toString(), palettes, 0, 31, 1, false );
        playerSprites[1][2] = Sprite.loadFromBytes( new StringBuffer().append( prefix ).append( "outfield_pg02.spr" ).toString(), palettes, 0, 31, 1, false );
        playerSprites[0][2] = Sprite.loadFromBytes( new StringBuffer().append( prefix ).append( "default_group_pg02.spr" ).toString(), palettes, 0, 31, 1, false );
        legSprites[1] = Sprite.loadFromBytes( "/legskin.spr", palettes, 0, 31, 1, false );
        colors[9] = kitColorsB[1];
        System.arraycopy( buildPalette( colors ), 0, palettes, 0, 93 );
        playerSprites[2][3] = Sprite.loadFromBytes( new StringBuffer().append( prefix ).append( "goalkeeper_pg03.spr" ).toString(), palettes, 0, 31, 1, false );
        playerSprites[1][3] = Sprite.loadFromBytes( new StringBuffer().append( prefix ).append( "outfield_pg03.spr" ).toString(), palettes, 0, 31, 1, false );
        playerSprites[0][3] = Sprite.loadFromBytes( new StringBuffer().append( prefix ).append( "default_group_pg03.spr" ).toString(), palettes, 0, 31, 1, false );
        lookupTables = new short[3][];
        lookupTables[2] = Resources.loadShortTable( new StringBuffer().append( prefix ).append( "goalkeeper_lookup" ).toString() );
        lookupTables[1] = Resources.loadShortTable( new StringBuffer().append( prefix ).append( "outfield_lookup" ).toString() );
        lookupTables[0] = Resources.loadShortTable( new StringBuffer().append( prefix ).append( "default_group_lookup" ).toString() );
        playerFrameWidth = playerSprites[2][0].getFrameWidth( 0 );
        playerFrameHeight = playerSprites[2][0].getFrameHeight( 0 );
    }
    
    private static void releasePlayerSprites() {
        playerSprites = null;
        legSprites = null;
        shadowSprite = null;
    }
    
    /**
     * Reads the animation file in one pass; 16-bit values are little-endian, so the bytes 0x2C
     * 0x01 give 300.
     */
    private static void loadAnimations() {
        String path = "/fifa09_xlarge.anim";
        int frameCount = 0;
        int extraCount = 0;
        int offset = 0;
        byte[] data = Resources.loadBytes( path );
        // Four header bytes, of which only the fourth is used; from 2 upward a flags byte follows.
        int signature = data[offset++] & 0xff;
        int format = data[offset++] & 0xff;
        int revision = data[offset++] & 0xff;
        int version = data[offset++] & 0xff;
        int singleByteFrames = 0;
        int hasExtraData = 1;
        int sharedFrameCount = 0;
        if ( version >= 2 ) {
            // Bit 0 stores frame numbers in one byte, bit 1 clear drops the per-direction extra
            // block, and bit 2 gives one frame count per animation instead of per direction.
            // Without a flags byte, frames take two bytes and extra blocks are present.
            int flags = data[offset++] & 0xff;
            if ( ( flags & 1 ) != 0 ) {
                singleByteFrames = 1;
            }
            if ( ( flags & 2 ) == 0 ) {
                hasExtraData = 0;
            }
            if ( ( flags & 4 ) != 0 ) {
                sharedFrameCount = 1;
            }
        }
        int animCountLow = data[offset++] & 0xff;
        int animCount = ( data[offset++] & 0xff ) << 8 | animCountLow;
        animTable = new byte[animCount][7];
        animFrames = new short[animCount][8][];
        // The data size and two bytes per animation are read past without use.
        int dataSizeLow = data[offset++] & 0xff;
        int dataSize = ( data[offset++] & 0xff ) << 8 | dataSizeLow;
        for ( int anim = 0; anim < animCount; anim++ ) {
            offset += 2;
        }
        int frameDataLow = data[offset++] & 0xff;
        int frameDataSize = ( data[offset++] & 0xff ) << 8 | frameDataLow;
        short maxFrame = 0;
        for ( int anim = 0; anim < animCount; anim++ ) {
            // Bytes 0-5 come from the file; byte 6 is filled with the frame count.
            for ( int field = 0; field < 7; field++ ) {
                if ( field != 6 ) {
                    animTable[anim][field] = data[offset++];
                }
            }
            if ( sharedFrameCount != 0 ) {
                int countLow = data[offset++] & 0xff;
                frameCount = ( data[offset++] & 0xff ) << 8 | countLow;
                animTable[anim][6] = ( byte ) frameCount;
            }
            // One record per bit set in the direction mask, each starting with its direction
            // number 0-7.
            for ( int dir = 0; dir < bitCount( animTable[anim][0] & 0xff ); dir++ ) {
                int direction = data[offset++] & 0xff;
                if ( sharedFrameCount == 0 ) {
                    int countLow = data[offset++] & 0xff;
                    frameCount = ( data[offset++] & 0xff ) << 8 | countLow;
                    // Without shared counts, byte 6 takes the first listed direction's count.
                    if ( dir == 0 ) {
                        animTable[anim][6] = ( byte ) frameCount;
                    }
                }
                if ( hasExtraData != 0 ) {
                    int countLow = data[offset++] & 0xff;
                    extraCount = ( data[offset++] & 0xff ) << 8 | countLow;
                }
                animFrames[anim][direction] = new short[frameCount];
                for ( int f = 0; f < frameCount; f++ ) {
                    int low = data[offset++] & 0xff;
                    int high;
                    if ( singleByteFrames != 0 ) {
                        high = 0;
                    } else {
                        high = data[offset++] & 0xff;
                    }
                    animFrames[anim][direction][f] = ( short ) ( high << 8 | low );
                    if ( maxFrame < animFrames[anim][direction][f] ) {
                        maxFrame = animFrames[anim][direction][f];
                    }
                }
                // The extra bytes are skipped.
                if ( hasExtraData != 0 ) {
                    for ( int e = 0; e < extraCount; e++ ) {
                        offset++;
                    }
                }
            }
        }
        // Byte 3, when positive, becomes byte 4 minus byte 3, so 2 and 7 give 5.
        for ( int anim = 0; anim < animCount; anim++ ) {
            if ( animTable[anim][3] > 0 ) {
                animTable[anim][3] = ( byte ) ( animTable[anim][4] - animTable[anim][3] );
            }
        }
    }
    
    // Finds the sprite frame for a unit, falling back to the nearest direction that has frames
    private static int getAnimationFrame( int[] unit ) {
        int anim = unit[51];
        // Rounds a 0-255 heading to one of eight 32-unit sectors centred on multiples of 32:
        // heading 240 gives (256 & 0xff) >> 5 = 0 and 40 gives 56 >> 5 = 1.
        int direction = ( unit[17] + 16 & 0xff ) >> 5;
        // A negative tick counter is reset to 0 on the unit itself.
        if ( unit[50] < 0 ) {
            unit[50] = 0;
        }
        // frameIndex is ticks divided by ticks per frame: counter 7 at 3 ticks per frame gives
        // frame 2.
        int frameIndex = unit[50] / animTable[unit[51]][5];
        short frame = -1;
        int spread = 0;
        int attempts = 0;
        // Tries direction + spread, then direction - spread, and widens by one when both are null
        // or the direction holds no frame at frameIndex. With no frame in any direction it gives
        // -1, which draws nothing.
        do {
            try {
                if ( animFrames[anim][direction + spread & 7] != null ) {
                    frame = animFrames[anim][direction + spread & 7][frameIndex];
                } else if ( animFrames[anim][direction - spread & 7] != null ) {
                    frame = animFrames[anim][direction - spread & 7][frameIndex];
                } else {
                    spread++;
                }
            } catch ( Exception e ) {
                // A frameIndex past the end of a direction's array lands here and widens the
                // search as well.
                spread++;
            }
        } while ( frame == -1 && spread < 8 );
        return frame;
    }
    
    /**
     * buildDepthSort calls this for each visible player, so animations advance once per
     * prepareObjects and only while on screen.
     */
    public static void advanceAnimation( int[] unit ) {
        // When the tick counter reaches the frame count, a looping animation restarts at 0 and any
        // other holds on its last tick: 4 frames of 3 ticks hit 12 / 3 = 4 and stay at 11, which
        // is frame 3.
        if ( ++unit[50] / animTable[unit[51]][5] >= animTable[unit[51]][6] ) {
            if ( animTable[unit[51]][2] == 1 ) {
                unit[50] = 0;
            } else {
                unit[50] = animTable[unit[51]][6] * animTable[unit[51]][5] - 1;
            }
        }
    }
    
    // Builds a 31-entry RGB palette with darker shades for each kit color
    private static byte[] buildPalette( int[] colors ) {
        int colorIndex = 0;
        int pos = 3;
        // Entry 0 stays zero because pos starts at 3; slots 0-5 and 9 take three shades each, slot
        // 6 six, slot 7 one zero entry and slot 8 two fixed entries, so 1 + 18 + 6 + 1 + 2 + 3 =
        // 31.
        byte[] palette = new byte[93];
        for ( int slot = 0; slot < 10; slot++ ) {
            int shades = 3;
            if ( slot == 6 ) {
                shades = 6;
            } else if ( slot == 8 ) {
                shades = 0;
                palette[pos++] = 57;
                palette[pos++] = 76;
                palette[pos++] = 67;
                palette[pos++] = 58;
                palette[pos++] = 104;
                palette[pos++] = 34;
            } else if ( slot == 7 ) {
                shades = 0;
                pos += 3;
            }
            for ( int shade = 0; shade < shades; shade++ ) {
                for ( int channel = 0; channel < 3; channel++ ) {
                    // Channels are read red first, with shifts 16, 8 and 0.
                    int base = colors[colorIndex] >> ( 2 - channel ) * 8 & 0xff;
                    int value;
                    // Six-shade slots step down by 25 per shade for a channel above 80 and by 15
                    // otherwise; 60 gives 60, 45, 30, 15, 0, 0.
                    if ( shades == 6 ) {
                        if ( base > 80 ) {
                            value = base - 25 * shade;
                        } else {
                            value = base - 15 * shade;
                        }
                    } else {
                        // Three-shade slots subtract 0, 40 and 60: a channel of 200 gives 200,
                        // 160, 140.
                        value = base - ( 50 - 10 * shade ) * shade;
                    }
                    if ( value < 0 ) {
                        value = 0;
                    }
                    if ( pos < 93 ) {
                        palette[pos + channel] = ( byte ) ( value & 0xff );
                    }
                }
                pos += 3;
            }
            // colorIndex advances for every slot, including 7 and 8, so colors[slot] always pairs
            // with its slot.
            colorIndex++;
        }
        return palette;
    }
    
    private static void resetTransition() {
        // State 5 is idle: drawHud paints dialogs directly and drawPlayerInfo is allowed to draw.
        transitionState = 5;
    }
    
    private static void releaseEffects() {
    }
    
    public static void startTransition( int state, int stateDelay ) {
        // A new state is taken only from idle to 0, from 2 to 3, or once stateDelay has gone
        // negative, which happens after it counts down while idle. The delay is stored either way,
        // so startTransition(0, 30) on a dialog held in state 2 only extends its hold.
        if ( PitchRenderer.transitionState == 5 && state == 0 || PitchRenderer.transitionState == 2 && state == 3 || PitchRenderer.stateDelay < 0 ) {
            PitchRenderer.transitionState = state;
            // The snapshot packs currentScreen into the high 16 bits and the first dialog parameter
            // into the low 16. Dialog 7 with parameter 400 gives 459152.
            stateSnapshot = Counters.currentScreen << 16 | Counters.regs[0] & 0xffff;
            // Starts at -1 so the first updateTransition brings it to 0.
            stateTimer = -1;
        }
        PitchRenderer.stateDelay = stateDelay;
    }
    
    private static void updateTransition() {
        // Game mode 5 shortens the hold in state 2 to two ticks.
        if ( transitionState == 2 && MatchController.gameMode == 5 ) {
            stateDelay = 2;
        }
        // States 0, 1, 3 and 4 advance once stateTimer exceeds 4, after five ticks each. State 2
        // also needs stateDelay to run out; by short-circuit, stateDelay is decremented only when
        // the first clause is false, which includes every tick in states 2 and 5.
        if ( transitionState != 5 && transitionState != 2 && stateTimer > 4 || --stateDelay <= 0 && transitionState == 2 && stateTimer > 4 ) {
            // With more text pages left, state 2 turns a page and holds 20 more ticks instead of
            // closing.
            if ( transitionState == 2 && Counters.textOffset + Counters.textPage < Counters.textTotal ) {
                Counters.textOffset += Counters.textPage;
                stateDelay = 20;
                stateTimer = 0;
                return;
            }
            transitionState++;
            stateTimer = 0;
        }
        stateTimer++;
    }
    
    private static void drawTransition( GraphicsSurface graphics ) {
        // Defaults to the full band, the shape used in state 2.
        PitchRenderer.transitionClipY = transitionY;
        PitchRenderer.transitionClipH = transitionH;
        switch ( transitionState ) {
            case 0:
            case 4:
                PitchRenderer.transitionClipY = transitionY + ( transitionH >> 1 );
                PitchRenderer.transitionClipH = 1;
                break;
            case 1:
                // State 1 grows the band by a quarter of its height per tick around its middle:
                // with transitionH 80 at tick 2 the band is 40 tall and starts 20 above the
                // middle. State 3 runs the same steps in reverse.
                PitchRenderer.transitionClipY = transitionY + ( transitionH >> 1 ) - transitionH / 8 * stateTimer;
                PitchRenderer.transitionClipH = MathUtil.min( transitionH / 4 * stateTimer, transitionH );
                break;
            case 3:
                PitchRenderer.transitionClipY = transitionY + ( transitionH >> 1 ) - transitionH / 8 * ( 4 - stateTimer );
                PitchRenderer.transitionClipH = transitionH / 4 * ( 4 - stateTimer );
                break;
            default:
                break;
        }
        graphics.setClip( transitionX, PitchRenderer.transitionClipY, transitionW, PitchRenderer.transitionClipH );
        // Only states 1 to 3 fill the dialog background; 0 and 4 show just the one-pixel band.
        if ( transitionState == 1 || transitionState == 2 || transitionState == 3 ) {
            graphics.setColor( 4744746 );
            graphics.fillRect( transitionX, transitionY, transitionW, transitionH );
        }
        if ( transitionState != 0 && transitionState != 4 ) {
            Counters.repaintCount = 1;
            Counters.paint( graphics );
            if ( Counters.currentScreen == -55 || Counters.currentScreen == 5 || Counters.currentScreen == 13 ) {
                drawFlashes( graphics, Counters.currentScreen == -55 );
            }
        } else {
            // On state 0's first tick the dialog is painted once with the clip fields zeroed and
            // then restored, after which Counters.dialogRect rows 1 and 3 give the band's y and
            // height, widened by one row on each side.
            if ( transitionState == 0 && stateTimer == 0 ) {
                int savedClipY = PitchRenderer.transitionClipY;
                int savedClipH = PitchRenderer.transitionClipH;
                PitchRenderer.transitionClipY = 0;
                PitchRenderer.transitionClipH = 0;
                Counters.repaintCount = 1;
                Counters.paint( graphics );
                PitchRenderer.transitionClipY = savedClipY;
                PitchRenderer.transitionClipH = savedClipH;
                transitionX = 0;
                transitionY = Counters.dialogRect[1];
                transitionW = viewWidth;
                transitionH = Counters.dialogRect[3];
                transitionY--;
                transitionH += 2;
            }
            Counters.configureDialog( 0, 1, 255, 2 );
        }
        graphics.setClip( 0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight() );
        int color = 0;
        int offsetX = 0;
        // In states 0 and 4 the two lines slide by a quarter of viewWidth per tick: in from the
        // right in state 0 and out to the left in state 4.
        if ( transitionState == 0 || transitionState == 4 ) {
            color = 5592405 * stateTimer;
            int slide = viewWidth / 4 * stateTimer;
            if ( transitionState == 0 ) {
                offsetX = viewWidth - slide;
            } else {
                offsetX = -slide;
            }
        }
        graphics.setColor( color );
        int lineX = transitionX + offsetX;
        // The lines mark the top and bottom rows of the current band.
        graphics.drawLine( lineX, PitchRenderer.transitionClipY, lineX + GameConstants.getScreenWidth() - 1, PitchRenderer.transitionClipY );
        graphics.drawLine( lineX, PitchRenderer.transitionClipY + PitchRenderer.transitionClipH - 1, lineX + GameConstants.getScreenWidth() - 1, PitchRenderer.transitionClipY + PitchRenderer.transitionClipH - 1 );
        Counters.drawSoftkeys( graphics );
    }
    
    private static void loadCommentary() {
    }
    
    public static void setCommentary( boolean cueActive, int cueKind ) {
        // scoreDiff is the human team's goals minus the other team's, left at 0 in game mode 3.
        int scoreDiff = 0;
        if ( MatchController.gameMode != 3 ) {
            scoreDiff = UnitAi.teamState[MatchController.getHumanTeam()][6] - UnitAi.teamState[( MatchController.getHumanTeam() + 1 ) % 2][6];
        }
        int variant = 0;
        int first = -1;
        int choices = -1;
        // Every call restarts the 30-tick timeout and clears the text base, even in game modes
        // that cannot show cues.
        cueTimeout = 30;
        PitchRenderer.cueKind = cueKind;
        cueTextBase = -1;
        // Game modes 5, 4 and 2 never run a cue; the method ends there with cueActive false.
        if ( MatchController.gameMode != 5 && MatchController.gameMode != 4 && MatchController.gameMode != 2 ) {
            PitchRenderer.cueActive = cueActive;
            if ( !cueActive ) {
                cueTick = 0;
                cueIndex = 0;
                cueCount = 0;
                cueChoice = -1;
            }
            if ( cueActive ) {
                cueTick = 0;
                cueIndex = 0;
                cueCount = 0;
                cueChoice = -1;
                // A negative cueKind starts the cue without any text.
                if ( cueKind >= 0 ) {
                    Counters.texts[0][6] = Counters.loadTextLabel( Counters.texts[0][6], 0, 454, 0 );
                    // Most kinds pick a text id as first + (random byte % choices), so first 5
                    // with 4 choices gives 5 to 8 above cueTextBase.
                    switch ( cueKind ) {
                        case 0: {
                            cueTextBase = 377;
                            int base = 0;
                            int chanceDiff = 0;
                            switch ( Counters.statMode ) {
                                case 1: {
                                    int shotDiff = Counters.teamShots - Counters.opponentShots;
                                    chanceDiff = Counters.teamChances - Counters.opponentChances;
                                    // A chance difference within plus or minus 1 forces shotDiff
                                    // to 3, which lands in the -7..7 bucket: first 7 with 2
                                    // choices.
                                    if ( chanceDiff >= -1 && chanceDiff <= 1 ) {
                                        shotDiff = 3;
                                    }
                                    // The buckets cover every shotDiff: 15 and up, -15 and down, 8
                                    // to 14, -8 to -14, -2 to 2, and the rest of -7 to 7.
                                    if ( shotDiff >= 15 ) {
                                        first = 2;
                                        choices = 2;
                                        break;
                                    }
                                    if ( shotDiff <= -15 ) {
                                        first = 4;
                                        choices = 1;
                                        break;
                                    }
                                    if ( shotDiff >= 8 ) {
                                        first = 10;
                                        choices = 1;
                                        break;
                                    }
                                    if ( shotDiff <= -8 ) {
                                        first = 9;
                                        choices = 1;
                                        break;
                                    }
                                    if ( shotDiff >= -2 && shotDiff <= 2 ) {
                                        first = 5;
                                        choices = 2;
                                        break;
                                    }
                                    if ( shotDiff >= -7 && shotDiff <= 7 ) {
                                        first = 7;
                                        choices = 2;
                                    }
                                    break;
                                }
                                case 2: {
                                    Counters.texts[0][0] = Counters.names[MatchController.getHumanTeam()];
                                    Counters.texts[0][2] = Counters.names[( MatchController.getHumanTeam() + 1 ) % 2];
                                    Counters.setCell( 0, 1, MathUtil.abs( chanceDiff ) );
                                    cueChoice = first + ( MathUtil.nextRandom() & 0xff ) % choices;
                                    int shotDiff = -1;
                                    first = 0;
                                    choices = 2;
                                    break;
                                }
                                default:
                                    break;
                            }
                            // After the statMode switch the choice is made here and first is set
                            // to -1 so the common pick at the end does not redo it. For a statMode
                            // other than 1 or 2, first and choices stay -1; since x % -1 is 0 in
                            // Java, cueChoice becomes -1 and no text shows.
                            Counters.texts[0][0] = Counters.names[MatchController.getHumanTeam()];
                            Counters.texts[0][2] = Counters.names[( MatchController.getHumanTeam() + 1 ) % 2];
                            Counters.setCell( 0, 1, MathUtil.abs( chanceDiff ) );
                            cueChoice = first + ( MathUtil.nextRandom() & 0xff ) % choices;
                            first = -1;
                            break;
                        }
                        case 1: {
                            cueTextBase = 391;
                            int base = 0;
                            // A single variant, so cueChoice is always 0 and the id is 391.
                            choices = 1;
                            Counters.texts[0][0] = Counters.names[MatchController.getHumanTeam()];
                            Counters.texts[0][1] = Counters.names[( MatchController.getHumanTeam() + 1 ) % 2];
                            Counters.texts[0][2] = new TextLabel( String.valueOf( UnitAi.teamState[MatchController.getHumanTeam()][6] ) );
                            Counters.texts[0][3] = new TextLabel( String.valueOf( UnitAi.teamState[( MatchController.getHumanTeam() + 1 ) % 2][6] ) );
                            cueChoice = base + ( MathUtil.nextRandom() & 0xff ) % choices;
                            first = -1;
                            break;
                        }
                        case 2:
                            cueTextBase = 392;
                            Counters.texts[0][0] = Counters.names[MatchController.getHumanTeam()];
                            Counters.texts[0][1] = Counters.names[( MatchController.getHumanTeam() + 1 ) % 2];
                            Counters.texts[0][5] = new TextLabel( String.valueOf( MathUtil.abs( scoreDiff ) ) );
                            // The buckets cover every score difference. A level score splits on
                            // the home team's goals in teamState[0][6].
                            if ( scoreDiff <= -2 ) {
                                // scoreDiff -3 gives first 5 with four choices, ids 397 to 400.
                                first = 5;
                                choices = 4;
                                break;
                            }
                            if ( scoreDiff == -1 ) {
                                first = 0;
                                choices = 5;
                                break;
                            }
                            if ( scoreDiff == 1 ) {
                                first = 14;
                                choices = 6;
                                break;
                            }
                            if ( scoreDiff >= 2 ) {
                                first = 9;
                                choices = 5;
                                break;
                            }
                            if ( scoreDiff == 0 ) {
                                if ( UnitAi.teamState[0][6] <= 1 ) {
                                    first = 20;
                                    choices = 5;
                                    break;
                                }
                                first = 25;
                                choices = 4;
                            }
                            break;
                        case 3:
                            Counters.texts[0][0] = Counters.names[MatchController.getHumanTeam()];
                            Counters.texts[0][1] = Counters.names[( MatchController.getHumanTeam() + 1 ) % 2];
                            Counters.texts[0][5] = new TextLabel( String.valueOf( MathUtil.abs( scoreDiff ) ) );
                            cueTextBase = 423;
                            // scoreDiff 2 picks first 4 from three choices, ids 427 to 429; level
                            // scores pick by teamState[0][6] being 0, 1, or more.
                            if ( scoreDiff < -2 ) {
                                first = 21;
                                choices = 2;
                                break;
                            }
                            if ( scoreDiff == -2 ) {
                                first = 20;
                                choices = 1;
                                break;
                            }
                            if ( scoreDiff == -1 ) {
                                first = 19;
                                choices = 1;
                                break;
                            }
                            if ( scoreDiff == 1 ) {
                                first = 0;
                                choices = 4;
                                break;
                            }
                            if ( scoreDiff == 2 ) {
                                first = 4;
                                choices = 3;
                                break;
                            }
                            if ( scoreDiff > 2 ) {
                                first = 7;
                                choices = 3;
                                break;
                            }
                            if ( scoreDiff == 0 ) {
                                if ( UnitAi.teamState[0][6] == 0 ) {
                                    first = 10;
                                    choices = 4;
                                    break;
                                }
                                if ( UnitAi.teamState[0][6] == 1 ) {
                                    first = 14;
                                    choices = 3;
                                    break;
                                }
                                first = 17;
                                choices = 2;
                            }
                            break;
                        case 4:
                            cueTextBase = 446;
                            first = 0;
                            choices = 1;
                            break;
                        case 5: {
                            cueTextBase = 452;
                            int base = 0;
                            choices = 2;
                            // The named player comes from the human team's table when the awarded
                            // team is the human team, else from the opponent's.
                            int squad = MatchController.awardedTeam == MatchController.getHumanTeam() ? Counters.tableIdx : Counters.opponentRecordIndex;
                            char[] playerName = Counters.table[squad][MatchController.injuredPlayer[54] * 3];
                            Counters.texts[0][0] = Counters.toStr( playerName, 0, -1 );
                            cueChoice = base + ( MathUtil.nextRandom() & 0xff ) % choices;
                            first = -1;
                            break;
                        }
                        case 6:
                            cueTextBase = 447;
                            first = 0;
                            choices = 1;
                            break;
                        case 7:
                            cueTextBase = 450;
                            first = 0;
                            choices = 2;
                            break;
                        case 8:
                            cueTextBase = 448;
                            Counters.texts[0][0] = Counters.names[MatchController.getHumanTeam()];
                            Counters.texts[0][1] = Counters.names[( MatchController.getHumanTeam() + 1 ) % 2];
                            // Compares teamState[..][15]: the human team behind gives variant 1,
                            // otherwise 0.
                            if ( UnitAi.teamState[MatchController.getHumanTeam()][15] < UnitAi.teamState[( MatchController.getHumanTeam() + 1 ) % 2][15] ) {
                                first = 1;
                                choices = 1;
                                break;
                            }
                            first = 0;
                            choices = 1;
                            break;
                        default:
                            break;
                    }
                    // Common pick for the branches that set first; branches that already chose
                    // leave first at -1.
                    if ( first >= 0 ) {
                        cueChoice = first + ( MathUtil.nextRandom() & 0xff ) % choices;
                    }
                }
            }
            return;
        }
        PitchRenderer.cueActive = false;
    }
    
    public static void updateCommentary() {
        if ( cueActive ) {
            int sound = -1;
            int choice = -1;
            // cueKind 9 carries no choice, so it opens no dialog.
            if ( cueKind != 9 ) {
                int cueTextBase = PitchRenderer.cueTextBase;
                choice = cueChoice;
            }
            // While a cue is active and has a choice, dialog 7 is reopened every tick with text id
            // cueTextBase + cueChoice. startTransition restarts the animation only when its own
            // state rules allow.
            if ( GameCanvas.mode != 7 && choice >= 0 ) {
                Counters.openScreen( 7 );
                Counters.regs[0] = PitchRenderer.cueTextBase + cueChoice;
                Counters.repaintCount = 1;
                startTransition( 0, 30 );
            }
        }
        // The timeout counts down once per call; reaching 0 clears the cue through
        // setCommentary(false, -1).
        if ( cueActive && --cueTimeout == 0 ) {
            setCommentary( false, -1 );
        }
    }
    
    /**
     * HUD assets per stage. Any exception here is swallowed, so a failed HUD asset does not fail
     * the stage; stage 1 also sets the transition to idle.
     */
    private static void loadStageResources( int stage ) {
        try {
            switch ( stage ) {
                case 0:
                    loadPointers();
                    loadHud();
                    loadCommentary();
                    break;
                case 1:
                    loadTransition();
                    resetTransition();
                    break;
                case 2:
                    loadSkillBar();
                    loadMessages();
                    loadRadar();
                    break;
                default:
                    break;
            }
        } catch ( Exception e ) {
        }
    }
    
    private static void releaseHudResources() {
        releaseSkillBar();
        releasePointers();
        releaseMessages();
        releaseHud();
        releaseTransition();
        releaseRadar();
    }
    
    private static void loadCrowdEffects() {
    }
    
    private static void updateCrowd() {
    }
    
    private static void drawCrowdEffects( GraphicsSurface graphics, boolean replay ) {
    }
    
    private static void resetCrowd( boolean replay ) {
    }
    
    private static void releaseCrowdEffects() {
    }
    
    public static void setCrowdLevel( int level ) {
    }
    
    private static void updateCrowdEffects() {
    }
    
    private static void drawFlashes( GraphicsSurface graphics, boolean strong ) {
    }
    
    private static void allocDepthSort() {
        // 58 marker slots, laid out as described at markerPos.
        markerPos = new int[58][2];
        markerInfo = new int[58][4];
        // Rounds viewHeight up to even, adds 40 rows for the forced anchor depths and halves: 320
        // gives 180 slots and 321 gives 181.
        slotCount = ( viewHeight + 1 & ~1 ) + 40 >> 1;
        drawSlots = new byte[slotCount];
        markerDepth = new int[58];
        playerFlags = new boolean[2][11];
    }
    
    private static void releaseDepthSort() {
        markerPos = null;
        markerInfo = null;
        drawSlots = null;
        markerDepth = null;
        playerFlags = null;
    }
    
    // Projects all visible objects and sorts them into depth slots for drawing
    private static void buildDepthSort() {
        // The three anchors start off-screen each frame; only the branches below overwrite them.
        markerPos[46][0] = -999;
        markerPos[46][1] = -999;
        markerPos[47][0] = -999;
        markerPos[47][1] = -999;
        markerPos[48][0] = -999;
        markerPos[48][1] = -999;
        for ( int team = 0; team < 2; team++ ) {
            for ( int index = 0; index < 11; index++ ) {
                int[] unit = UnitAi.entities[team][index];
                // Skips team 1 except its player 0 in game mode 2, and any unit whose [43] is 2
                // unless its [22] is 75.
                if ( ( MatchController.gameMode != 2 || team != 1 || index <= 0 ) && ( unit[43] != 2 || unit[22] == 75 ) ) {
                    projectToScreen( unit[0], unit[1], unit[2] );
                    // Slot team * 11 + index, so team 1 index 3 is slot 14.
                    markerPos[team * 11 + index][0] = screenPos[0];
                    markerPos[team * 11 + index][1] = screenPos[1];
                    markerDepth[team * 11 + index] = markerPos[team * 11 + index][1] + ( unit[2] * -3434 >> 16 );
                    // Anchors are placed only for a team whose teamState[team][0] has the 2 flag.
                    // Marker 46 takes the ball owner, or player 0 in states 256 and 16384, or the
                    // set-piece player while state bit 0x2000 is set. Otherwise a primary player
                    // takes 47, and otherwise a secondary, alt or fallback player takes 48.
                    if ( ( UnitAi.teamState[team][0] & 2 ) == 2 ) {
                        if ( unit != UnitAi.focusedEntity && ( MatchController.eventKind != 256 && MatchController.eventKind != 16384 || index != 0 )
                                && ( unit != MatchController.activePlayer || ( MatchController.eventKind & 0x2000 ) == 0 ) ) {
                            if ( unit != MatchController.nearReceiver && unit != MatchController.hostNearReceiver ) {
                                if ( unit == MatchController.farReceiver || unit == MatchController.hostFarReceiver || unit == MatchController.assistPlayer ) {
                                    projectToScreen( unit[0], unit[1], unit[2] );
                                    markerPos[48][0] = screenPos[0];
                                    markerPos[48][1] = screenPos[1];
                                    markerDepth[48] = markerPos[48][1];
                                }
                            } else {
                                projectToScreen( unit[0], unit[1], unit[2] );
                                markerPos[47][0] = screenPos[0];
                                markerPos[47][1] = screenPos[1];
                                markerDepth[47] = markerPos[47][1];
                            }
                        } else {
                            projectToScreen( unit[0], unit[1], unit[2] );
                            markerPos[46][0] = screenPos[0];
                            markerPos[46][1] = screenPos[1];
                            markerDepth[46] = markerPos[46][1];
                        }
                    }
                }
            }
        }
        // The ball gets a ground marker 44 at height 0 and a raised marker 45 at its height.
        projectToScreen( UnitAi.ball[0], UnitAi.ball[1], 0 );
        markerPos[44][0] = screenPos[0];
        markerPos[44][1] = screenPos[1];
        markerDepth[44] = markerPos[22][1];
        projectToScreen( UnitAi.ball[0], UnitAi.ball[1], UnitAi.ball[2] );
        markerPos[45][0] = screenPos[0];
        markerPos[45][1] = screenPos[1];
        markerDepth[45] = markerDepth[44];
        if ( MatchController.eventKind == 4 && ( UnitAi.ball[10] & 0x100 ) == 0 ) {
            markerDepth[45] -= 10;
        }
        // Markers 49-52 come from the fixed goalPostPoints each frame. Markers 54-57 reuse
        // cornerPos, computed once in stage 4, because those points never move.
        for ( int i = 0; i < 4; i++ ) {
            projectToScreen( goalPostPoints[i][0], goalPostPoints[i][1], 0 );
            markerPos[49 + i][0] = screenPos[0];
            markerPos[49 + i][1] = screenPos[1];
            markerDepth[49 + i] = markerPos[49 + i][1];
            if ( i == 0 || i == 2 ) {
                if ( ( UnitAi.ball[10] & 0x100 ) == 0 ) {
                    markerDepth[49 + i] += 10;
                } else {
                    markerDepth[49 + i] -= 10;
                }
            }
        }
        // The decoy gets marker 53 only while its [22] is non-zero.
        if ( UnitAi.decoyEntities[UnitAi.turnPhase] != null && UnitAi.decoyEntities[UnitAi.turnPhase][22] != 0 ) {
            projectToScreen( UnitAi.decoyEntities[UnitAi.turnPhase][0], UnitAi.decoyEntities[UnitAi.turnPhase][1], UnitAi.decoyEntities[UnitAi.turnPhase][2] );
            markerPos[53][0] = screenPos[0];
            markerPos[53][1] = screenPos[1];
            markerDepth[53] = markerPos[53][1] + ( UnitAi.decoyEntities[UnitAi.turnPhase][2] * -3434 >> 16 );
        }
        for ( int i = 0; i < 4; i++ ) {
            markerPos[54 + i][0] = cornerPos[i][0];
            markerPos[54 + i][1] = cornerPos[i][1];
            markerDepth[54 + i] = markerPos[54 + i][1];
        }
        // All markers move to view coordinates before culling.
        for ( int i = 0; i < 58; i++ ) {
            markerPos[i][0] -= cameraX;
            markerPos[i][1] -= cameraY;
        }
        markerCount = 0;
        for ( int i = 0; i < 58; i++ ) {
            // Players and the decoy are kept within a player frame of the view, nets within a net
            // frame and corners within markerRangeX/Y; ball markers and anchors are always kept.
            // With viewWidth 240 and a 32 px frame, x from -31 to 271 passes.
            if ( ( i < 22 || i == 53 ) && markerPos[i][0] > -playerFrameWidth && markerPos[i][0] < viewWidth + playerFrameWidth && markerPos[i][1] > -playerFrameHeight
                    && markerPos[i][1] < clipHeight + playerFrameHeight
                    || i >= 49 && i < 53 && markerPos[i][0] > -netFrameWidth && markerPos[i][0] < viewWidth + netFrameWidth && markerPos[i][1] > -netFrameHeight
                            && markerPos[i][1] < clipHeight + netFrameHeight
                    || i >= 54 && i < 58 && markerPos[i][0] > -markerRangeX && markerPos[i][0] < viewWidth + markerRangeX && markerPos[i][1] > -markerRangeY
                            && markerPos[i][1] < clipHeight + markerRangeY
                    || i >= 44 && i < 46 || i >= 46 && i < 49 ) {
                // Kinds: 0 player, 2 ground ball, 3 raised ball, 4-6 anchors for pointers 0-2,
                // 7-10 nets 0-3, 12 decoy, 13-16 corners. For players [1] is the team and [2] the
                // index (i % 11), so slot 14 gives team 1, index 3.
                if ( i < 22 ) {
                    markerInfo[markerCount][0] = 0;
                    markerInfo[markerCount][1] = i / 11;
                    markerInfo[markerCount][2] = ( i - i / 11 * 11 ) % 11;
                    // Visible players advance their animation here.
                    advanceAnimation( UnitAi.entities[markerInfo[markerCount][1]][markerInfo[markerCount][2]] );
                } else if ( i == 44 ) {
                    markerInfo[markerCount][0] = 2;
                } else if ( i == 45 ) {
                    markerInfo[markerCount][0] = 3;
                } else if ( i == 46 ) {
                    markerInfo[markerCount][0] = 4;
                } else if ( i == 47 ) {
                    markerInfo[markerCount][0] = 5;
                } else if ( i == 48 ) {
                    markerInfo[markerCount][0] = 6;
                } else if ( i < 53 ) {
                    markerInfo[markerCount][0] = i - 49 + 7;
                } else if ( i == 53 ) {
                    markerInfo[markerCount][0] = 12;
                    markerInfo[markerCount][1] = MatchController.getHumanTeam();
                    markerInfo[markerCount][2] = UnitAi.decoyEntities[UnitAi.turnPhase][13];
                } else if ( i < 58 ) {
                    markerInfo[markerCount][0] = i - 54 + 13;
                }
                markerInfo[markerCount][3] = i;
                markerCount++;
            }
        }
        for ( int i = 0; i < slotCount; i++ ) {
            drawSlots[i] = -1;
        }
        int start = 0;
        // Each entry goes into slot depthY / 2, with depthY capped at viewHeight. Anchors are
        // forced to viewHeight + 37 to 39, past every other object, so they come last in the walk.
        for ( byte marker = 0; marker < markerCount; marker++ ) {
            int depthY = markerPos[markerInfo[marker][3]][1];
            if ( depthY > viewHeight ) {
                depthY = viewHeight;
            }
            if ( markerInfo[marker][0] == 4 ) {
                depthY = viewHeight + 39;
            } else if ( markerInfo[marker][0] == 5 ) {
                depthY = viewHeight + 38;
            } else if ( markerInfo[marker][0] == 6 ) {
                depthY = viewHeight + 37;
            }
            int slot = depthY >> 1;
            if ( slot < 0 ) {
                slot = 0;
            }
            if ( slot < slotCount ) {
                // A taken slot is resolved by moving to smaller slots when depthY is at least a
                // quarter of viewHeight and to larger ones otherwise: with viewHeight 320, two
                // players at y 200 take slots 100 and 99.
                while ( drawSlots[slot] >= 0 ) {
                    if ( depthY >= viewHeight >> 2 ) {
                        slot--;
                        continue;
                    }
                    slot++;
                }
                drawSlots[slot] = marker;
            }
        }
    }
    
    /**
     * Slots are walked in increasing order, so objects higher on screen are drawn first and
     * covered by those lower down. The replay flag skips the whole pass.
     */
    private static void drawSortedObjects( GraphicsSurface graphics, boolean replay ) {
        if ( !replay ) {
            int drawn = 0;
            for ( int slot = 0; slot < slotCount; slot++ ) {
                byte marker = drawSlots[slot];
                if ( marker >= 0 ) {
                    if ( markerInfo[marker][0] != 0 && markerInfo[marker][0] != 12 ) {
                        if ( markerInfo[marker][0] == 2 ) {
                            graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
                            // Ball flag 0x20000 hides both the ball and its shadow.
                            if ( ( UnitAi.ball[10] & 0x20000 ) == 0 ) {
                                graphics.setColor( 2774289 );
                                // Shadow ellipse at the ground marker; the ball image is then
                                // drawn at the ball's projected height.
                                graphics.fillArc( markerPos[markerInfo[marker][3]][0] - 2, markerPos[markerInfo[marker][3]][1] - 2, 3, 2, 0, 360 );
                                projectToScreen( UnitAi.ball[0], UnitAi.ball[1], UnitAi.ball[2] );
                                screenPos[0] -= cameraX;
                                screenPos[1] -= cameraY;
                                screenPos[0] -= 2;
                                screenPos[1] -= 3;
                                // ball[13] bits 2-3 choose one of four 5 x 5 frames in set
                                // ballSet, stacked vertically, so ball[13] 13 with ballSet 0 gives
                                // row 3 and source y 15.
                                ballFrame = ( UnitAi.ball[13] >> 2 & 3 ) + 4 * ballSet;
                                drawImageRegion( graphics, ballImage, screenPos[0], screenPos[1], 5, 5, 0, ballFrame * 5, 0, false );
                            }
                        } else if ( markerInfo[marker][0] != 4 && markerInfo[marker][0] != 5 && markerInfo[marker][0] != 6 ) {
                            if ( markerInfo[marker][0] >= 7 && markerInfo[marker][0] <= 10 ) {
                                drawNet( graphics, markerInfo[marker][0] - 7, false );
                            }
                        } else {
                            // Anchor kinds 4-6 record their view position for pointers 0-2 instead
                            // of drawing.
                            pointerPos[( markerInfo[marker][0] - 4 ) * 2] = ( short ) markerPos[markerInfo[marker][3]][0];
                            pointerPos[( markerInfo[marker][0] - 4 ) * 2 + 1] = ( short ) markerPos[markerInfo[marker][3]][1];
                        }
                    } else {
                        int[] unit;
                        if ( markerInfo[marker][0] == 0 ) {
                            unit = UnitAi.entities[markerInfo[marker][1]][markerInfo[marker][2]];
                        } else {
                            unit = UnitAi.decoyEntities[UnitAi.turnPhase];
                        }
                        int frame = getAnimationFrame( unit );
                        int overlay = 0;
                        if ( unit[51] == 16 || unit[51] == 27 ) {
                            int overlayFrame = 1 + ( 7 + ( unit[17] + 16 >> 5 ) & 7 ) * 8 + unit[50] & 7;
                        }
                        int keeper = 0;
                        // Index 0 sets the keeper bit; for the decoy, [2] holds the decoy's [13].
                        if ( markerInfo[marker][2] == 0 ) {
                            keeper = 1;
                        }
                        // Packed as drawPlayer unpacks it: team 1, group 2, index 0 and unit[44]
                        // 11 give 256 + 128 + 32 + 8 + 2 + 1 = 427.
                        int flags = ( markerInfo[marker][1] & 1 ) << 8 | ( animTable[unit[51]][1] & 3 ) << 6 | ( keeper & 1 ) << 5
                                | ( unit[44] >> 3 & 3 ) << 3 | ( unit[44] >> 1 & 3 ) << 1 | unit[44] & 1;
                        graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
                        boolean hasBall = ( unit[10] & 0x2000 ) != 0;
                        drawPlayer( graphics, markerPos[markerInfo[marker][3]][0] - 16, markerPos[markerInfo[marker][3]][1] - 40, frame, flags, hasBall );
                        graphics.setClip( 0, 0, GameConstants.getScreenWidth(), clipHeight );
                    }
                }
            }
        }
    }
    
    private static void updateModeMessages( GraphicsSurface graphics ) {
        if ( GameCanvas.mode != 7 && MatchController.gameMode == 5 ) {
            // Stage 1 reopens dialog 5 every frame with the current TutorialScript.level. Stage 4 opens
            // it once, guarded by messageParams[2]. Stages 6 and 7 reopen dialog 13 every frame.
            if ( TutorialScript.state == 1 ) {
                Counters.messageParams[2] = 518;
                Counters.messageParams[3] = TutorialScript.level;
                Counters.openScreen( 5 );
                Counters.repaintCount = 1;
            } else if ( TutorialScript.state == 4 && Counters.messageParams[2] != 455 ) {
                Counters.messageParams[2] = 455;
                Counters.messageParams[3] = 0;
                Counters.openScreen( 5 );
                Counters.repaintCount = 1;
            } else if ( TutorialScript.state == 6 || TutorialScript.state == 7 ) {
                Counters.openScreen( 13 );
                Counters.repaintCount = 1;
            }
        }
    }
    
    /**
     * Opens dialog 7 with text id baseId + offset and asks for a 48-tick hold; startTransition
     * restarts the animation only from an idle or expired state, otherwise only the hold is
     * renewed.
     */
    public static void showMessage( int baseId, int offset ) {
        Counters.openScreen( 7 );
        Counters.regs[0] = baseId + offset;
        Counters.repaintCount = 1;
        startTransition( 0, 48 );
    }
    
    /**
     * Package entry points for the per-tick steps; updateCamera and prepareObjects supply the
     * state that render reads.
     */
    static void tickNet() {
        updateNet();
    }
    
    static void resetBall() {
        resetBallFrame();
    }
    
    static void updateCamera() {
        computeCamera();
    }
    
    static void prepareObjects() {
        buildDepthSort();
    }
    
    static void tickReplay( boolean replay, int layer ) {
        updateReplay( replay, layer );
    }
    
    static void tickCornerFlags() {
        animateCornerFlags();
    }
    
    static int getPendingIndex() {
        return pendingIndex;
    }
    
    static void shakeCamera( int value ) {
        applyCameraShake( value );
    }
    
    static void tickCrowd() {
        updateCrowd();
    }
    
    static void tickCrowdEffects() {
        updateCrowdEffects();
    }
    
    /**
     * Advances the transition one tick; drawTransition reads the resulting state and stateTimer.
     */
    static void tickTransition() {
        updateTransition();
    }
    
    static void tickHud() {
        updateHud();
    }
    
    static void tickRadar() {
        updateRadar();
    }
}
