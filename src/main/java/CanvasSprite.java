/**
 * Draws an ARGB sprite onto the inherited surface. Every path ends in put, which writes
 * surface.pixels after shadePixel has adjusted the texel. drawArea scales the sprite into an
 * axis-aligned rectangle, while drawQuadRows reads texels through fixed-point u and v taken from
 * inherited stepping fields that must be set before it runs. Optional rowOffsets and rowLengths
 * limit drawing to per-row spans through covers.
 */
final class CanvasSprite extends TextureTriangleRenderer {
    int[] pixels;

    CanvasSprite(Canvas canvas, int[] argbPixels, int width, int height) {
        super(canvas, width, height);
        this.pixels = argbPixels;
    }

    /**
     * Tints the sprite by colour (shade 0) and scales it into the given rectangle.
     */
    final void drawRect(int x, int y, int width, int height, int colour, int mode) {
        drawRectFull(x, y, width, height, 0, colour, mode, 1);
    }

    /**
     * Draws the sprite unscaled at its full size, with the texel unchanged and mode as the blend.
     */
    final void fillSpan(int x, int y, int mode) {
        drawPixelRow(x, y, 1, 0, mode);
    }

    final void drawPixelRow(int x, int y, int shade, int colour, int blend) {
        drawArea(x, y, getWidth(), getHeight(), shade, colour, blend, null, null, 0, 0);
    }

    /**
     * mask must be a RasterRegion or the cast throws ClassCastException; mask rows are offset by
     * maskY and columns by maskX.
     */
    final void drawTextured(int x, int y, RasterSource mask, int maskX, int maskY) {
        RasterRegion region = (RasterRegion) mask;
        drawArea(x, y, getWidth(), getHeight(), 1, 0, 1, region.rowOffsets, region.rowLengths, maskX, maskY);
    }

    final void drawRectFull(int x, int y, int width, int height, int shade, int colour, int blend, int alpha) {
        drawArea(x, y, width, height, shade, colour, blend, null, null, 0, 0);
    }

    /**
     * Replaces the top byte of colour with alpha, e.g. alpha 128 and colour 0xff336699 give
     * 0x80336699.
     */
    final void drawRectFullAlpha(int alpha, int x, int y, int width, int height, int shade, int colour, int blend, int filter) {
        drawRectFull(x, y, width, height, shade, colour & 0xffffff | alpha << 24, blend, filter);
    }

    /**
     * mode, not blend, reaches drawRectFull as the blend choice.
     */
    final void drawRectBlended(int mode, int x, int y, int width, int height, int shade, int colour, int blend, int filter) {
        drawRectFull(x, y, width, height, shade, colour, mode, filter);
    }

    final void drawSolid(int shade, int blend) {
        drawQuadRows(shade, blend, null, null, 0, 0);
    }

    // drawTexturedQuad passes the box's first column and its end row, both less the mask position;
    // clipY is minus the box's row count
    final void mapTable(int[] rowOffsets, int[] rowLengths, int maskColumn, int maskRowEnd) {
        drawQuadRows(1, 1, rowOffsets, rowLengths, maskColumn - surface.clipLeft, maskRowEnd + clipY);
    }

    // Scales the sprite with its insets onto the rectangle; mask columns count from the clip's left edge.
    private final void drawArea(int x, int y, int areaWidth, int areaHeight, int shade, int colour, int blend,
            int[] rowOffsets, int[] rowLengths, int maskX, int maskY) {
        int fullWidth = getWidth();
        int fullHeight = getHeight();
        for (int row = Math.max(y, surface.clipTop); row < Math.min(y + areaHeight, surface.clipBottom); row++) {
            // Maps the screen row onto the scale of getHeight() and then subtracts insetTop:
            // height 20 drawn 40 tall with insetTop 2 maps row offset 10 to 10 * 20 / 40 - 2 = 3.
            // Rows outside 0 to height-1 are skipped, and a zero or negative areaHeight runs no
            // rows, so there is no division by zero.
            int sourceY = (row - y) * fullHeight / areaHeight - insetTop;
            if (sourceY < 0 || sourceY >= height) {
                continue;
            }
            for (int column = Math.max(x, surface.clipLeft); column < Math.min(x + areaWidth, surface.clipRight); column++) {
                int sourceX = (column - x) * fullWidth / areaWidth - insetLeft;
                if (sourceX >= 0 && sourceX < width && (rowOffsets == null
                        || covers(rowOffsets, rowLengths, column - surface.clipLeft - maskX, row - maskY))) {
                    put(column + row * surface.width, shadePixel(pixels[sourceX + sourceY * width], shade, colour), blend);
                }
            }
        }
    }

    // Walks the clipped bounding box of the rotated quad with the stepping clipTriangle set up.
    private final void drawQuadRows(int shade, int blend, int[] rowOffsets, int[] rowLengths, int maskColumn, int maskRow) {
        // clipY and spanCoordW are used negated as the row and column counts. u and v carry 12
        // fractional bits, and each column adds stepUx, so a start of 0x3000 with a step of 0x800
        // reads texel columns 3, 3, 4, 4. Negative coordinates are rejected before shifting, and
        // writes use bufferIndex and rowStride with no clip test here.
        for (int row = 0; row < -clipY; row++) {
            int u = startU + dudxOff + row * stepUy;
            int v = startV + dvdxOff + row * stepVy;
            for (int column = 0; column < -spanCoordW; column++, u += stepUx, v += stepVx) {
                if (u >= 0 && v >= 0 && u >> 12 < width && v >> 12 < height
                        && (rowOffsets == null || covers(rowOffsets, rowLengths, maskColumn + column, maskRow + row))) {
                    put(bufferIndex + row * rowStride + column, shadePixel(pixels[(u >> 12) + (v >> 12) * width], shade, lastColor), blend);
                }
            }
        }
    }

    private static boolean covers(int[] rowOffsets, int[] rowLengths, int column, int row) {
        // A row outside the table is never covered; otherwise the column must fall in [offset,
        // offset + length).
        return row >= 0 && row < rowOffsets.length && column >= rowOffsets[row] && column < rowOffsets[row] + rowLengths[row];
    }

    // shade 0 tints by colour (alpha included), 1 keeps the texel, 2 mixes towards colour by its alpha,
    // 3 scales the texel's alpha by colour's alpha
    private static int shadePixel(int texel, int shade, int colour) {
        int alpha = texel >>> 24;
        int colourAlpha = colour >>> 24;
        // Shade 0 with texel 0xff808080 and colour 0x80ff0000 gives 0x80800000. For shade 2, a
        // colour alpha of 255 keeps the texel's RGB and 0 gives colour's RGB. Any shade other than
        // 0, 2 or 3 returns the texel.
        if (shade == 0) {
            return (alpha * colourAlpha / 255) << 24 | channel(texel, colour, 16) << 16 | channel(texel, colour, 8) << 8 | channel(texel, colour, 0);
        } else if (shade == 2) {
            return alpha << 24 | Canvas.blend(colour, texel, colourAlpha) & 0xffffff;
        } else if (shade == 3) {
            return (alpha * colourAlpha / 255) << 24 | texel & 0xffffff;
        }
        return texel;
    }

    private static int channel(int texel, int colour, int shift) {
        // Multiplies two 8-bit channels and scales back to 0 to 255, so 255 keeps the other value,
        // 0 zeroes it, and 128 times 128 gives 64.
        return (texel >> shift & 255) * (colour >> shift & 255) / 255;
    }

    // blend 0 replaces, 1 blends by the pixel's alpha, 2 adds, 3 multiplies; clear pixels are skipped
    private final void put(int index, int colour, int blend) {
        int alpha = colour >>> 24;
        int[] target = surface.pixels;
        if (alpha == 0) {
            return;
        } else if (blend == 0 || blend == 1 && alpha == 255) {
            target[index] = colour;
        } else if (blend == 1) {
            target[index] = Canvas.blend(target[index], colour, alpha);
        } else if (blend == 2) {
            // Scales colour by its own alpha over black, then adds it with saturation while
            // keeping the target alpha.
            target[index] = Canvas.add(target[index], Canvas.blend(0, colour, alpha));
        } else {
            // A blend above 2 or below 0 multiplies the channels and keeps the target alpha, e.g.
            // 0x804020 times 0x808080 gives 0x402010.
            target[index] = target[index] & 0xff000000 | channel(target[index], colour, 16) << 16
                    | channel(target[index], colour, 8) << 8 | channel(target[index], colour, 0);
        }
    }
}
