package com.renvonia;

/**
 * Helpers for mixed Hebrew, Latin and digit text.
 */
public class SearchString {

	/** Set on old devices that mirror a whole RTL line, digits included. **/
	public static boolean sDoReverse;

	/**
	 * Reverses every run of digits when sDoReverse is set, so numbers read right on those devices.
	 * For example "עד- 2010" becomes "עד- 0102".
	 */
	public static String reverseDigits(String str) {
		if (!sDoReverse || str == null) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch >= '0' && ch <= '9') {
				digits.append(ch);
			} else {
				// A non-digit first flushes the pending digit run, reversed, then itself, so
				// everything else keeps its order.
				sb.append(digits.reverse()).append(ch);
				digits.setLength(0);
			}
		}
		// Flushes a run that ends the string. For example, "2010" alone gives "0102".
		sb.append(digits.reverse());
		return sb.toString();
	}

	public static boolean hasHebLetters(String str) {
		return RenvoNiaApp.hasHebChars(str);
	}

	public static boolean startsWithDigits(String str) {
		return str != null && str.length() > 0 && str.charAt(0) >= '0' && str.charAt(0) <= '9';
	}

	public static boolean startsWithEnglish(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		char ch = str.charAt(0);
		// Only ASCII letters count. Accented Latin letters give false.
		return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
	}

	/**
	 * Splits text such as "120 מ\"ר" into {"120", " מ\"ר"}. Throws when the text does not start
	 * with a digit; the caller then keeps the whole text.
	 */
	public static String[] splitDigitsStartText(String str) {
		int i = 0;
		// An empty string leaves i at 0 and so throws as well. A null string throws from length().
		while (i < str.length() && str.charAt(i) >= '0' && str.charAt(i) <= '9') {
			i++;
		}
		if (i == 0) {
			throw new IllegalArgumentException("no leading digits: " + str);
		}
		return new String[] { str.substring(0, i), str.substring(i) };
	}
}
