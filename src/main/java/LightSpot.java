/**
 * Makes and draws a screen-facing sprite for one light source. Each frame, projectLight works out
 * the light's direction and distance from the scene centre, its on-screen size and its pitch and
 * yaw, and then discards the old sprite. ensureReady builds a new sprite on demand from texture
 * alpha pixels (type 0), a lit sphere (type 1) or a cache model (type 2). drawSprite then projects
 * the light's position and draws the sprite there. A sphere model and two gradient sprites are
 * shared statically, built on first use and dropped by the clear methods; angles are in 16384
 * units per turn, matching the trig table masks.
 */
final class LightSpot {

    private int colour;
    private int posX;
    private int posY;
    private int posZ;
    /**
     * Edge length in pixels of the square sprite built for this light; projectLight sets it, and
     * it stays zero until then.
     */
    private int size;
    /**
     * Size at unit scale; projectLight multiplies it by maxY and divides by distance, or by 1024
     * for an infinite light.
     */
    private int baseSize;
    /**
     * Selects how prepare builds the sprite: 0 texture, 1 sphere, 2 model; any other value never
     * yields a sprite.
     */
    private int type;
    private int modelId;
    /**
     * When true, posX/posY/posZ hold a direction rather than a position, and the distance is
     * treated as effectively endless.
     */
    private boolean infinite;
    private int angleX;
    private int angleY;
    private int angleZ;
    /**
     * Cached image; null means it must be rebuilt, and projectLight forces that on every visible
     * frame.
     */
    private SpriteCanvas sprite;
    /**
     * yaw and pitch are in 16384ths of a turn; projectLight sets them, and the render methods use
     * them to rotate the lighting vector.
     */
    private int yaw;
    private int pitch;
    /**
     * Distance to the scene centre, at least 1, or 0x3FFFFFFF for an infinite light.
     */
    int distance;
    /**
     * Drawn width and height on screen in pixels; below 8 the light counts as not visible.
     */
    private int screenSize;

    /**
     * Builds the sprite for this light's type if none exists, then reports whether one exists now.
     * Type 0 stays false until the texture glyph is loaded, so later calls retry. Type 2 also
     * stays false while the model data cannot be loaded.
     */
    private final boolean prepare(Geometry toolkit, LightSpot light) {
        if (sprite == null) {
            if (type == 0) {
                if (Textures.loader.isGlyphReady(modelId, (byte) -69)) {
                    int[] pixels = Textures.loader.getAlphaPixels((byte) 43, modelId, 0.7F, size, size, false);
                    sprite = toolkit.createSprite(size, 0, size, pixels, size, (byte) 114);
                }
            } else if (type == 2) {
                renderModel(toolkit, light);
            } else if (type == 1) {
                renderSphere(toolkit, light);
            }
        }
        return sprite != null;
    }

    private static Model sphereModel;
    private static SpriteCanvas shadowSprite;
    private static SpriteCanvas lightSprite;

    /**
     * Builds the shared sphere once: two pole vertices at x = ±128, then 25 rings of 23 vertices.
     * Ring angles step 16384/24 about the X axis, so ring 24 masks back to angle 0 and closes the
     * surface onto ring 0. Within a ring, yaw steps half a turn from pole to pole. The shifts of 7
     * and 21 bring a table value of 16384 down to 128.
     */
    private static final void buildSphereModel(Geometry toolkit) {
        if (sphereModel == null) {
            int stacks = 24;
            int slices = 24;
            MeshData meshData = new MeshData(580, 1104, 1);
            meshData.setMaterial((byte) 0, (short) 32767, (short) 0, (byte) 0, (short) 1024, (byte) 0, (short) 1024, false, (short) 1024, (short) 0);
            meshData.addVertex(128, 0, 0, 0);
            meshData.addVertex(-128, 0, 0, 0);

            for (int i = 0; i <= stacks; i++) {
                final int pitch = (16384 * i) / stacks & 16383;
                final int sinP = TrigTables.sine[pitch];
                final int cosP = TrigTables.cosine[pitch];
                for (int j = 1; j < slices; j++) {
                    final int yaw = (8192 * j) / slices;
                    final int sinYaw = TrigTables.sine[yaw];
                    final int cosYaw = TrigTables.cosine[yaw];
                    final int x = cosYaw >> 7;
                    final int y = -(sinYaw * sinP >> 21);
                    final int z = sinYaw * cosP >> 21;
                    meshData.addVertex(x, y, 0, z);
                }

                if (i > 0) {
                    // stitch this ring of vertices to the previous one
                    int current = 2 + i * (slices - 1);
                    // current is the first vertex of ring i and previous is the first of ring i-1.
                    // The index arithmetic counts the two poles first, then 23 vertices per ring.
                    int previous = current - (slices - 1);
                    // One triangle to pole 0 opens the band, 21 pairs of triangles fill it, and
                    // one triangle to pole 1 closes it. That makes 44 faces per band and 1056 for
                    // the 24 bands.
                    meshData.addFace(current, previous, 0, (short) 127, 27132, (byte) 0, (byte) 0, (short) 0, (byte) 0);

                    for (int j = 1; j < slices - 1; j++) {
                        int nextPrevious = previous + 1;
                        int nextCurrent = current + 1;
                        meshData.addFace(current, nextPrevious, previous, (short) 127, 27132, (byte) 0, (byte) 0, (short) 0, (byte) 0);
                        meshData.addFace(current, nextCurrent, nextPrevious, (short) 127, 27132, (byte) 0, (byte) 0, (short) 0, (byte) 0);
                        previous = nextPrevious;
                        current = nextCurrent;
                    }

                    meshData.addFace(1, previous, current, (short) 127, 27132, (byte) 0, (byte) 0, (short) 0, (byte) 0);
                }
            }

            // Every face is marked visible, and the group and alpha arrays are dropped before the
            // model is created.
            meshData.visibleFaceCount = meshData.faceCount;
            meshData.vertexGroups = null;
            meshData.faceGroups = null;
            meshData.faceAlphas = null;
            sphereModel = toolkit.createModel(meshData, 51200, 33, 64, 768);
        }
    }

    /**
     * Builds two 128×128 gradient sprites once. Only lightSprite is tested, so clearing it
     * rebuilds both sprites.
     */
    private static final void buildSprites(Geometry toolkit) {
        if (lightSprite == null) {
            int[] normalPixels = new int[16384];
            int[] brightPixels = new int[16384];
            final byte size = 64;

            // one quadrant of a radial gradient, mirrored into all four corners
            for (int y = 0; y < size; y++) {
                // dx and dy run from 64 down to 1 as the distance from the image centre. Each
                // computed pixel is written at (x,y), (127-x,y), (x,127-y) and (127-x,127-y).
                final int dy = size - y;
                final int dy2 = dy * dy;
                final int topIndex = y * (2 * size);
                final int bottomIndex = (2 * size - y - 1) * (2 * size);

                for (int x = 0; x < size; x++) {
                    final int dx = size - x;
                    final int dx2 = dx * dx;
                    // normalized is 256 times the squared distance over 64², so it reaches 256 at
                    // radius 64. The brightness factor simplifies to 2: the centre gives 512,
                    // clamped to 255. Brightness stays at 255 out to a radius of about 45 and
                    // fades to 0 at radius 64.
                    final int dist = (dy2 + dx2) << 8;
                    final int normalized = dist / (size * size);
                    int brightness = (256 - normalized) * 16 * 192 / (3 * 16 * 32);
                    if (brightness < 0) brightness = 0;
                    else if (brightness > 255) brightness = 255;
                    int alpha = brightness / 2;
                    // lightSprite pixels are opaque, with brightness in the red channel.
                    // shadowSprite pixels are white with alpha 127 - brightness/2, which is 0 at
                    // the centre and 127 at the rim.
                    int color = brightness << 16 | -16777216;
                    brightPixels[(bottomIndex + (2 * size - x - 1))] = color;
                    brightPixels[(bottomIndex + x)] = color;
                    brightPixels[(topIndex + (2 * size - x - 1))] = color;
                    brightPixels[(topIndex + x)] = color;

                    int normalShade = 127 - alpha;
                    int normalColor = normalShade << 24 | 16777215;
                    normalPixels[(bottomIndex + (2 * size - x - 1))] = normalColor;
                    normalPixels[(bottomIndex + x)] = normalColor;
                    normalPixels[(topIndex + (2 * size - x - 1))] = normalColor;
                    normalPixels[(topIndex + x)] = normalColor;
                }
            }

            lightSprite = toolkit.createSprite(2 * size, 0, 2 * size, brightPixels, 2 * size, (byte) 126);
            shadowSprite = toolkit.createSprite(2 * size, 0, 2 * size, normalPixels, 2 * size, (byte) 100);
        }
    }

    /**
     * Returns whether the light is large enough to draw and, if so, stores its sprite size and
     * facing angles. A local light's offset from the scene centre is scaled to length 256, while
     * an infinite light uses its stored vector. The second normalisation brings either vector to
     * length 256. For example, an offset of (0,0,-1000) gives distance 1000, offset (0,0,-256) and
     * length 65536, and stays (0,0,-256).
     */
    final boolean projectLight(int sceneMidX, int sceneMidY, int sceneMidZ, int maxY) {
        int offsetX;
        int offsetY;
        int offsetZ;
        if (!infinite) {
            offsetX = posX - sceneMidX;
            offsetY = posY - sceneMidY;
            offsetZ = posZ - sceneMidZ;
            distance = (int) Math.sqrt(offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ);
            // A light exactly at the centre would divide by zero here. Its offset is then all
            // zero, so length is 0 and the light is reported invisible.
            if (distance == 0) {
                distance = 1;
            }
            offsetX = offsetX * 256 / distance;
            offsetY = offsetY * 256 / distance;
            offsetZ = offsetZ * 256 / distance;
        } else {
            distance = 0x3FFFFFFF;
            offsetX = posX;
            offsetY = posY;
            offsetZ = posZ;
        }

        int scale = 256;
        int length = (int) (Math.sqrt(offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ) * scale);

        // Vectors no longer than half a unit give a screen size of 0, which hides the light.
        if (length > 128) {
            offsetX = (offsetX << 16) / length;
            offsetY = (offsetY << 16) / length;
            offsetZ = (offsetZ << 16) / length;
            if (!infinite) {
                // For example, baseSize 64 and maxY 512 at distance 1000 give 32 pixels.
                screenSize = baseSize * maxY / distance;
            } else {
                screenSize = baseSize * maxY / 1024;
            }
        } else {
            screenSize = 0;
        }

        if (screenSize < 8) {
            sprite = null;
            return false;
        } else {
            final int requestedSize = SizeMath.roundUp(screenSize, -128);
            // The sprite edge is derived from the screen size, limited by maxY and then by 512
            // pixels.
            int h = requestedSize > maxY ? SizeLimits.roundDown(maxY, -401644592) : requestedSize;
            if (h > 512) h = 512;

            if (h != size) size = h;

            // 2607.59 is 16384/(2π), which converts radians to table units, and the mask keeps
            // angles in 0..16383. A direction of (0,0,-256) gives pitch 0 and yaw 0.
            double angle = Math.asin(offsetY / 256.0F);
            pitch = (int) (2607.5945876176133D * angle) & 0x3fff;

            double yawRad = Math.atan2(offsetX, -offsetZ);
            yaw = (int) (2607.5945876176133D * yawRad) & 0x3fff;

            // Dropping the sprite makes ensureReady rebuild it at the new size and angles.
            sprite = null;
            return true;
        }
    }

    /**
     * Call after projectLight has returned true; a true result means drawSprite has a sprite to
     * draw.
     */
    final boolean ensureReady(Geometry toolkit, LightSpot light) {
        if (sprite != null) {
            return true;
        } else {
            return prepare(toolkit, light);
        }
    }

    /**
     * Draws the shared sphere into a size×size area, lit from light's direction, and captures the
     * result as the sprite. The clip and projection are saved first and restored at the end.
     * savedClip is one static array, so renders must not overlap.
     */
    private final void renderSphere(Geometry toolkit, LightSpot light) {
        int offX;
        int offY;
        int offZ;
        buildSphereModel(toolkit);
        buildSprites(toolkit);
        toolkit.getClip(savedClip);
        toolkit.setClip(0, 0, size, size);
        toolkit.clearDepth();
        // The background is the light's colour made fully opaque.
        toolkit.fillRect(0, 0, size, size, 0xFF000000 | colour, 0);
        // The vector points from light to this spot, or opposite an infinite light's direction;
        // with no light it defaults to +Z at length 256.
        if (light != null) {
            if (light.infinite) {
                offX = -light.posX;
                offY = -light.posY;
                offZ = -light.posZ;
            } else {
                offX = posX - light.posX;
                offY = posY - light.posY;
                offZ = posZ - light.posZ;
            }
        } else {
            offX = 0;
            offY = 0;
            offZ = 256;
        }

        // Rotates the vector by pitch about X and then by yaw about Y; the shift by 14 undoes the
        // table scale.
        if (pitch != 0) {
            final int sinP = TrigTables.sine[pitch];
            final int cosP = TrigTables.cosine[pitch];
            final int y = (offY * cosP - offZ * sinP) >> 14;
            final int z = (offY * sinP + offZ * cosP) >> 14;
            offY = y;
            offZ = z;
        }

        if (yaw != 0) {
            final int sinYaw = TrigTables.sine[yaw];
            final int cosYaw = TrigTables.cosine[yaw];
            final int x = (offZ * sinYaw + offX * cosYaw) >> 14;
            final int z = (offZ * cosYaw - offX * sinYaw) >> 14;
            offX = x;
            offZ = z;
        }

        Model sphere = sphereModel.copy((byte) 0, 51200, true);
        sphere.recolour((short) 0, (short) modelId);
        toolkit.setAmbient(1.0F);
        toolkit.setLight(16777215, 1.0F, 1.0F, offX, offY, offZ);

        int dim = sphere.getMaxX() - sphere.getMinX();
        // Scale fits the model's X extent to the sprite edge. A non-zero colour shrinks the sphere
        // to 13/16, matching the shadow square drawn below; size 64 gives 52 pixels at offset 6.
        int scale = 1024 * size / dim;
        if (colour != 0)
            scale = 13 * scale / 16;

        int savedProjection[] = toolkit.getProjection();
        toolkit.setProjection(size / 2, size / 2, scale, scale);
        toolkit.useBuffer(toolkit.createBuffer());

        DrawBuffer screen = toolkit.createBuffer();
        screen.translate(0, 0, toolkit.getDepthOffset() - sphere.getDepth());

        sphere.render(screen, null, 1024, 1);

        int shadowSize = 13 * size / 16;
        int shadowPos = (size - shadowSize) / 2;

        shadowSprite.drawRectEx(shadowPos, shadowPos, shadowSize, shadowSize, 0, 0xFF000000 | colour, 1);

        // The lit sphere is captured first. The canvas is then cleared, and lightSprite is
        // stretched over it before fillSpan runs on the captured sprite.
        sprite = toolkit.captureSprite(0, 0, size, size, true);
        toolkit.clearDepth();
        toolkit.fillRect(0, 0, size, size, 0, 0);
        lightSprite.drawRectEx(0, 0, size, size, 1, 0, 0);
        sprite.fillSpan(0, 0, 3);

        toolkit.setProjection(savedProjection[0], savedProjection[1], savedProjection[2], savedProjection[3]);
        toolkit.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    /**
     * Draws the sprite centred on the light's projected position at screenSize pixels, tinted
     * white with the given alpha in the top byte. X and Z offsets from the origin are negated and
     * shifted by 16, while Y is shifted by 15 and not negated. Nothing is drawn when the third
     * projected value is negative or the square lies wholly outside 0..clipWidth by 0..clipHeight.
     */
    final void drawSprite(Geometry toolkit, int x, int y, int clipWidth, int clipHeight, int miny, int maxx, int originX, int originY, int originZ, int alpha) {
        if (sprite != null) {
            int[] point = new int[3];
            int sx = -(this.posX - originX << 16);
            int sy = this.posY - originY << 15;
            int sz = -(this.posZ - originZ << 16);
            toolkit.getCamera().transformPoint(0, 0, 0, point);
            toolkit.project(sx + point[0], sy + point[1], sz + point[2], point);

            if (point[2] >= 0) {
                int left = point[0] - this.screenSize / 2;
                int top = point[1] - this.screenSize / 2;
                if (top < clipHeight && top + this.screenSize > 0 && left < clipWidth && left + this.screenSize > 0) {
                    this.sprite.drawRectEx(left, top, this.screenSize, this.screenSize, 0, alpha << 24 | 0xFFFFFF, 1);
                }
            }
        }
    }

    private static int[] savedClip = new int[4];

    /**
     * Works like renderSphere, but for a cache model: it returns without a sprite while the mesh
     * cannot be loaded, so prepare retries later. The light takes this spot's colour, and the mesh
     * is turned by angleX/Y/Z. The scale fits the larger of width and height into the sprite edge.
     */
    private final void renderModel(Geometry toolkit, LightSpot light) {
        MeshData meshData = MeshLoader.load(30787, CacheArchives.models, this.modelId, 0);
        if (meshData == null) return;

        toolkit.getClip(savedClip);
        toolkit.setClip(0, 0, size, size);
        toolkit.clearDepth();
        toolkit.fillRect(0, 0, size, size, 0, 0);

        int ldx, ldy, ldz;
        if (light != null) {
            if (light.infinite) {
                ldx = -light.posX;
                ldy = -light.posY;
                ldz = -light.posZ;
            } else {
                ldx = this.posX - light.posX;
                ldy = this.posY - light.posY;
                ldz = this.posZ - light.posZ;
            }
        } else {
            ldx = 0;
            ldy = 0;
            ldz = 256;
        }

        if (pitch != 0) {
            // The lighting vector here is rotated by the inverse angles; -pitch & 16383 turns
            // pitch 4096 into 12288.
            final int invPitch = (-pitch) & 16383;
            final int sinP = TrigTables.sine[invPitch];
            final int cosP = TrigTables.cosine[invPitch];
            final int y = (ldy * cosP - ldz * sinP) >> 14;
            final int z = (ldy * sinP + ldz * cosP) >> 14;
            ldy = y;
            ldz = z;
        }

        if (yaw != 0) {
            final int invYaw = (-yaw) & 16383;
            final int sinYaw = TrigTables.sine[invYaw];
            final int cosYaw = TrigTables.cosine[invYaw];
            final int x = (ldz * sinYaw + ldx * cosYaw) >> 14;
            final int z = (ldz * cosYaw - ldx * sinYaw) >> 14;
            ldx = x;
            ldz = z;
        }

        toolkit.setAmbient(1.0F);
        toolkit.setLight(this.colour, 1.0F, 1.0F, ldx, ldy, ldz);

        meshData.rotate(0, angleX & 16383, angleY & 16383, angleZ & 16383);

        Model mesh = toolkit.createModel(meshData, 2048, 0, 64, 768);
        final int w = mesh.getMaxX() - mesh.getMinX();
        final int h = mesh.getMaxY() - mesh.getMinY();
        final int dim = w > h ? w : h;
        final int scale = 1024 * size / dim;

        int[] savedProjection = toolkit.getProjection();
        toolkit.setProjection(size / 2, size / 2, scale, scale);
        toolkit.useBuffer(toolkit.createBuffer());

        DrawBuffer buffer = toolkit.createSecondaryBuffer();
        buffer.translate(0, 0, toolkit.getDepthOffset() - mesh.getDepth());

        mesh.render(buffer, null, toolkit.getDepthOffset(), 1);

        sprite = toolkit.captureSprite(0, 0, size, size, true);
        sprite.fillSpan(0, 0, 3);

        toolkit.setProjection(savedProjection[0], savedProjection[1], savedProjection[2], savedProjection[3]);
        toolkit.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    /**
     * Drops the sphere and lightSprite. buildSprites checks only lightSprite, so both gradient
     * sprites are rebuilt on next use.
     */
    static final void clearSpriteCache() {
        sphereModel = null;
        lightSprite = null;
    }

    /**
     * Only stores parameters; size, screenSize and the angles stay zero, and no sprite exists
     * until projectLight and ensureReady run.
     */
    LightSpot(int type, int modelId, int posX, int posY, int posZ, int baseSize, int colour, boolean infinite, int angleX, int angleY, int angleZ) {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.infinite = infinite;
        this.modelId = modelId;
        this.colour = colour;
        this.baseSize = baseSize;
        this.type = type;
        this.angleX = angleX;
        this.angleY = angleY;
        this.angleZ = angleZ;
    }

    /**
     * Drops every shared resource and replaces the clip buffer; the next sphere render rebuilds
     * them.
     */
    public static void clearAllSprites() {
        sphereModel = null;
        shadowSprite = null;
        lightSprite = null;
        savedClip = new int[4];
    }
}
