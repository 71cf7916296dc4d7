/*
 * Plain mutable holder with public fields and no behaviour; prefix starts as an empty string and
 * every other field starts at the Java default.
 */
package com.velbevik.model;

public final class ItemDetails {

	public String title;
	 
	public String path;
	 
	public String mimeType;
	
	public int pageCount;
	
	public int pageIndex;
	
	public String prefix = "";
	
	public boolean cached;
	
	public int sortOrder;
}
