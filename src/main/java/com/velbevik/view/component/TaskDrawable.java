/*
 * Transparent placeholder set on an ImageView while its download is pending, so later requests can
 * find that task through getDrawable. The weak reference means the drawable alone does not keep
 * the task alive.
 */
package com.velbevik.view.component;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

final class TaskDrawable extends ColorDrawable {
    private final WeakReference<BitmapDownloadTask> taskRef;

    public TaskDrawable(BitmapDownloadTask task) {
        super(Color.TRANSPARENT);
	    this.taskRef = new WeakReference<BitmapDownloadTask>(task);
    }

    public final BitmapDownloadTask getTask() {
        return taskRef.get();
    }
}
