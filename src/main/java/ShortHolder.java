/**
 * Resource that wraps a single short value. The value constructor rethrows any runtime failure,
 * wrapped with a message that includes the value.
 */
final class ShortHolder extends ResourceBase{

	ShortHolder(short value)
	{
		try
		{
			this.value = value;
		}
		catch(RuntimeException ex)
		{
			throw ExceptionWrapper.wrapError(ex, errorPrefix + value + ')');
		}
	}

	short value;
	static int instances;
	static int nextId;
	public ShortHolder()
	{
	}

	/**
	 * Computed once at class load and placed in front of the value in wrapped error messages.
	 */
	private static final String errorPrefix = unmask(toMaskedChars(""));
	private static char[] toMaskedChars(String s)
	{
		char chars[] = s.toCharArray();
		if(chars.length == 1)
			chars[0] ^= 0x6f;
		return chars;
	}
	private static String unmask(char chars[])
	{
		for(int i = 0; chars.length > i; i++)
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? '_' : i % 5 == 1 ? ',' : i % 5 == 2 ? '\005' : i % 5 == 3 ? 'P' : 'o'));

		return (new String(chars)).intern();
	}
}
