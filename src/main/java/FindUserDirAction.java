/*
 * Privileged action giving the directory CacheFile uses: AppConstants.customDir when set,
 * otherwise FileSystemUtil.findUserDir(). With a non-zero flowFlag it returns customDir as it
 * stands, which may be null.
 */
import java.io.FileNotFoundException;
import java.security.PrivilegedExceptionAction;

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//            Find user directory                                            //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
class FindUserDirAction implements PrivilegedExceptionAction
{
    private final CacheFile owner;

    FindUserDirAction(CacheFile owner)
    {
        this.owner = owner;
    }

    /**
     * A FileNotFoundException thrown here reaches the caller wrapped in PrivilegedActionException
     * by AccessController.doPrivileged.
     */
    public Object run() throws FileNotFoundException
    {
        String dir = AppConstants.customDir;
        if (NativeAudio.flowFlag == 0)
        {
            dir = AppConstants.customDir !=null ? AppConstants.customDir : FileSystemUtil.findUserDir();
        }
        return dir;
    }
}
