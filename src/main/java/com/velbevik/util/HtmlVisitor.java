package com.velbevik.util;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

/**
 * Walks an HTML page into an HtmlBuilder: the text of its nodes, a line for each break, block
 * and list item.
 */
final class HtmlVisitor implements NodeVisitor {
	private final HtmlBuilder builder;

	HtmlVisitor(HtmlBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void head(Node node, int depth) {
		if (node instanceof TextNode) {
			builder.append(((TextNode) node).text());
		} else if (node instanceof Element && "br".equals(((Element) node).normalName())) {
			builder.newLine();
		}
	}

	@Override
	public void tail(Node node, int depth) {
		if (node instanceof Element && ((Element) node).isBlock()) {
			builder.newLine();
		}
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
