package unnamed;

/**
 * Creates the game and hands it every frame, paint, pause and key event that GameController
 * forwards. Letter events have no listener in the game.
 */
public class GameLogic implements GameLoop, GameHost {
   private GameCanvasScreen canvas;
   private AppListener listener;

   public GameLogic(GameCanvasScreen canvas) {
      this.canvas = canvas;
      GameCanvas.instance = new GameCanvas(this);
      this.listener = GameCanvas.instance;
   }

   public void init() {
      this.listener.init();
   }

   public void update(long time) {
      this.listener.updateFrame(time);
   }

   public void render(GraphicsSurface surface) {
      this.listener.paint(surface);
   }

   public void pause() {
      this.listener.pause();
   }

   public void resume() {
      this.listener.resume();
   }

   public void release() {
      this.listener.onStop();
   }

   public void onKeyPressed(int key, long time) {
      this.listener.keyPressed(key, time);
   }

   public void onKeyReleased(int key, long time) {
      this.listener.keyReleased(key, time);
   }

   public void onLetterDown(int key, long time) {
   }

   public void onLetterUp(int key, long time) {
   }
}
