/**
 * Holds one shared ScriptContext created at class load.
 */
final class IndexedTextContext {
    static ScriptContext context = new ScriptContext();
}
