/* Stand-in for the skobbler map SDK's spoken advice settings (see com.skobbler.ngx.SKCoordinate). */
package com.skobbler.ngx.navigation;

public class SKAdvisorSettings {

	/**
	 * Only English is defined here; the SDK's enum offers more languages.
	 */
	public enum SKAdvisorLanguage {
		LANGUAGE_EN
	}

	String advisorConfigPath;
	String resourcePath;
	SKAdvisorLanguage language;
	String advisorVoice;

	public void setAdvisorConfigPath(String advisorConfigPath) {
		this.advisorConfigPath = advisorConfigPath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public void setLanguage(SKAdvisorLanguage language) {
		this.language = language;
	}

	public void setAdvisorVoice(String advisorVoice) {
		this.advisorVoice = advisorVoice;
	}
}
