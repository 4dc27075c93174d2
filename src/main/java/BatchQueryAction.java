/*
 * Uploads the bytes in source.storage as a series of multipart requests, then sends one closing
 * request, and returns Boolean true on any failure. Each pass builds the text parts from Globals
 * and the queryParameters table. It hands them to AudioFetcher.openStreamFor with the batch offset
 * and length, then checks the status token of the first reply line. Progress and server messages
 * go to the applet's status display. controlFlag is read once; when it is non-zero the loop stops
 * before sending anything.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.security.PrivilegedAction;
import java.util.Enumeration;

// Sends the stored audio to the server in batches, one request a batch
class BatchQueryAction implements PrivilegedAction {
  
  private final AudioFetcher source;
  
  BatchQueryAction(final AudioFetcher source) {
    this.source = source;
  }
  
  public Object run() {
    int flag = NativeAudio.controlFlag;
    boolean failed = false;

    try {

      int offset = 0;
      int totalBytes = source.storage.size();

      System.out.println(decode("")+totalBytes);
      int part = 0;

      while (offset<totalBytes) {
        // Percent of bytes already sent: with totalBytes 250000 and offset 100000 this shows 40.
        int percentage = 100*offset/totalBytes;
        System.out.println(decode("")+percentage);
        this.source.applet.setStatus(Globals.queryStatusKey, Globals.queryStatusText);
        this.source.applet.setProgressIndicator(percentage);
        if (flag == 0) {

	//
	// build query string

	String batchMode = offset==0 ? decode("") : decode("");

	// batchMode, the value of the first form part, differs between the first batch (offset zero)
	// and every later one.
	String data = 
	  decode("")+Globals.partBoundary+Globals.lineEnd+
	  decode("")+Globals.lineEnd+Globals.lineEnd+batchMode+Globals.lineEnd+
	  decode("")+Globals.partBoundary+Globals.lineEnd+
	  decode("")+Globals.lineEnd+Globals.lineEnd+Globals.queryValue+Globals.lineEnd;


	// True only for the final batch: with batchSize 100000 and totalBytes 250000, 249999/100000 is
	// 2, so parts 0 and 1 skip the extra field and part 2 adds it.
	if (part == (totalBytes - 1) / Globals.batchSize) {
	  System.out.println(decode(""));
	  data += 
	    decode("")+Globals.partBoundary+Globals.lineEnd+
	    decode("")+Globals.lineEnd+Globals.lineEnd+decode("")+Globals.lineEnd;
	}
	else {
	  System.out.println(decode("")+part);
	}

	  Enumeration e = Globals.queryParameters.keys();
	  while (e.hasMoreElements()) {
		  String p = (String)e.nextElement();
	    data +=
	      decode("")+Globals.partBoundary+Globals.lineEnd+
	      decode("")+p+""+Globals.lineEnd+Globals.lineEnd+((String)Globals.queryParameters.get(p))+Globals.lineEnd;
	  }
	  
	  data +=
	    decode("")+Globals.partBoundary+Globals.lineEnd+
	    decode("")+""+Globals.requestValue+""+Globals.lineEnd+
	    decode("")+Globals.lineEnd+Globals.lineEnd;


	//
	// send query

	int batchLength = Math.min(totalBytes-offset, Globals.batchSize);

	BufferedReader reader;
	// Each batch covers min(remaining, batchSize) bytes from offset; in the example the three
	// requests carry 100000, 100000 and 50000 bytes.
	DataInputStream stream = new DataInputStream(AudioFetcher.openStreamFor(source, data, offset, batchLength, null,true));

	reader = new BufferedReader(new InputStreamReader(stream));

	part++;
	offset += batchLength;

	  String line1 = stream.readLine();
	  if (line1 != null) {
	    line1 = line1.trim();
	  }
	  else {
	    line1 = "";
	  }
	  System.out.println(decode("")+line1+"");

	    // Only lines available without blocking are logged; the rest of the reply stays unread
	    // when the stream is closed.
	    while (stream.available() > 0) {
	      System.out.println(stream.readLine());
	    }

		String status = 
		  AudioFetcher.splitTokensFor(source, line1, "")[0];
		status = status.trim();
		String message = null;
		// A reply with a single token makes index 1 fail; the Throwable is swallowed and message
		// stays null, so no status is shown.
		try {
		  message = 
		    AudioFetcher.splitTokensFor(source, line1, "")[1];
		  message = message.trim();
		}
		catch (Throwable ignored) {
		}
		
		// Any status other than the expected one ends the upload at once and reports failure; no
		// later batch or closing request is sent.
		if (!status.equals(decode(""))) {
		  stream.close();
		  System.out.println(decode("")+line1);
		  return new Boolean(true);
		}

	  stream.close();
	  if (message != null) {
	    this.source.applet.setStatus(Globals.messageStatusKey, message);
	  }
        }
        else {
          break;
        }
      } // endwhile

      if (offset >= totalBytes) {
        System.out.println(decode(""));
      }

      String data = 
	decode("")+Globals.partBoundary+Globals.lineEnd+           
	decode("")+Globals.lineEnd+Globals.lineEnd+decode("")+Globals.lineEnd+
	decode("")+Globals.partBoundary+Globals.lineEnd+           
	decode("")+Globals.lineEnd+Globals.lineEnd+decode("")+Globals.lineEnd;

      // The closing request carries no audio bytes (offset and length zero) and passes false where
      // each batch passed true.
      DataInputStream stream = new DataInputStream(AudioFetcher.openStreamFor(source, data, 0, 0, null, false));
      String line1 = new BufferedReader(new InputStreamReader(stream)).readLine();
      // Trimming and the null-to-empty substitution happen only when controlFlag is zero.
      if (flag == 0) {
	if (line1 != null) {
	  line1 = line1.trim();
	}
	else {
	  line1 = "";
	}
      }
      System.out.println(decode("")+line1+"");

      String status = 
	AudioFetcher.splitTokensFor(source, line1, "")[0];
      status = status.trim();

      String message;
      try {
	message =  
	  AudioFetcher.splitTokensFor(source, line1, "")[1];
	message = message.trim();
      }
      catch (Throwable e) {
	message = null;
      }

      stream.close();

      if (message != null) {
	this.source.applet.setStatus(Globals.messageStatusKey, message);
      }
    }
    catch(Exception e) {
      System.out.println(decode("")+e);
      e.printStackTrace();
      failed = true;
    }
    return new Boolean(failed);
  }
  
	/**
	 * Returns a copy of the chars, each XORed with a mask picked by its index modulo 5; XOR is its
	 * own inverse, so the same routine encodes and decodes. The outer loop alternates a bounds
	 * check with processing one char.
	 */
	private static String decode(String s) {
		int length;
		char[] c;
		char[] cs;
		int i = (length = (cs = (c = s.toCharArray()))
				.length) == 1 ? 0 : 1;
		int j = 0;
		while (true) {
			if (i!=0) 
				if (j >= length)
					break;
				else i = 0;
			else {
				char[] buf = cs;
				int k = j;
				while (true) {
					char ch = buf[k];
					char mask;
					switch (j % 5) {
					case 0:
						mask = 'Z';
						break;
					case 1:
						mask = ';';
						break;
					case 2:
						mask = 'm';
						break;
					case 3:
						mask = 'A';
						break;
					default:
						mask = 'B';
						break;
					}
					buf[k] = (char)(ch ^ mask);
					j++;
					if (length != 0) {
						i = 1;
						cs = buf;
						break;
					}
					k = length;
					buf = c;
				}
			}
			cs = c;
		}
		return new String(cs);
	}
}
