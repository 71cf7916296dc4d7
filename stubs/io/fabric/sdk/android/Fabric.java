/* Stand-in for Fabric (not served): it keeps the kits that the app starts. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Fabric {

	private static Fabric singleton;

	private final List<Object> kits;

	private Fabric(List<Object> kits) {
		this.kits = kits;
	}

	public static synchronized Fabric with(Context context, Object... kits) {
		if (singleton == null) {
			singleton = new Fabric(Arrays.asList(kits));
		}
		return singleton;
	}
}
