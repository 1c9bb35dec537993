/**
 * Holds a native texture handle, which finalize releases through NativeCleaner only when it is
 * nonzero.
 */
final class NativeTexture extends NativeResource implements Drawable {
    
    long nativeid;
    
    NativeTexture(NativeRenderer context) {
        
    }
    
    public final native void w(boolean enabled);
    
    protected final void finalize() {
        if (this.nativeid != 0L) {
            NativeCleaner.release(this, 0);
        }
    }
}
