/*
 * Copies a source file to a destination as a privileged action. It deletes any existing
 * destination, creates an empty one, marks it for deletion on exit, then streams the bytes across.
 * run returns Boolean(true) after a full copy and null on any early exit or IOException. getStatus
 * reports the same outcome afterwards.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivilegedAction;

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//            Copy a file on the local environment                           //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
class FileCopyAction implements PrivilegedAction
{
    private boolean copied = false;
    private String source, destination;

    public FileCopyAction(String source, String destination)
    {
        this.source = source;
        this.destination = destination;
    }

    public Object run()
    {
        // Reset first so a failed rerun reports false.
        copied = false;

        try
        {
            // the source file
            FileInputStream in = null;
            // the destination
            FileOutputStream out = null;

            boolean s;

            // and the file handle for the destination file
            File destinationFile = new File(destination);
            // check whether the destination file already exists
            s = destinationFile.exists();

            // With a non-zero flowFlag, neither delete nor create runs, and run returns null just
            // below.
            if (NativeAudio.flowFlag == 0)
            {
                if (s)
                {
                    s = destinationFile.delete();

                    if (!s)
                    {
                        System.out.println(unscramble("") +
                                       destination + unscramble(""));
                        return null;
                    }
                }
                s = destinationFile.createNewFile();
            }
            // The copy lasts only until the JVM exits.
            destinationFile.deleteOnExit();

            if (NativeAudio.flowFlag != 0)
            {
                return null;
            }

            // createNewFile returns false when the file was not created, so no copy is attempted.
            if (!s)
            {
                System.out.println(unscramble("") + destination);
                return null;
            }

            in = new FileInputStream(source);

            out = new FileOutputStream(destinationFile);

            // For a 250000-byte source, reads of up to 102400 bytes might return 102400, 102400
            // and 45200; read may also return fewer.
            int bytesRead = 0, dataLen = 102400;

            byte[] buff = new byte[dataLen];

            int bytesCopied = 0;

            while ((bytesRead = in.read(buff)) != -1)
            {
                out.write(buff, 0, bytesRead);

                bytesCopied += bytesRead;
            }
            in.close();
            out.close();
            copied = true;
        }
        catch(IOException ef)
        {
            // An IOException, such as a missing source, returns null and leaves copied false.
            return null;
        }
        return new Boolean(copied);
    }

    public boolean getStatus()
    {
        return copied;
    }

    /**
     * Same index-mod-5 XOR scheme used by the other classes, with its own key cycle.
     */
    private static String unscramble(String s)
    {
        char[] c=s.toCharArray();
        char key=' ';
        for (int i=0, length=c.length; i<length; i++)
        {
            if (i%5 == 0) key='\t';
            else if (i%5 == 1) key=8;
            else if (i%5 == 2) key='+';
            else if (i%5 == 3) key='p';
            else key='_';
            c[i]=(char)(c[i]^key);
        }

        return new String(c);
    }
}
