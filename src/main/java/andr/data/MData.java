/*
 * Holds the server endpoint URLs as static state, built from one base address when the class
 * loads.
 */
package andr.data;

public class MData {
	public static final boolean DEFAULT = true;

	public static String HttpIP =  null;
	public static String HttpUpdate = null;
	public static String HttpAdImg = null;
	public static String HttpMall = null;

	static {
		// The system property "server" (e.g. -Dserver=http://127.0.0.1:8080) points the app at another host.
		String IP = System.getProperty("server", "http://203.0.113.10:8080");
		HttpIP = IP + "/system/systemService";
		HttpUpdate = IP + "/update/jxc";
		HttpAdImg = IP + "/update/jxc/";
		HttpMall = IP + "/mall/paylink";
	}

	/**
	 * Ignores null or empty input and keeps the current values. Otherwise it rebases only HttpIP
	 * and HttpMall, so HttpUpdate and HttpAdImg stay on the startup host. Always returns true.
	 */
	public static boolean InitIP(String IP) {
		if (IP != null && !IP.equals("")) {
			HttpIP = IP + "/system/systemService";
			HttpMall = IP + "/mall/paylink";
		}
		return true;
	}

}
