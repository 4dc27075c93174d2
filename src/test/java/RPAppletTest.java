/*
 * JUnit 4 tests that host a new RPApplet for each test in an AppletPage window. NativeAudio writes
 * what it plays into a temporary device file. An AudioServer is started once, on a free local
 * port, serving a class-wide temporary folder. Everything printed goes into one buffer, which
 * waitFor polls to see what the page or the server reported. Each test calls one of the page's
 * methods and checks its result and the files, printed lines or fields it leaves behind.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The page's jobs, each called on RPApplet as the page (stubs/AppletPage) hosts it;
// the device's file is what NativeAudio played, the server is stubs/AudioServer
public class RPAppletTest
{
	/**
	 * One served folder serves the whole class, because the server starts once and keeps serving
	 * it.
	 */
	@ClassRule public static TemporaryFolder served = new TemporaryFolder();
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	// what the applet and the page's window printed
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static String server;

	private RPApplet applet;
	private File base, device;
	private final byte[] song = new byte[30000];

	@BeforeClass
	public static void startServer() throws Exception {
		// System.out goes into printed with autoflush, so waitFor sees each println at once.
		System.setOut(new PrintStream(printed, true));
		// Binding port 0 picks a free port; the socket is closed so that AudioServer can bind that
		// port.
		ServerSocket free = new ServerSocket(0);
		final String port = String.valueOf(free.getLocalPort());
		free.close();
		server = "http://127.0.0.1:" + port + "/";
		Thread t = new Thread() {
			public void run() {
				try { AudioServer.main(new String[] { port, served.getRoot().getPath() }); }
				catch (IOException e) { e.printStackTrace(); }
			}
		};
		// The thread is a daemon, so the endless accept loop doesn't keep the JVM alive after the
		// tests.
		t.setDaemon(true);
		t.start();
		// The address is printed only after the server socket is bound, so the server is listening
		// once this returns.
		waitFor("AudioServer: " + server);
	}

	@Before
	public void openPage() throws IOException {
		// Seed 1 gives the same 30000 bytes in every test.
		new Random(1).nextBytes(song);
		base = folder.newFolder();
		device = new File(folder.getRoot(), "device");
		// NativeAudio writes what it plays into this file, which is new for each test.
		System.setProperty("audio.out", device.getPath());
		Files.write(new File(base, "song.mp3").toPath(), song);
		// The buffer is cleared so each test sees only its own output.
		printed.reset();
		applet = (RPApplet) AppletPage.open(new RPApplet(), new String[] {
				"basePath=" + base, "localLevelIndicator=true", "serverUrl=" + server + "upload.mp3" });
	}

	@After
	public void closePage() {
		applet.STOP_RP("");
		applet.destroy();
		((Window) applet.getParent()).dispose();
	}

	@Test
	public void playSendsTheFileToTheDevice() throws Exception {
		assertTrue(applet.PLAY_RP(null, "song.mp3"));
		assertArrayEquals(song, played());
	}

	@Test
	public void refusedPlayLeavesItsStatusForThePage() throws Exception {
		assertFalse(applet.PLAY_RP(null, ""));
		assertEquals(Globals.emptyNameCode, applet.statusView.getStatusNum());
		waitFor("page: (" + Globals.emptyNameMessage + ", " + Globals.emptyNameCode + ")");

		assertFalse(applet.PLAY_RP(null, "a:b.mp3"));
		assertEquals(Globals.badFileCode, applet.statusView.getStatusNum());

		assertFalse(applet.PLAY_RP(null, "missing.mp3"));
		assertEquals(Globals.fileNotFoundCode, applet.statusView.getStatusNum());

		// choose() runs first, on its own thread, because PLAY_RP(null, null) blocks while the
		// chooser is open.
		choose(null);
		assertFalse(applet.PLAY_RP(null, null));
		assertFalse(device.exists());
	}

	@Test
	public void stopEndsPlaying() {
		assertFalse(applet.PLAYBACK());
		// loaded without an end: the device waits for more
		applet.engine.buffer.write(song, song.length);
		assertTrue(applet.PLAYBACK());
		assertTrue(applet.engine.isPlay());
		applet.STOP_RP("");
		assertFalse(applet.engine.isPlay());
	}

	@Test
	public void localIndicatorDrawsTheLevel() {
		// At level 50 the bar covers half the width. The point at one quarter is green, and the
		// point at three quarters keeps the image's black background.
		applet.statusView.setRecordLevel(50);
		RecordingLevelIndicatorVimas indicator = applet.getLevelIndicator();
		// It is shown because localLevelIndicator=true made init() add it.
		assertTrue(indicator.isShowing());
		BufferedImage image = new BufferedImage(indicator.getWidth(), indicator.getHeight(), BufferedImage.TYPE_INT_RGB);
		indicator.paint(image.getGraphics());
		assertEquals(Color.green.getRGB(), image.getRGB(indicator.getWidth() / 4, 0));
		assertEquals(Color.black.getRGB(), image.getRGB(indicator.getWidth() * 3 / 4, 0));
	}

	@Test
	public void streamPlaysTheServersFileThenLetsOthersPlay() throws Exception {
		Files.write(new File(served.getRoot(), "stream.mp3").toPath(), song);
		assertTrue(applet.STREAM_RP(server, "stream.mp3"));
		assertArrayEquals(song, played());
		// Waits up to about 5 s (500 times 10 ms) for PlaybackStream to clear audioModule at the
		// stream's end.
		for (int i = 0; applet.audioModule != null && i < 500; i++)
			Thread.sleep(10);
		assertTrue(applet.PLAY_RP(null, "song.mp3"));

		assertFalse(applet.STREAM_RP(server, "none.mp3"));
		assertNull(applet.audioModule);
	}

	@Test
	public void uploadSendsWhatIsLoaded() throws Exception {
		assertTrue(applet.PLAY_RP(null, "song.mp3"));
		String uploaded = upload();
		// ISO-8859-1 maps each byte to one char, so the raw bytes can be searched for in the text.
		assertTrue(uploaded.contains(new String(song, "ISO-8859-1")));

		// exactly one batch still ends with the last part's marker
		Files.write(new File(base, "batch.mp3").toPath(), new byte[Globals.batchSize]);
		assertTrue(applet.PLAY_RP(null, "batch.mp3"));
		String parts = AppConstants.boundary;
		// The server appends, so the second upload starts after the first one's length. One full
		// batch must split by the boundary into as many pieces as the short first upload did.
		assertEquals(uploaded.split(parts).length, upload().substring(uploaded.length()).split(parts).length);
	}

	// uploads what is loaded; what the server's file holds once the upload ended
	private String upload() throws Exception {
		applet.UPLOAD_RP();
		// Polls for up to about 5 s until onVerified or onUnverified clears storageModule.
		for (int i = 0; applet.storageModule != null && i < 500; i++)
			Thread.sleep(10);
		assertNull(applet.storageModule);
		// The file holds every upload this class made, because AudioServer appends to it.
		return new String(Files.readAllBytes(new File(served.getRoot(), "upload.mp3").toPath()), "ISO-8859-1");
	}

	@Test
	public void downloadCopiesTheServedFile() throws Exception {
		Files.write(new File(served.getRoot(), "down.mp3").toPath(), song);
		File destination = new File(base, "down.mp3");
		assertTrue(applet.DOWNLOAD_RP(server + "down.mp3", destination.getPath()));
		assertArrayEquals(song, Files.readAllBytes(destination.toPath()));

		// The first call gets a 404 from the server, and the second has a URL with no scheme; both
		// give false.
		assertFalse(applet.DOWNLOAD_RP(server + "none.mp3", destination.getPath()));
		assertFalse(applet.DOWNLOAD_RP("none.mp3", destination.getPath()));
	}

	/**
	 * With a timeout, a save that blocks fails the test instead of hanging it.
	 */
	@Test(timeout = 10000)
	public void saveWritesWhatIsLoadedIntoANewFolder() throws Exception {
		assertTrue(applet.PLAY_RP(null, "song.mp3"));
		File folder = new File(base, "new");
		assertTrue(applet.SAVE_RP(folder.getPath(), "saved.mp3"));
		assertArrayEquals(song, Files.readAllBytes(new File(folder, "saved.mp3").toPath()));

		// a file stands where the folder must go
		assertFalse(applet.SAVE_RP(new File(base, "song.mp3/new").getPath(), "saved.mp3"));
	}

	@Test
	public void saveWithoutAPlaceAsksTheChooser() throws Exception {
		assertTrue(applet.PLAY_RP(null, "song.mp3"));
		File chosen = new File(base, "chosen.mp3");
		// chosen.mp3 is picked in the chooser that SAVE_RP(null, null) opens, so the save goes
		// there.
		choose(chosen);
		assertTrue(applet.SAVE_RP(null, null));
		assertArrayEquals(song, Files.readAllBytes(chosen.toPath()));
	}

	@Test
	public void listHandsThePageTheAudioFiles() throws Exception {
		Files.write(new File(base, "other.mp3").toPath(), song);
		Files.write(new File(base, "notes.txt").toPath(), song);
		// notes.txt doesn't end in .mp3, so only song.mp3 and other.mp3 count.
		assertEquals(2, applet.LIST_RP(null));
		// Each name is checked on its own, because LIST_RP hands the names to the page one call at
		// a time.
		waitFor("page: (song.mp3)");
		waitFor("page: (other.mp3)");
		assertFalse(printed.toString().contains("notes.txt"));
	}

	@Test
	public void deleteRemovesTheFile() {
		assertTrue(applet.DELETE_RP(null, "song.mp3"));
		assertFalse(new File(base, "song.mp3").exists());
	}

	@Test
	public void copyMakesTheSameFile() throws Exception {
		File copy = new File(base, "copy.mp3");
		assertTrue(applet.COPY_RP(new File(base, "song.mp3").getPath(), copy.getPath()));
		assertArrayEquals(song, Files.readAllBytes(copy.toPath()));
	}

	// what the device played, once it is done
	private byte[] played() throws Exception {
		// Polls until the device thread ends, which it does on the line's end or when it is
		// stopped.
		while (applet.engine.isPlay())
			Thread.sleep(10);
		return Files.readAllBytes(device.toPath());
	}

	private static void waitFor(String line) throws InterruptedException {
		// Polls for about 5 s, then fails with everything that was printed.
		for (int i = 0; !printed.toString().contains(line) && i < 500; i++)
			Thread.sleep(10);
		assertTrue(line + " not in:\n" + printed, printed.toString().contains(line));
	}

	// picks file in the file chooser once it shows; null cancels it. Picks again
	// until the chooser has left its dialog: a dialog hidden before its modal
	// loop began would hold the call for good
	private static void choose(final File file) {
		new Thread() {
			public void run() {
				JFileChooser chooser = null;
				while (chooser == null || chooser.getParent() != null) {
					Window[] windows = Window.getWindows();
					for (int i = 0; chooser == null && i < windows.length; i++)
						if (windows[i].isShowing() && windows[i] instanceof JDialog)
							chooser = (JFileChooser) ((JDialog) windows[i]).getContentPane().getComponent(0);
					if (chooser != null) {
						final JFileChooser shown = chooser;
						// The selection runs on the event dispatch thread, where Swing components
						// are meant to be used.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (file == null) {
									shown.cancelSelection();
									return;
								}
								shown.setSelectedFile(file);
								shown.approveSelection();
							}
						});
					}
					// Polls every 50 ms; an interrupt ends the thread.
					try { Thread.sleep(50); }
					catch (InterruptedException e) { return; }
				}
			}
		}.start();
	}
}
