/*
 * Holds the state of one streamed playback. startPlay runs a StreamOpenAction with privileges.
 * That action fills in the URL, connection, input stream, data line and PlaybackStream on this
 * object through the static accessors and the package fields. stopPlay closes the stream's input,
 * then shutdown drops the references.
 */
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;

class AudioStreamPlayer {

	RPApplet applet;
	PlaybackStream stream;
	AudioLine dataLine;
	NativeAudio audio;

	private URL url;
	private URLConnection connection;
	InputStream inputStream;
	private final boolean active = true;

	public AudioStreamPlayer(final RPApplet applet) {
		this.applet = applet;
		this.stream = null;
	}

	public void shutdown() {
		this.inputStream = null;
		this.stream = null;
		this.audio = null;
		this.applet = null;
		connection = null;

		return;
	}

	public AudioLine getDataLine() {
		return this.dataLine;
	}

	public void setDataLine(AudioLine dl) {
		this.dataLine = dl;
	}

	public synchronized void startPlay(final String server, final String file) {
		AccessController.doPrivileged(new StreamOpenAction(this, server, file,
				this));
	}

	/**
	 * The outer test passes only when controlFlag is zero and a stream exists, so the inner test
	 * reduces to stream.input being non-null. Close failures are ignored, and shutdown runs in
	 * every case.
	 */
	public void stopPlay() {
		int flag = NativeAudio.controlFlag;
		//
		// stop the running PlaybackStream
		//
		if (!(flag !=0 || stream == null)) {
			try {
				if (flag !=0 || stream.input != null) {
					stream.input.close();
					stream.input = null;
				}
			} catch (Exception e) {
			}
			stream = null;
		}
		// over & out
		shutdown();
	}
	 /**
	  * These static accessors let StreamOpenAction set and read the private url and connection
	  * fields.
	  */
	 static URL setUrl(final AudioStreamPlayer o, final URL url) {
		    return o.url = url;
		  }

		 static URLConnection setUrlConnection(final AudioStreamPlayer o, final URLConnection urlConnection) {
		    return o.connection = urlConnection;
		  }
		 static URL getUrl(final AudioStreamPlayer o) {
			    return o.url;
			  }

			 static URLConnection getUrlConnection(final AudioStreamPlayer o) {
			    return o.connection;
			  }
}
