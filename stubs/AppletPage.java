import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

// Stand-in for the browser page that hosts the applet. `java AppletPage
// name=value ...` gives the applet these PARAMs, an AppletStub and an
// AppletContext, shows it in a window and calls init() and start(). Then it
// reads the page's script from standard input, one call a line:
//     METHOD arg ...        (null stands for null, "" for an empty string)
// calls that public method of the applet and prints what it returns. At the
// end of the input it calls stop() and destroy() and closes the window.
public class AppletPage implements InvocationHandler
{
	private final Applet applet;
	private final Hashtable params = new Hashtable();

	private AppletPage(Applet applet, String[] args) {
		this.applet = applet;
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
	}

	public static void main(String[] args) throws Exception {
		Applet applet = open(new RPApplet(), args);
		BufferedReader script = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = script.readLine()) != null;)
			if (line.trim().length() > 0)
				System.out.println(call(applet, line.trim().split("\\s+")));
		applet.stop();
		applet.destroy();
		((Frame) applet.getParent()).dispose();
	}

	// gives the applet its PARAMs, stub and context, shows it and starts it
	static Applet open(Applet applet, String[] params) {
		applet.setStub((AppletStub) Proxy.newProxyInstance(AppletPage.class.getClassLoader(),
				new Class[] { AppletStub.class, AppletContext.class }, new AppletPage(applet, params)));
		Frame frame = new Frame("AppletPage");
		frame.add(applet);
		frame.setSize(400, 200);
		frame.setVisible(true);
		applet.init();
		applet.start();
		frame.validate();
		return applet;
	}

	// one line of the page's script
	private static String call(Applet applet, String[] words) {
		Object[] args = new Object[words.length - 1];
		for (int i = 0; i < args.length; i++)
			args[i] = words[i + 1].equals("null") ? null : words[i + 1].equals("\"\"") ? "" : words[i + 1];
		Method[] methods = applet.getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
			if (methods[i].getName().equals(words[0]) && methods[i].getParameterTypes().length == args.length)
				try {
					return words[0] + " returned " + methods[i].invoke(applet, args);
				}
				catch (InvocationTargetException e) {
					return words[0] + " threw " + e.getCause();
				}
				catch (Exception e) {
					return words[0] + ": " + e;
				}
		return words[0] + ": no such method of the applet";
	}

	// the stub's and the context's methods that the applet calls
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("getParameter"))
			return params.get(args[0]);
		if (name.equals("getAppletContext"))
			return proxy;
		if (name.equals("getApplet"))
			return args[0].equals(params.get("name")) ? applet : null;
		// isActive always answers true here. In a browser it answers true only from just before
		// start() until just before stop().
		if (name.equals("isActive"))
			return Boolean.TRUE;
		// Any other stub or context method, such as getCodeBase or getDocumentBase, gives null
		// here, where a browser gives real values.
		return null;
	}
}
