/*
 * Null-tolerant helpers for empty and blank checks, trimming and splitting at any of a set of
 * separator characters.
 */
package com.brarolia.rpc.core.common;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers. All of them accept null.
 */
public class StringUtils {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * True for null, "" or whitespace only.
	 */
	public static boolean isBlank(String str) {
		// trim() removes every char up to and including a space, so tabs and newlines count as
		// blank.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Null stays null.
	 */
	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	public static String[] split(String str, String separatorChars) {
		// With max -1, max - 1 is -2, which never equals a list size, so the split has no limit.
		return split(str, separatorChars, -1);
	}

	/**
	 * Splits at any of the characters in separatorChars. Adjacent separators count as one, so no
	 * empty tokens are returned. When max is positive, at most max tokens are returned and the
	 * last one keeps the rest of the string. Null gives null.
	 */
	public static String[] split(String str, String separatorChars, int max) {
		if (str == null) {
			return null;
		}
		List<String> tokens = new ArrayList<String>();
		// -1 means the scan is not inside a token.
		int start = -1;
		int i = 0;
		for (; i < str.length(); i++) {
			if (separatorChars.indexOf(str.charAt(i)) >= 0) {
				if (start >= 0) {
					tokens.add(str.substring(start, i));
					start = -1;
				}
			} else if (start < 0) {
				start = i;
				// Reached at the start of the max-th token. For example, "a,,b,c" split at ","
				// with max 2 starts "b" at index 3 while holding one token, so "b,c" becomes the
				// last token.
				if (tokens.size() == max - 1) {
					// Moving i to the end makes the substring below run to the end of the string.
					i = str.length();
					break;
				}
			}
		}
		if (start >= 0) {
			tokens.add(str.substring(start, i));
		}
		return tokens.toArray(new String[tokens.size()]);
	}
}
