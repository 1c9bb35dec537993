import java.awt.Component;

interface UiHandler {

	public abstract void handleInput(int x, int y, int level) throws Exception;
	public abstract void attach(Component component, boolean fill, boolean repeat, int centerTile) throws Exception;
	public abstract int computeIndex(int xSpan, boolean ySpan);

	public abstract void setMode(byte mode, int id);
	public abstract void setAlpha(byte alpha, int level);

	public abstract void fillRow(int offset, int[] values);
}
