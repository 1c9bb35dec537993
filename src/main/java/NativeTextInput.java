final class NativeTextInput extends SpriteBase implements Drawable {

	private final native void PA(char ch, int x, int y, int colour, boolean flag, RasterSource raster, int rasterX, int rasterY);

	final void drawSpriteMasked(char ch, int x, int y, int colour, boolean flag, RasterSource raster, int rasterX, int rasterY) {
		PA(ch, x, y, colour, flag, raster, rasterX, rasterY);
	}

	public final native void w(boolean flag);

	/**
	 * Calls the destructor to release allocated memory.
	 */
	protected final void finalize() {
		if (nativeid != 0L)
			NativeCleaner.release(this, 0);
	}

	private final native void S(NativeRenderer renderer, NativeTexture2 texture, byte[][] pixels, int[] palette, int[] widths, int[] heights, int[] offsetsX, int[] offsetsY);

	final native void drawSprite(char ch, int x, int y, int colour, boolean flag);

	NativeTextInput(NativeRenderer renderer, NativeTexture2 texture, SpriteMeta meta, SpriteFrame[] frames, SpriteCanvas[] canvases) {
		super(renderer, meta);
		byte[][] pixels = new byte[frames.length][];
		int[] w = new int[frames.length];
		int[] h = new int[frames.length];
		int[] ox = new int[frames.length];
		int[] oy = new int[frames.length];
		for (int i = 0; i < frames.length; i++) {
			pixels[i] = frames[i].pixels;
			w[i] = frames[i].width;
			h[i] = frames[i].height;
			ox[i] = frames[i].offsetX;
			oy[i] = frames[i].offsetY;
		}
		S(renderer, texture, pixels, frames[0].palette, w, h, ox, oy);
	}

	long nativeid;
}
