/* Stand-in for the skobbler map SDK's map update listener (see com.skobbler.ngx.SKCoordinate): no map update ever comes here. */
package com.skobbler.ngx.versioning;

public interface SKMapUpdateListener {
}
