package com.velbevik.view.poi;

import android.os.Message;

import com.velbevik.model.Poi;

/**
 * Actions on the point of interest shown by a page.
 */
public interface PoiActionListener {
    Poi getPoi();

    /**
     * The int is the share kind, such as 300 to 314 in AbstractPoiFragment.
     */
    void queueShare(int liked);

    void share(int liked);

    void handleRequest(int liked);

    void handleMessage(Message message);

    void saveResult(Integer resultCode, Integer resultOk, String result);
}
