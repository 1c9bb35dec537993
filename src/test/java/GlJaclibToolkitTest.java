/*
 * Tests the GL font and buffer helpers through OpenGL's static fields drawnVertices, linkStatus
 * and infoLog. GlyphAtlas must place every glyph in its own cell of both the colour and alpha
 * textures and emit one quad per character. GlyphAtlasRenderer must write glyph quads into the
 * shared vertex buffer. ShaderProgramLinker must keep a linked program and print and drop a failed
 * one, and BufferHolder must reallocate only when an upload outgrows it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jaclib.memory.Buffer;
import jaggl.OpenGL;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import org.junit.Test;

public class GlJaclibToolkitTest {
    // 256 glyphs of up to 4x3 pixels, so the atlas has 4x4 cells and is 64 pixels wide
    private static SpriteFrame[] glyphs() {
        SpriteFrame[] frames = new SpriteFrame[256];
        for (int glyph = 0; glyph < 256; glyph++) {
            SpriteFrame frame = new SpriteFrame();
            // Width, height and offsets cycle with the glyph number so that glyph quads differ;
            // palette entry 0 is the transparent one.
            frame.width = 1 + glyph % 4;
            frame.height = 1 + glyph % 3;
            frame.offsetX = glyph % 2;
            frame.offsetY = glyph % 5;
            frame.palette = new int[] {0, 0x112200 + glyph, 0x445566};
            frame.pixels = new byte[frame.width * frame.height];
            for (int pixel = 0; pixel < frame.pixels.length; pixel++) {
                frame.pixels[pixel] = (byte) ((pixel + glyph) % 3);
            }
            frames[glyph] = frame;
        }
        return frames;
    }

    /**
     * A glyph's cell is 4x4 pixels in a row of 16 cells, 64 pixels wide: glyph 65 at column 0, row
     * 0 gives (4 * 4 + 0) * 64 + 1 * 4 + 0 = 1028, that is x 4, y 16.
     */
    private static int cell(int glyph, int column, int row) {
        return (glyph / 16 * 4 + row) * 64 + glyph % 16 * 4 + column;
    }

    // the quad of glyph 'A' (65: 2x3 at offset 1,0): x, y, u, v of each corner as the fonts lay them out
    private static final float[][] QUAD_A = {{1, 0, 4, 16}, {1, 3, 4, 19}, {3, 3, 6, 19}, {3, 0, 6, 16}};

    @Test
    public void glyphAtlasKeepsEachGlyphInItsCellAndDrawsItsListAtThePosition() {
        SpriteFrame[] frames = glyphs();
        GlState state = new GlState(null, 8, 8);
        // The true flag builds the alpha texture; each atlas's texture is read from unit 0 right
        // after its draw binds it.
        new GlyphAtlas(state, null, frames, true).drawSprite('A', 0, 0, -1, false);
        Texture alpha = state.boundTextures[0];
        // Cleared so that only the second draw's vertices are counted.
        OpenGL.drawnVertices.clear();
        new GlyphAtlas(state, null, frames, false).drawSprite('A', 10, 20, -1, false);
        Texture colour = state.boundTextures[0];
        for (int glyph = 0; glyph < 256; glyph++) {
            SpriteFrame frame = frames[glyph];
            for (int pixel = 0; pixel < frame.pixels.length; pixel++) {
                int index = cell(glyph, pixel % frame.width, pixel / frame.width);
                int entry = frame.pixels[pixel];
                assertEquals(entry == 0 ? 0 : 0xff000000 | frame.palette[entry], colour.pixels[index]);
                assertEquals(entry == 0 ? 0 : -1, alpha.alphaPixels[index]);
            }
        }
        assertEquals(4, OpenGL.drawnVertices.size());
        for (int corner = 0; corner < 4; corner++) {
            float[] expected = QUAD_A[corner];
            // Positions shift by the draw point (10, 20). Texture coordinates are divided by the
            // 64-pixel width, and v is flipped as 1 - v / 64.
            assertArrayEquals(new float[] {10 + expected[0], 20 + expected[1], expected[2] / 64, 1 - expected[3] / 64},
                    OpenGL.drawnVertices.get(corner), 1e-6F);
        }
    }

    @Test
    public void glyphAtlasRendererWritesEachGlyphQuadIntoItsBuffer() {
        EffectManager manager = new EffectManager(null, 8, 8);
        new GlyphAtlasRenderer(manager, null, glyphs(), false).drawSprite('A', 10, 20, -1, false);
        // Quads sit four vertices per glyph code, so drawing 'A' leaves firstVertex at 65 * 4 =
        // 260.
        assertEquals(65 * 4, manager.firstVertex);
        // 256 glyphs x 4 corners x 5 floats x 4 bytes = 20480, the whole buffer.
        byte[] bytes = new byte[20480];
        ((EffectVertexBuffer) manager.vertexBuffer).buffer.get(bytes, 0, 0, bytes.length);
        FloatBuffer floats = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int corner = 0; corner < 4; corner++) {
            float[] expected = QUAD_A[corner];
            int at = (65 * 4 + corner) * 5;
            // The buffer holds x, y, z = 0, u, v in native byte order, with v unflipped and no
            // draw offset, unlike the immediate-mode quads.
            assertArrayEquals(new float[] {expected[0], expected[1], 0, expected[2] / 64, expected[3] / 64},
                    new float[] {floats.get(at), floats.get(at + 1), floats.get(at + 2), floats.get(at + 3), floats.get(at + 4)}, 1e-6F);
        }
    }

    @Test
    public void linkProgramKeepsALinkedProgramAndDropsAFailedOne() {
        GlState state = new GlState(null, 1, 1);
        Shader[] shaders = {new Shader(101L), new Shader(102L)};
        ShaderProgram program = ShaderProgramLinker.linkProgram(-1, shaders, state);
        assertNotNull(program);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Forces the next link to fail with this log; the finally block restores success and
        // System.out so that later tests are unaffected.
        OpenGL.linkStatus = 0;
        OpenGL.infoLog = "unresolved varying";
        System.setOut(new PrintStream(printed));
        try {
            assertNull(ShaderProgramLinker.linkProgram(-1, shaders, state));
        } finally {
            System.setOut(out);
            OpenGL.linkStatus = 1;
            OpenGL.infoLog = "";
        }
        assertTrue(printed.toString().contains("unresolved varying"));
        // The failed program is taken to hold the handle after the kept one, and the parameter
        // read for it must be 1.
        long failed = program.handle + 1;
        int[] deleted = new int[1];
        OpenGL.glGetObjectParameterivARB(failed, 35712, deleted, 0);
        assertEquals(1, deleted[0]);
    }

    @Test
    public void bufferHolderGrowsOnlyForALargerUploadAndKeepsTheBytes() {
        BufferHolder holder = new BufferHolder(new GlState(null, 1, 1), new byte[] {1, 2, 3}, 3);
        Buffer first = holder.buffer;
        // A smaller upload keeps the same buffer object; a larger one replaces it with a buffer of
        // exactly the new size that holds the new bytes.
        holder.upload(new byte[] {4, 5}, 2);
        assertSame(first, holder.buffer);
        byte[] larger = {6, 7, 8, 9, 10};
        holder.upload(larger, 5);
        assertEquals(5, holder.buffer.getSize());
        byte[] kept = new byte[5];
        holder.buffer.get(kept, 0, 0, 5);
        assertArrayEquals(larger, kept);
    }
}
