// Stands in for com.ms.awt.WComponentPeer of Microsoft's JVM: the Windows peer of an AWT component.
package com.ms.awt;

import com.ms.win32.User32;
import java.awt.Component;

public class WComponentPeer {
    private final Component component;

    private WComponentPeer(Component component) {
        this.component = component;
    }

    public static WComponentPeer getPeer(Component component) {
        return new WComponentPeer(component);
    }

    public int getTopHwnd() {
        Component top = component;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        return User32.windowHandle(top);
    }
}
