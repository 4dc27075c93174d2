package netscape.javascript;

import java.applet.Applet;

// Stand-in for the browser's JavaScript window of the applet's page, which
// doesn't exist outside a browser: each call of a script function prints one
// line, "page: name(arg, ...)".
public class JSObject
{
	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String name, Object[] args) {
		StringBuffer line = new StringBuffer("page: ").append(name).append('(');
		for (int i = 0; args != null && i < args.length; i++)
			line.append(i == 0 ? "" : ", ").append(args[i]);
		System.out.println(line.append(')'));
		// Always null here, not the script function's result.
		return null;
	}
}
