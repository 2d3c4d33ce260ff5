package andr.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {

	/**
	 * Hashes the UTF-8 bytes of str and returns 32 lowercase hex characters. A null str is hashed
	 * as the empty string.
	 */
	public static String getMD5(String str) {
		if (str == null)
			str = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			return Codeutil.bytesToHexString(digest).toLowerCase();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present on Android, so this is not expected.
			throw new IllegalStateException(e);
		}
	}
}
