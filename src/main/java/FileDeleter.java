/*
 * Deletes a file by path after closing the in and out streams held by a CacheFile, and returns the
 * result of File.delete as a Boolean. The streams are closed first because an open stream can
 * block deletion on some platforms.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

class FileDeleter implements java.security.PrivilegedExceptionAction {
  // Variables
  private final CacheFile owner;
  private final String filePath;

  // Constructor
  FileDeleter(CacheFile owner, String filePath) {
    this.owner = owner;
    this.filePath = filePath;
  }

  // Delete File
  public Object run() throws FileNotFoundException {
    try {
      // Close streams
      if (owner.in != null) owner.in.close();
      // A close failure is only logged, so deletion is still attempted.
      if (owner.out != null) owner.out.close();
    } catch (IOException e) { System.out.println(decodeString("")); }

    File theFile = new File(filePath);

    return new Boolean(theFile.delete());
  }

  private static String decodeString(String pad) {char[] strArray = pad.toCharArray();int i=0, j=strArray.length;while (i<j) {strArray[i]=(char)(strArray[i]^((i%5==0)?123:((i%5==1)?26:((i%5==2)?35:((i%5==3)?34:21)))));i++;}return new String(strArray);}
}
