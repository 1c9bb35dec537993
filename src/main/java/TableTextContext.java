/**
 * Holds the shared ScriptContext that client passes when formatting its text.
 */
final class TableTextContext {
    static ScriptContext context = new ScriptContext();
}
