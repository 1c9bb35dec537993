final class SpriteRenderer extends SpriteBase {
    
    private int[] heights;
    
    private int[] widths;
    
    private Canvas atlas;
    
    private int[] offsetX;
    
    private int[] offsetY;
    
    private byte[][] pixels;
    
    SpriteRenderer(Canvas atlas, SpriteMeta meta, SpriteFrame[] frames, int[] widths, int[] heights) {
        super(atlas, meta);
        this.atlas = atlas;
        this.atlas = atlas;
        this.widths = widths;
        this.heights = heights;
        this.pixels = new byte[frames.length][];
        this.offsetY = new int[frames.length];
        this.offsetX = new int[frames.length];
        for (int index = 0; index < frames.length; index++) {
            SpriteFrame frame = frames[index];
            if (frame.alphaMask == null) {
                byte[] src = frame.pixels;
                byte[] dst = this.pixels[index] = new byte[src.length];
                for (int k = 0; k < src.length; k++) {
                    dst[k] = (byte) (src[k] == 0 ? 0 : -1);
                }
            } else {
                this.pixels[index] = frame.alphaMask;
            }
            this.offsetY[index] = frame.offsetY;
            this.offsetX[index] = frame.offsetX;
        }
    }
    
    final void drawSprite(char id, int x, int y, int color, boolean mask) {
        int drawX = x + this.offsetX[id];
        int drawY = y + this.offsetY[id];
        int w = this.widths[id];
        int h = this.heights[id];
        int size = this.atlas.width;
        int index = drawX + drawY * size;
        int srcStart = size - w;
        int srcOffset = 0;
        int srcSkip = 0;
        if (drawY < this.atlas.clipTop) {
            int offset = this.atlas.clipTop - drawY;
            h -= offset;
            drawY = this.atlas.clipTop;
            srcOffset += offset * w;
            index += offset * size;
        }
        if (drawY + h > this.atlas.clipBottom) {
            h -= drawY + h - this.atlas.clipBottom;
        }
        if (drawX < this.atlas.clipLeft) {
            int offset = this.atlas.clipLeft - drawX;
            w -= offset;
            drawX = this.atlas.clipLeft;
            srcOffset += offset;
            index += offset;
            srcSkip += offset;
            srcStart += offset;
        }
        if (drawX + w > this.atlas.clipRight) {
            int overflow = drawX + w - this.atlas.clipRight;
            w -= overflow;
            srcSkip += overflow;
            srcStart += overflow;
        }
        if (w > 0 && h > 0) {
            this.blendRow(this.pixels[id], this.atlas.pixels, color, srcOffset, index, w, h, srcStart, srcSkip);
            return;
        }
    }
    
    final void drawSpriteMasked(char id, int x, int y, int color, boolean mask, RasterSource shader, int rowStart,
                               int colStart) {
        if (shader == null) {
            this.drawSprite(id, x, y, color, mask);
            return;
        }
        int drawX = x + this.offsetX[id];
        int drawY = y + this.offsetY[id];
        int w = this.widths[id];
        int h = this.heights[id];
        int size = this.atlas.width;
        int index = drawX + drawY * size;
        int srcStart = size - w;
        int srcOffset = 0;
        int srcSkip = 0;
        if (drawY < this.atlas.clipTop) {
            int offset = this.atlas.clipTop - drawY;
            h -= offset;
            drawY = this.atlas.clipTop;
            srcOffset += offset * w;
            index += offset * size;
        }
        if (drawY + h > this.atlas.clipBottom) {
            h -= drawY + h - this.atlas.clipBottom;
        }
        if (drawX < this.atlas.clipLeft) {
            int offset = this.atlas.clipLeft - drawX;
            w -= offset;
            drawX = this.atlas.clipLeft;
            srcOffset += offset;
            index += offset;
            srcSkip += offset;
            srcStart += offset;
        }
        if (drawX + w > this.atlas.clipRight) {
            int overflow = drawX + w - this.atlas.clipRight;
            w -= overflow;
            srcSkip += overflow;
            srcStart += overflow;
        }
        if (w > 0 && h > 0) {
            this.blendRowClipped(this.pixels[id], this.atlas.pixels, color, srcOffset, index, w, h, srcStart, srcSkip, drawX, drawY,
                                 this.widths[id], shader, rowStart, colStart);
            return;
        }
    }
    
    private final void blendRow(byte[] data, int[] dst, int color, int index, int offset, int width, int height, int
            srcSize, int dstSize) {
        for (int y = -height; y < 0; y++) {
            for (int x = -width; x < 0; x++) {
                int alpha = data[index++] & 0xff;
                if (alpha != 0) {
                    int tinted = ((color & 0xff00ff) * alpha & ~0xff00ff) + ((color & 0xff00) * alpha & 0xff0000) >> 8;
                    int gray = 0x100 - alpha;
                    int cached = dst[offset];
                    dst[offset++] = tinted + (((cached & 0xff00ff) * gray & ~0xff00ff) + ((cached & 0xff00) * gray &
                                                                                          0xff0000) >> 8);
                } else {
                    offset++;
                }
            }
            offset+= srcSize;
            index+= dstSize;
        }
    }
    
    private final void blendRowClipped(byte[] src, int[] dst, int color, int srcX, int srcY, int w, int h, int dstX,
            int dstY, int x0, int y0, int limit, RasterSource mask, int colIndex, int rowIndex) {
        RasterRegion mapping = (RasterRegion) mask;
        int[] offsets = mapping.rowOffsets;
        int[] lengths = mapping.rowLengths;
        
        // Calculate the left boundary for clipping
        int left = x0 - this.atlas.clipLeft;
        
        // Start at the mask's first row if the glyph begins above it
        int srcRowStart = y0;
        if (rowIndex > srcRowStart) {
            srcRowStart = rowIndex;
            // Jump ahead in both destination and source
            srcY+= (rowIndex - y0) * this.atlas.width;
            srcX+= (rowIndex - y0) * limit;
        }
        
        // Stop at whichever ends first: the mask rows or the glyph rows
        int srcRowEnd = rowIndex + offsets.length < y0 + h ? rowIndex + offsets.length : y0 + h;
        
        // Process each row
        for (int y = srcRowStart; y < srcRowEnd; y++) {
            int rowStart = offsets[y - rowIndex] + colIndex;
            int rowLimit = lengths[y - rowIndex];
            
            // Store original size
            int width = w;
            int gap = left > rowStart ? left - rowStart : rowStart - left;
            if (left > rowStart) {
                if (gap >= rowLimit) {
                    srcX+= w + dstY;
                    srcY+= w + dstX;
                    continue;
                }
                rowLimit-= gap;
            } else {
                if (gap >= w) {
                    srcX+= w + dstY;
                    srcY+= w + dstX;
                    continue;
                }
                srcX+= gap;
                width-= gap;
                srcY+= gap;
            }
            int rowStride = 0;
            if (width < rowLimit) {
                rowLimit = width;
            } else {
                rowStride = width - rowLimit;
            }
            for (int x = -rowLimit; x < 0; x++) {
                int alpha = src[srcX++] & 0xff;
                if (alpha != 0) {
                    int tinted = ((color & 0xff00ff) * alpha & ~0xff00ff) + ((color & 0xff00) * alpha & 0xff0000) >> 8;
                    int gray = 0x100 - alpha;
                    int cached = dst[srcY];
                    dst[srcY++] = tinted + (((cached & 0xff00ff) * gray & ~0xff00ff) + (
                                               (cached & 0xff00) * gray & 0xff0000) >> 8);
                } else {
                    srcY++;
                }
            }
            srcX+= rowStride + dstY;
            srcY+= rowStride + dstX;
        }
    }
}
