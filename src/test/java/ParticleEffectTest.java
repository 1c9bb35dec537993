/*
 * Drives a particle EntityLayer over flat ground, using emitter and attractor definitions decoded
 * from ParticleDataBuilder's records. Each frame calls tick and then update with the same
 * definitions. The tests follow particle position in 12-bit fixed point, colour, force and
 * attractor effects, death and the draw list, then reset the layer. The second test checks that a
 * reset layer comes back from the pool and registers its global attractor again each round.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ParticleEffectTest {
    private final Canvas canvas = new Canvas(null, 64, 64);

    @Before
    public void flatGround() {
        // tileShift 7 makes tiles 128 units wide. The single 8x8 heightmap is all zero, so the
        // ground lies at y = 0.
        Config.tileShift = 7;
        SceneWidth.tiles = 8;
        SceneHeight.tiles = 8;
        TileLayers.count = 1;
        TileGrid.columns = new TileColumn[1][8][8];
        TileTable.heightmaps = new HeightMap[] {new HeightMap(8, 8, 128, new int[8][8])};
    }

    private static EntityDef emitter(int x, int y, int z, int flags, int globalAttractor, int force) {
        EntityDef definition = new EntityDef();
        definition.decode(new ByteStream(ParticleDataBuilder.emitter(x, y, z, flags, globalAttractor, force)));
        return definition;
    }

    private static OverlayDef attractor(int x, int z, int id, int mode, int strength, int forceY) {
        OverlayDef definition = new OverlayDef();
        definition.decode(new ByteStream(ParticleDataBuilder.attractor(x, -200, z, id, mode, strength, forceY)));
        return definition;
    }

    private void frame(EntityLayer layer, long time, EntityDef[] emitters, OverlayDef[] attractors) {
        // tick must report true before each update.
        assertTrue(layer.tick(canvas, time));
        layer.update(canvas, time, emitters, attractors, false);
    }

    @Test
    public void emittedParticlesMoveChangeColourBendFallAndDie() {
        // The returned definition is not kept, so the test relies on decoding it as type 7 having
        // an effect, since the second emitter names force 7.
        attractor(0, 0, 7, 0, 0, 128); // a constant downward force, type 7
        EntityDef[] emitters = {emitter(100, -200, 300, 0, 1, -1), emitter(100, -100, 700, 2, -1, 7)};
        OverlayDef[] attractors = {attractor(400, 400, 1, 1, -100, 0)};
        EntityLayer layer = EntityLayer.obtain(0, true);
        layer.update(canvas, 0, emitters, attractors, false);
        frame(layer, 16, emitters, attractors);
        Particle drifting = layer.slots[0];
        Particle falling = layer.slots[1];
        // Positions are fixed point with 12 fraction bits. The first particle still sits at its
        // emitter after the first frame.
        assertEquals(100 << 12, drifting.posX);
        assertEquals(-200 << 12, drifting.posY);
        assertEquals(300 << 12, drifting.posZ);
        assertEquals(-100 << 12, falling.posY);
        assertEquals(0xFF0000FF, drifting.tint);
        int fallingY = falling.posY;
        canvas.setProjection(0, 64, 64, 64);
        layer.drawEntities(canvas);
        int drawn = 0;
        for (int pixel : canvas.pixels) {
            drawn += pixel == 0 ? 0 : 1;
        }
        assertEquals(13 * 13 + 5 * 5, drawn); // squares of side scale * 64 / depth
        assertEquals(0xFF0000FF, canvas.pixels[21 + 22 * 64]);
        // Particles move 1 unit per ms along x, so at age a the drifting particle's posX is (100 +
        // a) << 12 while no attractor has bent it.
        for (int time = 32, age = 16; time <= 416; time += 16, age += 16) {
            frame(layer, time, emitters, attractors);
            for (Particle particle : layer.slots) {
                // No particle may ever end a frame below ground, that is, with y above 0.
                assertTrue(particle == null || particle.posY >> 12 <= 0);
            }
            if (age <= 128) {
                assertEquals((100 + age) << 12, drifting.posX);
                assertEquals(300 << 12, drifting.posZ);
            }
            if (age == 128) {
                // Halfway through the 256 ms colour time, each channel has moved half-way from
                // 0xFF0000FF to 0x80FF0000: alpha (255 + 128) / 2 gives 0xBF, and red and blue
                // each give 0x7F.
                assertEquals(0xBF7F007F, drifting.tint);
            }
            if (age >= 256 && age < 400) {
                assertEquals(0x80FF0000, drifting.tint);
            }
            if (age == 48) {
                assertTrue(falling.posY > fallingY && falling.posX == 148 << 12);
            }
            if (age == 160) {
                assertNull(layer.slots[1]);
            }
            if (age == 384) {
                // By age 384 the global attractor with id 1 has moved the particle more than 5
                // units along z.
                assertSame(drifting, layer.slots[0]);
                assertTrue(drifting.posZ >> 12 > 305);
            }
        }
        // Life is 400 ms, so the first particle is gone by time 416. Emission at 100 per second
        // leaves more than 20 newer particles alive.
        assertNull(layer.slots[0]);
        int live = 0;
        for (Particle particle : layer.slots) {
            live += particle == null ? 0 : 1;
        }
        assertTrue(live > 20);
        assertEquals(live, layer.collectNodes().drawList.size(0));
        layer.reset();
    }

    @Test
    public void aResetLayerComesBackFromThePoolAndStillRegistersItsGlobalAttractor() {
        EntityDef[] emitters = {emitter(100, -200, 300, 0, 1, -1)};
        OverlayDef[] attractors = {attractor(400, 400, 3, 1, -100, 0)};
        EntityLayer previous = null;
        for (int round = 0; round < 40; round++) {
            EntityLayer layer = EntityLayer.obtain(0, true);
            // After the first round, obtain must hand back the layer that reset returned to the
            // pool.
            assertTrue(previous == null || layer == previous);
            layer.update(canvas, 0, emitters, attractors, false);
            assertNotNull(ObjectCache.attractors.findFirst(0, 3));
            frame(layer, 16, emitters, attractors);
            assertEquals(100 << 12, layer.slots[0].posX);
            assertEquals(0xFF0000FF, layer.slots[0].tint);
            layer.reset();
            assertNull(ObjectCache.attractors.findFirst(0, 3));
            previous = layer;
        }
    }
}
