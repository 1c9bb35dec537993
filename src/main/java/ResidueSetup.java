/**
 * Decodes the setup and per-packet data of a piecewise-linear floor curve laid out as Vorbis floor
 * type 1, then multiplies a spectrum by that curve. The constructor reads setup bits through
 * BitReader, and readFloorValues reads one packet's point values into yValues. decodeFloor must
 * follow a true result. xList, sortedOrder and yValues are shared state sized once in the
 * constructor.
 */
final class ResidueSetup {
    private static final int[] RANGES = {256, 128, 86, 64};
    private static final float[] INVERSE_DECIBELS = new float[256];
    private int[] partitionClasses;
    private int[] classDimensions;
    private int[] classSubclasses;
    private int[] classMasterbooks;
    private int[][] subclassBooks;
    private int multiplier;
    private int[] xList;
    private int[] sortedOrder;
    private int[] yValues;

    static {
        for (int i = 0; i < 256; i++) {
            // Index 255 maps to 1.0, and each step down divides by 1.0649863.
            INVERSE_DECIBELS[i] = (float) Math.pow(1.0649863, i - 255);
        }
    }

    ResidueSetup() {
        // A leading 16-bit field is read and discarded.
        BitReader.readBits(16);
        partitionClasses = new int[BitReader.readBits(5)];
        int classCount = 0;
        for (int i = 0; i < partitionClasses.length; i++) {
            partitionClasses[i] = BitReader.readBits(4);
            // The class count is one more than the highest class used, so classes {0,2} give 3.
            classCount = Math.max(classCount, partitionClasses[i] + 1);
        }
        classDimensions = new int[classCount];
        classSubclasses = new int[classCount];
        classMasterbooks = new int[classCount];
        subclassBooks = new int[classCount][];
        for (int classIndex = 0; classIndex < classCount; classIndex++) {
            classDimensions[classIndex] = BitReader.readBits(3) + 1;
            classSubclasses[classIndex] = BitReader.readBits(2);
            if (classSubclasses[classIndex] != 0) {
                classMasterbooks[classIndex] = BitReader.readBits(8);
            }
            subclassBooks[classIndex] = new int[1 << classSubclasses[classIndex]];
            for (int j = 0; j < subclassBooks[classIndex].length; j++) {
                // Stored book numbers are offset by one, so a stored 0 becomes -1, meaning no
                // book.
                subclassBooks[classIndex][j] = BitReader.readBits(8) - 1;
            }
        }
        multiplier = BitReader.readBits(2) + 1;
        int rangeBits = BitReader.readBits(4);
        int count = 2;
        for (int i = 0; i < partitionClasses.length; i++) {
            count += classDimensions[partitionClasses[i]];
        }
        xList = new int[count];
        // Point 0 sits at x 0 by default and point 1 at the range end, so range bits of 7 put it
        // at 128.
        xList[1] = 1 << rangeBits;
        for (int i = 2; i < count; i++) {
            xList[i] = BitReader.readBits(rangeBits);
        }
        yValues = new int[count];
        sortedOrder = new int[count];
        for (int i = 0; i < count; i++) {
            int at = i;
            // Insertion sort of indices by x; the strict > keeps equal x values in index order,
            // and since no x is below 0, index 0 stays first.
            for (; at > 0 && xList[sortedOrder[at - 1]] > xList[i]; at--) {
                sortedOrder[at] = sortedOrder[at - 1];
            }
            sortedOrder[at] = i;
        }
    }

    final boolean readFloorValues() {
        if (BitReader.readBit() == 0) {
            // A 0 bit means there is no floor for this packet.
            return false;
        }
        // Bits per endpoint: multiplier 1 gives range 256 and ilog(255) = 8, while multipliers 2,
        // 3 and 4 give 7, 7 and 6.
        int bits = NodeList.ilog(RANGES[multiplier - 1] - 1, 16);
        yValues[0] = BitReader.readBits(bits);
        yValues[1] = BitReader.readBits(bits);
        int offset = 2;
        for (int i = 0; i < partitionClasses.length; i++) {
            int partitionClass = partitionClasses[i];
            int subclassBits = classSubclasses[partitionClass];
            int classValue = subclassBits == 0 ? 0 : BitReader.codebooks[classMasterbooks[partitionClass]].decodeScalar();
            for (int j = 0; j < classDimensions[partitionClass]; j++) {
                // The low subclass bits pick the book for each dimension, so with 2 bits the value
                // 0b1101 picks book 1 and then book 3.
                int book = subclassBooks[partitionClass][classValue & (1 << subclassBits) - 1];
                classValue >>>= subclassBits;
                yValues[offset++] = book >= 0 ? BitReader.codebooks[book].decodeScalar() : 0;
            }
        }
        return true;
    }

    final void decodeFloor(float[] spectrum, int length) {
        int count = xList.length;
        int range = RANGES[multiplier - 1];
        int[] finalY = new int[count];
        boolean[] used = new boolean[count];
        finalY[0] = yValues[0];
        finalY[1] = yValues[1];
        used[0] = used[1] = true;
        for (int i = 2; i < count; i++) {
            int low = 0;
            int high = 1;
            for (int j = 2; j < i; j++) {
                // Finds the earlier points nearest below and above in x, starting from points 0
                // and 1.
                if (xList[j] < xList[i] && xList[j] > xList[low]) {
                    low = j;
                }
                if (xList[j] > xList[i] && xList[j] < xList[high]) {
                    high = j;
                }
            }
            int predicted = renderPoint(xList[low], finalY[low], xList[high], finalY[high], xList[i]);
            int value = yValues[i];
            int highRoom = range - predicted;
            int lowRoom = predicted;
            int room = Math.min(highRoom, lowRoom) * 2;
            if (value == 0) {
                // A zero value keeps the prediction without marking the neighbours used.
                finalY[i] = predicted;
            } else {
                used[low] = used[high] = used[i] = true;
                if (value >= room) {
                    // With range 256 and a prediction of 100, room is 200: value 3 gives 98, value
                    // 4 gives 102, and value 210 gives 210.
                    finalY[i] = highRoom > lowRoom ? value - lowRoom + predicted : predicted - value + highRoom - 1;
                } else {
                    finalY[i] = (value & 1) != 0 ? predicted - (value + 1) / 2 : predicted + value / 2;
                }
            }
        }
        int lowX = 0;
        int lowY = finalY[0] * multiplier;
        int highX = 0;
        int highY = 0;
        // k starts at 1 because the walk already starts at point 0, x 0, and only used points get
        // a line.
        for (int k = 1; k < count; k++) {
            int i = sortedOrder[k];
            if (used[i]) {
                highX = xList[i];
                highY = finalY[i] * multiplier;
                renderLine(lowX, lowY, highX, highY, spectrum, length);
                lowX = highX;
                lowY = highY;
            }
        }
        if (highX < length) {
            // The last level extends flat to length.
            renderLine(highX, highY, length, highY, spectrum, length);
        }
    }

    private static final int renderPoint(int x0, int y0, int x1, int y1, int x) {
        // Example: from (0,10) to (128,50) at x 64 gives 10 + 40*64/128 = 30.
        int offset = Math.abs(y1 - y0) * (x - x0) / (x1 - x0);
        return y1 < y0 ? y0 - offset : y0 + offset;
    }

    private static final void renderLine(int x0, int y0, int x1, int y1, float[] spectrum, int length) {
        int dy = y1 - y0;
        int dx = x1 - x0;
        int base = dy / dx;
        // Integer line walk where base is the truncated slope and step is one unit further, taken
        // when the error passes dx; going from 0,10 to 4,13 visits y 10, 10, 11, 12.
        int step = dy < 0 ? base - 1 : base + 1;
        int slope = Math.abs(dy) - Math.abs(base) * dx;
        for (int x = x0, y = y0, error = 0; x < x1 && x < length; x++) {
            spectrum[x] *= INVERSE_DECIBELS[y];
            error += slope;
            if (error >= dx) {
                error -= dx;
                y += step;
            } else {
                y += base;
            }
        }
    }
}
