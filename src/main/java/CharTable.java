/**
 * normalize folds U+00C0 to U+00FF through a 64-character lookup indexed by c - 0xC0, so É
 * (U+00C9) gives 'E'. It maps Œ, œ and Ÿ separately and returns anything else unchanged; mode and
 * guard play no part.
 */
final class CharTable {
    private static final String LATIN_BASES = "AAAAAAACEEEEIIIIDNOOOOO\u00d7OUUUUY\u00desaaaaaaaceeeeiiiidnooooo\u00f7ouuuuy\u00fey";

    static final char normalize(int mode, int guard, char c) {
        if (c >= '\u00c0' && c <= '\u00ff') {
            return LATIN_BASES.charAt(c - '\u00c0');
        }
        if (c == '\u0152') {
            return 'O';
        }
        if (c == '\u0153') {
            return 'o';
        }
        if (c == '\u0178') {
            return 'Y';
        }
        return c;
    }
}
