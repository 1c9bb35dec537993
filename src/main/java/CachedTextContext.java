/**
 * Holds its own static ScriptContext, separate from CachedNameContext's, created at class load.
 */
final class CachedTextContext {
    static ScriptContext context = new ScriptContext();
}
