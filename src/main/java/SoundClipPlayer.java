/**
 * Plays one PackedRecord clip as a leaf sound source with no children: a private position walks
 * its samples, jumping back to the loop start when looping, while mixInto adds samples into a
 * buffer and skip advances without output.
 */
final class SoundClipPlayer extends SoundFilter {
    private int position;

    SoundClipPlayer(PackedRecord clip) {
        source = clip;
    }

    private final boolean hasSample(PackedRecord clip) {
        // Wraps only for a looped clip with loopStart below loopEnd; e.g. loop 100 to 200 sends
        // position 200 back to 100 before the read.
        if (clip.looped && clip.loopStart < clip.loopEnd && position >= clip.loopEnd) {
            position = clip.loopStart;
        }
        return position < clip.samples.length;
    }

    final void mixInto(int[] samples, int offset, int length) {
        PackedRecord clip = (PackedRecord) source;
        // Stops early once the clip is exhausted, leaving the rest of the buffer untouched.
        for (int end = offset + length; offset < end && hasSample(clip); offset++) {
            // Adds rather than overwrites, so several players mix into one buffer; the shift
            // scales each sample by 256.
            samples[offset] += clip.samples[position++] << 8;
        }
    }

    final void skip(int length) {
        for (PackedRecord clip = (PackedRecord) source; length > 0 && hasSample(clip); length--) {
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
