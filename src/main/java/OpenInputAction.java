/*
 * Privileged action that opens a FileInputStream on the given path for CacheFile. A missing or
 * unreadable file throws FileNotFoundException, which doPrivileged wraps in
 * PrivilegedActionException.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.PrivilegedExceptionAction;

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//                Open input for a file on the system                        //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
class OpenInputAction implements PrivilegedExceptionAction
{
    private final CacheFile owner;

    private final String path;

    OpenInputAction(CacheFile owner, String path)
    {
        this.owner = owner;
        this.path = path;
    }

    public Object run() throws FileNotFoundException
    {
        // The stream is returned open; the caller must close it.
        return new FileInputStream(path);
    }
}
