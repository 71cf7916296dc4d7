package com.velbevik.util;

/**
 * Collects the plain text of an HTML page: runs of white space become one space, and a line
 * break is never doubled.
 */
final class HtmlBuilder {
	private final StringBuilder text = new StringBuilder();

	void append(String words) {
		String flat = words.replaceAll("\\s+", " ");
		if (flat.startsWith(" ") && (text.length() == 0 || endsWithSpace())) {
			flat = flat.substring(1);
		}
		text.append(flat);
	}

	void newLine() {
		while (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
			text.setLength(text.length() - 1);
		}
		if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
			text.append('\n');
		}
	}

	private boolean endsWithSpace() {
		char last = text.charAt(text.length() - 1);
		return last == ' ' || last == '\n';
	}

	@Override
	public String toString() {
		return text.toString().trim();
	}
}
