/*
 * Copies the resource at url into the file at destination in 4096-byte reads, updating the
 * applet's download progress and status after each chunk. It returns Boolean true on success. On a
 * connection, read or write failure it records the failure through
 * FileSystemUtil.setDownloadResult and Globals.downloadOk and returns Boolean false.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.PrivilegedAction;

class FileDownloadAction implements PrivilegedAction {
	private final String url;
	private final String destination;
	private final FileSystemUtil owner;

	FileDownloadAction(final FileSystemUtil owner, final String url,
			final String destination) {
		this.owner = owner;
		this.url = url;
		this.destination = destination;
	}

	public Object run() {
		int flag = NativeAudio.controlFlag;
		final byte[] buffer = new byte[4096];

		int total = 0;
		int bytesRead = 0;

		try {
			URL url2 = new URL(url);
			System.out.println(decode("")+ url
							+ decode(""));

			URLConnection conn = url2
					.openConnection();
			System.out.println(decode(""));

			InputStream in = conn.getInputStream();

			DataInputStream dis = new DataInputStream(
					new BufferedInputStream(in));

			FileOutputStream fos = new FileOutputStream(new File(destination));

			while (bytesRead != -1) {
				bytesRead = dis.read(buffer);

				if (bytesRead > 0) {
					total += bytesRead;
					// Percent of the expected size: 8192 bytes read against an expectedSize of
					// 40960 gives 20.
					owner.applet.setDownloadProgress(total * 100/ Globals.expectedSize );
					owner.applet.statusView.setStatus_RP(Globals.downloadStatusKey, Globals.downloadStatusText);

					fos.write(buffer, 0, bytesRead);
					fos.flush();
					// With controlFlag non-zero the copy stops after the first non-empty chunk, so
					// bytesRead is not -1 and the closing block below is skipped.
					if (flag != 0) {
						break;
					}
				}
			}
			// the streams are only closed once the whole file was read
			if (bytesRead == -1) {
				dis.close();
				in.close();
				fos.close();
			}
			if (flag == 0) {
				// An empty download counts as an error and goes through the IOException handler.
				if (total == 0) {
					throw new IOException();
				}
				System.out.println((total) + decode(""));
			}
			return new Boolean(true);
		} catch (MalformedURLException e) {
			// MalformedURLException extends IOException, so it must be caught first; this path
			// sets only Globals.downloadOk, not the FileSystemUtil result.
			System.err.println(e.toString());
			Globals.downloadOk = false;
			return new Boolean(false);
		} catch (IOException ioe) {
			FileSystemUtil.setDownloadResult(owner, Boolean.FALSE);
			System.out.println(decode(""));
			ioe.printStackTrace();
			Globals.downloadOk = false;
			return new Boolean(false);
		}
	}
	/**
	 * Same XOR routine as in the other actions, with its own five masks.
	 */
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
						mask = 'Q';
						break;
					case 1:
						mask = 'o';
						break;
					case 2:
						mask = '\\';
						break;
					case 3:
						mask = 'J';
						break;
					default:
						mask = '_';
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
