/*
 * Reads a single system property whose name decode yields, as a privileged action; run declares
 * FileNotFoundException but only calls System.getProperty.
 */
import java.io.FileNotFoundException;
import java.security.PrivilegedExceptionAction;

class PropertyReadAction implements PrivilegedExceptionAction {
   public Object run() throws FileNotFoundException {
    return System.getProperty(decode(""));
  }
	/**
	 * Applies its own five-mask cycle: the char at index j is XORed with the mask for j modulo 5,
	 * so a second pass restores the input.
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
						mask = 'v';
						break;
					case 1:
						mask = '\u0018';
						break;
					case 2:
						mask = '!';
						break;
					case 3:
						mask = '\"';
						break;
					default:
						mask = ';';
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
