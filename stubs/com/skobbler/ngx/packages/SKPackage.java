/* Stand-in for an offline map package of the skobbler map SDK (see com.skobbler.ngx.SKCoordinate). */
package com.skobbler.ngx.packages;

public class SKPackage {

	private final String name;

	SKPackage(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
