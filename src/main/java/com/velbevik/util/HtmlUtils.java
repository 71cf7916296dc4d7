package com.velbevik.util;

/**
 * Small pieces of HTML for the shared texts and the Html.fromHtml labels.
 */
public final class HtmlUtils {

	/** A link showing its own address. */
	public static String linkTag(String url) {
		return link(url, null);
	}

	public static String anchor(String url) {
		return link(url, null);
	}

	/** A link on label; a blank label shows the address. */
	public static String link(String url, String label) {
		return "<a href=\"" + url + "\">" + (AppUtils.isBlankString(label) ? url : label) + "</a>";
	}

	public static String bold(String text) {
		return "<b>" + text + "</b>";
	}

	public static String strongTag(String text) {
		return "<strong>" + text + "</strong>";
	}

	/** color as "#RRGGBB". */
	public static String colorText(String text, String color) {
		return "<font color=\"" + color + "\">" + text + "</font>";
	}
}
