import java.io.File;
import java.security.PrivilegedAction;

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//                Delete a file on the system                                //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
class FileDeleteAction implements PrivilegedAction
{
    /** the file handle for the file to delete */
    private File file = null;

    /** the delete operation was successful */
    private boolean deleted = false;

    /** public constructor method */
    public FileDeleteAction(File file)
    {
        this.file = file;
    }

    /** run method */
    public Object run()
    {
        deleted = file.delete();

        return null;
    }

    /** public method get deleted val */
    public boolean getValue()
    {
        return deleted;
    }
}
