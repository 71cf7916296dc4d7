package com.velbevik.view.document;

/**
 * A travel document to show: its title, its kind (1 picture, 3 pdf, 4 text), where it was
 * fetched from and where it is stored (path + "/" + fileName).
 */
public final class DocumentInfo {

	public String title;
	public int type;
	public String fileName;
	public String url;
	public String path;
}
