package com.example.earlylanguage.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplitStringUtil {
	// 拆分字符串
	public static List<String> splitString(String content, String delimiter) {
		// A null content gives an empty list. Every character in delimiter separates, and empty
		// pieces are dropped, so "a,,b" with "," gives [a, b].
		ArrayList<String> list = new ArrayList<String>();
		if (content != null) {
			StringTokenizer st = new StringTokenizer(content, delimiter);
			while (st.hasMoreElements()) {
				String aString = st.nextToken();
				list.add(aString);
			}
		}

		return list;
	}

	public static String removeDelimiters(String content, String delimiter) {
		// Removes every delimiter character from content, e.g. "a-b c" with "- " gives "abc".
		// Content must not be null.
		StringBuffer sBuffer = new StringBuffer();
		StringTokenizer st = new StringTokenizer(content, delimiter);
		while (st.hasMoreElements()) {
			String aString = st.nextToken();
			sBuffer.append(aString);
		}

		return sBuffer.toString();
	}

	/**
	 * @param reg
	 *            表达式
	 * @param str
	 *            字符串
	 */
	public static String matchResult(String reg, String str) {
		// For a reg without groups, the result is all matches joined in order, e.g. "\\d" on
		// "a1b2" gives "12"; with groups, each match's groups, e.g. "(\\d)x" on "1x2x" gives "12".
		Pattern p = Pattern.compile(reg);
		StringBuilder sb = new StringBuilder();
		Matcher m = p.matcher(str);
		while (m.find()) {
			for (int i = Math.min(1, m.groupCount()); i <= m.groupCount(); i++) {
				sb.append(m.group(i));
			}
		}
		return sb.toString();
	}
}
