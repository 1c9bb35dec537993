/**
 * UI element that scrolls its image sideways in step with the game clock, plus static helpers that
 * clear the pending slot and remove a location from the tile grid. takeLocation detaches the
 * entity stored on a tile column and unlinks it from node lists before handing it back. messages
 * supplies the exception context strings used by reset and drawScrolled.
 */
final class SlotManager extends UiElement {

    static SpriteCanvas pendingSlot;

    public static void reset(boolean flag) {
        try {
            pendingSlot = null;
            if (!flag)
                return;
            takeLocation(117, -115, -85);
            return;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrapError(e, new StringBuffer(messages[0]).append(flag).append(')').toString());
        }
    }

    /**
     * A missing column yields null; otherwise the tile's location is cleared before the entity is
     * unlinked, so the tile no longer refers to the returned object. An out-of-range plane, x or y
     * throws from the array lookup, which sits outside the try.
     */
    static final SceneEntity takeLocation(int plane, int x, int y) {
        TileColumn tile = TileGrid.columns[plane][x][y];
        try {
            if (tile == null)
                return null;
        } catch (RuntimeException e) {
            throw e;
        }
        SceneEntity result = tile.location;
        tile.location = null;
        NodeListUtil.removeFromLists(result);
        return result;
    }

    static int frameIndex;

    static int callCount;

    final void drawScrolled(int height, int y, int x, int width, int check) {
        try {
            int guard = -58 % ((check + 65) / 47);
            callCount++;
            int imageWidth = image.getWidth();
            // scroll offset advances with the game clock
            int offset = ((ElementStyle) style).scrollSpeed * GameClock.currentCycle(-69) / 10 % imageWidth;
            image.fillRect(-imageWidth + x + offset, y, imageWidth + (width - offset), height);
            return;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrapError(e, new StringBuffer(messages[1]).append(height).append(',').append(y).append(',').append(x).append(',').append(width).append(',').append(check).append(')').toString());
        }
    }

    SlotManager(Graphic primary, Graphic secondary, ElementStyle elementStyle) {
        super(primary, secondary, elementStyle);
    }

    private static char[] decodeChars(String text) {
        char chars[] = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '#';
        return chars;
    }

    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char key;
            switch (i % 5) {
                default:
                    key = '#';
                    break;

                case 0:
                    key = ' ';
                    break;

                case 1:
                    key = '!';
                    break;

                case 2:
                    key = '\030';
                    break;

                case 3:
                    key = 'C';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static final String[] messages = {
            decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

}
