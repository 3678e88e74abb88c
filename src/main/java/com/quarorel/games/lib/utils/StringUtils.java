/*
 * Provides a null-safe emptiness check for strings, in which text made only of whitespace counts
 * as not empty.
 */
package com.quarorel.games.lib.utils;

/**
 * String helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * @return true when s is neither null nor of length 0
	 */
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
