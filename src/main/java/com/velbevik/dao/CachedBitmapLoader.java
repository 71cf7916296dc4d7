package com.velbevik.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.velbevik.model.PoiItem;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Bitmap-Loader für das Bildverzeichnis der App mit Downsampling, Speichern von URIs oder Bitmaps als JPEG,
 * und Löschen von Cache-Varianten.
 */
public final class CachedBitmapLoader implements BitmapLoader {

    private final int quality = 80;

    /**
     * Lädt das Bild aus dem Bildverzeichnis mit den übergebenen Ausgabemaßen.
     *
     * @param baseFilePath Bildname
     * @param context
     * @return <i>bmp</i>: <i>null</i> für Fehler!
     */
    public static Bitmap decodeSized(final String baseFilePath, final int REQUIRED_WIDTH, final int REQUIRED_HEIGHT, final Context context) {
        // Returns null on any failure, including a missing file.
        Bitmap b = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.outWidth = REQUIRED_WIDTH;
            o.outHeight = REQUIRED_HEIGHT;
            final String path = getCachePath(baseFilePath, context);
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            int sampleSize = 1;
            while (REQUIRED_WIDTH > 0 && REQUIRED_HEIGHT > 0
                    && o.outWidth / (sampleSize * 2) >= REQUIRED_WIDTH
                    && o.outHeight / (sampleSize * 2) >= REQUIRED_HEIGHT) {
                sampleSize *= 2;
            }
            o.inJustDecodeBounds = false;
            o.inSampleSize = sampleSize;
            b = BitmapFactory.decodeFile(path, o);
        } catch (Throwable t) {
            AppUtils.logException(t, false);
            b = null;
        }
        return b;
    }

    /**
     * Every load, save, check and delete in this class builds its path here: the active pictures
     * directory plus the result of MtripUtils.stripFileExtension. Names that differ only in what
     * is stripped therefore share one file.
     */
    public static String getCachePath(final String baseFilePath, final Context context) {
        String dirPath = StoragePaths.getInstance(context).getActivePicturesDir(context);
        return (dirPath + "/" + MtripUtils.stripFileExtension(baseFilePath));
    }

    /**
     * Lädt eine auf etwa 70px verkleinerte Vorschaugrafik.
     *
     * @param baseFilePath Bildname
     * @return NULL-Bitmap bei Fehler
     */
    public static Bitmap loadThumbnail(final String baseFilePath, final Context context) {
        return decodeSampled(baseFilePath, context);
    }

    /**
     * Decodiert ein Bitmap per Downsampling auf etwa 70px.
     *
     * @param baseFilePath Bildname
     * @param context
     * @return NULL-Bitmap bei Fehler oder das geladene Bitmap.
     */
    private static Bitmap decodeSampled(final String baseFilePath, final Context context) {
        Bitmap bitmap = null;
        final int THUMBNAIL_HEIGHT = 70;
        final int THUMBNAIL_WIDTH = 70;
        try {
            final String path = getCachePath(baseFilePath, context);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the dimensions and allocates no pixels. If the file cannot be decoded,
            // the sizes stay at or below zero, the factor stays 1 and the second decode returns
            // null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int inSampleSize = 1;
            // Example: a 1000x600 image gives 70/1000 = 0.07. Its log base 0.5 is about 3.84, so
            // the ceiling is 4 and inSampleSize is 16, giving about 62x37. The longer side
            // decides, so that side ends at 70px or less.
            if (options.outHeight > THUMBNAIL_HEIGHT || options.outWidth > THUMBNAIL_WIDTH) {
                // Exponent zur Basis 0.5 bis zur Zielgröße
                final double exponent = Math.ceil(Math.log(THUMBNAIL_HEIGHT / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5));
                // Verkleinerungsfaktor als Zweierpotenz
                inSampleSize = (int) Math.pow(2, exponent);
            }

            // Fresh options so inJustDecodeBounds is false again.
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);

        } catch (Throwable t) {
            AppUtils.logException(t, false);
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Liest das Bild von der übergebenen URI (halbe Auflösung) und speichert es per {@link #saveBitmap}.
     *
     * @return RC
     */
    public static boolean savePicture(final Uri pictureUri, final PoiItem item,
            final Context context, final boolean overrideInternal, final AttractionDao attractionDao, final boolean demoOnlyFlag) {
        InputStream impStrm = null;
        boolean mOK = false;
        try {
            impStrm = context.getContentResolver().openInputStream(pictureUri);
            if (impStrm == null) {
                return false;
            }

            // Nur die Bildgröße ermitteln
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(impStrm, null, options);

            // Verkleinert mit Puffer
            options.inTempStorage = new byte[16 * 1024];
            // The factor is fixed at 2 whatever size was measured, so each side is halved.
            options.inSampleSize = 2;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            options.inDither = true;

            // Der Stream ist gelesen und wird für das eigentliche Decodieren neu geöffnet
            if (impStrm != null) {
                impStrm.close();
            }

            // If this open returns null, decodeStream yields null and saveBitmap reports false.
            impStrm = context.getContentResolver().openInputStream(pictureUri);
            Bitmap bmpImgSrc = BitmapFactory.decodeStream(impStrm, null, options);

            MtripUtils.runGarbageCollection();
            if (impStrm != null) {
                impStrm.close();
            }

            MtripUtils.runGarbageCollection();

            // overrideInternal arrives as recycleSource, so true recycles the decoded bitmap once
            // it is written.
            mOK = saveBitmap(item, bmpImgSrc, overrideInternal, attractionDao, demoOnlyFlag, context);

        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        } finally {
            AppUtils2.closeQuietly(impStrm);
        }
        return mOK;
    }

    /**
     * Speichert das Bitmap als JPEG im Bildverzeichnis unter dem Namen des Eintrags
     * und meldet es anschließend an <i>attractionDao</i>.
     *
     * @return RC
     */
    public static boolean saveBitmap(final PoiItem item, final Bitmap bmpImgSrc, final boolean recycleSource, final AttractionDao attractionDao,
            final boolean demoOnlyFlag, final Context context) {
        // A missing or empty name returns false before any file is touched.
        if (item == null || item.name == null || item.name.length() <= 0 || bmpImgSrc == null) {
            return false;
        }

        boolean mok = false;
        FileOutputStream fos = null;
        try {
            // Overwrites any file of the same name. JPEG quality here is 50.
            fos = new FileOutputStream(new File(getCachePath(item.name, context)));
            bmpImgSrc.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.close();

            MtripUtils.runGarbageCollection();
            // Recycling must follow compress, because the pixels are unusable afterwards. Callers
            // passing true must not use the bitmap again.
            if (recycleSource && bmpImgSrc != null) {
                bmpImgSrc.recycle();
            }

            if (attractionDao != null) {
                // The picture is reported only after the file is written. An exception here leaves
                // the file on disk and returns false.
                attractionDao.savePicture(item, false, false, demoOnlyFlag);
            }
            fos.close();
            mok = true;
        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            AppUtils2.closeQuietly(fos);
            MtripUtils.runGarbageCollection();
        }
        return mok;
    }

    /**
     * Returns <b>true</b>, wenn das Bild im Datei-Cache ist.
     *
     * @param localFileName
     * @return RC (<b>true</b>: if state OK)
     */
    public static boolean isCached(final String localFileName, final Context context) {
        boolean rc = false;
        try {
            // Checks existence only, not whether the file decodes.
            rc = (((new File(getCachePath(localFileName, context))).exists()));

        } catch (Throwable t) {
            AppUtils.logException(t, false);
        }
        return rc;
    }

    /**
     * Löscht sowohl das Bild als auch die zugehörige Variante, je nachdem
     * ob <b>localFileName</b> mit <i>thb_</i> beginnt!
     *
     * @param localFileName Bildname
     * @return RC (Es wird immer <b>false</b> ausgegeben!)
     */
    public static boolean deleteVariants(final String localFileName, final Context context) {
        // Example: "thb_5.jpg" also deletes "local_5.jpg", and "local_5.jpg" also deletes
        // "thb_5.jpg". replace changes every occurrence, not just the prefix. A name with neither
        // prefix is deleted a second time, which succeeds since it is already gone.
        if (localFileName != null && !localFileName.trim().isEmpty()) {
            try {
                deleteFile(localFileName, context);
                if (localFileName.startsWith("thb_")) {
                    deleteFile(localFileName.replace("thb_", "local_"), context);
                } else {
                    deleteFile(localFileName.replace("local_", "thb_"), context);
                }
            } catch (Throwable t) {
                AppUtils.logException(t, false);
            }
        }
        return false;
    }

    private static boolean deleteFile(final String localFileName, final Context context) {
        boolean mok = false;
        try {
            File f = new File(getCachePath(localFileName, context));
            // A missing file counts as deleted.
            if (!f.exists()) {
                return true;
            }

            mok = f.delete();
        } catch (Throwable t) {
            AppUtils.logException(t, false);
        }
        return mok;
    }

    @Override
    public final Bitmap loadBitmap(String path, Context context) {
        Bitmap b = null;
        try {
            // Decodes at full resolution, without downsampling.
            b = BitmapFactory.decodeFile(getCachePath(path, context));
        } catch (Throwable t) {
            AppUtils.logException(t, false);
            b = null;
        }
        return b;
    }

}
