/*
 * Splits an ampersand-separated query read from a Scanner into URL-decoded NameValuePair entries
 * appended to the caller's list.
 */
package com.velbevik.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Scanner;

public final class QueryParser {

	public static void parseInto(List<NameValuePair> parameters, Scanner scanner, String encoding) {
		// Changes the delimiter of the caller's Scanner, and the change stays in effect after this
		// returns.
		scanner.useDelimiter("&");
		while (scanner.hasNext()) {
			String[] nameValue = scanner.next().split("=");
			// Example: "=" splits into nothing and "a=b=c" into three parts, and both are
			// rejected. "a" and "a=" each give one part, so their value is null.
			if (nameValue.length == 0 || nameValue.length > 2) {
				throw new IllegalArgumentException("bad parameter");
			}

			String name = decode(nameValue[0], encoding);
			String value = null;
			if (nameValue.length == 2) {
				value = decode(nameValue[1], encoding);
			}

			parameters.add(new NameValuePair(name, value));
		}
	}

	private static String decode(String content, String encoding) {
		try {
			// A null encoding falls back to ISO-8859-1; an unknown encoding name is rethrown as
			// IllegalArgumentException.
			return URLDecoder.decode(content, encoding != null ? encoding : "ISO-8859-1");
		} catch (UnsupportedEncodingException problem) {
			throw new IllegalArgumentException(problem);
		}
	}

}
