/*
 * Holds static values that the applet's classes share: status codes with the messages the page is
 * shown, the audio extension and its folders, the parts of the multipart upload form, and the
 * sizes and play time of the loaded audio.
 */
import java.util.Hashtable;

// Values the applet's actions share: status codes and messages, folders,
// the upload's form, sizes and the play time of what is loaded
class Globals
{
	// set once the audio engine is ready
	static boolean enabled = false;

	// status codes and messages for the page
	static int emptyNameCode = 1;
	static String emptyNameMessage = "no file name";
	static int badFileCode = 2;
	static String badFileMessage = "bad file name";
	static int fileNotFoundCode = 3;
	static String fileNotFoundMessage = "file not found";
	static int ioErrorCode = 4;
	static String ioErrorMessage = "file could not be read";
	static int queryStatusKey = 5;
	static String queryStatusText = "uploading";
	static int messageStatusKey = 6;
	static int downloadStatusKey = 7;
	static String downloadStatusText = "downloading";

	// audio files and the folders they are in
	static String fileExtension = ".mp3";
	static String basePath;
	/**
	 * Copied when Globals loads, so a later change to AppConstants.defaultDir doesn't reach it.
	 */
	static String defaultPath = AppConstants.defaultDir;
	static String pathPrefix = "";

	// the upload's form: one batch of audio bytes a request
	static String partBoundary = AppConstants.boundary;
	static String lineEnd = AppConstants.formSeparator;
	/**
	 * 102400 bytes, which is 100 KiB, go in each upload request.
	 */
	static int batchSize = 102400;
	static String queryValue = "audio";
	static String requestValue = "upload" + fileExtension;
	static Hashtable queryParameters = new Hashtable();

	// play time in seconds of what is loaded, at bitRate kbit/s
	static int bitRate = 128;
	static double playTime;
	static int playHours, playMinutes, playSeconds;

	// a stream's size, its MP3 frames at bitRate and 44100 Hz, and its play time
	static int contentLength;
	/**
	 * An MP3 frame holds 1152 samples; at 44100 Hz that is about 0.02612 s.
	 */
	static double frameSeconds = 1152 / 44100.;
	/**
	 * bitRate kbit/s times 125 gives bytes a second: 128 gives 16000 B/s, so a frame is about
	 * 417.96 bytes. The value is computed once at class load, so a later bitRate is ignored.
	 */
	static double frameBytes = bitRate * 125 * frameSeconds;
	static int frameCount;
	static double playLength;

	// downloads: the size that counts as 100 percent, and whether the last one worked
	static int expectedSize;
	static boolean downloadOk = true;
}
