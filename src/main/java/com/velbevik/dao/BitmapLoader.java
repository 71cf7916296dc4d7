package com.velbevik.dao;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Lädt ein Bitmap anhand eines Bildnamens.
 */
public interface BitmapLoader {

    /**
     * Lädt Bitmap für den gegebenen Bildnamen.
     * @param path Bildname
     * @param context Android Context
     * @return Bitmap oder null bei Fehler
     */
    Bitmap loadBitmap(String path, Context context);

}
