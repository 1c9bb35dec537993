/**
 * Applies a separable box blur to rows produced by the inherited readMonoInput and readColorInput,
 * over a window of 2 * scale + 1 columns by 2 * depth + 1 rows. readState sets scale, depth or
 * mono from a ByteStream, one field per opcode. The blur reads these fields each time it rebuilds
 * a row, so a change only affects rows recomputed afterwards. getMonoRow and getColourRows return
 * the row held in the monoRows or colorRows cache, and rebuild it only when the cache marks it
 * stale. The static counters are shared by every instance, and each method rethrows failures
 * through ExceptionWrapper with its arguments appended.
 */
final class ShadingCache extends PixelOperation {

    /**
     * Shared static table; clearCache sets it to null, and nothing in this class assigns it again.
     */
    static IntPair cacheTable = new IntPair(54, 6);

    /**
     * Starts at -1 and is set to -3 by getMonoRow whenever that call's check is -107 or greater.
     */
    static int lastState = -1;

    public static void clearCache(byte check) {
        // cacheTable is nulled first; a check above -109 adds one recursive call with -126, which
        // is at most -109 and so returns at once.
        try {
            cacheTable = null;
            if (check <= -109)
                return;
            clearCache((byte) -126);
            return;
        } catch (RuntimeException e) {
            // The context string is a messages prefix, then the argument, then a closing
            // parenthesis.
            throw ExceptionWrapper.wrapError(e, new StringBuffer(messages[1]).append(check).append(')').toString());
        }
    }

    /**
     * Only a single-character input is altered here, by XOR with 'v'; decodeString then applies
     * its own index-0 key on top of that.
     */
    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'v';
        return chars;
    }

    /**
     * Rewrites chars in place, XORing each with one of five keys chosen by index modulo 5, and
     * interns the result so equal strings share one instance.
     */
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                default:
                    key = 'v';
                    break;

                case 0:
                    key = 'O';
                    break;

                case 1:
                    key = ')';
                    break;

                case 2:
                    key = 'M';
                    break;

                case 3:
                    key = '`';
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }

    /**
     * With client.controlFlag false, opcode 0 reads scale, 1 reads depth and 2 reads mono as a
     * byte equal to 1; any other opcode reads nothing from the buffer.
     */
    final void readState(ByteStream buffer, int check, int opcode) {
        boolean flag = client.controlFlag;
        try {
            // cycle is static, so it counts calls across every instance.
            cycle++;
            int k = opcode;
            // The nested labelled blocks act as a switch, each break jumping past the reads that
            // belong to other opcodes.
            done:
            {
                toOption:
                {
                    toDepth:
                    {
                        toScale:
                        {
                            if (k == 0)
                                break toScale;
                            if (k == 1)
                                break toDepth;
                            if (k != 2)
                                break done;
                            // When client.controlFlag is true none of the breaks after a read
                            // fire, so each read falls through into every read below it; opcode 2
                            // then reads scale, depth and mono.
                            if (!flag)
                                break toOption;
                        }
                        scale = buffer.readUnsignedByte((byte) 10);
                        if (!flag)
                            break done;
                    }
                    depth = buffer.readUnsignedByte((byte) 10);
                    if (!flag)
                        break done;
                }
                mono = buffer.readUnsignedByte((byte) 10) == 1;
            }
            // Any check other than 19230 overwrites depth with 44 after the read, whatever the
            // opcode.
            if (check != 19230)
                depth = 44;
            return;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrapError(e, new StringBuffer(messages[4]).append(buffer != null ? messages[2] : messages[3]).append(',').append(check).append(',').append(opcode).append(')').toString());
        }
    }

    /**
     * The field initializer has already made scale 1, and depth is set to 1 here, so a new
     * instance blurs over a 3 by 3 window.
     */
    public ShadingCache() {
        super(1, false);
        depth = 1;
    }

    static int cycle;

    // Box blur: each source row is blurred horizontally, then the rows are averaged vertically.
    final int[] getMonoRow(byte check, int y) {
        boolean flag = client.controlFlag;
        try {
            // counter is a static call count shared by every instance.
            counter++;
            // When monoRows.needsUpdate is false the cached row is returned as it stands.
            int[] output = monoRows.getRow(-2, y);
            if (monoRows.needsUpdate) {
                // Weights are 16.16 fixed point: with depth 1, size is 3 and rowWeight is 65536 /
                // 3 = 21845, so three samples of 4096 sum to 12288, and 12288 * 21845 >> 16 gives
                // 4095, just under the true mean because the weight is truncated.
                int size = 1 + (depth + depth);
                int rowWeight = 65536 / size;
                // scale - (-scale - 1) equals 2 * scale + 1, the horizontal window width; a scale
                // of 0 gives a weight of 65536 and leaves each column's value as it was.
                int columnWeight = 65536 / (scale - (-scale - 1));
                // One horizontally blurred row per source row in the window, slot 0 for y - depth
                // up to slot 2 * depth for y + depth.
                int[][] rows = new int[size][];
                int row = -depth + y;
                // Each loop here is a state machine: a step of 1 tests the bound and a step of 0
                // runs the body. These comments trace the path taken when client.controlFlag is
                // false.
                int rowStep = flag ? 0 : 1;
                rowLoop:
                while (true) {
                    if (rowStep != 0) {
                        if (row > depth + y) {
                            // all rows blurred: average them into the output
                            int x = 0;
                            int xStep = flag ? 0 : 1;
                            while (true) {
                                if (xStep != 0) {
                                    if (TextureGrid.width <= x)
                                        break;
                                    xStep = 0;
                                    continue;
                                }
                                int sum = 0;
                                int r = 0;
                                int rStep = flag ? 0 : 1;
                                while (true) {
                                    if (rStep != 0) {
                                        if (size > r) {
                                            rStep = 0;
                                            continue;
                                        }
                                        // Java uses only the low five bits of an int shift
                                        // distance, so this shifts by 16 and removes the 65536
                                        // scale carried by rowWeight.
                                        output[x] = rowWeight * sum >> -527135632;
                                        if (!flag) {
                                            x++;
                                            xStep = 1;
                                            break;
                                        }
                                    } else {
                                        sum += rows[r][x];
                                    }
                                    r++;
                                    rStep = 1;
                                }
                            }
                            // Leaves rowLoop once every column of output is filled.
                            break;
                        }
                        rowStep = 0;
                        continue;
                    }
                    // The row number is ANDed with TextureRows.mask, so rows above or below the
                    // window's source range are wrapped by the mask rather than used directly.
                    int[] src = readMonoInput((byte) 103, row & TextureRows.mask, 0);
                    int[] blurred = new int[TextureGrid.width];
                    // Running total of 2 * scale + 1 source pixels centred on the current column,
                    // first seeded with columns -scale through scale.
                    int sum = 0;
                    int k = -scale;
                    int kStep = flag ? 0 : 1;
                    while (true) {
                        if (kStep != 0) {
                            if (k <= scale) {
                                kStep = 0;
                                continue;
                            }
                            int x = 0;
                            if (!flag) {
                                int xStep = flag ? 0 : 1;
                                while (true) {
                                    if (xStep != 0) {
                                        if (x < TextureGrid.width) {
                                            xStep = 0;
                                            continue;
                                        }
                                        // With depth 1 and y 10, source rows 9, 10 and 11 are
                                        // stored in slots 0, 1 and 2.
                                        rows[-y + depth + row] = blurred;
                                        if (!flag) {
                                            row++;
                                            rowStep = 1;
                                            continue rowLoop;
                                        }
                                    } else {
                                        // The shift again reduces to 16. The window then slides
                                        // one column: column x - scale is subtracted here and,
                                        // once x advances, column x + scale is added; with scale 1
                                        // at x 0 the window moves from columns -1..1 to 0..2.
                                        blurred[x] = sum * columnWeight >> 603097776;
                                        sum -= src[TextureColumns.mask & -scale + x];
                                        x++;
                                    }
                                    sum += src[TextureColumns.mask & x + scale];
                                    xStep = 1;
                                }
                            }
                        } else {
                            sum += src[k & TextureColumns.mask];
                        }
                        k++;
                        kStep = 1;
                    }
                }
            }
            // A check of -107 or greater also records -3 in the static lastState.
            if (check >= -107)
                lastState = -3;
            return output;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrapError(e, new StringBuffer(messages[0]).append(check).append(',').append(y).append(')').toString());
        }
    }

    /**
     * Vertical radius: output row y averages source rows y - depth through y + depth. Set by
     * readState opcode 1.
     */
    private int depth;

    /**
     * Horizontal radius: each blurred column averages columns x - scale through x + scale. Set by
     * readState opcode 0.
     */
    private int scale = 1;

    static int counter;

    // Three-channel version of getMonoRow.
    final int[][] getColourRows(int y, int check) {
        boolean flag = client.controlFlag;
        try {
            // planeCalls counts calls across all instances.
            planeCalls++;
            // Three channel arrays, index 0 red, 1 green, 2 blue, taken from the colorRows cache
            // and rebuilt only when needsRefresh is set.
            int[][] output = colorRows.getRows(y, 0);
            finish:
            {
                if (colorRows.needsRefresh) {
                    // Same fixed-point weights as the mono path, each 65536 divided by a window
                    // width.
                    int size = depth + (depth + 1);
                    int rowWeight = 65536 / size;
                    int columnWeight = 65536 / (scale + (scale + 1));
                    // Each slot holds the three blurred channel arrays for one source row.
                    int[][][] rows = new int[size][][];
                    int row = y - depth;
                    int rowStep = !flag ? 1 : 0;
                    rowLoop:
                    while (true) {
                        int[][] src;
                        if (rowStep != 0) {
                            if (row <= y + depth) {
                                rowStep = 0;
                                continue;
                            }
                            // After the last window row this branch averages the stored rows into
                            // output and exits through break finish, so the per-row blur code
                            // below is not reached on that pass.
                            int[] outRed = output[0];
                            int[] outGreen = output[1];
                            src = output;
                            if (!flag) {
                                // all rows blurred: average them into the output
                                int[] outBlue = src[2];
                                int x = 0;
                                int xStep = flag ? 0 : 1;
                                while (true) {
                                    if (xStep != 0) {
                                        if (TextureGrid.width <= x)
                                            break finish;
                                        xStep = 0;
                                        continue;
                                    }
                                    int red = 0;
                                    int green = 0;
                                    int blue = 0;
                                    int r = 0;
                                    int rStep = flag ? 0 : 1;
                                    while (true) {
                                        if (rStep != 0) {
                                            if (size <= r) {
                                                // Each channel is shifted back by 16, the distance
                                                // this constant reduces to once Java keeps only its
                                                // low five bits.
                                                outRed[x] = red * rowWeight >> -1370128880;
                                                outGreen[x] = rowWeight * green >> 723545424;
                                                outBlue[x] = blue * rowWeight >> -553358800;
                                                x++;
                                                xStep = 1;
                                                break;
                                            }
                                            rStep = 0;
                                            continue;
                                        }
                                        int[][] blurredRow = rows[r];
                                        green += blurredRow[1][x];
                                        blue += blurredRow[2][x];
                                        red += blurredRow[0][x];
                                        r++;
                                        rStep = 1;
                                    }
                                }
                            }
                        } else {
                            // The source row number is wrapped with TextureRows.mask, as in the
                            // mono path.
                            src = readColorInput(TextureRows.mask & row, 0, (byte) 113);
                        }
                        // A new array is needed for each row because rows keeps a reference to
                        // every one until the vertical pass.
                        int[][] blurred = new int[3][TextureGrid.width];
                        int red = 0;
                        int green = 0;
                        int blue = 0;
                        int[] srcRed = src[0];
                        int[] srcGreen = src[1];
                        int[] srcBlue = src[2];
                        // Seeds each channel's running sum with columns -scale through scale, each
                        // index wrapped by TextureColumns.mask.
                        int k = -scale;
                        int kStep = !flag ? 1 : 0;
                        while (true) {
                            int index;
                            if (kStep != 0) {
                                if (scale >= k) {
                                    kStep = 0;
                                    continue;
                                }
                                int[] blurredRed = blurred[0];
                                int[] blurredGreen = blurred[1];
                                int[] blurredBlue = blurred[2];
                                index = 0;
                                if (!flag) {
                                    int x = index;
                                    int xStep = !flag ? 1 : 0;
                                    while (true) {
                                        if (xStep != 0) {
                                            if (x < TextureGrid.width) {
                                                xStep = 0;
                                                continue;
                                            }
                                            // Slot depth + row - y runs from 0 at the top of the
                                            // window to 2 * depth at the bottom.
                                            rows[depth + row + -y] = blurred;
                                            if (!flag) {
                                                row++;
                                                rowStep = 1;
                                                continue rowLoop;
                                            }
                                        } else {
                                            blurredRed[x] = columnWeight * red >> 1754455664;
                                            blurredGreen[x] = columnWeight * green >> -1524899760;
                                            blurredBlue[x] = blue * columnWeight >> -2013066320;
                                        }
                                        // Slides the window for all three channels; left must be
                                        // computed before x is incremented and right after, or the
                                        // window would drift by one column.
                                        int left = TextureColumns.mask & x + -scale;
                                        int nextGreen = green - srcGreen[left];
                                        x++;
                                        int nextBlue = blue - srcBlue[left];
                                        int nextRed = red - srcRed[left];
                                        int right = x + scale & TextureColumns.mask;
                                        blue = nextBlue + srcBlue[right];
                                        green = nextGreen + srcGreen[right];
                                        red = nextRed + srcRed[right];
                                        xStep = 1;
                                    }
                                }
                            } else {
                                index = k & TextureColumns.mask;
                            }
                            red += srcRed[index];
                            blue += srcBlue[index];
                            green += srcGreen[index];
                            k++;
                            kStep = 1;
                        }
                    }
                }
            }
            if (check != -12962)
                getColourRows(126, -99);
            return output;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrapError(e, new StringBuffer(messages[5]).append(y).append(',').append(check).append(')').toString());
        }
    }

    static int planeCalls;

    static int updateCount;

    /**
     * Exception context prefixes built when the class loads: 0 for getMonoRow, 1 for clearCache, 4
     * for readState, 5 for getColourRows, with 2 or 3 chosen by whether buffer is null.
     */
    private static final String[] messages = {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

}
