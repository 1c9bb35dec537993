/**
 * A Scorer backed by an int array: score returns the entry at variable, or the missing value when
 * out of range, and the boolean form uses 0 as missing.
 */
final class VariableTable implements Scorer {
    final int[] values;

    VariableTable(int size) {
        values = new int[size];
    }

    public final int score(int variable, int missing) {
        return variable >= 0 && variable < values.length ? values[variable] : missing;
    }

    public final int score(boolean flag, int variable) {
        return score(variable, 0);
    }
}
