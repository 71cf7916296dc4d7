/* Stand-in for the skobbler map SDK's map events listener (see com.skobbler.ngx.SKCoordinate): no map event ever comes here. */
package com.skobbler.ngx.map;

public interface SKMapSurfaceListener {
}
