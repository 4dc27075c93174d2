/*
 * Lists a directory's entries through FileListFilter as a privileged action. run returns null, so
 * a caller reads the names through getList after the action has run.
 */
import java.io.File;

class DirectoryLister implements java.security.PrivilegedAction {
  // Variables
  private File dir;
  private boolean busy;
  private String[] list; // return value

  // Constructor
  public DirectoryLister(File dir) {
    this.dir = dir;
  }

  // List directory
  public Object run() {
    try {
      if (!dir.exists() || !dir.isDirectory()) {
        System.out.println(decodeString("") + dir.getName() + decodeString(""));

        busy = false;
      } else {
        // list is left unset when the directory is missing, is not a directory, or listing throws,
        // so getList then returns null.
        list = dir.list(new FileListFilter());
      }
    } catch (Exception e) {
      System.out.println(decodeString("") + e);

      busy = false;
    }

    return null;
  }

  // Return list
  public String[] getList() {
    return list;
  }

  private static String decodeString(String pad) {char[] strArray = pad.toCharArray();int i=0, j=strArray.length;while (i<j) {strArray[i]=(char)(strArray[i]^((i%5==0)?104:((i%5==1)?37:((i%5==2)?24:((i%5==3)?50:80)))));i++;}return new String(strArray);}
}
