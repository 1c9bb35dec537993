/*
 * Takes the output folder as its one argument. Each builder writes into a named subfolder or into
 * the folder itself, and then one light record is written by hand as lights/0-0.
 */
import java.io.File;

// Writes the program's data set with the tests' own builders: java -cp target/classes:target/test-classes CacheDataSet stubs/cache
final class CacheDataSet {
    public static void main(String[] args) throws Exception {
        File data = new File(args[0]);
        SoundEffectBuilder.writeTo(new File(data, "effects"));
        MusicTrackBuilder.writeTo(new File(data, "music"));
        CompressedClipBuilder.writeTo(new File(data, "clips"));
        SpriteSheetBuilder.writeTo(new File(data, "sprites"));
        MapDataBuilder.writeTo(data);
        ParticleDataBuilder.writeTo(data);
        LightModelBuilder.writeTo(data);
        TextDataBuilder.writeTo(data);
        // Eleven values at four bytes each from writeTag fill the 44-byte buffer exactly.
        ByteStream light = new ByteStream(new byte[44]);
        for (int value : new int[] {2, LightModelBuilder.MODEL_ID, -150, -150, -256, 256, 0xFFFFFF, 1, 0, 0, 0}) {
            light.writeTag(0, value);
        }
        MapDataBuilder.file(new File(data, "lights"), "0-0", light.bytes);
    }
}
