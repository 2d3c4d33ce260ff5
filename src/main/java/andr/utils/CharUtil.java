package andr.utils;

/**
 * 打印排版
 */
public class CharUtil {

	/**
	 * Pads str with spaces, or cuts it, to exactly width printer columns. An ASCII char takes one
	 * column and any other char (CJK) takes two, as on a 32-column ticket printer. A wide char that
	 * would overflow the last column is dropped and a space fills that column.
	 */
	public static String getFixedString(String str, int width) {
		if (str == null)
			str = "";
		StringBuilder buf = new StringBuilder();
		int used = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			int w = c < 0x80 ? 1 : 2;
			if (used + w > width)
				break;
			buf.append(c);
			used += w;
		}
		for (; used < width; used++) {
			buf.append(' ');
		}
		return buf.toString();
	}
}
