/* Stand-in for a search result of the skobbler map SDK (see com.skobbler.ngx.SKCoordinate): its id. */
package com.skobbler.ngx.search;

public class SKSearchResult {

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
