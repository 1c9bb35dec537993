/**
 * Single-method callback that receives one int through handle.
 */
interface Callback2 {
	public abstract void handle(int i);
}
