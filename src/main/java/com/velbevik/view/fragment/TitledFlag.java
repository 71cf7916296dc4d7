/*
 * A plain mutable holder that pairs a title and a description with a selection flag that starts
 * false.
 */
package com.velbevik.view.fragment;

public final class TitledFlag
{
	public String title;
	public String description;
	public boolean selected = false;
}
