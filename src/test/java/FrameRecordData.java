/*
 * Packs one frame record in DataOutputStream's big-endian order. It writes the sprite name in
 * ISO-8859-1 ended by a zero byte, then top and bottom as single bytes, then x and y as ints, then
 * the given bytes, shorts and ints in that order.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

final class FrameRecordData {
    static byte[] record(String spriteName, int top, int bottom, int x, int y, int[] bytes, int[] shorts, int[] ints) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        try {
            data.write(spriteName.getBytes(StandardCharsets.ISO_8859_1));
            data.write(0);
            data.write(top);
            data.write(bottom);
            data.writeInt(x);
            data.writeInt(y);
            for (int value : bytes) {
                data.write(value);
            }
            for (int value : shorts) {
                data.writeShort(value);
            }
            for (int value : ints) {
                data.writeInt(value);
            }
        } catch (IOException impossible) {
            // ByteArrayOutputStream does not fail a write, so the checked exception is only
            // rethrown unchecked to keep the signature free of it.
            throw new UncheckedIOException(impossible);
        }
        return out.toByteArray();
    }
}
