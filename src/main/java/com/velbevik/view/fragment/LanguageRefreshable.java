/*
 * Implemented by hosts that SettingsGeneralFragment notifies after changing the language.
 */
package com.velbevik.view.fragment;

public interface LanguageRefreshable {
	public void refresh();
}
