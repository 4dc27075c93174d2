/*
 * Keeps only names ending in Globals.fileExtension, case-sensitively, so SONG.MP3 is dropped from
 * a listing.
 */
import java.io.File;
import java.io.FilenameFilter;

// Lets a folder's listing through only the audio files
class FileListFilter implements FilenameFilter
{
	public boolean accept(File dir, String name) {
		return name.endsWith(Globals.fileExtension);
	}
}
