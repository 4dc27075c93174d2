/*
 * Relays recorder events (status, reports, timer, level, file name, open and record confirmations)
 * to the host from a polling thread. In interfaceMode 2 each event is keyed by a Method found by
 * name on another applet from the AppletContext and invoked reflectively; otherwise it is keyed by
 * a JavaScript function name and called on the page window through a ScriptCallThread. Setters add
 * entries through queueCall, and run drains and clears the table while busy holds new entries
 * back. The constructor finds its targets, then starts the thread itself.
 */
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import netscape.javascript.JSObject;

class ScriptBridge extends Thread
{
	/**
	 * Keyed by call target, so a second call to the same target before the next drain replaces the
	 * earlier arguments; Hashtable enumeration does not follow insertion order, so one batch may
	 * be dispatched in any order.
	 */
	private Hashtable pendingCalls = new Hashtable();

	private JSObject window;
	volatile boolean running = true;

	private Object appletObject;
	private Object fallbackApplet;

	private Method statusMethod;
	private Method reportMethod;
	private Method timerMethod;
	private Method addNameMethod;
	private Method filenameMethod;
	private Method openConfirmMethod;
	private Method recordConfirmMethod;
	private Method levelMethod;
	private Method levelFallbackMethod;


	private String timerName = "";
	private volatile boolean busy;
	private int statusNum = 0; private String statusStr = "";
	private RecordingLevelIndicatorVimas levelIndicator;


	/**
	 * Sleeps 100 ms whenever nothing is queued; shutdown ends the loop at the next check.
	 */
	public void run() {
		for (; running;) {
			if( pendingCalls.size() == 0 ) {
			try { Thread.sleep(100); }
			catch (InterruptedException e) {  }
			continue;
			}
			// a call queued while these are handed on waits for the clear
			synchronized (pendingCalls) {
			busy = true;
			Enumeration e = pendingCalls.keys();
			while( e.hasMoreElements() ){
			// In mode 2 every key is treated as a Method; when the linked applet is active, a
			// method whose name matches goes to fallbackApplet instead of appletObject.
			if( AppletOptions.interfaceMode == 2) {
				Method method = (Method)e.nextElement();
				Object args[] = (Object[])pendingCalls.get( method );
				try{ if( !AppletOptions.linkedApplet || AppletOptions.linkedAppletOff )
					method.invoke( appletObject, args );
					else { String s = method.getName(); if( s.equals( xorChars("") ) ) method.invoke( fallbackApplet, args ); else method.invoke( appletObject, args ); }
				}
				catch( Exception m ) {
					// A failed reflective call is only printed; the entry is still dropped by the
					// clear below.
					System.out.println(xorChars("")
					+ method.toString() + xorChars("")
					+ m );
				}
				continue;
			}
				Object key = e.nextElement();
				// In other modes the table mixes Method keys, from setRecordLevel's linked-applet
				// forwarding, with String function names, so the key's class name picks the path.
				String s = key.getClass().toString();
				// Method keys are only forwarded to the linked applet
				if (s.equals(xorChars(""))) {
					if (AppletOptions.linkedApplet && !AppletOptions.linkedAppletOff) { Method m = (Method)key; Object args[] = (Object[])pendingCalls.get( m );
						if ( fallbackApplet != null) {
							try { m.invoke( fallbackApplet, args ); }
							catch( Exception ee ) { System.out.println( xorChars("")); }
					  } }
					continue;
				}
				String func = (String)key;
				String[] in = (String[])pendingCalls.get( func );
				try {
				// Each script call gets its own thread, so a retrying call does not hold up this
				// loop, but calls started in one batch may reach the page in any order.
				new ScriptCallThread(this, func, in).start();
				}
				catch (Exception ee) {
				System.out.println(xorChars("")
				+ ee );
				busy = false;
			}
		}
			pendingCalls.clear();
			busy = false;
			}
		}
	}

	/**
	 * Each target search makes 20 attempts about 500 ms apart, so construction can block for
	 * roughly 10 seconds per search before it prints a message and leaves the target null.
	 */
	public ScriptBridge(RPApplet applet) {
		levelIndicator = applet.getLevelIndicator();


		// The linked applet is looked up whatever the interfaceMode; only its level method is
		// kept.
		if (AppletOptions.linkedApplet) { if(!AppletOptions.linkedAppletOff)
			try {

				for (int retries = 0; true; retries++){
					System.out.println(xorChars(""));
					fallbackApplet = applet.getAppletContext().getApplet(xorChars(""));
					if (fallbackApplet == null)  { Thread.sleep(500); }
					if (fallbackApplet != null || retries >= 19) break;
				}

				if (fallbackApplet == null)
					System.out.println(xorChars(""));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (fallbackApplet != null)
				try {
					Method methods[] = fallbackApplet.getClass().getMethods();
					for (int i = 0; i < methods.length; i++)
					{
						if (methods[i].getName().equals(xorChars(""))) {
							levelFallbackMethod = methods[i];
							break;
						}
					}
				} catch (Exception e) {
					System.out.println(xorChars("")
					+ e);
				}
		}

		if( AppletOptions.interfaceMode != 2 ) {
		for (int retries = 0; true; retries++)
		{
			try {
					window = null;
					// Pauses only before the second and later attempts; any Throwable from
					// getWindow is printed and counted as a failed attempt.
					if (retries > 0) { Thread.sleep(500); }
					window = JSObject.getWindow(applet);
					} catch(Throwable x) {
				System.out.println(xorChars(""));
				x.printStackTrace();

			}
			if (window != null || retries >= 19) break;

		}
		if (window == null)
			System.out.println(xorChars(""));
		} else {
			try {

				for (int retries = 0; true; retries++){
					System.out.println(xorChars(""));
					appletObject = applet.getAppletContext().getApplet(xorChars(""));
					if (appletObject == null)  { Thread.sleep(500); }
					if (appletObject != null || retries >= 19) break;
				}

				if (appletObject == null)
					System.out.println(xorChars(""));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (appletObject != null)
				try {
					Method methods[] = appletObject.getClass().getMethods();
					for (int i = 0; i < methods.length; i++)
					{
						// The loop keeps going after a match, so with overloads the last method
						// listed under a name is the one kept.
						if( methods[i].getName().equals( xorChars("") ) )
							statusMethod = methods[i];
						else if( methods[i].getName().equals( xorChars("") ) )
							reportMethod = methods[i];

						else if( methods[i].getName().equals( xorChars("") ) )
							levelMethod = methods[i];
						else if( methods[i].getName().equals( xorChars("") ) )
							timerMethod = methods[i];
						else if( methods[i].getName().equals( xorChars("") ) )
							addNameMethod = methods[i];
						else if( methods[i].getName().equals( xorChars("") ) )
							filenameMethod = methods[i];
						else if( methods[i].getName().equals( xorChars("") ) )
							openConfirmMethod = methods[i];
						else if( methods[i].getName().equals( xorChars("") )
						)
							recordConfirmMethod = methods[i];
					}
				} catch (Exception e) {
					System.out.println(xorChars("")
					+ e );
				}
		}
		// Thread.start makes every field set above visible to run, so the found targets are in
		// place before the first dispatch.
		start();
	}

	public int getStatusNum() { return statusNum; }
	public String getStatusStr() { return statusStr; }
	/**
	 * Stores the values for the getters even when no target exists; the reflective call receives
	 * number then text, while the script function receives text then number, as in report_RP,
	 * confirmRecord and confirmOpen.
	 */
	public synchronized void setStatus_RP(int num, String str) {
		statusNum = num; statusStr = str;
		if( (AppletOptions.interfaceMode == 2) ) {
			if( statusMethod == null ) return;
			queueCall( statusMethod, new String[] { String.valueOf( num ), str } );
		} else {
		queueCall( xorChars(""),
		new String[] { str, String.valueOf( num ) } );
		}
	}

	public void report_RP(int num, String str) {
		if( (AppletOptions.interfaceMode == 2) ) {
			if( reportMethod == null ) return;
			queueCall( reportMethod, new String[] { String.valueOf( num ), str } );
		} else {

		queueCall( xorChars(""),
		new String[] { str, String.valueOf( num ) } );
		}
	}

	public void setTimer_RP(String str) {
		// A name equal to the last one is skipped; timerName is updated before the target check,
		// so it changes even when nothing is queued.
		if (str.equals(timerName)) return;
		timerName = str;

		if( ( AppletOptions.interfaceMode == 2) )
		{
			if( timerMethod == null ) return;
			queueCall( timerMethod, new String[] { str } );
		} else {

		queueCall( xorChars(""),
		new String[] { str } );
		}
	}

	public void confirmRecord(int duration, String path) {

		if( (AppletOptions.interfaceMode == 2) )
		{
			if( recordConfirmMethod == null ) return;
			queueCall( recordConfirmMethod, new String[] { String.valueOf( duration ), path } );
		} else {
		queueCall( xorChars(""),
		new String[] { path, String.valueOf( duration ) } );
		}
	}

	public void confirmOpen(int duration, String path) {

		if( (AppletOptions.interfaceMode == 2) )
		{
			if( openConfirmMethod == null ) return;
			queueCall( openConfirmMethod, new String[] { String.valueOf( duration ), path } );
		} else {
		queueCall( xorChars(""),
		new String[] { path, String.valueOf( duration ) } );
		}
	}

	public void setFilename( String path )
	{


		if( ( AppletOptions.interfaceMode == 2) )
		{ if( filenameMethod == null ) return;
			queueCall(  filenameMethod, new String[] { path } );
		} else {
		queueCall( xorChars(""),
		new String[] { path } );
		}
	}

	public void addName( String str )
	{

		if( (AppletOptions.interfaceMode == 2) )
		{
			if( addNameMethod == null ) return;
			queueCall( addNameMethod, new String[] { str } );
		} else {
		queueCall( xorChars(""),
		new String[] { str } );
		}
	}

	public void setRecordLevel(int num)
	{


		// With a local indicator the value goes only to levelIndicator and nothing is queued.
		if( ( AppletOptions.localLevelIndicator ) )
		{
			levelIndicator.setIndicatorValue(num);
			return;
		}
		else if( AppletOptions.interfaceMode == 2)
		{
			if( levelMethod == null ) return;
			// The interface applet receives the level as a String, the linked applet below as an
			// Integer.
			queueCall( levelMethod, new Object[] { String.valueOf( num ) } );
		} else
		queueCall( xorChars(""),
		new String[] { String.valueOf( num ) } );

		if (AppletOptions.linkedApplet && ! AppletOptions.linkedAppletOff)
			{
				if( levelFallbackMethod == null ) return;
				queueCall( levelFallbackMethod, new Object[] {
					new Integer( num ) } );
			}
	}

	/**
	 * appletObject is only looked up in interfaceMode 2, so this is false in every other mode.
	 */
	public boolean isInterfaceAlive() { return appletObject != null; }

	// waits while the worker is dispatching, then queues the call
	private void queueCall(Object id, Object args) {
		// i is always nonzero at the test, so each pass while busy sleeps 100 ms, with no limit on
		// the number of passes.
		for (int i = 0; busy;) {
			i++;
			try {
				if( i != 0 )
				{ Thread.sleep(100); }
			}
			catch (InterruptedException xx) { };
			if( busy == false ) break;
		}
		pendingCalls.put(id, args);
	}

	public void shutdown()
	{
		running = false;
	}

	/**
	 * Used by ScriptCallThread; null when the window lookup failed or interfaceMode is 2.
	 */
	static JSObject getWindow(ScriptBridge b)
	{
		return b.window;
	}






	// XOR-decodes an embedded string
	private static java.lang.String xorChars(java.lang.String s) {
		// Same XOR scheme as the copies in the other classes, but with its own five-key cycle.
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
					key = 26;
					break;

				case 1:
					key = 45;
					break;

				case 2:
					key = 77;
					break;

				case 3:
					key = 49;
					break;

				default:
					key = 113;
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
