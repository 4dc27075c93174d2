// An AudioLine in memory that grows as bytes arrive; a read waits for
// more bytes until setEOF()
class StreamBuffer extends AudioLine
{
	/**
	 * Bytes 0 to count-1 are valid, and read() hands them out from position onward.
	 */
	private byte[] data;
	private int count = 0, position;
	private boolean eof = false;

	// reads start at position; length is the size expected, if known
	public StreamBuffer(StreamOpenAction owner, int position, int length) {
		this.position = position;
		// The array holds at least 4096 bytes; a length of 0, as RPApplet.init() passes, gives
		// 4096.
		data = new byte[Math.max(length, 4096)];
	}

	public synchronized void reset() {
		count = 0;
		position = 0;
		eof = false;
	}

	public synchronized int write(byte[] buff, int size) {
		if (count + size > data.length) {
			// The array at least doubles: a full 4096-byte array that gets a 5000-byte write
			// becomes 9096 bytes, and only the count bytes written are copied.
			byte[] grown = new byte[Math.max(2 * data.length, count + size)];
			System.arraycopy(data, 0, grown, 0, count);
			data = grown;
		}
		System.arraycopy(buff, 0, data, count, size);
		count += size;
		notifyAll();
		return size;
	}

	public synchronized void setEOF() {
		eof = true;
		notifyAll();
	}

	public synchronized int read(byte[] b) {
		try {
			// Blocks while every written byte has been read and more may come. A write or setEOF()
			// wakes it, and an interrupt ends the read with -1.
			while (position == count && !eof)
				wait();
		}
		catch (InterruptedException e) {
			return -1;
		}
		if (position == count)
			return -1;
		int n = Math.min(b.length, count - position);
		System.arraycopy(data, position, b, 0, n);
		position += n;
		return n;
	}

	public synchronized void restart() {
		// Only the read position moves back; the bytes and the end mark stay.
		position = 0;
	}

	public synchronized byte[] getBuffer(int offset, int size) {
		byte[] b = new byte[size];
		System.arraycopy(data, offset, b, 0, size);
		return b;
	}

	public synchronized int size() {
		return count;
	}
}
