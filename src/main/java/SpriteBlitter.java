/**
 * Draws single-colour sprites from byte masks into a Canvas pixel array, where every nonzero mask
 * byte marks a pixel that receives the colour. drawSprite and drawSpriteMasked clip the sprite
 * rectangle against the canvas clip bounds, turning the cut into a start index and per-row skip
 * counts. They then pick an opaque or a blended row loop by the colour's top byte. With a
 * RasterRegion, the clipped variants further limit each row to that region's span. The constructor
 * flattens frame data into parallel arrays indexed by sprite index.
 */
final class SpriteBlitter extends SpriteBase {

	private final void drawMaskedRows(byte[] mask, int[] dest, int colour, int srcIndex, int destIndex, int width,
			int height, int destStep, int srcStep) {
		// Counters run from negative up to zero. Each row is split into unrolled groups of four
		// plus up to three single pixels, so width 10 gives two groups and two singles.
		int blocks = -(width >> 2);
		width = -(width & 3);
		for (int row = -height; row < 0; row++) {
			for (int block = blocks; block < 0; block++) {
				if (mask[srcIndex++] != 0)
					dest[destIndex++] = colour;
				else
					destIndex++;
				if (mask[srcIndex++] != 0)
					dest[destIndex++] = colour;
				else
					destIndex++;
				if (mask[srcIndex++] != 0)
					dest[destIndex++] = colour;
				else
					destIndex++;
				if (mask[srcIndex++] != 0)
					dest[destIndex++] = colour;
				else
					destIndex++;
			}
			for (int column = width; column < 0; column++) {
				if (mask[srcIndex++] != 0)
					dest[destIndex++] = colour;
				else
					destIndex++;
			}
			// destStep and srcStep are the pixels between the end of one drawn row and the start
			// of the next, in the canvas and in the mask.
			destIndex += destStep;
			srcIndex += srcStep;
		}
	}

	private final void drawMaskedClipped(byte[] mask, int[] dest, int colour, int srcIndex, int destIndex, int width,
            int height, int destStep, int srcStep, int x, int y,
            int spriteWidth, RasterSource source, int regionX,
            int regionY) {
		RasterRegion region = (RasterRegion) source;
		int[] rowStarts = region.rowOffsets;
		int[] rowWidths = region.rowLengths;
		int startRow = y;
		// Rows above the region are skipped whole; a full row is width plus step in both arrays,
		// so this adds whole strides.
		if (regionY > y) {
			startRow = regionY;
			destIndex += (regionY - y) * canvas.width;
			srcIndex += (regionY - y) * spriteWidth;
		}
		// Stops at whichever ends first, the region's last row or the sprite's.
		int endRow = (regionY + rowStarts.length < y + height ? regionY + rowStarts.length
				: y + height);
		for (int row = startRow; row < endRow; row++) {
			// The region's row span, shifted into canvas columns; the sprite's drawn part starts
			// at x.
			int rowStart = regionX + rowStarts[row - regionY] + canvas.clipLeft;
			int rowWidth = rowWidths[row - regionY];
			int remaining = width;
			// If the span starts left of the sprite, the span's usable width shrinks; otherwise
			// the sprite's leading pixels are skipped. For example, a span starting at 5 with
			// width 20 and a sprite at x 8 leaves 17 span pixels.
			if (x > rowStart) {
				int skip = x - rowStart;
				if (skip >= rowWidth) {
					// No overlap: advance a whole row in both arrays and go on to the next row.
					srcIndex += width + srcStep;
					destIndex += width + destStep;
					continue;
				}

				rowWidth -= skip;
			} else {
				int skip = rowStart - x;
				if (skip >= width) {
					srcIndex += width + srcStep;
					destIndex += width + destStep;
					continue;
				}

				srcIndex += skip;
				remaining -= skip;
				destIndex += skip;
			}
			int trailing = 0;
			// Only the overlap is drawn; pixels after the span are skipped as trailing.
			if (remaining < rowWidth)
				rowWidth = remaining;
			else
				trailing = remaining - rowWidth;
			for (int column = 0; column < rowWidth; column++) {
				if (mask[srcIndex++] != 0)
					dest[destIndex++] = colour;
				else
					destIndex++;
			}
			srcIndex += trailing + srcStep;
			destIndex += trailing + destStep;
		}
	}

	private final void drawAlphaClipped(byte[] mask, int[] dest, int colour, int srcIndex, int destIndex, int width,
            int height, int destStep, int srcStep, int x, int y,
            int spriteWidth, RasterSource source, int regionX,
            int regionY) {
		RasterRegion region = (RasterRegion) source;
		int[] rowStarts = region.rowOffsets;
		int[] rowWidths = region.rowLengths;
		// Here x is moved into region columns instead of shifting the span, which gives the same
		// comparison as the opaque variant.
		int left = x - canvas.clipLeft;
		int startRow = y;
		if (regionY > startRow) {
			startRow = regionY;
			destIndex += (regionY - y) * canvas.width;
			srcIndex += (regionY - y) * spriteWidth;
		}
		int endRow = (regionY + rowStarts.length < y + height ? regionY + rowStarts.length
				: y + height);
		// The top byte is the blend weight: alpha 128 adds the colour times 128/256 to the
		// existing pixel times 127/256.
		int alpha = colour >>> 24;
		int inverseAlpha = 255 - alpha;
		for (int row = startRow; row < endRow; row++) {
			int rowStart = rowStarts[row - regionY] + regionX;
			int rowWidth = rowWidths[row - regionY];
			int remaining = width;
			if (left > rowStart) {
				int skip = left - rowStart;
				if (skip >= rowWidth) {
					srcIndex += width + srcStep;
					destIndex += width + destStep;
					continue;
				}

				rowWidth -= skip;
			} else {
				int skip = rowStart - left;
				if (skip >= width) {
					srcIndex += width + srcStep;
					destIndex += width + destStep;
					continue;
				}

				srcIndex += skip;
				remaining -= skip;
				destIndex += skip;
			}
			int trailing = 0;
			if (remaining < rowWidth)
				rowWidth = remaining;
			else
				trailing = remaining - rowWidth;
			for (int column = -rowWidth; column < 0; column++) {
				if (mask[srcIndex++] != 0) {
					// Red and blue are scaled in one multiply and green in another, with masks
					// removing cross-channel carries, then the sum is shifted down by 8.
					int blended = ((colour & 0xff00ff) * alpha & ~0xff00ff)
							+ ((colour & 0xff00) * alpha & 0xff0000) >> 8;
					int existing = dest[destIndex];
					dest[destIndex++] = (blended
							+ (((existing & 0xff00ff) * inverseAlpha & ~0xff00ff)
							+ ((existing & 0xff00) * inverseAlpha
							& 0xff0000) >> 8));
				} else
					destIndex++;
			}
			srcIndex += trailing + srcStep;
			destIndex += trailing + destStep;
		}
	}

	/**
	 * Widths, heights and each frame's pixel array are stored by reference, not copied.
	 */
	SpriteBlitter(Canvas canvas, SpriteMeta meta, SpriteFrame[] frames, int[] widths,
            int[] heights) {
		super(canvas, meta);
		this.canvas = canvas;
		this.spriteWidths = widths;
		this.spriteHeights = heights;
		this.spritePixels = new byte[frames.length][];
		this.spriteOffsetY = new int[frames.length];
		this.spriteOffsetX = new int[frames.length];
		for (int i = 0; i < frames.length; i++) {
			this.spritePixels[i] = frames[i].pixels;
			this.spriteOffsetY[i] = frames[i].offsetY;
			this.spriteOffsetX[i] = frames[i].offsetX;
		}
	}

	private final void drawAlphaRows(byte[] mask, int[] dest, int colour, int srcIndex, int destIndex, int width,
			int height, int destStep, int srcStep) {
		int alpha = colour >>> 24;
		int inverseAlpha = 255 - alpha;
		for (int row = -height; row < 0; row++) {
			for (int column = -width; column < 0; column++) {
				if (mask[srcIndex++] != 0) {
					int blended = ((colour & 0xff00ff) * alpha & ~0xff00ff)
							+ ((colour & 0xff00) * alpha & 0xff0000) >> 8;
					int existing = dest[destIndex];
					dest[destIndex++] = (blended
							+ (((existing & 0xff00ff) * inverseAlpha & ~0xff00ff)
							+ ((existing & 0xff00) * inverseAlpha
							& 0xff0000) >> 8));
				} else
					destIndex++;
			}
			destIndex += destStep;
			srcIndex += srcStep;
		}
	}

	@Override
	final void drawSprite(char index, int x, int y, int colour, boolean solidColour) {
		int drawX = x + spriteOffsetX[index];
		int drawY = y + spriteOffsetY[index];
		int w = spriteWidths[index];
		int h = spriteHeights[index];
		int stride = this.canvas.width;
		int destIndex = drawX + drawY * stride;
		int destStep = stride - w;
		int srcStep = 0;
		int srcIndex = 0;
		// Top clip example: drawY three rows above clipTop drops three rows, moving srcIndex by
		// 3*w and destIndex by 3*stride.
		if (drawY < this.canvas.clipTop) {
			int clipped = this.canvas.clipTop - drawY;
			h -= clipped;
			drawY = this.canvas.clipTop;
			srcIndex += clipped * w;
			destIndex += clipped * stride;
		}
		if (drawY + h > this.canvas.clipBottom)
			h -= drawY + h - this.canvas.clipBottom;
		// Left and right clips narrow w and add the cut columns to both steps, so each row still
		// advances a full sprite row and a full canvas row.
		if (drawX < this.canvas.clipLeft) {
			int clipped = this.canvas.clipLeft - drawX;
			w -= clipped;
			drawX = this.canvas.clipLeft;
			srcIndex += clipped;
			destIndex += clipped;
			srcStep += clipped;
			destStep += clipped;
		}
		if (drawX + w > this.canvas.clipRight) {
			int clipped = drawX + w - this.canvas.clipRight;
			w -= clipped;
			srcStep += clipped;
			destStep += clipped;
		}
		if (w > 0 && h > 0) {
			// A top byte of 0xFF takes the opaque loop, any other nonzero top byte takes the
			// blended loop, and zero draws nothing.
			if ((colour & ~0xffffff) == -16777216)
				drawMaskedRows(this.spritePixels[index], this.canvas.pixels, colour, srcIndex,
						destIndex, w, h, destStep, srcStep);
			else if ((colour & ~0xffffff) != 0)
				drawAlphaRows(this.spritePixels[index], this.canvas.pixels, colour, srcIndex, destIndex, w, h,
						destStep, srcStep);
		}
	}

	@Override
	final void drawSpriteMasked(char index, int x, int y, int colour, boolean solidColour, RasterSource source,
            int regionX, int regionY) {
		// Without a source this is drawSprite; otherwise the same rectangle clipping comes before
		// the per-row span clipping.
		if (source == null)
			drawSprite(index, x, y, colour, solidColour);
		else {
			int drawX = x + spriteOffsetX[index];
			int drawY = y + spriteOffsetY[index];
			int w = spriteWidths[index];
			int h = spriteHeights[index];
			int stride = this.canvas.width;
			int destIndex = drawX + drawY * stride;
			int destStep = stride - w;
			int srcStep = 0;
			int srcIndex = 0;
			if (drawY < this.canvas.clipTop) {
				int clipped = this.canvas.clipTop - drawY;
				h -= clipped;
				drawY = this.canvas.clipTop;
				srcIndex += clipped * w;
				destIndex += clipped * stride;
			}
			if (drawY + h > this.canvas.clipBottom)
				h -= drawY + h - this.canvas.clipBottom;
			if (drawX < this.canvas.clipLeft) {
				int clipped = this.canvas.clipLeft - drawX;
				w -= clipped;
				drawX = this.canvas.clipLeft;
				srcIndex += clipped;
				destIndex += clipped;
				srcStep += clipped;
				destStep += clipped;
			}
			if (drawX + w > this.canvas.clipRight) {
				int clipped = drawX + w - this.canvas.clipRight;
				w -= clipped;
				srcStep += clipped;
				destStep += clipped;
			}
			if (w > 0 && h > 0) {
				// Unlike drawSprite, every top byte other than 0xFF, zero included, goes to the
				// blended path.
				if ((colour & ~0xffffff) == -16777216)
					drawMaskedClipped(this.spritePixels[index], this.canvas.pixels, colour,
							srcIndex, destIndex, w, h, destStep, srcStep, drawX, drawY,
							spriteWidths[index], source, regionX, regionY);
				else
					drawAlphaClipped(this.spritePixels[index], this.canvas.pixels, colour, srcIndex, destIndex, w, h,
							destStep, srcStep, drawX, drawY, spriteWidths[index],
							source, regionX, regionY);
			}
		}
	}

	/**
	 * Parallel per-sprite arrays, all indexed by the char sprite index.
	 */
	private Canvas canvas;
	private int[] spriteWidths;
	private int[] spriteHeights;
	private byte[][] spritePixels;
	private int[] spriteOffsetY;
	private int[] spriteOffsetX;

}
