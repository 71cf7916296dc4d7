/*
 * Stand-in for the skobbler map SDK's offline package manager (see com.skobbler.ngx.SKCoordinate).
 * The installed packages are the files in the folder of preinstalled maps that the SDK was
 * started with, each named after its file up to the first dot.
 */
package com.skobbler.ngx.packages;

import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SKPackageManager {

	private static final SKPackageManager INSTANCE = new SKPackageManager();

	public static SKPackageManager getInstance() {
		return INSTANCE;
	}

	private static File[] packageFiles() {
		SKMapsInitSettings settings = SKMaps.getInstance().getMapInitSettings();
		File[] files = settings == null || settings.getPreinstalledMapsPath() == null ? null
				: new File(settings.getPreinstalledMapsPath()).listFiles();
		return files != null ? files : new File[0];
	}

	private static String packageName(File file) {
		String name = file.getName();
		int dot = name.indexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public SKPackage[] getInstalledPackages() {
		List<SKPackage> packages = new ArrayList<SKPackage>();
		for (File file : packageFiles()) {
			packages.add(new SKPackage(packageName(file)));
		}
		return packages.toArray(new SKPackage[packages.size()]);
	}

	public boolean deleteOfflinePackage(String name) {
		boolean deleted = false;
		for (File file : packageFiles()) {
			if (packageName(file).equalsIgnoreCase(name)) {
				deleted |= file.delete();
			}
		}
		return deleted;
	}
}
