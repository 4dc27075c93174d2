/*
 * Loads a recorded sample file and starts playback on the host applet, as a privileged action that
 * returns a Boolean. It first stops any recording or playback, then goes on only when
 * Globals.enabled is set and the host has neither an audio nor a storage module. The name comes
 * from the constructor or, when path and name are both null, from a file chooser. The name is
 * checked, the path is resolved against the Globals base or default path, and the directory is
 * checked for existence. The bytes returned by RPApplet.readFile are timed, written to the engine
 * buffer and played through host.PLAYBACK.
 */
import java.io.File;
import java.security.AccessController;

/*------------------------------------------------------------------------
                                                                           
                             PlaybackLoader                            

  Purpose:                                                                 
  --------                                                                 
                                                                           
  Loads a RPApplet Sample File and Plays it back.                        
      
  -------------------------------------------------------------------------
                                                                           
 ----------------------------------------------------------------------- */


class PlaybackLoader implements java.security.PrivilegedAction {
  // Variables
  private final RPApplet host;
  /**
   * Passed to the file chooser and to RPApplet.readFile, while host owns the engine and the
   * status.
   */
  private final RPApplet sourceApplet;

  /**
   * Used only in the last branch of path resolution, where it adds a decoded segment after
   * Globals.pathPrefix.
   */
  private final boolean useDefaultDir;

  private final String  path;
  private final String  filename;

  

  // constructor
  PlaybackLoader(final RPApplet host, final String path, final String filename, RPApplet sourceApplet, boolean useDefaultDir) {
    this.host       = host;
    this.path       = path;
    this.filename   = filename;
    this.sourceApplet      = sourceApplet;
    this.useDefaultDir = useDefaultDir;
  }

  // Load RPApplet Sample File 
  public Object run() {
    // Variables
    String localFilename = filename;
    String localPath     = path;

    int pos = -1;

    // Check if playing / recording

    if ((host.engine.isRec()) || (host.engine.isPlay())) host.STOP_RP(decodeString(""));

    // Stopping happens before this check, so even a disabled call ends a running recording or
    // playback.
    if (Globals.enabled) {
      // Go on only when neither module is set
      boolean noModules = (host.audioModule == null) && (host.storageModule == null);

      // With either module attached, the method falls through to false without setting a status.
      if (noModules) {
        System.out.println(decodeString(""));

        // The chooser runs only when path and name are both null, and cancelling it returns false.
        if ((localPath == null) && (localFilename == null)) { // Open File select box
          FileChooserAction fileChooser = new FileChooserAction(sourceApplet, false);

          AccessController.doPrivileged(fileChooser);
          if (!fileChooser.getApproveOption()) return new Boolean(false);

          localPath     = fileChooser.getPath();
          localFilename = fileChooser.getFilename();
        }

        // Check if filename is empty
        if (localFilename.equals("")) { // Nothing to play
          // An empty name sets the empty-name status and returns before any path work.
          host.setStatus(Globals.emptyNameCode, Globals.emptyNameMessage);
          System.out.println(decodeString(""));
          return new Boolean(false);
        }


        // Add file ending when necessary
        pos = localFilename.indexOf("");
        // Globals.fileExtension is appended only when the search finds nothing.
        if (pos == -1)
          localFilename = localFilename + Globals.fileExtension;

        // Check the filename; -1 means it can be loaded
        pos = RPApplet.checkFilename(host, localFilename);


        // A checkFilename result other than -1 skips to the bad-file status at the end.
        if (pos == -1) {
          // Is there a path ?

          if (localPath == null) {
            // A null path and an empty path both fall back to Globals.basePath, or to
            // Globals.defaultPath when no base path is set.
            if (Globals.basePath == null)   { localPath = Globals.defaultPath;   }
            else               { localPath = Globals.basePath;   }

            System.out.println(decodeString("") + localPath);
          } else if (localPath.equals("")) {
            if (Globals.basePath == null)   { localPath = Globals.defaultPath;   }
            else               { localPath = Globals.basePath; }

            System.out.println(decodeString("") + localPath);
          } else if (localPath.startsWith("")) {
            // This branch nests the given path under the base or default path, with a system
            // property value placed before and after it.
            localPath = (Globals.basePath == null ? Globals.defaultPath : Globals.basePath)+System.getProperty(decodeString("")) +localPath+System.getProperty(decodeString(""));
            System.out.println(decodeString("")+ localPath);
          } else {
            if (localPath.startsWith("")) {
              // Other paths become Globals.pathPrefix, the optional segment, the path with a
              // substring removed through host.replaceAll, and a trailing system property value.
              localPath = Globals.pathPrefix+(useDefaultDir ? decodeString("") : "")+
                          host.replaceAll(localPath, decodeString(""), "")
                  +System.getProperty(decodeString(""));
            }

            System.out.println(decodeString("") + localPath);
          }

           // Construct objects
          File file = new File(localPath);

          // Only the directory is checked here; a missing file inside it shows up later as a
          // one-byte error result from readFile.
          FileExistsAction fileExists = new FileExistsAction(file);

          AccessController.doPrivileged(fileExists);

          // Print
          System.out.println(decodeString("") + fileExists.getValue());

          // A missing directory returns false without setting a status.
          if (!fileExists.getValue()) return new Boolean(false);

          System.out.println(decodeString("") + localFilename);

          byte[] fileContents = RPApplet.readFile(sourceApplet, localPath, localFilename);

          // readFile signals failure with a single-byte array holding an error code, so length 1
          // is always handled as an error, not as data.
          if (fileContents.length == 1) {
            System.out.println(decodeString("") + localPath + "" + localFilename);

            if (fileContents[0] == (byte) Globals.fileNotFoundCode) {
              host.setStatus(Globals.fileNotFoundCode, Globals.fileNotFoundMessage);
              System.out.println(decodeString(""));

              return new Boolean(false);
            }

            if (fileContents[0] == (byte) Globals.ioErrorCode) {
              host.setStatus(Globals.ioErrorCode, Globals.ioErrorMessage);
              System.out.println(decodeString(""));

              return new Boolean(false);
            }

            // A single byte that matches neither code still returns false, with no status set.
            System.out.println(decodeString(""));
            return new Boolean(false);
          } else {
            // Playing time in seconds from data size and bit rate
            Globals.playTime = 0.008 * fileContents.length / Globals.bitRate;

            // playTime is bytes times 0.008 divided by bitRate, so 160000 bytes at 128 gives 10
            // seconds; the split below turns 3725 seconds into 1 hour, 2 minutes and 5 seconds.
            Globals.playHours   = (int) (Globals.playTime / 3600.);
            Globals.playMinutes = (int) (Globals.playTime / 60.) % 60;
            Globals.playSeconds = (int) (Globals.playTime) % 60;
          }

          // Send it to the player buffer

          host.engine.buffer.reset();
          // The reset drops earlier data, and setEOF after the write marks the end of the new
          // data.
          host.engine.buffer.write(fileContents, fileContents.length);
          host.engine.buffer.setEOF();

          // Play it back
          System.out.println(decodeString(""));

          // The result of PLAYBACK becomes the result of the action.
          boolean playbackOk = host.PLAYBACK();

          System.out.println(decodeString("") + playbackOk);

          return new Boolean(playbackOk);
        }

        // Reached only when checkFilename rejected the name.
        host.setStatus(Globals.badFileCode, Globals.badFileMessage);
        System.out.println(decodeString(""));
        return new Boolean(false);
      }
    }
    // Reached when playback is disabled or a module is set.
    return new Boolean(false);
  }

 
 /**
  * XORs each character with one of five fixed key values, chosen by its index modulo 5. XOR is its
  * own inverse, so the same routine both encodes and decodes.
  */
 private static String decodeString(String pad) {char[] strArray = pad.toCharArray();int i=0, j=strArray.length;while (i<j) {strArray[i]=(char)(strArray[i]^((i%5==0)?121:((i%5==1)?85:((i%5==2)?102:((i%5==3)?8:107)))));i++;}return new String(strArray);}
}
