/*
 * Writes either a text string or a slice of a byte array to a file, as a PrivilegedAction that a
 * caller can run through AccessController.doPrivileged. The constructor used picks the mode: text
 * replaces the whole file, while the byte form honours the append flag. run always returns null,
 * so callers read the outcome from getStatus afterwards; an I/O failure shows an error dialog and
 * clears that flag.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.PrivilegedAction;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

class FileWriteAction implements java.security.PrivilegedAction
{
	private File file;
	private String content = null;
	private byte[] data;
	private int length = 0;
	private boolean success = true;
	private int offset = 0;
	private boolean append = false;

	// char

	public FileWriteAction(File file, String content)
	{
		this.file = file;
		this.content = content;
	}

	// byte
	public FileWriteAction(File file, byte[] data, int offset, int length, boolean append)
	{
		this.file = file;
		this.data = data;
		this.offset = offset;
		this.length = length;
		this.append = append;
	}

	public Object run()
	{
		try {
			// Only the byte constructor leaves content null, so this is the byte path; offset and
			// length pick the slice, as in FileOutputStream.write.
			if (content == null)
			{
				FileOutputStream fos = new FileOutputStream(file, append);
				fos.write(data, offset, length);
				fos.flush();
				fos.close();
				// The byte path returns here when NativeAudio.controlFlag is zero.
				if (NativeAudio.controlFlag != 0)
					;
				else
					return null;
			}
			{
				PrintWriter out = new PrintWriter(new FileOutputStream(file));
				out.write(content);
				out.flush();
				out.close();
			}

		}
		catch (FileNotFoundException e) {
			System.out.println(xorChars("")+  e);
			JOptionPane.showMessageDialog(new JFrame(),
				xorChars(""),
				xorChars(""), JOptionPane.ERROR_MESSAGE); success = false;
		}
		catch (IOException e) {
			System.out.println(xorChars("") + e);
			JOptionPane.showMessageDialog(new JFrame(),
				xorChars(""),
				xorChars(""), JOptionPane.ERROR_MESSAGE); success = false;
		}
		return null;

	}

	public boolean getStatus() {
		return success;
	}





	// XOR-decodes an embedded string
	private static java.lang.String xorChars(java.lang.String s) {
		// Each character is XORed with a key chosen by its index mod 5, so the keys repeat every
		// five characters; the check flag alternates, so each loop pass either returns once every
		// character is done or transforms one more.
		char chars[] = s.toCharArray();
		boolean check = chars.length != 1;
		int i = 0;
		while(true) {
			if(check) {
				if(i >= chars.length)
					return new String(chars);
				check = false;
				continue;
			}
			for(char ch = chars[i];; ch = chars[i]) {
				int slot = i % 5;
				char key;
				switch(slot) {
				case 0:
					key = 76;
					break;

				case 1:
					key = 90;
					break;

				case 2:
					key = 49;
					break;

				case 3:
					key = 124;
					break;

				default:
					key = 116;
					break;
				}
				chars[i] = (char)(ch ^ key);
				i++;
				if(chars.length == 0)
					break;
				check = true;
				break;
			}

		}
	}
}
