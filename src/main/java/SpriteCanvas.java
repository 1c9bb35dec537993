/**
 * Abstract drawing surface whose subclasses supply the primitive draws and size queries. The final
 * helpers either fill in default arguments such as shade 1, colour 0, blend 1 and alpha 1, or turn
 * a position, pivot, scale and angle into three corner points before calling the matching abstract
 * method. drawRotatedAround and drawRotatedTextured share the same corner math and differ only in
 * the quad method they call.
 */
abstract class SpriteCanvas implements Flag {

	abstract void drawRect(int x, int y, int width, int height, int colour, int mode);

	abstract void drawRotatedQuad(float x0, float y0, float x1, float y1, float x2, float y2, int shade,
			int colour, int blend, int alpha);

	abstract int getHeight();

	abstract void drawTexturedQuad(float x0, float y0, float x1, float y1, float x2, float y2, int shade,
			RasterSource mask, int maskX, int maskY);

	final void drawCentered(float x, float y, int scale, int angle) {
		// Pivots on the centre: a 20 by 10 canvas uses pivot (10, 5).
		drawRotatedAround(x, y, getWidth() / 2.0F, getHeight() / 2.0F, scale, angle, 1, 0, 1);
	}

	abstract void fillSpan(int x, int y, int colour);

	private final void drawRotatedAround(float x, float y, float pivotX, float pivotY, int scale, int angle,
			int shade, int colour, int blend) {
		// A scale of 0 draws nothing; negative angles wrap through the mask, so -16384 acts like
		// 49152, three quarters of a turn.
		if (scale != 0) {
			// angle uses 65536 units per turn, scale is 12-bit fixed point
			double radians = (angle & 65535) * 9.587379924285257E-5;
			float sin = (float) Math.sin(radians) * scale;
			float cos = (float) Math.cos(radians) * scale;
			// Each corner is its offset from the pivot, rotated and scaled by scale/4096, plus (x,
			// y). For a 10 by 10 canvas with pivot (5, 5), scale 4096 and angle 16384 (sin 1, cos
			// 0), the top-left corner goes to (x - 5, y + 5).
			float x0 = (-pivotX * cos + -pivotY * sin) / 4096.0F + x;
			float y0 = (pivotX * sin + -pivotY * cos) / 4096.0F + y;
			float x1 = ((getWidth() - pivotX) * cos + -pivotY * sin) / 4096.0F + x;
			float y1 = (-(getWidth() - pivotX) * sin + -pivotY * cos) / 4096.0F + y;
			float x2 = (-pivotX * cos + (getHeight() - pivotY) * sin) / 4096.0F + x;
			float y2 = (pivotX * sin + (getHeight() - pivotY) * cos) / 4096.0F + y;
			// Only top-left, top-right and bottom-left are passed; the quad method receives no
			// fourth corner.
			drawRotatedAt(x0, y0, x1, y1, x2, y2, shade, colour, blend);
		}
	}

	final void drawCenteredTextured(float x, float y, int scale, int angle, RasterSource mask, int maskX,
			int maskY) {
		drawRotatedTextured(x, y, getWidth() / 2.0F, getHeight() / 2.0F, scale, angle, mask, maskX, maskY);
	}

	abstract void setInsets(int left, int top, int right, int bottom);

	final void fillRect(int x, int y, int width, int height) {
		// Supplies shade 1, colour 0 and blend 1.
		drawRectFullEx(x, y, width, height, 1, 0, 1);
	}

	private final void drawTexturedAround(float x0, float y0, float x1, float y1, float x2, float y2,
			RasterSource mask, int maskX, int maskY) {
		drawTexturedQuad(x0, y0, x1, y1, x2, y2, 1, mask, maskX, maskY);
	}

	abstract int getStride();

	private final void drawRotatedAt(float x0, float y0, float x1, float y1, float x2, float y2, int shade,
			int colour, int blend) {
		drawRotatedQuad(x0, y0, x1, y1, x2, y2, shade, colour, blend, 1);
	}

	abstract void getInsets(int[] insets);

	abstract void drawPixelRow(int x, int y, int shade, int colour, int blend);

	final void fillRectFast(int x, int y, int width, int height) {
		// Also forwards alpha 1, unlike fillRect, which goes through drawRectFullEx and passes no
		// alpha.
		drawRectFull(x, y, width, height, 1, 0, 1, 1);
	}

	public SpriteCanvas() {
	}

	final void drawRotatedTextured(float x, float y, float pivotX, float pivotY, int scale, int angle,
			RasterSource mask, int maskX, int maskY) {
		if (scale != 0) {
			// Same corner math as drawRotatedAround, but the result goes to drawTexturedQuad with
			// the mask and its offset.
			double radians = (angle & 65535) * 9.587379924285257E-5;
			float sin = (float) Math.sin(radians) * scale;
			float cos = (float) Math.cos(radians) * scale;
			float x0 = (-pivotX * cos + -pivotY * sin) / 4096.0F + x;
			float y0 = (pivotX * sin + -pivotY * cos) / 4096.0F + y;
			float x1 = ((getWidth() - pivotX) * cos + -pivotY * sin) / 4096.0F + x;
			float y1 = (-(getWidth() - pivotX) * sin + -pivotY * cos) / 4096.0F + y;
			float x2 = (-pivotX * cos + (getHeight() - pivotY) * sin) / 4096.0F + x;
			float y2 = (pivotX * sin + (getHeight() - pivotY) * cos) / 4096.0F + y;
			drawTexturedAround(x0, y0, x1, y1, x2, y2, mask, maskX, maskY);
		}
	}

	abstract int getWidth();

	abstract void drawTextured(int x, int y, RasterSource mask, int maskX, int maskY);

	final void drawRectEx(int x, int y, int width, int height, int shade, int colour, int blend) {
		drawRectFull(x, y, width, height, shade, colour, blend, 1);
	}

	abstract void drawRectFull(int x, int y, int width, int height, int shade, int colour, int blend, int alpha);

	final void drawRotatedCentered(float x, float y, int scale, int angle, int shade, int colour, int blend) {
		drawRotatedAround(x, y, getWidth() / 2.0F, getHeight() / 2.0F, scale, angle, shade, colour, blend);
	}

	final void drawAt(int x, int y) {
		// Forwards to drawPixelRow with shade 1, colour 0 and blend 1.
		drawPixelRow(x, y, 1, 0, 1);
	}

	abstract void drawRectFullEx(int x, int y, int width, int height, int shade, int colour, int blend);

	abstract int getDepth();
}
