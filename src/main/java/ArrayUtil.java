/**
 * Static helpers that copy a range between two arrays of the same element type (Object, int,
 * float, short, long, byte) and fill an int range with zero or with a given value. Each routine
 * handles elements in unrolled blocks of eight, or four for long, and then copies or fills the
 * remainder one at a time. A copy within one array whose destination starts inside the source
 * range runs backwards from the last element, so no source element is overwritten before it is
 * read. Every other case copies forwards. Offsets are not checked before the loops start, so a bad
 * range throws ArrayIndexOutOfBoundsException, possibly after some elements were already written.
 */
final class ArrayUtil {
    /**
     * Copies length elements from src starting at srcOffset to dest starting at destOffset. A
     * length of zero or less copies nothing, because neither forward loop starts.
     */
    static final void copy(Object[] src, int srcOffset, Object[] dest, int destOffset, int length) {
        if(dest == src) {
            // Within the same array at the same offset, every element would land on itself, so
            // nothing is done.
            if(srcOffset == destOffset)
                return;
            // overlapping ranges with the destination ahead: copy backwards
            if(destOffset > srcOffset && destOffset < srcOffset + length) {
                // These steps turn both offsets into the indices of the last elements and turn
                // length into the first source index. Example: srcOffset 2, destOffset 5, length
                // 10 gives srcOffset 11, destOffset 14 and length 2.
                length--;
                srcOffset += length;
                destOffset += length;
                length = srcOffset - length;
                // The bound first+7 lets a block run only while at least eight elements remain. In
                // the example, one block copies indices 11 down to 4 into 14 down to 7, leaving
                // srcOffset at 3.
                for(length += 7; srcOffset >= length; ) {
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                }
                // Restores the bound to the first source index and copies the rest singly; in the
                // example, indices 3 and 2 go to 6 and 5.
                for(length -= 7; srcOffset >= length; ) {
                    dest[destOffset--] = src[srcOffset--];
                }
                return;
            }
        }
        // length becomes the exclusive end index of the source. Forward order is correct for
        // distinct arrays, for a destination before the source, and for a destination past the
        // source range.
        length += srcOffset;
        // Lowering the end by 7 lets the block loop run only while eight or more elements remain.
        // With srcOffset 0 and length 10, one block copies 0..7 and the loop stops at 8.
        for(length -= 7; srcOffset < length; ) {
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
        }
        // Restores the exclusive end and copies the leftovers one by one, here indices 8 and 9.
        for(length += 7; srcOffset < length; ) {
            dest[destOffset++] = src[srcOffset++];
        }
    }

    /**
     * Same algorithm as the Object overload, for int elements.
     */
    static final void copy(int[] src, int srcOffset, int[] dest, int destOffset, int length) {
        if(dest == src) {
            if(srcOffset == destOffset)
                return;
            if(destOffset > srcOffset && destOffset < srcOffset + length) {
                length--;
                srcOffset += length;
                destOffset += length;
                length = srcOffset - length;
                for(length += 7; srcOffset >= length; ) {
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                }
                for(length -= 7; srcOffset >= length; ) {
                    dest[destOffset--] = src[srcOffset--];
                }
                return;
            }
        }
        length += srcOffset;
        for(length -= 7; srcOffset < length; ) {
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
        }
        for(length += 7; srcOffset < length; ) {
            dest[destOffset++] = src[srcOffset++];
        }
    }

    /**
     * Same algorithm as the Object overload, for float elements.
     */
    static final void copy(float[] src, int srcOffset, float[] dest, int destOffset, int length) {
        if(dest == src) {
            if(srcOffset == destOffset)
                return;
            if(destOffset > srcOffset && destOffset < srcOffset + length) {
                length--;
                srcOffset += length;
                destOffset += length;
                length = srcOffset - length;
                for(length += 7; srcOffset >= length; ) {
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                }
                for(length -= 7; srcOffset >= length; ) {
                    dest[destOffset--] = src[srcOffset--];
                }
                return;
            }
        }
        length += srcOffset;
        for(length -= 7; srcOffset < length; ) {
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
        }
        for(length += 7; srcOffset < length; ) {
            dest[destOffset++] = src[srcOffset++];
        }
    }

    /**
     * Writes zero to the len slots starting at from, using the same eight-wide unrolling. A len of
     * zero or less writes nothing.
     */
    static final void fill(int[] arr, int from, int len) {
        // len becomes the exclusive end minus 7. Example: from 3, len 10 gives 6, so one block
        // fills 3..10 and the tail fills 11 and 12.
        len = from + len - 7;
        for(; from < len; ) {
            arr[from++] = 0;
            arr[from++] = 0;
            arr[from++] = 0;
            arr[from++] = 0;
            arr[from++] = 0;
            arr[from++] = 0;
            arr[from++] = 0;
            arr[from++] = 0;
        }
        for(len += 7; from < len; ) {
            arr[from++] = 0;
        }
    }

    /**
     * Same algorithm as the Object overload, for short elements.
     */
    static final void copy(short[] src, int srcOffset, short[] dest, int destOffset, int length) {
        if(dest == src) {
            if(srcOffset == destOffset)
                return;
            if(destOffset > srcOffset && destOffset < srcOffset + length) {
                length--;
                srcOffset += length;
                destOffset += length;
                length = srcOffset - length;
                for(length += 7; srcOffset >= length; ) {
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                }
                for(length -= 7; srcOffset >= length; ) {
                    dest[destOffset--] = src[srcOffset--];
                }
                return;
            }
        }
        length += srcOffset;
        for(length -= 7; srcOffset < length; ) {
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
        }
        for(length += 7; srcOffset < length; ) {
            dest[destOffset++] = src[srcOffset++];
        }
    }

    /**
     * Same algorithm unrolled by four, so the bounds use 3 instead of 7 and a block needs at least
     * four elements left.
     */
    static final void copy(long[] src, int srcOffset, long[] dest, int destOffset, int length) {
        if(dest == src) {
            if(srcOffset == destOffset)
                return;
            if(destOffset > srcOffset && destOffset < srcOffset + length) {
                length--;
                srcOffset += length;
                destOffset += length;
                length = srcOffset - length;
                // Example: srcOffset 0, destOffset 2, length 6 gives last index 5 and first index
                // 0. One block copies 5..2 into 7..4, then singles copy 1 and 0 into 3 and 2.
                for(length += 3; srcOffset >= length; ) {
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                }
                for(length -= 3; srcOffset >= length; ) {
                    dest[destOffset--] = src[srcOffset--];
                }
                return;
            }
        }
        length += srcOffset;
        for(length -= 3; srcOffset < length; ) {
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
        }
        for(length += 3; srcOffset < length; ) {
            dest[destOffset++] = src[srcOffset++];
        }
    }

    /**
     * Same algorithm as the Object overload, for byte elements.
     */
    static final void copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
        if(dest == src) {
            if(srcOffset == destOffset)
                return;
            if(destOffset > srcOffset && destOffset < srcOffset + length) {
                length--;
                srcOffset += length;
                destOffset += length;
                length = srcOffset - length;
                for(length += 7; srcOffset >= length; ) {
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                    dest[destOffset--] = src[srcOffset--];
                }
                for(length -= 7; srcOffset >= length; ) {
                    dest[destOffset--] = src[srcOffset--];
                }
                return;
            }
        }
        length += srcOffset;
        for(length -= 7; srcOffset < length; ) {
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
            dest[destOffset++] = src[srcOffset++];
        }
        for(length += 7; srcOffset < length; ) {
            dest[destOffset++] = src[srcOffset++];
        }
    }

    /**
     * Same as the zero fill, but writes val into each of the len slots starting at from.
     */
    static final void fill(int[] arr, int from, int len, int val) {
        len = from + len - 7;
        for(; from < len; ) {
            arr[from++] = val;
            arr[from++] = val;
            arr[from++] = val;
            arr[from++] = val;
            arr[from++] = val;
            arr[from++] = val;
            arr[from++] = val;
            arr[from++] = val;
        }
        for(len += 7; from < len; ) {
            arr[from++] = val;
        }
    }
}
