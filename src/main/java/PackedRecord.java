final class PackedRecord extends LinkedEntry {
    
    int flags;
    
    int readOffset;
    
    byte[] payload;
    
    int writeOffset;
    
    boolean compressed;
    
    final PackedRecord decode(Unpacker unpacker) {
        this.payload = unpacker.remapBytes(-21688, this.payload);
        this.flags = unpacker.remapFlags(this.flags, (byte) 63);
        if (this.readOffset == this.writeOffset) {
            this.readOffset = this.writeOffset = unpacker.remapOffset(this.readOffset, -112);
        } else {
            this.readOffset = unpacker.remapOffset(this.readOffset, -98);
            this.writeOffset = unpacker.remapOffset(this.writeOffset, -120);
            if (this.readOffset == this.writeOffset) {
                this.readOffset--;
            }
        }
        return this;
    }
    
    PackedRecord(int sampleRate, byte[] samples, int loopStart, int loopEnd) {
        this.flags = sampleRate;
        this.payload = samples;
        this.readOffset = loopStart;
        this.writeOffset = loopEnd;
    }
    
    PackedRecord(int sampleRate, byte[] samples, int loopStart, int loopEnd, boolean looped) {
        this.flags = sampleRate;
        this.payload = samples;
        this.readOffset = loopStart;
        this.writeOffset = loopEnd;
        this.compressed = looped;
    }
}
