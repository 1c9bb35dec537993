// Stands in for com.ms.dll.Root of Microsoft's JVM: keeps a callback reachable while native code holds it.
package com.ms.dll;

import java.util.ArrayList;

public final class Root {
    private static final ArrayList<Object> roots = new ArrayList<>();

    public static synchronized int alloc(Object object) {
        roots.add(object);
        return roots.size();
    }
}
