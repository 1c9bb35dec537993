interface StatusSink {
   void setWidth(int var1);

   void setHeight(int var1);

   void setDepth(int var1);

   void setOffset(int var1);

   void setScale(int var1);

   void setVisible(byte var1);
}
