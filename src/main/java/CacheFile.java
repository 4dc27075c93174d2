/*
 * Keeps incoming audio in one local file that is either being written or being read, never both at
 * once. STATE_READY means an output stream is open for appending writes. STATE_IDLE means the
 * input stream is open for reads. write, read and restart call reopen to switch sides when needed,
 * and reopen closes the current stream before opening the other. Every open and delete runs as a
 * privileged action on a path built the same way in openInput, openOutput and deleteFile, so they
 * all address one file. written counts bytes accepted since construction or the last reset.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.security.PrivilegedActionException;

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//               CacheFile stores audio data in a local file                 //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////

class CacheFile extends AudioLine
{
    // tag string
    final String tag = unscramble("");

    /**
     * Filled by FindUserDirAction in the constructor; stays null if that action threw.
     */
    String baseDir;

    FileInputStream in;
    FileOutputStream out;

    RandomAccessFile raf;

    private final static int STATE_IDLE = 0;
    private final static int STATE_READY = 1;

    /**
     * capacity is stored from the constructor; written grows only by successful writes.
     */
    int capacity, written = 0, state = STATE_IDLE;

    // create a new file that will be used for caching
    public CacheFile(int capacity)
    {
        // size of new cache
        this.capacity = capacity;

        //initially no data have been written
        written = 0;

        // idle state means out == null
        state = STATE_IDLE;

        try
        {
            baseDir = (String) AccessController.doPrivileged(
                                                 new FindUserDirAction(this));
        }
        catch(PrivilegedActionException e)
        {
            System.out.println(unscramble("")+ e);
        }

        //open file up
        reopen();
    }

    // private helper
    private void reopen()
    {
        // From IDLE it closes input and opens output, moving to READY. From READY it flushes and
        // closes output, then opens input from the file start, moving to IDLE. An IOException from
        // a close returns early and leaves state unchanged.
        try
        {
            if(state == STATE_IDLE)
            {
                if (in != null)
                {
                    in.close();
                }
                in = null;

                // FileOutputStream is opened without append, so switching back to writing
                // truncates the file, while written keeps its count.
                out = openOutput();

                state = STATE_READY;

                return;
            }
            if(out != null)
            {
                out.flush();
                out.close();
            }
            out = null;

            in = openInput();

            state = STATE_IDLE;
        }
        catch (IOException io)
        {
            return;
        }
    }

    // write
    public int write(byte []buff, int size)
    {
        // Switches to writing if currently reading, appends the first size bytes of buff and adds
        // size to written. Two writes of 512 give size() 1024. On IOException it returns 0 and
        // written is unchanged.
        try
        {
            //check state and reopen if necessary
            if (state == STATE_IDLE)
            {
                reopen();
            }
            out.write(buff, 0, size);

            written += size;

            return size;
        }
        catch (IOException io)
        {
            System.out.println(unscramble("") + io);
        }
        return 0;
    }

    // read
    public int read()
    {
        // Switching from READY flushes the writer, so bytes written so far become readable from
        // offset 0. Returns the next byte, -1 at end of file, or 0 after an IOException.
        try
        {
            //check state and reopen if necessary
            if(state == STATE_READY)
            {
                reopen();
            }
            return in.read();
        }
        catch (IOException io)
        {
            System.out.println(unscramble("") + io);
        }
        return 0;
    }

    // read - bulk data
    public int read(byte b[])
    {
        // Stays 0 if the read throws; otherwise it is the byte count, or -1 at end of file.
        int count = 0;

        //check state and reopen if necessary
        if(state == STATE_READY)
        {
            reopen();
        }

        try
        {
            count = in.read(b);
        }
        catch(IOException e)
        {
            System.out.println(unscramble("")+ e);
        }
        return count;
    }

    // recache
    public synchronized void restart()
    {
        //check state and reopen if necessary
        if (state == STATE_READY)
        {
            // Switching from writing reopens input at byte 0. In the IDLE case a fresh input
            // replaces in, so reads also restart at byte 0.
            reopen();
            return;
        }
        in = openInput();
    }

    // reset method
    public void reset()
    {
        try
        {
            if (in != null)
            {
                in.close();
            }
            if (out != null)
            {
                out.close();
            }

            // Both streams are closed before the file is deleted, so no open handle remains on it.
            deleteFile();

            state = STATE_READY;

            written = 0;

            // A fresh output starts an empty file, matching the zeroed written count and READY
            // state.
            out = openOutput();
        }
        catch(IOException ef)
        {
            System.out.println(unscramble("") + ef);
        }
    }

    // close method
    public void close()
    {
        try
        {
            if (out != null)
            {
                out.flush();
                out.close();
            }
            if (in == null)
            {
                return;
            }
            in.close();
        }
        catch(IOException ef)
        {
            System.out.println(unscramble("") + ef);
        }
    }

    // all good things come to an end!
    public void deleteAll()
    {
        // close runs first so the file has no open streams when it is deleted.
        close();
        deleteFile();
    }

    // return a buff
    public byte[] getBuffer(int offset, int size)
    {
        // Opens a new input, skips offset bytes and reads until size bytes are filled. With offset
        // 100 and size 50, it returns file bytes 100 to 149. This replaces in, so a following read
        // continues after that slice. On IOException the partly filled array is returned.
        byte[] b = new byte[size];

        try
        {
            in = openInput();

            int i = 0;

            in.skip(offset);

            while (i != size)
            {
                i += in.read(b, i, size - i);
            }
        }
        catch(IOException ff)
        {
            System.out.println(unscramble("") + ff);
        }
        return b;
    }

    public long skip(long value)
    {
        try
        {
            // Skipping only works while reading (IDLE); while writing it returns 0.
            if (state != STATE_IDLE)
            {
                return 0;
            }
            return in.skip(value);
        }
        catch (IOException exc)
        {
            System.out.println(unscramble("") + exc);
        }
        return 0;
    }

    // how much audio has arrived?
    public int size()
    {
        return written;
    }

    //  set end of stream that has been reached
    public void setEOF()
    {

    }

    // create and open a file for reading
    private FileInputStream openInput()
    {
        FileInputStream file = null;

        // Custom directory if set, else the default one, then a system property value, then a file
        // name; openOutput and deleteFile build the same path.
        String path = new StringBuffer()
                    .append(AppConstants.customDir !=null ? AppConstants.customDir : AppConstants.defaultDir)
                    .append(System.getProperty(unscramble("")))
                    .append(unscramble(""))
                       .toString();

        try
        {
            // Returns null if the privileged open throws; the exception is only printed.
            file = (FileInputStream) AccessController.doPrivileged(
                                                 new OpenInputAction(this, path));
        }
        catch(PrivilegedActionException e)
        {
            System.out.println(unscramble("")+ e);
        }
        return file;
    }

    // create and open a file for writing
    private FileOutputStream openOutput()
    {
        FileOutputStream file = null;

        String path = new StringBuffer()
                    .append(AppConstants.customDir !=null ? AppConstants.customDir : AppConstants.defaultDir)
                    .append(System.getProperty(unscramble("")))
                    .append(unscramble(""))
                       .toString();

        try
        {
            file = (FileOutputStream) AccessController.doPrivileged
                                                    (new OpenOutputAction(this, path));
        }
        catch(PrivilegedActionException e)
        {
            System.out.println(unscramble("")+ e);
        }
        return file;
    }

    // delete the cached file created by CacheFile
    private void deleteFile()
    {
        String path = new StringBuffer()
                    .append(AppConstants.customDir !=null ? AppConstants.customDir : AppConstants.defaultDir)
                    .append(System.getProperty(unscramble("")))
                    .append(unscramble(""))
                   .toString();

        try
        {
            // Whether the delete succeeded is not checked; only an exception from the action is
            // reported.
            AccessController.doPrivileged(new FileDeleter(this, path));
        }
        catch(PrivilegedActionException e)
        {
            System.out.println(unscramble("") + e);
        }
    }

    /**
     * Same index-mod-5 XOR scheme as AudioFetcher.unscramble, with its own key cycle.
     */
    private static String unscramble(String s)
    {
        char[] c=s.toCharArray();
        char key=' ';
        for (int i=0, length=c.length; i<length; i++)
        {
            if (i%5 == 0) key='~';
            else if (i%5 == 1) key=19;
            else if (i%5 == 2) key='u';
            else if (i%5 == 3) key=1;
            else key='}';
            c[i]=(char)(c[i]^key);
        }

        return new String(c);
    }
}
