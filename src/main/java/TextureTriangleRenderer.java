abstract class TextureTriangleRenderer extends SpriteCanvas {

    int texU;
    int texV;
    int spanWidth;
    int texW;
    int width;
    int height;
    Canvas surface;
    private int[] savedRegion;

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
        int spanU = texU + width + spanWidth;
        int spanV = texV + height + texW;
        if (spanU != width || spanV != height) {
            float dxu = (x1 - x0) / (float) spanU;
            float dyu = (y1 - y0) / (float) spanU;
            float dxv = (x2 - x0) / (float) spanV;
            float dyv = (y2 - y0) / (float) spanV;
            float ou = dxv * (float) texV;
            float ov = dyv * (float) texV;
            float eu = dxu * (float) texU;
            float ev = dyu * (float) texU;
            float fu = -dxu * (float) spanWidth;
            float fv = -dyu * (float) spanWidth;
            float gu = -dxv * (float) texW;
            float gv = -dyv * (float) texW;
            x0 += eu + ou;
            y0 += ev + ov;
            x1 += fu + ou;
            y1 += fv + ov;
            x2 += eu + gu;
            y2 += ev + gv;
        }
        float x3 = x2 + (x1 - x0);
        float y3 = y1 + (y2 - y0);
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
        if (minX < (float) surface.clipLeft) {
            minX = (float) surface.clipLeft;
        }
        if (maxX > (float) surface.clipRight) {
            maxX = (float) surface.clipRight;
        }
        if (minY < (float) surface.clipTop) {
            minY = (float) surface.clipTop;
        }
        if (maxY > (float) surface.clipBottom) {
            maxY = (float) surface.clipBottom;
        }
        if (minX - maxX >= (float) 0) {
            return false;
        } else if (minY - maxY >= (float) 0) {
            return false;
        } else {
            rowStride = surface.width;
            bufferIndex = (int) ((int) minY * rowStride + minX);
            float det1 = (x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0);
            float det2 = (x2 - x0) * (y1 - y0) - (y2 - y0) * (x1 - x0);
            stepUx = (int) (((y2 - y0) * 4096.0F * (float) width) / det1);
            stepVx = (int) (((y1 - y0) * 4096.0F * (float) height) / det2);
            stepUy = (int) (((x2 - x0) * 4096.0F * (float) width) / det2);
            stepVy = (int) (((x1 - x0) * 4096.0F * (float) height) / det1);
            originU = (int) (minX * 16.0F + 8.0F - (
                    (x0 + x1 + x2 + x3) / 4.0F) * 16.0F);
            originV = (int) (minY * 16.0F + 8.0F - (
                    (y0 + y1 + y2 + y3) / 4.0F) * 16.0F);
            startU = (width >> 1 << 12) + (originV * stepUy >> 4);
            startV = (height >> 1 << 12) + (originV * stepVy >> 4);
            dudxOff = originU * stepUx >> 4;
            dvdxOff = originU * stepVx >> 4;
            ipx = (int) minX;
            spanCoordW = (int) (minX - maxX);
            clipX = (int) minY;
            clipY = (int) (minY - maxY);
            return true;
        }
    }

    TextureTriangleRenderer(Canvas image, int width, int height) {
        this.surface = image;
        this.width = width;
        this.height = height;
    }

    final void drawBox(int x, int y, int w, int h) {
        this.texU = x;
        this.texV = y;
        this.spanWidth = w;
        this.texW = h;
    }

    abstract void drawPixelRow(int row, int col, int count, int color,
                               int variant);

    final int getHeight() {
        return texV + height + texW;
    }

    final int getWidth() {
        return texU + width + spanWidth;
    }

    final void drawRectFullEx(int x, int y, int width, int height, int color,
                              int modeEx, int flags) {
        if (surface.isLocked()) {
            throw new IllegalStateException();
        } else {
            if (savedRegion == null) {
                savedRegion = new int[4];
            }
            surface.getClip(savedRegion);
            surface.setClip(surface.clipLeft, surface.clipTop, Math.min(surface.clipRight, x + width), Math.min(surface.clipBottom, y + height));
            int tileWidth = getWidth();
            int tileHeight = getHeight();
            int tilesX = (width + tileWidth - 1) / tileWidth;
            int tilesY = (height + tileHeight - 1) / tileHeight;
            for (int row = 0; row < tilesY; ++row) {
                int rowY = row * tileHeight;
                for (int col = 0; col < tilesX; ++col) {
                    int colX = col * tileWidth;
                    drawPixelRow(x + colX, y + rowY, color, modeEx, flags);
                }
            }
            surface.setClip(savedRegion[0], savedRegion[1], savedRegion[2],
                                savedRegion[3]);
        }
    }

    final void drawTexturedQuad(float x0, float y0, float x1, float y1,
                                float x2, float y2, int id, RasterSource colorIn,
                                int offX, int offY) {
        if (surface.isLocked()) {
            throw new IllegalStateException();
        } else if (!clipTriangle(x0, y0, x1, y1, x2, y2)) {
            return;
        }
        RasterRegion image = (RasterRegion) colorIn;
        mapTable(image.rowOffsets, image.rowLengths, ipx - offX, -offY - (clipY - clipX));
    }

    final void drawRotatedQuad(float x0, float y0, float x1, float y1, float x2,
                               float y2, int id, int color, int style, int extra) {
        if (surface.isLocked()) {
            throw new IllegalStateException();
        } else if (!clipTriangle(x0, y0, x1, y1, x2, y2)) {
            return;
        }
        lastColor = color;
        if (id != 1) {
            srcAlpha = color >>> 24;
            dstAlpha = 256 - srcAlpha;
            if (id == 0) {
                redChannel = (color & 16711680) >> 16;
                greenChannel = (color & '\uff00') >> 8;
                blueChannel = color & 255;
            }
        }
        if (id == 2) {
            blendAlpha = color >>> 24;
            blendAlphaInv = 256 - blendAlpha;
            // colour scaled by the inverse alpha, red and blue in one multiply
            blendedColor = (
                    (color & 16711935) * blendAlphaInv & -16711936 |
                    (color & '\uff00') * blendAlphaInv & 16711680
            ) >>> 8;
        }
        if (id == 1) {
            if (style == 0) {
                drawSolid(1, 0);
            } else if (style == 1) {
                drawSolid(1, 1);
            } else if (style == 2) {
                drawSolid(1, 2);
            }
        } else if (id == 0) {
            if (style == 0) {
                drawSolid(0, 0);
            } else if (style == 1) {
                drawSolid(0, 1);
            } else if (style == 2) {
                drawSolid(0, 2);
            }
        } else if (id == 3) {
            if (style == 0) {
                drawSolid(3, 0);
            } else if (style == 1) {
                drawSolid(3, 1);
            } else if (style == 2) {
                drawSolid(3, 2);
            }
        } else if (id == 2) {
            if (style == 0) {
                drawSolid(2, 0);
            } else if (style == 1) {
                drawSolid(2, 1);
            } else if (style == 2) {
                drawSolid(2, 2);
            }
        }
    }

    abstract void drawSolid(int shader, int span);

    abstract void drawTextured(int x, int y, RasterSource img, int offX, int offY);

    abstract void drawRectFull(int p, int q, int r, int s, int x0, int y0, int a0, int a1);

    abstract void drawRectFullAlpha(int alpha, int x, int y, int width, int height, int x0, int y0, int a0, int a1);

    abstract void drawRectBlended(int mode, int x, int y, int width, int height, int x0, int y0, int a0, int a1);

    final void getInsets(int[] table) {
        table[0] = texU;
        table[1] = texV;
        table[2] = spanWidth;
        table[3] = texW;
    }

    abstract void mapTable(int[] coords, int[] table, int mappedW, int mappedH);

    private static int originU;
    private static int originV;
    private static int ipx;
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
    private static int clipX;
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
