/*
 * Wraps a RenderEngine and passes lifecycle, update, paint and input calls straight to it, except
 * for paint. Each paint reads the displayable's size. While the width is under 300 pixels and
 * RenderEngine.activeState is positive, the engine is paused and a black screen with a text
 * message is drawn instead. Once that ends, the engine is paused and resumed before normal
 * painting continues.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public final class ScreenRenderer implements Renderer {

	private RenderEngine engine;

	private static volatile int updateCounter = 0;
	private static volatile int frameCounter = 0;

	private static boolean warned = false;
	/**
	 * Static, so shared by every instance; records whether the previous paint was in small-screen
	 * mode.
	 */
	private static boolean pausedForSmallScreen = false;

	public ScreenRenderer(ScreenHolder sh) {
		engine = new RenderEngine(sh);
	}

	public final void init() {
		engine.init();
	}

	public final void update(long lastUpdateTime) {
		engine.update(lastUpdateTime);
	}

	public final void paint(GraphicsSurface g) {
		int height = ((Displayable) ScreenHolder.getDisplayable()).getHeight();
		int width = ((Displayable) ScreenHolder.getDisplayable()).getWidth();
		// A screen narrower than 300 pixels pauses the engine and shows a notice instead
		if ( ((Displayable) ScreenHolder.getDisplayable()).getWidth() < 300 && RenderEngine.activeState>0) {
			pausedForSmallScreen = true;
			engine.pause();
		} else {
			// True only on the first paint after the small-screen condition clears, so the resume
			// runs once rather than every frame.
			if (pausedForSmallScreen) {
				engine.pause();
				engine.resume();
			}
			pausedForSmallScreen = false;
		}
		if (pausedForSmallScreen) {
			MidletHolder.prepareText(TextRenderer.texts, 7, TextRenderer.message);
			g.setClip(0, 0, width, height);
			g.setColor(0x000000);
			g.fillRect(0, 0, width, height);
			g.setColor(0xFFFFFFFF);
			// The message is laid out against the full screen size before drawing.
			TextRenderer.layoutText(0, TextRenderer.message, 0, TextRenderer.message.length(), width, height);
			TextRenderer
					.drawText(g, TextRenderer.defaultFont, 110, 160, 0, TextRenderer.message, 1, 3);
			return;
		}
		this.engine.paint(g);
	}

	public final void pause() {
		engine.pause();
	}

	public final void resume() {
		engine.resume();
	}

	public final void dispose() {
		engine.dispose();
	}

	public final void onEvent(int type, long elapsedTime) {
		engine.onEvent(type, elapsedTime);
	}

	public final void onKeyEvent(int key, long elapsedTime) {
		this.engine.onKeyEvent(key, elapsedTime);
	}
}
