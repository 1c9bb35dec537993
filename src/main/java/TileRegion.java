final class TileRegion extends LinkedNode {
	short[] tileShorts;
	int stride;
	byte offsetX;
	byte layer;
	byte offsetY;
	byte flags;
	byte[] tileBytes;

	TileRegion(int regionX, int regionY, int regionId, int sizeX, int sizeY, short[] tileIds, byte[] tileFlags) {
		this.offsetX = (byte) regionX;
		this.offsetY = (byte) regionY;
		this.stride = regionId;
		this.flags = (byte) sizeX;
		this.layer = (byte) sizeY;
		this.tileShorts = tileIds;
		this.tileBytes = tileFlags;
	}
}
