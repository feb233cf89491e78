package unnamed;

/**
 * What the canvas drives each frame: updates, drawing, pause and resume, and the queued key
 * events.
 */
public interface GameLoop {
   void init();

   void update(long time);

   void render(GraphicsSurface surface);

   void pause();

   void resume();

   void release();

   void onKeyPressed(int key, long time);

   void onKeyReleased(int key, long time);

   void onLetterDown(int key, long time);

   void onLetterUp(int key, long time);
}
