/*
 * Lets the chooser show every folder, so the user can browse, and files ending in fileExtension;
 * the description reads *.mp3.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

// Shows the file chooser only folders and audio files
class Mp3Filter extends FileFilter
{
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().endsWith(Globals.fileExtension);
	}

	public String getDescription() {
		return "*" + Globals.fileExtension;
	}
}
