/*
 * Callback contract that PhotoImportTask uses to report start and result and to reach the
 * database, context and cancel state.
 */
package com.velbevik.task;

import android.content.Context;

import com.velbevik.dao.AttractionDao;

public interface ImportListener {
	void onImportStarted(final int requestCode);
	
	void onImportFinished(final Integer requestCode, final Integer result, final String sessionId);
	
	AttractionDao getDatabase();
	
	boolean isCancelled();
	
	Context getContext();
}
