/**
 * Scales the low 7 bits of an HSL value by scale/128 and keeps bits 7 to 15. A low part of 64 with
 * scale 64 becomes 32.
 */
final class Hash {
    static final int mix(int scale, int guard, int hsl) {
        return (hsl & 0xff80) | ((hsl & 127) * scale >> 7);
    }
}
