/*
 * Lets the hosting screen own the selected subject ids and the show-all flag.
 */
package com.velbevik.view.fragment.dialog;

import java.util.ArrayList;

public interface CheckInModeHost
{
	ArrayList< Integer > getSelectedIds();
	boolean isShowAll();
	void setShowAll( boolean showAll );
}
