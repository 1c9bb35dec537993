import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

// Writes the script-text archives (TextTables, ModelCache) and ModelLoader's ModelFlags records.
final class TextDataBuilder {
    // TextTable file: entry count (2 bytes), then per entry its key (4 bytes) and its 0-terminated text.
    static byte[] table(int[] keys, String... texts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(keys.length);
        for (int i = 0; i < keys.length; i++) {
            out.writeInt(keys[i]);
            // writeBytes keeps only the low byte of each char, so texts must be Latin-1.
            out.writeBytes(texts[i]);
            out.write(0);
        }
        return bytes.toByteArray();
    }

    // ModelCache file: the 0-terminated name.
    static byte[] name(String text) {
        return (text + '\0').getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    // ModelFlags record: opcode 1 with its 4-byte flags, then 0.
    static byte[] flags(int flags) {
        // The flags are big-endian: 0x10 is written as 1, 0, 0, 0, 0x10, 0.
        return new byte[] {1, (byte) (flags >> 24), (byte) (flags >> 16), (byte) (flags >> 8), (byte) flags, 0};
    }

    static void writeTo(File dataDir) throws IOException {
        // File names are group-file, so "0-3" is file 3 of group 0.
        write(new File(dataDir, "texts"), "0-3", table(new int[] {7, 8}, "seven", "eight"));
        write(new File(dataDir, "cachednames"), "0-5", name("Fifth"));
        write(new File(dataDir, "flags"), "1-2", flags(0x10));
        write(new File(dataDir, "flagsfallback"), "1-2", flags(0x20));
    }

    static void write(File archiveDir, String groupAndFile, byte[] data) throws IOException {
        archiveDir.mkdirs();
        Files.write(new File(archiveDir, groupAndFile).toPath(), data);
    }
}
