/**
 * Native-backed model. Geometry and animation data are flattened in the constructor and handed to
 * a native initialiser, and most queries and transforms are native calls. Rendering, composition,
 * copying and hit tests go through the slot that host.currentThreadSlot() returns for the calling
 * thread. Results come back through the static NativeRenderer.tempInts and aliasInts arrays and
 * are copied into Java objects. When the renderer has more than one thread, acquire and release
 * bracket access using this object's monitor and the locked flag.
 */
final class NativeVoice extends Model implements Drawable {

    /**
     * Composition and copying are delegated to the calling thread's slot of the host renderer.
     */
    final void attach(Model model, int x, int y, int depth, boolean flag) {
        host.currentThreadSlot().composite(this, model, x, y, depth, flag);
    }

    final native int getMinX();

    final Model copy(byte type, int flags, boolean shareGeometry) {
        return host.currentThreadSlot().derive(this, type, flags, shareGeometry);
    }

    final native void P(int i, int j, int k, int l);

    /**
     * With a null proximity, the batch call gets no output array; otherwise six ints come back
     * through tempInts and are copied into the proximity's fields.
     */
    final void render(DrawBuffer buffer, SegmentProximity proximity, int depth, int mode)
    {
        if(proximity == null)
        {
            host.currentThreadSlot().renderBatch(this, buffer, null, depth, mode);
            return;
        }
        // Cleared first so that enabled comes out false unless the native call writes a nonzero
        // value into slot 5.
        NativeRenderer.tempInts[5] = 0;
        host.currentThreadSlot().renderBatch(this, buffer, NativeRenderer.tempInts, depth, mode);
        proximity.originX = NativeRenderer.tempInts[0];
        proximity.originY = NativeRenderer.tempInts[1];
        proximity.targetX = NativeRenderer.tempInts[2];
        proximity.targetY = NativeRenderer.tempInts[3];
        proximity.radius = NativeRenderer.tempInts[4];
        proximity.enabled = NativeRenderer.tempInts[5] != 0;
    }

    /**
     * Same tempInts exchange as render, but it uses the slot's render call with an offset in place
     * of depth and mode.
     */
    final void unlink(DrawBuffer buffer, SegmentProximity proximity, int offset)
    {
        if(proximity == null)
        {
            host.currentThreadSlot().render(this, buffer, null, offset);
            return;
        }
        NativeRenderer.tempInts[5] = 0;
        host.currentThreadSlot().render(this, buffer, NativeRenderer.tempInts, offset);
        proximity.originX = NativeRenderer.tempInts[0];
        proximity.originY = NativeRenderer.tempInts[1];
        proximity.targetX = NativeRenderer.tempInts[2];
        proximity.targetY = NativeRenderer.tempInts[3];
        proximity.radius = NativeRenderer.tempInts[4];
        proximity.enabled = NativeRenderer.tempInts[5] != 0;
    }

    private final native void SA(long handle, int i, boolean flag);
    final native int getMaxX();
    private final native void oa(NativeRenderer renderer);
    final native boolean NA();
    final native void O(int i, int j, int k);
    final native int getMinY();
    final native void k(int i);
    final native int getMaxY();
    final native int getDepth();
    final native void C(int i);
    /**
     * Pairs with acquire; when the renderer has one thread, both calls do nothing. notifyAll wakes
     * every waiter, and each waiter rechecks locked before taking it.
     */
    final void release()
    {
        if(host.threadCount > 1)
            synchronized(this)
            {
                locked = false;
                notifyAll();
            }
    }

    final native int V();
    final native NativeResource ba(NativeResource resource);
    final native boolean r();
    final void bindBuffer(DrawBuffer buffer, int i, boolean flag) {
        // buffer must be a NativeRaster or a ClassCastException is thrown; the buffer's handle,
        // not this model's, is what reaches SA.
        SA(((NativeRaster) buffer).nativeid, i, flag);
    }

    final native void wa();
    final boolean isReady()
    {
        return true;
    }

    final native int EA();

    final boolean tryScheduleAt(int x, int y, DrawBuffer buffer, boolean flag, int k, int origin) {
        return host.currentThreadSlot().testRegionAt(this, x, y, buffer, flag, origin);
    }

    private final native void l(long handle, int i, int values[], int j, int k, int m, int n, boolean flag);
    final native void LA(int i);
    final native boolean F();

    private final void fetchState(int values[], DrawBuffer buffer)
    {
        host.currentThreadSlot().fetchState(this, values, buffer);
    }

    final native void FA(int i);
    final native void VA(int i);
    final native void recolour(short from, short to);
    final native void ZA(NativeVoice first, NativeVoice second, int i, boolean flag, boolean flag1);

    /**
     * Fetches state into the shared aliasInts array, then hands it out in order: nine ints per
     * track, then three per effect. With 2 tracks and 1 effect it reads 21 ints, and the effect's
     * x is at index 18. Tracks must be read before effects because the cursor only moves forward.
     */
    final void unzip(DrawBuffer buffer)
    {
        fetchState(NativeRenderer.aliasInts, buffer);
        int cursor = 0;
        if(tracks != null)
        {
            for(int j = 0; j < tracks.length; j++)
            {
                JitTrack track = tracks[j];
                track.xA = NativeRenderer.aliasInts[cursor++];
                track.yA = NativeRenderer.aliasInts[cursor++];
                track.zA = NativeRenderer.aliasInts[cursor++];
                track.xB = NativeRenderer.aliasInts[cursor++];
                track.yB = NativeRenderer.aliasInts[cursor++];
                track.zB = NativeRenderer.aliasInts[cursor++];
                track.xC = NativeRenderer.aliasInts[cursor++];
                track.yC = NativeRenderer.aliasInts[cursor++];
                track.zC = NativeRenderer.aliasInts[cursor++];
            }

        }
        if(effects != null)
            for(int k = 0; k < effects.length; k++)
            {
                EffectSlot slot = effects[k];
                // Coordinates go to the linked slot when one is set, but the snapshot of buffer
                // always belongs to the slot itself; an existing snapshot is refilled rather than
                // replaced.
                EffectSlot target = (slot.linked == null ? slot : slot.linked);
                if(slot.snapshot != null)
                    slot.snapshot.copyFrom(buffer);
                else
                    slot.snapshot = buffer.duplicate();
                target.x = NativeRenderer.aliasInts[cursor++];
                target.y = NativeRenderer.aliasInts[cursor++];
                target.z = NativeRenderer.aliasInts[cursor++];
            }

    }

    public final native void w(boolean flag);
    final native int WA();

    final byte[] pack()
    {
        throw new RuntimeException();
    }

    final native int HA();
    final native int ua();

    private final native void R(NativeRenderer renderer, NativeTexture2 texture, int vertexCount, int verticesX[], int verticesY[], int verticesZ[], int vertexSkins[], int vertexGroups[], short vertexNormals[], int faceCount,
                                                    short faceA[], short faceB[], short faceC[], byte faceTypes[], byte facePriorities[], byte faceAlphas[], 
                                                    byte faceTextureIndices[], short faceColors[], short faceMaterials[], int faceSkins[], byte priority, short faceGroups[], int textureCount,
                                                    byte textureTypes[], short textureA[], short textureB[], short textureC[], int textureScaleX[], int textureScaleY[],
                                                    int textureScaleZ[], byte textureRotations[], byte textureDirections[], int textureSpeeds[], int textureTransU[], int textureTransV[],
                                                    int vertexData[], int trackCount, int effectCount, int flags, int ambient, int contrast, int shift, int patchData[]);

    final void submit(int i, int values[], int j, int k, int m, int n, boolean flag) {
        l(nativeid, i, values, j, k, m, n, flag);
    }

    final native void ia(short s1, short s2);
    final native void s(int i);
    final native void p(int i, int j, Surface first, Surface second, int k, int l, int m);
    final native void I(int i, int values[], int j, int k, int l, boolean flag, int m, int extra[]);

    final void prepare()
    { }

    final native int da();

    final void load(byte b, byte data[])
    {
        throw new RuntimeException();
    }

    protected final void finalize() {
        if (nativeid != 0L) {
            NativeCleaner.release(this, 0);
        }
    }

    final void optimize(int i, int j, int k, int l)
    { }

    final void acquire()
    {
        if(host.threadCount > 1)
            synchronized(this)
            {
                // Waits while another caller holds the lock. An interrupt is swallowed and the
                // loop checks again, so acquire returns only after locked was false and has now
                // been set.
                for(; locked;)
                    try
                    {
                        wait();
                    }
                    catch(InterruptedException interrupted) { }

                locked = true;
            }
    }

    final native void H(int i, int j, int k);
    final native void a(int i);

    /**
     * Returns the field itself, the same array object taken from the builder.
     */
    final EffectSlot[] getEffects()
    {
        return effects;
    }

    final JitTrack[] getTracks()
    {
        return tracks;
    }

    final boolean trySchedule(int x, int y, DrawBuffer buffer, boolean flag, int k) {
        return host.currentThreadSlot().testRegion(this, x, y, buffer, flag);
    }

    /**
     * Flattens the builder into the arrays that the native initialiser R takes. Null tracks or
     * effects count as zero. The tracks and effects arrays are kept by reference, so this object
     * shares them with the builder.
     */
    NativeVoice(NativeRenderer renderer, NativeTexture2 texture, MeshData builder, int flags, int ambient, int contrast, int shift)
    {
        host = renderer;
        context = texture;
        tracks = builder.tracks;
        effects = builder.effects;
        int trackCount = builder.tracks != null ? builder.tracks.length : 0;
        int effectCount = builder.effects != null ? builder.effects.length : 0;
        int offset = 0;
        // Three vertex indices per track, then one per effect; 2 tracks and 1 effect give 7
        // entries, with the effect's vertex at index 6.
        int vertexData[] = new int[trackCount * 3 + effectCount];
        for(int i = 0; i < trackCount; i++)
        {
            vertexData[offset++] = tracks[i].vertexA;
            vertexData[offset++] = tracks[i].vertexB;
            vertexData[offset++] = tracks[i].vertexC;
        }

        for(int i = 0; i < effectCount; i++)
            vertexData[offset++] = effects[i].vertex;

        int patchCount = builder.patches != null ? builder.patches.length : 0;
        // Eight ints per patch: the first loop writes a 7-int record for each patch, and the
        // second appends every patch's param in a trailing block. With 2 patches, the records fill
        // indices 0 to 13 and the params sit at 14 and 15.
        int patchData[] = new int[8 * patchCount];
        int patchOffset = 0;
        for(int i = 0; i < patchCount; i++)
        {
            NodePatch patch = builder.patches[i];
            NodeCommand command = NodeCommands.get(patch.commandId, (byte)112);
            patchData[patchOffset++] = patch.index;
            patchData[patchOffset++] = command.kind;
            patchData[patchOffset++] = command.width;
            patchData[patchOffset++] = command.height;
            patchData[patchOffset++] = command.depth;
            patchData[patchOffset++] = command.mode;
            // The boolean is encoded as -1 when flipped and 0 otherwise.
            patchData[patchOffset++] = command.flipped ? -1 : 0;
        }

        for(int i = 0; i < patchCount; i++)
        {
            NodePatch patch = builder.patches[i];
            patchData[patchOffset++] = patch.param;
        }

        R(host, context, builder.vertexCount, builder.verticesX, builder.verticesY, builder.verticesZ, builder.vertexSkins, builder.vertexGroups, builder.vertexNormals, builder.faceCount, builder.faceA, builder.faceB, builder.faceC, builder.faceTypes, builder.facePriorities, builder.faceAlphas, builder.faceTextureIndices, builder.faceColors, builder.faceMaterials, builder.faceSkins, builder.priority, builder.faceGroups, builder.textureCount, builder.textureTypes, builder.textureA, builder.textureB, builder.textureC, builder.textureScaleX, builder.textureScaleY, builder.textureScaleZ, builder.textureRotations, builder.textureDirections, builder.textureSpeeds, builder.textureTransU, builder.textureTransV, vertexData, trackCount, effectCount, flags, ambient, contrast, shift, patchData);
    }

    final native void v();

    /**
     * Creates a model with no texture context, initialised natively from the renderer alone;
     * tracks and effects stay null.
     */
    NativeVoice(NativeRenderer renderer)
    {
        host = renderer;
        context = null;
        oa(renderer);
    }

    private NativeRenderer host;
    private NativeTexture2 context;
    /**
     * Read and written only under this object's monitor, and only when the renderer has more than
     * one thread.
     */
    private boolean locked;
    JitTrack[] tracks;
    EffectSlot[] effects;

    /**
     * Zero means no native resource; finalize releases only a nonzero handle.
     */
    long nativeid;

}
