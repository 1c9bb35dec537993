/**
 * Formats a numeric value as text for a script context, choosing the lookup by identity comparison
 * against fixed context singletons. Table and indexed contexts read text from the table selected
 * by args[0]. Cached contexts read from the model cache, and any other context yields null. Every
 * runtime failure is rethrown wrapped, with the arguments in the message.
 */
final class ResourceResolver implements TextFormatter
{

	public final String format(byte flag, long value, int args[], ScriptContext ctx)
	{
		try
		{
			// Incremented before the check, so calls that then throw are counted too.
			formatCount++;
			// throws ArithmeticException when the divisor rounds to zero
			int check = 49 % ((flag + 79) / 45);
			// Reached only if the check passed: flag 14 gives 93/45 = 2 and proceeds, while flag
			// -75 gives 4/45 = 0 and is wrapped below. args must be non-null with at least one
			// element on this path.
			if(ctx == TableTextContext.context)
			return TextTables.instance.get(args[0], (byte)14).getText((int)value, (byte)-75);
			if(CachedTextContext.context == ctx || ctx == CachedNameContext.context)
				return ClientStateReset.modelCache.lookup(106, (int)value).text;
			if(IndexedTextContext.context == ctx || ctx == IndexedNameContext.context || ctx == IndexedLabelContext.context)
				return TextTables.instance.get(args[0], (byte)14).getText((int)value, (byte)-43);
			else
				return null;
		}
		catch(RuntimeException ex)
		{
			// The message records flag, value, and whether args and ctx were null, without their
			// contents.
			throw ExceptionWrapper.wrapError(ex, strings[3] + flag + ',' + value + ',' + (args != null ? strings[1] : strings[2]) + ',' + (ctx != null ? strings[1] : strings[2]) + ')');
		}
	}

	public static void reset(byte check)
	{
		try
		{
			// nodes is cleared on every call; resetValue becomes -91 only when check is 16 or
			// less.
			nodes = null;
			if(check > 16)
				return;
			resetValue = -91;
			return;
		}
		catch(RuntimeException ex)
		{
			throw ExceptionWrapper.wrapError(ex, strings[0] + check + ')');
		}
	}

	static int formatCount;
	static int resetValue;
	static int cameraZ;
	public ResourceResolver()
	{
	}

	private static final String strings[];
	private static char[] toMaskedChars(String s)
	{
		char chars[] = s.toCharArray();
		if(chars.length == 1)
			chars[0] ^= '8';
		return chars;
	}
	private static String unmask(char chars[])
	{
		// Each char is XORed with a key that cycles every five positions, and the result is
		// interned.
		for(int j = 0; chars.length > j; j++)
			chars[j] = (char)(chars[j] ^ (j % 5 == 0 ? '?' : j % 5 == 1 ? 'e' : j % 5 == 2 ? 'h' : j % 5 == 3 ? '\006' : '8'));

		return (new String(chars)).intern();
	}
	static int counter = 0;
	static ResolverNode nodes[];
	static 
	{
		strings = (new String[] {
			unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars(""))
		});
		resetValue = 0;
	}
}
