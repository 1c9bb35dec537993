/*
 * Packs 256 glyph frames into one square texture atlas, 16 cells per row, and records one OpenGL
 * display list per glyph that draws a textured quad at the frame's offset. The constructor builds
 * either an alpha-only or an ARGB texture, then the lists. drawSprite and drawSpriteMasked bind
 * the atlas, set colour and translation, call the list for the glyph code and reset the modelview
 * matrix. The masked variant adds a second texture unit whose coordinates come from vertex
 * position.
 */
import jaggl.OpenGL;

final class GlyphAtlas extends SpriteBase {

	private Texture texture;
	private CallList displayList;
	private GlState renderer;
	private boolean alphaOnly;

	GlyphAtlas(GlState state, SpriteMeta meta, SpriteFrame[] frames, boolean alphaMode) {
		super(state, meta);
		renderer = state;
		// Every cell is as large as the widest or tallest frame, so all 256 entries of frames must
		// be non-null; a largest width of 12 and height of 14 gives cellSize 14 and a 224-pixel
		// atlas.
		int cellSize = 0;
		for (int glyph = 0; glyph < 256; glyph++) {
			SpriteFrame frame = frames[glyph];
			if (frame.height > cellSize)
				cellSize = frame.height;
			if (frame.width > cellSize)
				cellSize = frame.width;
		}
		// 16x16 grid of square cells, one per character
		int atlasSize = cellSize * 16;
		if (alphaMode) {
			byte[] alphaPixels = new byte[atlasSize * atlasSize];
			for (int glyph = 0; glyph < 256; glyph++) {
				SpriteFrame frame = frames[glyph];
				int height = frame.height;
				int width = frame.width;
				int column = glyph % 16 * cellSize;
				// Index of the cell's top-left pixel: glyph 65 with cellSize 14 lands in column 1,
				// row 4, so offset = 4 * 14 * 224 + 14 = 12558.
				int offset = glyph / 16 * cellSize * atlasSize + column;
				int source = 0;
				// Without an alpha mask any nonzero palette index becomes fully opaque (0xFF) and
				// index 0 stays transparent.
				if (frame.alphaMask == null) {
					byte[] pixels = frame.pixels;
					for (int row = 0; row < height; row++) {
						for (int col = 0; col < width; col++)
							alphaPixels[offset++] = pixels[source++] != 0 ? (byte) -1 : (byte) 0;
						// Skips the rest of the atlas row so the next source row starts under the
						// cell's left edge.
						offset += atlasSize - width;
					}
				} else {
					byte[] alphaMask = frame.alphaMask;
					for (int row = 0; row < height; row++) {
						for (int col = 0; col < width; col++)
							alphaPixels[offset++] = alphaMask[source++];
						offset += atlasSize - width;
					}
				}
			}
			// 6406 is GL_ALPHA, so the texture holds one alpha value per texel.
			texture = TextureLoader.fromBytes(6406, atlasSize, state, 6406, alphaPixels, false, false, atlasSize);
			alphaOnly = true;
		} else {
			int[] argbPixels = new int[atlasSize * atlasSize];
			for (int glyph = 0; glyph < 256; glyph++) {
				SpriteFrame frame = frames[glyph];
				int[] palette = frame.palette;
				byte[] alphaMask = frame.alphaMask;
				byte[] pixels = frame.pixels;
				int height = frame.height;
				int width = frame.width;
				int column = glyph % 16 * cellSize;
				int source = 0;
				int offset = column + glyph / 16 * cellSize * atlasSize;
				if (alphaMask != null) {
					for (int row = 0; row < height; row++) {
						for (int col = 0; col < width; col++)
							argbPixels[offset++] = alphaMask[source] << 24 | palette[pixels[source++] & 255];
						offset += atlasSize - width;
					}
				} else {
					for (int row = 0; row < height; row++) {
						for (int col = 0; col < width; col++) {
							byte colourIndex = pixels[source++];
							// Index 0 is skipped, leaving the array's default of 0, a fully
							// transparent texel; every other index gets alpha 255.
							if (colourIndex != 0)
								argbPixels[offset++] = 255 << 24 | palette[colourIndex & 255];
							else
								offset++;
						}
						offset += atlasSize - width;
					}
				}
			}
			texture = TextureFactory.fromPixels(argbPixels, atlasSize, 90, false, 0, atlasSize, 0, state);
			alphaOnly = false;
		}
		texture.setFiltered((byte) -126, false);
		displayList = new CallList(state, 256);
		// Factors that turn an atlas pixel position into a texture coordinate, scaling by maxU
		// over width and maxV over height.
		float scaleU = texture.maxU / texture.width;
		float scaleV = texture.maxV / texture.height;
		for (int glyph = 0; glyph < 256; glyph++) {
			SpriteFrame frame = frames[glyph];
			int height = frame.height;
			int width = frame.width;
			int offsetY = frame.offsetY;
			int offsetX = frame.offsetX;
			float cellX = (float) (glyph % 16 * cellSize);
			float cellY = (float) (glyph / 16 * cellSize);
			float u0 = cellX * scaleU;
			float v0 = cellY * scaleV;
			float u1 = (cellX + (float) width) * scaleU;
			float v1 = (cellY + (float) height) * scaleV;
			// The list number equals the glyph code, which the draw methods later select with the
			// char they are given.
			displayList.beginList((byte) 39, glyph);
			// Mode 7 is GL_QUADS; the vertices run top-left, bottom-left, bottom-right, top-right
			// in pixels from the origin, so the caller's glTranslatef places the glyph.
			OpenGL.glBegin(7);
			// V is measured down from maxV, which flips the atlas rows relative to the quad's y
			// axis.
			OpenGL.glTexCoord2f(u0, texture.maxV - v0);
			OpenGL.glVertex2i(offsetX, offsetY);
			OpenGL.glTexCoord2f(u0, texture.maxV - v1);
			OpenGL.glVertex2i(offsetX, offsetY + height);
			OpenGL.glTexCoord2f(u1, texture.maxV - v1);
			OpenGL.glVertex2i(offsetX + width, offsetY + height);
			OpenGL.glTexCoord2f(u1, texture.maxV - v0);
			OpenGL.glVertex2i(offsetX + width, offsetY);
			OpenGL.glEnd();
			displayList.endList(5);
		}
	}

	final void drawSpriteMasked(char glyph, int x, int y, int colour, boolean forceAlpha, RasterSource mask,
			int maskX, int maskY) {
		// The mask must be a GlyphTransform; any other RasterSource makes this cast throw
		// ClassCastException.
		Texture maskTexture = ((GlyphTransform) mask).texture;
		renderer.applyState(4608);
		renderer.bindTexture(true, this.texture);
		// Alpha-only atlases, or callers passing forceAlpha, get a different combine setup from
		// ARGB atlases, and the setCombineSource at the end runs only in that case.
		if (alphaOnly || forceAlpha) {
			renderer.setCombineModes(8448, 7681, true);
			renderer.setCombineSource(0, (byte) -30, 34168, 768);
		} else
			renderer.setCombineModes(7681, 7681, true);
		renderer.setTextureUnit(true, 1);
		renderer.bindTexture(true, maskTexture);
		renderer.setCombineModes(8448, 7681, true);
		renderer.setCombineSource(0, (byte) -30, 34168, 768);
		// Eye-linear generation for S and T gives the mask texture coordinates from vertex
		// position rather than from the glyph quad's own coordinates.
		OpenGL.glTexGeni(8192, 9472, 9216);
		OpenGL.glTexGeni(8193, 9472, 9216);
		float scaleU = maskTexture.maxU / maskTexture.width;
		float scaleV = maskTexture.maxV / maskTexture.height;
		float[] planeS = new float[4];
		planeS[0] = scaleU;
		// With these planes s = (x - maskX) * scaleU and t = (y - maskY) * scaleV, so the mask's
		// pixel (0, 0) lines up with position (maskX, maskY).
		planeS[3] = (float) -maskX * scaleU;
		OpenGL.glTexGenfv(8192, 9474, planeS, 0);
		float[] planeT = new float[4];
		planeT[1] = scaleV;
		planeT[3] = (float) -maskY * scaleV;
		OpenGL.glTexGenfv(8193, 9474, planeT, 0);
		OpenGL.glEnable(3168);
		OpenGL.glEnable(3169);
		// colour is ARGB: 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128.
		OpenGL.glColor4ub((byte) (colour >> 16), (byte) (colour >> 8), (byte) colour, (byte) (colour >> 24));
		OpenGL.glTranslatef((float) x, (float) y, 0.0F);
		displayList.callList((byte) -106, glyph);
		// Replaces the whole modelview matrix, undoing the translate along with any transform in
		// place before the call.
		OpenGL.glLoadIdentity();
		// Generation is switched off before the mask is unbound and unit 0 is made active again
		// for later drawing.
		OpenGL.glDisable(3168);
		OpenGL.glDisable(3169);
		renderer.setCombineSource(0, (byte) -30, 5890, 768);
		renderer.setCombineModes(8448, 8448, true);
		renderer.bindTexture(true, null);
		renderer.setTextureUnit(true, 0);
		if (alphaOnly || forceAlpha)
			renderer.setCombineSource(0, (byte) -30, 5890, 768);
	}

	final void drawSprite(char glyph, int x, int y, int colour, boolean forceAlpha) {
		renderer.applyState(4608);
		renderer.bindTexture(true, texture);
		if (alphaOnly || forceAlpha) {
			renderer.setCombineModes(8448, 7681, true);
			renderer.setCombineSource(0, (byte) -30, 34168, 768);
		} else
			renderer.setCombineModes(7681, 7681, true);
		OpenGL.glColor4ub((byte) (colour >> 16), (byte) (colour >> 8), (byte) colour, (byte) (colour >> 24));
		OpenGL.glTranslatef((float) x, (float) y, 0.0F);
		displayList.callList((byte) 121, glyph);
		OpenGL.glLoadIdentity();
		if (alphaOnly || forceAlpha)
			renderer.setCombineSource(0, (byte) -30, 5890, 768);
	}
}
