/*
 * Plain holder for a journal's name and counts; linkCount decides which settings appear.
 */
package com.velbevik.view.fragment.journal;

public final class JournalInfo {
	public String name;
	public int linkCount;
	public int sharedCount;
}
