/*
 * Builds one texture holding 256 glyph images in a 16 by 16 grid of square cells, plus a vertex
 * buffer with one textured quad per glyph, then draws a glyph by translating to the target point
 * and rendering that glyph's four vertices. The constructor builds either an alpha-only atlas,
 * tinted at draw time with a constant colour, or a full-colour atlas from each frame's palette,
 * and alphaBlend records which one was built. The texture and buffer are created once in the
 * constructor and used by every drawSprite call. The frames array must hold at least 256 non-null
 * entries.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Stream;

final class GlyphAtlasRenderer extends SpriteBase {
    
    private EffectManager renderer;
    
    private PixelRenderer atlasTexture;
    
    /**
     * True when the atlas carries only alpha, so drawSprite must supply the glyph colour as a
     * constant.
     */
    private boolean alphaBlend;
    
    /**
     * Holds 256 quads of four vertices each; glyph g's quad starts at vertex g * 4.
     */
    private BufferSource vertexBuffer;
    
    final void drawSprite(char glyph, int x, int y, int color, boolean forceAlpha) {
        this.renderer.beginDraw(-128);
        this.renderer.bindTexture(false, this.atlasTexture);
        // The constant colour is used only for an alpha atlas or when the caller forces it; a
        // colour atlas is drawn with its texels unchanged under the default combine modes.
        if (this.alphaBlend || forceAlpha) {
            this.renderer.setCombineModes(-30, Tints.defaultMode, Shades.blendMode);
            this.renderer.setColorSource((byte) 89, 0, Offsets.constant);
            this.renderer.setConstantColor(116, color);
        } else {
            this.renderer.setCombineModes(-30, Tints.defaultMode, Tints.defaultMode);
        }
        // Quad vertices sit at the frame offsets relative to the origin, so this translation
        // places the glyph's origin at (x, y).
        this.renderer.getTransform(-5023).translate(x, y, 0);
        this.renderer.applyTransform(0);
        this.renderer.bindVertexBuffer(this.vertexBuffer, 0, (byte) 125);
        this.renderer.bindLayout(this.renderer.quadLayout, 0);
        // The start vertex glyph * 4 selects that glyph's quad; for 'A' (65) drawing starts at
        // vertex 260.
        this.renderer.drawPrimitives(2, ModelFlags.primitiveType, (byte) 99, glyph * 4);
        if (this.alphaBlend || forceAlpha) {
            // Switches the colour source back from the constant chosen above, so the tint does not
            // carry into later draws.
            this.renderer.setColorSource((byte) 61, 0, Masks.texture);
        }
    }
    
    final void drawSpriteMasked(char glyph, int x, int y, int color, boolean forceAlpha, RasterSource mask, int maskX, int
    maskY) {
    }
    
    GlyphAtlasRenderer(EffectManager renderer, SpriteMeta meta, SpriteFrame[] frames, boolean alpha) {
        super(renderer, meta);
        this.renderer = renderer;
        int cellSize = 0;
        // The cell size is the largest width or height of any frame, so every glyph fits in one
        // square cell.
        for (int index = 0; index < 256; index++) {
            SpriteFrame frame = frames[index];
            if (frame.height > cellSize) {
                cellSize = frame.height;
            }
            if (frame.width > cellSize) {
                cellSize = frame.width;
            }
        }
        // Sixteen cells per side, e.g. a cell size of 12 gives a 192 by 192 atlas.
        int atlasSize = cellSize * 0x10;
        if (alpha) {
            byte[] alphaPixels = new byte[atlasSize * atlasSize];
            for (int glyph = 0; glyph < 256; glyph++) {
                SpriteFrame frame = frames[glyph];
                int h = frame.height;
                int w = frame.width;
                // x is the cell's column offset and y already includes the row stride; for glyph
                // 65 with cell 12 and atlas 192, x = 12 and y = 4 * 12 * 192 = 9216, so the first
                // pixel lands at index 9228.
                int x = glyph % 0x10 * cellSize;
                int y = glyph / 0x10 * cellSize * atlasSize;
                int srcIndex = 0;
                if (frame.alphaMask == null) {
                    byte[] src = frame.pixels;
                    for (int row = 0; row < h; row++) {
                        for (int col = 0; col < w; col++) {
                            // Without an alpha mask, any nonzero palette index becomes fully
                            // opaque (byte -1, i.e. 0xFF) and index 0 stays transparent.
                            alphaPixels[x++ + y] = (byte) (src[srcIndex++] == 0 ? 0 : -1);
                        }
                        // x has grown by w during the row, so adding atlasSize - w moves x + y
                        // exactly one atlas row down.
                        y+= atlasSize - w;
                    }
                } else {
                    byte[] alphaMask = frame.alphaMask;
                    for (int row = 0; row < h; row++) {
                        for (int col = 0; col < w; col++) {
                            alphaPixels[x++ + y] = alphaMask[srcIndex++];
                        }
                        y+= atlasSize - w;
                    }
                }
            }
            // When the alpha format is not supported, each alpha byte goes into the top byte of an
            // ARGB int; shifting the sign-extended byte left by 24 leaves the low 24 bits zero,
            // e.g. -1 becomes 0xFF000000.
            if (!this.renderer.supportsFormat(91, Anchors.textureKind, Samples.alphaFormat)) {
                int[] argb = new int[alphaPixels.length];
                for (int k = 0; k < alphaPixels.length; k++) {
                    argb[k] = alphaPixels[k] << 24;
                }
                this.atlasTexture = this.renderer.createTexture(false, atlasSize, argb, -30, atlasSize);
                
            } else {
                this.atlasTexture = this.renderer.createByteTexture(atlasSize, false, Samples.alphaFormat, atlasSize, (byte) 108, alphaPixels);
                
            }
            this.alphaBlend = true;
        } else {
            int[] argbPixels = new int[atlasSize * atlasSize];
            for (int glyph = 0; glyph < 256; glyph++) {
                SpriteFrame frame = frames[glyph];
                int[] palette = frame.palette;
                byte[] alphaMask = frame.alphaMask;
                byte[] pixels = frame.pixels;
                int h = frame.height;
                int w = frame.width;
                int x = glyph % 0x10 * cellSize;
                int y = glyph / 0x10 * cellSize * atlasSize;
                int srcIndex = 0;
                if (alphaMask != null) {
                    for (int row = 0; row < h; row++) {
                        for (int col = 0; col < w; col++) {
                            // The mask byte becomes the alpha byte, ORed with the palette colour
                            // looked up through the unsigned pixel index.
                            argbPixels[x + y++] = alphaMask[srcIndex] << 24 | palette[pixels[srcIndex] & 0xff];
                            srcIndex++;
                        }
                        y+= atlasSize - w;
                    }
                } else {
                    for (int row = 0; row < h; row++) {
                        for (int col = 0; col < w; col++) {
                            byte pixel;
                            // Palette index 0 is not written, so that atlas pixel keeps Java's
                            // zero default.
                            if ((pixel = pixels[srcIndex++]) != 0) {
                                argbPixels[x + y++] = 0xff000000 | palette[pixel & 0xff];
                            } else {
                                // Position still advances for skipped pixels to keep the column
                                // count aligned.
                                y++;
                            }
                        }
                        y+= atlasSize - w;
                    }
                }
            }
            this.atlasTexture = this.renderer.createTexture(false, atlasSize, argbPixels, -30, atlasSize);
            
            this.alphaBlend = false;
        }
        this.atlasTexture.dispatch((byte) -115, Ramp.filterMode);
        this.vertexBuffer = this.renderer.createVertexBuffer(-11034, false);
        // 256 glyphs x 4 vertices x 5 floats x 4 bytes = 20480 bytes, with a 20-byte stride per
        // vertex (x, y, z, u, v).
        this.vertexBuffer.allocate(20480, (byte) 123, 20);
        // Up to four attempts: a null lock skips the attempt, and the loop stops at the first
        // unlock that returns true; otherwise the whole buffer is written again.
        for (int tries = 0; tries < 4; tries++) {
            Buffer buffer = this.vertexBuffer.lock(true, 49);
            if (buffer != null) {
                Stream stream = this.renderer.openStream(buffer, false);
                // These factors turn atlas pixel positions into texture coordinates by dividing
                // the texture's reported size by atlasSize.
                float scaleX = this.atlasTexture.scaleFloat(atlasSize, 1879) / atlasSize;
                float scaleY = this.atlasTexture.scaleFloatAlt(atlasSize, 4818) / atlasSize;
                for (int glyph = 0; glyph < 256; glyph++) {
                    SpriteFrame frame = frames[glyph];
                    int h = frame.height;
                    int w = frame.width;
                    int offY = frame.offsetY;
                    int offX = frame.offsetX;
                    // Unlike the fill loops, x and y here are the cell's pixel origin, not array
                    // offsets.
                    float x = glyph % 0x10 * cellSize;
                    float y = glyph / 0x10 * cellSize;
                    float u1 = x * scaleX;
                    float v1 = y * scaleY;
                    float u2 = (x + w) * scaleX;
                    float v2 = (y + h) * scaleY;
                    // Both branches write the same twenty floats in the same order: corners (offX,
                    // offY), (offX, offY + h), (offX + w, offY + h) and (offX + w, offY), each
                    // with z 0 and its u, v.
                    if (Stream.a()) {
                        stream.b((float) offX);
                        stream.b((float) offY);
                        stream.b(0.0F);
                        stream.b(u1);
                        stream.b(v1);
                        stream.b((float) offX);
                        stream.b((float) (offY + h));
                        stream.b(0.0F);
                        stream.b(u1);
                        stream.b(v2);
                        stream.b((float) (offX + w));
                        stream.b((float) (offY + h));
                        stream.b(0.0F);
                        stream.b(u2);
                        stream.b(v2);
                        stream.b((float) (offX + w));
                        stream.b((float) offY);
                        stream.b(0.0F);
                        stream.b(u2);
                        stream.b(v1);
                        continue;
                    }
                    stream.a((float) offX);
                    stream.a((float) offY);
                    stream.a(0.0F);
                    stream.a(u1);
                    stream.a(v1);
                    stream.a((float) offX);
                    stream.a((float) (offY + h));
                    stream.a(0.0F);
                    stream.a(u1);
                    stream.a(v2);
                    stream.a((float) (offX + w));
                    stream.a((float) (offY + h));
                    stream.a(0.0F);
                    stream.a(u2);
                    stream.a(v2);
                    stream.a((float) (offX + w));
                    stream.a((float) offY);
                    stream.a(0.0F);
                    stream.a(u2);
                    stream.a(v1);
                }
                stream.b();
                if (this.vertexBuffer.unlock(false)) {
                    break;
                }
            }
        }
    }
}
