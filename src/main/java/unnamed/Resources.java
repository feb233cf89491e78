/*
 * Loads jar resources as bytes, images or 16-bit tables, resolving paths through
 * getResourceAsStream on this class. loadBytes first learns the size with getSize, which reads the
 * whole stream, then opens the resource again to fill an exact-size array, so every load reads the
 * file twice.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's files from the jar. A missing file gives null, or 0 for its size.
 */
public class Resources {
    /**
     * Set by init, or lazily by open on first use.
     */
    private static Class owner;

    public static void init() {
        owner = new Resources().getClass();
    }

    public static byte[] loadBytes(String path) {
        int size = getSize(path);
        // Missing, empty and unreadable files all land here.
        if (size <= 0) {
            return null;
        }
        byte[] data = new byte[size];
        InputStream in = null;
        try {
            in = open(path);
            new DataInputStream(in).readFully(data);
        } catch (Exception e) {
            data = null;
        }
        close(in);
        return data;
    }

    // The size is counted by reading the file through, as CLDC streams need not know it.
    public static int getSize(String path) {
        InputStream in = open(path);
        if (in == null) {
            return 0;
        }
        int size = 0;
        try {
            byte[] buffer = new byte[1024];
            // Counting ends on any read returning 0 or -1.
            for (int n; (n = in.read(buffer)) > 0;) {
                size += n;
            }
        } catch (Exception e) {
            size = 0;
        }
        close(in);
        return size;
    }

    public static GameImage loadImage(String path) {
        byte[] data = loadBytes(path);
        return data == null ? null : Renderer.decodeImage(data, 0, data.length);
    }

    /**
     * Unsigned 16-bit little-endian values; a missing file gives null.
     */
    public static short[] loadShortTable(String path) {
        byte[] data = loadBytes(path);
        if (data == null) {
            return null;
        }
        // An odd trailing byte is dropped: 5 bytes give 2 entries. Bytes 0x34, 0x12 give 0x1234;
        // values from 0x8000 up read negative in a short.
        short[] table = new short[data.length >> 1];
        for (int i = 0; i < table.length; i++) {
            table[i] = (short) (data[i * 2] & 0xFF | (data[i * 2 + 1] & 0xFF) << 8);
        }
        return table;
    }

    private static InputStream open(String path) {
        if (owner == null) {
            init();
        }
        return owner.getResourceAsStream(path);
    }

    private static void close(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
        }
    }
}
