/**
 * Builds a sort key from a character: its normalized, lower-cased form times 1024, plus twice the
 * character's offset from that form, plus one for upper case.
 */
final class CharWidth {
    static final int orderOf(int mode, int guard, char c) {
        char base = Character.toLowerCase(CharTable.normalize(mode, guard, c));
        int accent = Character.toLowerCase(c) - base;
        return base * 1024 + accent * 2 + (Character.isUpperCase(c) ? 1 : 0);
    }
}
