// Stands in for com.ms.dll.Callback of Microsoft's JVM: the parent of classes whose callback method a window calls.
package com.ms.dll;

public abstract class Callback {
}
