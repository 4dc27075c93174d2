import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Stand-in for the native audio library and the sound device behind it,
// which can't be had here. It records nothing. jStreamPlay plays a line by
// writing its bytes, as fast as they come, to the file that the system
// property audio.out names; without it the bytes are dropped.
class NativeAudio
{
	// 0: the normal path
	static int flowFlag = 0;
	static int controlFlag = 0;

	// the engine's audio buffer
	AudioLine buffer;

	private Thread player;

	boolean isRec() {
		return false;
	}

	boolean isPlay() {
		return player != null && player.isAlive();
	}

	// plays the line to its end, in a thread of its own
	void jStreamPlay(final AudioLine line) {
		jStop();
		player = new Thread() {
			public void run() {
				String name = System.getProperty("audio.out");
				byte[] buff = new byte[4096];
				try {
					OutputStream out = name == null ? null : new FileOutputStream(name);
					for (int n; !isInterrupted() && (n = line.read(buff)) != -1;)
						if (out != null)
							out.write(buff, 0, n);
					if (out != null)
						out.close();
				}
				catch (IOException e) {
					System.out.println("device: " + e);
				}
			}
		};
		player.start();
	}

	void jStop() {
		Thread t = player;
		if (t == null)
			return;
		t.interrupt();
		try { t.join(); }
		catch (InterruptedException e) { }
	}
}
