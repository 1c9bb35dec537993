abstract class DrawBuffer {

  abstract void clear();

  abstract void plot(int x, int y, int shade);

  abstract void fillRect(int x, int y, int width, int height, int colour, int alpha);

  abstract void drawPixel(int x, int y, int colour);

  abstract void setColor(int colours[]);

  abstract void setLevel(int level);

  abstract void setStride(int alpha);

  abstract void copyFrom(DrawBuffer buffer);

  abstract void setClip(int y);

  abstract void setOffset(int fraction);

  abstract void blitRows(int sourceRows, int height, int y, int pixels[]);

  abstract DrawBuffer duplicate();

  abstract void setShade(int shade);

  abstract void setMode(int mode);

  abstract void fillRows(int rows, int y, int width, int pixels[]);

  abstract void copyRows(int sourceRows, int sourceOffset, int rows, int pixels[]);

  public DrawBuffer() {}

}
