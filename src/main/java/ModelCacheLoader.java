/**
 * Reads one frame record from a byte stream, and links scene entities into a tile and into
 * per-mode render lists. readRecord reads fields strictly in stream order: a string, two enum
 * indices, two ints, three unsigned bytes, two unsigned shorts and three ints. placeOnTile stores
 * a location and an optional wall on a tile column. It then pushes each one onto the head of the
 * static, dynamic or hidden list for the current render mode.
 */
final class ModelCacheLoader {

    static int callCount;
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    static final FrameRecord readRecord(ByteStream packet, int check) {
        try {
            callCount++;
            String spriteName = packet.readString((byte) 31);
            // Each byte indexes its type's values array. An out-of-range byte throws, and the
            // outer handler rethrows it wrapped.
            FrameTop top = FrameTopTypes.values((byte) -119)[packet.readUnsignedByte((byte) 10)];
            FrameBottom bottom = FrameBottomTypes.values(-117)[packet.readUnsignedByte((byte) 10)];
            int x = packet.readInt(23235);
            int y = packet.readInt(23235);

            try {
                if (check > -116) {
                    placeOnTile(72, -25, 125, null, null);
                }
            } catch (RuntimeException exception) {
                throw exception;
            }
      
            // Java evaluates arguments left to right, so the remaining eight reads happen in
            // constructor parameter order. Reordering the arguments would change which stream
            // bytes fill which field.
            return new FrameRecord(spriteName, top, bottom, x, y, packet.readUnsignedByte((byte) 10),
                                                            packet.readUnsignedByte((byte) 10), packet.readUnsignedByte((byte) 10), packet.readUnsignedShort(false), packet.readUnsignedShort(false),
                                                            packet.readInt(-25525), packet.readInt(-25525), packet.readInt(-25525));
        } catch (RuntimeException exception) {
            // The message shows whether packet was null and includes check.
            throw ExceptionWrapper.wrapError(exception, (strings[0] + (packet != null ? strings[2] : strings[1]) + ',' + check + ')'));
        }
    }

    /**
     * level, x and y must lie inside TileGrid.columns. A missing tile is skipped; otherwise loc
     * must be non-null, because it is dereferenced outside the try.
     */
    static final void placeOnTile(int level, int x, int y, SceneEntity loc, SceneEntity wall) {
        TileColumn tile = TileGrid.columns[level][x][y];
        try {
            if (tile == null) {
                return;
            }
            
            tile.location = loc;
            tile.wall = wall;
        } catch (RuntimeException exception) {
            throw exception;
        }

        // List slot 1 serves the alternate render mode and slot 0 serves every other mode, so the
        // two keep separate lists.
        final int listIndex = RenderMode.current == RenderMode.alternate ? 1 : 0;
        // Pushing at the head makes each list last-in first-out, and every dynamic addition also
        // sets dynamicChanged.
        if (loc.isDrawable(-1471)) {
            if (loc.isStatic((byte) 100)) {
                loc.next = StaticEntityLists.heads[listIndex];
                StaticEntityLists.heads[listIndex] = loc;
            } else {
                loc.next = DynamicEntityLists.heads[listIndex];
                DynamicEntityLists.heads[listIndex] = loc;
                SceneFlags.dynamicChanged = true;
            }
        } else {
            loc.next = HiddenEntityLists.heads[listIndex];
            HiddenEntityLists.heads[listIndex] = loc;
        }
        
        // The wall is optional; when present it is filed after loc by the same rules.
        if (wall != null) {
            try {
                if (wall.isDrawable(-1471)) {
                    if (wall.isStatic((byte) 100)) {
                        wall.next = StaticEntityLists.heads[listIndex];
                        StaticEntityLists.heads[listIndex] = wall;
                    } else {
                        wall.next = DynamicEntityLists.heads[listIndex];
                        DynamicEntityLists.heads[listIndex] = wall;
                        SceneFlags.dynamicChanged = true;
                    }
                } else {
                    wall.next = HiddenEntityLists.heads[listIndex];
                    HiddenEntityLists.heads[listIndex] = wall;
                }
            } catch (RuntimeException exception) {
                throw exception;
            }
        }
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= 50;
        return chars;
    }

    /**
     * XORs each character with a key that repeats every five characters, then interns the string.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 82; break;
                case 1: key = 105; break;
                case 2: key = 24; break;
                case 3: key = 109; break;
                default: key = 50; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
