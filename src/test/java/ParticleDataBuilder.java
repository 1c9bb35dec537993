import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

final class ParticleDataBuilder {
    // emitter record (EntityDef, then its ParticleType); a particle moves 1 unit per ms along x
    static byte[] emitter(int x, int y, int z, int flags, int globalAttractor, int force) {
        ByteStream out = new ByteStream(new byte[100]);
        for (int value : new int[] {x, y, z}) {
            out.writeTag(0, value);
        }
        // The velocity components and the rate are unsigned shorts, written big-endian.
        for (int value : new int[] {16384, 0, 0, 100, 0}) {
            out.writeShort(value, false); // velocity x, y, z, particles per second, warm-up steps
        }
        out.writeByte(0, (byte) 0); // scene layer
        out.writeTag(0, 524288); // speed
        out.writeShort(400, false); // life
        out.writeTag(0, 0xFF0000FF); // colour
        out.writeShort(64, false); // scale
        out.writeShort(0, false); // rotation
        out.writeTag(0, 0x80FF0000); // colour at the end of the colour time
        out.writeShort(256, false); // colour time
        out.writeShort(256, false); // alpha time
        for (int i = 0; i < 2; i++) {
            out.writeTag(0, -1); // no speed, then no rotation change
            out.writeShort(0, false);
        }
        out.writeByte(0, (byte) 0); // damping mode
        out.writeShort(0, false); // damping
        out.writeByte(flags, (byte) 0);
        out.writeByte(-1, (byte) 0); // upper layer
        out.writeByte(-1, (byte) 0); // lower layer
        // Each optional id is a presence byte (0 or 1), followed by the id as a short only when it
        // is present. The first id is always absent.
        for (int id : new int[] {-1, globalAttractor, force}) {
            out.writeByte(id < 0 ? 0 : 1, (byte) 0);
            if (id >= 0) {
                out.writeShort(id, false);
            }
        }
        // The buffer is trimmed to the bytes actually written, so 100 bytes only needs to be an
        // upper bound.
        return Arrays.copyOf(out.bytes, out.position);
    }

    // attractor record (OverlayDef, then its AttractorType): pulls or pushes by strength within 150 units
    static byte[] attractor(int x, int y, int z, int id, int mode, int strength, int forceY) {
        // 48 bytes is an upper bound. The record is trimmed before it is returned.
        ByteStream out = new ByteStream(new byte[48]);
        for (int value : new int[] {x, y, z}) {
            out.writeTag(0, value);
        }
        out.writeShort(id, false);
        for (int value : new int[] {mode, 0, 1, 0}) {
            out.writeByte(value, (byte) 0); // mode, falloff mode, force mode, apply mode
        }
        out.writeShort(150, false); // range
        for (int value : new int[] {strength, -65536, 0, 0, forceY, 0}) {
            out.writeTag(0, value); // strength, cone threshold, falloff rate, force x, y, z
        }
        return Arrays.copyOf(out.bytes, out.position);
    }

    static void writeTo(File dataDirectory) throws IOException {
        File archive = new File(dataDirectory, "particles");
        archive.mkdirs();
        // The emitter names global attractor 1 and has no force.
        Files.write(new File(archive, "0-0").toPath(), emitter(300, -200, 512, 2, 1, -1));
        // This attractor's id 1 matches the emitter's global attractor. Its strength of -100 is
        // negative.
        Files.write(new File(archive, "1-0").toPath(), attractor(600, -200, 650, 1, 1, -100, 0));
    }
}
