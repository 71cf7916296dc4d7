/*
 * Dismisses an AlertDialogFragment whenever any message reaches this handler. The weak reference
 * lets the fragment be collected meanwhile, and a cleared reference turns the message into a
 * no-op.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class DismissHandler extends Handler {

    private final WeakReference<AlertDialogFragment> owner;

    public DismissHandler(AlertDialogFragment alertDialogFragment) {
        owner = new WeakReference<AlertDialogFragment>(alertDialogFragment);
    }

    @Override
    public void handleMessage(final Message msg) {
        AlertDialogFragment thiz = owner.get();
        if (thiz != null) {
            thiz.dismiss();
        }
    }
}
