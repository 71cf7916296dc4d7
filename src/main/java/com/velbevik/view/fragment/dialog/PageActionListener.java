/*
 * Callbacks for selecting, acting on and closing a page, keyed by integer ids.
 */
package com.velbevik.view.fragment.dialog;

public interface PageActionListener {
    public void onPageSelected(int itemId, String data);

    public void onPageAction(int actionId, String data);

    public void onPageClosed(int actionId);
}
