/**
 * RasterSource whose constructor passes the renderer, texture, size, pixels and alpha arrays
 * straight to a native method. finalize hands the object to NativeCleaner.release whenever
 * nativeid is non-zero.
 */
final class NativeSurface extends RasterSource implements Drawable {

	public final native void w(boolean flag);
	/**
	 * Calls the destructor to release allocated memory.
	 */
	protected final void finalize() {
		if (nativeid != 0L)
			NativeCleaner.release(this, 0);
	}

	private final native void ma(NativeRenderer renderer, NativeTexture2 texture, int width, int height, int[] pixels, int[] alpha);

	NativeSurface(NativeRenderer renderer, NativeTexture2 texture, int width, int height, int[] pixels, int[] alpha) {
		ma(renderer, texture, width, height, pixels, alpha);
	}

	long nativeid;
}
