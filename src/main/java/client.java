/*
 * Runs a standalone demo window: the constructor loads archives from a data directory, picks a
 * rendering toolkit, loads one map region, a particle emitter, a light and a line of text, and
 * main then loops each frame drawing the scene, mixing the next slice of audio and copying the
 * software pixel buffer into the AWT view. Frame work and shutdown both lock the client object, so
 * closing never interleaves with a frame.
 */
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

final class client {
    static boolean controlFlag;
    /**
     * Window, view and toolkit size in pixels, also used for the pixel copy in main.
     */
    static final int WIDTH = 512;
    static final int HEIGHT = 512;
    private static final int SAMPLE_RATE = 22050;
    /**
     * Frame period in milliseconds, used for the sleep and for the audio slice: 22050 * 40 / 1000
     * = 882 samples.
     */
    private static final int FRAME_MILLIS = 40;
    /**
     * Root directory; each archive lives in a named subdirectory of it.
     */
    private final File data;
    final Geometry toolkit;
    /**
     * Current particle layer, replaced in drawFrame when its tick returns false.
     */
    private EntityLayer particles;
    private EntityDef[] emitters;
    private OverlayDef[] attractors;
    /**
     * Transform buffer shifting the view so the first emitter's position becomes the origin.
     */
    private DrawBuffer camera;
    private LightSpot light;
    private SpriteBase font;
    private String text;

    client(File data, java.awt.Canvas view) {
        this.data = data;
        // The decoder is built first because the toolkit takes it, and Textures.loader shares the
        // same instance.
        Decoder textures = new TextureArchiveDecoder(archive("textures"));
        toolkit = createToolkit(view, textures);
        Textures.loader = textures;
        CacheArchives.models = archive("models");
        GameLauncher.startup(toolkit, 1, 7, 4, 104, 104, 25, true, true);
        // Gives each level a height map sized SceneWidth.tiles by SceneHeight.tiles whose heights
        // are all zero, as a new int array starts zeroed.
        for (int level = 0; level < TileLayers.count; level++) {
            TileTable.heightmaps[level] = new HeightMap(SceneWidth.tiles, SceneHeight.tiles, 0, new int[SceneWidth.tiles][SceneHeight.tiles]);
        }
        // showMap, startParticles and startLight all use toolkit, so they follow its creation.
        showMap(textures);
        startParticles();
        startLight();
        ResourceArchive sprites = archive("sprites");
        // SpriteMeta.load yields null when the metrics file is absent, and that null is passed on
        // as is.
        font = toolkit.createTextureSet(SpriteMeta.load(sprites, 0), SpriteFrame.loadSpriteArray(sprites, 0), false);
        TextTables.instance = new TextTables(archive("texts"));
        ClientStateReset.modelCache = new ModelCache(archive("cachednames"));
        // The formatted text is computed once here and drawn unchanged every frame.
        text = new ModelLoader(0, archive("flags"), archive("flagsfallback"), new ResourceResolver()).formatKey(0, new int[] {3}, 7L, TableTextContext.context);
    }

    private ResourceArchive archive(String name) {
        // Opens a fresh ResourceArchive per call, so names opened twice below get separate
        // instances.
        return new ResourceArchive(new File(data, name));
    }

    static final Geometry createToolkit(java.awt.Canvas view, Decoder decoder) {
        // The toolkit system property picks the backend; unset gives the empty string, which falls
        // through to the native-then-software choice.
        String kind = System.getProperty("toolkit", "");
        if (kind.equals("gl")) {
            return new GlState(decoder, WIDTH, HEIGHT);
        }
        if (kind.equals("jaclib")) {
            return new EffectManager(decoder, WIDTH, HEIGHT);
        }
        // Any RuntimeException while building the native renderer selects the software Canvas
        // instead.
        try {
            return new NativeRenderer(view, decoder, WIDTH, HEIGHT);
        } catch (RuntimeException unavailable) {
            return new Canvas(decoder, WIDTH, HEIGHT);
        }
    }

    private final void showMap(Decoder textures) {
        SceneRenderer.initialize(archive("map"), new FloorLoader(archive("overlays"), -1), new ExceptionWrapper(null, 128, archive("underlays")),
                new LocDefLoader(archive("locations")), new SceneHelper(), new LocModelLoader(archive("locations"), archive("sprites")), new VariableTable(0));
        ObjectNode region = null;
        // Stops at the first enabled region among the tile data files, the condition checking the
        // region fetched by the previous step.
        for (int key = 0; key < ObjectLoader.TILE_DATA_FILES && (region == null || !region.enabled); key++) {
            region = SceneRenderer.getRegion(key);
        }
        SceneRenderer.selectRegion(region.key);
        SceneRenderer.sizeX = 64;
        SceneRenderer.sizeY = 64;
        // & ~63 rounds down to a multiple of 64, e.g. 3210 becomes 3200.
        SceneRenderer.cameraX = region.sections[5] & ~63;
        SceneRenderer.cameraY = region.sections[6] & ~63;
        SceneRenderer.initTileArrays();
        SceneRenderer.computeFloorColors(textures, 0, 0);
        SceneRenderer.loadRegion(toolkit, 0, 0);
        // Bounds span cameraX to cameraX + 64 and cameraY to cameraY + 64, mapped onto the whole
        // window.
        SceneRenderer.setViewBounds(SceneRenderer.cameraX, SceneRenderer.cameraY + 64, SceneRenderer.cameraX + 64, SceneRenderer.cameraY, 0, 0, WIDTH, HEIGHT);
    }

    private final void startParticles() {
        ResourceArchive archive = archive("particles");
        emitters = new EntityDef[] {new EntityDef()};
        // Emitter and attractor definitions are files 0 and 1 of group 0 in the particles archive.
        emitters[0].decode(new ByteStream(archive.getFile(0, (byte) 0, 0)));
        attractors = new OverlayDef[] {new OverlayDef()};
        attractors[0].decode(new ByteStream(archive.getFile(0, (byte) 0, 1)));
        particles = EntityLayer.obtain(0, true);
        camera = toolkit.createBuffer();
        // Moving by minus the emitter's x and y puts that emitter at the view origin.
        camera.translate(-emitters[0].x, -emitters[0].y, 0);
        toolkit.setProjection(WIDTH / 4, HEIGHT / 2, 512, 512);
    }

    private final void startLight() {
        ByteStream record = new ByteStream(archive("lights").getFile(0, (byte) 0, 0));
        int[] values = new int[11];
        for (int i = 0; i < values.length; i++) {
            // Eleven ints feed the LightSpot constructor in order; the eighth becomes a flag, true
            // when nonzero.
            values[i] = record.readInt(0);
        }
        light = new LightSpot(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7] != 0, values[8], values[9], values[10]);
        // Prepares the light only when projectLight reports true.
        if (light.projectLight(0, 0, 0, HEIGHT)) {
            light.ensureReady(toolkit, null);
        }
    }

    final void drawFrame(long time) {
        // Clip, camera buffer and an opaque black clear reset the frame before anything is drawn.
        toolkit.setClip(0, 0, WIDTH, HEIGHT);
        toolkit.useBuffer(camera);
        toolkit.fillRect(0, 0, WIDTH, HEIGHT, 0xFF000000, 0);
        SceneRenderer.drawScene(toolkit);
        SceneRenderer.projectScene(toolkit);
        // A layer whose tick returns false is replaced by a new one obtained with the elapsed time
        // truncated to int.
        if (!particles.tick(toolkit, time)) {
            particles = EntityLayer.obtain((int) time, true);
        }
        particles.update(toolkit, time, emitters, attractors, false);
        particles.drawEntities(toolkit);
        light.drawSprite(toolkit, 0, 0, WIDTH, HEIGHT, 0, 0, 0, 0, 0, 255);
        // drawString forces the alpha byte to 0xff, so this draws opaque white with its baseline
        // at y 32.
        font.drawString(text, 16, 32, 0xFFFFFF);
    }

    final int[] screenPixels() {
        // Only software surfaces expose pixels; other toolkits give null and main skips the copy.
        if (toolkit instanceof SurfaceToolkit) {
            return ((SurfaceToolkit) toolkit).surface.pixels;
        }
        return toolkit instanceof Canvas ? ((Canvas) toolkit).pixels : null;
    }

    private final AudioStream openSound(AudioChannel channel, Frame frame) throws Exception {
        AudioStream mixer = new AudioStream();
        // The first player plays effect 0 converted to a clip; the second plays a clip resampled
        // first when its rate is not 22050.
        mixer.addEffect(new SoundClipPlayer(SoundMixer.load(archive("effects"), 0, 0).toSoundClip()));
        PackedRecord clip = BitReader.load(archive("clips"), 1).decodeAudio(null);
        if (clip.sampleRate != SAMPLE_RATE) {
            clip = clip.decode(new Unpacker(clip.sampleRate, SAMPLE_RATE));
        }
        mixer.addEffect(new SoundClipPlayer(clip));
        // Records the mixing rate before the channel is attached and started.
        AudioSetup.sampleRate = SAMPLE_RATE;
        channel.attach(frame);
        channel.setVolume(32768);
        channel.start();
        return mixer;
    }

    /**
     * Clears the static caches and state holders one after another and releases the toolkit last.
     */
    static final void releaseAll(Geometry toolkit) {
        GameLauncher.shutdown(true);
        SlotManager.reset(false);
        NodeListUtil.clearBuffer(0);
        RegionChecker.resetMode(-118);
        ConfigState.clearState((byte) 19);
        SessionTracker.clearBuffer(0);
        SessionState.clearState(false);
        ClientState.reset(17519);
        ClientStateReset.clearCaches(-32768);
        ThreadState.reset(70);
        RenderException.reset(0);
        StateHolder.reset(30823);
        SettingsHolder.clearCache(true);
        SettingsHolder2.reset((byte) 0);
        SharedState.clearState(0);
        NamedResource.flushCache((byte) 0);
        FontHolder.clearFont(0);
        AudioChannel.releaseBackend();
        BitReader.releaseStatics();
        BlurFilter.clearScratch();
        EntityLayer.releaseStatics();
        FilterBank.clearCache();
        LightSpot.clearSpriteCache();
        LightSpot.clearAllSprites();
        RasterSource.clearState((byte) -73);
        ResourceResolver.reset((byte) 0);
        ResourceTask.reset((byte) 2);
        SceneRenderer.releaseTiles();
        SceneRenderer.clear();
        ShaderProgramLinker.resetScratchBuffer((byte) 60);
        ShadingCache.clearCache((byte) 0);
        TextRenderer.clearCaches((byte) 0);
        TrackReader.clearTable();
        VoiceSynthesizer.releaseBuffers();
        toolkit.release(0);
    }

    public static void main(String[] args) throws Exception {
        Frame frame = new Frame();
        java.awt.Canvas view = new java.awt.Canvas();
        view.setSize(WIDTH, HEIGHT);
        frame.add(view);
        frame.pack();
        frame.setVisible(true);
        // The first argument names the data directory, otherwise stubs/cache relative to the
        // working directory.
        client game = new client(new File(args.length > 0 ? args[0] : "stubs/cache"), view);
        AudioChannel channel = new AudioChannel(new State(), 0);
        AudioStream mixer = game.openSound(channel, frame);
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        // Closing locks the client, so it waits for any frame in progress before stopping audio,
        // releasing everything and exiting.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                synchronized (game) {
                    channel.stop();
                    releaseAll(game.toolkit);
                    frame.dispose();
                    System.exit(0);
                }
            }
        });
        // Elapsed time is measured from here, so animation starts at zero.
        long begin = System.currentTimeMillis();
        while (true) {
            synchronized (game) {
                game.drawFrame(System.currentTimeMillis() - begin);
                // A fresh 882-sample buffer each frame, covering one 40 ms period at 22050 samples
                // per second.
                int[] samples = new int[SAMPLE_RATE * FRAME_MILLIS / 1000];
                mixer.mixInto(samples, 0, samples.length);
                channel.samples = samples;
                channel.play();
                int[] pixels = game.screenPixels();
                if (pixels != null) {
                    // TYPE_INT_RGB ignores the alpha byte, so the copy keeps only colour before
                    // painting onto the view.
                    image.setRGB(0, 0, WIDTH, HEIGHT, pixels, 0, WIDTH);
                    java.awt.Graphics graphics = view.getGraphics();
                    graphics.drawImage(image, 0, 0, null);
                    graphics.dispose();
                }
            }
            // Sleeping outside the lock lets the close handler run between frames; each period is
            // 40 ms plus drawing time.
            Thread.sleep(FRAME_MILLIS);
        }
    }
}
