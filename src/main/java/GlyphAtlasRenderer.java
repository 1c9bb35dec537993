import jaclib.memory.Buffer;
import jaclib.memory.Stream;

final class GlyphAtlasRenderer extends SpriteBase {
    
    private EffectManager renderer;
    
    private PixelRenderer atlasTexture;
    
    private boolean alphaBlend;
    
    private BufferSource textureLoader;
    
    final void drawSprite(char id, int x, int y, int color, boolean mask) {
        this.renderer.beginDraw(-128);
        this.renderer.bindTexture(false, this.atlasTexture);
        if (this.alphaBlend || mask) {
            this.renderer.setCombineModes(-30, Tints.defaultMode, Shades.blendMode);
            this.renderer.setColorSource((byte) 89, 0, Offsets.constant);
            this.renderer.setConstantColor(116, color);
        } else {
            this.renderer.setCombineModes(-30, Tints.defaultMode, Tints.defaultMode);
        }
        this.renderer.getTransform(-5023).translate(x, y, 0);
        this.renderer.applyTransform(0);
        this.renderer.bindVertexBuffer(this.textureLoader, 0, (byte) 125);
        this.renderer.bindLayout(this.renderer.quadLayout, 0);
        this.renderer.drawPrimitives(2, ModelFlags.primitiveType, (byte) 99, id * 4);
        if (this.alphaBlend || mask) {
            this.renderer.setColorSource((byte) 61, 0, Masks.texture);
        }
    }
    
    final void drawSpriteMasked(char id, int x, int y, int color, boolean mask, RasterSource shader, int rowStart, int
    colStart) {
    }
    
    GlyphAtlasRenderer(EffectManager renderer, SpriteMeta meta, SpriteFrame[] frames, boolean alpha) {
        super(renderer, meta);
        this.renderer = renderer;
        int large = 0;
        for (int index = 0; index < 256; index++) {
            SpriteFrame frame = frames[index];
            if (frame.height > large) {
                large = frame.height;
            }
            if (frame.width > large) {
                large = frame.width;
            }
        }
        int size = large * 0x10;
        if (alpha) {
            byte[] alphaPixels = new byte[size * size];
            for (int data = 0; data < 256; data++) {
                SpriteFrame frame = frames[data];
                int h = frame.height;
                int w = frame.width;
                int x = data % 0x10 * large;
                int y = data / 0x10 * large * size;
                int srcIndex = 0;
                if (frame.alphaMask == null) {
                    byte[] src = frame.pixels;
                    for (int row = 0; row < h; row++) {
                        for (int col = 0; col < w; col++) {
                            alphaPixels[x++ + y] = (byte) (src[srcIndex++] == 0 ? 0 : -1);
                        }
                        y+= size - w;
                    }
                } else {
                    byte[] mask = frame.alphaMask;
                    for (int row = 0; row < h; row++) {
                        for (int col = 0; col < w; col++) {
                            alphaPixels[x++ + y] = mask[srcIndex++];
                        }
                        y+= size - w;
                    }
                }
            }
            if (!this.renderer.supportsFormat(91, Anchors.textureKind, Samples.alphaFormat)) {
                int[] argb = new int[alphaPixels.length];
                for (int k = 0; k < alphaPixels.length; k++) {
                    argb[k] = alphaPixels[k] << 24;
                }
                this.atlasTexture = this.renderer.createTexture(false, size, argb, -30, size);
                
            } else {
                this.atlasTexture = this.renderer.createByteTexture(size, false, Samples.alphaFormat, size, (byte) 108, alphaPixels);
                
            }
            this.alphaBlend = true;
        } else {
            int[] argbPixels = new int[size * size];
            for (int data = 0; data < 256; data++) {
                SpriteFrame frame = frames[data];
                int[] palette = frame.palette;
                byte[] alphaMask = frame.alphaMask;
                byte[] pixels = frame.pixels;
                int h = frame.height;
                int w = frame.width;
                int x = data % 0x10 * large;
                int y = data / 0x10 * large * size;
                int srcIndex = 0;
                if (alphaMask != null) {
                    for (int row = 0; row < h; row++) {
                        for (int col = 0; col < w; col++) {
                            argbPixels[x + y++] = alphaMask[srcIndex] << 24 | palette[pixels[srcIndex] & 0xff];
                            srcIndex++;
                        }
                        y+= size - w;
                    }
                } else {
                    for (int row = 0; row < h; row++) {
                        for (int col = 0; col < w; col++) {
                            byte pixel;
                            if ((pixel = pixels[srcIndex++]) != 0) {
                                argbPixels[x + y++] = 0xff000000 | palette[pixel & 0xff];
                            } else {
                                y++;
                            }
                        }
                        y+= size - w;
                    }
                }
            }
            this.atlasTexture = this.renderer.createTexture(false, size, argbPixels, -30, size);
            
            this.alphaBlend = false;
        }
        this.atlasTexture.dispatch((byte) -115, Ramp.filterMode);
        this.textureLoader = this.renderer.createVertexBuffer(-11034, false);
        this.textureLoader.allocate(20480, (byte) 123, 20);
        for (int tries = 0; tries < 4; tries++) {
            Buffer buffer = this.textureLoader.lock(true, 49);
            if (buffer != null) {
                Stream stream = this.renderer.openStream(buffer, false);
                float scaleX = this.atlasTexture.scaleFloat(size, 1879) / size;
                float scaleY = this.atlasTexture.scaleFloatAlt(size, 4818) / size;
                for (int data = 0; data < 256; data++) {
                    SpriteFrame frame = frames[data];
                    int h = frame.height;
                    int w = frame.width;
                    int offY = frame.offsetY;
                    int offX = frame.offsetX;
                    float x = data % 0x10 * large;
                    float y = data / 0x10 * large;
                    float u1 = x * scaleX;
                    float v1 = y * scaleY;
                    float u2 = (x + w) * scaleX;
                    float v2 = (y + h) * scaleY;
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
                if (this.textureLoader.unlock(false)) {
                    break;
                }
            }
        }
    }
}
