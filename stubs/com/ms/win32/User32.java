// Stands in for com.ms.win32.User32 of Microsoft's JVM (user32.dll): window handles are AWT top-level components.
package com.ms.win32;

import com.ms.dll.Callback;
import java.awt.AWTException;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class User32 {
    private static final int GWL_WNDPROC = -4;
    public static int cursorX;
    public static int cursorY;
    public static int cursor;
    private static final ArrayList<Component> windows = new ArrayList<>();
    private static final ArrayList<Integer> windowProcedures = new ArrayList<>();
    private static final ArrayList<Callback> procedures = new ArrayList<>();
    private static final ArrayList<Cursor> cursors = new ArrayList<>();
    private static Component messageWindow;
    private static Cursor blankCursor;

    /**
     * Handles are 1-based positions in windows, and the same component always gets the same
     * handle.
     */
    public static synchronized int windowHandle(Component window) {
        for (int i = 0; i < windows.size(); i++) {
            if (windows.get(i) == window) {
                return i + 1;
            }
        }
        windows.add(window);
        windowProcedures.add(0);
        return windows.size();
    }

    public static void SetCursorPos(int x, int y) {
        cursorX = x;
        cursorY = y;
        if (!GraphicsEnvironment.isHeadless()) {
            try {
                new Robot().mouseMove(x, y);
            } catch (AWTException unavailable) {
            }
        }
    }

    // The client only loads IDC_ARROW (32512), the normal arrow.
    public static synchronized int LoadCursor(int instance, int cursorId) {
        cursors.add(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return cursors.size();
    }

    public static synchronized int SetCursor(int handle) {
        int previous = cursor;
        cursor = handle;
        // The cursor only changes while CallWindowProc runs a window procedure; otherwise the
        // handle is just recorded, unlike Win32, which applies it at once.
        if (messageWindow != null) {
            if (handle != 0) {
                messageWindow.setCursor(cursors.get(handle - 1));
            } else if (!GraphicsEnvironment.isHeadless()) {
                if (blankCursor == null) {
                    blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(
                            new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "blank");
                }
                messageWindow.setCursor(blankCursor);
            }
        }
        return previous;
    }

    public static int SendMessage(int hwnd, int message, int wParam, int lParam) {
        // The procedure runs at once on the calling thread, unlike Win32, which runs it on the
        // window's own thread.
        return CallWindowProc(GetWindowLong(hwnd, GWL_WNDPROC), hwnd, message, wParam, lParam);
    }

    public static synchronized int GetWindowLong(int hwnd, int index) {
        // The index is ignored: the procedure handle comes back for any index, unlike Win32.
        return windowProcedures.get(hwnd - 1);
    }

    public static synchronized int SetWindowLong(int hwnd, int index, int procedure) {
        return windowProcedures.set(hwnd - 1, procedure);
    }

    public static synchronized int SetWindowLong(int hwnd, int index, Callback procedure) {
        procedures.add(procedure);
        return SetWindowLong(hwnd, index, procedures.size());
    }

    public static int CallWindowProc(int procedure, int hwnd, int message, int wParam, int lParam) {
        if (procedure == 0) {
            return 0;
        }
        Callback callback;
        synchronized (User32.class) {
            callback = procedures.get(procedure - 1);
        }
        Component previousWindow = messageWindow;
        synchronized (User32.class) {
            messageWindow = windows.get(hwnd - 1);
        }
        try {
            Method method = callback.getClass().getDeclaredMethod("callback", int.class, int.class, int.class, int.class);
            method.setAccessible(true);
            return (Integer) method.invoke(callback, hwnd, message, wParam, lParam);
        } catch (NoSuchMethodException | IllegalAccessException missing) {
            throw new IllegalStateException(missing);
        } catch (InvocationTargetException failure) {
            throw new IllegalStateException(failure.getCause());
        } finally {
            messageWindow = previousWindow;
        }
    }
}
