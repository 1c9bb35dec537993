/**
 * Abstract drawing surface offering translation, rotation about three axes and point
 * transformation, plus pixel, rectangle and row fills, row copies, whole-buffer copy and
 * duplication. Subclasses supply every operation, and the base adds only a no-argument
 * constructor.
 */
abstract class DrawBuffer {

  abstract void clear();

  abstract void translate(int x, int y, int z);

  abstract void fillRect(int x, int y, int width, int height, int colour, int alpha);

  abstract void drawPixel(int x, int y, int colour);

  abstract void setColor(int colours[]);

  abstract void rotateX(int angle);

  abstract void rotateY(int angle);

  abstract void copyFrom(DrawBuffer buffer);

  abstract void rotateZ(int angle);

  abstract void setOffset(int fraction);

  abstract void transformPoint(int x, int y, int z, int out[]);

  abstract DrawBuffer duplicate();

  abstract void setShade(int shade);

  abstract void setMode(int mode);

  abstract void fillRows(int rows, int y, int width, int pixels[]);

  abstract void copyRows(int sourceRows, int sourceOffset, int rows, int pixels[]);

  public DrawBuffer() {}

}
