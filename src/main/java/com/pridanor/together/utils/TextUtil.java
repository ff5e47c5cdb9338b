package com.pridanor.together.utils;

public class TextUtil {
	/**
	 * Returns true if the given character is NUL or a character allowed by the XML 1.0 spec.
	 */
	private static boolean isXmlChar(char c) {
		return (c == 0x0 || c == 0x9 || c == 0xa || c == 0xd || (c >= 0x20 && c <= 0xd7ff) || (c >= 0xe000 && c <= 0xfffd) || (c >=
				0x10000 && c <= 0x10ffff));
	}

	/**
	 * Returns true if the given string contains at least one character accepted by isXmlChar or
	 * one supplementary character (a surrogate pair, such as an emoji).
	 */
	public static boolean containsXmlChar(String text) {
		// Null or empty text returns false; one accepted character anywhere returns true, so only
		// text made entirely of rejected characters fails.
		if(text!=null&&!text.equals("")){
			int N = text.length();
			if(N>0){
				for (int i = 0; i < N; i++) {
					if (isXmlChar(text.charAt(i)) || Character.isSupplementaryCodePoint(text.codePointAt(i)))
						return true;
				}
			}
		}
		return false;
	}

}
