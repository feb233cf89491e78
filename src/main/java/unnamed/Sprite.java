/*
 * Loads and draws sprites whose frames are sets of rectangles cut from one or more source images.
 * initSprite picks a loading path by file suffix: font.png and fft.png load a sibling .rff file
 * into a native renderer object, .spr files are split into tagged chunks by parseHeader and
 * indexed by buildFrameTable, and any other path is a single plain image. loadFrames then fills
 * frames[row][column], where each column is a separate PNG file and each row is a copy of that PNG
 * with a replacement palette patched into its PLTE chunk. draw, getFrameWidth and getFrameHeight
 * walk the chunk records located through chunkOffsets and chunkStrides, so they depend on the
 * header parse having succeeded.
 */
package unnamed;

class Sprite {
    /**
     * Indexed [palette row][source image column]; draw takes the column from the low bits of each
     * rectangle's packed size.
     */
    public GameImage[][] frames = null;
    /**
     * Raw .spr or .rff bytes; a non-null value together with a null nativeSprite makes draw and
     * the size methods read rectangle records.
     */
    private byte[] data;
    /**
     * Index of each frame's first rectangle record; a patched frame shares the index of its source
     * frame.
     */
    private short[] frameOffsets;
    /**
     * Data offset of each FRAME_TAGS chunk, or -1 when the chunk is absent; optional chunks are
     * tested with > 0 before use.
     */
    private int[] chunkOffsets;
    /**
     * Bytes per record in each chunk: 2 for byte pairs, 4 for pairs of 16-bit little-endian
     * values.
     */
    private byte[] chunkStrides;
    /**
     * Cached frame widths, built only when chunk 7 is present.
     */
    private short[] frameWidths;
    private int columnCount;
    private int frameCount;
    private int rowCount;
    private Object nativeSprite;

    /**
     * Tags in chunkOffsets order: 0 is the header, 1 holds one byte per frame, 2 lists patched
     * frames, 3 pivots, 4 source positions, 5 packed sizes and 6 draw offsets.
     */
    private static final char[][] FRAME_TAGS = { { 'H', 'D' }, { 'F', 'R' }, { 'F', 'M' }, { 'F', 'b' }, { 'S', 'b' },
            { 'D', 'b' }, { 'O', 'b' }, { 'f', 'H' }, { 'f', 'A' }, { 'f', 'U' } };

    /**
     * Scratch buffer for building resource names, shared by initSprite and loadFrames.
     */
    private static StringBuffer nameBuffer = new StringBuffer(32);

    public Sprite() {
        this.data = null;
        this.frameOffsets = null;
        this.chunkOffsets = null;
        this.chunkStrides = null;
        this.frameWidths = null;
        this.columnCount = 0;
        this.frameCount = 0;
        this.rowCount = 0;
        this.nativeSprite = null;
    }

    /**
     * Drops every reference so the images and bytes can be collected; draw then draws nothing and
     * the size methods need a fresh load.
     */
    public void dispose() {
        if (this.frames != null) {
            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.columnCount; j++) {
                    this.frames[i][j] = null;
                }
                this.frames[i] = null;
            }
        }
        this.frames = null;
        this.data = null;
        this.frameOffsets = null;
        this.chunkOffsets = null;
        this.chunkStrides = null;
        this.frameWidths = null;

        this.nativeSprite = null;

        System.gc();
    }

    /**
     * Loads with a single row and no palettes; returns null when initSprite reports failure.
     */
    public static Sprite load(String path) {
        Sprite sprite = new Sprite();

        if (!initSprite(path, sprite, null, 0, 0, 0, false)) {
            sprite = null;
            System.gc();
        }

        return sprite;
    }

    /**
     * palettes holds the palettes, paletteStart the offset of the first one, colourCount the colour
     * count per palette, and rows how many palette variants to build. Returns null on failure.
     */
    public static Sprite loadFromBytes(String path, byte[] palettes, int paletteStart, int colourCount, int rows, boolean strideInData) {
        // Returns null when initSprite reports failure, including any exception while decoding
        // palette rows.
        Sprite sprite = new Sprite();

        if (!initSprite(path, sprite, palettes, paletteStart, colourCount, rows, strideInData)) {
            sprite = null;
            System.gc();
        }

        return sprite;
    }

    /**
     * Width of the frame's bounding box over all its rectangles, or -1 when the index is no frame's
     * or no columns are loaded. Sprites without rectangle data report the width of their first
     * image.
     */
    public int getFrameWidth(int index) {
        int ret = -1;

        if ((index >= 0) && (index < this.frameCount) && (this.columnCount > 0)) {
            if ((this.data != null) && (this.nativeSprite == null)) {
                if (this.frameWidths != null) {
                    ret = this.frameWidths[index];
                } else {
                    int len = this.data[this.chunkOffsets[1] + index] & 0x1F;

                    int sizePos = this.chunkOffsets[5] + this.frameOffsets[index] * this.chunkStrides[5];
                    int offsetPos = this.chunkOffsets[6] + this.frameOffsets[index] * this.chunkStrides[6];

                    int maxX = 0;
                    int minX = 0;
                    int rectWidth = 0;
                    int rectOffsetX = 0;
                    // Widths are stored doubled with the column flag in bit 0, so >> 1 recovers
                    // them, and offsets are signed. Rectangles at offset -4 with width 10 and at
                    // offset 2 with width 12 give minX -4, maxX 14 and a result of 18.
                    for (int k = 0; k < len; k++) {
                        if (this.chunkStrides[5] == 4) {
                            rectWidth = (this.data[sizePos] & 0xFF | (this.data[sizePos + 1] & 0xFF) << 8) >> 1;
                            if (this.chunkOffsets[6] > 0)
                                rectOffsetX = this.data[offsetPos] & 0xFF | this.data[offsetPos + 1] << 8;
                        } else {
                            rectWidth = (this.data[sizePos] & 0xFF) >> 1;
                            if (this.chunkOffsets[6] > 0) {
                                rectOffsetX = this.data[offsetPos];
                            }
                        }
                        if ((k == 0) || (rectOffsetX < minX))
                            minX = rectOffsetX;
                        if ((k == 0) || (rectOffsetX + rectWidth > maxX)) {
                            maxX = rectOffsetX + rectWidth;
                        }
                        sizePos += this.chunkStrides[5];
                        offsetPos += this.chunkStrides[6];
                    }

                    ret = maxX - minX;
                }
            } else {
                // Plain and native sprites hold a single frame, so the first image's width stands
                // for it.
                ret = this.frames[0][0].getWidth();
            }
        }

        return ret;
    }

    /**
     * Runs the same bounding-box walk as getFrameWidth over the second value of each size and
     * offset record and returns maxY - minY; plain and native sprites report the first image's
     * height.
     */
    public int getFrameHeight(int index) {
        int ret = -1;

        if ((index >= 0) && (index < this.frameCount) && (this.columnCount > 0)) {
            if ((this.data != null) && (this.nativeSprite == null)) {
                int len = this.data[this.chunkOffsets[1] + index] & 0x1F;

                int sizePos = this.chunkOffsets[5] + this.frameOffsets[index] * this.chunkStrides[5];
                int offsetPos = this.chunkOffsets[6] + this.frameOffsets[index] * this.chunkStrides[6];

                int maxY = 0;
                int minY = 0;
                int rectHeight = 0;
                int rectOffsetY = 0;
                for (int k = 0; k < len; k++) {
                    if (this.chunkStrides[4] == 4) {
                        rectHeight = (this.data[sizePos + 2] & 0xFF | (this.data[sizePos + 3] & 0xFF) << 8) >> 1;
                        if (this.chunkOffsets[6] > 0)
                            rectOffsetY = this.data[offsetPos + 2] & 0xFF | this.data[offsetPos + 3] << 8;
                    } else {
                        rectHeight = (this.data[sizePos + 1] & 0xFF) >> 1;
                        if (this.chunkOffsets[6] > 0) {
                            rectOffsetY = this.data[offsetPos + 1];
                        }
                    }
                    if ((k == 0) || (rectOffsetY < minY))
                        minY = rectOffsetY;
                    if ((k == 0) || (rectOffsetY + rectHeight > maxY)) {
                        maxY = rectOffsetY + rectHeight;
                    }
                    sizePos += this.chunkStrides[5];
                    offsetPos += this.chunkStrides[6];
                }

                ret = maxY - minY;
            } else {
                ret = this.frames[0][0].getHeight();
            }
        }

        return ret;
    }

    /**
     * frame picks the rectangle set, row the palette row, and transform the transform for plain
     * images. Anchor bits follow the MIDP Graphics constants: 1 centres and 8 right-aligns
     * horizontally, 2 centres and 32 bottom-aligns vertically.
     */
    public void draw(GraphicsSurface g, int x, int y, int frame, int row, int anchor, int transform) {
        g.getClipX();
        g.getClipY();
        g.getClipWidth();
        g.getClipHeight();

        if ((this.data != null) && (this.nativeSprite == null)) {
            // A frame or row out of range draws nothing for rectangle sprites.
            if ((frame < 0) || (frame >= this.frameCount) || (row < 0) || (row >= this.rowCount)) {
                return;
            }

            if ((anchor & 0x1) != 0)
                x -= (getFrameWidth(frame) >> 1);
            else if ((anchor & 0x8) != 0) {
                x -= getFrameWidth(frame);
            }
            if ((anchor & 0x2) != 0)
                y -= (getFrameHeight(frame) >> 1);
            else if ((anchor & 0x20) != 0) {
                y -= getFrameHeight(frame);
            }

            // Low 5 bits: number of rectangles; bits 7 and 6: mirror flags
            byte frameData = this.data[this.chunkOffsets[1] + frame];
            int len = frameData & 0x1F;
            boolean mirrorX = (frameData >> 7 & 0x1) == 1;
            boolean mirrorY = (frameData >> 6 & 0x1) == 1;
            int mirrorTransform;
            // Transform 2 is the MIDP mirror transform, applied to every rectangle of a frame
            // whose bit 7 is set.
            if (mirrorX)
                mirrorTransform = 2;
            else {
                mirrorTransform = 0;
            }

            // The pivot comes from chunk 3 as unsigned values and is subtracted so the pivot lands
            // on (x, y); without chunk 3 it stays 0.
            int pivotX = 0;
            int pivotY = 0;
            if (this.chunkOffsets[3] > 0) {
                int pivotPos = this.chunkOffsets[3] + frame * this.chunkStrides[3];
                if (this.chunkStrides[3] == 4) {
                    pivotX = this.data[pivotPos] & 0xFF | (this.data[pivotPos + 1] & 0xFF) << 8;
                    pivotY = this.data[pivotPos + 2] & 0xFF | (this.data[pivotPos + 3] & 0xFF) << 8;
                } else {
                    pivotX = this.data[pivotPos] & 0xFF;
                    pivotY = this.data[pivotPos + 1] & 0xFF;
                }
            }

            int firstRect = this.frameOffsets[frame];
            int sourcePos = this.chunkOffsets[4] + firstRect * this.chunkStrides[4];
            int sizePos = this.chunkOffsets[5] + firstRect * this.chunkStrides[5];
            int offsetPos = this.chunkOffsets[6] + firstRect * this.chunkStrides[6];
            int rectOffsetX = 0;
            int rectOffsetY = 0;

            if (this.chunkStrides[4] == 4) {
                for (int k = 0; k < len; k++) {
                    int rectX = this.data[sourcePos] & 0xFF | (this.data[sourcePos + 1] & 0xFF) << 8;
                    int rectY = this.data[sourcePos + 2] & 0xFF | (this.data[sourcePos + 3] & 0xFF) << 8;
                    int packedWidth = this.data[sizePos] & 0xFF | (this.data[sizePos + 1] & 0xFF) << 8;
                    int packedHeight = this.data[sizePos + 2] & 0xFF | (this.data[sizePos + 3] & 0xFF) << 8;
                    if (this.chunkOffsets[6] > 0) {
                        // 16-bit offsets are signed because the high byte is not masked before the
                        // shift.
                        rectOffsetX = this.data[offsetPos] & 0xFF | this.data[offsetPos + 1] << 8;
                        rectOffsetY = this.data[offsetPos + 2] & 0xFF | this.data[offsetPos + 3] << 8;
                    }

                    // The low bits of width and height select the source image column
                    int column = (packedWidth & 0x1) << 1 | packedHeight & 0x1;

                    // A packed width of 21 and a packed height of 30 give column 2, a width of 10
                    // and a height of 15.
                    int rectWidth = packedWidth >> 1;
                    int rectHeight = packedHeight >> 1;
                    int drawX;
                    int drawY;
                    // Mirroring reflects each rectangle about x. With x 100, pivot 8, offset 2 and
                    // width 10, the unmirrored rectangle covers 94 to 104 and the mirrored one 96
                    // to 106.
                    if (mirrorX) {
                        drawX = x - rectWidth - rectOffsetX + pivotX;
                        drawY = y + rectOffsetY - pivotY;
                    } else {
                        drawX = x + rectOffsetX - pivotX;
                        drawY = y + rectOffsetY - pivotY;
                    }
                    // Anchor 20 is top-left in MIDP, so drawX and drawY are the region's
                    // upper-left corner.
                    g.drawRegion(this.frames[row][column], rectX, rectY, rectWidth, rectHeight, mirrorTransform, drawX, drawY, 20);

                    // Each chunk advances by its own stride, so byte and 16-bit chunks stay
                    // aligned with one another.
                    sourcePos += this.chunkStrides[4];
                    sizePos += this.chunkStrides[5];
                    offsetPos += this.chunkStrides[6];
                }
            } else {
                // In byte records, positions and sizes are unsigned while offsets are signed
                // bytes.
                for (int k = 0; k < len; k++) {
                    int rectX = this.data[sourcePos] & 0xFF;
                    int rectY = this.data[sourcePos + 1] & 0xFF;
                    int packedWidth = this.data[sizePos] & 0xFF;
                    int packedHeight = this.data[sizePos + 1] & 0xFF;

                    if (this.chunkOffsets[6] > 0) {
                        rectOffsetX = this.data[offsetPos];
                        rectOffsetY = this.data[offsetPos + 1];
                    }

                    int column = (packedWidth & 0x1) << 1 | packedHeight & 0x1;

                    int rectWidth = packedWidth >> 1;
                    int rectHeight = packedHeight >> 1;
                    int drawX;
                    int drawY;
                    if (mirrorX) {
                        drawX = x - rectWidth - rectOffsetX + pivotX;
                        drawY = y + rectOffsetY - pivotY;
                    } else {
                        drawX = x + rectOffsetX - pivotX;
                        drawY = y + rectOffsetY - pivotY;
                    }
                    g.drawRegion(this.frames[row][column], rectX, rectY, rectWidth, rectHeight, mirrorTransform, drawX, drawY, 20);

                    sourcePos += this.chunkStrides[4];
                    sizePos += this.chunkStrides[5];
                    offsetPos += this.chunkStrides[6];
                }
            }
        } else if ((this.frames != null) && (this.frames[0] != null)) {
            // Plain and native sprites draw their first image whole; a non-zero transform is
            // passed to drawRegion.
            if (transform == 0)
                g.drawImage(this.frames[0][0], x, y, 20);
            else
                g.drawRegion(this.frames[0][0], 0, 0, this.frames[0][0].getWidth(), this.frames[0][0].getHeight(), transform, x, y, 20);
        }
    }

    /**
     * Hands the native object and that row's image to Renderer and returns its result, or null
     * without a native sprite or a valid row. Six-row sprites in modes 5 to 7 use row 1, the only
     * row loadFrames decodes for native six-row sprites in mode 5.
     */
    public Object getFrameSurface(int row) {
        if ((row >= 0) && (row < this.rowCount) && (this.nativeSprite != null)) {
            if ((this.rowCount == 6) && ((GameCanvas.mode == 5) || (GameCanvas.mode == 6) || (GameCanvas.mode == 7))) {
                row = 1;
            }
            Renderer.setSource(this.nativeSprite);
            Renderer.setImage(this.frames[row][0]);
            Renderer.setTransform(0);
            return Renderer.getResult();
        }

        return null;
    }

    /**
     * Chunks start at byte 4, each a 2-byte tag, a 2-byte little-endian length and then the data;
     * returns the data offset, or -1 once the scan passes the end.
     */
    private static int findChunk(byte[] _data, char tag0, char tag1) {
        int pos = 4;
        while (pos < _data.length) {
            if ((_data[pos] == (byte) tag0) && (_data[pos + 1] == (byte) tag1))
                return pos + 4;
            pos += (_data[pos + 2] & 0xFF | (_data[pos + 3] & 0xFF) << 8) + 4;
        }

        return -1;
    }

    /**
     * Unsigned little-endian 16-bit value at off.
     */
    private static int readShort(Sprite spr, int off) {
        return spr.data[off] & 0xFF | (spr.data[off + 1] & 0xFF) << 8;
    }

    private static boolean initSprite(String path, Sprite sprite, byte[] palettes, int paletteStart, int colourCount, int rows, boolean strideInData) {
        boolean ok = false;

        if ((path.endsWith("font.png")) || (path.endsWith("fft.png"))) {
            nameBuffer.setLength(0);
            nameBuffer.append(path);
            // Drops the four-character extension, so a path ending in font.png yields one ending
            // in font.rff.
            nameBuffer.setLength(path.length() - 4);
            nameBuffer.append(".rff");

            sprite.data = Resources.loadBytes(nameBuffer.toString());

            sprite.nativeSprite = Renderer.createNative(null, sprite.data);

            sprite.columnCount = 1;
            sprite.frameCount = 1;
            ok = true;
        } else if (path.endsWith(".spr")) {
            ok = parseHeader(path, sprite);
            if (ok) buildFrameTable(sprite);
        } else {
            sprite.columnCount = 1;
            sprite.frameCount = 1;
            ok = true;
        }

        // Set before loadFrames, which sizes frames from rowCount; with palettes there is one row
        // per palette variant.
        sprite.rowCount = 1;
        if (palettes != null) {
            sprite.rowCount = rows;
        }
        if (ok) {
            ok = loadFrames(path, sprite, null, palettes, paletteStart, colourCount, rows, strideInData);
        }

        return ok;
    }

    // Finds the PNG "PLTE" chunk and returns the offset of its data, or -1
    public static int findPaletteChunk(byte[] _data, int len) {
        // Skips the 8-byte PNG signature. Each chunk is a 4-byte big-endian length, a 4-byte type,
        // the data and a 4-byte CRC, hence the step of chunkLen + 12.
        int pos = 8;
        while (pos < len) {
            int chunkLen = (_data[pos] & 0xFF) << 24 | (_data[pos + 1] & 0xFF) << 16 | (_data[pos + 2] & 0xFF) << 8 | (_data[pos + 3] & 0xFF) << 0;
            if ((_data[pos + 4] == 80) && (_data[pos + 5] == 76) && (_data[pos + 6] == 84) && (_data[pos + 7] == 69))
                return pos + 8;
            pos += chunkLen + 8 + 4;
        }

        return -1;
    }

    // Recomputes the CRC-32 of the PNG chunk whose data starts at writeOffset and stores it after the chunk
    public static int writeCrc(byte[] _data, int writeOffset) {
        // Steps back to the type field, since the CRC covers the 4 type bytes plus the data (hence
        // len + 4); it is then written big-endian directly after the data.
        writeOffset -= 4;
        int len = (_data[writeOffset - 4] & 0xFF) << 24 | (_data[writeOffset - 3] & 0xFF) << 16 | (_data[writeOffset - 2] & 0xFF) << 8 | (_data[writeOffset - 1] & 0xFF) << 0;
        len += 4;
        int crc = -1;
        // Bytewise reflected CRC-32 computed bit by bit without a lookup table; the register
        // starts at -1 and is inverted at the end.
        for (int n = 0; n < len; n++) {
            int c = (byte) (_data[writeOffset + n] & 0xFF ^ crc) & 0xFF;
            for (int k = 0; k < 8; k++) {
                if ((c & 0x1) != 0) {
                    c = -306674912 ^ c >>> 1;
                } else
                    c >>>= 1;
            }
            crc = c ^ crc >>> 8;
        }
        crc ^= -1;
        _data[writeOffset + len] = (byte) (crc >> 24 & 0xFF);
        _data[writeOffset + len + 1] = (byte) (crc >> 16 & 0xFF);
        _data[writeOffset + len + 2] = (byte) (crc >> 8 & 0xFF);
        _data[writeOffset + len + 3] = (byte) (crc >> 0 & 0xFF);
        return crc;
    }

    /**
     * With several columns the name gets a _0 suffix, so hero.spr becomes hero_0.png, and column j
     * rewrites that digit to the character '0' + j. Any exception in the loop makes the method
     * return false, leaving frames partly filled.
     */
    private static boolean loadFrames(String path, Sprite sprite, byte[] fileBytes, byte[] palettes, int paletteStart, int colourCount, int rows, boolean strideInData) {
        boolean ok = true;
        int j = 0;
        int digitPos = 0;
        if (fileBytes == null) {
            nameBuffer.setLength(0);
            nameBuffer.append(path);
            nameBuffer.setLength(path.length() - 4);
            if (sprite.columnCount > 1) {
                nameBuffer.append("_0");
                digitPos = nameBuffer.length() - 1;
            }
            nameBuffer.append(".png");
        } else {
            nameBuffer.setLength(0);
            nameBuffer.append(path);
        }
        // Sized from rowCount and columnCount before any image loads, so slots not reached stay
        // null.
        sprite.frames = new GameImage[sprite.rowCount][sprite.columnCount];
        try {
            while (j < sprite.columnCount) {
                if ((sprite.columnCount > 1) && (fileBytes == null)) {
                    nameBuffer.setCharAt(digitPos, (char) (48 + j));
                }
                // Without palettes each column loads as a single image into row 0.
                if ((palettes == null) && (fileBytes == null)) {
                    sprite.frames[0][j] = Resources.loadImage(nameBuffer.toString());
                } else if ((fileBytes != null) && (palettes == null)) {
                    sprite.frames[0][j] = Renderer.decodeImage(fileBytes, 0, Resources.getSize(path));
                    System.gc();
                } else {
                    // The resource size bounds the PLTE scan and serves as the decode length.
                    int len = Resources.getSize(nameBuffer.toString());

                    byte[] res = fileBytes == null ? Resources.loadBytes(nameBuffer.toString()) : fileBytes;

                    if (res != null) {
                        int offPalette = findPaletteChunk(res, len);
                        byte[] nData = new byte[res.length];
                        System.arraycopy(res, 0, nData, 0, res.length);
                        int paletteStride = 0;

                        // Palettes are colourCount colours of three bytes each, normally packed
                        // back to back. The alternative spacing comes from a 16-bit value at bytes
                        // 4 and 5 of palettes. Example: colourCount = 16 packed gives row 2 its
                        // palette at paletteStart + 96.
                        if (!strideInData)
                            paletteStride = colourCount * 3;
                        else
                            paletteStride = palettes[4] & 0xFF | (palettes[5] & 0xFF) << 8;
                        int palOffset = paletteStart;
                        // Each row gets its own copy of the image with a different palette
                        for (int row = 0; row < rows; ) {
                            System.gc();

                            byte[] rowData = new byte[nData.length];
                            System.arraycopy(nData, 0, rowData, 0, nData.length);

                            // When no PLTE chunk is found, every row decodes the unmodified image.
                            if (offPalette > 0) {
                                for (int k = 0; k < colourCount * 3; k++) {
                                    rowData[k + offPalette] = palettes[k + palOffset];
                                }
                                writeCrc(rowData, offPalette);
                            }

                            // For six-row native sprites in mode 5 only row 1 is decoded and the
                            // other rows stay null, which is why getFrameSurface redirects to row
                            // 1.
                            if ((sprite.rowCount != 6) || ((GameCanvas.mode == 5) && (sprite.nativeSprite != null) && (row == 1)) || (sprite.nativeSprite == null) || (GameCanvas.mode != 5)) {
                                sprite.frames[row][j] = Renderer.decodeImage(rowData, 0, len);
                                System.gc();
                                sprite.frames[row][j].getWidth();
                            }
                            row++;
                            palOffset += paletteStride;
                        }

                        System.gc();
                    }
                }

                j++;
            }
        } catch (Exception e) {
            ok = false;
        }

        return ok;
    }

    /**
     * Returns true once the file loads, even if chunks are missing. columnCount comes from byte 4
     * of the header chunk and stays 0 without a header, which makes the size methods return -1.
     */
    private static boolean parseHeader(String path, Sprite sprite) {
        boolean ok = false;
        sprite.data = Resources.loadBytes(path);
        if (sprite.data != null) {
            sprite.chunkOffsets = new int[10];
            sprite.chunkStrides = new byte[10];

            for (int i = 0; i < 10; i++) {
                sprite.chunkOffsets[i] = findChunk(sprite.data, FRAME_TAGS[i][0], FRAME_TAGS[i][1]);
                sprite.chunkStrides[i] = 2;

                // A missing byte-sized chunk may be stored with 16-bit values instead
                if ((FRAME_TAGS[i][1] == 'b') && (sprite.chunkOffsets[i] == -1)) {
                    sprite.chunkOffsets[i] = findChunk(sprite.data, FRAME_TAGS[i][0], 's');
                    sprite.chunkStrides[i] = 4;
                }
            }
            ok = true;
            if (sprite.chunkOffsets[0] > 0) {
                sprite.columnCount = sprite.data[sprite.chunkOffsets[0] + 4] & 0xFF;
            }
        }

        return ok;
    }

    /**
     * Header bytes 0 to 3 hold the frame and patch counts. Unpatched frames get running offsets
     * into the rectangle records, and patch entries are (frame, source) pairs of 16-bit values
     * read in order, so the first loop matches them only when they are sorted by frame. Rectangle
     * counts 3, 2 and 4 with patch (1, 0) give offsets 0 and 3 for frames 0 and 2, then frame 1
     * takes 0.
     */
    private static void buildFrameTable(Sprite sprite) {
        int frameCount = readShort(sprite, sprite.chunkOffsets[0]);
        int patchCount = readShort(sprite, sprite.chunkOffsets[0] + 2);

        sprite.frameCount = frameCount;
        sprite.frameOffsets = new short[frameCount];

        int offset = 0;
        int frameBytePos = sprite.chunkOffsets[1];
        int patchPos = sprite.chunkOffsets[2];
        for (int n = 0; n < frameCount; n++) {
            if ((patchCount > 0) && (readShort(sprite, patchPos) == n)) {
                patchPos += 4;
            } else {
                sprite.frameOffsets[n] = (short) offset;
                offset += sprite.data[frameBytePos] & 0x1F;
            }

            // The frame byte advances for patched frames too, keeping it aligned with n.
            frameBytePos++;
        }

        // Patched frames reuse the rectangles of another frame
        patchPos = sprite.chunkOffsets[2];
        for (int n = 0; n < patchCount; n++) {
            sprite.frameOffsets[readShort(sprite, patchPos)] = sprite.frameOffsets[readShort(sprite, patchPos + 2)];
            patchPos += 4;
        }

        // The cache is filled while frameWidths is still null, so getFrameWidth measures the
        // rectangles; later calls answer from the cache.
        if (sprite.chunkOffsets[7] > 0) {
            short[] widths = new short[frameCount];
            for (int n = 0; n < frameCount; ) {
                widths[n] = (short) sprite.getFrameWidth(n);

                n++;
            }
            sprite.frameWidths = widths;
        }
    }
}
