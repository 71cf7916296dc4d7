/* Stand-in for the skobbler map SDK's map style (see com.skobbler.ngx.SKCoordinate): the style file. */
package com.skobbler.ngx.map;

public class SKMapViewStyle {

	final String resourceFolderPath;
	final String styleFileName;

	public SKMapViewStyle(String resourceFolderPath, String styleFileName) {
		this.resourceFolderPath = resourceFolderPath;
		this.styleFileName = styleFileName;
	}
}
