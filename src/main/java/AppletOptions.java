// The page's choices, read from the applet's PARAMs in RPApplet.init()
class AppletOptions
{
	// 2: the page is another applet; any other value: the page's JavaScript
	static int interfaceMode = 0;

	// a linked applet also gets the level, unless it is switched off
	static boolean linkedApplet = false;
	/**
	 * RPApplet.init() reads a PARAM into linkedApplet but not into this flag.
	 */
	static boolean linkedAppletOff = false;

	// the applet draws the level itself instead of handing it to the page
	static boolean localLevelIndicator = false;
}
