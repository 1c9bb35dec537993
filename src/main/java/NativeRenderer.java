/*
 * Renderer that hands most drawing, clipping, lighting and projection calls to native methods,
 * while the Java side manages canvases, per-thread rasterizer slots, a pool of textures and static
 * scratch arrays. The constructor loads a native library, registers the cleaner, initialises the
 * native side, applies a global configuration, sets a current draw buffer, creates one thread slot
 * and attaches any given canvas. A canvas must be attached before it is bound, and a thread must
 * be bound to a slot before slot-based drawing. disposeAll undoes this setup in reverse. The
 * scratch arrays are static, so every instance shares them.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Rectangle;

final class NativeRenderer extends Geometry implements Drawable {
   /**
    * Native handle for this renderer; zero means there is no native object, so disposeAll calls FA
    * and finalize calls the cleaner only when it is non-zero.
    */
   long nativeid = 0L;
   /**
    * Set by useBuffer and returned by getCamera.
    */
   private DrawBuffer currentState;
   /**
    * Null when no canvas is bound; present-style calls then throw IllegalStateException.
    */
   private CanvasHandle activeCanvas;
   /**
    * Keyed by canvas.hashCode(), so two canvases with equal hash codes share one entry.
    */
   private IntSparseArray canvasMap;
   /**
    * Size handed to each new Rasterizer by allocateThreads; 4096 after construction, replaced by
    * resize.
    */
   private int bufferWidth;
   private int bufferHeight;
   private DrawBuffer defaultState;
   /**
    * One Rasterizer per render thread; only the first threadCount entries are used.
    */
   private Rasterizer[] threadSlots;
   int threadCount;
   /**
    * True only after GlobalConfig.apply(true, ...) has run, so disposeAll reverts the
    * configuration once.
    */
   private boolean initialized;
   /**
    * Passed to every texture-backed object this renderer creates.
    */
   private NativeTexture2 currentSurface;

   final boolean isFullscreenEnabled() {
      return true;
   }

   final native int JA(int x1, int y1, int z1, int x2, int y2, int z2);

   final void failWithState(int mode) {
      throw new IllegalStateException();
   }

   /**
    * Stored before the native call; a Surface that is not a NativeTexture2 fails the cast before
    * either step.
    */
   final void setSurface(Surface surface) {
      this.currentSurface = (NativeTexture2)surface;
      this.va(surface);
   }

   private final native void va(Surface surface);

   final DrawBuffer createBuffer() {
      return new NativeRaster();
   }

   /**
    * Needs a bound canvas; the handle does the presenting at the given offset.
    */
   final void bindCanvasRegion(int x, int y) throws RenderException {
      if(this.activeCanvas == null) {
         throw new IllegalStateException(strings[2]);
      } else {
         this.activeCanvas.present(x, y);
      }
   }

   public final native void w(boolean enabled);

   final boolean isDepthEnabled() {
      return true;
   }

   final native int getDepthOffset();

   final boolean isFullscreenActive() {
      return false;
   }

   final native void clearDepth();

   final native void b(int x, int y, int width, int height, double angle);

   /**
    * Draws top and bottom rows, then two columns that start one row down. For x=10, y=20, width=5,
    * height=4: rows at y=20 and y=23, each 5 long, and columns at x=10 and x=14 covering y=21 to
    * 23.
    */
   final void drawFrame(int x, int y, int width, int height, int colour, int mode) {
      this.U(x, y, width, colour, mode);
      this.U(x, y + height - 1, width, colour, mode);
      this.P(x, y + 1, height - 1, colour, mode);
      this.P(x + width - 1, y + 1, height - 1, colour, mode);
   }

   /**
    * Runs once, guarded by disposed. It drops references, clears the canvas map, destroys every
    * pooled texture, frees the native object, reverts global configuration, then collects and
    * shuts the cleaner down.
    */
   final void disposeAll() {
      if(!this.disposed) {
         this.threadSlots = null;
         this.activeCanvas = null;
         this.currentSurface = null;
         this.defaultState = null;
         this.canvasMap.clear(false);
         NativeTexture2 texture = (NativeTexture2)this.objectPool.first(-10);

         // Walks the pool with first/next, destroying each texture, and stops at the first null.
         while(true) {
            if(texture != null) {
               texture.destroy();
               texture = (NativeTexture2)this.objectPool.next(-58);
               continue;
            }

            this.objectPool.clear(-85);
            if(this.nativeid != 0L) this.FA();
            if(this.initialized) {
               GlobalConfig.apply(false, (byte)0, true);
               this.initialized = false;
            }
            break;
         }

         // Forces collection and finalization so finalizers can queue native releases before the
         // cleaner is shut down.
         this.collectNative();
         NativeCleaner.shutdown((byte)-33);
         this.disposed = true;
      }

   }

   final native int I();

   /**
    * Unbinds first when this canvas is active so the native side no longer holds it, then unlinks
    * and destroys its handle. The canvas must be non-null because its hash code is read.
    */
   final void unbindCanvas(Canvas canvas) {
      if(this.activeCanvas != null && this.activeCanvas.canvas == canvas) {
         this.bindCanvas(null);
      }

      CanvasHandle handle = (CanvasHandle)this.canvasMap.get(canvas.hashCode(), -1);
      if(handle != null) {
         handle.unlink(-1);
         handle.destroy();
      }

   }

   final native int[] getProjection();

   /**
    * Linear scan matching the calling thread. It returns null for an unbound thread, and callers
    * such as fillTriangle dereference the result directly, so bindThreadSlot must run on that
    * thread first.
    */
   final Rasterizer currentThreadSlot() {
      for(int i = 0; i < this.threadCount; ++i) {
         if(this.threadSlots[i].renderThread == Thread.currentThread()) {
            return this.threadSlots[i];
         }
      }

      return null;
   }

   final void resetState() {
   }

   /**
    * Needs a bound canvas; draws count entries of rectangles through the handle at the offset.
    */
   final void drawRectangles(Rectangle[] rectangles, int count, int x, int y) throws RenderException {
      if(this.activeCanvas == null) {
         throw new IllegalStateException(strings[2]);
      } else {
         this.activeCanvas.present(rectangles, count, x, y);
      }
   }

   final void fillRectMasked(int x, int y, int width, int height, int colour, int mode, RasterSource source, int offsetX, int offsetY) {
      this.Z(x, y, width, height, colour, mode, source, offsetX, offsetY);
   }

   private final native void Z(int x, int y, int width, int height, int colour, int mode, RasterSource source, int offsetX, int offsetY);

   /**
    * Target must be a NativeRenderBridge; only the native ids of its destination and source reach
    * the native side.
    */
   final void setRenderTarget(VoiceRenderer target) {
      NativeRenderBridge bridge = (NativeRenderBridge)target;
      this.n(bridge.destination.nativeid, bridge.source.nativeid);
   }

   private final native void n(long destination, long source);

   final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int colour) {
      this.currentThreadSlot().fillTriangle(this, x1, y1, x2, y2, x3, y3, colour);
   }

   final Light createLight(int x, int y, int z, int range, int colour, float intensity) {
      return new Light(x, y, z, range, colour, intensity);
   }

   final native void fillRect(int x1, int y1, int x2, int y2, int colour, int mode);

   final native int r(int x1, int y1, int x2, int y2, int x3, int y3, int colour);

   /**
    * Slot must be below threadCount.
    */
   final void bindThreadSlot(int slot) {
      this.threadSlots[slot].bindThread();
   }

   final void bindThread(int slot) {
      this.bindThreadSlot(slot);
   }

   /**
    * Requires a bound canvas; looking the handle up again by canvas picks up any handle stored
    * since.
    */
   final void rebindCanvas() {
      this.bindCanvas(this.activeCanvas.canvas);
   }

   final void setClipping(boolean enabled) {
   }

   final void beginFrame() {
   }

   private boolean disposed = false;

   final boolean supportsMultithreading() {
      return true;
   }

   final boolean isLocked() {
      return false;
   }

   final boolean isSoftwareFallback() {
      return false;
   }

   final boolean isHardwareAccelerated() {
      return true;
   }

   final native void C(boolean enabled);

   final Cursor createCursor() {
      return new Cursor(0, strings[5], 1, strings[6], 0L);
   }

   final boolean isPalettized() {
      return true;
   }

   final native void setAmbient(float scale);

   final boolean supportsFullscreen() {
      return false;
   }

   /**
    * Synchronized on the renderer. It sends only glyph metadata to the native side and returns
    * false when the decoder has no entry for id.
    */
   private final boolean loadGlyph(short id) {
      synchronized(this) {
         GlyphData glyph = this.decoder.getGlyph((byte)114, id);
         if(glyph != null) {
            this.AA(id, glyph.colour, glyph.format, glyph.effect, glyph.effectParam, glyph.blendColour, glyph.blended, glyph.speedU, glyph.speedV, glyph.brightness, glyph.contrast, glyph.repeatU, glyph.repeatV, glyph.mipmapped, glyph.opaque, glyph.hasAlpha, glyph.filter, glyph.animated, glyph.skybox, glyph.frameCount);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Synchronized on the decoder, and acts only once the decoder reports the glyph ready. Format 2
    * takes the alpha pixel path and every other format takes the colour path; the pixels then go
    * to the native side with the metadata.
    */
   private final boolean uploadGlyph(short id) {
      synchronized(this.decoder) {
         if(this.decoder.isGlyphReady(id, (byte)-107)) {
            GlyphData glyph = this.decoder.getGlyph((byte)61, id);
            if(glyph == null) {
               return false;
            }

            int[] pixels;
            if(glyph.format != 2) {
               pixels = this.decoder.getPixels(id, 0.7F, (byte)127, 128, true, 128);
            } else {
               pixels = this.decoder.getAlphaPixels((byte)-113, id, 0.7F, 128, 128, true);
            }

            this.CA(id, pixels, glyph.colour, glyph.format, glyph.effect, glyph.effectParam, glyph.blendColour, glyph.blended, glyph.speedU, glyph.speedV, glyph.brightness, glyph.contrast, glyph.repeatU, glyph.repeatV, glyph.mipmapped, glyph.opaque, glyph.hasAlpha, glyph.filter, glyph.animated, glyph.skybox, glyph.frameCount);
            return true;
         }

         return false;
      }
   }

   final SpriteCanvas createPixelSprite(int[] pixels, int offset, int stride, int width, int height, boolean flag) {
      return new NativeChannel(this, pixels, offset, stride, width, height, false);
   }

   final SpriteCanvas createSprite(int width, int offset, int stride, int[] pixels, int height, byte guard) {
      return this.createPixelSprite(pixels, offset, stride, width, height, false);
   }

   final void flushBuffers() {
   }

   final native void getClip(int[] clip);

   final void clearStateStack() {
   }

   final native void project(int x, int y, int z, int[] out);

   final void drawDashedLine(int x1, int y1, int x2, int y2, int colour, int mode, int width, int dashLength, int gapLength) {
   }

   final native void U(int x, int y, int length, int colour, int mode);

   final void drawHLine(int x, int y, int length, int colour, int mode) {
      this.U(x, y, length, colour, mode);
   }

   final SceneTile createHeightMap(int width, int height, int[][] heights, int[][] colours, int tileScale, int y, int size) {
      return new SceneTile(this, this.currentSurface, width, height, heights, colours, tileScale, y, size);
   }

   /**
    * Treats the frame's pixels as tightly packed, starting at offset 0 with a stride equal to
    * width, then applies the frame's insets.
    */
   final SpriteCanvas createFromSpec(SpriteFrame frame, boolean flag) {
      SpriteCanvas sprite = new NativeChannel(this, frame.palette, frame.pixels, frame.alphaMask, 0, frame.width, frame.width, frame.height);
      sprite.setInsets(frame.offsetX, frame.offsetY, frame.paddingRight, frame.paddingBottom);
      return sprite;
   }

   /**
    * Synchronized so it cannot overlap other synchronized sections; hands the native object to the
    * cleaner only when one exists.
    */
   protected final synchronized void finalize() {
      this.release(118);
      if(this.nativeid != 0L) {
         NativeCleaner.release(this, 0);
      }

   }

   private final native void MA(Decoder decoder, int width, int height);

   final native void setClip(int x, int y, int width, int height);

   final boolean isNativeOnly() {
      return false;
   }

   /**
    * The canvas must already be attached, or the lookup yields null and resize fails. Rebinding an
    * active canvas lets the native side see the new size.
    */
   final void reattachCanvas(Canvas canvas, int width, int height) {
      CanvasHandle handle = (CanvasHandle)this.canvasMap.get(canvas.hashCode(), -1);
      handle.resize(canvas, width, height);
      if(canvas != null && this.activeCanvas != null && canvas == this.activeCanvas.canvas) {
         this.bindCanvas(canvas);
      }

   }

   final void finishThread(int slot) {
      this.threadSlots[slot].reset();
   }

   final native void f(int x, int y);

   /**
    * Copies each particle in the draw list into the shared arrays: three ints of position into
    * vertexInts and one entry each into tint, rotation and scale. Flag bytes are written only when
    * flag is true. Two particles leave vCount at 6 and the others at 2. The arrays hold 8191
    * particles, and more overflow them.
    */
   private final void fillVertexData(RenderPacket packet, boolean flag) {
      int vCount = 0;
      int tintCount = 0;
      int scaleCount = 0;
      int rotationCount = 0;
      int flagCount = 0;

      for(ParticleBase particle = (ParticleBase)packet.drawList.first(15053); particle != null; particle = (ParticleBase)packet.drawList.next(0)) {
         vertexInts[vCount++] = particle.posX;
         vertexInts[vCount++] = particle.posY;
         vertexInts[vCount++] = particle.posZ;
         tintInts[tintCount++] = particle.tint;
         shortBuffer[rotationCount++] = (short)particle.rotation;
         scaleInts[scaleCount++] = particle.scale;
         if(flag) {
            byteBuffer[flagCount++] = (byte)(particle.flag ? 1 : 0);
         }
      }

   }

   private final native void N(int count, int[] lightData, float[] intensities);

   final native void GA(int value);

   /**
    * Built against the current surface, like the other texture-backed factories.
    */
   final RasterSource createRaster(int width, int height, int[] pixels, int[] alpha) {
      return new NativeSurface(this, this.currentSurface, width, height, pixels, alpha);
   }

   final SurfaceBase createSurfaceBase(int width, int height) {
      return new NativeSurface2(width, height);
   }

   final void setPassParams(int x, int y, int width, int height, int colour, int mode, RasterSource source, int srcX, int srcY, int srcWidth, int srcHeight, int flags) {
   }

   final Filter blendFilters(Filter first, Filter second, float ratio, Filter target) {
      return null;
   }

   /**
    * Both size fields change before the thread-count check, so they keep the new value even when
    * it throws. With at most one slot it rebuilds the slots at the new size and binds slot 0 to
    * the caller.
    */
   final void resize(int size) {
      this.bufferHeight = size;
      this.bufferWidth = size;
      if(this.threadCount > 1) {
         throw new IllegalStateException(strings[7]);
      } else {
         this.allocateThreads(this.threadCount);
         this.bindThreadSlot(0);
      }
   }

   /**
    * The native-side flag is the inverse of the argument.
    */
   final SpriteCanvas captureSprite(int x, int y, int width, int height, boolean flag) {
      return new NativeChannel(this, x, y, width, height, !flag);
   }

   final SpriteCanvas createEmptySprite(int width, int height, boolean flag) {
      return new NativeChannel(this, width, height);
   }

   private final native void ma(long stateId);

   /**
    * An unattached canvas yields a null handle, so activeCanvas becomes null and the native side
    * is told null, exactly as when unbinding.
    */
   final void bindCanvas(Canvas canvas) {
      if(canvas != null) {
         CanvasHandle handle = (CanvasHandle)this.canvasMap.get(canvas.hashCode(), -1);
         this.activeCanvas = handle;
         this.t(handle);
      } else {
         this.activeCanvas = null;
         this.t(null);
      }

   }

   /**
    * Creates and stores a handle only when none exists for this hash. An existing handle is
    * resized when either dimension differs and left alone otherwise.
    */
   final void attachCanvas(Canvas canvas, int width, int height) {
      CanvasHandle handle = (CanvasHandle)this.canvasMap.get(canvas.hashCode(), -1);
      if(handle == null) {
         // Reflectively calls a boolean setter on the canvas; failures are ignored.
         try {
            Class.forName(strings[4]).getMethod(strings[3], boolean.class).invoke(canvas, Boolean.TRUE);
         } catch (Exception ignored) {
         }

         CanvasHandle created = new CanvasHandle(this, canvas, width, height);
         this.canvasMap.put(created, canvas.hashCode(), -94);
      } else if(handle.width != width || handle.height != height) {
         handle.resize(canvas, width, height);
      }
   }

   /**
    * Setup order matters. The library must load before any native call, the native side must be
    * initialised before buffers and slots are created, and a canvas can be bound only after it is
    * attached.
    */
   public NativeRenderer(Canvas canvas, Decoder decoder, int width, int height) {
      super(decoder);
      this.objectPool = new ObjectPool();
      this.bufferWidth = 4096;
      this.bufferHeight = 4096;
      this.canvasMap = new IntSparseArray(4);
      this.initialized = false;

      try {
         // A failed load throws here, and the catch below turns it into cleanup.
         if(!EntityState.load(strings[1], -92)) {
            throw new RuntimeException("");
         }

         NativeCleaner.register((byte)124);
         this.MA(this.decoder, 0, 0);
         GlobalConfig.apply(true, (byte)-97, false);
         this.initialized = true;
         this.defaultState = new NativeRaster();
         // Makes a fresh NativeRaster current and passes its native id to the native side;
         // defaultState is a separate instance.
         this.useBuffer(new NativeRaster());
         // One slot, bound to the constructing thread, so drawing works at once from that thread.
         this.allocateThreads(1);
         this.bindThreadSlot(0);
         if(canvas != null) {
            this.attachCanvas(canvas, width, height);
            this.bindCanvas(canvas);
         }
      } catch (Throwable error) {
         this.release(127);
         throw new RuntimeException();
      }
   }

   final void releaseResources() {
   }

   final void setSmoothing(boolean enabled) {
   }

   final boolean isDirty() {
      return true;
   }

   private final native void wa(int x1, int y1, int x2, int y2, int colour, int mode);

   private final Object createHandler() {
      return new NativeHandler(this);
   }

   final void setLightPosition(float x, float y, float z) {
   }

   private final native void FA();

   final DrawBuffer getCamera() {
      return this.currentState;
   }

   private final native void t(CanvasHandle canvas);

   final boolean isTrackingEnabled() {
      return true;
   }

   /**
    * Arguments must be a NativeChannel and a NativeSurface2, or the casts throw.
    */
   final VoiceRenderer createTransferJob(Flag sprite, SurfaceBase surface) {
      return new NativeRenderBridge(this, (NativeChannel)sprite, (NativeSurface2)surface);
   }

   final void setViewport(int x, int y, int width, int height) {
   }

   final native void la();

   final native void A(int index, RasterSource source, int x, int y);

   final native void da(int x, int y, int width, int[] pixels);

   final native int i();

   /**
    * Packs five ints per light into lightInts: x, y, z, range, colour. The second light lands at
    * indices 5 to 9, and each intensity goes into floatBuffer, which holds 20. lightInts is the
    * same array as vertexInts, so this overwrites vertex data written by fillVertexData.
    */
   final void setLights(int count, Light[] lights) {
      int cursor = 0;

      for(int i = 0; i < count; ++i) {
         lightInts[cursor++] = lights[i].getX((byte)-99);
         lightInts[cursor++] = lights[i].getY((byte)-109);
         lightInts[cursor++] = lights[i].getZ(0);
         lightInts[cursor++] = lights[i].getRange((byte)-123);
         floatBuffer[i] = lights[i].getIntensity((byte)-8);
         lightInts[cursor++] = lights[i].getColour(false);
      }

      this.N(count, lightInts, floatBuffer);
   }

   final native void Q(int x, int y, int width, int height, int offset, int stride, byte[] data, int dataOffset, int dataStride);

   /**
    * Skips empty lists; otherwise fills the shared arrays and draws through the calling thread's
    * slot, which must be bound.
    */
   final void renderPacket(RenderPacket packet) {
      if(packet.drawList.size(22935) != 0) {
         this.fillVertexData(packet, false);
         this.currentThreadSlot().drawIndexed(this, vertexInts, tintInts, scaleInts, shortBuffer, packet.drawList.size(22935));
      }
   }

   final int combineFlags(int first, int second) {
      return first | second;
   }

   final boolean isBlendEnabled() {
      return true;
   }

   /**
    * At most four lights.
    */
   final int getLightLimit() {
      return 4;
   }

   /**
    * Static, so all instances and threads write the same arrays.
    */
   private static short[] shortBuffer;
   private static int[] tintInts;
   private static byte[] byteBuffer;
   private static float[] floatBuffer;
   private static int[] vertexInts;
   private static float[] floatScratch;
   private static int[] lightInts;
   private static int[] scaleInts;
   static int[] tempInts;
   static int[] aliasInts;
   private static int[] bufferInts;
   private ObjectPool objectPool;

   /**
    * alphaFound is set when any frame has an alpha mask, and in that case both branches throw
    * IllegalArgumentException. Otherwise alphaOnly selects NativeSource and false selects
    * NativeTextInput.
    */
   final SpriteBase createTextureSet(SpriteMeta meta, SpriteFrame[] frames, boolean alphaOnly) {
      boolean alphaFound = false;
      int[] widthList = new int[frames.length];
      int[] heightList = new int[frames.length];

      for(int i = 0; i < frames.length; ++i) {
         widthList[i] = frames[i].width;
         heightList[i] = frames[i].height;
         if(frames[i].alphaMask != null) {
            alphaFound = true;
         }
      }

      if(alphaOnly) {
         if(alphaFound) {
            throw new IllegalArgumentException(strings[0]);
         }

         return new NativeSource(this, this.currentSurface, meta, frames, null);
      } else {
         if(alphaFound) {
            throw new IllegalArgumentException(strings[0]);
         }

         return new NativeTextInput(this, this.currentSurface, meta, frames, null);
      }
   }

   /**
    * Unlike renderPacket, this does not check for an empty list before drawing.
    */
   final void renderCommands(RenderPacket packet, int level) {
      this.fillVertexData(packet, false);
      this.currentThreadSlot().drawIndexed(this, vertexInts, tintInts, scaleInts, shortBuffer, packet.drawList.size(22935));
   }

   final native int M();

   final native void setProjection(int x, int y, int width, int height);

   final native void F(int x, int y);

   final native void X(int value);

   private final native void AA(short id, short colour, int format, byte effect, byte effectParam, int blendColour, boolean blended, byte speedU, byte speedV, byte brightness, byte contrast, boolean repeatU, boolean repeatV, boolean mipmapped, boolean opaque, boolean hasAlpha, byte filter, boolean animated, boolean skybox, int frameCount);

   final native void P(int x, int y, int length, int colour, int mode);

   final void drawVLine(int x, int y, int length, int colour, int mode) {
      this.P(x, y, length, colour, mode);
   }

   final Flag createFlag(int width, int height) {
      return this.createEmptySprite(width, height, false);
   }

   /**
    * Processes queued native releases first, then has the native side reset for the frame and
    * refreshes every pooled texture.
    */
   final void resetTextures(int frame) {
      NativeCleaner.process((byte)25);
      this.d(frame);

      for(NativeTexture2 texture = (NativeTexture2)this.objectPool.first(-111); texture != null; texture = (NativeTexture2)this.objectPool.next(115)) {
         texture.refresh();
      }

   }

   private final native void d(int frame);

   final void applyFilter(Filter filter) {
   }

   final native void KA(int x, int y, int width, int height);

   private final native void CA(short id, int[] pixels, short colour, int format, byte effect, byte effectParam, int blendColour, boolean blended, byte speedU, byte speedV, byte brightness, byte contrast, boolean repeatU, boolean repeatV, boolean mipmapped, boolean opaque, boolean hasAlpha, byte filter, boolean animated, boolean skybox, int frameCount);

   /**
    * State must be a NativeRaster, since its native id is sent to the native side.
    */
   final void useBuffer(DrawBuffer state) {
      this.currentState = state;
      this.ma(((NativeRaster)state).nativeid);
   }

   final native void DA(int x, int y, int width, int height);

   final native void HA(int x, int y, int width, int height, int[] pixels);

   final native int[] na(int x, int y, int width, int height);

   final native void pa();

   final native void setLight(int colour, float ambient, float diffuse, float x, float y, float z);

   final native void L(int x, int y, int colour);

   final native int XA();

   final native void ra(int x, int y, int width, int height);

   final native void za(int x, int y, int width, int height, int colour);

   // Keeps the low 20 bits of the second value that are not set in the first.
   final int blendMasks(int first, int second) {
      // Bits above the low 20 are dropped first. For first=3, second=5: 3 & 5 = 1, and 1 ^ 5 = 4.
      int maskedFirst = first & 1048575;
      int maskedSecond = second & 1048575;
      return maskedFirst & maskedSecond ^ maskedSecond;
   }

   final void drawQuad(int x1, int y1, int x2, int y2, int colour, int mode) {
      this.wa(x1, y1, x2, y2, colour, mode);
   }

   /**
    * Reorders the arguments into drawQuad with mode 0; guard is not passed on.
    */
   final void drawLine(int colour, int x2, byte guard, int y1, int y2, int x1) {
      this.drawQuad(x1, y1, x2, y2, colour, 0);
   }

   /**
    * gc and runFinalization let pending finalizers queue native releases, which process then
    * handles.
    */
   private final void collectNative() {
      System.gc();
      System.runFinalization();
      NativeCleaner.process((byte)-107);
   }

   /**
    * Added to the pool so disposeAll destroys it and resetTextures refreshes it.
    */
   final Surface createSurface(int id) {
      NativeTexture2 texture = new NativeTexture2(this, id);
      this.objectPool.add(texture, true);
      return texture;
   }

   final Filter createFilter(int x, int y, int width, int height, int colour, int mode) {
      return null;
   }

   final void setTextureParams(int x1, int y1, int x2, int y2, int x3, int y3, int colour1, int colour2, int colour3, int u1, int u2, int u3, int textureId) {
   }

   /**
    * Needs a bound canvas and an array of at least two entries; writes width then height.
    */
   final void getCanvasSize(int[] size) {
      Dimension dimension = this.activeCanvas.canvas.getSize();
      size[0] = dimension.width;
      size[1] = dimension.height;
   }

   final Model createModel(MeshData data, int flags, int ambient, int contrast, int shift) {
      return new NativeVoice(this, this.currentSurface, data, flags, ambient, contrast, shift);
   }

   final boolean supportsTextures() {
      return true;
   }

   final DrawBuffer createSecondaryBuffer() {
      return this.defaultState;
   }

   final boolean isDirtyRegionTracked() {
      return true;
   }

   final void setThreadCount(int count) {
      this.allocateThreads(count);
   }

   /**
    * Replaces every slot with a new Rasterizer at the current buffer size and drops the old ones;
    * threads must be bound again afterwards.
    */
   final void allocateThreads(int count) {
      this.threadCount = count;
      this.threadSlots = new Rasterizer[this.threadCount];

      for(int i = 0; i < this.threadCount; ++i) {
         this.threadSlots[i] = new Rasterizer(this, this.bufferWidth, this.bufferHeight);
      }

   }

   private static final String[] strings = new String[]{decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask(""))};

   static {
      // The first size works out to 24573, three ints for each of 8191 particles. vertexInts,
      // aliasInts and lightInts all alias this one array, and floatBuffer aliases floatScratch.
      bufferInts = new int[Math.max(Math.max(104, 20), 24573)];
      tempInts = new int[6];
      floatScratch = new float[20];
      shortBuffer = new short[8191];
      tintInts = new int[8191];
      floatBuffer = floatScratch;
      vertexInts = bufferInts;
      byteBuffer = new byte[8191];
      scaleInts = new int[8191];
      aliasInts = bufferInts;
      lightInts = bufferInts;
   }

   /**
    * A one-character input gets an extra XOR with its own constant before decode; other lengths
    * pass through unchanged.
    */
   private static char[] unmask(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 0x53;
      }

      return chars;
   }

   // XOR-decodes the characters with a repeating five-value key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         switch(i % 5) {
         case 0:
            key = 115;
            break;
         case 1:
            key = 32;
            break;
         case 2:
            key = 52;
            break;
         case 3:
            key = 97;
            break;
         default:
            key = 83;
            break;
         }

         chars[i] = (char)(c ^ key);
      }

      return new String(chars).intern();
   }
}
