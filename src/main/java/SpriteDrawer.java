final class SpriteDrawer {
    static int drawCount;
    static int frameCounter;
    static int spriteCount;

    static final void drawSprite(int check, int currentState, Geometry geometry, int drawY, LocDef sprite, int drawX) {
        try {
            drawCount++;
            LocType tile = SceneRenderer.locModelLoader.load(sprite.modelIndex, (byte) -50);
            try {
                if (~tile.spriteId == 0)
                    return;
            } catch (RuntimeException e) {
                throw e;
            }
            if (!sprite.rotatable) {
                currentState = 0;
                if (client.controlFlag)
                    currentState = currentState + sprite.rotation & 3;
            } else {
                currentState = (currentState + sprite.rotation) & 3;
            }
            SpriteCanvas canvas = tile.getModel(geometry, currentState, check ^ 0x8604fb37, sprite.useFlag ? sprite.flag : false);
            if (canvas == null) {
                return;
            }
            try {
                if (check != 4)
                    drawSprite(-98, -106, null, 40, null, 124);
            } catch (RuntimeException e) {
                throw e;
            }
            int effStamina = sprite.scaleX;
            int effAgility = sprite.scaleY;
            // odd rotations swap the footprint's sides
            if (~(currentState & 1) == -2) {
                effStamina = sprite.scaleY;
                effAgility = sprite.scaleX;
            }
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            int drawW = canvasWidth;
            int drawH = canvasHeight;
            if (tile.stretch) {
                drawW = effStamina * 4;
                drawH = effAgility * 4;
            }
            try {
                if (tile.overlayColor != 0) {
                    canvas.drawRectEx(drawX, 4 + drawY + -(effAgility * 4), drawW, drawH, 0, tile.overlayColor | 0xff000000, 1);
                    return;
                }
            } catch (RuntimeException e) {
                throw e;
            }
            canvas.fillRectFast(drawX, 4 + drawY + -(effAgility * 4), drawW, drawH);
            return;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrapError(e,
                    new StringBuffer(messages[2]).append(check).append(',').append(currentState).append(',')
                            .append(geometry != null ? messages[1] : messages[0])
                            .append(',').append(drawY).append(',')
                            .append(sprite != null ? messages[1] : messages[0])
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

    private static String decodeString(char[] in) {
        int len = in.length;
        char[] out = in;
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
            out[i] = (char) (out[i] ^ xor);
        }
        return (new String(out)).intern();
    }

    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

}
