/**
 * Declares conversions from bytes, booleans and indexes to int, long and char.
 */
interface ValueConverter {

   int toInt(byte value);

   char charForFlag(boolean flag);

   long toLong(byte value);

   int toIntValue(byte value);

   int adjustIndex(int index);
}
