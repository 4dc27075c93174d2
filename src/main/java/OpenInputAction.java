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
    private final CacheFile outerInstance;

    private final String path;

    OpenInputAction(CacheFile outerInstance, String path)
    {
        this.outerInstance = outerInstance;
        this.path = path;
    }

    public Object run() throws FileNotFoundException
    {
        return new FileInputStream(path);
    }
}
