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
            FrameTop top = FrameTopTypes.values((byte) -119)[packet.readUnsignedByte((byte) 10)];
            FrameBottom bottom = FrameBottomTypes.values(-117)[packet.readUnsignedByte((byte) 10)];
            int x = packet.readInt(23235);
            int y = packet.readInt(23235);

            try {
                if (check > -116) {
                    addToCache(72, -25, 125, null, null);
                }
            } catch (RuntimeException runtimeexception) {
                throw runtimeexception;
            }
      
            FrameRecord record = new FrameRecord(spriteName, top, bottom, x, y, packet.readUnsignedByte((byte) 10),
                                                            packet.readUnsignedByte((byte) 10), packet.readUnsignedByte((byte) 10), packet.readUnsignedShort(false), packet.readUnsignedShort(false),
                                                            packet.readInt(-25525), packet.readInt(-25525), packet.readInt(-25525));
            return record;
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrapError(runtimeexception, (strings[0] + (packet != null ? strings[2] : strings[1]) + ',' + check + ')'));
        }
    }

    static final void addToCache(int level, int x, int y, SceneEntity loc, SceneEntity wall) {
        TileColumn landscapecell = TileGrid.columns[level][x][y];
        try {
            if (landscapecell == null) {
                return;
            }
            
            landscapecell.location = loc;
            landscapecell.wall = wall;
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }

        final int listIndex = RenderMode.current == RenderMode.alternate ? 1 : 0;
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
            } catch (RuntimeException runtimeexception) {
                throw runtimeexception;
            }
        }
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= 50;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] array = chars;
        int length = array.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 82; break;
                case 1: key = 105; break;
                case 2: key = 24; break;
                case 3: key = 109; break;
                default: key = 50; break;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }
}
