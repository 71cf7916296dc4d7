/*
 * Callback through which the guide dialog's buttons report an integer action code.
 */
package com.velbevik.view.fragment.dialog;

public abstract interface GuideActionListener {
    public abstract void onGuideAction(int action);
}
