// Stands in for jaggl.OpenGL, the OpenGL binding this machine lacks: keeps the objects, display lists and the vertices that the last list or begin/end block drew.
package jaggl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class OpenGL {
    public static int linkStatus = 1;
    public static String infoLog = "";
    public static final List<float[]> drawnVertices = new ArrayList<>();
    private static long lastObject;
    private static int lastList;
    private static final Set<Long> deletedObjects = new HashSet<>();
    private static final Map<Integer, List<float[]>> lists = new HashMap<>();
    private static List<float[]> compiling;
    private static float textureU;
    private static float textureV;
    private static float translateX;
    private static float translateY;

    public static long glCreateProgramObjectARB() {
        return ++lastObject;
    }

    public static void glAttachObjectARB(long program, long object) {
    }

    public static void glDetachObjectARB(long program, long object) {
    }

    /**
     * Linking does nothing; the link status queried later is whatever linkStatus holds, not a link
     * result as in OpenGL.
     */
    public static void glLinkProgramARB(long program) {
    }

    public static void glDeleteObjectARB(long object) {
        deletedObjects.add(object);
    }

    public static void glGetObjectParameterivARB(long object, int name, int[] params, int offset) {
        if (name == 35712) {
            params[offset] = deletedObjects.contains(object) ? 1 : 0;
        } else if (name == 35714) {
            params[offset] = linkStatus;
        } else if (name == 35716) {
            params[offset] = infoLog.isEmpty() ? 0 : infoLog.length() + 1;
        }
    }

    public static void glGetInfoLogARB(long object, int maxLength, int[] length, int lengthOffset, byte[] log, int logOffset) {
        byte[] text = infoLog.getBytes();
        int count = Math.min(maxLength - 1, text.length);
        System.arraycopy(text, 0, log, logOffset, count);
        log[logOffset + count] = 0;
        length[lengthOffset] = count;
    }

    public static int glGenLists(int range) {
        int first = lastList + 1;
        lastList += range;
        return first;
    }

    public static void glNewList(int list, int mode) {
        compiling = new ArrayList<>();
        lists.put(list, compiling);
    }

    public static void glEndList() {
        compiling = null;
    }

    /**
     * A list never compiled here throws NullPointerException, where OpenGL ignores an undefined
     * list.
     */
    public static void glCallList(int list) {
        drawnVertices.clear();
        for (float[] vertex : lists.get(list)) {
            drawnVertices.add(new float[] {vertex[0] + translateX, vertex[1] + translateY, vertex[2], vertex[3]});
        }
    }

    public static void glBegin(int mode) {
        if (compiling == null) {
            drawnVertices.clear();
        }
    }

    public static void glEnd() {
    }

    public static void glTexCoord2f(float u, float v) {
        textureU = u;
        textureV = v;
    }

    public static void glVertex2i(int x, int y) {
        if (compiling != null) {
            compiling.add(new float[] {x, y, textureU, textureV});
        } else {
            drawnVertices.add(new float[] {x + translateX, y + translateY, textureU, textureV});
        }
    }

    /**
     * Texture coordinate generation is ignored; vertices keep the last glTexCoord2f values.
     */
    public static void glTexGeni(int coordinate, int name, int mode) {
    }

    public static void glTexGenfv(int coordinate, int name, float[] params, int offset) {
    }

    public static void glEnable(int capability) {
    }

    public static void glDisable(int capability) {
    }

    public static void glColor4ub(byte red, byte green, byte blue, byte alpha) {
    }

    /**
     * Only x and y build a running offset; z is ignored, unlike OpenGL's matrix multiply.
     */
    public static void glTranslatef(float x, float y, float z) {
        translateX += x;
        translateY += y;
    }

    public static void glLoadIdentity() {
        translateX = 0.0F;
        translateY = 0.0F;
    }
}
