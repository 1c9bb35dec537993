/**
 * Holds one static switch, on by default, shared across the program.
 */
final class Flags {

	static boolean enabled = true;

}
