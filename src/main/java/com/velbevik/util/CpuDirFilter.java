package com.velbevik.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the "cpu0", "cpu1"... entries of /sys/devices/system/cpu, one a core.
 */
final class CpuDirFilter implements FileFilter {
	private static final Pattern CPU = Pattern.compile("cpu[0-9]+");

	@Override
	public boolean accept(File file) {
		return CPU.matcher(file.getName()).matches();
	}
}
