/**
 * Holds one shared ScriptContext created at class load.
 */
final class IndexedLabelContext {
    static ScriptContext context = new ScriptContext();
}
