/**
 * Supplies an int id from readId, which takes a byte argument.
 */
interface Indexed {
	
	public abstract int readId(byte bitSize); 

}
