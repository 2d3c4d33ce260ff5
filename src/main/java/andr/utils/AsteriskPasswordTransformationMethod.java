/*
 * Masks password text by wrapping the source in a sequence that keeps its length but reports '*'
 * for every character. Because the length is kept, cursor and selection positions in the field
 * still line up with the real text.
 */
package andr.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 用 * 号隐藏文字
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return new AsteriskSequence(source);
	}

	/**
	 * Same length as the source, every char shown as '*'.
	 */
	private static class AsteriskSequence implements CharSequence {
		private final CharSequence source;

		AsteriskSequence(CharSequence source) {
			this.source = source;
		}

		@Override
		public int length() {
			return source.length();
		}

		@Override
		public char charAt(int index) {
			return '*';
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			// Slices the real source rather than counting asterisks, so a sub-range keeps exactly
			// the length end minus start.
			return new AsteriskSequence(source.subSequence(start, end));
		}

		@Override
		public String toString() {
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < length(); i++) {
				buf.append('*');
			}
			return buf.toString();
		}
	}
}
