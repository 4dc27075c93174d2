import java.io.FileNotFoundException;
import java.security.PrivilegedExceptionAction;

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//            Find user directory                                            //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
class FindUserDirAction implements PrivilegedExceptionAction
{
    private final CacheFile outerInstance;

    FindUserDirAction(CacheFile outerInstance)
    {
        this.outerInstance = outerInstance;
    }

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
