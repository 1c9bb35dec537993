/**
 * Sprite set backed by native code. The constructor unpacks SpriteFrame objects into parallel
 * arrays for a native call, drawSpriteMasked forwards its arguments plus a raster source to a
 * native method, and finalize hands the object to NativeCleaner.release when nativeid is non-zero.
 */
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
		int[] widths = new int[frames.length];
		int[] heights = new int[frames.length];
		int[] offsetsX = new int[frames.length];
		int[] offsetsY = new int[frames.length];
		// Index i of each array describes frame i, so all five arrays stay the same length as
		// frames.
		for (int i = 0; i < frames.length; i++) {
			pixels[i] = frames[i].pixels;
			widths[i] = frames[i].width;
			heights[i] = frames[i].height;
			offsetsX[i] = frames[i].offsetX;
			offsetsY[i] = frames[i].offsetY;
		}
		// Only the first frame's palette is passed, so every frame shares it. An empty frames
		// array fails here with ArrayIndexOutOfBoundsException.
		S(renderer, texture, pixels, frames[0].palette, widths, heights, offsetsX, offsetsY);
	}

	long nativeid;
}
