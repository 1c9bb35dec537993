/**
 * Receives six settings: width, height, depth, offset, scale and a byte visibility value.
 */
interface StatusSink {
   void setWidth(int width);

   void setHeight(int height);

   void setDepth(int depth);

   void setOffset(int offset);

   void setScale(int scale);

   void setVisible(byte visible);
}
