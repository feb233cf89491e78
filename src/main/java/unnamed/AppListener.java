package unnamed;

/**
 * The game as GameLogic sees it.
 */
interface AppListener {
	void init();

	void keyPressed(int keys, long time);

	void keyReleased(int keys, long time);

	void paint(GraphicsSurface graphics);

	void updateFrame(long time);

	void pause();

	void resume();

	void onStop();
}
