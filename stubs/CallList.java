// Stands in for the GL toolkit's block of OpenGL display lists, one list per entry.
import jaggl.OpenGL;

final class CallList {
    private final int firstList;

    CallList(GlState state, int count) {
        firstList = OpenGL.glGenLists(count);
    }

    final void beginList(byte guard, int index) {
        OpenGL.glNewList(firstList + index, 4864);
    }

    final void endList(int guard) {
        OpenGL.glEndList();
    }

    final void callList(byte guard, char index) {
        OpenGL.glCallList(firstList + index);
    }
}
