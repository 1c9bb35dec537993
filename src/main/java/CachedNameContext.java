/**
 * Holds one static ScriptContext, created when the class loads.
 */
final class CachedNameContext {
    static ScriptContext context = new ScriptContext();
}
