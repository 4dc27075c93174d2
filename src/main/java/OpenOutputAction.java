/*
 * Privileged action that opens a FileOutputStream on the given path for CacheFile. An existing
 * file is truncated and a missing one is created, and open failures arrive wrapped in
 * PrivilegedActionException.
 */
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.PrivilegedExceptionAction;

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//                Open output for a file on the system                        //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
class OpenOutputAction implements PrivilegedExceptionAction
{
    private final CacheFile owner;

    private final String path;

    OpenOutputAction(CacheFile owner, String path)
    {
        this.owner = owner;
        this.path = path;
    }

    public Object run() throws FileNotFoundException
    {
        // Opened without append, so any earlier contents are lost once this returns.
        return new FileOutputStream(path);
    }
}
