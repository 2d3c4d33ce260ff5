package andr.utils;

/**
 * 字节转换
 */
public class Codeutil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Two uppercase hex digits per byte, no prefix or separator, for example {0x04, 0xA1} gives
	 * "04A1". A null or empty array gives "".
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null)
			return "";
		StringBuilder buf = new StringBuilder(src.length * 2);
		for (byte b : src) {
			buf.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return buf.toString();
	}
}
