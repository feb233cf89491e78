/*
 * Draws a football match on a fixed 240×320 canvas and keeps its camera, sprite resources and HUD
 * state in static fields. Resources arrive through numbered load stages 0–6 and unload drops them
 * together. Each frame the tick methods update ball spin, camera, draw list and panel transition,
 * and paint then layers grass, pitch lines, crosshair shadow, depth-sorted sprites, crosshair and
 * HUD. Players, ball, posts, flags and crosshair reach the screen through project, which writes
 * into the shared projected array, so each caller reads or adjusts that array before the next
 * project call. buildDrawList must run before paint: paintDrawList reads its depth slots and
 * stores the pointer anchors that paintPointers reads later in the same paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen {
	/**
	 * Height of the pitch viewport. loadStage sets it to screenHeight, and line culling, clips and
	 * vertical camera centring all use it.
	 */
	private static int viewHeight;
	/**
	 * Counts paint calls. Odd values drive pointer blinking, and the penalty camera acts on the
	 * first frame and again after frame 22.
	 */
	private static int frameCount;
	public static boolean initialized;
	public static int cameraX;
	public static int cameraY;
	/**
	 * Cell of the 5×5 ball image, recomputed in paintDrawList as ((ball[13] >> 2) & 3) + 4 *
	 * ballRow.
	 */
	private static int ballFrame;
	private static Image ballImage;
	private static int lastBallX;
	private static int lastBallY;
	private static int ballRow;
	/**
	 * Pitch-line point lists as flattened x,y pairs in screen space before the camera offset;
	 * bindPitchData fills them and drawPolyline subtracts the camera per point.
	 */
	private static int[] outerLines;
	private static int[] areaLines1;
	private static int[] areaLines2;
	private static int[] areaLines3;
	private static int[] areaLines4;
	private static int[] centerLines;
	/**
	 * Pair arrays for the ten pitch arcs: sizes hold width and height, centers the middle point
	 * and angles the start and sweep; paintPitch turns centre minus half size into the bounding
	 * box.
	 */
	private static int[] arcSizes;
	private static int[] arcCenters;
	private static int[] arcAngles;
	private static Sprite crosshairSprite;
	public static int screenWidth;
	public static int screenHeight;
	private static Sprite cornerFlagSprite;
	private static int cornerFlagWidth;
	private static int cornerFlagHeight;
	/**
	 * Screen positions of the four pitch corners, projected once in loadCornerFlags and copied
	 * into the draw list each frame.
	 */
	private static int[][] cornerFlagPositions;
	/**
	 * Pitch coordinates of the four goal posts, two on each end line y = 0 and y = 32015; the x
	 * values lie 1024 either side of 8471, half of the 16942 width used for the far corners.
	 */
	private static int[][] goalPostPositions = {{7447, 0}, {9495, 0}, {7447, 32015}, {9495, 32015}};
	private static Sprite netSprite;
	private static int netWidth;
	private static int netHeight;
	private static int[] netPositions;
	/**
	 * Sideways camera offsets from initCameraLead: at width 240 these are 80, 24 and 40 pixels.
	 */
	private static int leadLarge;
	private static int leadSmall;
	private static int leadDefend;
	/**
	 * When set, smoothCamera uses panSpeed as the per-frame pixel cap directly; otherwise it
	 * multiplies it by 16 first.
	 */
	private static boolean slowPan;
	private static int panSpeed;
	/**
	 * Behaviour chosen by chooseCameraMode and applied in updateCameraTarget: 0 follows the ball,
	 * 1 the ball holder with a lead, 2 and 8 the cameraTarget array, 3 and 5 keep a fixed target,
	 * 6 follows the crosshair and 7 sweeps end to end.
	 */
	private static int cameraMode;
	/**
	 * Object array whose elements 0 and 1 are the pitch x and y that modes 2 and 8 follow.
	 */
	private static int[] cameraTarget;
	private static int targetX;
	private static int targetY;
	/**
	 * Leg of the mode 7 sweep: -1 before the first turn, 1 while heading for y = 32015 and 0 while
	 * heading for y = 0.
	 */
	private static int sweepDirection;
	/**
	 * When set, clampCameraTarget also keeps targetX at or above 2560 and targetY within 0..32015.
	 */
	private static boolean clampTarget;
	/**
	 * When set, the camera's vertical position comes straight from targetX (and, for
	 * rawHorizontal, its horizontal position from targetY) instead of from the projection, since
	 * pitch y runs along the screen's x axis.
	 */
	private static boolean rawVertical;
	private static boolean rawHorizontal;
	/**
	 * Makes the next smoothCamera call take the computed position without easing; smoothCamera
	 * clears it again.
	 */
	public static boolean snapCamera;
	private static int prevCameraX;
	private static int prevCameraY;
	/**
	 * Output of project as screen x and y; it is shared by all callers and overwritten by each
	 * call.
	 */
	public static int[] projected = new int[2];
	public static int pitchStyle;
	private static Sprite skillBarSprite;
	private static Sprite skillZoneSprite;
	private static Sprite pointerSprite;
	/**
	 * Three screen x,y pairs for the pointer anchors (active player, pass receiver, runner),
	 * written during paintDrawList and read by paintPointers.
	 */
	private static short[] pointerPositions;
	/**
	 * Per pointer, which of the two blink frames was drawn last.
	 */
	private static boolean[] pointerBlink;
	private static Sprite penaltySprite;
	private static TextBuffer clockText;
	private static TextBuffer scoreText;
	private static Sprite scoreboardSprite;
	private static Sprite nameplateSprite;
	private static Sprite cardSprite;
	private static int iconOffset;
	/**
	 * HUD rows: loadScoreboard derives them, with the nameplate near the bottom and the stamina
	 * bar 12 pixels below its top.
	 */
	private static int scoreboardY;
	private static int nameplateY;
	private static int scoreTextY;
	private static int nameTextY;
	private static int staminaBarY;
	/**
	 * When set, paint skips the sprite pass and all HUD parts except Ui.paint.
	 */
	public static boolean overlayOnly;
	private static Sprite[] ballPossessionSprites;
	/**
	 * Three sprite kinds, picked by bits 6–7 of the paintPlayer flags, each with four layers drawn
	 * in order.
	 */
	private static Sprite[][] kitSprites;
	private static Sprite[] legSprites;
	public static int playerSpriteWidth;
	public static int playerSpriteHeight;
	/**
	 * Per-animation header bytes; this class reads index 1 as the sprite kind, 2 as the looping
	 * flag, 5 as ticks per frame and 6 as the frame count.
	 */
	public static byte[][] animInfo;
	/**
	 * Sprite frame ids by animation, direction 0–7 and frame; a direction stays null when the file
	 * had no entry for it.
	 */
	public static short[][][] animFrames;
	/**
	 * Per sprite kind, a leg frame for each body frame; a value equal to the table length means no
	 * leg layer.
	 */
	private static short[][] legLookup;
	private static int[] shirtColors;
	private static int[] trimColors;
	public static int[][] teamKitColors;
	/**
	 * Panel transition phase: 0 slide in, 1 opening, 2 shown, 3 closing, 4 slide out and 5 idle.
	 */
	public static int transitionState;
	/**
	 * Ui.screenId in the high 16 bits and Ui.screenParams[0] in the low 16, captured when a
	 * transition starts.
	 */
	public static int transitionSnapshot;
	private static int panelX;
	private static int panelY;
	private static int panelWidth;
	private static int panelHeight;
	public static int panelClipY;
	public static int panelClipHeight;
	private static int transitionStep;
	private static int transitionTimer;
	public static int scratchA;
	public static int scratchB;
	public static int scratchC;
	/**
	 * 58 camera-relative screen positions: 0–21 players as team * 11 + slot, 44 ball on the
	 * ground, 45 ball at height, 46–48 pointer anchors, 49–52 goal posts, 53 referee, 54–57 corner
	 * flags.
	 */
	private static int[][] screenPositions;
	/**
	 * Visible objects for this frame as [kind, team, slot, screenPositions index].
	 */
	private static int[][] drawList;
	private static int drawCount;
	/**
	 * Bucket array of draw-list entry numbers indexed by screen y / 2; -1 marks an empty slot, and
	 * paintDrawList walks it upward so lower objects are painted later.
	 */
	private static byte[] depthSlots;
	private static int depthSlotCount;
	private static int[] sortDepths;

	static {
		int[][] frameOffsetsA = {{0, 24, 47, 71, 89}, {0, 22, 47, 65, 80}, {0, 23, 46, 64}, {0, 19, 41, 69}, {0, 14, 37, 60, 78}};
		int[] frameWidthsA = {101, 90, 76, 80, 91};
		int[][] frameOffsetsB = {{0, 24, 45, 71, 89}, {0, 24, 52, 69, 86}, {0, 24, 47, 65}, {0, 20, 45, 72}, {0, 15, 39, 62, 83}};
		int[] frameWidthsB = {101, 94, 77, 82, 96};
		int[] frameShifts = {0, 0, 0, 0, 0};
		// loadKits reads five colours from each of rows 0 and 1 of this 3×5 table.
		teamKitColors = new int[3][5];
	}

	/**
	 * Copies the references to the pitch arrays; paintPitch and paintNet dereference them, so this
	 * must run before the first paint.
	 */
	public static void bindPitchData() {
		netPositions = (int[]) PitchData.netPositions;
		outerLines = (int[]) PitchData.outerLines;
		areaLines1 = (int[]) PitchData.areaLines1;
		areaLines2 = (int[]) PitchData.areaLines2;
		areaLines3 = (int[]) PitchData.areaLines3;
		areaLines4 = (int[]) PitchData.areaLines4;
		centerLines = (int[]) PitchData.centerLines;
		arcSizes = (int[]) PitchData.arcSizes;
		arcCenters = (int[]) PitchData.arcCenters;
		arcAngles = (int[]) PitchData.arcAngles;
	}

	/**
	 * Runs one load stage; any exception sets Engine.errorCode to 1 instead of propagating, which
	 * can leave that stage partly loaded.
	 */
	public static void load(int stage) {
		try {
			loadStage(stage);
			return;
		} catch (Exception e1) {
			Engine.errorCode = 1;
			return;
		}
	}

	/**
	 * Drops every resource loaded by the stages; a failure sets Engine.errorCode as load does.
	 */
	public static void unload() {
		releaseAll();
	}

	public static void reset() {
		MatchScreenReset.reset();
	}

	/**
	 * frameCount is bumped after painting, so the blink and penalty-camera checks see the count of
	 * earlier paints.
	 */
	public static void paint(Graphics graphics) {
		paintMatch(graphics, overlayOnly);
		frameCount++;
	}

	/**
	 * Every stage first loads its HUD part and then its own resources; stage 1 adds only HUD items
	 * and stage 5 only sets the fixed dimensions, which each call sets again.
	 */
	private static void loadStage(int stage) {
		screenWidth = 240;
		screenHeight = 320;
		viewHeight = screenHeight;
		initialized = true;
		loadHud(stage);
		switch (stage) {
			case 0:
				loadKits();
				allocDrawList();
				return;
			case 1:
				return;
			case 2:
				loadNets();
				loadBallImage();
				loadBallControlSprites();
				return;
			case 3:
				loadAnimations();
				return;
			case 4:
				loadCornerFlags();
				return;
			case 5:
				return;
			case 6:
				// Stage 6 starts the camera in fixed mode 5 with a snap, aimed at x -16 (-176 plus
				// half of 320) on the y = 32015 end line, so the first frame shows that spot at
				// once.
				initCameraLead();
				initialized = true;
				cameraMode = 5;
				targetX = -176 + (screenHeight >> 1);
				targetY = 32015;
				snapCamera = true;
				clampTarget = false;
				positionCamera();
				break;
			default:
				break;
		}
	}

	/**
	 * Releases resources in roughly the reverse of the loading stages; the first exception stops
	 * the rest and sets Engine.errorCode.
	 */
	private static void releaseAll() {
		try {
			releaseKits();
			releaseDrawList();
			releaseCornerFlags();
			releaseHud();
			releaseBallImage();
			releaseBallControlSprites();
			releaseNets();
			return;
		} catch (Exception e1) {
			Engine.errorCode = 1;
			return;
		}
	}

	/**
	 * The order sets the layering: grass and lines first, the crosshair shadow under the sprites,
	 * the crosshair over them, and the HUD last. The sprite pass also stores the pointer anchors
	 * the HUD reads.
	 */
	private static void paintMatch(Graphics graphics, boolean overlay) {
		graphics.setClip(0, 0, 240, 320);
		paintGrass(graphics);
		paintPitch(graphics);
		paintCrosshairShadow(graphics);
		paintDrawList(graphics, overlay);
		paintCrosshair(graphics);
		updateSessionDialog();
		paintHud(graphics, overlay);
	}

	private static void loadBallImage() {
		ballImage = ResourceLoader.loadImage("/ball.png");
	}

	private static void releaseBallImage() {
		ballImage = null;
	}

	// Rotates the ball's spin frame according to how far and in which direction it moved
	private static void updateBallSpin() {
		// Deltas run from the new position back to the old one and are shifted into 8.8 fixed
		// point. stepX and stepY then equal the pixel delta divided by 16 and rounded down: a
		// 40-unit move gives 40 << 8 >> 12 = 2 spin frames.
		int dx = lastBallX - MatchState.ball[0] << 8;
		int dy = lastBallY - MatchState.ball[1] << 8;
		// Adding 16 and masking with 0xe0 rounds the angle to the nearest multiple of 32, and the
		// shift turns that into a sector number 0–7.
		int octant = (MathUtil.angle(dx >> 8, dy >> 8) + 16 & 0xe0) >> 5;
		int stepX = dx >> 12;
		int stepY = dy >> 12;
		// Sectors 4–7 advance the spin and 0–3 reverse it. Horizontal motion uses frames 0–15;
		// only when stepX is zero does vertical motion pick frames 16–31, the second bank.
		if (octant > 3) {
			if (stepX != 0) {
				MatchState.ball[13] = MatchState.ball[13] + stepX & 0xf;
			} else {
				MatchState.ball[13] = (MatchState.ball[13] + stepY & 0xf) + 16;
			}
		} else if (stepX != 0) {
			MatchState.ball[13] = MatchState.ball[13] - stepX & 0xf;
		} else {
			MatchState.ball[13] = (MatchState.ball[13] - stepY & 0xf) + 16;
		}
		// The position is stored after each update, so the next call measures only the movement
		// since this frame.
		lastBallX = MatchState.ball[0];
		lastBallY = MatchState.ball[1];
	}

	/**
	 * The 14-value lists hold 7 points and so 6 segments, and the 8-value lists hold 4 points and
	 * 3 segments; pitchStyle picks between two line colours.
	 */
	private static void paintPitch(Graphics graphics) {
		graphics.setClip(0, 0, 240, viewHeight);
		if (pitchStyle == 0) {
			graphics.setColor(12249238);
		} else {
			graphics.setColor(10933378);
		}
		drawPolyline(graphics, centerLines, 0, 14);
		if (pitchStyle == 0) {
			graphics.setColor(12249238);
		} else {
			graphics.setColor(10933378);
		}
		drawPolyline(graphics, outerLines, 0, 14);
		drawPolyline(graphics, areaLines1, 0, 8);
		drawPolyline(graphics, areaLines2, 0, 8);
		drawPolyline(graphics, areaLines3, 0, 8);
		drawPolyline(graphics, areaLines4, 0, 8);
		graphics.setColor(12249238);
		// Entries 0–6 are outlined arcs and 7–9 are filled ones, each read from element pairs 2i
		// and 2i + 1.
		for (int i = 0; i < 10; i++) {
			if (i < 7) {
				drawArc(graphics, arcCenters[i << 1] - (arcSizes[i << 1] >> 1), arcCenters[(i << 1) + 1] - (arcSizes[(i << 1) + 1] >> 1), arcSizes[i << 1],
						arcSizes[(i << 1) + 1], arcAngles[i << 1], arcAngles[(i << 1) + 1]);
			} else {
				fillArc(graphics, arcCenters[i << 1] - (arcSizes[i << 1] >> 1), arcCenters[(i << 1) + 1] - (arcSizes[(i << 1) + 1] >> 1), arcSizes[i << 1],
						arcSizes[(i << 1) + 1], arcAngles[i << 1], arcAngles[(i << 1) + 1]);
			}
		}
	}

	/**
	 * Shown only while aiming (state 1024 with subState 16384, or state 8192 with isAiming) for a
	 * team whose flag field has bit 2 set; it projects the crosshair at height 0, so this frame-1
	 * mark lies on the grass under the sprites.
	 */
	private static void paintCrosshairShadow(Graphics graphics) {
		if ((MatchLogic.state == 1024 && MatchLogic.subState == 16384 || MatchLogic.state == 8192 && MatchLogic.isAiming()) && (MatchState.teams[MatchLogic.activeTeam][0] & 2) == 2) {
			project(MatchLogic.crosshair[0], MatchLogic.crosshair[1], 0);
			projected[0] -= cameraX;
			projected[1] -= cameraY;
			graphics.setClip(0, 0, 240, viewHeight);
			graphics.setColor(16711935);
			crosshairSprite.draw(graphics, projected[0], projected[1], 1, 0, 3, 0);
		}
	}

	/**
	 * Same condition as the shadow, but projected at the crosshair's real height and painted after
	 * the sprites so it stays on top.
	 */
	private static void paintCrosshair(Graphics graphics) {
		if ((MatchLogic.state == 1024 && MatchLogic.subState == 16384 || MatchLogic.state == 8192 && MatchLogic.isAiming()) && (MatchState.teams[MatchLogic.activeTeam][0] & 2) == 2) {
			project(MatchLogic.crosshair[0], MatchLogic.crosshair[1], MatchLogic.crosshair[2]);
			projected[0] -= cameraX;
			projected[1] -= cameraY;
			graphics.setClip(0, 0, 240, viewHeight);
			graphics.setColor(16711935);
			crosshairSprite.draw(graphics, projected[0], projected[1], 0, 0, 3, 0);
		}
	}

	/**
	 * Bit 8 of flags mirrors the base layer and leg layer, and bits 6–7 choose one of three sprite
	 * kinds.
	 */
	private static void paintPlayer(Graphics graphics, int x, int y, int frame, int flags, boolean withBall) {
		int flip = flags >> 8 & 1;
		int kind = flags >> 6 & 3;
		// When subState has bit 0 set and the sprite top is above screen y -60 on the pitch,
		// drawing is clipped to a 34-pixel column starting at pitch-screen x 727.
		if (MatchLogic.subState != -1 && (MatchLogic.subState & 1) != 0 && y < -60 - cameraY) {
			graphics.setClip(727 - cameraX, -60 - cameraY, 34, 320);
		} else {
			graphics.setClip(0, 0, 240, 320);
		}
		// Only the base layer and the first leg layer receive the flip value; the other layers are
		// drawn unflipped with the same frame.
		kitSprites[kind][0].draw(graphics, x, y, frame, flip, 0, 0);
		kitSprites[kind][1].draw(graphics, x, y, frame, 0, 0, 0);
		kitSprites[kind][2].draw(graphics, x, y, frame, 0, 0, 0);
		kitSprites[kind][3].draw(graphics, x, y, frame, 0, 0, 0);
		// A lookup value equal to the table length is the marker for no leg frame.
		if (legLookup[kind][frame] != legLookup[kind].length) {
			legSprites[0].draw(graphics, x, y, legLookup[kind][frame], flip, 0, 0);
			legSprites[1].draw(graphics, x, y, legLookup[kind][frame], 0, 0, 0);
		}
		if (withBall) {
			ballPossessionSprites[kind].draw(graphics, x, y, frame, 0, 0, 0);
		}
	}

	/**
	 * Each pass clears the lowest set bit, so the loop runs once per set bit: 0b1011 takes three
	 * passes.
	 */
	private static int bitCount(int value) {
		int count = 0;
		while (value != 0) {
			value &= value - 1;
			count++;
		}
		return count;
	}

	/**
	 * Draws a width × height cell from image at srcX, srcY by clipping to the target rectangle and
	 * offsetting the whole image (anchor 20 is TOP | LEFT). Cells reaching past the image edge are
	 * not drawn, and the caller's clip is restored afterwards.
	 */
	private static void drawImageRegion(Graphics graphics, Image image, int x, int y, int width, int height, int srcX, int srcY) {
		if (srcX + width <= image.getWidth() && srcY + height <= image.getHeight()) {
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			graphics.setClip(x, y, width, height);
			graphics.drawImage(image, x - srcX, y - srcY, 20);
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			return;
		}
	}

	/**
	 * Connects consecutive points from start; count is a number of ints, so count 8 draws segments
	 * between points 0–1, 1–2 and 2–3.
	 */
	private static void drawPolyline(Graphics graphics, int[] points, int start, int count) {
		for (int i = start; i < start + count - 2; i += 2) {
			int x1 = points[i] - cameraX;
			int y1 = points[i + 1] - cameraY;
			int x2 = points[i + 2] - cameraX;
			int y2 = points[i + 2 + 1] - cameraY;
			// A segment is skipped only when both ends lie past the same edge of the 240 ×
			// viewHeight view.
			if ((x1 >= 0 || x2 >= 0) && (x1 <= 240 || x2 <= 240) && (y1 >= 0 || y2 >= 0) && (y1 <= viewHeight || y2 <= viewHeight)) {
				graphics.drawLine(x1, y1, x2, y2);
			}
		}
	}

	/**
	 * Draws only when the arc's box overlaps the view; the vertical test adds width, not height,
	 * to y.
	 */
	private static void drawArc(Graphics graphics, int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (x + width >= cameraX && x <= cameraX + 240 && y + width >= cameraY && y <= cameraY + viewHeight) {
			graphics.drawArc(x - cameraX, y - cameraY, width, height, startAngle, arcAngle);
		}
	}

	/**
	 * Filled arcs are drawn with no view test.
	 */
	private static void fillArc(Graphics graphics, int x, int y, int width, int height, int startAngle, int arcAngle) {
		graphics.fillArc(x - cameraX, y - cameraY, width, height, startAngle, arcAngle);
	}

	/**
	 * Corners are projected once here because they never move: (0, 0) projects to screen (337,
	 * 28).
	 */
	private static void loadCornerFlags() {
		cornerFlagSprite = Sprite.load("/corner_flag.spr");
		cornerFlagWidth = cornerFlagSprite.getFrameWidth(0);
		cornerFlagHeight = cornerFlagSprite.getFrameHeight(0);
		cornerFlagPositions = new int[4][2];
		project(0, 0, 0);
		cornerFlagPositions[0][0] = projected[0];
		cornerFlagPositions[0][1] = projected[1];
		project(0, 32015, 0);
		cornerFlagPositions[1][0] = projected[0];
		cornerFlagPositions[1][1] = projected[1];
		project(16942, 0, 0);
		cornerFlagPositions[2][0] = projected[0];
		cornerFlagPositions[2][1] = projected[1];
		project(16942, 32015, 0);
		cornerFlagPositions[3][0] = projected[0];
		cornerFlagPositions[3][1] = projected[1];
	}

	private static void releaseCornerFlags() {
		cornerFlagSprite = null;
		cornerFlagPositions = null;
	}

	/**
	 * index selects both the stored position and the sprite frame.
	 */
	private static void paintCornerFlag(Graphics graphics, int index) {
		graphics.setClip(0, 0, 240, viewHeight);
		cornerFlagSprite.draw(graphics, cornerFlagPositions[index][0] - cameraX, cornerFlagPositions[index][1] - cameraY, index, 0, 20, 0);
	}

	/**
	 * The fill covers the full 320 rows, but the clip set just before limits it to viewHeight.
	 */
	private static void paintGrass(Graphics graphics) {
		graphics.setClip(0, 0, 240, viewHeight);
		graphics.setColor(7842372);
		graphics.fillRect(0, 0, 240, 320);
	}

	private static void loadNets() {
		netSprite = Sprite.load("/nets_no_flips.spr");
		netWidth = netSprite.getFrameWidth(0);
		netHeight = netSprite.getFrameHeight(0);
	}

	private static void releaseNets() {
		netSprite = null;
	}

	/**
	 * The net index also serves as the sprite frame, and netPositions holds pre-projected x,y
	 * pairs.
	 */
	private static void paintNet(Graphics graphics, int index) {
		netSprite.draw(graphics, netPositions[index << 1] - cameraX, netPositions[(index << 1) + 1] - cameraY, index, 0, 20, 0);
	}

	/**
	 * Needs screenWidth, so it runs in stage 6 after loadStage has set the dimensions.
	 */
	private static void initCameraLead() {
		leadLarge = screenWidth / 3;
		leadSmall = screenWidth / 10;
		leadDefend = screenWidth / 6;
	}

	/**
	 * Mode choice, target, clamp, screen position and easing must run in this order; each step
	 * reads fields the one before has just set.
	 */
	private static void updateCamera() {
		chooseCameraMode();
		updateCameraTarget();
		clampCameraTarget();
		positionCamera();
		smoothCamera();
	}

	/**
	 * Each call first resets the raw flags, panSpeed 7 and slowPan. The branches then set
	 * cameraMode, cameraTarget and the clamp flag from the match state, and states not listed fall
	 * through to ball-following mode 0.
	 */
	private static void chooseCameraMode() {
		rawVertical = false;
		rawHorizontal = false;
		panSpeed = 7;
		slowPan = false;
		switch (MatchLogic.state) {
			case 1:
				// In state 1 a break inside this switch reaches the return after it, so the
				// current mode is kept rather than reset to 0.
				switch (MatchLogic.subState) {
					case 1:
						if (cameraMode != 2) {
							cameraMode = 2;
							cameraTarget = MatchState.players[0][0];
							clampTarget = false;
							return;
						}
						break;
					case 2:
						// In the first period the camera holds at x 8471, half the pitch width,
						// and y 8003 or 24009 depending on kickoffSlot; slot 2 and later periods
						// follow the ball instead.
						if (MatchLogic.period == 0) {
							cameraMode = 3;
							targetX = 8471;
							switch (MatchLogic.kickoffSlot) {
								case 0:
									targetY = 8003;
									return;
								case 1:
									targetY = 24009;
									return;
								case 2:
									cameraMode = 0;
									break;
								default:
									break;
							}
							return;
						}
						cameraMode = 0;
						return;
					case 4:
					case 8:
						cameraMode = 0;
						return;
					case 512:
						// Entered once; later frames keep mode 8 with its cameraTarget already
						// set.
						if (cameraMode != 8) {
							cameraMode = 8;
							cameraTarget = MatchState.players[MatchLogic.selectedTeam][MatchLogic.selectedSlot];
							clampTarget = false;
							return;
						}
						break;
					case 4096:
						return;
					case 16777216:
					case 33554432:
						// Switches to the active official with a snap, except when already
						// following that same array.
						if (cameraMode == 2 && cameraTarget == MatchState.officials[MatchState.activeOfficial]) {
							break;
						}
						cameraMode = 2;
						cameraTarget = MatchState.officials[MatchState.activeOfficial];
						snapCamera = true;
						clampTarget = false;
						return;
					case 67108864:
						if (cameraMode != 0) {
							cameraMode = 0;
							snapCamera = true;
						}
						break;
					default:
						break;
				}
				return;
			case 2:
				// In modes other than 5 and 2 the camera follows the ball target or the alternate
				// runner while certain ball flags are set and ball[3] is at least 128. A ball
				// target inside the 8003..24009 band breaks out of the switch, which sets mode 0.
				if (MatchLogic.mode != 5 && MatchLogic.mode != 2) {
					if ((MatchState.ball[10] & 0x2000) != 0 && (MatchState.ball[10] & 0x10000) == 0) {
						if (MatchState.ballTarget[1] > 8003 && MatchState.ballTarget[1] < 24009) {
							break;
						}
						if (MatchState.ball[3] >= 128) {
							cameraMode = 2;
							cameraTarget = MatchState.ballTarget;
							return;
						}
						return;
					}
					if (MatchLogic.runnerAlt != null && (MatchState.ball[10] & 0x20) != 0 && (MatchState.ball[10] & 0x400) == 0) {
						if (MatchState.ball[3] >= 128) {
							cameraMode = 2;
							cameraTarget = MatchLogic.runnerAlt;
							return;
						}
						return;
					}
					cameraMode = 1;
					clampTarget = true;
					return;
				}
				cameraMode = 0;
				clampTarget = true;
				return;
			// In these set-piece states the camera follows the taker, but only for a team with
			// flag bit 2 set; otherwise the mode stays as it was.
			case 16:
			case 2048:
			case 4096:
				if ((MatchState.teams[MatchLogic.activeTeam][0] & 2) == 2) {
					cameraMode = 2;
					cameraTarget = MatchLogic.taker;
					return;
				}
				return;
			case 32:
			case 8192:
				if ((MatchState.teams[MatchLogic.activeTeam][0] & 2) == 2) {
					// While aiming, mode 6 follows the crosshair once it exists; otherwise the
					// camera tracks the pass receiver.
					if (MatchLogic.isAiming()) {
						if (MatchLogic.crosshair != null) {
							cameraMode = 6;
							return;
						}
						return;
					}
					cameraMode = 2;
					cameraTarget = MatchLogic.passReceiver;
					return;
				}
				return;
			case 64:
				if (MatchLogic.subState == 524288) {
					if ((MatchState.teams[MatchLogic.activeTeam][0] & 2) == 2) {
						cameraMode = 2;
						cameraTarget = MatchLogic.taker;
						return;
					}
					return;
				}
				if (MatchLogic.subState == 262144 && (MatchState.teams[MatchLogic.activeTeam][0] & 2) == 2) {
					cameraMode = 2;
					cameraTarget = MatchLogic.passReceiver;
					return;
				}
				return;
			case 128:
				// Entering the sweep: targetX -176 with rawVertical gives cameraY -176 - 160 =
				// -336, which positionCamera clamps to -176, and targetY 240 with rawHorizontal
				// gives cameraX 120. The 12-pixel cap applies only on this frame, since later
				// frames get their caps from updateCameraTarget.
				if (cameraMode != 7) {
					sweepDirection = -1;
					targetX = -176;
					targetY = screenWidth;
					rawVertical = true;
					rawHorizontal = true;
					clampTarget = false;
					panSpeed = 12;
					slowPan = true;
					cameraMode = 7;
					return;
				}
				return;
			case 1024:
				// On the first frame the view snaps to the pitch centre (8471, 16007). After frame
				// 22 the camera follows the crosshair, the shooter or the ball depending on
				// subState and the taker's state; frames 2–22 keep the current mode.
				if (frameCount == 1) {
					cameraMode = 3;
					snapCamera = true;
					targetX = 8471;
					targetY = 16007;
					return;
				}
				if (frameCount > 22) {
					if ((MatchLogic.subState & 0x6000) != 0) {
						if ((MatchState.teams[MatchLogic.activeTeam][0] & 2) == 2) {
							if (MatchLogic.taker[22] == 12) {
								if (MatchLogic.crosshair != null) {
									cameraMode = 6;
									return;
								}
								return;
							}
							if (MatchLogic.shootoutKicks == 0 && MatchLogic.crosshair != null) {
								cameraMode = 2;
								cameraTarget = MatchLogic.shooter;
								return;
							}
						}
						return;
					}
					cameraMode = 0;
					return;
				}
				return;
			case 65536:
				cameraMode = 2;
				cameraTarget = MatchLogic.cardedPlayer;
				return;
			default:
				break;
		}
		cameraMode = 0;
	}

	private static void updateCameraTarget() {
		switch (cameraMode) {
			case 0:
				// Modes 0 and 1 leave the previous target when the ball is outside y -768..32783,
				// so the camera holds still while the ball is well past an end line.
				if (MatchState.ball[1] > -768 && MatchState.ball[1] < 32783) {
					targetX = MatchState.ball[0];
					targetY = MatchState.ball[1];
					return;
				}
				break;
			case 1:
				// The active player is preferred when it holds the ball (flag 0x80), then any
				// holder, then the ball itself.
				if ((MatchState.ball[10] & 0x80) != 0 && MatchState.ballHolder != null && MatchState.activePlayer != null && MatchState.ballHolder == MatchState.activePlayer) {
					targetX = MatchState.activePlayer[0];
					targetY = MatchState.activePlayer[1];
					return;
				}
				if (MatchState.ballHolder != null && (MatchState.ball[10] & 0x80) != 0) {
					targetX = MatchState.ballHolder[0];
					targetY = MatchState.ballHolder[1];
					return;
				}
				if (MatchState.ball[1] > -768 && MatchState.ball[1] < 32783) {
					targetX = MatchState.ball[0];
					targetY = MatchState.ball[1];
					return;
				}
				break;
			case 2:
				targetX = cameraTarget[0];
				targetY = cameraTarget[1];
				rawVertical = false;
				rawHorizontal = false;
				return;
			case 3:
				return;
			case 5:
				return;
			case 6:
				targetX = MatchLogic.crosshair[0];
				targetY = MatchLogic.crosshair[1];
				return;
			case 7:
				// Sweeps the camera from one end of the pitch to the other
				targetX = -176 + (screenHeight >> 1);
				rawVertical = true;
				slowPan = true;
				if (sweepDirection >= 0) {
					panSpeed = 4;
				} else {
					targetY = 32015;
				}
				// Once within 5 pixels of the current goal, the sweep turns around. cameraX below
				// 744 heads for y = 32015 and above it for y = 0, since the halfway line at x 0
				// projects to screen x 743.
				if (isCameraSettled()) {
					if (cameraX < 744 && sweepDirection != 1) {
						sweepDirection = 1;
						targetY = 32015;
					}
					if (cameraX > 744 && sweepDirection != 0) {
						sweepDirection = 0;
						targetY = 0;
					}
					targetX = -176;
					rawVertical = true;
					panSpeed = 3;
				}
				break;
			case 8:
				// Mode 8 aims 768 pitch units short of the target in x.
				targetX = cameraTarget[0] - 768;
				targetY = cameraTarget[1];
				rawVertical = false;
				rawHorizontal = false;
				return;
			default:
				break;
		}
	}

	/**
	 * clampTarget limits targetX to at least 2560 and targetY to 0..32015, while the upper limit
	 * of 15662 on targetX applies in every mode.
	 */
	private static void clampCameraTarget() {
		if (clampTarget) {
			if (targetX < 2560) {
				targetX = 2560;
			}
			if (targetY < 0) {
				targetY = 0;
			}
			if (targetY > 32015) {
				targetY = 32015;
			}
		}
		if (targetX > 15662) {
			targetX = 15662;
		}
	}

	/**
	 * Centres the view on the projected target and then shifts it to leave space ahead of play.
	 * The result is clamped so cameraX stays within 0..1488 - screenWidth and cameraY does not go
	 * above -176.
	 */
	private static void positionCamera() {
		project(targetX, targetY, 0);
		if (cameraMode == 1 && (MatchState.ball[10] & 0x80) != 0 && MatchState.ballHolder != null && (MatchState.teams[MatchLogic.activeTeam][0] & 2) == 2) {
			int forward = 0;
			int backward = 0;
			int direction = MatchState.ballHolder[17];
			// Headings strictly between 64 and 192 count as forward and those outside 64..192 as
			// backward; exactly 64 or 192 add no lead.
			if (direction <= 192 && direction >= 64) {
				if (direction < 192 && direction > 64) {
					forward = 1;
				}
			} else {
				backward = 1;
			}
			// Example: team bit 1 set and heading 128 subtracts 80 from the projection, so cameraX
			// falls by 80 and the holder appears at screen x 200 with the space on the left.
			// Holders whose element 22 is 85 get no small lead.
			if ((MatchState.teams[MatchLogic.activeTeam][0] & 1) == 1) {
				if (forward != 0) {
					projected[0] -= leadLarge;
				} else if (backward != 0 && MatchState.ballHolder[22] != 85) {
					projected[0] -= leadSmall;
				}
			} else if (forward != 0 && MatchState.ballHolder[22] != 85) {
				projected[0] += leadSmall;
			} else if (backward != 0) {
				projected[0] += leadLarge;
			}
		} else if ((MatchState.ball[10] & 0x80) != 0 && (MatchState.teams[MatchLogic.activeTeam][0] & 2) == 0 && MatchState.ballHolder != null) {
			int direction = MatchState.ballHolder[17];
			if (direction <= 192 && direction >= 64) {
				if (direction < 192 && direction > 64) {
					projected[0] -= leadDefend;
				}
			} else {
				projected[0] += leadDefend;
			}
		}
		// Raw modes use the target values as pixel coordinates directly: rawHorizontal reads
		// targetY as the horizontal centre.
		if (!rawHorizontal) {
			cameraX = projected[0] - (screenWidth >> 1);
		} else {
			cameraX = targetY - (screenWidth >> 1);
		}
		if (!rawVertical) {
			cameraY = projected[1] - (viewHeight >> 1);
		} else {
			cameraY = targetX - (viewHeight >> 1);
		}
		if (cameraX < 0) {
			cameraX = 0;
		}
		if (cameraX > 1488 - screenWidth) {
			cameraX = 1488 - screenWidth;
		}
		if (cameraY < -176) {
			cameraY = -176;
		}
	}

	// Eases the camera towards its new position with a capped step per frame
	private static void smoothCamera() {
		// Differences are in 8.8 fixed point. Ball states with certain flags set (0x20 without
		// 0x400, or 0x40, or 0x2000) close a quarter of the gap per frame, others a sixth: a
		// 60-pixel gap moves 10 pixels at 1/6.
		int dx = cameraX - prevCameraX << 8;
		int dy = cameraY - prevCameraY << 8;
		if (!snapCamera) {
			int stepX;
			int stepY;
			if ((MatchState.ball[10] & 0x20) != 0 && (MatchState.ball[10] & 0x400) == 0
					|| (((MatchState.ball[10] & 0x40) != 0 ? 1 : 0) | ((MatchState.ball[10] & 0x2000) != 0 ? 1 : 0)) != 0) {
				stepX = dx / 4;
				stepY = dy / 4;
			} else {
				stepX = dx / 6;
				stepY = dy / 6;
			}
			// panSpeed is multiplied here in place; chooseCameraMode resets it each frame. With
			// the default 7 the cap is 112 pixels per frame, while slow pans keep 3 or 4.
			if (!slowPan) {
				panSpeed *= 16;
			}
			if (stepX > panSpeed << 8) {
				stepX = panSpeed << 8;
			}
			if (stepY > panSpeed << 8) {
				stepY = panSpeed << 8;
			}
			if (stepX < -panSpeed << 8) {
				stepX = -panSpeed << 8;
			}
			if (stepY < -panSpeed << 8) {
				stepY = -panSpeed << 8;
			}
			cameraX = prevCameraX + (stepX >> 8);
			cameraY = prevCameraY + (stepY >> 8);
			prevCameraX = cameraX;
			prevCameraY = cameraY;
			return;
		}
		// A snap accepts the new position once and makes it the base for the next frame's easing.
		snapCamera = false;
		prevCameraX = cameraX;
		prevCameraY = cameraY;
	}

	/**
	 * Recomputes the camera position that positionCamera would aim for, with no lead, and reports
	 * true when the camera is within 5 pixels of it on both axes.
	 */
	private static boolean isCameraSettled() {
		project(targetX, targetY, 0);
		int wantedY;
		if (!rawVertical) {
			wantedY = projected[1] - (screenHeight >> 1);
		} else {
			wantedY = targetX - (screenHeight >> 1);
		}
		int wantedX;
		if (!rawHorizontal) {
			wantedX = projected[0] - (screenWidth >> 1);
		} else {
			wantedX = targetY - (screenWidth >> 1);
		}
		if (cameraX >= wantedX - 5 && cameraX <= wantedX + 5 && cameraY >= wantedY - 5 && cameraY <= wantedY + 5) {
			return true;
		}
		return false;
	}

	// Projects pitch coordinates into the perspective view; the result is left in projected
	public static void project(int x, int y, int z) {
		// Pitch x becomes screen depth and pitch y the screen's horizontal axis, narrowed towards
		// the top. For example, (0, 0, 0) gives depth 0 and screenX 46032, so projected is (46032
		// >> 8) + 158 = 337 and 0 + 28 = 28; y = 16007 maps to screen x 743.
		int flippedY = 32015 - y;
		int scaledX = x * 1509 >> 8;
		int depth = (1024 - (99840 - scaledX << 10) / 294982) * scaledX >> 10;
		int screenX = ((16007 - flippedY) * (149760 - ((99840 - depth) * 118 >> 8) >> 4) / 16007 << 4) + 149760;
		projected[0] = (screenX >> 8) + 158;
		projected[1] = (depth >> 8) + 28;
		// Height lifts the point up the screen: z = 1000 gives -3434000 >> 16 = -53 pixels.
		projected[1] += z * -3434 >> 16;
	}

	/**
	 * The HUD is drawn after the sprites. With overlay set only Ui.paint runs; otherwise the skill
	 * bar, pointers, score info, the panel or Ui, and the penalty tally follow.
	 */
	private static void paintHud(Graphics graphics, boolean overlay) {
		if (!overlay) {
			paintSkillBar(graphics, -1, -1);
			paintPointers(graphics);
			if (MatchLogic.mode != 5) {
				paintInfo(graphics);
			}
			// The panel transition replaces Ui.paint only for screen ids -75..-77 and 5..7 while a
			// transition is running; exceptions thrown inside it are dropped so the frame still
			// completes.
			if (transitionState != 5 && (Ui.screenId == -75 || Ui.screenId == -76 || Ui.screenId == -77 || Ui.screenId == 6 || Ui.screenId == 5 || Ui.screenId == 7)) {
				try {
					paintTransition(graphics);
				} catch (Exception ignored) {}
			} else {
				Ui.paint(graphics);
			}
			if (MatchLogic.mode != 5 && Engine.state != 7 && MatchLogic.state != 128) {
				paintPenaltyTally(graphics);
				return;
			}
		} else {
			Ui.paint(graphics);
		}
	}

	private static void loadSkillBar() {
		skillBarSprite = Sprite.load("/skill_bar.spr");
		skillZoneSprite = Sprite.load("/microgamegreen.png");
	}

	private static void releaseSkillBar() {
		skillBarSprite = null;
		skillZoneSprite = null;
	}

	/**
	 * Passing (-1, -1) anchors the bar above the active player, 20 pixels left of it; (0, 0) draws
	 * nothing. During subState 32768 or state 2048 the bar sits over the taker at ground level.
	 */
	private static void paintSkillBar(Graphics graphics, int x, int y) {
		if (x == 0 && y == 0) {
			return;
		}
		if (SkillBar.active == 1) {
			if (x == -1 && y == -1 && MatchState.activePlayer != null) {
				project(MatchState.activePlayer[0], MatchState.activePlayer[1], MatchState.activePlayer[2]);
				projected[0] -= cameraX + 20;
				projected[1] -= cameraY;
				x = projected[0];
				y = projected[1];
			} else if (MatchLogic.subState == 32768 || MatchLogic.state == 2048) {
				project(MatchLogic.taker[0], MatchLogic.taker[1], 0);
				projected[0] -= cameraX + 20;
				projected[1] -= cameraY;
				x = projected[0];
				y = projected[1];
			}
			// The bar spans 40 pixels: a cap at x, a cap at x + 36 and 4-pixel middle segments
			// from x + 4 up to x + 32, all 45 pixels above the anchor.
			int barStart = x + 4;
			int barEnd = x + 40 - 4;
			if (SkillBar.style == 0) {
				graphics.setClip(0, 0, 240, viewHeight);
				skillBarSprite.draw(graphics, x, y - 45, 0, 0, 0, 0);
				skillBarSprite.draw(graphics, x + 40 - 4, y - 45, 3, 0, 0, 0);
				for (int segmentX = barStart; segmentX <= barEnd - 4; segmentX += 4) {
					skillBarSprite.draw(graphics, segmentX, y - 45, 1, 0, 0, 0);
				}
				for (int zone = 0; zone < SkillBar.zoneCount; zone++) {
					// Zone bounds are scaled by 320/1000: a zone from 25 to 50 spans barStart + 8
					// to barStart + 16. A 1-pixel zone is collapsed to zero width, which leaves
					// nothing inside its clip.
					int zoneStart = barStart + SkillBar.zones[zone << 1] * 320 / 1000;
					int zoneEnd = barStart + SkillBar.zones[(zone << 1) + 1] * 320 / 1000;
					if (zoneEnd - zoneStart == 1) {
						zoneEnd = zoneStart;
					}
					graphics.setClip(zoneStart, y - 45, zoneEnd - zoneStart, 8);
					for (int segmentX = zoneStart; segmentX <= zoneEnd + 4; segmentX += 4) {
						skillZoneSprite.draw(graphics, segmentX + 1, y - 45, 2, 0, 0, 0);
					}
				}
			} else {
				// Style 1 and up draws three fixed bands of 6, 13 and 13 pixels instead of sprite
				// zones.
				graphics.setClip(0, 0, 240, viewHeight);
				int left = x + 4;
				graphics.setColor(16776960);
				graphics.fillRect(left, y - 45, 6, 8);
				graphics.setColor(16746496);
				graphics.fillRect(left + 6, y - 45, 13, 8);
				graphics.setColor(16711680);
				graphics.fillRect(left + 6 + 13, y - 45, 13, 8);
			}
			graphics.setClip(0, 0, 240, viewHeight);
			// The marker uses a 300/1000 scale: marker 50 lands 15 pixels in, drawn at x + 19.
			int markerOffset = SkillBar.marker * 300 / 1000;
			skillBarSprite.draw(graphics, x + markerOffset + 4, y - 45, 4, 0, 0, 0);
		}
	}

	/**
	 * Bytes 4–5 of the palette file give the size of one palette in little-endian order, and the
	 * palettes start at byte 8. A size of 48 gives 16 colours and (length - 8) / 48 palettes.
	 */
	private static void loadPointers() {
		byte[] palette = ResourceLoader.loadBytes("/pointers_newpal.bin");
		int paletteSize = palette[4] & 0xff | (palette[5] & 0xff) << 8;
		int paletteCount = (palette.length - 8) / paletteSize;
		pointerSprite = Sprite.loadWithPalette("/pointers_new.spr", palette, 8, paletteSize / 3, paletteCount, true);
		pointerPositions = new short[6];
		pointerBlink = new boolean[3];
	}

	private static void releasePointers() {
		pointerSprite = null;
		pointerPositions = null;
		pointerBlink = null;
	}

	private static void paintPointers(Graphics graphics) {
		// Pointers are hidden in state 1 while subState has any of the bits 0x100f. The shared
		// projected array carries each position into paintPointer, which shifts and clamps it in
		// place.
		if (MatchLogic.state != 1 || (MatchLogic.subState & 0x100f) == 0) {
			graphics.setClip(0, 0, 240, viewHeight);
			for (int i = 0; i < 3; i++) {
				projected[0] = pointerPositions[i << 1];
				projected[1] = pointerPositions[(i << 1) + 1];
				// A pair equal to (-999, -999) is skipped.
				if ((projected[0] != -999 || projected[1] != -999) && Engine.state != 7) {
					paintPointer(graphics, i, projected);
				}
			}
		}
	}

	/**
	 * Chooses a frame from the pointer role, then blink and offside state, moves the pointer to a
	 * screen edge when the anchor is off screen, and draws it with an edge direction.
	 */
	private static void paintPointer(Graphics graphics, int index, int[] position) {
		int idle = (MatchState.ball[10] & 0xe0) == 0 ? 1 : 0;
		int frame = 0;
		switch (index) {
			// Pointer 0 is drawn with frame 0, except while the skill bar is active or in state
			// 67108864.
			case 0:
				if (SkillBar.active != 1 && MatchLogic.state != 67108864) {
					break;
				}
				return;
			case 1:
				// Pointer 1 (frame 4) needs a pass receiver and a team with flag bit 2 set, and it
				// is hidden when the ball is idle outside states 64, 32 and 8192.
				if (MatchLogic.passReceiver == null && MatchLogic.passReceiverAlt == null || (MatchState.teams[MatchLogic.activeTeam][0] & 2) == 0
						|| (MatchState.teams[MatchLogic.activeTeam][0] & 2) == 2 && idle != 0 && MatchLogic.state != 64 && MatchLogic.state != 32 && MatchLogic.state != 8192) {
					return;
				}
				frame = 4;
				break;
			case 2:
				if (MatchLogic.runner == null && MatchLogic.runnerAlt == null && MatchLogic.runnerFallback == null || MatchLogic.state == 8192 || (MatchState.teams[MatchLogic.activeTeam][0] & 2) == 0
						|| (MatchState.teams[MatchLogic.activeTeam][0] & 2) == 2 && idle != 0 && MatchLogic.state != 64 && MatchLogic.state != 32 && MatchLogic.state != 8192) {
					return;
				}
				// In states 67108864 and 536870912 an off-screen runner pointer falls back to the
				// coordinates of runnerFallback.
				if (position[0] < 0 && (MatchLogic.state == 67108864 || MatchLogic.state == 536870912) && MatchLogic.runnerFallback != null) {
					position[0] = MatchLogic.runnerFallback[0];
					position[1] = MatchLogic.runnerFallback[1];
				}
				frame = 2;
				break;
			default:
				break;
		}
		int blink = 0;
		// No pointer at all is drawn in mode 3, in mode 1 during period 4, or in state 1 with any
		// of the subState bits 0x1ea00.
		if (MatchLogic.mode != 3 && (MatchLogic.mode != 1 || MatchLogic.period != 4) && (MatchLogic.state != 1 || (MatchLogic.subState & 0x1ea00) == 0)) {
			if ((MatchState.teams[MatchLogic.activeTeam][0] & 2) == 2) {
				if ((MatchState.ball[10] & 0x20) != 0) {
					return;
				}
				if (MatchLogic.blinkTargets && (index == 1 || index == 2)) {
					if (MatchLogic.runner != null && index == 1 && MatchLogic.state != 64) {
						return;
					}
					blink = 1;
				}
				if (MatchLogic.state != 67108864 && MatchLogic.markedPlayer != null) {
					if (MatchLogic.markedPlayer == MatchLogic.passReceiver && index == 1) {
						blink = 1;
					}
					if (MatchLogic.markedPlayer == MatchLogic.runner && index == 2) {
						blink = 1;
					}
				}
			}
			// Blinking pointers alternate frames 1 and 5 on odd paint counts and keep their base
			// frame on even ones.
			if (blink != 0 && (frameCount & 1) != 0) {
				if (pointerBlink[index]) {
					frame = 1;
					pointerBlink[index] = false;
				} else {
					frame = 5;
					pointerBlink[index] = true;
				}
			}
			// Frame 3 overrides the earlier frame for a target beyond the other team's offside
			// line. Which side counts as beyond depends on bit 1 of the user team's flags.
			if (index == 1 || index == 2) {
				int[] target;
				if (index == 1) {
					target = MatchLogic.passReceiver;
				} else {
					target = MatchLogic.runner;
				}
				if (target == null) {
					return;
				}
				// Marks a target standing beyond the offside line
				if (Ui.offsideRule == 1 && ((MatchState.teams[MatchLogic.getUserTeam()][0] & 1) == 1 && target[1] < MatchLogic.offsideLines[MatchLogic.getUserTeam() ^ 1]
						|| (MatchState.teams[MatchLogic.getUserTeam()][0] & 1) == 0 && target[1] > MatchLogic.offsideLines[MatchLogic.getUserTeam() ^ 1])) {
					frame = 3;
				}
			}
			// Shifts the anchor by 10 pixels left and 43 up so the pointer sits over the player's
			// head.
			position[0] -= 10;
			position[1] -= 43;
			int screenH = MatchScreen.screenHeight;
			int direction = 0;
			int pointerW = pointerSprite.getFrameWidth(0);
			int pointerH = pointerSprite.getFrameHeight(0);
			// An anchor off both the left and top edges is not drawn. Otherwise the left edge adds
			// 1 to the direction, the right edge 3 and the top edge 2, and the position is pulled
			// back inside the screen.
			if (position[0] < 0 && position[1] < 0) {
				return;
			}
			if (position[0] < 0) {
				direction++;
				position[0] = 0;
				if (position[1] < 0) {
					position[1] = 0;
				} else if (position[1] > screenH - pointerW) {
					position[1] = screenH - pointerW;
				}
			} else if (position[0] > screenWidth - pointerH) {
				direction += 3;
				position[0] = screenWidth - pointerH - pointerH;
				if (position[1] < 0) {
					position[1] = 0;
				} else if (position[1] > screenH - pointerW) {
					position[1] = screenH - pointerW;
				}
			}
			if (position[1] < 0) {
				direction += 2;
				position[1] = 0;
			} else if (position[1] > screenH - pointerH) {
				position[1] = screenH - pointerH - pointerH;
			}
			int[] owner = null;
			switch (index) {
				case 0:
					owner = MatchState.activePlayer;
					break;
				case 1:
					owner = MatchLogic.passReceiver;
					break;
				case 2:
					owner = MatchLogic.runner;
					break;
				default:
					break;
			}
			if (owner == null) {
				return;
			}
			// A player record with bit 8 set forces direction 4 whatever edge was hit.
			if ((Ui.playerRecords[Ui.userTeamIndex][owner[54] * 3 + 2][0] & 8) != 0) {
				direction = 4;
			}
			pointerSprite.draw(graphics, position[0], position[1], direction, frame, 0, 0);
			return;
		}
	}

	private static void loadPenaltyIcons() {
		penaltySprite = Sprite.load("/penalties.spr");
	}

	private static void releasePenaltyIcons() {
		penaltySprite = null;
	}

	/**
	 * Shown in mode 3 or period 4, with five icons per team at x 9 and 91. Frame 2 marks a true
	 * result, 1 a false one and 0 a kick not yet taken.
	 */
	private static void paintPenaltyTally(Graphics graphics) {
		if (MatchLogic.mode == 3 || MatchLogic.period == 4) {
			graphics.setClip(0, 0, 240, viewHeight);
			for (int team = 0; team < 2; team++) {
				int x = team == 0 ? 9 : 91;
				for (int kick = 0; kick < 5; kick++) {
					// Kicks taken per team are (shootoutKicks % 10 + 1 - team) >> 1. After three
					// kicks team 0 has two and team 1 one, so team 0 kicks first.
					if (kick < MatchLogic.shootoutKicks % 10 + (1 - team) >> 1) {
						if (MatchLogic.shootoutResults[team][kick]) {
							penaltySprite.draw(graphics, x + penaltySprite.getFrameWidth(0) * kick, 21, 2, 0, 20, 0);
						} else {
							penaltySprite.draw(graphics, x + penaltySprite.getFrameWidth(0) * kick, 21, 1, 0, 20, 0);
						}
					} else {
						penaltySprite.draw(graphics, x + penaltySprite.getFrameWidth(0) * kick, 21, 0, 0, 20, 0);
					}
				}
			}
		}
	}

	/**
	 * clockText starts as " 00:00": index 0 holds hundreds of minutes, 1–2 the minutes, 3 the
	 * colon and 4–5 the seconds. The nameplate sits at 320 - plate height - 15.
	 */
	private static void loadScoreboard() {
		scoreboardY = 9;
		scoreTextY = scoreboardY - 1;
		clockText = new TextBuffer(6, 1);
		clockText.append(" 00:00");
		scoreText = new TextBuffer(2, 1);
		cardSprite = Sprite.load("/mcards.spr");
		scoreboardSprite = Sprite.load("/score.png");
		nameplateSprite = Sprite.load("/plrname.png");
		nameplateY = screenHeight - nameplateSprite.getFrameHeight(0) - 9 + 1 - 7;
		nameTextY = nameplateY;
		staminaBarY = nameplateY + 12;
	}

	private static void releaseScoreboard() {
		clockText = null;
		scoreText = null;
		scoreboardSprite = null;
		nameplateSprite = null;
		cardSprite = null;
	}

	private static void paintInfo(Graphics graphics) {
		// State bits 0x40000088 hide the score, clock and name parts; the centred message is still
		// drawn unless the engine is in state 7.
		if (Engine.state != 7 && (MatchLogic.state & 0x40000088) == 0) {
			// During state 1 with subState 512 the score and clock are hidden when the user team
			// equals bit 0 of ball[14].
			if (MatchLogic.mode != 2 && (MatchLogic.state != 1 || MatchLogic.subState != 512 || MatchLogic.getUserTeam() != (MatchState.ball[14] & 1))) {
				paintScore(graphics);
				paintClock(graphics);
			}
			paintPlayerName(graphics);
			paintTeamIntro(graphics);
		}
		if (Engine.state != 7) {
			paintMessage(graphics);
		}
	}

	/**
	 * Shootouts (mode 3, or mode 1 in period 4) show element 15 of each team, other play element
	 * 6.
	 */
	private static void paintScore(Graphics graphics) {
		if (MatchLogic.state == 1 && (MatchLogic.subState & 0x1003) != 0) {
			return;
		}
		graphics.setClip(0, 0, 240, 320);
		scoreboardSprite.draw(graphics, 9, scoreboardY, 0, 0, 0, 0);
		Ui.drawText(graphics, 16, scoreTextY, 0, Ui.scoreNames[0], 0, 3, 3, 20);
		Ui.drawText(graphics, 98, scoreTextY, 0, Ui.scoreNames[1], 0, 3, 3, 20);
		short homeScore;
		if (MatchLogic.mode != 3 && (MatchLogic.mode != 1 || MatchLogic.period != 4)) {
			homeScore = MatchState.teams[0][6];
		} else {
			homeScore = MatchState.teams[0][15];
		}
		// Adding 48 turns a digit into its character: 12 is written as '1','2' and 7 as ' ','7'.
		if (homeScore >= 10) {
			scoreText.setCharAt(0, (char) (homeScore / 10 + 48));
			scoreText.setCharAt(1, (char) (homeScore % 10 + 48));
		} else {
			scoreText.setCharAt(0, ' ');
			scoreText.setCharAt(1, (char) (homeScore + 48));
		}
		Ui.drawText(graphics, 37, scoreTextY, 0, scoreText, 0, 2, 3, 20);
		short awayScore;
		if (MatchLogic.mode != 3 && (MatchLogic.mode != 1 || MatchLogic.period != 4)) {
			awayScore = MatchState.teams[1][6];
		} else {
			awayScore = MatchState.teams[1][15];
		}
		if (awayScore >= 10) {
			scoreText.setCharAt(0, (char) (awayScore / 10 + 48));
			scoreText.setCharAt(1, (char) (awayScore % 10 + 48));
		} else {
			scoreText.setCharAt(0, ' ');
			scoreText.setCharAt(1, (char) (awayScore + 48));
		}
		Ui.drawText(graphics, 119, scoreTextY, 0, scoreText, 0, 2, 3, 20);
	}

	private static void paintClock(Graphics graphics) {
		if ((MatchLogic.state != 1 || (MatchLogic.subState & 0x1003) == 0) && MatchLogic.mode != 3 && MatchLogic.period != 4) {
			// The minute shown is the period's start minute plus the minute within it. At 45:07
			// index 1 gets '4', index 2 '5', index 4 '0' and index 5 '7'; minutes of 100 and above
			// also write index 0.
			int minutes = MatchLogic.periodStart[MatchLogic.period] + MatchLogic.minute;
			if (minutes >= 100) {
				clockText.setCharAt(0, (char) (minutes / 100 + 48));
				clockText.setCharAt(1, (char) ((minutes - 100) / 10 + 48));
			} else {
				clockText.setCharAt(1, (char) (minutes / 10 + 48));
			}
			clockText.setCharAt(2, (char) (minutes % 10 + 48));
			clockText.setCharAt(4, (char) (MatchLogic.second / 10 + 48));
			clockText.setCharAt(5, (char) (MatchLogic.second % 10 + 48));
			Ui.drawText(graphics, 55, scoreTextY, 0, clockText, 0, 6, 3, 20);
		}
	}

	private static void paintPlayerName(Graphics graphics) {
		// The nameplate is drawn only while no panel transition is running.
		if (transitionState == 5) {
			if (MatchLogic.state != 8 && MatchLogic.state != 1073741824 && (MatchLogic.state != 1 || (MatchLogic.subState & 0x1003) == 0)) {
				graphics.setClip(0, 0, 240, 320);
				nameplateSprite.draw(graphics, 9, nameplateY, 0, 0, 0, 0);
			}
			int team = MatchLogic.getUserTeam();
			int[] player;
			// The player shown is the active one or the runner, the shooter in shootouts, and the
			// pass receiver during passing states. A carded player or a focus player overrides
			// these and makes the name visible again.
			if (MatchLogic.mode != 3 && MatchLogic.state != 1024) {
				if (MatchState.activePlayer != null) {
					player = MatchState.activePlayer;
				} else {
					player = MatchLogic.runner;
				}
			} else {
				player = MatchLogic.shooter;
				team = MatchLogic.shootoutTeam;
			}
			if ((MatchLogic.state & 0x20) != 0 || (MatchLogic.state & 0x40) != 0 && (MatchLogic.subState & 0x40000) != 0
					|| (MatchLogic.state & 0x2000) != 0 && !MatchLogic.isAiming() && MatchLogic.passReceiver != null) {
				player = MatchLogic.passReceiver;
			}
			// hidden is set when there is no player outside the states that fall back to the user
			// team's goalkeeper; it suppresses both the name and the stamina bar.
			int hidden = 0;
			if (player == null) {
				if ((MatchLogic.state & 0x2400c300) == 0 && (MatchLogic.state != 1 || (MatchLogic.subState & 0x30) == 0) || (MatchState.teams[MatchLogic.activeTeam][0] & 2) != 2) {
					hidden = 1;
				} else {
					player = MatchState.players[MatchLogic.getUserTeam()][0];
				}
			}
			if (MatchLogic.state == 65536) {
				player = MatchLogic.cardedPlayer;
				team = MatchLogic.cardTeam ^ 1;
				hidden = 0;
			}
			if (MatchState.hasFocusOverride() || MatchLogic.state == 1 && (MatchLogic.subState == 1048576 || MatchLogic.subState == 512 || MatchLogic.subState == 1024)) {
				if (MatchLogic.focusPlayer != null) {
					player = MatchLogic.focusPlayer;
				} else {
					player = MatchState.getFocusPlayer();
				}
				hidden = 0;
			}
			if (MatchLogic.state != 8 && MatchLogic.state != 1073741824
					&& (player != null || (MatchState.teams[MatchLogic.activeTeam][0] & 2) == 2 && MatchLogic.subState == 262144 || MatchLogic.mode == 3 || MatchLogic.state == 1024)
					&& (MatchLogic.state != 1 || (MatchLogic.subState & 0x1003) == 0) && hidden == 0) {
				int teamIndex = team == MatchLogic.getUserTeam() ? Ui.userTeamIndex : Ui.cpuTeamIndex;
				TextBuffer name = Ui.getString(Ui.playerRecords[teamIndex][player[54] * 3], 0, -1);
				Ui.drawText(graphics, 32, nameTextY, 0, name, 0, name.count, 3, 20);
				// The shirt number is loaded into the same buffer as the name, after the name has
				// been drawn, and drawn 13 pixels further left.
				int numberLength = Ui.loadText(name, 26 + Ui.nameIndexTable[MatchState.teams[MatchLogic.getUserTeam()][4]][player[13]], 0);
				Ui.drawText(graphics, 19, nameTextY, 0, name, 0, numberLength, 3, 1);
				graphics.setClip(0, 0, 240, 320);
				// Icons start 3 pixels inside the plate's right edge, and each drawn icon moves
				// the next one left by its width plus 2.
				iconOffset = 3;
				int plateWidth = nameplateSprite.getFrameWidth(0);
				// Card and status icons are laid out right to left on the nameplate
				if (player[43] == 1) {
					cardSprite.draw(graphics, 9 + plateWidth - iconOffset, nameTextY + 3, 1, 0, 24, 0);
					iconOffset += cardSprite.getFrameWidth(1) + 2;
				} else if (player[43] == 2) {
					cardSprite.draw(graphics, 9 + plateWidth - iconOffset, nameTextY + 3, 2, 0, 24, 0);
					iconOffset += cardSprite.getFrameWidth(1) + 2;
				}
				if ((player[10] & 0x1000000) != 0) {
					cardSprite.draw(graphics, 9 + plateWidth - iconOffset, nameTextY + 3, 3, 0, 24, 0);
					iconOffset += cardSprite.getFrameWidth(3) + 2;
				}
				if (MatchLogic.subState != 4 && MatchLogic.subState != 8 && (Ui.playerRecords[0][player[54] * 3 + 2][0] & 8) != 0) {
					cardSprite.draw(graphics, 9 + plateWidth - iconOffset, nameTextY + 3, 6, 0, 24, 0);
				}
			}
			int staminaOffset;
			if (hidden != 0) {
				staminaOffset = 0;
			} else {
				// Stamina maps onto a 64-pixel bar: a table value of 2500 gives an offset of 2500
				// * 64 / 5000 + 1 = 33, so the bar fills 31 pixels from x 43.
				staminaOffset = Ui.staminaTable[player[45]] * 64 / 5000 + 1;
			}
			if ((MatchLogic.state != 1 || (MatchLogic.subState & 0x1003) == 0) && hidden == 0) {
				graphics.setColor(16128);
				graphics.fillRect(10 + staminaOffset, staminaBarY, 64 - staminaOffset, 2);
			}
		}
	}

	/**
	 * Shown in state 1 while subState bit 0 is set: team names at y 40 and 80 (320 / 16 times 2
	 * and 4), and a text line at y 60 in the first period. In later periods each name is followed
	 * by its score.
	 */
	private static void paintTeamIntro(Graphics graphics) {
		if (MatchLogic.state == 1 && (MatchLogic.subState & 1) != 0) {
			Ui.lineText.setLength(0);
			Ui.lineText.append(Ui.teamNames[0]);
			if (MatchLogic.period != 0) {
				Ui.lineText.append(new StringBuffer().append(" ").append(String.valueOf(MatchState.teams[0][6])).toString());
			}
			Ui.drawText(graphics, screenWidth >> 1, screenHeight >> 4 << 1, 0, Ui.lineText, 0, Ui.lineText.count, 3, 17);
			if (MatchLogic.period == 0) {
				Ui.loadText(Ui.messageText, 286, 7);
				Ui.drawText(graphics, screenWidth >> 1, (screenHeight >> 4) * 3, 0, Ui.messageText, 0, Ui.messageText.count, 3, 17);
			}
			Ui.lineText.setLength(0);
			Ui.lineText.append(Ui.teamNames[1]);
			if (MatchLogic.period != 0) {
				Ui.lineText.append(new StringBuffer().append(" ").append(String.valueOf(MatchState.teams[1][6])).toString());
			}
			Ui.drawText(graphics, screenWidth >> 1, screenHeight >> 4 << 2, 0, Ui.lineText, 0, Ui.lineText.count, 3, 17);
		}
	}

	/**
	 * Maps the match state to an entry of text group 286 and draws it centred at (120, 160); -1
	 * means no message.
	 */
	private static void paintMessage(Graphics graphics) {
		int message = -1;
		if (MatchLogic.state == 4) {
			switch (MatchLogic.outcome) {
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
					if (MatchLogic.detail == 4) {
						message = 19;
						break;
					}
					message = 3;
					break;
				default:
					break;
			}
		} else if (MatchLogic.state == 1) {
			if (MatchLogic.subState == 8) {
				switch (MatchLogic.period) {
					case 0:
						if (MatchLogic.minute < 1) {
							message = 4;
						}
						break;
					case 1:
						if (MatchLogic.minute < 1) {
							message = 5;
						}
						break;
					case 2:
					case 3:
						if (MatchLogic.minute < 1) {
							message = 6;
						}
						break;
					default:
						break;
				}
			} else if (MatchLogic.subState == 512) {
				message = 16;
			} else if (MatchLogic.subState == 1024) {
				message = 15;
			}
		} else if (MatchLogic.state == 65536) {
			if (MatchLogic.detail == 3) {
				if (MatchLogic.cardedPlayer[43] == 2) {
					message = 13;
				} else {
					message = 12;
				}
			}
		} else if (MatchLogic.state == 8) {
			switch (MatchLogic.period) {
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
		} else if (MatchLogic.state == 1073741824) {
			// The final message compares the user team's score with the other team's, using the
			// shootout count in period 4.
			short ownScore = MatchState.teams[MatchLogic.getUserTeam()][6];
			short otherScore = MatchState.teams[MatchLogic.getUserTeam() ^ 1][6];
			if (MatchLogic.period == 4) {
				ownScore = MatchState.teams[MatchLogic.getUserTeam()][15];
				otherScore = MatchState.teams[MatchLogic.getUserTeam() ^ 1][15];
			}
			if (ownScore > otherScore) {
				message = 9;
			} else if (ownScore == otherScore) {
				message = 10;
			} else {
				message = 11;
			}
		} else if (MatchLogic.subState == 8192 && MatchLogic.period != 4) {
			message = 17;
		}
		if (message >= 0) {
			graphics.setClip(0, 0, 240, 320);
			int length = Ui.loadText(Ui.messageText, 286, message);
			Ui.drawText(graphics, screenWidth >> 1, screenHeight >> 1, 0, Ui.messageText, 0, length, 3, 1);
		}
	}

	/**
	 * Indexed by sprite kind, like kitSprites, and drawn over a player holding the ball.
	 */
	private static void loadBallControlSprites() {
		ballPossessionSprites = new Sprite[3];
		ballPossessionSprites[2] = Sprite.load("/ball_goalkeeper.spr");
		ballPossessionSprites[0] = Sprite.load("/ball_common.spr");
		ballPossessionSprites[1] = Sprite.load("/ball_outfield.spr");
	}

	private static void releaseBallControlSprites() {
		ballPossessionSprites = null;
	}

	/**
	 * Each kit layer gets a palette built from team colours plus extra entries, and the sprites
	 * load against it. Loading all kinds per layer lets the palette buffer be rebuilt between
	 * layers.
	 */
	private static void loadKits() {
		shirtColors = new int[]{16766881, 9002575, 12884600, 10859450};
		trimColors = new int[]{15654246, 7820353, 2236962, 12679976};
		kitSprites = new Sprite[3][4];
		legSprites = new Sprite[2];
		int[] colors = new int[10];
		colors[7] = 0;
		colors[8] = 3755075;
		colors[0] = teamKitColors[1][0];
		colors[1] = teamKitColors[1][1];
		colors[2] = teamKitColors[1][2];
		colors[3] = teamKitColors[1][3];
		colors[4] = teamKitColors[1][4];
		String prefix = "/fifa09_large_";
		byte[] palette = new byte[186];
		colors[0] = teamKitColors[0][0];
		colors[1] = teamKitColors[0][1];
		colors[2] = teamKitColors[0][2];
		colors[3] = teamKitColors[0][3];
		colors[4] = teamKitColors[0][4];
		byte[] homePalette = buildPalette(colors);
		colors[0] = teamKitColors[1][0];
		colors[1] = teamKitColors[1][1];
		colors[2] = teamKitColors[1][2];
		colors[3] = teamKitColors[1][3];
		colors[4] = teamKitColors[1][4];
		byte[] awayPalette = buildPalette(colors);
		// The 186-byte buffer holds two 93-byte palettes (31 three-byte colours each), home then
		// away. The base layers and the legs load with 2 as the count argument.
		System.arraycopy(homePalette, 0, palette, 0, 93);
		System.arraycopy(awayPalette, 0, palette, 93, 93);
		kitSprites[2][0] = Sprite.loadWithPalette(new StringBuffer().append(prefix).append("goalkeeper_pg00.spr").toString(), palette, 0, 31, 2, false);
		kitSprites[1][0] = Sprite.loadWithPalette(new StringBuffer().append(prefix).append("outfield_pg00.spr").toString(), palette, 0, 31, 2, false);
		kitSprites[0][0] = Sprite.loadWithPalette(new StringBuffer().append(prefix).append("default_group_pg00.spr").toString(), palette, 0, 31, 2, false);
		legSprites[0] = Sprite.loadWithPalette("/legs.spr", palette, 0, 31, 2, false);
		// Later layers rebuild only the first 93 bytes and load with count 1. colors[0..4] still
		// hold the second team's colours at this point, and the extra entries 5, 6 and 9 are added
		// one layer at a time.
		colors[5] = shirtColors[0];
		System.arraycopy(buildPalette(colors), 0, palette, 0, 93);
		kitSprites[2][1] = Sprite.loadWithPalette(new StringBuffer().append(prefix).append("goalkeeper_pg01.spr").toString(), palette, 0, 31, 1, false);
		kitSprites[1][1] = Sprite.loadWithPalette(new StringBuffer().append(prefix).append("outfield_pg01.spr").toString(), palette, 0, 31, 1, false);
		kitSprites[0][1] = Sprite.loadWithPalette(new StringBuffer().append(prefix).append("default_group_pg01.spr").toString(), palette, 0, 31, 1, false);
		colors[6] = shirtColors[0];
		System.arraycopy(buildPalette(colors), 0, palette, 0, 93);
		kitSprites[2][2] = Sprite.loadWithPalette(new StringBuffer().append(prefix).append("goalkeeper_pg02.spr").toString(), palette, 0, 31, 1, false);
		kitSprites[1][2] = Sprite.loadWithPalette(new StringBuffer().append(prefix).append("outfield_pg02.spr").toString(), palette, 0, 31, 1, false);
		kitSprites[0][2] = Sprite.loadWithPalette(new StringBuffer().append(prefix).append("default_group_pg02.spr").toString(), palette, 0, 31, 1, false);
		legSprites[1] = Sprite.loadWithPalette("/legskin.spr", palette, 0, 31, 1, false);
		colors[9] = trimColors[1];
		System.arraycopy(buildPalette(colors), 0, palette, 0, 93);
		kitSprites[2][3] = Sprite.loadWithPalette(new StringBuffer().append(prefix).append("goalkeeper_pg03.spr").toString(), palette, 0, 31, 1, false);
		kitSprites[1][3] = Sprite.loadWithPalette(new StringBuffer().append(prefix).append("outfield_pg03.spr").toString(), palette, 0, 31, 1, false);
		kitSprites[0][3] = Sprite.loadWithPalette(new StringBuffer().append(prefix).append("default_group_pg03.spr").toString(), palette, 0, 31, 1, false);
		legLookup = new short[3][];
		legLookup[2] = ResourceLoader.loadShorts(new StringBuffer().append(prefix).append("goalkeeper_lookup").toString());
		legLookup[1] = ResourceLoader.loadShorts(new StringBuffer().append(prefix).append("outfield_lookup").toString());
		legLookup[0] = ResourceLoader.loadShorts(new StringBuffer().append(prefix).append("default_group_lookup").toString());
		// The goalkeeper base frame sets the player size used to cull players in buildDrawList.
		playerSpriteWidth = kitSprites[2][0].getFrameWidth(0);
		playerSpriteHeight = kitSprites[2][0].getFrameHeight(0);
	}

	private static void releaseKits() {
		kitSprites = null;
		legSprites = null;
	}

	// Parses the animation table: per animation a header of 7 bytes and per direction a list of frame ids
	private static void loadAnimations() {
		String path = "/fifa09_large.anim";
		int frameTotal = 0;
		int extraCount = 0;
		int pos = 0;
		byte[] data = ResourceLoader.readFully(path, ResourceLoader.getSize(path));
		pos++;
		int magic = 0;
		pos++;
		int format = 0;
		pos++;
		pos++;
		// Bytes 0–2 are passed over and byte 3 is the version. From version 2, byte 4 holds
		// options: bit 1 selects one-byte frame ids, bit 2 the per-entry extra data (assumed
		// present before version 2), and bit 4 one frame count per animation.
		int version = data[3] & 0xff;
		int singleByte = 0;
		int hasExtra = 1;
		int sharedLength = 0;
		if (version >= 2) {
			pos++;
			int options = data[4] & 0xff;
			if ((options & 1) != 0) {
				singleByte = 1;
			}
			if ((options & 2) == 0) {
				hasExtra = 0;
			}
			if ((options & 4) != 0) {
				sharedLength = 1;
			}
		}
		// The animation count is 16-bit little-endian and is followed by 2 bytes, 2 per animation
		// and 2 more, all skipped.
		int countLow = data[pos++] & 0xff;
		int animCount = (data[pos++] & 0xff) << 8 | countLow;
		animInfo = new byte[animCount][7];
		animFrames = new short[animCount][8][];
		pos++;
		pos++;
		for (int anim = 0; anim < animCount; anim++) {
			pos += 2;
		}
		pos++;
		pos++;
		// Six header bytes per animation go to indices 0–5; index 6 receives the frame count,
		// stored as a byte.
		for (int anim = 0; anim < animCount; anim++) {
			for (int field = 0; field < 7; field++) {
				if (field != 6) {
					animInfo[anim][field] = data[pos++];
				}
			}
			if (sharedLength != 0) {
				int low = data[pos++] & 0xff;
				frameTotal = (data[pos++] & 0xff) << 8 | low;
				animInfo[anim][6] = (byte) frameTotal;
			}
			// Header byte 0 is a direction mask, and its set-bit count gives the number of
			// direction entries. Each entry is a direction byte, an optional 16-bit frame count,
			// an optional 16-bit extra length, the frame ids and the extra bytes.
			for (int entry = 0; entry < bitCount(animInfo[anim][0] & 0xff); entry++) {
				int direction = data[pos++] & 0xff;
				if (sharedLength == 0) {
					int low = data[pos++] & 0xff;
					frameTotal = (data[pos++] & 0xff) << 8 | low;
					if (entry == 0) {
						animInfo[anim][6] = (byte) frameTotal;
					}
				}
				if (hasExtra != 0) {
					int low = data[pos++] & 0xff;
					extraCount = (data[pos++] & 0xff) << 8 | low;
				}
				animFrames[anim][direction] = new short[frameTotal];
				for (int frame = 0; frame < frameTotal; frame++) {
					int low = data[pos++] & 0xff;
					int high;
					if (singleByte != 0) {
						high = 0;
					} else {
						high = data[pos++] & 0xff;
					}
					animFrames[anim][direction][frame] = (short) (high << 8 | low);
				}
				if (hasExtra != 0) {
					for (int skip = 0; skip < extraCount; skip++) {
						pos++;
					}
				}
			}
		}
		// A positive index 3 is rewritten as index 4 minus index 3: values 2 and 10 become 8.
		for (int anim = 0; anim < animCount; anim++) {
			if (animInfo[anim][3] > 0) {
				animInfo[anim][3] = (byte) (animInfo[anim][4] - animInfo[anim][3]);
			}
		}
	}

	// Picks the sprite frame for the player's animation, falling back to the nearest direction that has frames
	private static int getAnimFrame(int[] player) {
		if (player[22] == 9 && (player[10] & 0x1000000) != 0) {
			player[50] = player[50];
		}
		int anim = player[51];
		// Rounds the heading to the nearest of 8 directions: 250 + 16 = 266, masked to 10, shifted
		// to 0.
		int direction = (player[17] + 16 & 0xff) >> 5;
		if (player[50] < 0) {
			player[50] = 0;
		}
		// Negative ticks are clamped to 0 first, then divided by the animation's ticks per frame
		// to get the frame.
		int frame = player[50] / animInfo[player[51]][5];
		short result = -1;
		int spread = 0;
		// Tries the exact direction, then widens the search on both sides one step at a time. Null
		// directions and out-of-range frames both widen it, and -1 comes back if eight steps find
		// nothing.
		do {
			try {
				if (animFrames[anim][direction + spread & 7] != null) {
					result = animFrames[anim][direction + spread & 7][frame];
				} else if (animFrames[anim][direction - spread & 7] != null) {
					result = animFrames[anim][direction - spread & 7][frame];
				} else {
					spread++;
				}
			} catch (Exception ignored) {
				spread++;
			}
		} while (result == -1 && spread < 8);
		return result;
	}

	/**
	 * Advances the tick and ends the animation when tick / ticksPerFrame reaches the frame count.
	 * With 3 ticks and 4 frames, tick 12 loops to 0, or holds at 11, the last tick of frame 3,
	 * when index 2 is not 1.
	 */
	public static void advanceAnim(int[] player) {
		if (++player[50] / animInfo[player[51]][5] >= animInfo[player[51]][6]) {
			if (animInfo[player[51]][2] == 1) {
				player[50] = 0;
				return;
			}
			player[50] = animInfo[player[51]][6] * animInfo[player[51]][5] - 1;
		}
	}

	// Builds a 31-colour palette with shaded variants of each kit colour
	private static byte[] buildPalette(int[] colors) {
		int colorIndex = 0;
		// Entry 0 is left zero, so writing starts at byte 3. Groups 0–5 give 18 colours, group 6
		// six, group 7 one skipped entry, group 8 two fixed entries and group 9 three: 30 entries
		// plus entry 0 make the 31 colours of 93 bytes.
		int offset = 3;
		byte[] palette = new byte[93];
		for (int group = 0; group < 10; group++) {
			int shades = 3;
			// Groups 7 and 8 never read their colour, but colorIndex still advances so group 9
			// reads colors[9].
			if (group == 6) {
				shades = 6;
			} else if (group == 8) {
				shades = 0;
				palette[offset++] = 57;
				palette[offset++] = 76;
				palette[offset++] = 67;
				palette[offset++] = 58;
				palette[offset++] = 104;
				palette[offset++] = 34;
			} else if (group == 7) {
				shades = 0;
				offset += 3;
			}
			for (int shade = 0; shade < shades; shade++) {
				for (int channel = 0; channel < 3; channel++) {
					// Channels are taken red, green, blue from the 0xRRGGBB integer.
					int base = colors[colorIndex] >> (2 - channel) * 8 & 0xff;
					int value;
					if (shades == 6) {
						// The six-shade group darkens 25 per step for bright channels and 15
						// otherwise: a channel of 100 gives 100, 75, 50, 25, 0, 0 after clamping.
						if (base > 80) {
							value = base - 25 * shade;
						} else {
							value = base - 15 * shade;
						}
					} else {
						// The three-shade groups subtract 0, 40 and 60: a channel of 200 gives
						// 200, 160 and 140.
						value = base - (50 - 10 * shade) * shade;
					}
					if (value < 0) {
						value = 0;
					}
					if (offset < 93) {
						palette[offset + channel] = (byte) (value & 0xff);
					}
				}
				offset += 3;
			}
			colorIndex++;
		}
		return palette;
	}

	/**
	 * Sets the idle phase, in which paintHud uses Ui.paint and the nameplate is shown.
	 */
	private static void resetTransition() {
		transitionState = 5;
	}

	/**
	 * A new phase is accepted when starting from idle with 0, closing from shown with 3, or when
	 * the timer has run out. The timer is set in every case. Step -1 makes the first update land
	 * on step 0, where paintTransition reads the panel bounds.
	 */
	public static void startTransition(int state, int timer) {
		if (transitionState == 5 && state == 0 || transitionState == 2 && state == 3 || transitionTimer < 0) {
			transitionState = state;
			transitionSnapshot = Ui.screenId << 16 | Ui.screenParams[0] & 0xffff;
			transitionStep = -1;
		}
		transitionTimer = timer;
	}

	private static void updateTransition() {
		// In mode 5 the timer is held at 2, so the shown phase never times out there.
		if (transitionState == 2 && MatchLogic.mode == 5) {
			transitionTimer = 2;
		}
		// Phases other than shown and idle last until the step passes 4. The timer is decremented
		// only when that first test fails, and the shown phase ends after it reaches zero with the
		// step past 4.
		if (transitionState != 5 && transitionState != 2 && transitionStep > 4 || --transitionTimer <= 0 && transitionState == 2 && transitionStep > 4) {
			// While more text remains, the shown phase scrolls by one step and restarts its
			// 20-tick wait instead of closing.
			if (transitionState == 2 && Ui.scrollPos + Ui.scrollStep < Ui.scrollMax) {
				Ui.scrollPos += Ui.scrollStep;
				transitionTimer = 20;
				transitionStep = 0;
				return;
			}
			transitionState++;
			transitionStep = 0;
		}
		transitionStep++;
	}

	/**
	 * Sets the public panel clip for this phase and paints the panel through it, then draws the
	 * two horizontal edge lines.
	 */
	private static void paintTransition(Graphics graphics) {
		MatchScreen.panelClipY = panelY;
		MatchScreen.panelClipHeight = panelHeight;
		switch (transitionState) {
			case 0:
			case 4:
				MatchScreen.panelClipY = panelY + (panelHeight >> 1);
				MatchScreen.panelClipHeight = 1;
				break;
			case 1:
				// Opening grows the clip from the panel's middle by a quarter of its height per
				// step. With height 160 at step 2 the clip starts 40 below the panel top and is 80
				// tall.
				MatchScreen.panelClipY = panelY + (panelHeight >> 1) - panelHeight / 8 * transitionStep;
				MatchScreen.panelClipHeight = MathUtil.min(panelHeight / 4 * transitionStep, panelHeight);
				break;
			case 3:
				MatchScreen.panelClipY = panelY + (panelHeight >> 1) - panelHeight / 8 * (4 - transitionStep);
				MatchScreen.panelClipHeight = panelHeight / 4 * (4 - transitionStep);
				break;
			default:
				break;
		}
		graphics.setClip(panelX, MatchScreen.panelClipY, panelWidth, MatchScreen.panelClipHeight);
		if (transitionState == 1 || transitionState == 2 || transitionState == 3) {
			graphics.setColor(4744746);
			graphics.fillRect(panelX, panelY, panelWidth, panelHeight);
		}
		if (transitionState != 0 && transitionState != 4) {
			Ui.dirty = 1;
			Ui.paint(graphics);
		} else {
			// On the first slide-in step, Ui is painted once with an empty panel clip before the
			// bounds are read from Ui.panelBounds, which then fix the panel for the remaining
			// phases.
			if (transitionState == 0 && transitionStep == 0) {
				int savedClipY = MatchScreen.panelClipY;
				int savedClipHeight = MatchScreen.panelClipHeight;
				MatchScreen.panelClipY = 0;
				MatchScreen.panelClipHeight = 0;
				Ui.dirty = 1;
				Ui.paint(graphics);
				MatchScreen.panelClipY = savedClipY;
				MatchScreen.panelClipHeight = savedClipHeight;
				panelX = 0;
				panelY = Ui.panelBounds[1];
				panelWidth = screenWidth;
				panelHeight = Ui.panelBounds[3];
			}
			Ui.applyFade(0, 1, 255, 2);
		}
		graphics.setClip(0, 0, 240, 320);
		int color = 0;
		int offset = 0;
		// The slide phases move the edge lines by a quarter of the width per step: in from x 240
		// when opening and out to the left when closing. The colour value grows with the step.
		if (transitionState == 0 || transitionState == 4) {
			color = 5592405 * transitionStep;
			int slide = screenWidth / 4 * transitionStep;
			if (transitionState == 0) {
				offset = screenWidth - slide;
			} else {
				offset = -slide;
			}
		}
		graphics.setColor(color);
		int lineX = panelX + offset;
		graphics.drawLine(lineX, MatchScreen.panelClipY, lineX + 240 - 1, MatchScreen.panelClipY);
		graphics.drawLine(lineX, MatchScreen.panelClipY + MatchScreen.panelClipHeight - 1, lineX + 240 - 1, MatchScreen.panelClipY + MatchScreen.panelClipHeight - 1);
	}

	/**
	 * Stages 0–2 each load part of the HUD. Exceptions are dropped here without setting
	 * Engine.errorCode, so the stage still continues.
	 */
	private static void loadHud(int stage) {
		try {
			switch (stage) {
				case 0:
					loadPointers();
					loadScoreboard();
					return;
				case 1:
					loadPenaltyIcons();
					resetTransition();
					crosshairSprite = Sprite.load("/crosshair.spr");
					return;
				case 2:
					loadSkillBar();
					break;
				default:
					break;
			}
			return;
		} catch (Exception e1) {
			return;
		}
	}

	private static void releaseHud() {
		releaseSkillBar();
		releasePointers();
		releaseScoreboard();
		releasePenaltyIcons();
		crosshairSprite = null;
	}

	/**
	 * Slot count is (320 rounded to even + 40) / 2 = 180, room for depths up to 359, which the
	 * pointer anchors use.
	 */
	private static void allocDrawList() {
		screenPositions = new int[58][2];
		drawList = new int[58][4];
		depthSlotCount = (screenHeight + 1 & ~1) + 40 >> 1;
		depthSlots = new byte[depthSlotCount];
		sortDepths = new int[58];
	}

	private static void releaseDrawList() {
		screenPositions = null;
		drawList = null;
		depthSlots = null;
		sortDepths = null;
	}

	// Projects every visible object and sorts it into depth slots for painting back to front
	private static void buildDrawList() {
		// Resets the pointer anchors to -999 before the players are scanned, so an anchor not
		// matched this frame keeps that value before the camera shift.
		screenPositions[46][0] = -999;
		screenPositions[46][1] = -999;
		screenPositions[47][0] = -999;
		screenPositions[47][1] = -999;
		screenPositions[48][0] = -999;
		screenPositions[48][1] = -999;
		for (int team = 0; team < 2; team++) {
			for (int slot = 0; slot < 11; slot++) {
				int[] player = MatchState.players[team][slot];
				// In mode 2 only slot 0 of team 1 is kept. Players whose element 43 is 2 are left
				// out unless element 22 is 75.
				if ((MatchLogic.mode != 2 || team != 1 || slot <= 0) && (player[43] != 2 || player[22] == 75)) {
					project(player[0], player[1], player[2]);
					screenPositions[team * 11 + slot][0] = projected[0];
					screenPositions[team * 11 + slot][1] = projected[1];
					sortDepths[team * 11 + slot] = screenPositions[team * 11 + slot][1] + (player[2] * -3434 >> 16);
					// For teams with flag bit 2 set, slot 46 takes the active player (or
					// goalkeeper in states 256 and 16384, or the taker), 47 the pass receiver and
					// 48 a runner.
					if ((MatchState.teams[team][0] & 2) == 2) {
						if (player != MatchState.activePlayer && (MatchLogic.state != 256 && MatchLogic.state != 16384 || slot != 0)
								&& (player != MatchLogic.taker || (MatchLogic.state & 0x2000) == 0)) {
							if (player != MatchLogic.passReceiver && player != MatchLogic.passReceiverAlt) {
								if (player == MatchLogic.runner || player == MatchLogic.runnerAlt || player == MatchLogic.runnerFallback) {
									project(player[0], player[1], player[2]);
									screenPositions[48][0] = projected[0];
									screenPositions[48][1] = projected[1];
									sortDepths[48] = screenPositions[48][1];
								}
							} else {
								project(player[0], player[1], player[2]);
								screenPositions[47][0] = projected[0];
								screenPositions[47][1] = projected[1];
								sortDepths[47] = screenPositions[47][1];
							}
						} else {
							project(player[0], player[1], player[2]);
							screenPositions[46][0] = projected[0];
							screenPositions[46][1] = projected[1];
							sortDepths[46] = screenPositions[46][1];
						}
					}
				}
			}
		}
		// The ball is projected at ground level for its shadow and at its height for the ball.
		project(MatchState.ball[0], MatchState.ball[1], 0);
		screenPositions[44][0] = projected[0];
		screenPositions[44][1] = projected[1];
		sortDepths[44] = screenPositions[22][1];
		project(MatchState.ball[0], MatchState.ball[1], MatchState.ball[2]);
		screenPositions[45][0] = projected[0];
		screenPositions[45][1] = projected[1];
		sortDepths[45] = sortDepths[44];
		if (MatchLogic.state == 4 && (MatchState.ball[10] & 0x100) == 0) {
			sortDepths[45] -= 10;
		}
		for (int i = 0; i < 4; i++) {
			project(goalPostPositions[i][0], goalPostPositions[i][1], 0);
			screenPositions[49 + i][0] = projected[0];
			screenPositions[49 + i][1] = projected[1];
			sortDepths[49 + i] = screenPositions[49 + i][1];
			// Posts 0 and 2 are moved 10 deeper or shallower depending on ball flag 0x100.
			if (i == 0 || i == 2) {
				if ((MatchState.ball[10] & 0x100) == 0) {
					sortDepths[49 + i] += 10;
				} else {
					sortDepths[49 + i] -= 10;
				}
			}
		}
		if (MatchState.officials[MatchState.refereeIndex] != null && MatchState.officials[MatchState.refereeIndex][22] != 0) {
			project(MatchState.officials[MatchState.refereeIndex][0], MatchState.officials[MatchState.refereeIndex][1], MatchState.officials[MatchState.refereeIndex][2]);
			screenPositions[53][0] = projected[0];
			screenPositions[53][1] = projected[1];
			sortDepths[53] = screenPositions[53][1] + (MatchState.officials[MatchState.refereeIndex][2] * -3434 >> 16);
		}
		for (int i = 0; i < 4; i++) {
			screenPositions[54 + i][0] = cornerFlagPositions[i][0];
			screenPositions[54 + i][1] = cornerFlagPositions[i][1];
			sortDepths[54 + i] = screenPositions[54 + i][1];
		}
		for (int i = 0; i < 58; i++) {
			screenPositions[i][0] -= cameraX;
			screenPositions[i][1] -= cameraY;
		}
		drawCount = 0;
		for (int i = 0; i < 58; i++) {
			// Players, referee, posts and flags are culled against the view widened by their
			// sprite size. The ball entries and pointer anchors are always kept.
			if ((i < 22 || i == 53) && screenPositions[i][0] > -playerSpriteWidth && screenPositions[i][0] < screenWidth + playerSpriteWidth && screenPositions[i][1] > -playerSpriteHeight && screenPositions[i][1] < viewHeight + playerSpriteHeight
					|| i >= 49 && i < 53 && screenPositions[i][0] > -netWidth && screenPositions[i][0] < screenWidth + netWidth && screenPositions[i][1] > -netHeight && screenPositions[i][1] < viewHeight + netHeight
					|| i >= 54 && i < 58 && screenPositions[i][0] > -cornerFlagWidth && screenPositions[i][0] < screenWidth + cornerFlagWidth && screenPositions[i][1] > -cornerFlagHeight && screenPositions[i][1] < viewHeight + cornerFlagHeight
					|| i >= 44 && i < 46 || i >= 46 && i < 49) {
				if (i < 22) {
					drawList[drawCount][0] = 0;
					drawList[drawCount][1] = i / 11;
					// Entry i of 0–21 splits into team i / 11 and slot i mod 11: 15 gives team 1,
					// slot 4.
					drawList[drawCount][2] = (i - i / 11 * 11) % 11;
					// Animations advance here, so only on-screen players move their animation
					// tick.
					advanceAnim(MatchState.players[drawList[drawCount][1]][drawList[drawCount][2]]);
				} else if (i == 44) {
					drawList[drawCount][0] = 2;
				} else if (i == 45) {
					drawList[drawCount][0] = 3;
				} else if (i == 46) {
					drawList[drawCount][0] = 4;
				} else if (i == 47) {
					drawList[drawCount][0] = 5;
				} else if (i == 48) {
					drawList[drawCount][0] = 6;
				} else if (i < 53) {
					// Post i becomes kind 7 + i and paintNet draws net i from netPositions; the
					// post position only decides visibility and slot.
					drawList[drawCount][0] = i - 49 + 7;
				} else if (i == 53) {
					drawList[drawCount][0] = 12;
					drawList[drawCount][1] = MatchLogic.getUserTeam();
					drawList[drawCount][2] = MatchState.officials[MatchState.refereeIndex][13];
				} else if (i < 58) {
					drawList[drawCount][0] = i - 54 + 13;
				}
				drawList[drawCount][3] = i;
				drawCount++;
			}
		}
		for (int i = 0; i < depthSlotCount; i++) {
			depthSlots[i] = -1;
		}
		// Entries are bucketed by screen y / 2, capped at screenHeight. A taken slot sends deeper
		// entries (y ≥ 80) to lower slots, painted earlier, and shallower ones to higher slots.
		// Entries landing at or past depthSlotCount are dropped.
		for (byte entry = 0; entry < drawCount; entry++) {
			int depth = screenPositions[drawList[entry][3]][1];
			if (depth > screenHeight) {
				depth = screenHeight;
			}
			// The anchors get depths 359, 358 and 357 so they land in the last slots, after every
			// sprite: slots 179, then 178 after a collision, then 177.
			if (drawList[entry][0] == 4) {
				depth = screenHeight + 39;
			} else if (drawList[entry][0] == 5) {
				depth = screenHeight + 38;
			} else if (drawList[entry][0] == 6) {
				depth = screenHeight + 37;
			}
			int slot = depth >> 1;
			if (slot < 0) {
				slot = 0;
			}
			if (slot < depthSlotCount) {
				while (depthSlots[slot] >= 0) {
					if (depth >= screenHeight >> 2) {
						slot--;
						continue;
					}
					slot++;
				}
				depthSlots[slot] = entry;
			}
		}
	}

	/**
	 * Paints the slots from top of screen to bottom; overlay mode skips the whole pass.
	 */
	private static void paintDrawList(Graphics graphics, boolean overlay) {
		if (!overlay) {
			for (int slot = 0; slot < depthSlotCount; slot++) {
				byte entry = MatchScreen.depthSlots[slot];
				if (entry >= 0) {
					if (drawList[entry][0] != 0 && drawList[entry][0] != 12) {
						if (drawList[entry][0] == 2) {
							graphics.setClip(0, 0, 240, viewHeight);
							if ((MatchState.ball[10] & 0x20000) == 0) {
								graphics.setColor(2774289);
								graphics.fillRect(screenPositions[drawList[entry][3]][0] - 2, screenPositions[drawList[entry][3]][1] - 2, 3, 2);
								project(MatchState.ball[0], MatchState.ball[1], MatchState.ball[2]);
								projected[0] -= cameraX;
								projected[1] -= cameraY;
								projected[0] -= 2;
								projected[1] -= 3;
								// Cells are 5 pixels tall in two columns; a cell whose offset
								// ballFrame * 5 passes the image height is read from the column at
								// x 5. With height 40, frame 9 reads (5, 5).
								ballFrame = (MatchState.ball[13] >> 2 & 3) + 4 * ballRow;
								int srcX = ballFrame * 5 > ballImage.getHeight() ? 5 : 0;
								int srcY = ballFrame * 5 > ballImage.getHeight() ? ballFrame * 5 - ballImage.getHeight() : ballFrame * 5;
								drawImageRegion(graphics, ballImage, projected[0], projected[1], 5, 5, srcX, srcY);
							}
						} else if (drawList[entry][0] != 4 && drawList[entry][0] != 5 && drawList[entry][0] != 6) {
							if (drawList[entry][0] >= 7 && drawList[entry][0] <= 10) {
								paintNet(graphics, drawList[entry][0] - 7);
							} else if (drawList[entry][0] >= 13 && drawList[entry][0] <= 16) {
								paintCornerFlag(graphics, drawList[entry][0] - 13);
							}
						} else {
							// Anchors are not drawn here; their screen positions are stored for
							// paintPointers.
							pointerPositions[(drawList[entry][0] - 4) * 2] = (short) screenPositions[drawList[entry][3]][0];
							pointerPositions[(drawList[entry][0] - 4) * 2 + 1] = (short) screenPositions[drawList[entry][3]][1];
						}
					} else {
						int[] person;
						if (drawList[entry][0] == 0) {
							person = MatchState.players[drawList[entry][1]][drawList[entry][2]];
						} else {
							person = MatchState.officials[MatchState.refereeIndex];
						}
						int frame = getAnimFrame(person);
						// Bit 8 is the team parity and bits 6–7 the animation's sprite kind;
						// paintPlayer reads only those two fields.
						int flags = (drawList[entry][1] & 1) << 8 | (animInfo[person[51]][1] & 3) << 6 | (person[44] >> 3 & 3) << 3
								| (person[44] >> 1 & 3) << 1 | person[44] & 1;
						graphics.setClip(0, 0, 240, viewHeight);
						boolean withBall = (person[10] & 0x2000) != 0;
						// The sprite's top-left is 16 pixels left of and 40 above the projected
						// foot point.
						paintPlayer(graphics, screenPositions[drawList[entry][3]][0] - 16, screenPositions[drawList[entry][3]][1] - 40, frame, flags, withBall);
						graphics.setClip(0, 0, 240, viewHeight);
					}
				}
			}
		}
	}

	/**
	 * In mode 5, opens Ui screens for certain Session states. Screen 5 is opened with argument 391
	 * and the session value, or with 328 once, until screenArgs[2] changes; screen 11 is opened
	 * for states 6 and 7.
	 */
	private static void updateSessionDialog() {
		if (Engine.state != 7 && MatchLogic.mode == 5) {
			if (Session.state == 1) {
				Ui.screenArgs[2] = 391;
				Ui.screenArgs[3] = Session.value;
				Ui.openScreen(5);
				Ui.dirty = 1;
				return;
			}
			if (Session.state == 4 && Ui.screenArgs[2] != 328) {
				Ui.screenArgs[2] = 328;
				Ui.screenArgs[3] = 0;
				Ui.openScreen(5);
				Ui.dirty = 1;
				return;
			}
			if (Session.state == 6 || Session.state == 7) {
				Ui.openScreen(11);
				Ui.dirty = 1;
			}
		}
	}

	/**
	 * Opens screen 7 with the combined parameter and starts the slide-in with a 48-tick timer.
	 */
	public static void showPanel(int base, int offset) {
		Ui.openScreen(7);
		Ui.screenParams[0] = base + offset;
		Ui.dirty = 1;
		startTransition(0, 48);
	}

	/**
	 * Public per-frame entry points for the private update steps.
	 */
	public static void tickBall() {
		updateBallSpin();
	}

	public static void tickCamera() {
		updateCamera();
	}

	public static void tickDrawList() {
		buildDrawList();
	}

	public static void tickTransition() {
		updateTransition();
	}
}
