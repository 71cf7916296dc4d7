/*
 * Static helpers for an Android app: text and URL checks, pixel scaling, bitmap downscaling and
 * copying, mapping a content URI to a file path, probes for device features, storage and network,
 * HTTP text fetches, and intent launches. Many methods catch their own exceptions, pass them to
 * logException with report false, and return a fallback such as null, 0, false, "" or an empty map
 * instead of throwing. The only shared state is the cached install id and the public retryDelays
 * array. scaleDpToPx and scalePx read the density from the AppPreferences singleton when it
 * exists. A later block forwards to the earlier methods under the names callers use, and a run of
 * empty methods does nothing when called.
 */
package com.velbevik.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.crash.reporting.ErrorHandler;
import com.velbevik.GuideNavigator;
import com.velbevik.location.LocationProvider;
import com.velbevik.dao.AttractionDao;
import com.velbevik.view.AbstractMainMtripActivity;
import com.reor_global.barbados.guide.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {
    /**
     * Per-process cache for getInstallId. Once it is set, later calls return it without reading
     * preferences again, even if the stored value changes.
     */
    private static String installId;

    /**
     * Public, mutable and shared: a write to an element changes what every reader sees. As built,
     * the first entry is 0 and the other four are 200.
     */
    public static long[] retryDelays = new long[]{0, 200, 200, 200, 200};

    /**
     * Gives a view an empty 0 by 0 LayoutParams only when it has none, so code that reads
     * getLayoutParams afterwards gets a non-null object. Existing params are left untouched, and a
     * null view is ignored.
     */
    public static void ensureLayoutParams(View view) {
        if (view != null && view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }
    }

    /**
     * Splits the text after the last '?' on '&' and then each piece on '='. Only pieces with
     * exactly one key and one value are kept, and they are stored as written, with no decoding.
     * For "a?x=1&y=2" the map is {x=1, y=2}. "k=" and "k=v=w" are dropped, and for "a?p=1?q=2"
     * only q=2 survives. A null url throws inside the try, so the result is an empty map.
     */
    public static HashMap<String, String> parseQueryParams(String url) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            int lastIndexOf = url.lastIndexOf("?");
            // Skips a '?' that is missing or is the last character, which leaves nothing to parse.
            if (lastIndexOf >= 0 && lastIndexOf + 1 < url.length()) {
                String substring = url.substring(lastIndexOf + 1, url.length());
                String[] pairs = substring.split("&");
                for (String pair : pairs) {
                    String[] keyValue = pair.split("=");
                    if (keyValue != null && keyValue.length == 2) {
                        hashMap.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        } catch (Exception e) {
            logException(e, false);
        }
        return hashMap;
    }

    /**
     * Forwards to ErrorHandler only when report is true, the throwable is non-null and the
     * MtripUtils gate returns false. Anything thrown while reporting is swallowed, so callers can
     * use this freely inside their own catch blocks.
     */
    public static void logException(Throwable throwable, boolean report) {
        try {
            if (report && !MtripUtils.isPastDecember2018() && throwable != null) {
                ErrorHandler.report(throwable);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The authority is the package name plus ".provider", so it must match the FileProvider entry
     * declared for the app. A null context gives null.
     */
    public static Uri getFileUri(Context context, File file) {
        return context == null ? null : FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Adding 0.5 before truncating rounds positive results to the nearest pixel. For example, 10
     * dp at density 1.5 gives 15.5, which becomes 15.
     */
    public static int dpToPx(int i, DisplayMetrics displayMetrics) {
        return (int) ((((float) i) * displayMetrics.density) + 0.5f);
    }

    /**
     * Without an AppPreferences instance the dp value is only truncated, with no scaling, so 2.7
     * becomes 2.
     */
    public static int scaleDpToPx(float dp) {
        return AppPreferences.getInstance(null) == null ? (int) dp : (int) ((AppPreferences.getInstance(null).density * dp) + 0.5f);
    }

    /**
     * Same rule as scaleDpToPx for an int. With no AppPreferences instance the input comes back
     * unchanged.
     */
    public static int scalePx(int i) {
        return AppPreferences.getInstance(null) == null ? i : (int) ((((float) i) * AppPreferences.getInstance(null).density) + 0.5f);
    }

    /**
     * Blank input, including the text "null", and input that Color.parseColor rejects both give 0.
     */
    public static int parseColorOrZero(String color) {
        int i = 0;
        try {
            if (!isBlankString(color)) {
                i = Color.parseColor(color);
            }
        } catch (Exception e) {
            logException(e, false);
        }
        return i;
    }

    /**
     * Treats null, whitespace-only text and the literal "null" in any letter case as blank. Much
     * of this class relies on this check.
     */
    public static boolean isBlankString(String text) {
        return text == null || TextUtils.isEmpty(text.trim()) || text.equalsIgnoreCase("null");
    }

    public static void hideSoftInput(Activity activity, IBinder windowToken) {
        hideSoftInputQuietly(activity, windowToken);
    }

    /**
     * Does nothing when there is no window token. Failures such as a null activity are logged
     * rather than thrown.
     */
    private static void hideSoftInputQuietly(Activity activity, IBinder windowToken) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
            if (windowToken != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, 2);
            }
        } catch (Exception e) {
            logException(e, false);
        }
    }

    /**
     * Only runs when LocationProvider has a last known location. The signs of latitude and
     * longitude are turned into the N/S and E/W reference tags, and the magnitudes are written as
     * rationals. DateTime gets the current Date's toString text. saveAttributes writes to the file
     * the ExifInterface was opened on, and an IOException there is logged.
     */
    public static void writeGpsExif(ExifInterface exifInterface) {
        Location location = LocationProvider.getInstance().getLastLocation();
        if (location != null) {
            try {
                org.mapsforge.a.a.a_2 geoPoint = new org.mapsforge.a.a.a_2(location);
                double latitude = geoPoint.getLatitude();
                if (latitude < 0.0d) {
                    exifInterface.setAttribute("GPSLatitudeRef", "S");
                    latitude = -latitude;
                } else {
                    exifInterface.setAttribute("GPSLatitudeRef", "N");
                }
                exifInterface.setAttribute("GPSLatitude", toExifRational(latitude));
                double longitude = geoPoint.getLongitude();
                if (longitude < 0.0d) {
                    exifInterface.setAttribute("GPSLongitudeRef", "W");
                    longitude = -longitude;
                } else {
                    exifInterface.setAttribute("GPSLongitudeRef", "E");
                }
                exifInterface.setAttribute("GPSLongitude", toExifRational(longitude));
                exifInterface.setAttribute("DateTime", new Date().toString());
                exifInterface.saveAttributes();
            } catch (IOException e) {
                logException(e, false);
            }
        }
    }

    // degrees, minutes and seconds as EXIF rationals
    private static String toExifRational(double degrees) {
        // Takes the fraction of a degree times 60. The whole minutes go to the second field, and
        // the leftover fraction times 60000 gives seconds in thousandths. For example, 12.345
        // gives 12, then 20.7 minutes, so 20, then 0.7 times 60000 is 42000, which yields
        // "12/1,20/1,42000/1000".
        double minutes = (degrees - ((double) ((int) degrees))) * 60.0d;
        return ((int) degrees) + "/1," + ((int) minutes) + "/1," + ((int) ((minutes - ((double) ((int) minutes))) * 60000.0d)) + "/1000";
    }

    /**
     * A null sequence is empty. Otherwise the isBlankString rules apply to its text.
     */
    public static boolean isEmptyText(CharSequence charSequence) {
        return charSequence == null || isBlankString(charSequence.toString());
    }

    public static Bitmap downscaleBitmapDefault(Bitmap bitmap) {
        // Caps both sides at 427 px and recycles the source when it is scaled.
        return downscaleBitmap(bitmap, 427, 427, true);
    }

    /**
     * Returns the same bitmap when either limit is not positive or when it already fits. Otherwise
     * the divisor f grows from 1 in steps of 0.1 until both sides fit. For 1000 by 500 with limits
     * of 427, f stops at about 2.4, giving roughly 417 by 208. The result keeps the aspect ratio
     * and is filtered while scaling.
     */
    public static Bitmap downscaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean recycle) {
        Bitmap bitmap2 = bitmap;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return bitmap2;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap2;
        }
        float f = 1.0f;
        while (true) {
            if (((float) width) / f <= ((float) maxWidth) && ((float) height) / f <= ((float) maxHeight)) {
                break;
            }
            f = (float) (((double) f) + 0.1d);
        }
        Matrix matrix = new Matrix();
        // width / f / width is simply 1 / f. The same factor goes on both axes.
        matrix.postScale(width / f / width, height / f / height);
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // The source is recycled only on this scaling path. When the early returns hand back the
        // same object, it stays alive even if recycle is true.
        if (recycle) {
            bitmap.recycle();
        }
        return createBitmap;
    }

    public static String formatDate(String pattern, Long millis, Context context) {
        return formatDateWith(pattern, millis, null, context);
    }

    /**
     * Builds a SimpleDateFormat in the app's locale only when no format is passed and both pattern
     * and context are present. When neither a format nor a pattern is given, the result is "".
     * DateFormat.format accepts a Date or a Number, so a Long in milliseconds works.
     */
    public static String formatDateWith(String pattern, Object date, DateFormat dateFormat, Context context) {
        if (dateFormat == null && pattern != null && context != null) {
            dateFormat = new SimpleDateFormat(pattern, AppPreferences.getLocale(context));
        }
        return (dateFormat == null && pattern == null) ? "" : dateFormat.format(date);
    }

    /**
     * Only a task in the RUNNING state gets cancel(true), which may interrupt it. Pending and
     * finished tasks are left as they are. The return value is true in every case.
     */
    public static boolean cancelTask(AsyncTask asyncTask) {
        if (asyncTask != null) {
            if (asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                asyncTask.cancel(true);
            }
            asyncTask.getStatus();
        }
        return true;
    }

    /**
     * Needs both the compass feature and the location feature to be declared.
     */
    public static boolean hasCompassAndLocation(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.sensor.compass") && context.getPackageManager().hasSystemFeature("android.hardware.location");
    }

    public static boolean hasMultitouch(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");
    }

    /**
     * True for every keyboard configuration value other than 1.
     */
    public static boolean hasKeyboard(Resources resources) {
        return resources.getConfiguration().keyboard != 1;
    }

    /**
     * Same as getFilePath, but with an Activity as the context. Any exception, including one from
     * the content query, gives null.
     */
    public static String getFilePathFromActivity(Uri uri, Activity activity) {
        String filePath = null;
        try {
            return resolveFilePath(activity, uri);
        } catch (Exception e) {
            logException(e, false);
            return filePath;
        }
    }

    @SuppressLint({"NewApi"})
    private static String resolveFilePath(Context context, Uri uri) {
        String filePath = null;
        if (uri != null) {
            String[] split;
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // External storage document ids look like "primary:DCIM/a.jpg". Only the
                    // primary volume is mapped, here to the external storage directory followed by
                    // "/DCIM/a.jpg".
                    split = DocumentsContract.getDocumentId(uri).split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // The downloads document id must be numeric. It is appended as a row id to the
                    // public downloads URI, and a non-numeric id throws a NumberFormatException
                    // that the public callers catch.
                    filePath = queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue()), null, null);
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Media ids look like "image:42". The prefix picks the images, video or audio
                    // table, and 42 becomes the _id selection argument. An unknown prefix leaves
                    // contentUri null for the query.
                    String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split2[0];
                    contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    filePath = queryDataColumn(context, contentUri, "_id=?", new String[]{split2[1]});
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                filePath = queryDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                filePath = uri.getPath();
            }
        }
        return filePath;
    }

    /**
     * Returns the _data value of the first row, or null when there is no cursor or no row. The
     * finally block closes the cursor on every path. A missing column throws from
     * getColumnIndexOrThrow, and the public wrappers catch that.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = new String[]{"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Public entry point: any exception during resolution is logged and gives null.
     */
    public static String getFilePath(Uri uri, Context context) {
        String filePath = null;
        try {
            return resolveFilePath(context, uri);
        } catch (Exception e) {
            logException(e, false);
            return filePath;
        }
    }

    /**
     * From API 24 (Android N) the flags overload is used with 0. Older releases use the
     * single-argument form.
     */
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, 0);
        }
        return Html.fromHtml(source);
    }

    /**
     * Reads the whole stream into memory once, so the same bytes can be decoded twice: first for
     * the size only, then for the pixels. Images no larger than 70 px on each side are decoded at
     * full size. A null stream or any failure gives null, and the stream is closed by
     * closeQuietly.
     */
    public static Bitmap decodeThumbnail(Uri uri, Context context) {
        Bitmap bitmap = null;
        InputStream openInputStream = null;
        try {
            openInputStream = context.getContentResolver().openInputStream(uri);
            if (openInputStream != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                while ((read = openInputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                byte[] data = byteArrayOutputStream.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
                int i = 1;
                if (options.outHeight > 70 || options.outWidth > 70) {
                    // power-of-two sample size bringing the longer side down to about 70 px
                    i = (int) Math.pow(2, (int) Math.ceil(Math.log(70.0d / ((double) Math.max(options.outHeight, options.outWidth))) / Math.log(0.5d)));
                }
                // A fresh Options object is used so that inJustDecodeBounds from the first pass is
                // not carried over; with it still set, the second decode would return no bitmap.
                options = new BitmapFactory.Options();
                options.inSampleSize = i;
                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
                openInputStream.close();
            }
        } catch (Exception e) {
            logException(e, false);
        } finally {
            AppUtils2.closeQuietly(openInputStream);
        }
        return bitmap;
    }

    /**
     * The first call reads the id from the "flight_notification_click" preferences. If it is
     * missing or blank, a random UUID is made and stored. apply() writes in the background, but
     * the static cache already holds the value for this process.
     */
    public static String getInstallId(Context context) {
        if (installId == null) {
            SharedPreferences.Editor edit;
            SharedPreferences sharedPreferences = context.getSharedPreferences("flight_notification_click", 0);
            installId = sharedPreferences.getString(Constants.INSTALL_ID_KEY, null);
            if (isBlankString(installId)) {
                installId = UUID.randomUUID().toString();
                edit = sharedPreferences.edit();
                edit.putString(Constants.INSTALL_ID_KEY, installId);
                edit.apply();
            }
        }
        return installId;
    }

    public static boolean isWifiConnected(Context context) {
        // Looks only at the Wi-Fi network type, not at whichever network is active.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A live connection gives its speed followed by " Mbps " with a trailing space. Missing info
     * or an error gives "0 Mbps".
     */
    public static String getWifiLinkSpeed(Context context) {
        try {
            WifiInfo connectionInfo = ((WifiManager) context.getApplicationContext().getSystemService("wifi")).getConnectionInfo();
            if (connectionInfo != null) {
                return connectionInfo.getLinkSpeed() + " Mbps ";
            }
        } catch (Exception e) {
            logException(e, false);
        }
        return "0 Mbps";
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Needs all three: an enabled location provider, a camera and a declared gyroscope. hasCamera
     * may open the camera to find out.
     */
    public static boolean hasLocationSensors(Context context) {
        return hasLocationProvider(context) && hasCamera(context) && context.getPackageManager().hasSystemFeature("android.hardware.sensor.gyroscope");
    }

    /**
     * Counts the providers that are enabled, after removing "passive", so at least one real source
     * must remain. Any error counts as none.
     */
    public static boolean hasLocationProvider(Context context) {
        boolean isProviderEnabled;
        try {
            List<String> providers = ((LocationManager) context.getApplicationContext().getSystemService("location")).getProviders(true);
            providers.remove("passive");
            isProviderEnabled = providers.size() > 0;
        } catch (Exception e) {
            logException(e, false);
            isProviderEnabled = false;
        }
        return isProviderEnabled;
    }

    /**
     * The declared feature is checked first. Only when it is absent does probeCamera try to open
     * the camera.
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.camera") || probeCamera();
    }

    /**
     * A null from Camera.open makes release throw, which lands in the catch and gives false. A
     * camera that opens is released at once.
     */
    private static boolean probeCamera() {
        boolean opened;
        try {
            Camera open = Camera.open();
            opened = open != null;
            open.release();
        } catch (Exception e) {
            logException(e, false);
            opened = false;
        }
        return opened;
    }

    /**
     * Creates parent directories and copies in 1 KB chunks until read returns 0 or less. The
     * result is true only after flush and close succeed. Both streams are closed in finally, so
     * the caller's input stream is consumed and closed. A null input returns false before any file
     * is created.
     */
    public static boolean copyStreamToFile(InputStream inputStream, String path) {
        boolean copied = false;
        FileOutputStream fileOutputStream = null;
        try {
            if (inputStream == null) {
                return false;
            }
            AppUtils2.ensureParentDir(new File(path));
            fileOutputStream = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            copied = true;
        } catch (Exception e) {
            logException(e, false);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    logException(e, false);
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    logException(e, false);
                }
            }
        }
        return copied;
    }

    /**
     * Uses available() on the freshly opened asset as its size. A missing asset or any error gives
     * 0.
     */
    public static int getAssetSize(Context context, String fileName) {
        int size = 0;
        InputStream open = null;
        try {
            open = context.getAssets().open(fileName);
            size = open.available();
        } catch (Exception e) {
            logException(e, false);
        } finally {
            if (open != null) {
                try {
                    open.close();
                } catch (IOException e) {
                    logException(e, false);
                }
            }
        }
        return size;
    }

    /**
     * Returns "" for 0 and for anything over 90. Under 60 the minutes string is used, for example
     * 45. From 60 to 90, 75 becomes 1 h and 15 min, while 60 and other whole hours use the hour
     * count followed by the h string. Negative values fall into the minutes branch.
     */
    public static String formatDuration(int minutes, Context context) {
        String text = "";
        if (minutes > 90 || minutes == 0) {
            return text;
        }
        if (minutes < 60) {
            return context.getString(R.string.___0f_min, Float.valueOf((float) minutes));
        }
        if (minutes % 60 > 0) {
            return context.getString(R.string.__decimalValue__h_decimalValue__min, Integer.valueOf(minutes / 60), Integer.valueOf(minutes % 60));
        }
        return (minutes / 60) + context.getString(R.string.h);
    }

    /**
     * A request below 1 MB always passes. Otherwise the free megabytes minus j must be more than
     * 1. With 100 MB free, j = 98 passes and j = 99 fails.
     */
    public static boolean hasFreeExternalSpace(long j) {
        return j < 1 || (readExternalFreeBytes() / 1048576) - j > 1;
    }

    public static long getFreeExternalMb() {
        return readExternalFreeBytes() / 1048576;
    }

    /**
     * On API 18 and later, the long getters are used.
     */
    private static long readExternalFreeBytes() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The external figure counts only blocks available to the app.
            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        }
        // Each int is widened to long before multiplying, so the product cannot overflow int.
        return ((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks());
    }

    public static long getExternalFreeBytes() {
        return readExternalFreeBytes();
    }

    /**
     * Looks up the maps application by package name. Only NameNotFoundException is caught; it
     * means not installed.
     */
    public static boolean hasGoogleMaps(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * On KitKat and later, the platform's external files dir is preferred. When it is null, or on
     * older releases, the usual Android/data/<package>/files path under external storage is built
     * by hand. That directory may not exist yet.
     */
    public static File getExternalFilesDirectory(Context context) {
        File externalFilesDir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                return externalFilesDir;
            }
        }
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files");
    }

    /**
     * Same margin rule as hasFreeExternalSpace, applied to the data partition.
     */
    public static boolean hasFreeInternalSpace(long j) {
        return j < 1 || (readInternalFreeBytes() / 1048576) - j > 1;
    }

    public static long getFreeInternalMb() {
        return readInternalFreeBytes() / 1048576;
    }

    private static long readInternalFreeBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        }
        return ((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize());
    }

    public static long getInternalFreeBytes() {
        return readInternalFreeBytes();
    }

    /**
     * With no WindowManager the result is 1. Otherwise the display's own value is returned, unless
     * it is 0, in which case the display's shape decides: equal sides give 3, taller than wide
     * gives 1, and wider gives 2.
     */
    public static int getScreenOrientation(Context context) {
        int orientation = 1;
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            orientation = defaultDisplay.getOrientation();
            if (orientation == 0) {
                int configOrientation = context.getResources().getConfiguration().orientation;
                if (defaultDisplay.getWidth() == defaultDisplay.getHeight()) {
                    orientation = 3;
                } else if (defaultDisplay.getWidth() < defaultDisplay.getHeight()) {
                    orientation = 1;
                } else {
                    orientation = 2;
                }
            }
        }
        return orientation;
    }

    public static boolean launchApp(String packageName, Context context, boolean finishCaller) {
        boolean launched = false;
        try {
            // With no launch intent for the package the call below throws, and the method returns
            // false. The calling activity is finished only when finishCaller is true and the context is an
            // Activity.
            Intent launchIntentForPackage = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
            launchIntentForPackage.addCategory("android.intent.category.LAUNCHER");
            context.startActivity(launchIntentForPackage);
            if ((context instanceof Activity) && finishCaller) {
                ((Activity) context).finish();
            }
            return true;
        } catch (Exception e) {
            logException(e, false);
            return launched;
        }
    }

    /**
     * Only NameNotFoundException is caught here. Other failures propagate to the caller.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 1);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Ids of 0 or less give null without touching resources. Running out of memory while loading
     * also gives null instead of crashing. The drawable must be a BitmapDrawable for the cast to
     * succeed.
     */
    public static Bitmap loadDrawableBitmap(Resources resources, int resId) {
        Bitmap bitmap;
        try {
            bitmap = resId <= 0 ? null : ((BitmapDrawable) resources.getDrawable(resId)).getBitmap();
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Checks are tried in order. densityDpi of 240 or more means tablet. At 120 dpi, a layout size
     * of 1 means not a tablet. A layout size of 3, or a width above 480 px, means tablet. Anything
     * else, or an error, gives false.
     */
    public static boolean isTablet(Resources resources) {
        try {
            int densityDpi = resources.getDisplayMetrics().densityDpi;
            if (densityDpi >= 240) {
                return true;
            }
            if (densityDpi == 120 && (resources.getConfiguration().screenLayout & 15) == 1) {
                return false;
            }
            if ((resources.getConfiguration().screenLayout & 15) == 3
                    || resources.getDisplayMetrics().widthPixels > 480) {
                return true;
            }
        } catch (Exception e) {
            logException(e, false);
        }
        return false;
    }

    public static boolean isLargeScreen(Context context) {
        // Compares the low four bits of screenLayout, so 3 and every larger size value count as
        // large.
        return (context.getResources().getConfiguration().screenLayout & 15) >= 3;
    }

    /**
     * Returns -1 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            logException(e, false);
            return -1;
        }
    }

    /**
     * Leaf views get the listener directly. Nested groups are handled by the recursive call, which
     * also sets the listener on the group itself at its end. So every view in the tree, containers
     * included, ends up with the same listener.
     */
    public static void setClickListenerRecursive(ViewGroup viewGroup, View.OnClickListener onClickListener) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                setClickListenerRecursive((ViewGroup) childAt, onClickListener);
            } else {
                childAt.setOnClickListener(onClickListener);
            }
        }
        viewGroup.setOnClickListener(onClickListener);
    }

    /**
     * Uses the platform's email pattern against the whole string.
     */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Any non-blank text passes, because Uri.parse keeps the string and prints it back unchanged.
     * Blank text, or text equal to "null", fails.
     */
    public static boolean isValidUrl(String url) {
        boolean valid = false;
        try {
            if (!isBlankString(url)) {
                Uri parse = Uri.parse(url);
                if (parse != null && parse.toString().length() > 0) {
                    valid = true;
                }
            }
        } catch (Exception e) {
            logException(e, false);
        }
        return valid;
    }

    // copies the pixels through a memory-mapped temp file so the source can be recycled first
    public static Bitmap copyBitmapViaMappedFile(Bitmap bitmap) {
        File file = null;
        RandomAccessFile randomAccessFile = null;
        FileChannel channel = null;
        MappedByteBuffer map;
        Bitmap copy;
        try {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");
            randomAccessFile = new RandomAccessFile(file, "rw");
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap.Config config = bitmap.getConfig();
            channel = randomAccessFile.getChannel();
            map = channel.map(FileChannel.MapMode.READ_WRITE, 0, (long) (height * bitmap.getRowBytes()));
            bitmap.copyPixelsToBuffer(map);
            bitmap.recycle();
            System.gc();
            copy = Bitmap.createBitmap(width, height, config);
        } catch (Exception e) {
            logException(e, false);
            closeMappedFile(channel, randomAccessFile, file);
            return bitmap;
        }
        try {
            ((Buffer) map).position(0);
            copy.copyPixelsFromBuffer(map);
        } catch (Exception e) {
            logException(e, false);
        } finally {
            closeMappedFile(channel, randomAccessFile, file);
        }
        return copy;
    }

    /**
     * Closes the channel before the file that owns it, then deletes the file. Each close is quiet,
     * so a failure there does not stop the delete.
     */
    private static void closeMappedFile(FileChannel channel, RandomAccessFile randomAccessFile, File file) {
        AppUtils2.closeQuietly(channel);
        AppUtils2.closeQuietly(randomAccessFile);
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Counts the entries under the system CPU directory that CpuDirFilter accepts, with a floor of
     * 1. If the directory cannot be listed, listFiles returns null and the resulting exception
     * also gives 1.
     */
    public static int getCpuCount() {
        try {
            return Math.max(1, new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter()).length);
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * These methods have empty bodies, so calling any of them has no effect.
     */
    public static void doNothingG() {
    }

    public static void doNothingH() {
    }

    public static void doNothingI() {
    }

    public static void doNothingJ() {
    }

    public static String toHexColor(int color) {
        // Masking with 16777215 keeps the low 24 bits and drops the top byte. So 0xFF336699
        // formats as "#336699", and six digits are always printed.
        return String.format("#%06X", new Object[]{Integer.valueOf(color & 16777215)});
    }

    public static String fetchUrlText(String url, Context context) throws IllegalStateException, IOException {
        // Decodes the body with the "ISO_8859_1" charset name.
        return fetchTextInternal(url, "ISO_8859_1", context);
    }

    /**
     * Plain GET with 30-second connect and read timeouts. Despite the throws clause, every
     * exception is caught: it is logged with the URL appended and "" is returned, so callers
     * cannot tell an empty body from a failure. Errors are reported only while a network is
     * available. The connection is disconnected and the stream closed in finally.
     */
    private static String fetchTextInternal(String urlText, String charset, Context context) throws IllegalStateException, IOException {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlText);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();
            return AppUtils2.readStream(inputStream, charset, true);
        } catch (Exception e) {
            logExceptionWithMessage(e, isNetworkAvailable(context), urlText);
            return "";
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    logException(e, false);
                }
            }
        }
    }

    /**
     * Builds a new Throwable whose message is the original message, a colon and the extra text. It
     * copies the original stack trace so the report points at the real failure. If building it
     * fails, both the original and the new error go to logException.
     */
    public static void logExceptionWithMessage(Throwable throwable, boolean report, String message) {
        try {
            Throwable withMessage = new Throwable(throwable.getMessage() + ":" + message);
            withMessage.setStackTrace(throwable.getStackTrace());
            logException(withMessage, report);
        } catch (Exception e) {
            logException(throwable, report);
            logException(e, report);
        }
    }

    /**
     * Checks the active network only. A null context gives false without touching system services.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean connected = false;
        if (context == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            connected = true;
        }
        return connected;
    }

    public static String fetchTextWithCharset(String url, String charset, Context context) throws IllegalStateException, IOException {
        return fetchTextInternal(url, charset, context);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return ContextCompat.getColorStateList(context, id);
    }

    /**
     * Each map entry becomes its key followed by a space, and only the key is covered by a
     * LinkSpan in light-gray that opens its URL. The trailing space is not part of the link.
     * HashMap iteration order is not insertion order, so links may appear in any order.
     * LinkMovementMethod is installed only when the TextView lacks it and links are clickable;
     * otherwise taps would not reach the spans.
     */
    public static void appendLinkedText(TextView textView, HashMap<String, String> hashMap, AbstractMainMtripActivity abstractMainMtripActivity) {
        Iterator<Map.Entry<String, String>> it = hashMap.entrySet().iterator();
        int color = ContextCompat.getColor(abstractMainMtripActivity, R.color.light_light_gray);
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String label = entry.getKey() + " ";
            String url = entry.getValue();
            int length = label.length() - 1;
            SpannableString spannableString = new SpannableString(label);
            spannableString.setSpan(new LinkSpan(new LinkClickHandler(url, abstractMainMtripActivity, label), color), 0, length, 17);
            textView.append(spannableString);
        }
        MovementMethod movementMethod = textView.getMovementMethod();
        if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) && textView.getLinksClickable()) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * Copies each key through Bundle.getString. A value that is not a String reads as null, and
     * JSONObject.put with a null value leaves the key out. A JSONException on one key skips only
     * that key.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject jSONObject = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                try {
                    jSONObject.put(key, bundle.getString(key));
                } catch (JSONException e) {
                }
            }
        } catch (Exception e) {
            logException(e, false);
        }
        return jSONObject;
    }

    /**
     * optString turns every JSON value into text, so numbers, booleans and nested objects all
     * arrive in the bundle as strings.
     */
    public static Bundle jsonToBundle(JSONObject jSONObject) {
        Bundle bundle = new Bundle();
        try {
            Iterator keys = jSONObject.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                bundle.putString(key, jSONObject.optString(key));
            }
        } catch (Exception e) {
            logException(e, false);
        }
        return bundle;
    }

    /**
     * getCount makes the cursor count its rows now; for a database cursor, that runs the query at
     * this point instead of on first use. The same cursor is returned, and null passes through.
     */
    public static Cursor ensureCursorLoaded(Cursor cursor) {
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Matches by substring, tested in the order written, not by the final extension. "a.docx" hits
     * ".doc" first, and "a.pdf.txt" gives application/pdf. A name with no match gives the wildcard
     * type.
     */
    public static String getMimeType(String fileName) {
        if (fileName.contains(".doc") || fileName.contains(".docx")) {
            return "application/msword";
        }
        if (fileName.contains(".pdf")) {
            return "application/pdf";
        }
        if (fileName.contains(".ppt") || fileName.contains(".pptx")) {
            return "application/vnd.ms-powerpoint";
        }
        if (fileName.contains(".xls") || fileName.contains(".xlsx")) {
            return "application/vnd.ms-excel";
        }
        if (fileName.contains(".rtf")) {
            return "application/rtf";
        }
        if (fileName.contains(".gif")) {
            return "image/gif";
        }
        if (fileName.contains(".png")) {
            return "image/png";
        }
        if (fileName.contains(".jpg") || fileName.contains(".jpeg")) {
            return "image/jpeg";
        }
        if (fileName.contains(".txt")) {
            return "text/plain";
        }
        if (fileName.contains(".odt")) {
            return "application/vnd.oasis.opendocument.text";
        }
        if (fileName.contains(".ods")) {
            return "application/vnd.oasis.opendocument.spreadsheet";
        }
        return fileName.contains(".wps") ? "application/vnd.ms-works" : "*/*";
    }

    /**
     * Either fine or coarse location is enough; each check's result is compared with 0.
     */
    public static boolean hasLocationPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0 || ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0;
    }

    /**
     * Uses the market scheme when the store package is installed. When that lookup throws, it
     * falls back to the web listing URL. The flags added depend on the API level. startActivity is
     * not guarded here.
     */
    public static void openStoreListing(String packageName, Context context) {
        String url = "market://details?id=" + packageName;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            url = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(268959744);
        } else {
            intent.addFlags(268468224);
        }
        context.startActivity(intent);
    }

    /**
     * Does nothing when the type or value is blank, or when there is no activity. Email opens a
     * mailto composer, phone opens the dialer with a tel URI from MtripUtils, and webSite opens
     * the in-app web view with the title. Any other type is ignored.
     */
    public static void handleContactAction(String type, String value, String title, AbstractMainMtripActivity abstractMainMtripActivity) {
        if (!isBlankString(type) && !isBlankString(value) && abstractMainMtripActivity != null) {
            if ("email".equalsIgnoreCase(type)) {
                abstractMainMtripActivity.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse("mailto:" + value)));
            } else if ("phone".equalsIgnoreCase(type)) {
                abstractMainMtripActivity.startActivity(new Intent("android.intent.action.DIAL", MtripUtils.toTelUri(value)));
            } else if ("webSite".equalsIgnoreCase(type)) {
                GuideNavigator.getInstance().openInternalWebView(abstractMainMtripActivity, false, title, value);
            }
        }
    }

    /**
     * Boxes element by element into a new array of the same length. Null input gives null.
     */
    public static Double[] toBoxedArray(double[] values) {
        if (values == null) {
            return null;
        }
        Double[] boxed = new Double[values.length];
        for (int i = 0; i < values.length; i++) {
            boxed[i] = Double.valueOf(values[i]);
        }
        return boxed;
    }

    /**
     * With no focused view there is no window token, so nothing is hidden.
     */
    public static void hideKeyboardFromFocus(Activity activity) {
        try {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                hideSoftInputQuietly(activity, currentFocus.getWindowToken());
            }
        } catch (Exception e) {
            logException(e, false);
        }
    }

    // ---- the names the callers use ----

    public static boolean isEmpty(String text) {
        // Blank text, including the literal "null", counts as empty.
        return isEmptyText(text);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /** Whether the app may update its data (currencies) now: only with a connection. */
    public static boolean adviseUpdateFromUI(Context context) {
        // Returns the same result as isNetworkAvailable.
        return isNetworkAvailable(context);
    }

    public static boolean isDeviceHasCamera(Context context) {
        return hasCamera(context);
    }

    /** The camera opens, so no other application holds it. */
    public static boolean isCameraUsable(Context context) {
        // The context is not used; the answer comes only from trying to open the camera.
        return probeCamera();
    }

    public static boolean isPlayStoreAvailable(Context context) {
        return isPackageInstalled("com.android.vending", context);
    }

    /** A position may come, so a list sorted by distance keeps that order. */
    public static boolean keepsDistanceOrder(Context context) {
        // Returns hasLocationProvider's result.
        return hasLocationProvider(context);
    }

    public static boolean needToEnableWritePermission(AttractionDao attractionDao) {
        // Reads the context from the DAO's public field. The result is true when the storage write
        // permission is not granted.
        return ContextCompat.checkSelfPermission(attractionDao.context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
    }

    public static Cursor checkCursor(Cursor cursor) {
        // Forwards to ensureCursorLoaded; null passes through.
        return ensureCursorLoaded(cursor);
    }

    public static Spanned toSpanned(String html) {
        return fromHtml(html);
    }

    public static void showSources(TextView textView, HashMap<String, String> hashMap, AbstractMainMtripActivity abstractMainMtripActivity) {
        // Forwards to appendLinkedText with the same arguments.
        appendLinkedText(textView, hashMap, abstractMainMtripActivity);
    }

    // Trace points of the debug builds; they do nothing here, like doNothingG.

    public static void doNothing() {
    }

    /**
     * Empty body; calls here and in the methods below have no effect.
     */
    public static void trace() {
    }

    public static void debugTrace() {
    }

    public static void debugTraceUi() {
    }

    public static void debugLog() {
    }

    public static void logDebug() {
    }

    public static void traceBroadcast() {
    }

    public static void traceServiceError() {
    }

    public static void beforeCursorMove() {
    }

    public static void ensureUiThread() {
    }

    public static void notifyDataChanged() {
    }

    public static void notifyError() {
    }

    public static void onCancelFinish() {
    }

    public static void onSuccessFinish() {
    }

    /** Makes the files writable by their owner. */
    public static void enableWritting(ArrayList<String> paths) {
        // Each path becomes a File. setWritable returns a result that is not checked, so a path
        // that cannot be changed leaves no trace and the loop goes on to the next one.
        for (String path : paths) {
            new File(path).setWritable(true, true);
        }
    }
}
