/* Stand-in for the skobbler map SDK's texture listener (see SKCoordinate). */
package com.skobbler.ngx;

public interface SKPrepareMapTextureListener {
	void onMapTexturesPrepared(boolean prepared);
}
