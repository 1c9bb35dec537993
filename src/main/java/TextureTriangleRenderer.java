/**
 * Draws a texture of width by height texels, with optional insets, onto a parallelogram given by
 * three screen corners, through a Canvas. clipTriangle places the core texture inside the given
 * corners, clips the parallelogram's bounding box to the surface clip and leaves 12-bit
 * fixed-point texture steps and start values in static fields. drawTexturedQuad and
 * drawRotatedQuad call it first and then pass the work to the abstract mapTable or drawSolid.
 * drawRectFullEx tiles the whole inset-sized image over a rectangle. The stepping state is static,
 * so every instance shares it and each call overwrites it.
 */
abstract class TextureTriangleRenderer extends SpriteCanvas {

    int insetLeft;
    int insetTop;
    int insetRight;
    int insetBottom;
    int width;
    int height;
    Canvas surface;
    private int[] savedClip;

    /**
     * Returns the core texture width, without the insets that getWidth adds.
     */
    final int getStride() {
        return width;
    }

    final int getDepth() {
        return height;
    }

    // Widens the quad by the insets, clips its bounds to the canvas and sets up the
    // texture stepping; returns false when nothing is left to draw.
    private final boolean clipTriangle(float x0, float y0, float x1, float y1,
                                       float x2, float y2) {
        // The size including insets; a 32-texel width with insets of 2 on each side gives 36.
        int fullWidth = insetLeft + width + insetRight;
        int fullHeight = insetTop + height + insetBottom;
        // The given corners are taken to span the full inset size. Each corner is moved inward by
        // its insets along the u edge (corner 0 to 1) and the v edge (corner 0 to 2). With x0 = 0,
        // x1 = 36, fullWidth 36 and insets of 2, dxu is 1, so x0 becomes 2 and x1 becomes 34.
        if (fullWidth != width || fullHeight != height) {
            float dxu = (x1 - x0) / fullWidth;
            float dyu = (y1 - y0) / fullWidth;
            float dxv = (x2 - x0) / fullHeight;
            float dyv = (y2 - y0) / fullHeight;
            float topShiftX = dxv * insetTop;
            float topShiftY = dyv * insetTop;
            float leftShiftX = dxu * insetLeft;
            float leftShiftY = dyu * insetLeft;
            float rightShiftX = -dxu * insetRight;
            float rightShiftY = -dyu * insetRight;
            float bottomShiftX = -dxv * insetBottom;
            float bottomShiftY = -dyv * insetBottom;
            x0 += leftShiftX + topShiftX;
            y0 += leftShiftY + topShiftY;
            x1 += rightShiftX + topShiftX;
            y1 += rightShiftY + topShiftY;
            x2 += leftShiftX + bottomShiftX;
            y2 += leftShiftY + bottomShiftY;
        }
        // Completes the parallelogram with the fourth corner, opposite corner 0: x0 = 0, x1 = 10
        // and x2 = 0 give x3 = 10.
        float x3 = x2 + (x1 - x0);
        float y3 = y1 + (y2 - y0);
        // The bounding box covers all four corners, since the parallelogram can be rotated any
        // way.
        float minX;
        float maxX;
        if (x0 < x1) {
            minX = x0;
            maxX = x1;
        } else {
            minX = x1;
            maxX = x0;
        }
        if (x2 < minX) {
            minX = x2;
        }
        if (x3 < minX) {
            minX = x3;
        }
        if (x2 > maxX) {
            maxX = x2;
        }
        if (x3 > maxX) {
            maxX = x3;
        }
        float minY;
        float maxY;
        if (y0 < y1) {
            minY = y0;
            maxY = y1;
        } else {
            minY = y1;
            maxY = y0;
        }
        if (y2 < minY) {
            minY = y2;
        }
        if (y3 < minY) {
            minY = y3;
        }
        if (y2 > maxY) {
            maxY = y2;
        }
        if (y3 > maxY) {
            maxY = y3;
        }
        // Clamps the box to the surface's current clip rectangle.
        if (minX < surface.clipLeft) {
            minX = surface.clipLeft;
        }
        if (maxX > surface.clipRight) {
            maxX = surface.clipRight;
        }
        if (minY < surface.clipTop) {
            minY = surface.clipTop;
        }
        if (maxY > surface.clipBottom) {
            maxY = surface.clipBottom;
        }
        // An empty or inverted box, whether from the clip or from a degenerate quad, returns
        // before any division by the determinants.
        if (minX - maxX >= 0) {
            return false;
        } else if (minY - maxY >= 0) {
            return false;
        } else {
            rowStride = surface.width;
            // Index of the clipped box's top-left pixel in the row-major surface buffer.
            bufferIndex = (int) ((int) minY * rowStride + minX);
            // Cross products of the two edges. det2 is always -det1, so a quad with zero area
            // makes both zero.
            float det1 = (x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0);
            float det2 = (x2 - x0) * (y1 - y0) - (y2 - y0) * (x1 - x0);
            // Texel steps per screen pixel in 12-bit fixed point, where 4096 stands for one texel
            // per pixel, scaled by the core texture size.
            stepUx = (int) (((y2 - y0) * 4096.0F * width) / det1);
            stepVx = (int) (((y1 - y0) * 4096.0F * height) / det2);
            stepUy = (int) (((x2 - x0) * 4096.0F * width) / det2);
            stepVy = (int) (((x1 - x0) * 4096.0F * height) / det1);
            // Offset of the box's top-left pixel centre (the +8) from the quad's centre, in
            // sixteenths of a pixel.
            originU = (int) (minX * 16.0F + 8.0F - (
                    (x0 + x1 + x2 + x3) / 4.0F) * 16.0F);
            originV = (int) (minY * 16.0F + 8.0F - (
                    (y0 + y1 + y2 + y3) / 4.0F) * 16.0F);
            // Starts sampling at the texture centre, width / 2 in 12-bit fixed point (32 gives
            // 65536), plus the offset from the box's top row. The >> 4 removes the sixteenth-pixel
            // scale.
            startU = (width >> 1 << 12) + (originV * stepUy >> 4);
            startV = (height >> 1 << 12) + (originV * stepVy >> 4);
            dudxOff = originU * stepUx >> 4;
            dvdxOff = originU * stepVx >> 4;
            boxLeft = (int) minX;
            // Stored as negative extents (min - max); minX 10 and maxX 30 give -20.
            spanCoordW = (int) (minX - maxX);
            boxTop = (int) minY;
            clipY = (int) (minY - maxY);
            return true;
        }
    }

    TextureTriangleRenderer(Canvas surface, int width, int height) {
        this.surface = surface;
        this.width = width;
        this.height = height;
    }

    final void setInsets(int left, int top, int right, int bottom) {
        this.insetLeft = left;
        this.insetTop = top;
        this.insetRight = right;
        this.insetBottom = bottom;
    }

    abstract void drawPixelRow(int x, int y, int shade, int color,
                               int blend);

    final int getHeight() {
        return insetTop + height + insetBottom;
    }

    final int getWidth() {
        return insetLeft + width + insetRight;
    }

    /**
     * Covers the rectangle with copies of the inset-sized image, rounding the copy count up: 100
     * pixels with a tile 36 wide gives 3 columns. The last column is cut off by narrowing the
     * clip's right and bottom edges to the rectangle. Throws IllegalStateException while the
     * surface is locked.
     */
    final void drawRectFullEx(int x, int y, int width, int height, int shade,
                              int color, int blend) {
        if (surface.isLocked()) {
            throw new IllegalStateException();
        } else {
            // Allocated on first use and then reused by this instance to save and restore the
            // caller's clip.
            if (savedClip == null) {
                savedClip = new int[4];
            }
            surface.getClip(savedClip);
            surface.setClip(surface.clipLeft, surface.clipTop, Math.min(surface.clipRight, x + width), Math.min(surface.clipBottom, y + height));
            int tileWidth = getWidth();
            int tileHeight = getHeight();
            int tilesX = (width + tileWidth - 1) / tileWidth;
            int tilesY = (height + tileHeight - 1) / tileHeight;
            for (int row = 0; row < tilesY; ++row) {
                int rowY = row * tileHeight;
                for (int col = 0; col < tilesX; ++col) {
                    int colX = col * tileWidth;
                    drawPixelRow(x + colX, y + rowY, shade, color, blend);
                }
            }
            surface.setClip(savedClip[0], savedClip[1], savedClip[2],
                                savedClip[3]);
        }
    }

    final void drawTexturedQuad(float x0, float y0, float x1, float y1,
                                float x2, float y2, int shade, RasterSource mask,
                                int maskX, int maskY) {
        if (surface.isLocked()) {
            throw new IllegalStateException();
        } else if (!clipTriangle(x0, y0, x1, y1, x2, y2)) {
            return;
        }
        // The mask has to be a RasterRegion, or the cast throws. Its row tables are passed with
        // the box offset from the mask position.
        RasterRegion region = (RasterRegion) mask;
        mapTable(region.rowOffsets, region.rowLengths, boxLeft - maskX, -maskY - (clipY - boxTop));
    }

    final void drawRotatedQuad(float x0, float y0, float x1, float y1, float x2,
                               float y2, int shade, int color, int blend, int alpha) {
        if (surface.isLocked()) {
            throw new IllegalStateException();
        } else if (!clipTriangle(x0, y0, x1, y1, x2, y2)) {
            return;
        }
        // Channel values are precomputed once per call for the drawSolid mode. For colour
        // 0x80FF0000, srcAlpha is 128 and dstAlpha is 128.
        lastColor = color;
        if (shade != 1) {
            srcAlpha = color >>> 24;
            dstAlpha = 256 - srcAlpha;
            if (shade == 0) {
                redChannel = (color & 16711680) >> 16;
                greenChannel = (color & '\uff00') >> 8;
                blueChannel = color & 255;
            }
        }
        if (shade == 2) {
            blendAlpha = color >>> 24;
            blendAlphaInv = 256 - blendAlpha;
            // colour scaled by the inverse alpha, red and blue in one multiply
            blendedColor = (
                    (color & 16711935) * blendAlphaInv & -16711936 |
                    (color & '\uff00') * blendAlphaInv & 16711680
            ) >>> 8;
        }
        // Only shade values 0 to 3 with blend values 0 to 2 reach drawSolid. Any other combination
        // returns without drawing.
        if (shade == 1) {
            if (blend == 0) {
                drawSolid(1, 0);
            } else if (blend == 1) {
                drawSolid(1, 1);
            } else if (blend == 2) {
                drawSolid(1, 2);
            }
        } else if (shade == 0) {
            if (blend == 0) {
                drawSolid(0, 0);
            } else if (blend == 1) {
                drawSolid(0, 1);
            } else if (blend == 2) {
                drawSolid(0, 2);
            }
        } else if (shade == 3) {
            if (blend == 0) {
                drawSolid(3, 0);
            } else if (blend == 1) {
                drawSolid(3, 1);
            } else if (blend == 2) {
                drawSolid(3, 2);
            }
        } else if (shade == 2) {
            if (blend == 0) {
                drawSolid(2, 0);
            } else if (blend == 1) {
                drawSolid(2, 1);
            } else if (blend == 2) {
                drawSolid(2, 2);
            }
        }
    }

    abstract void drawSolid(int shade, int blend);

    abstract void drawTextured(int x, int y, RasterSource mask, int maskX, int maskY);

    abstract void drawRectFull(int x, int y, int width, int height, int shade, int color, int blend, int alpha);

    abstract void drawRectFullAlpha(int alpha, int x, int y, int width, int height, int shade, int color, int blend, int filter);

    abstract void drawRectBlended(int mode, int x, int y, int width, int height, int shade, int color, int blend, int filter);

    /**
     * The array needs at least four elements. It receives left, top, right, bottom, the same order
     * setInsets takes.
     */
    final void getInsets(int[] insets) {
        insets[0] = insetLeft;
        insets[1] = insetTop;
        insets[2] = insetRight;
        insets[3] = insetBottom;
    }

    abstract void mapTable(int[] rowOffsets, int[] rowLengths, int maskColumn, int maskRowEnd);

    /**
     * Shared by all instances. clipTriangle and drawRotatedQuad overwrite these fields on every
     * call.
     */
    private static int originU;
    private static int originV;
    private static int boxLeft;
    static int clipY;
    static int srcAlpha;
    static int dstAlpha;
    static int stepUx;
    static int stepVx;
    static int stepVy;
    static int stepUy;
    static int startU;
    static int startV;
    static int dudxOff;
    static int dvdxOff;
    static int lastColor;
    private static int boxTop;
    static int redChannel;
    static int greenChannel;
    static int blueChannel;
    static int blendedColor;
    static int rowStride;
    static int bufferIndex;
    static int spanCoordW;
    private static int blendAlpha;
    private static int blendAlphaInv;
}
