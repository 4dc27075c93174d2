/*
 * Downloads a file by running a FileDownloadAction under AccessController.doPrivileged and keeping
 * its Boolean result for download() to return; findUserDir() reads the user.home property.
 */
import java.security.AccessController;

// Downloads files for the applet, and finds the user's folder
class FileSystemUtil
{
	RPApplet applet;
	private Boolean downloadResult;

	FileSystemUtil(RPApplet applet) {
		this.applet = applet;
	}

	// downloads url into the file destination; false when it failed
	boolean download(String url, String destination) {
		// The action's Boolean is stored through the static setter and then unboxed, so it must
		// not be null.
		setDownloadResult(this, (Boolean) AccessController.doPrivileged(new FileDownloadAction(this, url, destination)));
		return downloadResult.booleanValue();
	}

	static Boolean setDownloadResult(FileSystemUtil o, Boolean result) {
		return o.downloadResult = result;
	}

	static String findUserDir() {
		return System.getProperty("user.home");
	}
}
