package com.velbevik.view;

import com.velbevik.model.LocalizedTitle;

import java.util.Comparator;

/**
 * Orders the guide list: the "Your guides" header, the unlocked guides, the "Available guides"
 * header, then the locked ones; the guides of each part by title, ignoring case. A header is the
 * entry with only isLoaded (yours) or only isDownloaded (available) set.
 */
public final class GuideComparator implements Comparator<LocalizedTitle> {

	@Override
	public int compare(LocalizedTitle a, LocalizedTitle b) {
		final int byPart = Integer.compare(part(a), part(b));
		if (byPart != 0)
			return byPart;
		final int byHeader = Boolean.compare(!isHeader(a), !isHeader(b));
		if (byHeader != 0)
			return byHeader;
		return title(a).compareToIgnoreCase(title(b));
	}

	private static boolean isHeader(LocalizedTitle t) {
		return t.isLoaded != t.isDownloaded;
	}

	/** 0 for the unlocked guides and their header, 1 for the others. */
	private static int part(LocalizedTitle t) {
		if (isHeader(t))
			return t.isLoaded ? 0 : 1;
		return t.isUnlocked ? 0 : 1;
	}

	private static String title(LocalizedTitle t) {
		return t.localizedTitle != null ? t.localizedTitle : (t.simpleName != null ? t.simpleName : "");
	}
}
