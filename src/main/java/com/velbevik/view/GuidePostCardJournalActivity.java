package com.velbevik.view;

/**
 * A postcard of a journal picture.
 */
public class GuidePostCardJournalActivity extends GuidePostCardActivity {

	@Override
	protected final boolean isJournalPicture() {
		return true;
	}
}
