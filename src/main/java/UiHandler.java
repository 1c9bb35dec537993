/*
 * Contract for an output device addressed by int handles. open and attach configure it, start and
 * stop control it, write supplies int sample arrays, and getPosition returns an int position.
 */
import java.awt.Component;

interface UiHandler {

	public abstract void open(int bufferFrames, int handle, int guard) throws Exception;
	public abstract void attach(Component component, boolean stereo, boolean repeat, int sampleRate) throws Exception;
	public abstract int getPosition(int handle, boolean guard);

	public abstract void stop(byte guard, int handle);
	public abstract void start(byte guard, int handle);

	public abstract void write(int handle, int[] samples);
}
