/**
 * Integer test for whether a point lies strictly closer than radius to the segment from origin to
 * target.
 */
final class SegmentProximity extends LinkedNode {

	final boolean isWithinRange(int pointX, int pointY) {
		if (!enabled) {
			return false;
		}
		int x = targetX - originX;
		int y = targetY - originY;
		int lengthSquared = x * x + y * y;
		// The dot product of (point - origin) with (target - origin) tells where the point
		// projects onto the segment. At or below zero the origin is nearest, and beyond
		// lengthSquared the target is. A zero-length segment gives dot 0 and takes the origin
		// branch, so no division by zero occurs.
		int dot = pointX * x + pointY * y - (originX * x + originY * y);
		if (dot <= 0) {
			int dx = originX - pointX;
			int dy = originY - pointY;
			if (dx * dx + dy * dy >= radius * radius) {
				return false;
			}
			return true;
		}
		if (dot > lengthSquared) {
			int dx = targetX - pointX;
			int dy = targetY - pointY;
			if (dx * dx + dy * dy >= radius * radius) {
				return false;
			}
			return true;
		}
		// projection factor along the segment in 10-bit fixed point
		int projection = (dot << 10) / lengthSquared;
		int px = originX + (projection * x >> 10);
		int py = originY + (projection * y >> 10);
		int dx = px - pointX;
		int dy = py - pointY;
		if (dx * dx + dy * dy >= radius * radius) {
			return false;
		}
		return true;
	}

	int targetX;
	int targetY;
	int originX;
	int originY;
	int radius;
	boolean enabled = false;

	public SegmentProximity() {
	}
}
