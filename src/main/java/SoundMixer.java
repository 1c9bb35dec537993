/**
 * Builds a sound clip from up to ten voices read from a stream, each with an offset and a
 * duration, plus a loop start and end. mixSamples renders every present voice at 22050 samples per
 * 1000 time units and adds each sample, scaled down by 256, into one signed byte buffer with
 * clamping. toSoundClip wraps that buffer with the loop bounds converted the same way, and
 * trimOffset can first shift all offsets and the loop earlier.
 */
final class SoundMixer {
    final int trimOffset() {
        int min = 9999999;
        for(int i = 0; i < 10; i++) {
            if(voices[i] != null && voices[i].offset / 20 < min)
                min = voices[i].offset / 20;
        }
        if(loopStart < loopEnd && loopStart / 20 < min)
            min = loopStart / 20;
        // Nothing is shifted when there is no voice and no loop, or when some start is already
        // below 20. Example: offsets 45 and 100 with no loop give min 2, both drop by 40 to 5 and
        // 60, and 2 is returned.
        if(min == 9999999 || min == 0)
            return 0;
        for(int i = 0; i < 10; i++) {
            if(voices[i] != null)
                voices[i].offset -= min * 20;
        }
        if(loopStart < loopEnd) {
            loopStart -= min * 20;
            loopEnd -= min * 20;
        }
        return min;
    }

    final PackedRecord toSoundClip() {
        byte[] samples = mixSamples();
        return new PackedRecord(22050, samples, (22050 * loopStart) / 1000, (22050 * loopEnd) / 1000);
    }

    private final byte[] mixSamples() {
        int length = 0;
        for(int i = 0; i < 10; i++) {
            if(voices[i] != null && voices[i].duration + voices[i].offset > length)
                length = voices[i].duration + voices[i].offset;
        }
        if(length == 0)
            return new byte[0];
        byte[] result = new byte[(22050 * length) / 1000];
        for(int k = 0; k < 10; k++) {
            if(voices[k] != null) {
                int sampleCount = (voices[k].duration * 22050) / 1000;
                int offset = (voices[k].offset * 22050) / 1000;
                int[] voiceSamples = voices[k].synthesize(sampleCount, voices[k].duration);
                for(int i = 0; i < sampleCount; i++) {
                    int sample = result[i + offset] + (voiceSamples[i] >> 8);
                    // clamp to the signed byte range
                    if(((sample + 128) & ~255) != 0)
                        sample = (sample >> 31) ^ 0x7f;
                    result[i + offset] = (byte) sample;
                }
            }
        }
        return result;
    }

    static final SoundMixer load(ResourceArchive archive, int group, int file) {
        byte[] data = archive.getFile(file, (byte) -77, group);
        if(data == null)
            return null;
        return new SoundMixer(new ByteStream(data));
    }

    private VoiceSynthesizer[] voices = new VoiceSynthesizer[10];
    private int loopEnd;
    private int loopStart;

    private SoundMixer(ByteStream stream) {
        for(int i = 0; i < 10; i++) {
            // A nonzero byte marks a present voice, and stepping back lets the voice's own load
            // read that byte again.
            if(stream.readUnsignedByte((byte) 10) != 0) {
                stream.position--;
                voices[i] = new VoiceSynthesizer();
                voices[i].load(stream);
            }
        }
        loopStart = stream.readUnsignedShort(false);
        loopEnd = stream.readUnsignedShort(false);
    }

    private SoundMixer() {
    }
}
