package com.velbevik.view;

import android.view.View;

/**
 * A subject chip above the around lists: a tap shows that subject's page.
 */
final class SubjectClickListener implements View.OnClickListener {
	final AbstractGuideAroundActivity activity;
	/** The subject of the chip. */
	final int subjectId;
	/** The page of the subject in the pager. */
	final int page;

	SubjectClickListener(AbstractGuideAroundActivity activity, int subjectId, int page) {
		this.activity = activity;
		this.subjectId = subjectId;
		this.page = page;
	}

	@Override
	public final void onClick(View view) {
		if (!activity.isFinishing() && activity.viewPager != null)
			activity.viewPager.setCurrentItem(page);
	}
}
