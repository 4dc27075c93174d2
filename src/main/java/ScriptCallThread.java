/**
 * Calls one JavaScript function on the bridge's page window in its own thread, making up to 20
 * attempts with a 200 ms pause before each retry. Any Throwable, including the
 * NullPointerException from a window that was never found, is printed and counts as a failure.
 */
class ScriptCallThread extends Thread
{
	private final String methodName;
	private final String[] args;
	private final ScriptBridge bridge;

	ScriptCallThread(ScriptBridge bridge, String methodName, String[] args)
	{
		this.bridge = bridge;
		this.methodName = methodName;
		this.args = args;
	}

	public void run() {
		boolean success = true;
		int i = 0;
		// retries the script call up to 20 times
		do
		{
			try {
			if (++i > 1){
				Thread.sleep(200);
				}

				ScriptBridge.getWindow(bridge).call(methodName, args);
			success = true;
		} catch (Throwable x) {
			x.printStackTrace();
			System.out.println( xorChars("") + x );
			System.out.println( xorChars("") + methodName + xorChars(""));
			success = false;
		}
		} while( !success && i < 20 );
		// Both conditions hold only when all 20 attempts failed, so this message prints once,
		// after the last failure.
		if( i == 20 && success == false )
		System.out.println( xorChars("") + methodName );
	}

	// XOR-decodes an embedded string
	private static java.lang.String xorChars(java.lang.String s) {
		char chars[] = s.toCharArray();
		boolean check = chars.length != 1;
		int i = 0;
		while(true) {
			if(check) {
				if(i >= chars.length)
					return new String(chars);
				check = false;
				continue;
			}
			for(char ch = chars[i];; ch = chars[i]) {
				int slot = i % 5;
				char key;
				switch(slot) {
				case 0:
					key = 23;
					break;

				case 1:
					key = 66;
					break;

				case 2:
					key = 98;
					break;

				case 3:
					key = 46;
					break;

				default:
					key = 75;
					break;
				}
				chars[i] = (char)(ch ^ key);
				i++;
				if(chars.length == 0)
					break;
				check = true;
				break;
			}

		}
	}
}
