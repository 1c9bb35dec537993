/**
 * Software drawing surface over an ARGB int array: each 2D primitive ends in plot, which drops
 * pixels outside the clip rectangle and then writes, alpha-blends or adds. 3D work moves points
 * through the camera DrawBuffer and perspective-projects them with project. CanvasModel and
 * CanvasSprite, built by the factory methods, read and write this object's pixels, clip, light and
 * depth fields directly. depthBuffer stays null until clearDepth runs, so clearDepth must be
 * called before models render.
 */
final class Canvas extends Geometry {
    int[] pixels;
    int width;
    int height;
    int clipLeft;
    int clipTop;
    int clipRight;
    int clipBottom;
    int threadCount = 1;
    int projectionCentreX;
    int projectionCentreY;
    int projectionScaleX = 512;
    int projectionScaleY = 512;
    float ambient = 1.0F;
    float diffuse;
    int lightColour;
    float lightX;
    float lightY;
    float lightZ;
    DrawBuffer camera;
    int[] depthBuffer;

    /**
     * The projection centre starts at the middle of the surface, and the clip covers all of it;
     * the right and bottom bounds are exclusive.
     */
    Canvas(Decoder decoder, int width, int height) {
        super(decoder);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
        this.projectionCentreX = width / 2;
        this.projectionCentreY = height / 2;
        this.camera = createBuffer();
        setClip(0, 0, width, height);
    }

    final boolean isLocked() {
        return false;
    }

    /**
     * Leaves an empty pixel array and a zero-size clip, so later plots and fills touch nothing.
     */
    final void disposeAll() {
        pixels = new int[0];
        width = 0;
        height = 0;
        setClip(0, 0, 0, 0);
    }

    final boolean supportsMultithreading() {
        return true;
    }

    final void setThreadCount(int count) {
        threadCount = count;
    }

    final void bindThread(int slot) {
    }

    /**
     * clip needs at least four slots and receives left, top, right and bottom, the last two
     * exclusive.
     */
    final void getClip(int[] clip) {
        clip[0] = clipLeft;
        clip[1] = clipTop;
        clip[2] = clipRight;
        clip[3] = clipBottom;
    }

    /**
     * Clamps to the surface but does not reorder, so left >= right or top >= bottom gives an empty
     * clip; setClip(-5, 0, 900, 50) on a 640-wide surface keeps columns 0 to 639.
     */
    final void setClip(int left, int top, int right, int bottom) {
        clipLeft = Math.max(left, 0);
        clipTop = Math.max(top, 0);
        clipRight = Math.min(right, width);
        clipBottom = Math.min(bottom, height);
    }

    /**
     * Mode 0 overwrites, mode 1 blends using the top byte of colour as alpha, and any other value
     * adds the channels.
     */
    final void plot(int x, int y, int colour, int mode) {
        if (x >= clipLeft && x < clipRight && y >= clipTop && y < clipBottom) {
            int index = x + y * width;
            if (mode == 0) {
                pixels[index] = colour;
            } else if (mode == 1) {
                pixels[index] = blend(pixels[index], colour, colour >>> 24);
            } else {
                pixels[index] = add(pixels[index], colour);
            }
        }
    }

    /**
     * alpha + (alpha >> 7) maps 0..255 onto 0..256, so 255 copies over exactly and 128 gives
     * weights 129 and 127. Red and blue share one multiply because blue's product stays below bit
     * 16. The result alpha is alpha plus the alpha of under, capped at 255.
     */
    static final int blend(int under, int over, int alpha) {
        int weight = alpha + (alpha >> 7);
        int inverse = 256 - weight;
        int redBlue = ((over & 0xff00ff) * weight + (under & 0xff00ff) * inverse) >> 8 & 0xff00ff;
        int green = ((over & 0xff00) * weight + (under & 0xff00) * inverse) >> 8 & 0xff00;
        int outAlpha = Math.min(255, alpha + (under >>> 24));
        return outAlpha << 24 | redBlue | green;
    }

    /**
     * Adds each colour channel, saturating at 255, and keeps the alpha of under; a red of 200 plus
     * 100 gives 255.
     */
    static final int add(int under, int over) {
        int red = Math.min(255, (under >> 16 & 255) + (over >> 16 & 255));
        int green = Math.min(255, (under >> 8 & 255) + (over >> 8 & 255));
        int blue = Math.min(255, (under & 255) + (over & 255));
        return under & 0xff000000 | red << 16 | green << 8 | blue;
    }

    /**
     * Rows are clamped here and columns in drawHLine, so a zero or negative size draws nothing.
     */
    final void fillRect(int x, int y, int width, int height, int colour, int mode) {
        for (int row = Math.max(y, clipTop); row < Math.min(y + height, clipBottom); row++) {
            drawHLine(x, row, width, colour, mode);
        }
    }

    final void drawHLine(int x, int y, int length, int colour, int mode) {
        if (y >= clipTop && y < clipBottom) {
            for (int column = Math.max(x, clipLeft); column < Math.min(x + length, clipRight); column++) {
                plot(column, y, colour, mode);
            }
        }
    }

    final void drawVLine(int x, int y, int length, int colour, int mode) {
        if (x >= clipLeft && x < clipRight) {
            for (int row = Math.max(y, clipTop); row < Math.min(y + length, clipBottom); row++) {
                plot(x, row, colour, mode);
            }
        }
    }

    /**
     * Draws a solid one-pixel mode-0 line from (x1, y1) to (x2, y2); x2 is the second argument and
     * x1 the last.
     */
    final void drawLine(int colour, int x2, byte guard, int y1, int y2, int x1) {
        drawDashedLine(x1, y1, x2, y2, colour, 0, 1, 0, 0);
    }

    /**
     * Steps along the longer axis and rounds each point half away from zero, e.g. from (0,0) to
     * (3,10) step 5 gives x = (15 + 5) / 10 = 2. Thickness spreads across the shorter axis at
     * offsets from -half to width-half-1, so width 3 covers -1 to 1. With dash 3 and gap 2, steps
     * 0 to 2 draw and steps 3 and 4 skip in each period of 5.
     */
    final void drawDashedLine(int x1, int y1, int x2, int y2, int colour, int mode, int width, int dashLength, int gapLength) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        int half = (width - 1) / 2;
        boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
        for (int step = 0; step <= steps; step++) {
            if (dashLength > 0 && gapLength > 0 && step % (dashLength + gapLength) >= dashLength) {
                continue;
            }
            int x = steps == 0 ? x1 : x1 + ((x2 - x1) * step + (steps >> 1) * Integer.signum(x2 - x1)) / steps;
            int y = steps == 0 ? y1 : y1 + ((y2 - y1) * step + (steps >> 1) * Integer.signum(y2 - y1)) / steps;
            for (int offset = -half; offset < width - half; offset++) {
                plot(steep ? x + offset : x, steep ? y : y + offset, colour, mode);
            }
        }
    }

    final void setAmbient(float ambient) {
        this.ambient = ambient;
    }

    final void setLight(int colour, float ambient, float diffuse, float x, float y, float z) {
        this.lightColour = colour;
        this.ambient = ambient;
        this.diffuse = diffuse;
        this.lightX = x;
        this.lightY = y;
        this.lightZ = z;
    }

    /**
     * Returns a fresh array of centreX, centreY, scaleX and scaleY on each call.
     */
    final int[] getProjection() {
        return new int[] {projectionCentreX, projectionCentreY, projectionScaleX, projectionScaleY};
    }

    final void setProjection(int centreX, int centreY, int scaleX, int scaleY) {
        projectionCentreX = centreX;
        projectionCentreY = centreY;
        projectionScaleX = scaleX;
        projectionScaleY = scaleY;
    }

    final DrawBuffer createBuffer() {
        return new TransformBuffer();
    }

    final void useBuffer(DrawBuffer buffer) {
        camera = buffer;
    }

    final DrawBuffer createSecondaryBuffer() {
        return new TransformBuffer();
    }

    final DrawBuffer getCamera() {
        return camera;
    }

    /**
     * Reallocates only when the pixel count has changed, then fills with Integer.MAX_VALUE so that
     * any first depth passes the less-than test in CanvasModel.
     */
    final void clearDepth() {
        if (depthBuffer == null || depthBuffer.length != pixels.length) {
            depthBuffer = new int[pixels.length];
        }
        java.util.Arrays.fill(depthBuffer, Integer.MAX_VALUE);
    }

    final int getDepthOffset() {
        return 1024;
    }

    /**
     * Divides by depth in long arithmetic to avoid overflow: x 100, scale 512 and z 256 land 200
     * pixels right of centre. When z <= 0 only out[2] is set, to -1, and out[0] and out[1] keep
     * their old values.
     */
    final void project(int x, int y, int z, int[] out) {
        if (z > 0) {
            out[0] = projectionCentreX + (int) ((long) x * projectionScaleX / z);
            out[1] = projectionCentreY + (int) ((long) y * projectionScaleY / z);
            out[2] = z;
        } else {
            out[2] = -1;
        }
    }

    final Model createModel(MeshData data, int flags, int ambient, int contrast, int shift) {
        return new CanvasModel(this, data, flags, ambient, contrast, shift);
    }

    /**
     * Copies a width-by-height block, row by row, from a source with the given stride starting at
     * offset, into a tightly packed array; there is no clipping, so the block must lie inside
     * pixels.
     */
    final SpriteCanvas createSprite(int width, int offset, int stride, int[] pixels, int height, byte guard) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            System.arraycopy(pixels, offset + row * stride, argb, row * width, width);
        }
        return new CanvasSprite(this, argb, width, height);
    }

    /**
     * With an alpha mask, each pixel takes its alpha from the mask; without one, palette colour 0
     * becomes fully transparent and every other colour opaque.
     */
    final SpriteCanvas createFromSpec(SpriteFrame frame, boolean flag) {
        int[] argb = new int[frame.width * frame.height];
        for (int i = 0; i < argb.length; i++) {
            int colour = frame.palette[frame.pixels[i] & 255];
            argb[i] = frame.alphaMask != null ? frame.alphaMask[i] << 24 | colour : colour == 0 ? 0 : 0xff000000 | colour;
        }
        CanvasSprite sprite = new CanvasSprite(this, argb, frame.width, frame.height);
        sprite.setInsets(frame.offsetX, frame.offsetY, frame.paddingRight, frame.paddingBottom);
        return sprite;
    }

    /**
     * Uses the surface's own width as the stride and x + y * width as the start offset.
     */
    final SpriteCanvas captureSprite(int x, int y, int width, int height, boolean flag) {
        return createSprite(width, x + y * this.width, this.width, pixels, height, (byte) 0);
    }

    /**
     * Any frame with an alpha mask selects SpriteRenderer; otherwise alphaOnly picks SpriteBlitter
     * over PaletteSpriteBlitter.
     */
    final SpriteBase createTextureSet(SpriteMeta meta, SpriteFrame[] frames, boolean alphaOnly) {
        int[] widths = new int[frames.length];
        int[] heights = new int[frames.length];
        boolean alphaFound = false;
        for (int i = 0; i < frames.length; i++) {
            widths[i] = frames[i].width;
            heights[i] = frames[i].height;
            alphaFound |= frames[i].alphaMask != null;
        }
        if (alphaFound) {
            return new SpriteRenderer(this, meta, frames, widths, heights);
        }
        return alphaOnly ? new SpriteBlitter(this, meta, frames, widths, heights) : new PaletteSpriteBlitter(this, meta, frames, widths, heights);
    }

    /**
     * Drops the low 12 bits of each particle position, transforms the point by the camera and
     * projects it in place. Each visible particle draws as a centred square of scale * scaleX / z
     * pixels, at least 1 (64 * 512 / 256 gives 128), and is blended unless the tint alpha is 255.
     */
    final void renderPacket(RenderPacket packet) {
        int[] point = new int[3];
        for (ParticleBase particle = packet.drawList.first(0); particle != null; particle = packet.drawList.next(0)) {
            camera.transformPoint(particle.posX >> 12, particle.posY >> 12, particle.posZ >> 12, point);
            project(point[0], point[1], point[2], point);
            if (point[2] > 0) {
                int size = Math.max(1, particle.scale * projectionScaleX / point[2]);
                fillRect(point[0] - size / 2, point[1] - size / 2, size, size, particle.tint, particle.tint >>> 24 != 255 ? 1 : 0);
            }
        }
    }
}
