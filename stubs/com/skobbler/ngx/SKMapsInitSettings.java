/* Stand-in for the skobbler map SDK's start settings (see SKCoordinate): where its files are. */
package com.skobbler.ngx;

import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.navigation.SKAdvisorSettings;

public class SKMapsInitSettings {

	String mapResourcesPath;
	SKMapViewStyle mapStyle;
	String preinstalledMapsPath;
	int connectivityMode;
	String mapDetailLevel;
	private SKAdvisorSettings advisorSettings = new SKAdvisorSettings();

	public void setMapResourcesPaths(String mapResourcesPath, SKMapViewStyle mapStyle) {
		this.mapResourcesPath = mapResourcesPath;
		this.mapStyle = mapStyle;
	}

	public SKAdvisorSettings getAdvisorSettings() {
		return advisorSettings;
	}

	public void setAdvisorSettings(SKAdvisorSettings advisorSettings) {
		this.advisorSettings = advisorSettings;
	}

	public void setPreinstalledMapsPath(String preinstalledMapsPath) {
		this.preinstalledMapsPath = preinstalledMapsPath;
	}

	public String getPreinstalledMapsPath() {
		return preinstalledMapsPath;
	}

	public void setConnectivityMode(int connectivityMode) {
		this.connectivityMode = connectivityMode;
	}

	public void setMapDetailLevel(String mapDetailLevel) {
		this.mapDetailLevel = mapDetailLevel;
	}
}
