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
    
    PackedRecord(int flags, byte[] payload, int readOffset, int writeOffset) {
        this.flags = flags;
        this.payload = payload;
        this.readOffset = readOffset;
        this.writeOffset = writeOffset;
    }
    
    PackedRecord(int flags, byte[] payload, int readOffset, int writeOffset, boolean compressed) {
        this.flags = flags;
        this.payload = payload;
        this.readOffset = readOffset;
        this.writeOffset = writeOffset;
        this.compressed = compressed;
    }
}
