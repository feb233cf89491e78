package unnamed;

/**
 * An image the game draws and draws into. ImageHolder puts it over an lcdui Image.
 */
public interface GameImage {
   void setImage(Object value);

   GraphicsSurface createGraphics();

   int getWidth();

   int getHeight();
}
