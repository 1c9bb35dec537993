final class SoundClipPlayer extends SoundFilter {
    private int position;

    SoundClipPlayer(PackedRecord clip) {
        inputA = clip;
    }

    private final boolean hasSample(PackedRecord clip) {
        if (clip.compressed && clip.readOffset < clip.writeOffset && position >= clip.writeOffset) {
            position = clip.readOffset;
        }
        return position < clip.payload.length;
    }

    final void mixInto(int[] samples, int offset, int length) {
        PackedRecord clip = (PackedRecord) inputA;
        for (int end = offset + length; offset < end && hasSample(clip); offset++) {
            samples[offset] += clip.payload[position++] << 8;
        }
    }

    final void skip(int length) {
        for (PackedRecord clip = (PackedRecord) inputA; length > 0 && hasSample(clip); length--) {
            position++;
        }
    }

    final SoundFilter takeNext() {
        return null;
    }

    final SoundFilter nextChild() {
        return null;
    }

    final int channelIndex() {
        return 0;
    }
}
