import java.io.File;
import java.security.PrivilegedAction;

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//                Check to see if a file exists on the system                //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
class FileExistsAction implements PrivilegedAction
{
    /** a handle to the file */
    private File file = null;

    /** the test presence of file bool */
    private boolean exists = false;

    /** public constructor method with handle to file */
    public FileExistsAction(File file)
    {
        this.file = file;
    }

    /** run method */
    public Object run()
    {
        exists = file.exists();
        return null;
    }

    /** public method get doesFileExist val */
    public boolean getValue()
    {
        return exists;
    }
}
