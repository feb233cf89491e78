/*
 * Implements GraphicsSurface by passing each drawing, clipping and colour call straight to a MIDP
 * Graphics object. setGraphics must supply that object before any other method, because every call
 * uses the field without checking it. Images are unwrapped from ImageHolder, and RGB data is
 * expected as an int array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class GraphicsWrapper implements GraphicsSurface {
   /**
    * Null until setGraphics runs. It can be swapped at any time so that one wrapper draws into a
    * new Graphics each frame.
    */
   Graphics graphics;

   public void setGraphics(Object target) {
      // The target must be a javax.microedition.lcdui.Graphics, or the cast throws
      // ClassCastException.
      this.graphics = (Graphics)target;
   }

   public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      this.graphics.drawArc(x, y, width, height, startAngle, arcAngle);
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
      this.graphics.drawLine(x1, y1, x2, y2);
   }

   public void drawRect(int x, int y, int width, int height) {
      this.graphics.drawRect(x, y, width, height);
   }

   public void drawRegion(GameImage image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
      // The image must be an ImageHolder, or the cast throws. drawImage has the same requirement.
      this.graphics.drawRegion(((ImageHolder)image).image, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
   }

   public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      this.graphics.fillArc(x, y, width, height, startAngle, arcAngle);
   }

   public void fillRect(int x, int y, int width, int height) {
      this.graphics.fillRect(x, y, width, height);
   }

   public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
      this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
   }

   public int getClipHeight() {
      return this.graphics.getClipHeight();
   }

   public int getClipWidth() {
      return this.graphics.getClipWidth();
   }

   public int getClipX() {
      return this.graphics.getClipX();
   }

   public int getClipY() {
      return this.graphics.getClipY();
   }

   public int getColor() {
      return this.graphics.getColor();
   }

   public void setClip(int x, int y, int width, int height) {
      this.graphics.setClip(x, y, width, height);
   }

   public void setColor(int rgb) {
      this.graphics.setColor(rgb);
   }

   public void drawRGB(Object rgbData, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
      // rgbData must be an int array in MIDP ARGB form, or the cast throws.
      this.graphics.drawRGB((int[])rgbData, offset, scanLength, x, y, width, height, processAlpha);
   }

   public void drawImage(GameImage image, int x, int y, int anchor) {
      this.graphics.drawImage(((ImageHolder)image).image, x, y, anchor);
   }

   public void drawString(String text, int x, int y, int anchor) {
      this.graphics.drawString(text, x, y, anchor);
   }
}
