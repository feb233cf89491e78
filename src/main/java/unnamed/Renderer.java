package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The platform's image side: decodes images and turns a native sprite's image into the surface
 * that is drawn, under the transform set last.
 */
public class Renderer {
    private static Object source;
    private static GameImage image;
    private static int transform;

    public static GameImage decodeImage(byte[] data, int offset, int length) {
        ImageHolder holder = new ImageHolder();
        holder.setImage(Image.createImage(data, offset, length));
        return holder;
    }

    // A native sprite keeps the data it was made from.
    public static Object createNative(Object owner, byte[] data) {
        return data;
    }

    public static void setSource(Object nativeSprite) {
        source = nativeSprite;
    }

    public static void setImage(GameImage frame) {
        image = frame;
    }

    public static void setTransform(int value) {
        transform = value;
    }

    public static Object getResult() {
        if (source == null || image == null || transform == 0) {
            return image;
        }
        Image plain = ((ImageHolder) image).image;
        ImageHolder result = new ImageHolder();
        result.setImage(Image.createImage(plain, 0, 0, plain.getWidth(), plain.getHeight(), transform));
        return result;
    }

    // The emulated device keeps one screen mode: nothing reads the mode asked for.
    public static void setScreenMode(int mode) {
    }

    public static void log(String message, int level) {
        PlatformHelper.log(message, level);
    }
}
