/**
 * expansionOf maps ß to 's', Æ and Œ to 'E', æ and œ to 'e', and every other character to char 0.
 */
final class CharMapper {
    static final char expansionOf(char c, byte guard) {
        switch (c) {
            case '\u00df':
                return 's';
            case '\u00c6':
            case '\u0152':
                return 'E';
            case '\u00e6':
            case '\u0153':
                return 'e';
            default:
                return 0;
        }
    }
}
