/*
 * Reads a whole file as a privileged action, as text or as raw bytes depending on the mode byte.
 * In mode 0, the default, lines are joined into content; in mode 1, contentBytes receives the
 * file's bytes. On failure, an error code from Globals is written into the first byte of
 * contentBytes. A caller that gets back a one-byte array checks that byte against those codes.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

class FileContentReader implements java.security.PrivilegedAction {
  // Variables
  private String content;
  /**
   * Starts as one byte so the error handlers have a slot for the code when reading fails before
   * the array is replaced.
   */
  private byte[] contentBytes = new byte[1];
  private File file;
  /**
   * Any value other than 1 reads text, but run returns the text only for 0; other values return
   * contentBytes.
   */
  private byte mode = 0;

  // Constructors
  public FileContentReader(File file) {
    this.file = file;
  }

  public FileContentReader(File file, byte mode) {
    this.file = file;
    this.mode = mode;
  }

  public Object run() {
    // Reset on each run so a repeated run does not append to earlier text.
    content = "";

    try {
      if (mode == 1) {
        // Get File length
        long fileLength = file.length();

        // Create inputstream
        FileInputStream inpStream = new FileInputStream(file);

        // Read file contents to byte Array
        contentBytes = new byte[(int) fileLength];

        inpStream.read(contentBytes);

        // Close inputstream
        inpStream.close();
      } else {
        // Create inputstream
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

        // Read File
        String        line;

        // readLine drops line terminators, so lines are joined with no separator; an empty file
        // leaves content empty.
        while ((line = reader.readLine()) != null) {
          // Add read line to content
          content = content + line;
        }

        // Close reader
        reader.close();
      }
    } catch (FileNotFoundException e) {
      // File not found
      System.out.println(decodeString("") + e);
      contentBytes[0] = (byte) Globals.fileNotFoundCode;
    } catch (IOException e) {
      // Any IO-exception
      System.out.println(decodeString("") + e);
      contentBytes[0] = (byte) Globals.ioErrorCode;
    }

    // The returned object follows the mode; both getters give the same values once run has
    // finished.
    if (mode == 0)
      return content;
    else
      return contentBytes;
  }

  public String getContent() {
    return content;
  }

  public byte[] getContentBytes() {
    return contentBytes;
  }

  private static String decodeString(String pad) {char[] strArray = pad.toCharArray();int i=0, j=strArray.length;while (i<j) {strArray[i]=(char)(strArray[i]^((i%5==0)?123:((i%5==1)?18:((i%5==2)?59:((i%5==3)?52:77)))));i++;}return new String(strArray);}
}
