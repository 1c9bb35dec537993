// Stand-in for the sound device: writes the 16-bit samples it is handed to the file named by the sound.out system property.
import java.awt.Component;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

final class SoundDevice implements UiHandler {
    private final HashMap<Integer, long[]> lines = new HashMap<>();
    private FileOutputStream output;
    private int sampleRate;
    private int channels = 1;

    public final void attach(Component component, boolean stereo, boolean repeat, int sampleRate) throws Exception {
        this.sampleRate = sampleRate;
        channels = stereo ? 2 : 1;
        String path = System.getProperty("sound.out");
        output = path == null ? null : new FileOutputStream(path);
    }

    public final void open(int bufferFrames, int handle, int guard) {
        lines.put(handle, new long[] {0, -1});
    }

    private long[] line(int handle) {
        lines.putIfAbsent(handle, new long[] {0, -1});
        return lines.get(handle);
    }

    public final void start(byte guard, int handle) {
        line(handle)[1] = System.nanoTime();
    }

    public final void write(int handle, int[] samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            int sample = Math.max(-32768, Math.min(32767, samples[i]));
            bytes[i * 2] = (byte) sample;
            bytes[i * 2 + 1] = (byte) (sample >> 8);
        }
        line(handle)[0] += samples.length / channels;
        try {
            if (output != null) {
                output.write(bytes);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public final int getPosition(int handle, boolean guard) {
        long[] line = lines.get(handle);
        // Played frames come from wall-clock time since start, not from a device: 0.5 s at 22050
        // Hz gives 11025, so 20000 written frames leave 8975; before start nothing counts as
        // played.
        long played = line[1] < 0 ? 0 : (System.nanoTime() - line[1]) * sampleRate / 1000000000L;
        return (int) Math.max(0, line[0] - played);
    }

    public final void stop(byte guard, int handle) {
        lines.remove(handle);
        if (!lines.isEmpty()) {
            return;
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        output = null;
    }
}
