/*
 * Describes a location's sprite: decode reads an opcode stream for the sprite id, a stretch flag
 * and an overlay colour. getSprite builds rotated and mirrored variants on demand and caches them
 * per Geometry, clearing the cache when a different Geometry asks.
 */
import java.util.Arrays;

final class LocType {
    ResourceArchive sprites;
    int spriteId = -1;
    boolean stretch;
    int overlayColor;
    private Geometry spriteOwner;
    /**
     * Slots 0 to 3 hold rotations 0 to 3 unmirrored, and slots 4 to 7 hold the mirrored versions.
     */
    private final SpriteCanvas[] rotatedSprites = new SpriteCanvas[8];

    final void decode(ByteStream stream) {
        for (int opcode = stream.readUnsignedByte((byte) 10); opcode != 0; opcode = stream.readUnsignedByte((byte) 10)) {
            if (opcode == 1) {
                spriteId = stream.readUnsignedShort(false);
            } else if (opcode == 2) {
                stretch = true;
            } else if (opcode == 3) {
                overlayColor = stream.readMedium(0);
            }
        }
    }

    final SpriteCanvas getSprite(Geometry geometry, int rotation, int guard, boolean mirrored) {
        if (spriteId == -1) {
            return null;
        }
        // Sprites belong to the Geometry that created them, so changing to another Geometry drops
        // every cached variant.
        if (spriteOwner != geometry) {
            spriteOwner = geometry;
            Arrays.fill(rotatedSprites, null);
        }
        // rotation must be 0 to 3. For example, rotation 2 mirrored uses slot 6.
        int slot = rotation + (mirrored ? 4 : 0);
        if (rotatedSprites[slot] == null) {
            SpriteFrame frame = SpriteFrame.loadSprite(sprites, spriteId);
            // A missing frame is not cached, so the next call tries again.
            if (frame == null) {
                return null;
            }
            // The flip happens before rotating, so a mirrored sprite is flipped and then turned.
            if (mirrored) {
                frame.flipHorizontal();
            }
            for (int i = 0; i < rotation; i++) {
                frame.rotate90();
            }
            rotatedSprites[slot] = geometry.createFromSpec(frame, true);
        }
        return rotatedSprites[slot];
    }
}
