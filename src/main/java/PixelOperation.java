/**
 * Node in a graph of pixel operations that produce rows either as one mono channel or as three
 * colour rows. Subclasses must override the getter that matches their mono flag, since the
 * defaults throw. readMonoInput and readColorInput adapt an input of either kind.
 */
abstract class PixelOperation {
    PixelOperation[] inputs;
    boolean mono;
    MonoRowCache monoRows = new MonoRowCache();
    ColorRowCache colorRows = new ColorRowCache();

    PixelOperation(int inputCount, boolean mono) {
        inputs = new PixelOperation[inputCount];
        this.mono = mono;
    }

    void readState(ByteStream buffer, int check, int opcode) {
    }

    int[] getMonoRow(byte check, int y) {
        throw new IllegalStateException();
    }

    int[][] getColourRows(int y, int check) {
        throw new IllegalStateException();
    }

    final int[] readMonoInput(byte guard, int y, int input) {
        PixelOperation operation = inputs[input];
        if (operation.mono) {
            return operation.getMonoRow((byte) -128, y);
        }
        // A colour input supplies its first row as the mono row.
        return operation.getColourRows(y, -12962)[0];
    }

    final int[][] readColorInput(int y, int input, byte guard) {
        PixelOperation operation = inputs[input];
        if (operation.mono) {
            int[] row = operation.getMonoRow((byte) -128, y);
            // The three entries are the same array, so writing one changes all three.
            return new int[][] {row, row, row};
        }
        return operation.getColourRows(y, -12962);
    }
}
