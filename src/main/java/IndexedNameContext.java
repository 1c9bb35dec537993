/**
 * Holds one shared ScriptContext created at class load.
 */
final class IndexedNameContext {
    static ScriptContext context = new ScriptContext();
}
