/**
 * Holds two filters, each with a band count and per-band start and end frequency and gain values
 * read by decode, plus a start and end base gain. compute interpolates every value by scale and
 * turns each band into a second-order section. It then multiplies the sections into one polynomial
 * and writes the coefficients as floats and as 16.16 fixed-point ints into static tables shared by
 * all instances. decode must run before compute, and compute for filter 0 also sets the static
 * masterGain and gainFixed.
 */
final class FilterBank {
    /**
     * Nulls the shared coefficient tables. compute writes into them, so it cannot run
     * again unless they are reassigned.
     */
    public static void clearCache() {
        floatCoeffs = null;
        coefficients = null;
    }

    private final float frequency(int filterIndex, int bandIndex, float scale) {
        // Interpolates the band's frequency value by scale, divides it by 8192 and converts the
        // result to an angle. A value of 0 gives about 0.00932 radians, and each further 8192
        // doubles the angle.
        return toAngularFrequency((frequencies[filterIndex][0][bandIndex] + scale * (frequencies[filterIndex][1][bandIndex] - frequencies[filterIndex][0][bandIndex])) * 0.00012207031f);
    }

    private final float poleRadius(int filterIndex, int bandIndex, float scale) {
        // An interpolated gain g maps to 1 - 10^(-g*0.0015258789/20), so g 0 gives radius 0 and g
        // 13107 gives about 0.9.
        return 1.0f - (float) Math.pow(10.0, -((gains[filterIndex][0][bandIndex] + scale * (gains[filterIndex][1][bandIndex] - gains[filterIndex][0][bandIndex])) * 0.0015258789f) / 20.0f);
    }

    final void decode(ByteStream stream, Envelope envelope) {
        // The high nibble is filter 0's band count and the low nibble is filter 1's. A zero byte
        // sets both base gains to 0 and reads nothing more.
        int packed = stream.readUnsignedByte((byte) 10);
        bandCount[0] = packed >> 4;
        bandCount[1] = packed & 0xf;
        if(packed != 0) {
            baseGain[0] = stream.readUnsignedShort(false);
            baseGain[1] = stream.readUnsignedShort(false);
            int flags = stream.readUnsignedByte((byte) 10);
            for(int filterIndex = 0; filterIndex < 2; filterIndex++) {
                for(int band = 0; band < bandCount[filterIndex]; band++) {
                    frequencies[filterIndex][0][band] = stream.readUnsignedShort(false);
                    gains[filterIndex][0][band] = stream.readUnsignedShort(false);
                }
            }
            // End values are read after all start values, in the same filter-then-band order. For
            // filter 1, band 2, the tested bit is 1<<4<<2, which is 0x40.
            for(int filterIndex = 0; filterIndex < 2; filterIndex++) {
                for(int band = 0; band < bandCount[filterIndex]; band++) {
                    // Bit filterIndex*4+band set means end values follow. Otherwise the end equals the
                    // start, so scale has no effect on that band.
                    if((flags & 1 << filterIndex * 4 << band) != 0) {
                        frequencies[filterIndex][1][band] = stream.readUnsignedShort(false);
                        gains[filterIndex][1][band] = stream.readUnsignedShort(false);
                    } else {
                        frequencies[filterIndex][1][band] = frequencies[filterIndex][0][band];
                        gains[filterIndex][1][band] = gains[filterIndex][0][band];
                    }
                }
            }
            // Envelope points follow only when flags is nonzero or the two base gains differ.
            if(flags != 0 || baseGain[1] != baseGain[0])
                envelope.readPoints(stream);
        } else
            baseGain[1] = baseGain[0] = 0;
    }

    final int compute(int filterIndex, float scale) {
        if(filterIndex == 0) {
            // A base gain g gives 0.1^(g*0.0030517578/20). So g 0 gives 1.0 with gainFixed 65536,
            // and g 6554 gives about 0.1 with gainFixed about 6552.
            masterGain = (float) Math.pow(0.1, ((baseGain[0] + (baseGain[1] - baseGain[0]) * scale) * 0.0030517578f) / 20.0f);
            gainFixed = (int) (masterGain * 65536.0f);
        }
        // With no bands, no coefficients are written and 0 is returned, but masterGain has already
        // been updated for filter 0.
        if(bandCount[filterIndex] == 0)
            return 0;
        float r0 = poleRadius(filterIndex, 0, scale);
        // The first band alone gives 1 + c1 z^-1 + c2 z^-2, with c1 = -2r cos(angle) and c2 = r
        // squared. The leading 1 is implied and not stored; r 0.9 gives c2 0.81.
        floatCoeffs[filterIndex][0] = (-2.0f * r0) * (float) Math.cos(frequency(filterIndex, 0, scale));
        floatCoeffs[filterIndex][1] = r0 * r0;
        // multiply in one second-order section per further band
        for(int band = 1; band < bandCount[filterIndex]; band++) {
            float r = poleRadius(filterIndex, band, scale);
            float c1 = (-2.0f * r) * (float) Math.cos(frequency(filterIndex, band, scale));
            float c2 = r * r;
            floatCoeffs[filterIndex][band * 2 + 1] = floatCoeffs[filterIndex][band * 2 - 1] * c2;
            floatCoeffs[filterIndex][band * 2] = floatCoeffs[filterIndex][band * 2 - 1] * c1 + floatCoeffs[filterIndex][band * 2 - 2] * c2;
            // Runs downward so that entries k-1 and k-2 still hold the previous product when entry
            // k reads them.
            for(int k = band * 2 - 1; k >= 2; k--)
                floatCoeffs[filterIndex][k] += floatCoeffs[filterIndex][k - 1] * c1 + floatCoeffs[filterIndex][k - 2] * c2;
            // The + c2 here and the + c1 below are the implied leading 1 of the old product times
            // the new section.
            floatCoeffs[filterIndex][1] += floatCoeffs[filterIndex][0] * c1 + c2;
            floatCoeffs[filterIndex][0] += c1;
        }
        if(filterIndex == 0) {
            for(int k = 0; k < bandCount[0] * 2; k++)
                floatCoeffs[0][k] *= masterGain;
        }
        for(int k = 0; k < bandCount[filterIndex] * 2; k++)
            coefficients[filterIndex][k] = (int) (floatCoeffs[filterIndex][k] * 65536.0f);
        return bandCount[filterIndex] * 2;
    }

    public FilterBank() {
        frequencies = new int[2][2][4];
        gains = new int[2][2][4];
        baseGain = new int[2];
    }

    private static final float toAngularFrequency(float input) {
        return (32.703197f * (float) Math.pow(2.0, input) * 3.1415927f) / 11025.0f;
    }

    int[] bandCount = new int[2];
    private int[] baseGain;
    /**
     * Holds masterGain in 16.16 fixed point and is set only by compute with filterIndex 0.
     */
    static int gainFixed;
    /**
     * Shared by all instances, so each compute call replaces the previous results.
     */
    static int[][] coefficients = new int[2][8];
    private int[][][] frequencies;
    private int[][][] gains;
    private static float[][] floatCoeffs = new float[2][8];
    private static float masterGain;
}
