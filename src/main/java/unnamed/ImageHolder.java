/*
 * Holds one lcdui Image given through setImage, and answers drawing and size requests from it, so
 * setImage must be called before any other method.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Adapts an lcdui Image to the GameImage interface.
 */
public class ImageHolder implements GameImage {

    Image image;

    public void setImage(Object value) {
        // The cast throws ClassCastException for any value that is not an Image.
        this.image = (Image) value;
    }

    public GraphicsSurface createGraphics() {
        // Each call makes a new wrapper; lcdui gives a Graphics only for a mutable image and
        // throws IllegalStateException for an immutable one.
        GraphicsWrapper wrapper = new GraphicsWrapper();
        wrapper.setGraphics(image.getGraphics());
        return wrapper;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
