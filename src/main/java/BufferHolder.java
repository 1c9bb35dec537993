/*
 * Keeps one native Buffer from the context's allocator and copies byte arrays into its start.
 */
import jaclib.memory.Buffer;

class BufferHolder {
	private GlState context;
	Buffer buffer;

	final void upload(byte[] src, int length) {
		// A buffer at least length bytes long is reused; a new one is sized exactly to length.
		if (this.buffer == null || this.buffer.getSize() < length)
			this.buffer = this.context.allocator.allocate(length, false);

		this.buffer.a(src, 0, 0, length);
	}

	BufferHolder(GlState context, byte[] src, int length) {
		this.context = context;
		this.buffer = this.context.allocator.allocate(length, false);

		if (src != null)
			this.buffer.a(src, 0, 0, length);
	}

	BufferHolder(GlState context, Buffer buffer) {
		this.context = context;
		this.buffer = buffer;
	}
}
