/*
 * Stand-in for a setting of the map library, under the name that the app's code gives it (the
 * library is not served): one switch that the app turns on before it shows maps.
 */
package org.mapsforge.b.a;

public final class a_2 {

	private static final a_2 INSTANCE = new a_2();

	private boolean enabled;

	public static a_2 b() {
		return INSTANCE;
	}

	public void a(boolean enabled) {
		this.enabled = enabled;
	}
}
