/*
 * Subclasses the native top-level window of an AWT component so the Windows cursor over its client
 * area can be switched between the standard arrow cursor and none. hookComponent records the
 * wanted flag and installs this callback as the window procedure when the top window changes. It
 * restores the old window's procedure first, then sends custom message 101024 so callback applies
 * the cursor. callback handles WM_SETCURSOR in the client area, the custom message and WM_DESTROY,
 * and forwards everything else to the saved procedure.
 */
import com.ms.awt.WComponentPeer;
import com.ms.dll.Callback;
import com.ms.dll.Root;
import com.ms.win32.User32;

import java.awt.Component;

final class CursorHook extends Callback {

	final void setCursorPosition(int x, int y, int guard) {
		try {
			User32.SetCursorPos(x, y);
			if (guard != 101024) {
				hookComponent(false, 16, null);
			}
		} catch (RuntimeException runtime) {
			throw runtime;
		}
	}

	final void hookComponent(boolean hidden, int guard, Component component) {
		// The peer lookup runs outside the try, so a component without a WComponentPeer fails
		// before any state changes.
		int topHwnd = ((WComponentPeer) WComponentPeer.getPeer(component)).getTopHwnd();
		try {
			// Nothing is done when the same window is already hooked with the same flag.
			if (topWindow == topHwnd && cursorHidden == hidden) {
				/* empty */
			} else {
				if (guard <= 119) {
					cursorHandle = 7;
				}
				// The arrow cursor is loaded once, and the callback is rooted so it stays
				// reachable while Windows calls it.
				if (!cursorRegistered) {
					cursorHandle = User32.LoadCursor(0, 32512);
					Root.alloc(this);
					cursorRegistered = true;
				}
				if (topWindow != topHwnd) {
					if (topWindow != 0) {
						cursorHidden = true;
						User32.SendMessage(topHwnd, 101024, 0, 0);
						// Swaps of the window procedure lock this object because callback is
						// synchronized, so a message never sees a half-updated topWindow and
						// originalWndProc pair.
						synchronized (this) {
							User32.SetWindowLong(topWindow, -4, originalWndProc);
						}
					}
					// subclass the new top-level window
					synchronized (this) {
						topWindow = topHwnd;
						originalWndProc = User32.SetWindowLong(topWindow, -4, this);
					}
				}
				cursorHidden = hidden;
				User32.SendMessage(topHwnd, 101024, 0, 0);
			}
		} catch (RuntimeException runtime) {
			throw runtime;
		}
	}

	final synchronized int callback(int hwnd, int message, int wParam, int lParam) {
		do {
			try {
				if (topWindow != hwnd) {
					return User32.CallWindowProc(User32.GetWindowLong(hwnd, -4), hwnd, message, wParam, lParam);
				}
			} catch (RuntimeException runtime) {
				throw runtime;
			}
			// WM_SETCURSOR with hit-test 1 (client area) sets the loaded cursor when cursorHidden
			// is true and a null cursor when it is false. It returns 0 instead of calling the
			// original procedure.
			if (message == 32) {
				int hitTest = 0xffff & lParam;
				try {
					if (hitTest == 1) {
						try {
							hitTest = cursorHidden ? cursorHandle : 0;
						} catch (RuntimeException runtime) {
							throw runtime;
						}
						User32.SetCursor(hitTest);
						return 0;
					}
				} catch (RuntimeException runtime) {
					throw runtime;
				}
			}
			break;
		} while (false);
		if (message != 101024) {
			if (message == 2) {
				// On WM_DESTROY the window is forgotten, so the next hookComponent call subclasses
				// whatever window is current.
				topWindow = 0;
				cursorHidden = true;
			}
			return User32.CallWindowProc(originalWndProc, hwnd, message, wParam, lParam);
		}
		int cursor = 0;
		try {
			if (cursorHidden) {
				cursor = cursorHandle;
			}
		} catch (RuntimeException runtime) {
			throw runtime;
		}
		User32.SetCursor(cursor);
		return 0;
	}

	private volatile int topWindow;
	private int cursorHandle;
	private boolean cursorRegistered;
	private volatile boolean cursorHidden;
	private volatile int originalWndProc;

	CursorHook() {
		cursorRegistered = false;
		cursorHidden = true;
	}
}
