/**
 * Immutable record of a sprite name, top and bottom frame types, an x and y position, and three
 * groups of numbers stored as new arrays of three, two and three ints.
 */
final class FrameRecord {
    final String spriteName;
    final FrameTop top;
    final FrameBottom bottom;
    final int x;
    final int y;
    final int[] byteValues;
    final int[] shortValues;
    final int[] intValues;

    FrameRecord(String spriteName, FrameTop top, FrameBottom bottom, int x, int y, int firstByte, int secondByte,
            int thirdByte, int firstShort, int secondShort, int firstInt, int secondInt, int thirdInt) {
        this.spriteName = spriteName;
        this.top = top;
        this.bottom = bottom;
        this.x = x;
        this.y = y;
        // Each record gets its own arrays. The byte-named and short-named values are stored as
        // plain ints, so no narrowing happens here.
        this.byteValues = new int[] {firstByte, secondByte, thirdByte};
        this.shortValues = new int[] {firstShort, secondShort};
        this.intValues = new int[] {firstInt, secondInt, thirdInt};
    }
}
