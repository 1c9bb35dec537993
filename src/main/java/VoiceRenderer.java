/**
 * Declares two render calls that each take six ints and two flags.
 */
interface VoiceRenderer {
    public abstract void render(int i, int i2, int i3, int i4, int i5, int i6, boolean b, boolean b1);

    public abstract void renderMixed(int i, int i2, int i3, int i4, int i5, int i6, boolean b, boolean b1);
}
