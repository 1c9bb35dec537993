/**
 * Draws 8-bit indexed sprite frames into a Canvas's int pixel array, treating byte 0 as
 * transparent. drawSprite shifts a frame by its stored offsets, clips it to the canvas clip
 * rectangle, and passes the visible part to a row blitter. That part is given as start indices, a
 * width, a height and per-row skip counts for source and destination. drawSpriteMasked does the
 * same and then limits each row to a span taken from a RasterRegion. Each draw either fills opaque
 * pixels with one colour or looks them up in the palette taken from the first frame.
 */
final class PaletteSpriteBlitter extends SpriteBase {
   private byte[][] pixelData;
   private int[] widths;
   private Canvas canvas;
   /**
    * Per-frame offsets, added to the caller's x and y before clipping.
    */
   private int[] offsetY;
   private int[] heights;
   /**
    * Taken from frames[0] only, so every frame is drawn through that one palette.
    */
   private int[] palette;
   private int[] offsetX;

   final void drawSprite(char index, int x, int y, int colour, boolean solidColour) {
      int drawX = x + this.offsetX[index];
      int drawY = y + this.offsetY[index];
      int w = this.widths[index];
      int h = this.heights[index];
      int stride = this.canvas.width;
      // Row-major index of the frame's top-left pixel in the canvas; destStep is what must be
      // added after a row of w pixels to reach the start of the next row.
      int destIndex = drawX + drawY * stride;
      int destStep = stride - w;
      int srcStep = 0;
      int srcIndex = 0;
      // Top clipping drops whole rows, moving the source down by full frame rows and the
      // destination down by canvas rows.
      if (drawY < this.canvas.clipTop) {
         int clipped = this.canvas.clipTop - drawY;
         h -= clipped;
         drawY = this.canvas.clipTop;
         srcIndex += clipped * w;
         destIndex += clipped * stride;
      }

      // clipBottom is exclusive: drawY 95, h 10 and clipBottom 100 leave h at 5.
      if (drawY + h > this.canvas.clipBottom) {
         h -= drawY + h - this.canvas.clipBottom;
      }

      // Example: canvas width 100, w 20, drawX 5 and clipLeft 10 give clipped 5, w 15, srcStep 5
      // and destStep 85. The source then goes from 5 to 20 and steps to 25, the next frame row's
      // sixth byte. The destination advances 15 + 85 = 100, one row down at the same column.
      if (drawX < this.canvas.clipLeft) {
         int clipped = this.canvas.clipLeft - drawX;
         w -= clipped;
         drawX = this.canvas.clipLeft;
         srcIndex += clipped;
         destIndex += clipped;
         srcStep += clipped;
         destStep += clipped;
      }

      // Right clipping keeps the start position but skips the cut-off pixels at the end of every
      // row in both arrays.
      if (drawX + w > this.canvas.clipRight) {
         int clipped = drawX + w - this.canvas.clipRight;
         w -= clipped;
         srcStep += clipped;
         destStep += clipped;
      }

      // A frame wholly outside the clip leaves w or h at zero or below, and nothing is drawn.
      if (w > 0 && h > 0) {
         if (solidColour) {
            this.blitSolidRows(this.pixelData[index], this.canvas.pixels, colour, srcIndex, destIndex, w, h, destStep, srcStep);
         } else {
            this.blitIndexedRows(this.pixelData[index], this.canvas.pixels, this.palette, srcIndex, destIndex, w, h, destStep, srcStep);
         }
      }
   }

   // Draws in a single colour, limited on each row to the span given by the mask region.
   private final void blitRowsMasked(byte[] pixels, int[] dest, int colour, int srcIndex, int destIndex, int width, int height, int destStep, int srcStep, int x, int y, int spriteWidth, RasterSource source, int regionX, int regionY) {
      RasterRegion region = (RasterRegion)source;
      int[] rowStarts = region.rowOffsets;
      int[] rowWidths = region.rowLengths;
      // left is the sprite's x measured from clipLeft; each region row start plus regionX is
      // compared on that same scale.
      int left = x - this.canvas.clipLeft;
      int startRow = y;
      // Rows above the region's first row are skipped by moving both indices down whole rows; the
      // source uses the frame's full width.
      if(regionY > y) {
         startRow = regionY;
         destIndex += (regionY - y) * this.canvas.width;
         srcIndex += (regionY - y) * spriteWidth;
      }

      // Stops at whichever comes first, the region's last row or the sprite's last visible row.
      int endRow = regionY + rowStarts.length < y + height?regionY + rowStarts.length:y + height;

      for(int row = startRow; row < endRow; ++row) {
         int rowStart = rowStarts[row - regionY] + regionX;
         int rowWidth = rowWidths[row - regionY];
         int remaining = width;
         // The span starts left of the sprite, so its width is cut by the overlap; a span that
         // ends before the sprite skips the row.
         if(left > rowStart) {
            int skip = left - rowStart;
            if(skip >= rowWidth) {
               srcIndex += width + srcStep;
               destIndex += width + destStep;
               continue;
            }
            rowWidth -= skip;
         } else {
            int skip = rowStart - left;
            if(skip >= width) {
               srcIndex += width + srcStep;
               destIndex += width + destStep;
               continue;
            }
            srcIndex += skip;
            remaining -= skip;
            destIndex += skip;
         }

         // trailing counts the sprite pixels after the span that must still be stepped over.
         // Example: width 10, left 0, rowStart 3 and rowWidth 4 give skip 3, remaining 7 and
         // trailing 3, so 3 + 4 + 3 = 10 pixels are passed.
         int trailing = 0;
         if(remaining < rowWidth) {
            rowWidth = remaining;
         } else {
            trailing = remaining - rowWidth;
         }

         for(int column = -rowWidth; column < 0; ++column) {
            if(pixels[srcIndex++] != 0) {
               dest[destIndex++] = colour;
            } else {
               ++destIndex;
            }
         }

         srcIndex += trailing + srcStep;
         destIndex += trailing + destStep;
      }

   }

   /**
    * Copies each frame's pixel array reference and offsets into arrays indexed by frame number,
    * and keeps widths and heights as given. frames needs at least one entry because the palette is
    * read from frames[0].
    */
   PaletteSpriteBlitter(Canvas canvas, SpriteMeta meta, SpriteFrame[] frames, int[] widths, int[] heights) {
      super(canvas, meta);
      this.canvas = canvas;
      this.canvas = canvas;
      this.widths = widths;
      this.heights = heights;
      this.pixelData = new byte[frames.length][];
      this.offsetY = new int[frames.length];
      this.offsetX = new int[frames.length];

      for(int i = 0; i < frames.length; ++i) {
         this.pixelData[i] = frames[i].pixels;
         this.offsetY[i] = frames[i].offsetY;
         this.offsetX[i] = frames[i].offsetX;
      }

      this.palette = frames[0].palette;
   }

   /**
    * Repeats drawSprite's offset and clip steps, then also passes the clipped position and the
    * frame's full width so the masked blitters can step over whole rows.
    */
   final void drawSpriteMasked(char index, int x, int y, int colour, boolean solidColour, RasterSource source, int regionX, int regionY) {
      // Without a mask source, this is a plain drawSprite call.
      if(source == null) {
         this.drawSprite(index, x, y, colour, solidColour);
      } else {
         int drawX = x + this.offsetX[index];
         int drawY = y + this.offsetY[index];
         int w = this.widths[index];
         int h = this.heights[index];
         int stride = this.canvas.width;
         int destIndex = drawX + drawY * stride;
         int destStep = stride - w;
         int srcStep = 0;
         int srcIndex = 0;
         if(drawY < this.canvas.clipTop) {
            int clipped = this.canvas.clipTop - drawY;
            h -= clipped;
            drawY = this.canvas.clipTop;
            srcIndex += clipped * w;
            destIndex += clipped * stride;
         }

         if(drawY + h > this.canvas.clipBottom) {
            h -= drawY + h - this.canvas.clipBottom;
         }

         if(drawX < this.canvas.clipLeft) {
            int clipped = this.canvas.clipLeft - drawX;
            w -= clipped;
            drawX = this.canvas.clipLeft;
            srcIndex += clipped;
            destIndex += clipped;
            srcStep += clipped;
            destStep += clipped;
         }

         if(drawX + w > this.canvas.clipRight) {
            int clipped = drawX + w - this.canvas.clipRight;
            w -= clipped;
            srcStep += clipped;
            destStep += clipped;
         }

         if(w > 0 && h > 0) {
            if(solidColour) {
               this.blitRowsMasked(this.pixelData[index], this.canvas.pixels, colour, srcIndex, destIndex, w, h, destStep, srcStep, drawX, drawY, this.widths[index], source, regionX, regionY);
            } else {
               this.blitIndexedMasked(this.pixelData[index], this.canvas.pixels, this.palette, colour, srcIndex, destIndex, w, h, destStep, srcStep, drawX, drawY, this.widths[index], source, regionX, regionY);
            }
         }
      }
   }

   /**
    * Loop counters run from negative values up to zero. Each row is copied in blocks of four and
    * then the leftover pixels: width 10 gives blocks -2 and remainder -2, so 8 + 2 pixels.
    */
   private final void blitIndexedRows(byte[] pixels, int[] dest, int[] palette, int srcIndex, int destIndex, int width, int height, int destStep, int srcStep) {
      int blocks = -(width >> 2);
      int remainder = -(width & 3);

      for(int row = -height; row < 0; ++row) {
         for(int block = blocks; block < 0; ++block) {
            byte pixel;
            if((pixel = pixels[srcIndex++]) != 0) {
               // The & 255 turns the signed byte into palette index 0..255, so byte -1 reads entry
               // 255.
               dest[destIndex++] = palette[pixel & 255];
            } else {
               ++destIndex;
            }

            if((pixel = pixels[srcIndex++]) != 0) {
               dest[destIndex++] = palette[pixel & 255];
            } else {
               ++destIndex;
            }

            if((pixel = pixels[srcIndex++]) != 0) {
               dest[destIndex++] = palette[pixel & 255];
            } else {
               ++destIndex;
            }

            if((pixel = pixels[srcIndex++]) != 0) {
               dest[destIndex++] = palette[pixel & 255];
            } else {
               ++destIndex;
            }
         }

         for(int column = remainder; column < 0; ++column) {
            byte pixel;
            if((pixel = pixels[srcIndex++]) != 0) {
               dest[destIndex++] = palette[pixel & 255];
            } else {
               ++destIndex;
            }
         }

         // The steps carry the clip skips, so each row starts lined up in both arrays.
         destIndex += destStep;
         srcIndex += srcStep;
      }

   }

   // Draws through the palette, limited on each row to the span given by the mask region.
   private final void blitIndexedMasked(byte[] pixels, int[] dest, int[] palette, int colour, int srcIndex, int destIndex, int width, int height, int destStep, int srcStep, int x, int y, int spriteWidth, RasterSource source, int regionX, int regionY) {
      RasterRegion region = (RasterRegion)source;
      int[] rowStarts = region.rowOffsets;
      int[] rowWidths = region.rowLengths;
      int left = x - this.canvas.clipLeft;
      int startRow = y;
      if(regionY > y) {
         startRow = regionY;
         destIndex += (regionY - y) * this.canvas.width;
         srcIndex += (regionY - y) * spriteWidth;
      }

      int endRow = regionY + rowStarts.length < y + height?regionY + rowStarts.length:y + height;

      for(int row = startRow; row < endRow; ++row) {
         int rowStart = rowStarts[row - regionY] + regionX;
         int rowWidth = rowWidths[row - regionY];
         int remaining = width;
         // Uses the same span clipping as blitRowsMasked; only the pixel write differs.
         if(left > rowStart) {
            int skip = left - rowStart;
            if(skip >= rowWidth) {
               srcIndex += width + srcStep;
               destIndex += width + destStep;
               continue;
            }
            rowWidth -= skip;
         } else {
            int skip = rowStart - left;
            if(skip >= width) {
               srcIndex += width + srcStep;
               destIndex += width + destStep;
               continue;
            }
            srcIndex += skip;
            remaining -= skip;
            destIndex += skip;
         }

         int trailing = 0;
         if(remaining < rowWidth) {
            rowWidth = remaining;
         } else {
            trailing = remaining - rowWidth;
         }

         for(int column = -rowWidth; column < 0; ++column) {
            byte pixel;
            if((pixel = pixels[srcIndex++]) != 0) {
               dest[destIndex++] = palette[pixel & 255];
            } else {
               ++destIndex;
            }
         }

         srcIndex += trailing + srcStep;
         destIndex += trailing + destStep;
      }

   }

   /**
    * Works like blitIndexedRows but writes the single colour for each non-zero byte.
    */
   private final void blitSolidRows(byte[] pixels, int[] dest, int colour, int srcIndex, int destIndex, int width, int height, int destStep, int srcStep) {
      int blocks = -(width >> 2);
      int remainder = -(width & 3);

      for(int row = -height; row < 0; ++row) {
         for(int block = blocks; block < 0; ++block) {
            if(pixels[srcIndex++] != 0) {
               dest[destIndex++] = colour;
            } else {
               ++destIndex;
            }

            if(pixels[srcIndex++] != 0) {
               dest[destIndex++] = colour;
            } else {
               ++destIndex;
            }

            if(pixels[srcIndex++] != 0) {
               dest[destIndex++] = colour;
            } else {
               ++destIndex;
            }

            if(pixels[srcIndex++] != 0) {
               dest[destIndex++] = colour;
            } else {
               ++destIndex;
            }
         }

         for(int column = remainder; column < 0; ++column) {
            if(pixels[srcIndex++] != 0) {
               dest[destIndex++] = colour;
            } else {
               ++destIndex;
            }
         }

         destIndex += destStep;
         srcIndex += srcStep;
      }

   }
}
