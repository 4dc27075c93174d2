/*
 * Opens the stream at baseUrl plus path and starts playback, writing its results into the owner
 * AudioStreamPlayer and into Globals. It stores the URL and connection through AudioStreamPlayer's
 * static accessors and turns caching off. It keeps the input stream on the owner and derives the
 * play time from the content length. When controlFlag is zero it builds a StreamBuffer and a
 * PlaybackStream around that input and hands the buffer to the applet's audio. run returns null on
 * every path.
 */
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivilegedAction;

class StreamOpenAction implements PrivilegedAction {
  
  private final String baseUrl;
  private final String path;
  private final AudioStreamPlayer player;
  /**
   * startPlay passes the same player as both owner and player.
   */
  private final AudioStreamPlayer owner;
  
  StreamOpenAction(final AudioStreamPlayer owner, final String baseUrl, final String path, final AudioStreamPlayer player) {
    this.owner = owner;
    this.baseUrl = baseUrl;
    this.path = path;
    this.player = player;
  }
  
  public Object run() {
    int flag = NativeAudio.controlFlag;
    boolean failed = false;

    // get URL
    String url = baseUrl + path;
    try {

      //
      // connect to the audio file on the server
      //
      System.gc();


      System.out.println(decode("")+url);

      AudioStreamPlayer.setUrl(owner, new URL(url));
    }
    catch (MalformedURLException mue) {
      // A malformed URL ends the action before any connection is made.
      System.out.println (decode(""));
      failed = true;
      return null;
    }
    try{
      AudioStreamPlayer.setUrlConnection(owner, AudioStreamPlayer.getUrl(owner).openConnection());
      //
      // set cache property
      //
      AudioStreamPlayer.getUrlConnection(owner).setUseCaches(false);
      //
      // open input stream from URL connection
      //
      this.owner.inputStream = AudioStreamPlayer.getUrlConnection(owner).getInputStream();
      //
      // get size of audio file from URL
      //
      Globals.contentLength = AudioStreamPlayer.getUrlConnection(owner).getContentLength();
      if (flag == 0) {
	// getContentLength gives -1 when the length is unknown; this is only logged, and the
	// arithmetic below still runs on it.
	if (Globals.contentLength < 0) {
	  System.out.println(decode("")+Globals.contentLength);
	}

	// compute play length of stream file in seconds
	
	Globals.frameCount = (int)(Globals.contentLength / Globals.frameBytes);
	Globals.playLength = Globals.frameCount * Globals.frameSeconds;
	// The int cast binds before %, so a playLength of 3725 gives 5 seconds, then 62 % 60 = 2
	// minutes and 1 hour.
	Globals.playSeconds = (int) (Globals.playLength)%60;
	Globals.playMinutes = (int) (Globals.playLength/60.0)%60;
	Globals.playHours = (int) (Globals.playLength/3600.0);

	  this.owner.dataLine = new StreamBuffer(this, 0, Globals.contentLength);
	  //
	  // initialize audio data line
	  this.owner.dataLine.reset();
	  this.owner.stream =
	    new PlaybackStream(this.owner.applet, player, 
			       this.owner.inputStream, this.owner.dataLine, 
			       false);
	  //
	  // play
	System.out.println(decode(""));
	  this.owner.applet.audio.jStreamPlay(this.owner.dataLine);
      }
    }
    catch (IOException ioe) {
	  // Connection or read failures are printed and end the action; playback is not started.
	  ioe.printStackTrace();
	System.out.print(decode(""));
      failed = true;
    }
    return null;
  }
  
	private static String decode(String s) {
		int length;
		char[] c;
		char[] cs;
		int i = (length = (cs = (c = s.toCharArray()))
				.length) == 1 ? 0 : 1;
		int j = 0;
		while (true) {
			if (i!=0) 
				if (j >= length)
					break;
				else i = 0;
			else {
				char[] buf = cs;
				int k = j;
				while (true) {
					char ch = buf[k];
					char mask;
					switch (j % 5) {
					case 0:
						mask = 'v';
						break;
					case 1:
						mask = 'j';
						break;
					case 2:
						mask = 'E';
						break;
					case 3:
						mask = '`';
						break;
					default:
						mask = 'j';
						break;
					}
					buf[k] = (char)(ch ^ mask);
					j++;
					if (length != 0) {
						i = 1;
						cs = buf;
						break;
					}
					k = length;
					buf = c;
				}
			}
			cs = c;
		}
		return new String(cs);
	}
}
