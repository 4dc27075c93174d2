import java.io.File;
import java.security.PrivilegedAction;

import javax.swing.JFileChooser;

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//           User dialog for choosing a file on the system                   //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
class FileChooserAction implements PrivilegedAction
{
    /** a reference to the applet */
    RPApplet applet;

    /** the local path name */
    String path;

    /** the filename */
    String filename;

    /** bool for file-saving operation or not? */
    boolean saveMode, approved;

    /** constructor method with applet ref and save mode flag */
    public FileChooserAction(RPApplet applet, boolean saveMode)
    {
        this.applet = applet;
        this.saveMode = saveMode;
    }

    /** run method */
    public Object run()
    {
        JFileChooser fc = new JFileChooser();

        fc.addChoosableFileFilter(new Mp3Filter());

        int returnVal = 0;

        if (saveMode)
        {
            returnVal = fc.showSaveDialog(applet);
        }
        else
        {
            returnVal = fc.showOpenDialog(applet);
        }

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File selectedFile = fc.getSelectedFile();

            filename = selectedFile.getName();

            path = selectedFile.getAbsolutePath().substring(0,
                                   selectedFile.getAbsolutePath().length() -
                                   filename.length() - 1);
            approved = true;
            if (NativeAudio.flowFlag == 0)
            {
                return null;
            }
        }

        return null;
    }

    /** public method to get the filename */
    public String getFilename()
    {
        return filename;
    }

    /** public method to get the path */
    public String getPath()
    {
        return path;
    }

    /** public method to get the approve option flag */
    public boolean getApproveOption()
    {
        return approved;
    }
}
