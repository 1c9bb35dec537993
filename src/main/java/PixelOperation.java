abstract class PixelOperation {
    PixelOperation[] inputs;
    boolean optionEnabled;
    MonoRowCache monoRows = new MonoRowCache();
    ColorRowCache colorRows = new ColorRowCache();

    PixelOperation(int inputCount, boolean mono) {
        inputs = new PixelOperation[inputCount];
        optionEnabled = mono;
    }

    void readState(ByteStream buffer, int check, int opcode) {
    }

    int[] smoothColumn(byte check, int y) {
        throw new IllegalStateException();
    }

    int[][] buildPlane(int y, int check) {
        throw new IllegalStateException();
    }

    final int[] readMonoInput(byte guard, int y, int input) {
        PixelOperation operation = inputs[input];
        if (operation.optionEnabled) {
            return operation.smoothColumn((byte) -128, y);
        }
        return operation.buildPlane(y, -12962)[0];
    }

    final int[][] readColorInput(int y, int input, byte guard) {
        PixelOperation operation = inputs[input];
        if (operation.optionEnabled) {
            int[] row = operation.smoothColumn((byte) -128, y);
            return new int[][] {row, row, row};
        }
        return operation.buildPlane(y, -12962);
    }
}
