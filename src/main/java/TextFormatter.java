/**
 * Contract for turning a flag, value, int arguments and context into a String.
 */
interface TextFormatter {

    public abstract String format(byte flag, long value, int[] args,
                                  ScriptContext context);
}
