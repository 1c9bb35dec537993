import java.util.Random;

final class VoiceSynthesizer {

    private static int[] voiceGainCache;
    private Envelope noiseEnvelope;
    private FilterBank reverbFilter;
    int reverbDelay = 0;
    private int echoDelay = 0;
    private static int[] voicePosCache;
    private static int[] noiseTable = new int[32768];
    private static int[] voicePhaseDelay;
    private int[] voiceVolume = new int[5];
    private Envelope phaseEnvelopeA;
    private Envelope filterEnvelopeB;
    private static int[] voiceStepCache;
    private int echoFeedback = 100;
    private Envelope tremoloEnvelope;
    private Envelope tremoloEnvelopeB;
    int duration = 500;
    private Envelope filterEnvelopeA;
    private Envelope volumeEnvelope;
    private int[] voiceDetuneCents = new int[5];
    private int[] voiceOffset = new int[5];
    private Envelope filterSweep;
    private static int[] sineTable;
    private static int[] voiceIncrementCache;
    private Envelope phaseEnvelopeB;
    private static int[] outputBuffer;

    static {
        Random random = new Random(0L);
        for (int i = 0; i < 32768; i++) {
            noiseTable[i] = (random.nextInt() & 2) - 1;
        }
        sineTable = new int[32768];
        for (int i = 0; i < 32768; i++)
            sineTable[i] = (int) (Math.sin(i / 5215.1903) * 16384.0);
        outputBuffer = new int[220500];
        voicePhaseDelay = new int[5];
        voiceIncrementCache = new int[5];
        voicePosCache = new int[5];
        voiceGainCache = new int[5];
        voiceStepCache = new int[5];
    }

    final void load(ByteStream stream) {
        volumeEnvelope = new Envelope();
        volumeEnvelope.decode(stream);
        noiseEnvelope = new Envelope();
        noiseEnvelope.decode(stream);
        if (stream.readUnsignedByte((byte) 10) != 0) {
            stream.position--;
            phaseEnvelopeA = new Envelope();
            phaseEnvelopeA.decode(stream);
            phaseEnvelopeB = new Envelope();
            phaseEnvelopeB.decode(stream);
        }
        if (stream.readUnsignedByte((byte) 10) != 0) {
            stream.position--;
            filterEnvelopeA = new Envelope();
            filterEnvelopeA.decode(stream);
            filterEnvelopeB = new Envelope();
            filterEnvelopeB.decode(stream);
        }
        if (stream.readUnsignedByte((byte) 10) != 0) {
            stream.position--;
            tremoloEnvelope = new Envelope();
            tremoloEnvelope.decode(stream);
            tremoloEnvelopeB = new Envelope();
            tremoloEnvelopeB.decode(stream);
        }
        for (int voice = 0; voice < 10; voice++) {
            int volume = stream.readSmart((byte) -2);
            if (volume == 0)
                break;
            int detuneCents = stream.readSignedValue((byte) -117);
            int offset = stream.readSmart((byte) -2);
            if (voice < voiceVolume.length) {
                voiceVolume[voice] = volume;
                voiceDetuneCents[voice] = detuneCents;
                voiceOffset[voice] = offset;
            }
        }
        echoDelay = stream.readSmart((byte) -2);
        echoFeedback = stream.readSmart((byte) -2);
        duration = stream.readUnsignedShort(false);
        reverbDelay = stream.readUnsignedShort(false);
        reverbFilter = new FilterBank();
        filterSweep = new Envelope();
        reverbFilter.decode(stream, filterSweep);
    }

    public static void releaseBuffers() {
        outputBuffer = null;
        noiseTable = null;
        sineTable = null;
        voicePosCache = null;
        voicePhaseDelay = null;
        voiceGainCache = null;
        voiceStepCache = null;
        voiceIncrementCache = null;
    }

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
        if (length < 10)
            return outputBuffer;
        double d = sampleCount / (length + 0.0);
        volumeEnvelope.reset();
        noiseEnvelope.reset();
        int phaseRange = 0;
        int phaseBase = 0;
        int phase = 0;
        if (phaseEnvelopeA != null) {
            phaseEnvelopeA.reset();
            phaseEnvelopeB.reset();
            phaseRange = (int) ((phaseEnvelopeA.end - phaseEnvelopeA.start)
                    * 32.768 / d);
            phaseBase = (int) (phaseEnvelopeA.start * 32.768 / d);
        }
        int filterRange = 0;
        int filterBase = 0;
        int filterPhase = 0;
        if (filterEnvelopeA != null) {
            filterEnvelopeA.reset();
            filterEnvelopeB.reset();
            filterRange = (int) ((filterEnvelopeA.end - filterEnvelopeA.start)
                    * 32.768 / d);
            filterBase = (int) (filterEnvelopeA.start * 32.768 / d);
        }
        for (int voice = 0; voice < 5; voice++) {
            if (voiceVolume[voice] != 0) {
                voicePosCache[voice] = 0;
                voicePhaseDelay[voice] = (int) (voiceOffset[voice] * d);
                voiceGainCache[voice] = (voiceVolume[voice] << 14) / 100;
                voiceStepCache[voice] = (int) ((volumeEnvelope.end
                        - volumeEnvelope.start) * 32.768
                        * Math.pow(1.0057929410678534,
                        voiceDetuneCents[voice]) / d);
                voiceIncrementCache[voice] = (int) (volumeEnvelope.start * 32.768
                        / d);
            }
        }
        for (int sample = 0; sample < sampleCount; sample++) {
            int pitch = volumeEnvelope.step(sampleCount);
            int amplitude = noiseEnvelope.step(sampleCount);
            if (phaseEnvelopeA != null) {
                int phaseStep = phaseEnvelopeA.step(sampleCount);
                pitch += waveform(phase,
                        phaseEnvelopeB.step(sampleCount),
                        phaseEnvelopeA.form) >> 1;
                phase += (phaseStep * phaseRange >> 16) + phaseBase;
            }
            if (filterEnvelopeA != null) {
                int filterStep = filterEnvelopeA.step(sampleCount);
                amplitude = amplitude * ((waveform(filterPhase,
                        filterEnvelopeB.step(sampleCount),
                        filterEnvelopeA.form) >> 1) + 32768) >> 15;
                filterPhase += (filterStep * filterRange >> 16) + filterBase;
            }
            for (int voice = 0; voice < 5; voice++) {
                if (voiceVolume[voice] != 0) {
                    int target = sample + voicePhaseDelay[voice];
                    if (target < sampleCount) {
                        outputBuffer[target] += waveform(voicePosCache[voice],
                                amplitude * voiceGainCache[voice]
                                        >> 15,
                                volumeEnvelope.form);
                        voicePosCache[voice] += ((pitch
                                * voiceStepCache[voice]) >> 16)
                                + voiceIncrementCache[voice];
                    }
                }
            }
        }
        // Gate: alternately passes and silences the signal for spans set by the two envelopes
        if (tremoloEnvelope != null) {
            tremoloEnvelope.reset();
            tremoloEnvelopeB.reset();
            int gateCounter = 0;
            int gateOffset = 0;
            boolean gateOpen = true;
            for (int sample = 0; sample < sampleCount; sample++) {
                int onLevel = tremoloEnvelope.step(sampleCount);
                int offLevel = tremoloEnvelopeB.step(sampleCount);
                int threshold;
                if (gateOpen)
                    threshold = tremoloEnvelope.start
                            + ((tremoloEnvelope.end
                            - tremoloEnvelope.start) * onLevel >> 8);
                else
                    threshold = tremoloEnvelope.start
                            + ((tremoloEnvelope.end
                            - tremoloEnvelope.start) * offLevel >> 8);
                gateCounter += 256;
                if (gateCounter >= threshold) {
                    gateCounter = 0;
                    gateOpen = !gateOpen;
                }
                if (gateOpen)
                    outputBuffer[sample] = 0;
            }
        }
        if (echoDelay > 0 && echoFeedback > 0) {
            int delaySamples = (int) (echoDelay * d);
            for (int sample = delaySamples; sample < sampleCount; sample++)
                outputBuffer[sample]
                        += (outputBuffer[sample - delaySamples]
                        * echoFeedback / 100);
        }
        if (reverbFilter.bandCount[0] > 0 || reverbFilter.bandCount[1] > 0) {
            filterSweep.reset();
            int sweep = filterSweep.step(sampleCount + 1);
            int forwardOrder = reverbFilter.compute(0, sweep / 65536.0F);
            int backwardOrder = reverbFilter.compute(1, sweep / 65536.0F);
            if (sampleCount >= forwardOrder + backwardOrder) {
                int sample = 0;
                int limit = backwardOrder;
                if (limit > sampleCount - forwardOrder)
                    limit = sampleCount - forwardOrder;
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
                    forwardOrder = reverbFilter.compute(0, sweep / 65536.0F);
                    backwardOrder = reverbFilter.compute(1, sweep / 65536.0F);
                    blockEnd += 128;
                }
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
        for (int sample = 0; sample < sampleCount; sample++) {
            if (outputBuffer[sample] < -32768)
                outputBuffer[sample] = -32768;
            if (outputBuffer[sample] > 32767)
                outputBuffer[sample] = 32767;
        }
        return outputBuffer;
    }

	public VoiceSynthesizer() {
	}

}
