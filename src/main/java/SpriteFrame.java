/**
 * Represents one palette-indexed sprite image: pixels holds one byte per pixel, read unsigned as
 * an index into palette, with an optional alphaMask of the same layout. The stored width × height
 * box sits inside a larger canvas, offsetX and offsetY from its top-left and paddingRight and
 * paddingBottom short of its far edges, so getWidth and getHeight give the canvas size. The static
 * loaders fetch bytes from a ResourceArchive, and decodeSprites splits them into frames that share
 * one palette array. The instance methods edit a frame in place by resizing the box, rotating or
 * mirroring it, painting outline or shadow pixels, or rendering ARGB. Outline, shadow and
 * non-alpha rendering treat palette colour 0 as transparent.
 */
final class SpriteFrame {
   /**
    * Packed 0xRRGGBB colours; decodeSprites gives every frame of one archive entry the same array,
    * and addOutline or addShadow replace only this frame's reference when they grow it.
    */
   int[] palette;
   /**
    * Per-pixel alpha bytes indexed like pixels, or null; decodeSprites leaves it null when every
    * stored byte is -1 (0xFF).
    */
   byte[] alphaMask;
   /**
    * paddingBottom and paddingRight are the empty rows and columns between the box and the
    * canvas's bottom and right edges.
    */
   int paddingBottom;
   int paddingRight;
   int width;
   int offsetY;
   /**
    * Row-major, index x + y * width, length width * height.
    */
   byte[] pixels;
   int height;
   int offsetX;

   /**
    * Returns the first frame of the group, or null when the archive returns no data.
    */
   static final SpriteFrame loadSprite(ResourceArchive archive, int id) {
      byte[] data = archive.getGroupData(id, (byte)82);
      return data == null ? null : decodeSprites(data)[0];
   }

   /**
    * Picks a palette index for color, then marks every transparent pixel that has an opaque pixel
    * directly left, above, right or below it. Reads come from pixels and writes go to a fresh
    * array, so pixels outlined in this pass never count as neighbours and the outline is one pixel
    * thick.
    */
   final void addOutline(int color) {
      int colorIndex = -1;
      // Below 255 entries an exact match is reused or the colour is appended, so the palette stays
      // at most 255 entries here and the new index still fits a byte.
      if (this.palette.length < 255) {
         for(int i = 0; i < this.palette.length; ++i) {
            if (this.palette[i] == color) {
               colorIndex = i;
               break;
            }
         }

         if (colorIndex == -1) {
            colorIndex = this.palette.length;
            int[] grown = new int[this.palette.length + 1];
            ArrayUtil.copy(this.palette, 0, grown, 0, this.palette.length);
            this.palette = grown;
            this.palette[colorIndex] = color;
         }
      } else {
         // palette is full: use the entry with the smallest summed channel distance
         int bestDistance = Integer.MAX_VALUE;
         int red = color >> 16 & 255;
         int green = color >> 8 & 255;
         int blue = color & 255;

         for(int i = 0; i < this.palette.length; ++i) {
            int entry = this.palette[i];
            int entryRed = entry >> 16 & 255;
            int entryGreen = entry >> 8 & 255;
            int entryBlue = entry & 255;
            int redDiff = red - entryRed;
            if (redDiff < 0) {
               redDiff = -redDiff;
            }

            int greenDiff = green - entryGreen;
            if (greenDiff < 0) {
               greenDiff = -greenDiff;
            }

            int blueDiff = blue - entryBlue;
            if (blueDiff < 0) {
               blueDiff = -blueDiff;
            }

            // Example: color 0x102030 against entry 0x0F2535 gives |16-15| + |32-37| + |48-53| = 1
            // + 5 + 5 = 11; ties keep the earlier index because the test is strict.
            int distance = redDiff + greenDiff + blueDiff;
            if (distance < bestDistance) {
               bestDistance = distance;
               colorIndex = i;
            }
         }
      }

      int pos = 0;
      byte[] outlined = new byte[this.width * this.height];

      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            int index = this.pixels[pos] & 255;
            if (this.palette[index] == 0) {
               // The bounds tests keep each lookup inside the image: without x > 0 the left check
               // at column 0 would read the last pixel of the previous row, and at pixel 0 it
               // would index -1.
               if (x > 0 && this.palette[this.pixels[pos - 1] & 255] != 0) {
                  index = colorIndex;
               } else if (y > 0 && this.palette[this.pixels[pos - this.width] & 255] != 0) {
                  index = colorIndex;
               } else if (x < this.width - 1 && this.palette[this.pixels[pos + 1] & 255] != 0) {
                  index = colorIndex;
               } else if (y < this.height - 1 && this.palette[this.pixels[pos + this.width] & 255] != 0) {
                  index = colorIndex;
               }
            }

            outlined[pos++] = (byte)index;
         }
      }

      this.pixels = outlined;
   }

   /**
    * Renders onto a canvas-sized array; the box lands at offsetX, offsetY and the margins stay 0,
    * fully transparent.
    */
   final int[] toArgb() {
      int canvasWidth = this.getWidth();
      int[] argb = new int[canvasWidth * this.getHeight()];
      if (this.alphaMask != null) {
         for(int y = 0; y < this.height; ++y) {
            int src = y * this.width;
            int dst = this.offsetX + (y + this.offsetY) * canvasWidth;

            for(int x = 0; x < this.width; ++x) {
               // The signed alpha byte survives the shift: -1 becomes 0xFFFFFFFF << 24 =
               // 0xFF000000 and -128 becomes 0x80000000; on this path palette colour 0 is not
               // forced transparent.
               argb[dst++] = this.alphaMask[src] << 24 | this.palette[this.pixels[src] & 255];
               ++src;
            }
         }
      } else {
         for(int y = 0; y < this.height; ++y) {
            int src = y * this.width;
            int dst = this.offsetX + (y + this.offsetY) * canvasWidth;

            for(int x = 0; x < this.width; ++x) {
               int rgb = this.palette[this.pixels[src++] & 255];
               // Non-zero colours get full alpha by OR-ing 0xFF000000 (-16777216); colour 0
               // becomes fully transparent 0.
               if (rgb != 0) {
                  argb[dst++] = rgb | -16777216;
               } else {
                  argb[dst++] = 0;
               }
            }
         }
      }

      return argb;
   }

   /**
    * Rotates the box a quarter turn clockwise: output row x is source column x read from the
    * bottom row up, so source pixel (x, y) lands at (height - 1 - y, x). For a 2×3 box the
    * top-left pixel ends at the top-right of the new 3×2 box.
    */
   final void rotate90() {
      byte[] rotated = new byte[this.width * this.height];
      int pos = 0;
      if (this.alphaMask == null) {
         for(int x = 0; x < this.width; ++x) {
            for(int y = this.height - 1; y >= 0; --y) {
               rotated[pos++] = this.pixels[x + y * this.width];
            }
         }

         this.pixels = rotated;
      } else {
         byte[] rotatedAlpha = new byte[this.width * this.height];

         for(int x = 0; x < this.width; ++x) {
            for(int y = this.height - 1; y >= 0; --y) {
               rotated[pos] = this.pixels[x + y * this.width];
               rotatedAlpha[pos++] = this.alphaMask[x + y * this.width];
            }
         }

         this.pixels = rotated;
         this.alphaMask = rotatedAlpha;
      }

      // The margins rotate with the image: the old left margin becomes the top, bottom becomes
      // left, right becomes bottom and top becomes right, and canvas width and height swap as
      // well.
      int previousOffsetY = this.offsetY;
      this.offsetY = this.offsetX;
      this.offsetX = this.paddingBottom;
      this.paddingBottom = this.paddingRight;
      this.paddingRight = previousOffsetY;
      int previousHeight = this.height;
      this.height = this.width;
      this.width = previousHeight;
   }

   /**
    * Copies the box into a canvas-sized array at its offset and zeroes all four margins; the new
    * border bytes are palette index 0 and alpha 0. Nothing happens when the box already fills the
    * canvas.
    */
   final void expandToCanvas() {
      int canvasWidth = this.getWidth();
      int canvasHeight = this.getHeight();
      if (this.width != canvasWidth || this.height != canvasHeight) {
         byte[] expanded = new byte[canvasWidth * canvasHeight];
         if (this.alphaMask != null) {
            byte[] expandedAlpha = new byte[canvasWidth * canvasHeight];

            for(int y = 0; y < this.height; ++y) {
               int src = y * this.width;
               int dst = (y + this.offsetY) * canvasWidth + this.offsetX;

               for(int x = 0; x < this.width; ++x) {
                  expanded[dst] = this.pixels[src];
                  expandedAlpha[dst++] = this.alphaMask[src++];
               }
            }

            this.alphaMask = expandedAlpha;
         } else {
            for(int y = 0; y < this.height; ++y) {
               int src = y * this.width;
               int dst = (y + this.offsetY) * canvasWidth + this.offsetX;

               for(int x = 0; x < this.width; ++x) {
                  expanded[dst++] = this.pixels[src++];
               }
            }
         }

         this.paddingBottom = 0;
         this.offsetY = 0;
         this.paddingRight = 0;
         this.offsetX = 0;
         this.width = canvasWidth;
         this.height = canvasHeight;
         this.pixels = expanded;
      }
   }

   /**
    * getFileData takes the group first and the file third, the reverse of this method's parameter
    * order; returns the first frame or null.
    */
   static final SpriteFrame loadSpriteAt(ResourceArchive archive, int file, int group) {
      byte[] data = archive.getFileData(group, (byte)-113, file);
      return data == null ? null : decodeSprites(data)[0];
   }

   /**
    * Canvas height: for example height 10, offsetY 3 and paddingBottom 5 give 18.
    */
   final int getHeight() {
      return this.height + this.offsetY + this.paddingBottom;
   }

   final int getWidth() {
      return this.width + this.offsetX + this.paddingRight;
   }

   static final SpriteFrame[] loadSpriteArray(ResourceArchive archive, int id) {
      byte[] data = archive.getGroupData(id, (byte)82);
      return data == null ? null : decodeSprites(data);
   }

   /**
    * Grows the box by up to padding pixels on each side, limited by the margin on that side so the
    * box never leaves the canvas; new border pixels are index 0. Example: canvas width 20, offsetX
    * 2, width 10, paddingRight 8 and padding 4 give left 2, right 4, new width 16, offsetX 0 and
    * paddingRight 4.
    */
   final void padBorders(int padding) {
      int canvasWidth = this.getWidth();
      int canvasHeight = this.getHeight();
      if (this.width != canvasWidth || this.height != canvasHeight) {
         int left = padding;
         if (padding > this.offsetX) {
            left = this.offsetX;
         }

         int right = padding;
         if (padding + this.offsetX + this.width > canvasWidth) {
            // This is the current paddingRight, so the right margin cannot drop below zero.
            right = -this.offsetX + (-this.width) + canvasWidth;
         }

         int top = padding;
         if (padding > this.offsetY) {
            top = this.offsetY;
         }

         int bottom = padding;
         if (padding + this.offsetY + this.height > canvasHeight) {
            bottom = -this.offsetY + (-this.height) + canvasHeight;
         }

         int newWidth = right + this.width + left;
         int newHeight = top + this.height + bottom;
         byte[] padded = new byte[newWidth * newHeight];
         if (this.alphaMask != null) {
            byte[] paddedAlpha = new byte[newWidth * newHeight];

            for(int y = 0; y < this.height; ++y) {
               int src = y * this.width;
               int dst = left + (y + top) * newWidth;

               for(int x = 0; x < this.width; ++x) {
                  paddedAlpha[dst] = this.alphaMask[src];
                  padded[dst++] = this.pixels[src++];
               }
            }

            this.alphaMask = paddedAlpha;
         } else {
            for(int y = 0; y < this.height; ++y) {
               int src = y * this.width;
               int dst = left + (y + top) * newWidth;

               for(int x = 0; x < this.width; ++x) {
                  padded[dst++] = this.pixels[src++];
               }
            }
         }

         this.offsetX -= left;
         this.offsetY -= top;
         this.paddingRight -= right;
         this.paddingBottom -= bottom;
         this.width = newWidth;
         this.height = newHeight;
         this.pixels = padded;
      }
   }

   final void flipVertical() {
      byte[] pixels = this.pixels;
      if (this.alphaMask == null) {
         // Swaps row y with row height - 1 - y for the top height >> 1 rows, so an odd middle row
         // stays put; height 5 swaps rows 0 and 4, then 1 and 3.
         for(int y = (this.height >> 1) - 1; y >= 0; --y) {
            int top = y * this.width;
            int bottom = (this.height - y - 1) * this.width;

            // Counting from -width up to 0 runs exactly width swaps per row pair.
            for(int x = -this.width; x < 0; ++x) {
               byte swap = pixels[top];
               pixels[top] = pixels[bottom];
               pixels[bottom] = swap;
               ++top;
               ++bottom;
            }
         }
      } else {
         byte[] alpha = this.alphaMask;

         for(int y = (this.height >> 1) - 1; y >= 0; --y) {
            int top = y * this.width;
            int bottom = (this.height - y - 1) * this.width;

            for(int x = -this.width; x < 0; ++x) {
               byte swap = pixels[top];
               pixels[top] = pixels[bottom];
               pixels[bottom] = swap;
               byte swapAlpha = alpha[top];
               alpha[top] = alpha[bottom];
               alpha[bottom] = swapAlpha;
               ++top;
               ++bottom;
            }
         }
      }

      // Top and bottom margins swap so the mirrored box keeps its mirrored place in the canvas.
      int previousOffsetY = this.offsetY;
      this.offsetY = this.paddingBottom;
      this.paddingBottom = previousOffsetY;
   }

   /**
    * Reverses each row in place with two pointers; right starts one past the row end and is
    * decremented before each swap, and the row ends when the pointers meet, leaving an odd middle
    * pixel as is.
    */
   final void flipHorizontal() {
      byte[] pixels = this.pixels;
      if (this.alphaMask == null) {
         for(int y = this.height - 1; y >= 0; --y) {
            int left = y * this.width;
            int right = (y + 1) * this.width;

            for(; left < right; ++left) {
               --right;
               byte swap = pixels[left];
               pixels[left] = pixels[right];
               pixels[right] = swap;
            }
         }
      } else {
         byte[] alpha = this.alphaMask;

         for(int y = this.height - 1; y >= 0; --y) {
            int left = y * this.width;
            int right = (y + 1) * this.width;

            for(; left < right; ++left) {
               --right;
               byte swap = pixels[left];
               pixels[left] = pixels[right];
               pixels[right] = swap;
               byte swapAlpha = alpha[left];
               alpha[left] = alpha[right];
               alpha[right] = swapAlpha;
            }
         }
      }

      // Left and right margins swap for the same reason as in flipVertical.
      int previousOffsetX = this.offsetX;
      this.offsetX = this.paddingRight;
      this.paddingRight = previousOffsetX;
   }

   static final SpriteFrame[] loadSpriteArrayAt(ResourceArchive archive, int file, int group) {
      byte[] data = archive.getFileData(group, (byte)-106, file);
      return data == null ? null : decodeSprites(data);
   }

   /**
    * Chooses the palette index exactly as addOutline does, then paints shadow pixels in place.
    */
   final void addShadow(int color) {
      int colorIndex = -1;
      if (this.palette.length < 255) {
         for(int i = 0; i < this.palette.length; ++i) {
            if (this.palette[i] == color) {
               colorIndex = i;
               break;
            }
         }

         if (colorIndex == -1) {
            colorIndex = this.palette.length;
            int[] grown = new int[this.palette.length + 1];
            ArrayUtil.copy(this.palette, 0, grown, 0, this.palette.length);
            this.palette = grown;
            this.palette[colorIndex] = color;
         }
      } else {
         // palette is full: use the entry with the smallest summed channel distance
         int bestDistance = Integer.MAX_VALUE;
         int red = color >> 16 & 255;
         int green = color >> 8 & 255;
         int blue = color & 255;

         for(int i = 0; i < this.palette.length; ++i) {
            int entry = this.palette[i];
            int entryRed = entry >> 16 & 255;
            int entryGreen = entry >> 8 & 255;
            int entryBlue = entry & 255;
            int redDiff = red - entryRed;
            if (redDiff < 0) {
               redDiff = -redDiff;
            }

            int greenDiff = green - entryGreen;
            if (greenDiff < 0) {
               greenDiff = -greenDiff;
            }

            int blueDiff = blue - entryBlue;
            if (blueDiff < 0) {
               blueDiff = -blueDiff;
            }

            int distance = redDiff + greenDiff + blueDiff;
            if (distance < bestDistance) {
               bestDistance = distance;
               colorIndex = i;
            }
         }
      }

      // a transparent pixel takes the colour when the pixel up and to the left is opaque
      for(int y = this.height - 1; y > 0; --y) {
         int rowStart = y * this.width;

         // Scanning from the bottom-right toward the top-left means the up-left neighbour at (x -
         // 1, y - 1) is read before its own row is processed, so freshly painted pixels never
         // spread further; row 0 and column 0 are never changed.
         for(int x = this.width - 1; x > 0; --x) {
            if (this.palette[this.pixels[x + rowStart] & 255] == 0 && this.palette[this.pixels[x + rowStart - 1 - this.width] & 255] != 0) {
               this.pixels[x + rowStart] = (byte)colorIndex;
            }
         }
      }

   }

   /**
    * Parses a sprite group whose layout is read from the end: the last two bytes hold the frame
    * count, a trailer of 7 + 8 × count bytes holds canvas size, palette size and per-frame bounds,
    * the palette's 3-byte colours sit just before that, and frame pixel data starts at offset 0.
    */
   private static final SpriteFrame[] decodeSprites(byte[] data) {
      ByteStream stream = new ByteStream(data);
      stream.position = data.length - 2;
      int count = stream.readUnsignedShort(false);
      SpriteFrame[] frames = new SpriteFrame[count];

      for(int i = 0; i < count; ++i) {
         frames[i] = new SpriteFrame();
      }

      // the header sits at the end of the data: canvas size, palette size, then per-frame bounds
      stream.position = data.length - 7 - count * 8;
      // Example: 2 frames in 100 bytes put this trailer at 100 - 7 - 16 = 77, holding 2 + 2 + 1
      // bytes of canvas and palette size, four 2 × count arrays, and the 2-byte count at 98.
      int canvasWidth = stream.readUnsignedShort(false);
      int canvasHeight = stream.readUnsignedShort(false);
      // Stored minus one, so the palette holds 1 to 256 entries; 255 or 256 entries make later
      // addOutline and addShadow use the nearest-colour search.
      int paletteSize = (stream.readUnsignedByte((byte)10) & 255) + 1;

      for(int i = 0; i < count; ++i) {
         frames[i].offsetX = stream.readUnsignedShort(false);
      }

      for(int i = 0; i < count; ++i) {
         frames[i].offsetY = stream.readUnsignedShort(false);
      }

      for(int i = 0; i < count; ++i) {
         frames[i].width = stream.readUnsignedShort(false);
      }

      for(int i = 0; i < count; ++i) {
         frames[i].height = stream.readUnsignedShort(false);
      }

      for(int i = 0; i < count; ++i) {
         SpriteFrame frame = frames[i];
         // Margins are whatever the canvas leaves past each frame's box, e.g. canvas width 32,
         // width 20 and offsetX 4 give paddingRight 8.
         frame.paddingRight = canvasWidth - frame.width - frame.offsetX;
         frame.paddingBottom = canvasHeight - frame.height - frame.offsetY;
      }

      // With the example above and paletteSize 4, the three stored colours start at 77 - 9 = 68.
      stream.position = data.length - 7 - count * 8 - (paletteSize - 1) * 3;
      int[] palette = new int[paletteSize];

      // entry 0 stays 0 (transparent); a stored 0 elsewhere becomes 1 so it stays visible
      for(int i = 1; i < paletteSize; ++i) {
         palette[i] = stream.readMedium(85);
         if (palette[i] == 0) {
            palette[i] = 1;
         }
      }

      // Every frame gets the same array object, not a copy.
      for(int i = 0; i < count; ++i) {
         frames[i].palette = palette;
      }

      stream.position = 0;

      for(int i = 0; i < count; ++i) {
         SpriteFrame frame = frames[i];
         int area = frame.width * frame.height;
         frame.pixels = new byte[area];
         // Flag bit 1 set means pixels are stored column by column; bit 2 set means an alpha plane
         // follows the index plane in the same order.
         int flags = stream.readUnsignedByte((byte)10);
         if ((flags & 2) == 0) {
            if ((flags & 1) == 0) {
               for(int p = 0; p < area; ++p) {
                  frame.pixels[p] = stream.readByte(-69);
               }
               continue;
            }

            for(int x = 0; x < frame.width; ++x) {
               for(int y = 0; y < frame.height; ++y) {
                  frame.pixels[x + y * frame.width] = stream.readByte(-10);
               }
            }
         } else {
            int hasAlpha = 0;
            frame.alphaMask = new byte[area];
            if ((flags & 1) == 0) {
               for(int p = 0; p < area; ++p) {
                  frame.pixels[p] = stream.readByte(120);
               }

               for(int p = 0; p < area; ++p) {
                  // hasAlpha becomes 1 once any alpha byte differs from -1 (0xFF); if none does,
                  // the mask is dropped below.
                  hasAlpha |= (frame.alphaMask[p] = stream.readByte(120)) == -1 ? 0 : 1;
               }
            } else {
               for(int x = 0; x < frame.width; ++x) {
                  for(int y = 0; y < frame.height; ++y) {
                     frame.pixels[x + y * frame.width] = stream.readByte(-8);
                  }
               }

               for(int x = 0; x < frame.width; ++x) {
                  for(int y = 0; y < frame.height; ++y) {
                     hasAlpha |= (frame.alphaMask[x + y * frame.width] = stream.readByte(-20)) == -1 ? 0 : 1;
                  }
               }
            }

            if (hasAlpha == 0) {
               frame.alphaMask = null;
            }
         }
      }

      return frames;
   }

   public SpriteFrame() {
   }
}
