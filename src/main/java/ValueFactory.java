/**
 * Produces a Value from a single byte argument.
 */
interface ValueFactory {
    Value create(byte at);
}
