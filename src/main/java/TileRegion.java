/**
 * Linked node holding one tile's offsets, underlay, overlay id and shape, and location id and type
 * arrays. The constructor narrows its byte fields, so values beyond -128 to 127 wrap.
 */
final class TileRegion extends LinkedNode {
	short[] locIds;
	int underlay;
	byte offsetX;
	byte overlayShape;
	byte offsetY;
	byte overlayId;
	byte[] locTypes;

	TileRegion(int offsetX, int offsetY, int underlay, int overlayId, int overlayShape, short[] locIds, byte[] locTypes) {
		this.offsetX = (byte) offsetX;
		this.offsetY = (byte) offsetY;
		this.underlay = underlay;
		this.overlayId = (byte) overlayId;
		this.overlayShape = (byte) overlayShape;
		this.locIds = locIds;
		this.locTypes = locTypes;
	}
}
