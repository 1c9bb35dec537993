/**
 * Reads a residue layout from BitReader when constructed and later rebuilds one channel of values
 * from codebook-coded partitions. Classes are decoded once on pass 0 and reused by up to eight
 * passes. Each pass adds vectors from the book that each class assigns to that pass.
 */
final class ResidueDecoder {

	final void decodeInto(float[] values, int length, boolean silent) {
		for (int i = 0; i < length; i++)
			values[i] = 0.0f;

		if (silent)
			return;

		int dimensions = BitReader.codebooks[this.classBookIndex].dimensions;

		// Integer division drops any tail: begin 0, end 100 and size 32 give 3 partitions, leaving
		// 4 samples at zero.
		int partitions = (this.end - this.begin) / partitionSize;

		int[] classes = new int[partitions];
		for (int pass = 0; pass < 8; pass++) {
			for (int partitionIndex = 0; partitionIndex < partitions;) {
				if (pass == 0) {
					// One class word packs one base-classCount digit per partition, with the last
					// partition taken first: classCount 4, dimensions 2 and word 9 give class 2 to
					// this partition and class 1 to the next.
					int classWord = BitReader.codebooks[this.classBookIndex]
							.decodeScalar();
					for (int d = dimensions - 1; d >= 0; d--) {
						if (partitionIndex + d < partitions)
							classes[partitionIndex + d] = classWord
									% classCount;
						classWord /= classCount;
					}

				}

				for (int entry = 0; entry < dimensions; entry++) {
					int classId = classes[partitionIndex];
					int bookIndex = this.classBooks[classId * 8 + pass];
					if (bookIndex >= 0) {
						int offset = begin + partitionIndex * partitionSize;
						Codebook codebook = BitReader.codebooks[bookIndex];
						if (this.residueType == 0) {
							// Type 0 interleaves: with partition size 8 and 2 dimensions, step is
							// 4, so a vector read at position 1 lands on offset+1 and offset+5.
							int step = partitionSize / codebook.dimensions;
							for (int position = 0; position < step; position++) {
								float[] vector = codebook.decodeVector();
								for (int component = 0; component < codebook.dimensions; component++)
									values[offset + position + component * step] += vector[component];
							}

						} else {
							int position = 0;
							while (position < partitionSize) {
								float[] vector = codebook.decodeVector();
								for (int component = 0; component < codebook.dimensions; component++) {
									values[offset + position] += vector[component];
									position++;
								}

							}
						}
					}
					if (++partitionIndex >= partitions)
						break;
				}
			}
		}

	}

	ResidueDecoder() {
		this.begin = BitReader.readBits(24);
		this.end = BitReader.readBits(24);
		this.partitionSize = 1 + BitReader.readBits(24);
		this.classCount = 1 + BitReader.readBits(6);
		this.classBookIndex = BitReader.readBits(8);
		int[] cascades = new int[this.classCount];
		for (int i = 0; i < this.classCount; i++) {
			int high = 0;
			int low = BitReader.readBits(3);
			boolean hasHigh = BitReader.readBit() != 0;
			if (hasHigh)
				high = BitReader.readBits(5);
			// Bit p of the mask says whether pass p has a book: low 5 with high 1 gives 13, so
			// passes 0, 2 and 3.
			cascades[i] = high << 3 | low;
		}

		this.classBooks = new int[this.classCount * 8];
		for (int i = 0; i < this.classCount * 8; i++)
			this.classBooks[i] = (cascades[i >> 3] & 1 << (i & 7)) == 0 ? -1
					: BitReader.readBits(8);

	}

	private int begin;
	private int end;
	// Read before the constructor body runs
	private int residueType = BitReader.readBits(16);
	private int partitionSize;
	private int classBookIndex;
	private int classCount;
	private int[] classBooks;

}
