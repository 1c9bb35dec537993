import java.awt.Component;

interface UiHandler {

	public abstract void handleInput(int bufferFrames, int handle, int guard) throws Exception;
	public abstract void attach(Component component, boolean stereo, boolean repeat, int sampleRate) throws Exception;
	public abstract int computeIndex(int handle, boolean guard);

	public abstract void setMode(byte guard, int handle);
	public abstract void setAlpha(byte guard, int handle);

	public abstract void fillRow(int handle, int[] samples);
}
