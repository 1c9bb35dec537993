/**
 * Draws glyphs in software into a Canvas's int pixel array. The constructor turns each frame into
 * one alpha byte per pixel, reusing the frame's alpha mask when present and otherwise mapping
 * palette index 0 to 0 and any other index to 255. drawSprite clips the glyph rectangle against
 * the canvas clip bounds and alpha-blends one colour into the pixels. drawSpriteMasked does the
 * same, but also limits each row to a span read from a RasterRegion. Widths and heights come from
 * the caller and, like offsets and pixels, are indexed by the glyph char.
 */
final class SpriteRenderer extends SpriteBase {
    
    private int[] heights;
    
    private int[] widths;
    
    private Canvas canvas;
    
    private int[] offsetX;
    
    private int[] offsetY;
    
    private byte[][] pixels;
    
    SpriteRenderer(Canvas canvas, SpriteMeta meta, SpriteFrame[] frames, int[] widths, int[] heights) {
        super(canvas, meta);
        this.canvas = canvas;
        this.canvas = canvas;
        this.widths = widths;
        this.heights = heights;
        this.pixels = new byte[frames.length][];
        this.offsetY = new int[frames.length];
        this.offsetX = new int[frames.length];
        for (int index = 0; index < frames.length; index++) {
            SpriteFrame frame = frames[index];
            // A nonzero palette index becomes fully opaque (byte -1, i.e. 0xFF) and index 0
            // becomes transparent.
            if (frame.alphaMask == null) {
                byte[] src = frame.pixels;
                byte[] dst = this.pixels[index] = new byte[src.length];
                for (int k = 0; k < src.length; k++) {
                    dst[k] = (byte) (src[k] == 0 ? 0 : -1);
                }
            } else {
                // An existing alpha mask is stored by reference, not copied.
                this.pixels[index] = frame.alphaMask;
            }
            this.offsetY[index] = frame.offsetY;
            this.offsetX[index] = frame.offsetX;
        }
    }
    
    final void drawSprite(char index, int x, int y, int color, boolean solidColour) {
        int drawX = x + this.offsetX[index];
        int drawY = y + this.offsetY[index];
        int w = this.widths[index];
        int h = this.heights[index];
        int stride = this.canvas.width;
        // destIndex is the canvas index of the glyph's top-left pixel; destStep skips from a row's
        // end to the next row's start.
        int destIndex = drawX + drawY * stride;
        int destStep = stride - w;
        int srcIndex = 0;
        int srcStep = 0;
        // Top clipping drops whole rows; e.g. drawY three rows above clipTop cuts h by 3 and skips
        // 3 * w source bytes and 3 * stride canvas pixels.
        if (drawY < this.canvas.clipTop) {
            int clipped = this.canvas.clipTop - drawY;
            h -= clipped;
            drawY = this.canvas.clipTop;
            srcIndex += clipped * w;
            destIndex += clipped * stride;
        }
        // Bottom clipping only shortens h, since the dropped rows come last.
        if (drawY + h > this.canvas.clipBottom) {
            h -= drawY + h - this.canvas.clipBottom;
        }
        // Left clipping moves both start indices and adds the cut to both steps, so each row still
        // advances by the full row; e.g. w 10 cut by 2 draws 8, and the source moves 8 + srcStep 2
        // = 10.
        if (drawX < this.canvas.clipLeft) {
            int clipped = this.canvas.clipLeft - drawX;
            w -= clipped;
            drawX = this.canvas.clipLeft;
            srcIndex += clipped;
            destIndex += clipped;
            srcStep += clipped;
            destStep += clipped;
        }
        // Right clipping leaves the start alone and only grows the steps by the columns cut off
        // the row end.
        if (drawX + w > this.canvas.clipRight) {
            int clipped = drawX + w - this.canvas.clipRight;
            w -= clipped;
            srcStep += clipped;
            destStep += clipped;
        }
        // A glyph that is fully clipped ends with w or h at zero or below and draws nothing.
        if (w > 0 && h > 0) {
            this.blendRow(this.pixels[index], this.canvas.pixels, color, srcIndex, destIndex, w, h, destStep, srcStep);
            return;
        }
    }
    
    final void drawSpriteMasked(char index, int x, int y, int color, boolean solidColour, RasterSource source, int regionX,
                               int regionY) {
        // A null source falls back to the unmasked draw.
        if (source == null) {
            this.drawSprite(index, x, y, color, solidColour);
            return;
        }
        int drawX = x + this.offsetX[index];
        int drawY = y + this.offsetY[index];
        int w = this.widths[index];
        int h = this.heights[index];
        int stride = this.canvas.width;
        int destIndex = drawX + drawY * stride;
        int destStep = stride - w;
        int srcIndex = 0;
        int srcStep = 0;
        if (drawY < this.canvas.clipTop) {
            int clipped = this.canvas.clipTop - drawY;
            h -= clipped;
            drawY = this.canvas.clipTop;
            srcIndex += clipped * w;
            destIndex += clipped * stride;
        }
        if (drawY + h > this.canvas.clipBottom) {
            h -= drawY + h - this.canvas.clipBottom;
        }
        if (drawX < this.canvas.clipLeft) {
            int clipped = this.canvas.clipLeft - drawX;
            w -= clipped;
            drawX = this.canvas.clipLeft;
            srcIndex += clipped;
            destIndex += clipped;
            srcStep += clipped;
            destStep += clipped;
        }
        if (drawX + w > this.canvas.clipRight) {
            int clipped = drawX + w - this.canvas.clipRight;
            w -= clipped;
            srcStep += clipped;
            destStep += clipped;
        }
        if (w > 0 && h > 0) {
            this.blendRowClipped(this.pixels[index], this.canvas.pixels, color, srcIndex, destIndex, w, h, destStep, srcStep, drawX, drawY,
                                 this.widths[index], source, regionX, regionY);
            return;
        }
    }
    
    private final void blendRow(byte[] alphaMask, int[] dest, int color, int srcIndex, int destIndex, int width, int height, int
            destStep, int srcStep) {
        for (int row = -height; row < 0; row++) {
            for (int column = -width; column < 0; column++) {
                int alpha = alphaMask[srcIndex++] & 0xff;
                if (alpha != 0) {
                    // Red and blue (mask 0xff00ff) and green are scaled by alpha separately so
                    // channels do not overflow into each other; + binds before >>, so the sum is
                    // shifted. E.g. blue 0xFF at alpha 128 gives 0x7F00 >> 8 = 0x7F.
                    int tinted = ((color & 0xff00ff) * alpha & ~0xff00ff) + ((color & 0xff00) * alpha & 0xff0000) >> 8;
                    // The existing pixel gets the remaining weight 256 - alpha; e.g. an existing
                    // blue 0xFF at alpha 128 adds 0x7F, giving 0xFE.
                    int inverseAlpha = 0x100 - alpha;
                    int existing = dest[destIndex];
                    dest[destIndex++] = tinted + (((existing & 0xff00ff) * inverseAlpha & ~0xff00ff) + ((existing & 0xff00) * inverseAlpha &
                                                                                          0xff0000) >> 8);
                } else {
                    // Zero alpha leaves the canvas pixel untouched but still moves to the next
                    // one.
                    destIndex++;
                }
            }
            // After each row both indices jump past the clipped columns to the next row start.
            destIndex+= destStep;
            srcIndex+= srcStep;
        }
    }
    
    private final void blendRowClipped(byte[] alphaMask, int[] dest, int color, int srcIndex, int destIndex, int width, int height, int destStep,
            int srcStep, int x, int y, int spriteWidth, RasterSource source, int regionX, int regionY) {
        RasterRegion region = (RasterRegion) source;
        int[] rowStarts = region.rowOffsets;
        int[] rowWidths = region.rowLengths;
        
        // Calculate the left boundary for clipping
        int left = x - this.canvas.clipLeft;
        
        // Start at the mask's first row if the glyph begins above it
        int startRow = y;
        if (regionY > startRow) {
            startRow = regionY;
            // Jump ahead in both destination and source
            destIndex+= (regionY - y) * this.canvas.width;
            srcIndex+= (regionY - y) * spriteWidth;
        }
        
        // Stop at whichever ends first: the mask rows or the glyph rows
        int endRow = regionY + rowStarts.length < y + height ? regionY + rowStarts.length : y + height;
        
        // Process each row
        for (int row = startRow; row < endRow; row++) {
            // Row spans are stored relative to the mask, so the start is shifted by regionX and
            // the row is found by row - regionY.
            int rowStart = rowStarts[row - regionY] + regionX;
            int rowWidth = rowWidths[row - regionY];
            
            // Store original size
            int remaining = width;
            // skip is the distance between the span start and left, whichever of the two comes
            // first.
            int skip = left > rowStart ? left - rowStart : rowStart - left;
            // The span starts before left: if skip covers the whole span it ends before the glyph
            // and the row is skipped, otherwise the span is shortened by skip.
            if (left > rowStart) {
                if (skip >= rowWidth) {
                    srcIndex+= width + srcStep;
                    destIndex+= width + destStep;
                    continue;
                }
                rowWidth-= skip;
            } else {
                // The span starts inside the glyph: if skip is at least the width it starts past
                // the glyph end and the row is skipped, otherwise the first skip columns are
                // passed over.
                if (skip >= width) {
                    srcIndex+= width + srcStep;
                    destIndex+= width + destStep;
                    continue;
                }
                srcIndex+= skip;
                remaining-= skip;
                destIndex+= skip;
            }
            int trailing = 0;
            // The drawn count is the shorter of the span and the remaining columns, and the rest
            // of the row becomes trailing. Each row thus consumes exactly width + step, e.g. width
            // 10, skip 3, span 4 gives 3 + 4 + 3.
            if (remaining < rowWidth) {
                rowWidth = remaining;
            } else {
                trailing = remaining - rowWidth;
            }
            for (int column = -rowWidth; column < 0; column++) {
                int alpha = alphaMask[srcIndex++] & 0xff;
                if (alpha != 0) {
                    int tinted = ((color & 0xff00ff) * alpha & ~0xff00ff) + ((color & 0xff00) * alpha & 0xff0000) >> 8;
                    int inverseAlpha = 0x100 - alpha;
                    int existing = dest[destIndex];
                    dest[destIndex++] = tinted + (((existing & 0xff00ff) * inverseAlpha & ~0xff00ff) + (
                                               (existing & 0xff00) * inverseAlpha & 0xff0000) >> 8);
                } else {
                    destIndex++;
                }
            }
            // Jumps past the undrawn tail and the clipped columns, so the next row starts where it
            // should.
            srcIndex+= trailing + srcStep;
            destIndex+= trailing + destStep;
        }
    }
}
