package andr.data;

public class MData {
	public static final boolean DEFAULT = true;

	public static String HttpIP =  null;
	public static String HttpUpdate = null;
	public static String HttpAdImg = null;
	public static String HttpMall = null;

	static {
		String IP = "http://203.0.113.10:8080";
		HttpIP = IP + "/system/systemService";
		HttpUpdate = IP + "/update/jxc";
		HttpAdImg = IP + "/update/jxc/";
		HttpMall = IP + "/mall/paylink";
	}

	/**
	 * A null or empty IP leaves the defaults in place. HttpUpdate and HttpAdImg are never rebased.
	 * The result is always true.
	 */
	public static boolean InitIP(String IP) {
		if (IP != null && !IP.equals("")) {
			HttpIP = IP + "/system/systemService";
			HttpMall = IP + "/mall/paylink";
		}
		return true;
	}

}
