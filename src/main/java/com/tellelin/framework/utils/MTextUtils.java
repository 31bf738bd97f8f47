/*
 * Text measurement helper that counts length in words, where an ASCII character is half a word.
 */
package com.tellelin.framework.utils;

public class MTextUtils {

	/**
	 * Length in words: a Chinese (non-ASCII) character is one word, two ASCII characters make
	 * one, rounded up.
	 */
	public static int wordsLength(String text) {
		int half = 0;
		for (int i = 0; i < text.length(); i++) {
			// Counts in half-words: 1 for a char below 128 and 2 for any other.
			half += text.charAt(i) < 128 ? 1 : 2;
		}
		// Example: "ab" plus one Chinese character is 1+1+2 = 4 halves, or 2 words; "abc" is 3
		// halves, rounded up to 2.
		return (half + 1) / 2;
	}
}
