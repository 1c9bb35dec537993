final class PaletteSpriteBlitter extends SpriteBase {
   private byte[][] pixelData;
   private int[] widths;
   private Canvas context;
   private int[] offsetY;
   private int[] heights;
   private int[] palette;
   private int[] offsetX;

   final void drawSprite(char var1, int var2, int var3, int var4, boolean var5) {
      int var6 = var2 + this.offsetX[var1];
      int var7 = var3 + this.offsetY[var1];
      int var8 = this.widths[var1];
      int var9 = this.heights[var1];
      int var10 = this.context.width;
      int var11 = var6 + var7 * var10;
      int var12 = var10 - var8;
      int var13 = 0;
      int var14 = 0;
      if (var7 < this.context.clipTop) {
         int var15 = this.context.clipTop - var7;
         var9 -= var15;
         var7 = this.context.clipTop;
         var14 += var15 * var8;
         var11 += var15 * var10;
      }

      if (var7 + var9 > this.context.clipBottom) {
         var9 -= var7 + var9 - this.context.clipBottom;
      }

      if (var6 < this.context.clipLeft) {
         int var16 = this.context.clipLeft - var6;
         var8 -= var16;
         var6 = this.context.clipLeft;
         var14 += var16;
         var11 += var16;
         var13 += var16;
         var12 += var16;
      }

      if (var6 + var8 > this.context.clipRight) {
         int var17 = var6 + var8 - this.context.clipRight;
         var8 -= var17;
         var13 += var17;
         var12 += var17;
      }

      if (var8 > 0 && var9 > 0) {
         if (var5) {
            this.blitSolidRows(this.pixelData[var1], this.context.pixels, var4, var14, var11, var8, var9, var12, var13);
         } else {
            this.blitIndexedRows(this.pixelData[var1], this.context.pixels, this.palette, var14, var11, var8, var9, var12, var13);
         }
      }
   }

   // Draws in a single colour, limited on each row to the span given by the mask region.
   private final void blitRowsMasked(byte[] var1, int[] var2, int var3, int var4, int var5, int var6, int var7, int var8, int var9, int var10, int var11, int var12, RasterSource var13, int var14, int var15) {
      RasterRegion var16 = (RasterRegion)var13;
      int[] var17 = var16.rowOffsets;
      int[] var18 = var16.rowLengths;
      int var19 = var10 - this.context.clipLeft;
      int var20 = var11;
      if(var15 > var11) {
         var20 = var15;
         var5 += (var15 - var11) * this.context.width;
         var4 += (var15 - var11) * var12;
      }

      int var21 = var15 + var17.length < var11 + var7?var15 + var17.length:var11 + var7;

      for(int var22 = var20; var22 < var21; ++var22) {
         int var23 = var17[var22 - var15] + var14;
         int var24 = var18[var22 - var15];
         int var25 = var6;
         if(var19 > var23) {
            int var26 = var19 - var23;
            if(var26 >= var24) {
               var4 += var6 + var9;
               var5 += var6 + var8;
               continue;
            }
            var24 -= var26;
         } else {
            int var26 = var23 - var19;
            if(var26 >= var6) {
               var4 += var6 + var9;
               var5 += var6 + var8;
               continue;
            }
            var4 += var26;
            var25 -= var26;
            var5 += var26;
         }

         int var27 = 0;
         if(var25 < var24) {
            var24 = var25;
         } else {
            var27 = var25 - var24;
         }

         for(int var28 = -var24; var28 < 0; ++var28) {
            if(var1[var4++] != 0) {
               var2[var5++] = var3;
            } else {
               ++var5;
            }
         }

         var4 += var27 + var9;
         var5 += var27 + var8;
      }

   }

   PaletteSpriteBlitter(Canvas var1, SpriteMeta var2, SpriteFrame[] var3, int[] var4, int[] var5) {
      super(var1, var2);
      this.context = var1;
      this.context = var1;
      this.widths = var4;
      this.heights = var5;
      this.pixelData = new byte[var3.length][];
      this.offsetY = new int[var3.length];
      this.offsetX = new int[var3.length];

      for(int var6 = 0; var6 < var3.length; ++var6) {
         this.pixelData[var6] = var3[var6].pixels;
         this.offsetY[var6] = var3[var6].offsetY;
         this.offsetX[var6] = var3[var6].offsetX;
      }

      this.palette = var3[0].palette;
   }

   final void drawSpriteMasked(char var1, int var2, int var3, int var4, boolean var5, RasterSource var6, int var7, int var8) {
      if(var6 == null) {
         this.drawSprite(var1, var2, var3, var4, var5);
      } else {
         int var9 = var2 + this.offsetX[var1];
         int var10 = var3 + this.offsetY[var1];
         int var11 = this.widths[var1];
         int var12 = this.heights[var1];
         int var13 = this.context.width;
         int var14 = var9 + var10 * var13;
         int var15 = var13 - var11;
         int var16 = 0;
         int var17 = 0;
         if(var10 < this.context.clipTop) {
            int var18 = this.context.clipTop - var10;
            var12 -= var18;
            var10 = this.context.clipTop;
            var17 += var18 * var11;
            var14 += var18 * var13;
         }

         if(var10 + var12 > this.context.clipBottom) {
            var12 -= var10 + var12 - this.context.clipBottom;
         }

         if(var9 < this.context.clipLeft) {
            int var19 = this.context.clipLeft - var9;
            var11 -= var19;
            var9 = this.context.clipLeft;
            var17 += var19;
            var14 += var19;
            var16 += var19;
            var15 += var19;
         }

         if(var9 + var11 > this.context.clipRight) {
            int var20 = var9 + var11 - this.context.clipRight;
            var11 -= var20;
            var16 += var20;
            var15 += var20;
         }

         if(var11 > 0 && var12 > 0) {
            if(var5) {
               this.blitRowsMasked(this.pixelData[var1], this.context.pixels, var4, var17, var14, var11, var12, var15, var16, var9, var10, this.widths[var1], var6, var7, var8);
            } else {
               this.blitIndexedMasked(this.pixelData[var1], this.context.pixels, this.palette, var4, var17, var14, var11, var12, var15, var16, var9, var10, this.widths[var1], var6, var7, var8);
            }
         }
      }
   }

   private final void blitIndexedRows(byte[] var1, int[] var2, int[] var3, int var4, int var5, int var6, int var7, int var8, int var9) {
      int var10 = -(var6 >> 2);
      int var11 = -(var6 & 3);
      int var12 = 0;

      for(int var13 = -var7; var13 < 0; ++var13) {
         for(int var14 = var10; var14 < 0; ++var14) {
            byte var16;
            if((var16 = var1[var4++]) != 0) {
               var2[var5++] = var3[var16 & 255];
            } else {
               ++var5;
            }

            if((var16 = var1[var4++]) != 0) {
               var2[var5++] = var3[var16 & 255];
            } else {
               ++var5;
            }

            if((var16 = var1[var4++]) != 0) {
               var2[var5++] = var3[var16 & 255];
            } else {
               ++var5;
            }

            if((var16 = var1[var4++]) != 0) {
               var2[var5++] = var3[var16 & 255];
            } else {
               ++var5;
            }
         }

         for(int var17 = var11; var17 < 0; ++var17) {
            byte var18;
            if((var18 = var1[var4++]) != 0) {
               var2[var5++] = var3[var18 & 255];
            } else {
               ++var5;
            }
         }

         var5 += var8;
         var4 += var9;
      }

   }

   // Draws through the palette, limited on each row to the span given by the mask region.
   private final void blitIndexedMasked(byte[] var1, int[] var2, int[] var3, int var4, int var5, int var6, int var7, int var8, int var9, int var10, int var11, int var12, int var13, RasterSource var14, int var15, int var16) {
      RasterRegion var17 = (RasterRegion)var14;
      int[] var18 = var17.rowOffsets;
      int[] var19 = var17.rowLengths;
      int var20 = var11 - this.context.clipLeft;
      int var21 = var12;
      if(var16 > var12) {
         var21 = var16;
         var6 += (var16 - var12) * this.context.width;
         var5 += (var16 - var12) * var13;
      }

      int var23 = var16 + var18.length < var12 + var8?var16 + var18.length:var12 + var8;
      int var22 = 0;

      for(int var24 = var21; var24 < var23; ++var24) {
         int var25 = var18[var24 - var16] + var15;
         int var26 = var19[var24 - var16];
         int var27 = var7;
         if(var20 > var25) {
            int var28 = var20 - var25;
            if(var28 >= var26) {
               var5 += var7 + var10;
               var6 += var7 + var9;
               continue;
            }
            var26 -= var28;
         } else {
            int var28 = var25 - var20;
            if(var28 >= var7) {
               var5 += var7 + var10;
               var6 += var7 + var9;
               continue;
            }
            var5 += var28;
            var27 -= var28;
            var6 += var28;
         }

         int var29 = 0;
         if(var27 < var26) {
            var26 = var27;
         } else {
            var29 = var27 - var26;
         }

         for(int var30 = -var26; var30 < 0; ++var30) {
            byte var31;
            if((var31 = var1[var5++]) != 0) {
               var2[var6++] = var3[var31 & 255];
            } else {
               ++var6;
            }
         }

         var5 += var29 + var10;
         var6 += var29 + var9;
      }

   }

   private final void blitSolidRows(byte[] var1, int[] var2, int var3, int var4, int var5, int var6, int var7, int var8, int var9) {
      int var10 = -(var6 >> 2);
      int var11 = -(var6 & 3);

      for(int var12 = -var7; var12 < 0; ++var12) {
         for(int var14 = var10; var14 < 0; ++var14) {
            if(var1[var4++] != 0) {
               var2[var5++] = var3;
            } else {
               ++var5;
            }

            if(var1[var4++] != 0) {
               var2[var5++] = var3;
            } else {
               ++var5;
            }

            if(var1[var4++] != 0) {
               var2[var5++] = var3;
            } else {
               ++var5;
            }

            if(var1[var4++] != 0) {
               var2[var5++] = var3;
            } else {
               ++var5;
            }
         }

         for(int var15 = var11; var15 < 0; ++var15) {
            if(var1[var4++] != 0) {
               var2[var5++] = var3;
            } else {
               ++var5;
            }
         }

         var5 += var8;
         var4 += var9;
      }

   }
}
