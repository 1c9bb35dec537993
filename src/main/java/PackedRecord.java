/**
 * Holds a sample rate, sample bytes and loop bounds. decode passes each of them through an
 * Unpacker's remap methods and returns this same object.
 */
final class PackedRecord extends LinkedEntry {
    
    int sampleRate;
    
    int loopStart;
    
    byte[] samples;
    
    int loopEnd;
    
    boolean looped;
    
    final PackedRecord decode(Unpacker unpacker) {
        this.samples = unpacker.remapBytes(-21688, this.samples);
        this.sampleRate = unpacker.remapRate(this.sampleRate, (byte) 63);
        // Equal bounds are remapped once and assigned to both, so they stay equal.
        if (this.loopStart == this.loopEnd) {
            this.loopStart = this.loopEnd = unpacker.remapOffset(this.loopStart, -112);
        } else {
            this.loopStart = unpacker.remapOffset(this.loopStart, -98);
            this.loopEnd = unpacker.remapOffset(this.loopEnd, -120);
            // When two distinct bounds remap to the same offset, the start drops by one so that
            // start stays below end.
            if (this.loopStart == this.loopEnd) {
                this.loopStart--;
            }
        }
        return this;
    }
    
    PackedRecord(int sampleRate, byte[] samples, int loopStart, int loopEnd) {
        this.sampleRate = sampleRate;
        this.samples = samples;
        this.loopStart = loopStart;
        this.loopEnd = loopEnd;
    }
    
    PackedRecord(int sampleRate, byte[] samples, int loopStart, int loopEnd, boolean looped) {
        this.sampleRate = sampleRate;
        this.samples = samples;
        this.loopStart = loopStart;
        this.loopEnd = loopEnd;
        this.looped = looped;
    }
}
