/**
 * An empty class whose shared instance client passes to formatKey.
 */
final class ScriptContext {
}
