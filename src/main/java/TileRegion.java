final class TileRegion extends LinkedNode {
	short[] tileIds;
	int regionId;
	byte regionX;
	byte sizeY;
	byte regionY;
	byte sizeX;
	byte[] tileFlags;

	TileRegion(int regionX, int regionY, int regionId, int sizeX, int sizeY, short[] tileIds, byte[] tileFlags) {
		this.regionX = (byte) regionX;
		this.regionY = (byte) regionY;
		this.regionId = regionId;
		this.sizeX = (byte) sizeX;
		this.sizeY = (byte) sizeY;
		this.tileIds = tileIds;
		this.tileFlags = tileFlags;
	}
}
