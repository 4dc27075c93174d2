/*
 * Fetches the first 40 bytes from a URL and reads them as two-character hexadecimal numbers. It
 * counts how many of those numbers equal the matching entry of expected and returns the count as
 * an Integer. A failed or short read gives 0.
 */
import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

class UrlHexMatcher implements java.security.PrivilegedAction {
  // Variables
  private final String url;
  /**
   * Entry k is compared with the number at characters 2k and 2k+1 of the fetched text, so it needs
   * one entry for every two characters.
   */
  private final short[] expected;

  // Constructor
  UrlHexMatcher(String url, short[] expected) {
    this.url    = url;
    this.expected = expected;
  }

  // Count matching Bytes
  public Object run() {
    // Read 40 Bytes from URL

    byte[] urlInput = new byte[40]; // Byte Array to read values from URL

    String urlInputHex = null;

    try {
      URL urla = new URL(url);

      URLConnection conn  = urla.openConnection();

      conn.setDoInput(true);
      conn.setDoOutput(false);
      conn.setUseCaches(false);

      BufferedInputStream input = new BufferedInputStream(conn.getInputStream());

      int    available, attempts = 0, count = 0;
      // Polls at most 20 times, sleeping 200 ms after each attempt that falls short, so it waits
      // about four seconds at most. Each read is capped at the bytes still missing, so count never
      // passes 40.
      while ((count < 40) && (attempts < 20)) {
        available = input.available();

        if (available > 0) { count += input.read(urlInput, count, Math.min(available, 40 - count)); }

        attempts++;

        if (count != 40) { Thread.sleep(200); }
      }
      input.close();

      // Fewer than 40 bytes in time leaves urlInputHex null, so the result is 0.
      if (count >= 40) {
        urlInputHex = new String(urlInput, decodeString(""));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Check if an error occured
    if (urlInputHex == null) { return new Integer(0); }

    // Convert String to Shorts

    int count = 0;

    // For example, text starting with 1F gives 31 for index 0, which is counted when expected[0]
    // is 31.
    for (int i=0; i<urlInputHex.length(); i=i+2) {
      Integer value = Integer.valueOf(urlInputHex.substring(i, i+2), 16);

      if (value.shortValue() == expected[i/2]) count++; // compare
    }

    return new Integer(count);
  }

  private static String decodeString(String pad) {char[] strArray = pad.toCharArray();int i=0, j=strArray.length;while (i<j) {strArray[i]=(char)(strArray[i]^((i%5==0)?43:((i%5==1)?9:((i%5==2)?51:((i%5==3)?16:56)))));i++;}return new String(strArray);}
}
