/*
 * Renders one synthesized sound into a shared integer sample buffer. load reads from a ByteStream
 * the pitch and volume envelopes, optional vibrato, tremolo and gate envelope pairs, up to five
 * voice settings, echo values, two unsigned shorts and a filter. It must run before synthesize,
 * which resets the envelopes load creates. synthesize sums delayed, detuned oscillators shaped by
 * those envelopes, then applies the gate, echo and filter in place and clamps to 16-bit range. The
 * lookup tables and per-voice scratch arrays are static and shared by every instance, and
 * releaseBuffers nulls them.
 */
import java.util.Random;

final class VoiceSynthesizer {

    /**
     * Static per-voice scratch state, refilled at the start of each synthesize call and shared by
     * all instances.
     */
    private static int[] voiceGain;
    private Envelope volumeEnvelope;
    private FilterBank filter;
    int offset = 0;
    private int echoDelay = 0;
    private static int[] voicePhase;
    private static int[] noiseTable = new int[32768];
    private static int[] voiceDelaySamples;
    /**
     * Per-voice settings from load; a zero volume means the voice is silent and skipped.
     */
    private int[] voiceVolume = new int[5];
    private Envelope vibratoRateEnvelope;
    private Envelope tremoloDepthEnvelope;
    private static int[] voicePitchRange;
    private int echoFeedback = 100;
    private Envelope gateClosedEnvelope;
    private Envelope gateOpenEnvelope;
    int duration = 500;
    private Envelope tremoloRateEnvelope;
    private Envelope pitchEnvelope;
    private int[] voiceDetuneCents = new int[5];
    private int[] voiceDelay = new int[5];
    private Envelope filterSweep;
    private static int[] sineTable;
    private static int[] voicePitchBase;
    private Envelope vibratoDepthEnvelope;
    private static int[] outputBuffer;

    static {
        Random random = new Random(0L);
        for (int i = 0; i < 32768; i++) {
            // (nextInt() & 2) - 1 is either -1 or 1; the fixed seed makes the table identical on
            // every run.
            noiseTable[i] = (random.nextInt() & 2) - 1;
        }
        sineTable = new int[32768];
        for (int i = 0; i < 32768; i++)
            sineTable[i] = (int) (Math.sin(i / 5215.1903) * 16384.0);
        // Caps the sample count that synthesize can render at 220500.
        outputBuffer = new int[220500];
        voiceDelaySamples = new int[5];
        voicePitchBase = new int[5];
        voicePhase = new int[5];
        voiceGain = new int[5];
        voicePitchRange = new int[5];
    }

    final void load(ByteStream stream) {
        pitchEnvelope = new Envelope();
        pitchEnvelope.decode(stream);
        volumeEnvelope = new Envelope();
        volumeEnvelope.decode(stream);
        // Peeks a byte: nonzero means the pair is present, so the position steps back for decode
        // to reread it; zero is consumed and the pair stays null.
        if (stream.readUnsignedByte((byte) 10) != 0) {
            stream.position--;
            vibratoRateEnvelope = new Envelope();
            vibratoRateEnvelope.decode(stream);
            vibratoDepthEnvelope = new Envelope();
            vibratoDepthEnvelope.decode(stream);
        }
        if (stream.readUnsignedByte((byte) 10) != 0) {
            stream.position--;
            tremoloRateEnvelope = new Envelope();
            tremoloRateEnvelope.decode(stream);
            tremoloDepthEnvelope = new Envelope();
            tremoloDepthEnvelope.decode(stream);
        }
        if (stream.readUnsignedByte((byte) 10) != 0) {
            stream.position--;
            gateClosedEnvelope = new Envelope();
            gateClosedEnvelope.decode(stream);
            gateOpenEnvelope = new Envelope();
            gateOpenEnvelope.decode(stream);
        }
        // The list ends at a zero volume; entries beyond the fifth are read to keep the stream
        // aligned but then dropped.
        for (int voice = 0; voice < 10; voice++) {
            int volume = stream.readSmart((byte) -2);
            if (volume == 0)
                break;
            int detuneCents = stream.readSignedValue((byte) -117);
            int delay = stream.readSmart((byte) -2);
            if (voice < voiceVolume.length) {
                voiceVolume[voice] = volume;
                voiceDetuneCents[voice] = detuneCents;
                voiceDelay[voice] = delay;
            }
        }
        echoDelay = stream.readSmart((byte) -2);
        echoFeedback = stream.readSmart((byte) -2);
        duration = stream.readUnsignedShort(false);
        offset = stream.readUnsignedShort(false);
        filter = new FilterBank();
        filterSweep = new Envelope();
        filter.decode(stream, filterSweep);
    }

    /**
     * Nulls every static table and scratch array; synthesize reads them, so this belongs after the
     * last render.
     */
    public static void releaseBuffers() {
        outputBuffer = null;
        noiseTable = null;
        sineTable = null;
        voicePhase = null;
        voiceDelaySamples = null;
        voiceGain = null;
        voicePitchRange = null;
        voicePitchBase = null;
    }

    /**
     * Phase has 32768 units per cycle. Shape 1 is a square wave, 2 a sine, 3 a sawtooth from
     * -amplitude at phase 0 to 0 at 16384, 4 noise changing every 2607 units, and any other shape
     * is silence.
     */
    private final int waveform(int phase, int amplitude, int shape) {
        if (shape == 1) {
            if ((phase & 32767) < 16384)
                return amplitude;
            return -amplitude;
        }
        if (shape == 2)
            return sineTable[phase & 32767] * amplitude >> 14;
        if (shape == 3)
            return ((phase & 32767) * amplitude >> 14) - amplitude;
        if (shape == 4)
            return noiseTable[phase / 2607 & 32767] * amplitude;
        return 0;
    }

    final int[] synthesize(int sampleCount, int length) {
        ArrayUtil.fill(outputBuffer, 0, sampleCount);
        // A length below 10 returns the zeroed buffer unchanged.
        if (length < 10)
            return outputBuffer;
        // Samples per length unit: a sampleCount of 22050 over a length of 1000 gives 22.05.
        double samplesPerMs = sampleCount / (length + 0.0);
        pitchEnvelope.reset();
        volumeEnvelope.reset();
        int vibratoRange = 0;
        int vibratoBase = 0;
        int vibratoPhase = 0;
        if (vibratoRateEnvelope != null) {
            vibratoRateEnvelope.reset();
            vibratoDepthEnvelope.reset();
            // Start and end become per-sample phase increments, computed as value × 32.768 ÷
            // samplesPerMs: at 22.05 samples per unit, 441 gives about 655 phase units.
            vibratoRange = (int) ((vibratoRateEnvelope.end - vibratoRateEnvelope.start)
                    * 32.768 / samplesPerMs);
            vibratoBase = (int) (vibratoRateEnvelope.start * 32.768 / samplesPerMs);
        }
        int tremoloRange = 0;
        int tremoloBase = 0;
        int tremoloPhase = 0;
        if (tremoloRateEnvelope != null) {
            tremoloRateEnvelope.reset();
            tremoloDepthEnvelope.reset();
            tremoloRange = (int) ((tremoloRateEnvelope.end - tremoloRateEnvelope.start)
                    * 32.768 / samplesPerMs);
            tremoloBase = (int) (tremoloRateEnvelope.start * 32.768 / samplesPerMs);
        }
        for (int voice = 0; voice < 5; voice++) {
            if (voiceVolume[voice] != 0) {
                voicePhase[voice] = 0;
                voiceDelaySamples[voice] = (int) (voiceDelay[voice] * samplesPerMs);
                // Volume 100 maps to 16384. Each detune step multiplies the pitch range by about
                // 1.0058, and 0 leaves it unchanged.
                voiceGain[voice] = (voiceVolume[voice] << 14) / 100;
                voicePitchRange[voice] = (int) ((pitchEnvelope.end
                        - pitchEnvelope.start) * 32.768
                        * Math.pow(1.0057929410678534,
                        voiceDetuneCents[voice]) / samplesPerMs);
                voicePitchBase[voice] = (int) (pitchEnvelope.start * 32.768
                        / samplesPerMs);
            }
        }
        for (int sample = 0; sample < sampleCount; sample++) {
            int pitch = pitchEnvelope.step(sampleCount);
            int amplitude = volumeEnvelope.step(sampleCount);
            if (vibratoRateEnvelope != null) {
                int vibratoStep = vibratoRateEnvelope.step(sampleCount);
                // Half the vibrato wave is added to pitch; the phase step blends base and range by
                // the rate envelope's value over 65536.
                pitch += waveform(vibratoPhase,
                        vibratoDepthEnvelope.step(sampleCount),
                        vibratoRateEnvelope.form) >> 1;
                vibratoPhase += (vibratoStep * vibratoRange >> 16) + vibratoBase;
            }
            if (tremoloRateEnvelope != null) {
                int tremoloStep = tremoloRateEnvelope.step(sampleCount);
                // Tremolo scales amplitude by (32768 + wave/2) / 32768, so a zero-depth wave
                // leaves it as is.
                amplitude = amplitude * ((waveform(tremoloPhase,
                        tremoloDepthEnvelope.step(sampleCount),
                        tremoloRateEnvelope.form) >> 1) + 32768) >> 15;
                tremoloPhase += (tremoloStep * tremoloRange >> 16) + tremoloBase;
            }
            for (int voice = 0; voice < 5; voice++) {
                if (voiceVolume[voice] != 0) {
                    // Each voice is shifted later by its delay; output that would fall past the
                    // end is dropped, and that voice's phase stops advancing.
                    int target = sample + voiceDelaySamples[voice];
                    if (target < sampleCount) {
                        outputBuffer[target] += waveform(voicePhase[voice],
                                amplitude * voiceGain[voice]
                                        >> 15,
                                pitchEnvelope.form);
                        voicePhase[voice] += ((pitch
                                * voicePitchRange[voice]) >> 16)
                                + voicePitchBase[voice];
                    }
                }
            }
        }
        // Gate: alternately passes and silences the signal for spans set by the two envelopes
        if (gateClosedEnvelope != null) {
            gateClosedEnvelope.reset();
            gateOpenEnvelope.reset();
            // The counter gains 256 per sample and flips the state at the threshold, which either
            // envelope's level interpolates between the closed envelope's start and end. Starting
            // muted, with start and end both 2560, the state flips on every tenth sample.
            int gateCounter = 0;
            boolean muted = true;
            for (int sample = 0; sample < sampleCount; sample++) {
                int closedLevel = gateClosedEnvelope.step(sampleCount);
                int openLevel = gateOpenEnvelope.step(sampleCount);
                int threshold;
                if (muted)
                    threshold = gateClosedEnvelope.start
                            + ((gateClosedEnvelope.end
                            - gateClosedEnvelope.start) * closedLevel >> 8);
                else
                    threshold = gateClosedEnvelope.start
                            + ((gateClosedEnvelope.end
                            - gateClosedEnvelope.start) * openLevel >> 8);
                gateCounter += 256;
                if (gateCounter >= threshold) {
                    gateCounter = 0;
                    muted = !muted;
                }
                if (muted)
                    outputBuffer[sample] = 0;
            }
        }
        if (echoDelay > 0 && echoFeedback > 0) {
            // Runs forward in place, so echoes are themselves echoed: feedback 50 turns a pulse
            // into half at one delay and a quarter at two.
            int delaySamples = (int) (echoDelay * samplesPerMs);
            for (int sample = delaySamples; sample < sampleCount; sample++)
                outputBuffer[sample]
                        += (outputBuffer[sample - delaySamples]
                        * echoFeedback / 100);
        }
        // Filters in place: inputs are read at or after the current sample, which are still
        // unfiltered, while feedback taps read earlier, already filtered samples.
        if (filter.bandCount[0] > 0 || filter.bandCount[1] > 0) {
            filterSweep.reset();
            // The sweep value over 65536 gives the filter position passed to compute.
            int sweep = filterSweep.step(sampleCount + 1);
            int forwardOrder = filter.compute(0, sweep / 65536.0F);
            int backwardOrder = filter.compute(1, sweep / 65536.0F);
            // The filter is skipped entirely when the buffer is shorter than both orders together.
            if (sampleCount >= forwardOrder + backwardOrder) {
                int sample = 0;
                int limit = backwardOrder;
                if (limit > sampleCount - forwardOrder)
                    limit = sampleCount - forwardOrder;
                // At the start, fewer earlier outputs exist than backwardOrder, so feedback uses
                // only the sample taps available.
                for (; sample < limit; sample++) {
                    int value = (int) ((long) outputBuffer[sample
                            + forwardOrder]
                            * FilterBank.gainFixed >> 16);
                    for (int tap = 0; tap < forwardOrder; tap++)
                        value += ((int) ((long) outputBuffer[(sample + forwardOrder
                                - 1) - tap]
                                * FilterBank.coefficients[0][tap] >> 16));
                    for (int tap = 0; tap < sample; tap++)
                        value -= ((int) ((long) outputBuffer[(sample - 1) - tap]
                                * FilterBank.coefficients[1][tap] >> 16));
                    outputBuffer[sample] = value;
                    sweep = filterSweep.step(sampleCount + 1);
                }
                // Coefficients are recomputed every 128 samples
                int blockEnd = 128;
                // Blocks end before sampleCount - forwardOrder so that sample + forwardOrder stays
                // inside the buffer. After each block, both orders and their coefficients are
                // recomputed from the sweep value reached.
                while (true) {
                    if (blockEnd > sampleCount - forwardOrder)
                        blockEnd = sampleCount - forwardOrder;
                    for (; sample < blockEnd; sample++) {
                        int value = (int) ((long) outputBuffer[sample
                                + forwardOrder]
                                * FilterBank.gainFixed >> 16);
                        for (int tap = 0; tap < forwardOrder; tap++)
                            value += ((int) ((long) outputBuffer[(sample + forwardOrder
                                    - 1) - tap]
                                    * FilterBank.coefficients[0][tap] >> 16));
                        for (int tap = 0; tap < backwardOrder; tap++)
                            value -= ((int) ((long) outputBuffer[((sample
                                    - 1) - tap)]
                                    * FilterBank.coefficients[1][tap] >> 16));
                        outputBuffer[sample] = value;
                        sweep = filterSweep.step(sampleCount + 1);
                    }
                    if (sample >= sampleCount - forwardOrder)
                        break;
                    forwardOrder = filter.compute(0, sweep / 65536.0F);
                    backwardOrder = filter.compute(1, sweep / 65536.0F);
                    blockEnd += 128;
                }
                // The last forwardOrder samples have no input ahead, so the gain term is dropped
                // and feedforward taps start where the index would otherwise pass sampleCount - 1.
                for (/**/; sample < sampleCount; sample++) {
                    int value = 0;
                    for (int tap = (sample + forwardOrder - sampleCount);
                         tap < forwardOrder; tap++)
                        value += ((int) ((long) outputBuffer[(sample + forwardOrder
                                - 1) - tap]
                                * FilterBank.coefficients[0][tap] >> 16));
                    for (int tap = 0; tap < backwardOrder; tap++)
                        value -= ((int) ((long) outputBuffer[((sample
                                - 1) - tap)]
                                * FilterBank.coefficients[1][tap] >> 16));
                    outputBuffer[sample] = value;
                    filterSweep.step(sampleCount + 1);
                }
            }
        }
        // Clamps each sample to the signed 16-bit range.
        for (int sample = 0; sample < sampleCount; sample++) {
            if (outputBuffer[sample] < -32768)
                outputBuffer[sample] = -32768;
            if (outputBuffer[sample] > 32767)
                outputBuffer[sample] = 32767;
        }
        // This is the shared static buffer; the next synthesize call overwrites it.
        return outputBuffer;
    }

	public VoiceSynthesizer() {
	}

}
