/**
 * Declares indexed and flag reads, byte, int and flag writes, and a boolean-returning long write.
 */
interface ValueChannel {

	int readIndexed(int index);

	int readFlag(boolean flag);

	void writeFlag(int value, boolean flag);

	void writeByte(byte value);

	void writeInt(int value);

	boolean tryWriteLong(int key, long value);
}
