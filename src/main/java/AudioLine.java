// A line of audio bytes: a file or a stream writes it, the player reads it
abstract class AudioLine
{
	// empties the line
	public abstract void reset();

	// appends size bytes of buff; returns how many it took
	public abstract int write(byte[] buff, int size);

	// no more bytes will come
	public abstract void setEOF();

	// reads on into b; -1 at the end of the line
	public abstract int read(byte[] b);

	// reads again from the start
	public abstract void restart();

	// size bytes from offset
	public abstract byte[] getBuffer(int offset, int size);

	// how many bytes were written
	public abstract int size();
}
