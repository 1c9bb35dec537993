/**
 * Declares a per-index level lookup and an Envelope factory.
 */
interface SampleSource {
    public abstract int getLevel(int i);

    public abstract Envelope createEnvelope(boolean flag);
}
