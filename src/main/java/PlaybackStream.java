/*
 * A thread, started by its own constructor, copies a server stream into an AudioLine in reads of
 * up to 4096 bytes. It then marks the line's end and, if its player is still the applet's
 * audioModule, clears audioModule so that something else can play.
 */
import java.io.InputStream;

// Copies a stream from the server into its AudioLine as the bytes arrive
class PlaybackStream extends Thread
{
	// AudioStreamPlayer.stopPlay() closes it
	InputStream input;

	private final RPApplet applet;
	private final AudioStreamPlayer player;
	private final AudioLine line;

	PlaybackStream(RPApplet applet, AudioStreamPlayer player, InputStream input, AudioLine line, boolean append) {
		this.applet = applet;
		this.player = player;
		this.input = input;
		this.line = line;
		// start() comes after every field is set, because run() reads them on the new thread.
		start();
	}

	public void run() {
		byte[] buff = new byte[4096];
		try {
			for (int n; (n = input.read(buff)) != -1;)
				line.write(buff, n);
			input.close();
		}
		catch (Exception e) {
			System.out.println("stream ended: " + e);
		}
		// This is reached after an error too, so a reader waiting on the line always gets its end.
		line.setEOF();
		// the player is done: the applet may play something else
		if (applet.audioModule == player)
			applet.audioModule = null;
	}
}
