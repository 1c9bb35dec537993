/**
 * Draws a location's sprite: it loads the LocType for the LocDef, resolves rotation and mirroring,
 * fetches the sprite from the LocType, then fills or outlines a rectangle placed from drawX, drawY
 * and the footprint. Rotation is kept in 0..3, and odd rotations swap the footprint's width and
 * depth before the rectangle is sized.
 */
final class SpriteDrawer {
    static int drawCount;
    static int frameCounter;
    static int spriteCount;

    static final void drawSprite(int check, int rotation, Geometry geometry, int drawY, LocDef locDef, int drawX) {
        try {
            drawCount++;
            LocType locType = SceneRenderer.locModelLoader.load(locDef.modelIndex, (byte) -50);
            try {
                // LocTypes with a spriteId of -1 return before any rotation or sprite work.
                if (locType.spriteId == -1)
                    return;
            } catch (RuntimeException e) {
                throw e;
            }
            // The & 3 keeps rotation in 0..3: base 3 plus locDef.rotation 2 gives 5 & 3 = 1. A
            // non-rotatable definition uses 0 unless client.controlFlag is set.
            if (!locDef.rotatable) {
                rotation = 0;
                if (client.controlFlag)
                    rotation = rotation + locDef.rotation & 3;
            } else {
                rotation = (rotation + locDef.rotation) & 3;
            }
            // locDef.mirrored is used only when mirrorSet is true, otherwise false is passed; a
            // null sprite ends the call without drawing.
            SpriteCanvas sprite = locType.getSprite(geometry, rotation, check ^ 0x8604fb37, locDef.mirrorSet ? locDef.mirrored : false);
            if (sprite == null) {
                return;
            }
            try {
                if (check != 4)
                    drawSprite(-98, -106, null, 40, null, 124);
            } catch (RuntimeException e) {
                throw e;
            }
            // Example for the swap below: scaleX 2 and scaleY 3 at rotation 1 give sizeX 3 and
            // sizeY 2.
            int sizeX = locDef.scaleX;
            int sizeY = locDef.scaleY;
            // odd rotations swap the footprint's sides
            if ((rotation & 1) == 1) {
                sizeX = locDef.scaleY;
                sizeY = locDef.scaleX;
            }
            int drawW = sprite.getWidth();
            int drawH = sprite.getHeight();
            // Stretched types ignore the sprite's own size and use 4 units per footprint unit, so
            // sizeX 3 gives a draw width of 12.
            if (locType.stretch) {
                drawW = sizeX * 4;
                drawH = sizeY * 4;
            }
            try {
                if (locType.overlayColor != 0) {
                    // The top edge is drawY + 4 - sizeY * 4: with drawY 100 and sizeY 2 it is 96,
                    // so a stretched sprite of height 8 ends at 104. OR-ing 0xff000000 sets the
                    // colour's top byte fully.
                    sprite.drawRectEx(drawX, 4 + drawY + -(sizeY * 4), drawW, drawH, 0, locType.overlayColor | 0xff000000, 1);
                    return;
                }
            } catch (RuntimeException e) {
                throw e;
            }
            sprite.fillRectFast(drawX, 4 + drawY + -(sizeY * 4), drawW, drawH);
            return;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrapError(e,
                    new StringBuffer(messages[2]).append(check).append(',').append(rotation).append(',')
                            .append(geometry != null ? messages[1] : messages[0])
                            .append(',').append(drawY).append(',')
                            .append(locDef != null ? messages[1] : messages[0])
                            .append(',').append(drawX).append(')').toString());
        }
    }

    SpriteDrawer() {
    }

    private static char[] decodeChars(String s) {
        char[] out = s.toCharArray();
        if (out.length == 1)
            out[0] ^= '&';
        return out;
    }

    /**
     * Same scheme as the other classes: each char is XORed in place with a key chosen by index
     * modulo 5, and the result is interned.
     */
    private static String decodeString(char[] in) {
        int len = in.length;
        for (int i = 0; len > i; i++) {
            char xor;
            switch (i % 5) {
                case 0:
                    xor = 'M';
                    break;
                case 1:
                    xor = 'v';
                    break;
                case 2:
                    xor = 27;
                    break;
                case 3:
                    xor = 'G';
                    break;
                default:
                    xor = '&';
                    break;
            }
            in[i] = (char) (in[i] ^ xor);
        }
        return (new String(in)).intern();
    }

    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

}
