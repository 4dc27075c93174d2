/*
 * Serves the page's script through public methods that play, stream, save, list, delete, copy,
 * upload and download audio files. init() copies the PARAMs into AppletOptions, AppConstants and
 * Globals. It gives the engine an empty StreamBuffer, which holds what is loaded and which
 * PLAYBACK, SAVE_RP and UPLOAD_RP read. File work goes through AccessController.doPrivileged
 * actions, and results reach the page through statusView. audioModule and storageModule mark a
 * running stream or upload.
 */
import java.applet.Applet;
import java.io.File;
import java.security.AccessController;

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//     RPApplet plays, streams, saves and uploads audio for its web page     //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
public class RPApplet extends Applet
{
	// the audio engine: its buffer holds what is loaded
	NativeAudio engine;
	/**
	 * init() makes this the same NativeAudio object as engine.
	 */
	NativeAudio audio;

	// the page
	ScriptBridge statusView;

	// the stream that plays, the upload that runs
	AudioStreamPlayer audioModule;
	AudioFetcher storageModule;

	private RecordingLevelIndicatorVimas levelIndicator;

	public void init() {
		// PARAMs the page leaves out get defaults: interfaceMode is 0 and expectedSize is 1048576
		// (1 MiB). Boolean.valueOf reads a flag that is missing or is not "true" as false.
		AppletOptions.interfaceMode = intParam("interfaceMode", 0);
		AppletOptions.localLevelIndicator = Boolean.valueOf(getParameter("localLevelIndicator")).booleanValue();
		AppletOptions.linkedApplet = Boolean.valueOf(getParameter("linkedApplet")).booleanValue();
		AppConstants.serverUrl = getParameter("serverUrl");
		// The basePath PARAM feeds both; when the page gives none, folder() falls back to
		// Globals.defaultPath.
		AppConstants.customDir = Globals.basePath = getParameter("basePath");
		Globals.expectedSize = intParam("expectedSize", 1048576);

		// The indicator is made even when it is not shown, so getLevelIndicator() never returns
		// null after init().
		levelIndicator = new RecordingLevelIndicatorVimas();
		if (AppletOptions.localLevelIndicator)
			add(levelIndicator);

		engine = audio = new NativeAudio();
		// The buffer starts empty, so PLAYBACK() returns false until something is loaded.
		engine.buffer = new StreamBuffer(null, 0, 0);
		Globals.enabled = true;

		statusView = new ScriptBridge(this);
	}

	public void destroy() {
		statusView.shutdown();
	}

	// an int PARAM, or otherwise when the page gives none
	private int intParam(String name, int otherwise) {
		String value = getParameter(name);
		// A value that is not a decimal int makes parseInt throw NumberFormatException, and init()
		// fails.
		return value == null ? otherwise : Integer.parseInt(value);
	}

	RecordingLevelIndicatorVimas getLevelIndicator() {
		return levelIndicator;
	}

	void setStatus(int num, String str) {
		statusView.setStatus_RP(num, str);
	}

	// the upload's progress in percent
	void setProgressIndicator(int percentage) {
		statusView.report_RP(percentage, Globals.queryStatusText);
	}

	// the download's progress in percent
	void setDownloadProgress(int percentage) {
		statusView.report_RP(percentage, Globals.downloadStatusText);
	}

	// the upload has ended
	synchronized void onVerified() {
		storageModule = null;
		setStatus(Globals.messageStatusKey, AppConstants.accessState);
	}

	synchronized void onUnverified() {
		storageModule = null;
		setStatus(Globals.messageStatusKey, AppConstants.accessState);
	}

	// plays what is loaded from its start, and tells the page its play time
	public boolean PLAYBACK() {
		if (engine.buffer.size() == 0)
			return false;
		// Rewinds the read position, which an earlier play may have left at the end.
		engine.buffer.restart();
		audio.jStreamPlay(engine.buffer);
		// The stored fields are formatted as hours, then two-digit minutes and seconds: 1, 2 and 3
		// give 1:02:03.
		statusView.setTimer_RP(String.format("%d:%02d:%02d", Globals.playHours, Globals.playMinutes, Globals.playSeconds));
		return true;
	}

	// stops the device, then the stream
	public void STOP_RP(String caller) {
		audio.jStop();
		// audioModule is read once into player, because PlaybackStream may set it to null at any
		// moment.
		AudioStreamPlayer player = audioModule;
		if (player != null)
			player.stopPlay();
		audioModule = null;
	}

	// plays a file of the base folder; with both null the user chooses one
	public boolean PLAY_RP(String path, String filename) {
		boolean played = ((Boolean) AccessController.doPrivileged(
				new PlaybackLoader(this, path, filename, this, false))).booleanValue();
		// The cast drops the fraction, so 61.9 s is reported as 61.
		if (played)
			statusView.confirmOpen((int) Globals.playTime, filename);
		return played;
	}

	// plays file from the server as it arrives
	public boolean STREAM_RP(String server, String file) {
		AudioStreamPlayer player = new AudioStreamPlayer(this);
		// audioModule is set before startPlay and cleared when no stream opened, so a failed call
		// leaves no player behind.
		audioModule = player;
		player.startPlay(server, file);
		if (player.stream == null)
			audioModule = null;
		return player.stream != null;
	}

	// sends what is loaded to the server; onVerified() or onUnverified() ends it
	public synchronized void UPLOAD_RP() {
		storageModule = new AudioFetcher(this, engine.buffer);
	}

	public boolean DOWNLOAD_RP(String url, String destination) {
		// Each call gets a new FileSystemUtil, so downloadResult is never shared between
		// downloads.
		return new FileSystemUtil(this).download(url, destination);
	}

	// saves what is loaded; with both null the user chooses where
	public boolean SAVE_RP(String path, String filename) {
		if (path == null && filename == null) {
			FileChooserAction chooser = new FileChooserAction(this, true);
			AccessController.doPrivileged(chooser);
			path = chooser.getPath();
			filename = chooser.getFilename();
			if (filename == null)
				return false;
		}
		File dir = new File(folder(path));
		// The folder is made first when it is missing. A failure, such as a file standing at that
		// path, ends the save with false.
		if (!((Boolean) AccessController.doPrivileged(new DirectoryCreator(dir))).booleanValue())
			return false;

		File file = new File(dir, filename);
		// Copies every byte loaded so far, from offset 0, wherever the read position is.
		byte[] data = engine.buffer.getBuffer(0, engine.buffer.size());
		FileWriteAction writer = new FileWriteAction(file, data, 0, data.length, false);
		AccessController.doPrivileged(writer);
		// The page is given the path only after the write succeeded.
		if (writer.getStatus())
			statusView.setFilename(file.getPath());
		return writer.getStatus();
	}

	// hands the page the name of each audio file in the folder; returns how many
	public int LIST_RP(String path) {
		DirectoryLister lister = new DirectoryLister(new File(folder(path)));
		AccessController.doPrivileged(lister);
		String[] names = lister.getList();
		if (names == null)
			return 0;
		for (int i = 0; i < names.length; i++) {
			statusView.addName(names[i]);
			// the bridge hands the page only the last of the calls it holds under one name
			try { Thread.sleep(200); }
			catch (InterruptedException e) { }
		}
		return names.length;
	}

	public boolean DELETE_RP(String path, String filename) {
		FileDeleteAction deleter = new FileDeleteAction(new File(folder(path), filename));
		AccessController.doPrivileged(deleter);
		return deleter.getValue();
	}

	public boolean COPY_RP(String source, String destination) {
		FileCopyAction copier = new FileCopyAction(source, destination);
		AccessController.doPrivileged(copier);
		return copier.getStatus();
	}

	// the page's folder, else the base folder
	private static String folder(String path) {
		// With basePath null, both folder("") and folder(null) give Globals.defaultPath, the
		// user.home folder.
		if (path != null && !path.equals(""))
			return path;
		return Globals.basePath == null ? Globals.defaultPath : Globals.basePath;
	}

	// the place of the first character that a file name can't hold; -1 if none
	static int checkFilename(RPApplet applet, String filename) {
		// For "a:b.mp3" the loop returns 1, the place of the ':'; a null filename throws.
		for (int i = 0; i < filename.length(); i++)
			if ("/\\:*?\"<>|".indexOf(filename.charAt(i)) != -1)
				return i;
		return -1;
	}

	String replaceAll(String s, String from, String to) {
		return s.replace(from, to);
	}

	// the file's bytes; a single byte, the status code, when it can't be read
	static byte[] readFile(RPApplet applet, String path, String filename) {
		return (byte[]) AccessController.doPrivileged(new FileContentReader(new File(path, filename), (byte) 1));
	}
}
