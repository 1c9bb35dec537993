/**
 * Interface that scores either an int pair or a flag with an int.
 */
interface Scorer {
	int score(int value, int other);

	int score(boolean flag, int value);
}
