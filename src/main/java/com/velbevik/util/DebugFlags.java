package com.velbevik.util;

import android.graphics.Color;

import com.velbevik.model.ExpansionFile;

/**
 * Build switches. All the debug aids are off in this build, and no guide data ships in APK
 * expansion files (it is bundled in the assets).
 */
public final class DebugFlags {
	public static final boolean DEBUG = false;
	public static final boolean enabled = false;
	public static final boolean debugEnabled = false;
	public static final boolean debugBackgroundEnabled = false;
	public static final boolean useBackgroundColor = false;
	public static final boolean stripeRows = false;

	public static final int debugBackgroundColor = Color.YELLOW;
	public static final int backgroundColor = Color.CYAN;

	public static final ExpansionFile[] expansionFiles = new ExpansionFile[0];
}
