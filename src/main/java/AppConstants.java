// The upload's settings and the folders the applet keeps its files in
class AppConstants
{
	// what the last upload ended in, for the page
	static String accessState;

	// null: uploads go to serverUrl
	static String localSource;
	static String accessInfo;
	/**
	 * Set from the serverUrl PARAM in RPApplet.init(); it is null when the page gives none.
	 */
	static String serverUrl;

	// the upload's multipart form
	static final String boundary = "----RPAppletFormBoundary";
	/**
	 * The lines of a multipart form end in CR LF.
	 */
	static final String formSeparator = "\r\n";

	// the page's base folder, else the user's folder
	static String customDir;
	/**
	 * Read once, when the class loads, from the user.home property.
	 */
	static String defaultDir = FileSystemUtil.findUserDir();
}
