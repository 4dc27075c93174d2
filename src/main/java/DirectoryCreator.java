/*
 * Creates a directory, with any missing parents, as a privileged action and prints whether it
 * already existed or was just made. The run result is a Boolean that is false when mkdirs fails or
 * an exception is caught, and true otherwise.
 */
import java.io.File;

class DirectoryCreator implements java.security.PrivilegedAction {
  // Variables
  private boolean created;
  private File dir;

  // Constructor
  public DirectoryCreator(File dir) {
    this.dir = dir;
  }

  // Create directory
  public Object run() {
    try {
      if (dir.exists()) {
        System.out.println(decodeString("") + dir.getName() + decodeString(""));
      } else {
       // mkdirs reports false when it created nothing, so this exit comes before the success
       // message.
       if (!dir.mkdirs()) return new Boolean(false);

       System.out.println(decodeString("") + dir.getName() + decodeString(""));
      }
    } catch (Exception e) {
      System.out.println(decodeString("") + e);
      return new Boolean(false);
    }

    return new Boolean(true);
  }

  private static String decodeString(String pad) {char[] strArray = pad.toCharArray();int i=0, j=strArray.length;while (i<j) {strArray[i]=(char)(strArray[i]^((i%5==0)?59:((i%5==1)?67:((i%5==2)?7:((i%5==3)?109:79)))));i++;}return new String(strArray);}
}
