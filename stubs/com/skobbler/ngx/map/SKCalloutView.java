/* Stand-in for the skobbler map SDK's callout bubble (see com.skobbler.ngx.SKCoordinate): a plain view. */
package com.skobbler.ngx.map;

import android.content.Context;
import android.widget.FrameLayout;

public class SKCalloutView extends FrameLayout {

	public SKCalloutView(Context context) {
		super(context);
	}
}
