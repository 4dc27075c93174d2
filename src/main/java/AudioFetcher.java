/*
 * Runs an access check on a background thread as soon as it is constructed, and reports the
 * outcome to the applet through onVerified or onUnverified. The check depends on
 * AppConstants.localSource. When it is null, the privileged BatchQueryAction decides. Otherwise
 * the first line of a stream is compared with an expected version string. Streams come from
 * openStream, whose remote branch POSTs a multipart body to AppConstants.serverUrl and can append
 * a slice of the shared AudioLine. The static openStreamFor and splitTokensFor let other classes
 * in the package reach these private helpers, and every message string passes through unscramble
 * first.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.util.Observable;
import java.util.StringTokenizer;

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//           Audio Fetcher                                                   //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
class AudioFetcher extends Observable implements Runnable
{
    /**
     * Started by the constructor; it runs fetch once and then ends.
     */
    Thread thread;
    RPApplet applet;
    AudioLine storage;

    public AudioFetcher(RPApplet applet, AudioLine storage)
    {
        // Both fields are assigned before the thread starts, so fetch on the new thread sees them
        // set.
        this.applet = applet;
        this.storage = storage;

        thread = new Thread(this);
        thread.start();
    }

    public void run()
    {
        fetch();
    }

    /**
     * onVerified is reached only when flowFlag is zero and shouldVerify returned true. In that
     * case AppConstants.accessState is set first. A zero flag with a false check also sets
     * accessState, but then falls through to onUnverified. A non-zero flag goes straight to
     * onUnverified.
     */
    private void fetch()
    {
        boolean verified = false;

        verified = shouldVerify();

        if (NativeAudio.flowFlag == 0)
        {
            if (verified)
            {
                AppConstants.accessState = unscramble("");

                applet.onVerified();

                // Returning here keeps onUnverified from also running after onVerified.
                return;
            }
            AppConstants.accessState = unscramble("");
        }

        applet.onUnverified();

    }

    /**
     * The same localSource test is used in openStream, so the check and the stream it reads always
     * agree on remote versus local.
     */
    private boolean shouldVerify()
    {
        if (AppConstants.localSource == null)
        {
            return checkAccess();
        }
        else
        {
            return checkVersion();
        }
    }

    /**
     * Returns true when the first line read differs from the expected version or when anything
     * fails. Returns false when the line matches or when flowFlag is non-zero.
     */
    private boolean checkVersion()
    {
        System.out.println(unscramble(""));

        String version = unscramble("");;
        String verify = unscramble("");

        BufferedReader in;
        DataInputStream dis;
        String versionFile;

        boolean s = false;

        try
        {
            // Offset and size are both zero and append is true, so the remote branch also writes a
            // zero-length slice of storage into the body.
            dis = new DataInputStream(openStream(verify, 0, 0, null, true));

            in = new BufferedReader(new InputStreamReader(dis));

            // Only the first line of the response counts; anything after it is ignored.
            versionFile = in.readLine();

            System.out.println(versionFile);

            if (NativeAudio.flowFlag == 0)
            {
                // An empty stream makes versionFile null, so equals is called on null. The
                // resulting NullPointerException lands in the catch below, which returns true.
                s = versionFile.equals(version);
                in = null;
                if(!s)
                {
                    dis.close();
                    return true;
                }
                dis.close();
            }
            in = null;
        }
        catch(Exception e)
        {
            // Any failure while opening or reading is treated the same as a mismatch.
            System.out.println(unscramble(""));
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * The result of BatchQueryAction is cast to Boolean and unboxed, so a null result would throw
     * NullPointerException here.
     */
    private boolean checkAccess()
    {
        System.out.println(unscramble(""));

        System.out.println(unscramble("") + AppConstants.accessInfo);

        return ((Boolean) AccessController.doPrivileged(
                                              new BatchQueryAction(this))).booleanValue();
    }

    /**
     * Splits s at any character in delim, sizing the array to the token count; for example, "a,b"
     * with "," gives {"a","b"}. A non-zero flowFlag stops the loop before storing, so the
     * remaining slots stay null.
     */
    private String[] splitTokens(String s, String delim)
    {
        StringTokenizer st = new StringTokenizer(s, delim);

        String buf[] = new String[st.countTokens()];

        for (int i = 0; st.hasMoreTokens(); i++)
        {
            String token = st.nextToken();

            if (NativeAudio.flowFlag != 0)
            {
                break;
            }

            buf[i] = token;
        }
        return buf;
    }

    private InputStream openStream(String boundary,
                                   int offset, int size,
                                   byte b[], boolean append)
    {
        if (AppConstants.localSource == null)
        {
            return openRemoteStream(boundary, offset, size, b, append);
        }
        else
        {
            return openLocalStream();
        }
    }

    private InputStream openLocalStream()
    {
        System.out.println(unscramble(""));

        return null;
    }

    /**
     * Sets a content-type header ending in AppConstants.boundary. It then writes the opening part,
     * optional extra bytes, an optional audio slice and the closing header, and only then asks for
     * the response. On a malformed URL, an I/O error or an index error it logs and returns null.
     */
    private InputStream openRemoteStream(String boundary,
                                         int offset, int size,
                                         byte b[], boolean append)
    {
        System.out.println(unscramble(""));

        InputStream in = null;
        OutputStream out = null;
        URLConnection doc = null;
        URL file = null;

        try
        {
            file = new URL(AppConstants.serverUrl);

		    System.out.println(file);

		    doc = file.openConnection();

            //let's prepare the doc:
		    doc.setDoInput(true);

		    doc.setDoOutput(true);

		    doc.setUseCaches(false);

            // The boundary in this header must match the one in the closing header below, or the
            // server cannot split the form.
            doc.setRequestProperty(unscramble(""), unscramble("") + AppConstants.boundary);

            // open POST connection
            out = doc.getOutputStream();

            // setup the closing boundary for POST
            String header = AppConstants.formSeparator + unscramble("") + AppConstants.boundary +
                unscramble("") + AppConstants.formSeparator;

            // write the boundary first
            if (NativeAudio.flowFlag == 0)
            {
                // With a zero flag the boundary text always goes first and b is optional. With any
                // other flag only b is written, so b must be non-null there.
                out.write(boundary.getBytes());

                if (b != null)
                {
                   out.write(b, 0, b.length);
                }
            }
            else
            {
                out.write(b, 0, b.length);
            }

            // in this case, we transfer the audio bytestream as well
			if (append)
			{
				// offset and size go straight to storage.getBuffer; an IndexOutOfBoundsException
				// from that slice or write is caught below.
				out.write(storage.getBuffer(offset, size));
			}

            // form end
            out.write(header.getBytes());

            // The body is flushed and closed before getInputStream, so the whole form is sent
            // before the response is read.
            out.flush();
            out.close();
            out = null;
            in = doc.getInputStream();
        }
        catch(MalformedURLException muex)
        {
            System.out.println(unscramble(""));
        }
        catch(IOException ioex)
        {
            System.out.println(unscramble(""));
        }
        catch(IndexOutOfBoundsException ei)
        {
            System.out.println(unscramble(""));
            ei.printStackTrace(System.out);
        }
        return in;

    }

    /**
     * Package-level bridge so code outside this instance can call the private openStream on a
     * given fetcher.
     */
    static InputStream openStreamFor(AudioFetcher aFetcher,
                                     String boundary,
                                     int offset, int size,
                                     byte b[], boolean append)
    {
        return aFetcher.openStream(boundary, offset, size, b, append);
    }

    static String[] splitTokensFor(AudioFetcher aFetcher,
                                   String s, String delim)
    {
        return aFetcher.splitTokens(s, delim);
    }

    /**
     * XORs each character with a key chosen by its index mod 5, so the key cycle repeats every
     * five characters; index 7, for example, uses the index-2 key. Applying it twice returns the
     * input, and an empty input gives an empty result.
     */
    private static String unscramble(String s)
    {
        char[] c=s.toCharArray();
        char key=' ';
        for (int i=0, length=c.length; i<length; i++)
        {
            if (i%5 == 0) key='.';
            else if (i%5 == 1) key='.';
            else if (i%5 == 2) key=20;
            else if (i%5 == 3) key='c';
            else key=';';
            c[i]=(char)(c[i]^key);
        }

        return new String(c);
    }
}
