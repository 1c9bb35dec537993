/**
 * Static per-session counters and buffer. tick runs a state update and counts ticks, and
 * clearBuffer drops the buffer. Both validate the guard argument by integer division and wrap any
 * runtime failure with a message that includes the guard.
 */
final class SessionTracker
{

	final static void tick(int guard)
	{
		try
		{
			// throws ArithmeticException when the divisor rounds to zero
			int check = 55 / ((guard+63) / 46);
			// Runs only after the check passes: guard 0 gives 63/46 = 1, while guard -40 gives
			// 23/46 = 0 and throws before the update or tick.
			StateUpdater.update(255, -41, -1);
			tickCount++;
		}
		catch(RuntimeException ex)
		{
			throw ExceptionWrapper.wrapError(ex, strings[0] + guard + ')');
		}
	}

	public static void clearBuffer(int guard)
	{
		try
		{
			// Cleared before the check, so the buffer is null even when the call then throws;
			// guard 0 gives 56/51 = 1 and passes.
			buffer = null;
			// throws ArithmeticException when the divisor rounds to zero
			int check = 43 / ((guard+56) / 51);
		}
		catch(RuntimeException ex)
		{
			throw ExceptionWrapper.wrapError(ex, strings[1] + guard + ')');
		}
	}

	static int tickCount;

	private static final String strings[];
	private static char[] toMaskedChars(String s)
	{
		char chars[] = s.toCharArray();
		if(chars.length == 1)
			chars[0] ^= 1;
		return chars;
	}
	private static String unmask(char chars[])
	{
		for(int i = 0; chars.length > i; i++)
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 'A' : i % 5 == 1 ? '\033' : i % 5 == 2 ? '2' : i % 5 == 3 ? '\003' : '\001'));

		return (new String(chars)).intern();
	}
	static int pending;
	static SessionBuffer buffer = new SessionBuffer();
	static int generation;
	static 
	{
		strings = (new String[] {
			unmask(toMaskedChars("")), unmask(toMaskedChars(""))
		});
		generation = 0;
	}
}
