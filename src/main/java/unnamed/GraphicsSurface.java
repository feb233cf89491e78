/*
 * Declares every drawing call game code makes on a frame, from shapes, strings and images placed
 * by anchor to colour and clip state, with images passed as GameImage and pixel data as Object so
 * callers name no lcdui type.
 */
package unnamed;

/**
 * The game's drawing surface. GraphicsWrapper puts it over an lcdui Graphics; setGraphics must be
 * called before any draw.
 */
public interface GraphicsSurface {
   void setGraphics(Object target);

   void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

   void drawLine(int x1, int y1, int x2, int y2);

   void drawRect(int x, int y, int width, int height);

   /**
    * Parameters keep the order of the lcdui Graphics method of the same name.
    */
   void drawRegion(GameImage image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor);

   void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

   void fillRect(int x, int y, int width, int height);

   void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

   int getClipHeight();

   int getClipWidth();

   int getClipX();

   int getClipY();

   int getColor();

   void setClip(int x, int y, int width, int height);

   void setColor(int rgb);

   void drawRGB(Object rgbData, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha);

   void drawImage(GameImage image, int x, int y, int anchor);

   void drawString(String text, int x, int y, int anchor);
}
