/*
 * Static helpers for an Android guide app: locale-aware date formats, size and rate text,
 * server-second conversions, day arithmetic, DES and AES decryption, zip extraction with throttled
 * progress, file copy, join, delete and rename, HTTP GET with one redirect hop, and small string
 * and list conversions. The class holds no fields. Many methods catch exceptions, log them through
 * AppUtils.logException and return a fallback such as null, false, "_" or the input. Calls chain
 * inside the file: the download methods hand streams to readStream or writeStreamToFile, unzipFile
 * recurses through unzipNested, and the short alias methods near the end forward to the
 * longer-named ones.
 */
package com.velbevik.util;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.Poi;
import com.velbevik.model.RangeValue;
import com.velbevik.storage.StoragePaths;
import com.reor_global.barbados.guide.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.NodeTraversor;

/**
 * Final class of static methods only; it is never instantiated and needs no setup before use.
 */
@SuppressWarnings("resource")
public final class AppUtils2 {
	
	/**
	 * Builds the default-locale MEDIUM date format with the year field removed, so only month and
	 * day remain.
	 */
	public static DateFormat getMediumMonthDayFormat(Context context) {
	    DateFormat mediumDateFormat = null;
	    try {
	        // The cast assumes the platform returns a SimpleDateFormat; if it does not, the
	        // variable stays null and the finally block supplies a fixed "MMM d" pattern in the
	        // app locale.
	        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM);
	        // Assigned before the pattern is edited, so a failure in applyPattern still returns
	        // this format with its original, year-bearing pattern.
	        mediumDateFormat = sdf;
	        String pattern = sdf.toPattern();
	        // The regex drops every run of y together with the separators and quoted literals
	        // around it; for example "MMM d, y" matches ", y" and becomes "MMM d".
	        sdf.applyPattern(pattern.replaceAll("([^\\p{Alpha}']|('[\\p{Alpha}]+'))*y+([^\\p{Alpha}']|('[\\p{Alpha}]+'))*", ""));
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    } finally {
	        mediumDateFormat = mediumDateFormat!=null?mediumDateFormat:new SimpleDateFormat("MMM d", AppPreferences.getLocale(context));
	    }
	    return mediumDateFormat;
	}
	
	/**
	 * Builds the default-locale MEDIUM date format with the day field removed, leaving month and
	 * year.
	 */
	public static DateFormat getMonthYearFormat(Context context) {
	    DateFormat monthYearDateFormat = null;
	    try {
	        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat
	                .getDateInstance(DateFormat.MEDIUM);
	        monthYearDateFormat = sdf;
	        // The day run and its neighbouring separators become one space, then trim; for example
	        // "MMM d, y" turns " d, " into " " and gives "MMM y".
	        String pattern = sdf.toPattern();
	        // attempt to apply nice localized month year pattern
	        sdf.applyPattern(pattern.replaceAll(
	                "([^\\p{Alpha}']|('[\\p{Alpha}]+'))*d+([^\\p{Alpha}']|('[\\p{Alpha}]+'))*",
	                " ").trim());
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    } finally {
	        // This catch only guards the fallback constructor; if it throws, null is returned.
	        try {
	            monthYearDateFormat = monthYearDateFormat != null ? monthYearDateFormat
	                    : new SimpleDateFormat("MMM yyyy", AppPreferences
	                            .getLocale(context));
	        } catch (IllegalArgumentException ex) {
	            // leave the original format pattern
	        }
	    }
	    return monthYearDateFormat;
	}
	
	/**
	 * Same year-stripping as the MEDIUM variant, but starting from the LONG style, so month names
	 * are usually written out in full.
	 */
	public static DateFormat getShortMonthDayFormat(Context context) {
	    DateFormat shortDateFormat = null;
	    try {
	        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG);
	        shortDateFormat = sdf;
	        String pattern = sdf.toPattern();
	        sdf.applyPattern(pattern.replaceAll("([^\\p{Alpha}']|('[\\p{Alpha}]+'))*y+([^\\p{Alpha}']|('[\\p{Alpha}]+'))*", ""));
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    } finally {
	        shortDateFormat = shortDateFormat!=null?shortDateFormat:new SimpleDateFormat("MMM d", AppPreferences.getLocale(context));
	    }
	    return shortDateFormat;
	}
	
	/**
	 * Returns the default-locale LONG date format, with "MMM d yyyy" in the app locale as the
	 * fallback.
	 */
	public static DateFormat getShortDateFormat(Context context) {
	    DateFormat shortDateFormat = null;
	    try {
	        shortDateFormat = DateFormat.getDateInstance(DateFormat.LONG);
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	        // The value returned here is fixed before finally runs, so the assignment in finally
	        // does not change it.
	        return new SimpleDateFormat("MMM d yyyy", AppPreferences.getLocale(context));
	    } finally {
	        shortDateFormat = shortDateFormat!=null?shortDateFormat:new SimpleDateFormat("MMM d yyyy", AppPreferences.getLocale(context));
	    }
	    return shortDateFormat;
	}
	
	/**
	 * Returns the default-locale SHORT time format, falling back to a 12-hour "h:mm a" pattern in
	 * the app locale.
	 */
	public static DateFormat getTimeFormat(Context context) {
	    DateFormat timeFormat = null;
	    try {
	        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	    } catch (Exception e) {
	        return new SimpleDateFormat("h:mm a", AppPreferences.getLocale(context));
	    } finally {
	        timeFormat = timeFormat!=null?timeFormat:new SimpleDateFormat("h:mm a", AppPreferences.getLocale(context));
	    }
	    return timeFormat;
	}
	
	/**
	 * Picks the largest binary unit (powers of 1024) not exceeding the size and prints at most two
	 * decimals; for example 1536 gives 1.5 Kb and 1048576 gives 1 Mb. Negative sizes fall into the
	 * first branch, for example -5 byte.
	 */
	public static String formatFileSize(long size) {
	    if (size < 1024) {
	        return formatDecimal(size) + " byte";
	    } else if (size >= 1024 && size < 1048576) {
	        return formatDecimal((size) / (1024D)) + " Kb";
	    } else if (size >= 1048576 && size < 1073741824) {
	        return formatDecimal((size) / (1048576D)) + " Mb";
	    } else if (size >= 1073741824 && size < 1099511627776L) {
	        return formatDecimal((size) / (1073741824D)) + " Gb";
	    } else if (size >= 1099511627776L && size < 1125899906842624L) {
	        return formatDecimal((size) / (1099511627776D)) + " Tb";
	    } else if (size >= 1125899906842624L && size < 1152921504606846976L) {
	        return formatDecimal((size) / (1125899906842624D)) + " Pb";
	    } else if (size >= 1152921504606846976L) {
	        return formatDecimal((size) / (1152921504606846976D)) + " Eb";
	    }
	
	    return String.valueOf(size);
	}
	
	/**
	 * The "#.##" pattern drops trailing zeros, so 2.0 prints as 2 and 1.234 as 1.23, rounded in
	 * DecimalFormat's default HALF_EVEN mode.
	 */
	private static String formatDecimal(double value) {
	    // Control 2 decimal values only
	    DecimalFormat decimalFormat = new DecimalFormat("#.##");
	    return decimalFormat.format(value);
	}
	
	/**
	 * Same unit ladder as formatFileSize, but values of 1024 and above use the app's shared short
	 * decimal format and a "/s" suffix, while smaller values use "#.##" and a bare " b".
	 */
	public static String formatDataRate(long bytesPerSecond, Context context) {
	    if (bytesPerSecond < 1024) {
	        return formatDecimal(bytesPerSecond) + " b";
	    } else if (bytesPerSecond >= 1024 && bytesPerSecond < 1048576) {
	        return formatRate((bytesPerSecond) / (1024D), context) + " Kb/s";
	    } else if (bytesPerSecond >= 1048576 && bytesPerSecond < 1073741824) {
	        return formatRate((bytesPerSecond) / (1048576D), context) + " Mb/s";
	    } else if (bytesPerSecond >= 1073741824
	            && bytesPerSecond < 1099511627776L) {
	        return formatRate((bytesPerSecond) / (1073741824D), context)
	                + " Gb/s";
	    } else if (bytesPerSecond >= 1099511627776L
	            && bytesPerSecond < 1125899906842624L) {
	        return formatRate((bytesPerSecond) / (1099511627776D), context) + " Tb/s";
	    } else if (bytesPerSecond >= 1125899906842624L
	            && bytesPerSecond < 1152921504606846976L) {
	        return formatRate((bytesPerSecond) / (1125899906842624D), context) + " Pb/s";
	    } else if (bytesPerSecond >= 1152921504606846976L) {
	        return formatRate((bytesPerSecond) / (1152921504606846976D), context) + " Eb";
	    }
	
	    return String.valueOf(bytesPerSecond);
	}
	
	/**
	 * Number formatting is taken from the AppPreferences singleton, so the decimal separator and
	 * precision follow whatever that instance holds.
	 */
	private static String formatRate(double value, Context context) {
	    return AppPreferences.getInstance(context).shortDecimalFormat
	            .format(value);
	}
	
	/**
	 * Decodes the stream with the named charset line by line; readLine strips line terminators and
	 * a "\n" is appended after each line unless compact. A null stream gives "", and decoding or
	 * read errors are logged and also give "".
	 */
	public static String readStream(InputStream in, String encoding, boolean compact) {
	    String str = "";
	    if (in != null) {
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        BufferedReader reader = null;
	        try {
	            // A 16192-char buffer lets a large response be read in few underlying reads.
	            reader = new BufferedReader(new InputStreamReader(in, encoding), 16192);
	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	                if (!compact) {
	                    sb.append("\n");
	                }
	            }
	        } catch (UnsupportedEncodingException e) {
	            AppUtils.logException(e, false);
	            return "";
	        } catch (IOException e) {
	            AppUtils.logException(e, false);
	            return "";
	        } finally {
	            // The caller's stream is closed here in every case, so it must not be reused after
	            // this call.
	            try {
	                if (reader != null) {
	                    reader.close();
	                }
	                in.close();
	            } catch (IOException e) {
	                AppUtils.logException(e, false);
	            }
	        }
	        str = sb.toString();
	        if (compact && str != null && str.length() > 0 && "\n".length() > 0 && str.length() > 1) {
	            int index = str.lastIndexOf("\n");
	            if (index > 0 && index < str.length() && index+"\n".length() < str.length()) {
	                str = str.substring(index, "\n".length());
	            }
	        }
	    }
	
	    return str;
	}
	
	/**
	 * Parses the HTML with jsoup and walks every node with an HtmlVisitor writing into an
	 * HtmlBuilder; the visitor's toString is the resulting text. Any exception returns the input
	 * unchanged.
	 */
	public static String stripHtml(String html) {
	    try {
	        HtmlBuilder builder = new HtmlBuilder();
	        Document jsoupDoc = Jsoup.parse(html);
	        // Traverse nodes and extract content
	        HtmlVisitor htmlVisitor = new HtmlVisitor(builder);
	        NodeTraversor.traverse(htmlVisitor, jsoupDoc);
	        return htmlVisitor.toString();
	    } catch (Exception e) {
	        return html;
	    }
	}
	
	/**
	 * Converts server seconds to epoch millis through toDate; when toDate returns null (rawTime
	 * below 2) the dereference throws, is logged, and the current time is returned instead, so
	 * rawTime 0 yields now.
	 */
	public static long getTimeMillis(long rawTime, boolean serverGMTOffset) {
	    try {
	        return toDate(rawTime, serverGMTOffset).getTime();
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    }
	
	    return System.currentTimeMillis();
	}
	
	/**
	 * Creates date from raw time (server seconds)
	 */
	public static Date toDate(long rawTime, boolean serverGMTOffset) {
	    // 0 and 1 are treated as "no time" and give null.
	    if (rawTime < 2L) {
	        return null;
	    }
	
	    // Seconds become millis and, when asked, FontLoader's reference time is added; for example
	    // rawTime 1000 without the offset gives 1,000,000 ms.
	    return new Date((rawTime * 1000L) + (serverGMTOffset ? FontLoader.getInstance().getReferenceTime() : 0));
	}
	
	/**
	 * Creates local millis from server seconds
	 */
	public static long toLocalMillis(long rawTime) {
	    // Returns -1 as the "no time" marker for inputs below 2, otherwise seconds times 1000 plus
	    // FontLoader's epoch time.
	    if (rawTime < 2L) {
	        return -1;
	    }
	
	    return (rawTime * 1000L) + FontLoader.getInstance().getEpochTime();
	}
	
	/**
	 * Converts local millis to server seconds
	 *
	 * @return server seconds
	 */
	public static long toServerSeconds(long localMillis) {
	    // Subtracts FontLoader's reference time, the same offset toDate adds, then divides by 1000
	    // with integer division, so sub-second parts are discarded.
	    return (localMillis - FontLoader.getInstance().getReferenceTime()) / 1000L;
	}
	
	/**
	 * Midnight of the given instant's day in the default time zone; hour, minute, second and
	 * millisecond are all zeroed.
	 */
	public static Date truncateToDay(long dateInMillis) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(dateInMillis);
	    cal.set(Calendar.HOUR_OF_DAY, 0);
	    cal.set(Calendar.MINUTE, 0);
	    cal.set(Calendar.SECOND, 0);
	    cal.set(Calendar.MILLISECOND, 0);
	    return cal.getTime();
	}
	
	/**
	 * Upper-cases only the first character; blank text and strings shorter than two characters
	 * come back unchanged, so "a" stays "a" while "ab" becomes "Ab".
	 */
	public static String capitalize(String text) {
	    try {
	        if (AppUtils.isBlankString(text) || text.length()<2) {
	            return text;
	        }
	        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	        return text;
	    }
	}
	
	/**
	 * Mutates and returns the same Calendar, so the caller's instance is changed too.
	 */
	public static Calendar clearTimeOfDay(Calendar cal) {
	    // AM_PM is cleared along with HOUR_OF_DAY so the two fields cannot disagree when the
	    // calendar recomputes.
	    cal.set(Calendar.AM_PM, 0);
	    cal.set(Calendar.HOUR_OF_DAY, 0);
	    cal.set(Calendar.MINUTE, 0);
	    cal.set(Calendar.SECOND, 0);
	    cal.set(Calendar.MILLISECOND, 0);
	    return cal;
	}
	
	/**
	 * Midnight in the default time zone of the given date; the input Date itself is not modified.
	 */
	public static Date truncateDateToDay(Date date) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    cal.set(Calendar.AM_PM, 0);
	    cal.set(Calendar.HOUR_OF_DAY, 0);
	    cal.set(Calendar.MINUTE, 0);
	    cal.set(Calendar.SECOND, 0);
	    cal.set(Calendar.MILLISECOND, 0);
	    return cal.getTime();
	}
	
	/**
	 * Same truncation as truncateDateToDay, returning epoch millis.
	 */
	public static long truncateMillisToDay(long dateInMillis) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(dateInMillis);
	    cal.set(Calendar.AM_PM, 0);
	    cal.set(Calendar.HOUR_OF_DAY, 0);
	    cal.set(Calendar.MINUTE, 0);
	    cal.set(Calendar.SECOND, 0);
	    cal.set(Calendar.MILLISECOND, 0);
	    return cal.getTimeInMillis();
	}
	
	/**
	 * Absolute day count after moving both instants to hour 0 of their day; minutes and seconds
	 * are kept, so 10:30 on one day and 08:30 on the next both become 00:30 and give exactly 1.0.
	 * Equal or non-positive inputs give 0.
	 */
	public static double daysBetween(long time1, long time2) {
	    if (time1 == time2 || time1 < 1L || time2 < 1L) {
	        return 0D;
	    }
	
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(time1);
	    cal.set(Calendar.HOUR_OF_DAY, 0);
	
	    long endTime, startTime;
	    startTime = cal.getTimeInMillis();
	
	    cal.setTimeInMillis(time2);
	    cal.set(Calendar.HOUR_OF_DAY, 0);
	    endTime = cal.getTimeInMillis();
	
	    // Across a daylight-saving change the gap is 23 or 25 hours, so the result can be
	    // fractional.
	    return Math.abs(endTime - startTime) / (1000D * 60 * 60 * 24D);
	}
	
	/**
	 * Signed day difference of the raw instants with no truncation; 36 hours later gives 1.5,
	 * earlier gives a negative value.
	 */
	public static double daysDifference(long time1, long time2) {
	    if (time1 == time2)
	        return 0D;
	
	    return (time2 - time1) / (1000D * 60 * 60 * 24D);
	}
	
	public static long secondsBetween(long time1, long time2) {
	    // Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1.
	    return (time2 - time1) / 1000;
	}
	
	/**
	 * Clears the date cache of every candidate, whether or not it is in the list, then removes it;
	 * ArrayList.remove(Object) drops only the first equal element, so a duplicated item needs to
	 * appear twice in itemsToRemove.
	 */
	public static void removeItems(ArrayList<Poi> itemsArray, ArrayList<Poi> itemsToRemove) {
	    if (!itemsToRemove.isEmpty()) {
	        for (Poi i : itemsToRemove) {
	            i.clearDateCache();
	            itemsArray.remove(i);
	        }
	    }
	}
	
	/**
	 * Removes one equal occurrence of each listed item, compared by equals.
	 */
	public static <T> void removeAllFrom(ArrayList<T> from, ArrayList<T> items) {
	    if (!items.isEmpty()) {
	        for (T i : items) {
	            from.remove(i);
	        }
	    }
	}
	
	
	/**
	 * Decrypts hex-encoded ciphertext with DES in CBC mode and PKCS5 padding; key and IV are hex
	 * too, and DES needs eight key bytes, so sixteen hex digits. Errors propagate to the caller.
	 */
	public static String decryptDes(String key, String encrypted, String iVec) throws Exception {
	    Cipher de;
	    javax.crypto.SecretKey key1;
	    key1 = new javax.crypto.spec.SecretKeySpec(hexToBytes(key), "DES");
	    de = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
	    de.init(javax.crypto.Cipher.DECRYPT_MODE,key1,new javax.crypto.spec.IvParameterSpec(hexToBytes(iVec)));;
	    byte[] decrypted = de.doFinal(hexToBytes(encrypted));
	    // The plaintext bytes are decoded with the platform default charset.
	    return new String(decrypted);
	}
	/**
	 * Turns each pair of uppercase hex digits into one byte; for example "1F" gives 1 << 4 = 16
	 * plus 15, so 31. With an odd length the last digit is ignored because the array has length /
	 * 2.
	 */
	private static byte[] hexToBytes(String hexString) {
	    byte[] bytes = new byte[hexString.length() / 2];
	
	    for (int i = 0, index = 0; i < bytes.length; i++) {
	        int c1 = "0123456789ABCDEF".indexOf(hexString.charAt(index++)) << 4;
	        int c2 = "0123456789ABCDEF".indexOf(hexString.charAt(index++));
	        bytes[i] = (byte) (c1 + c2);
	    }
	    return bytes;
	}
	
	/**
	 * Same decryption as decryptDes, but failures are logged and give null instead of throwing.
	 */
	public static String decryptDesSafe(String key, String encrypted, String iVec) {
	    try {
	        Cipher de;
	        javax.crypto.SecretKey key1;
	        key1 = new javax.crypto.spec.SecretKeySpec(hexToBytes(key), "DES");
	        de = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
	        de.init(javax.crypto.Cipher.DECRYPT_MODE,key1,new javax.crypto.spec.IvParameterSpec(hexToBytes(iVec)));;
	        byte[] decrypted = de.doFinal(hexToBytes(encrypted));
	        return new String(decrypted);
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	        return null;
	    }
	}
	
	/**
	 * Splits on spaces and inserts a newline before a word once the running text would reach the
	 * next 25-character boundary; the boundary g * 25 counts inserted newlines too. Every word
	 * keeps a trailing space.
	 */
	public static String wrapText(String text) {
		StringTokenizer st = new StringTokenizer(text, " ");
		String temparray[] = new String[st.countTokens()];
	    int i = 0;
	    while (st.hasMoreTokens()) {
	        temparray[i] = st.nextToken();
	        i++;
	    }
	    
	    for (int t=0;t<temparray.length;t++){
	    	temparray[t] = temparray[t] + " ";
	    }
	    
		StringBuilder sb = new StringBuilder();
		int g = 1;
	    for (int have = 0; have < temparray.length; have++) {
	        // Worked case with three 11-char tokens: 0+11 and 11+11 fit under 25, but 22+11 = 33
	        // does not, so the third starts a new line and the limit becomes 50.
	        if ((sb.length() + temparray[have].length()) < (g * 25)) {
	            sb.append(temparray[have]);
	        } else {
	        	// A first word of 25 or more characters is written before its newline, so the
	        	// output never starts with a line break.
	        	if (have == 0) {
	        		sb.append(temparray[have]);
		            sb.append("\n");
	        	} else {
	        		sb.append("\n");
		            sb.append(temparray[have]);
	        	}
	        	g++;
	        }
	    }
		return sb.toString();
	}
	
	/**
	 * Unzip a file
	 *
	 * @return true is successful, false if there is an error
	 */
	public static boolean unzipFile(String zipFile, String location, boolean deleteSourceZip, ValueListener progress) {
	    // Extracts every entry of the archive into location, flattening directories: only the
	    // entry's base name is used, so all files land directly in location. Nested .zip entries
	    // are then extracted and deleted too. Returns false when the source is missing or an
	    // IOException occurs.
	    int size;
	    ZipFile zipFileObj = null;
	    try {
	        File sourceZip = new File(zipFile);
	        if (!sourceZip.exists()) {
	            return false;
	        }
	
	        // Create a ZipFile for reading
	        zipFileObj = new ZipFile(sourceZip);
	
	        // create target directory
	        new File(location).mkdir();
	
	        // The progress listener first receives the total entry count through onSelected, then
	        // throttled onRangeSelected(done, total) updates.
	        Enumeration<? extends ZipEntry> entries = zipFileObj.entries();
	
	        if (progress != null) {
	            progress.onSelected(zipFileObj.size());
	        }
	
	        long lastTime = System.currentTimeMillis();
	        long currentWait = 0;
	        int value = 1;
	        while (entries.hasMoreElements()) {
	            ZipEntry entry = entries.nextElement();
	            String entryName = entry.getName();
	            File destFile = new File(location, entryName);
	            // Only the last name component of the entry is kept, so "a/b/c.txt" is written as
	            // location/c.txt.
	            File newFile = new File(location, destFile.getName());
	            
	            // newFile's parent is location itself; mkdirs covers the case where the earlier
	            // mkdir could not create several missing levels.
	            newFile.getParentFile().mkdirs();
	            if (!entry.isDirectory()) {
	
	                // Read data from stream
	                final int buffer_size = 1024;
	                BufferedInputStream is = new BufferedInputStream(
	                        zipFileObj.getInputStream(entry));
	
	                // buffer to hold uncompressed data
	                byte data[] = new byte[buffer_size];
	
	                // Write the current file to disk
	                FileOutputStream fos = new FileOutputStream(newFile);
	                try {
	                BufferedOutputStream dest = new BufferedOutputStream(fos, buffer_size);
	
	                // read and write until last byte is encountered
	                while ((size = is.read(data, 0, buffer_size)) != -1) {
	                    dest.write(data, 0, size);
	                }
	
	                dest.flush();
	                dest.close();
	                } finally {
	                    closeQuietly(fos);
	                    closeQuietly(is);
	                }
	            }
	
	            // recurse if zip
	            if (entryName.endsWith(".zip")) {
	                // The nested archive is extracted into a folder named after it without ".zip"
	                // and then deleted; directory entries also reach this check, but the recursion
	                // fails quietly for them because no file was written.
	                unzipNested(newFile.getAbsolutePath(), progress);
	            }
	
	            if (progress != null) {
	            	// Updates are sent only once 300 ms have passed since the last one;
	            	// currentWait starts at 0, so the first entry never reports.
	            	if (currentWait>=300) {
	            		lastTime = System.currentTimeMillis();
	               		progress.onRangeSelected(value, zipFileObj.size());
	               	}
	            	currentWait = System.currentTimeMillis() - lastTime;
	            }
	            value++;
	        }
	
	        // auto-cleanup if requested
	        if (deleteSourceZip) {
	            // The source archive is deleted only after every entry was written without an
	            // IOException.
	            sourceZip.delete();
	        }
	
	        return true;
	    } catch (IOException e) {
	        AppUtils.logException(e, false);
	    } finally {
	    	if (zipFileObj != null) {
	    		try {
		    		// Closing in finally runs on success and on failure, so no error leaks the
		    		// open ZipFile.
		    		zipFileObj.close(); // don't forget to close!
		    	} catch (Exception e) {
		    		AppUtils.logException(e, false);
		    	}
	    	}
	    }
	
	    return false;
	}
	
	/**
	 * Extracts the archive keeping entry paths, skips entries that would resolve outside the
	 * destination, and afterwards extracts each contained .zip into a sibling folder named without
	 * ".zip"; nested archives are kept. Opening errors are thrown, extraction errors are logged
	 * and give false.
	 */
	public static boolean unzipAll(String sourceFile, String destinationFolder, ValueListener progress) throws IOException {
		int BUFFER = 2048;
	    List<String> zipFiles = new ArrayList<String>();
	    File sourceZipFile = new File(sourceFile);
	
	    File unzipDestinationDirectory = new File(destinationFolder);
	    unzipDestinationDirectory.mkdir();
	
	    ZipFile zipFile;
	    // Open Zip file for reading
	    zipFile = new ZipFile(sourceZipFile, ZipFile.OPEN_READ);
	
	    try {
	    // Create an enumeration of the entries in the zip file
	    Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
	
	    if (progress != null) {
	        progress.onSelected(zipFile.size());
	    }
	    int entriesCount = 1;
	    long lastTime = System.currentTimeMillis();
	    long currentWait = 0;
	    
	    // Process each entry
	    while (zipFileEntries.hasMoreElements()) {
	        // grab a zip file entry
	        ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
	        String currentEntry = entry.getName();
	        File destFile = new File(unzipDestinationDirectory, currentEntry);
	
	        // Entry names with ".." or absolute paths can resolve outside the destination; such
	        // entries are skipped without error.
	        if (!isWithinDirectory(unzipDestinationDirectory, destFile)) {
	            continue;
	        }
	
	        if (currentEntry.endsWith(".zip")) {
	            // Nested archives are only recorded here and extracted after the outer ZipFile is
	            // closed.
	            zipFiles.add(destFile.getAbsolutePath());
	        }
	
	        // grab file's parent directory structure
	        File destinationParent = destFile.getParentFile();
	        destinationParent.mkdirs();
	
	        try {
	            // Extract file if not a directory
	            if (!entry.isDirectory()) {
	                // Read data from stream
	                BufferedInputStream is = new BufferedInputStream(
	                        zipFile.getInputStream(entry));
	                int currentByte;
	                // buffer to hold uncompressed data
	                byte data[] = new byte[BUFFER];
	
	                // write the current file to the destination
	                FileOutputStream fos = new FileOutputStream(destFile);
	                try {
	                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
	
	                // read and write until last byte is encountered
	                while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
	                    dest.write(data, 0, currentByte);
	                }
	                dest.flush();
	                dest.close();
	                } finally {
	                    closeQuietly(fos);
	                    closeQuietly(is);
	                }
	            }
	
	            if (progress != null) {
	            	if (currentWait>=300) {
               			lastTime = System.currentTimeMillis();
               			progress.onRangeSelected(entriesCount, zipFile.size());
               		}
            		currentWait = System.currentTimeMillis() - lastTime;
	            }
	            entriesCount++;
	        } catch (Exception e) {
	            AppUtils.logException(e, false);
	            // The first failing entry ends the whole extraction; finally still closes the
	            // archive, and the nested archives are not processed.
	            return false;
	        }
	    }
	    } finally {
	        zipFile.close();
	    }
	
	    for (String zipFileName : zipFiles) {
	        // Recursion also handles archives inside nested archives; a failure inside is not
	        // reflected in this method's result.
	        unzipAll(
	                zipFileName,
	                zipFileName.substring(0,
	                        zipFileName.lastIndexOf(".zip")), progress);
	    }
	    return true;
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, so the check looks at the
	 * real location.
	 */
	private static boolean isWithinDirectory(File directory, File file) throws IOException {
	    String dirPath = directory.getCanonicalPath();
	    String filePath = file.getCanonicalPath();
	    // The separator is appended so that a sibling like /data/out2 is not treated as inside
	    // /data/out.
	    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
	    return filePath.equals(dirPath) || filePath.startsWith(prefix);
	}
	
	/**
	 * Closes any Closeable, ignoring null; an IOException on close is logged instead of thrown.
	 */
	public static void closeQuietly(Closeable c) {
	    if (c != null) {
	        try {
	            c.close();
	        } catch (IOException e) {
	            AppUtils.logException(e, false);
	        }
	    }
	}
	
	/**
	 * Unzip a file into a new folder named by removing the .zip extension of the original file and then deletes the
	 * original .zip
	 *
	 * @return true is successful, false if there is an error
	 */
	private static boolean unzipNested(String zipFile, ValueListener progress) {
	    // Strips the last four characters, the ".zip" suffix, so "a/b.zip" is extracted into "a/b"
	    // and then deleted.
	    boolean result = false;
	    try {
	        result = unzipFile(zipFile, zipFile.substring(0, zipFile.length() - 4), true, progress);
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    }
	    return result;
	}
	
	/**
	 * Unzip a file into the same folder as the .zip is and then deletes the .zip file
	 *
	 * @return true is successful, false if there is an error
	 */
	public static boolean unzipInPlace(String zipFile, ValueListener progress) {
	    // Extracts into the archive's parent directory and deletes the archive afterwards;
	    // exceptions are logged and give false.
	    boolean result = false;
	
	    try {
	        result = unzipFile(zipFile, new File(zipFile).getParent(), true, progress);
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    }
	    return result;
	}
	
	/**
	 * AES in ECB mode with PKCS7 padding; the key is the string's default-charset bytes, which
	 * must be 16, 24 or 32 bytes long. On an exception before the output buffer is allocated the
	 * result is null.
	 */
	public static byte[] encryptAes(byte[] data, String myKey) {
	    byte[] authData = null;
	
	    try {
	        byte[] key = myKey.getBytes();
	        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
	        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
	        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	        // getOutputSize includes the padding, so 20 input bytes give a 32-byte buffer and 16
	        // give 32 because PKCS7 always adds a block.
	        authData = new byte[cipher.getOutputSize(data.length)];
	        int ptLength = cipher.update(data, 0, data.length, authData, 0);
	        // doFinal writes the padded last block right after the bytes update produced, filling
	        // the buffer.
	        cipher.doFinal(authData, ptLength);
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    }
	
	    return authData;
	}
	
	/**
	 * Base64-decodes the value through Base64Coder, then reverses encryptAes with the same key
	 * rules. Any failure is logged and "_" is returned, so callers compare against "_" rather than
	 * null.
	 */
	public static String decryptAes(String key, String expectedValue) {
	    String decryptedValue = "_";
	    try {
	        byte[] raw = Base64Coder.decode(expectedValue);
	
	        byte[] keyByteArray = key.getBytes();
	
	        SecretKeySpec aesKey = new SecretKeySpec(keyByteArray, "AES");
	        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
	        cipher.init(Cipher.DECRYPT_MODE, aesKey);
	        byte[] stringBytes = cipher.doFinal(raw);
	        decryptedValue = new String(stringBytes);
	
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    }
	    return decryptedValue;
	}
	
	/**
	 * Concatenates the files in the given order into one output through a SequenceInputStream;
	 * fewer than two names, or null, return false without touching disk. Open or read failures
	 * delete the partial output, and success requires a non-empty result file.
	 */
	public static boolean joinFiles(String[] fileNames, String joinedFileName, ValueListener progress) {
	    boolean result = false;
	
	    // The second clause reduces to the length check, so the rule is: non-null and at least two
	    // names.
	    if (fileNames != null && (fileNames == null || fileNames.length >= 2)) {
	        Vector<InputStream> files = new Vector<InputStream>();
	        FileOutputStream out = null;
	        try {
	            File file = new File(fileNames[0]);
	            // The progress total is estimated as the first file's size times the count, so
	            // three 1,000,000-byte parts give 3,000,000; an uneven last part makes the final
	            // ratio fall short of 1.
	            int chunkSize = (int) (file.length() * fileNames.length);
	
	            if (progress != null) {
	                progress.onSelected(chunkSize);
	            }
	
	            new DebugLog("joinFiles " + joinedFileName);
	
	            for (int i = 0; i < fileNames.length; i++) {
	                files.addElement(new FileInputStream(fileNames[i]));
	            }
	
	            InputStream in = new SequenceInputStream(files.elements());
	            out = new FileOutputStream(joinedFileName);
	
	            byte buffer[] = new byte[1024];
	            int size = 0;
	            int written = 0;
	            long lastTime = System.currentTimeMillis();
	            long wait = 0;
	            // Progress reports are throttled to one per 300 ms, measured from the previous
	            // report; the wait is recomputed after each chunk.
	            while ((size = in.read(buffer)) != -1) {
	                out.write(buffer, 0, size);
	                written += size;
	
	                if (progress != null) {
	                	if (wait>=300) {
	                		lastTime = System.currentTimeMillis();
	                		progress.onRangeSelected(written, chunkSize);
	                	}
	                }
	                wait = System.currentTimeMillis() - lastTime;
	            }
	            out.close();
	            in.close();
	        } catch (FileNotFoundException e) {
	            new File(joinedFileName).delete();
	            return false;
	        } catch (IOException e) {
	            new File(joinedFileName).delete();
	            return false;
	        } finally {
	            // Every part stream is closed here, including when opening a later part failed.
	            for (InputStream stream : files) {
	                closeQuietly(stream);
	            }
	            closeQuietly(out);
	        }
	        // Success is judged by the output having at least one byte, not by the byte count
	        // matching the parts.
	        result = new File(joinedFileName).length() > 0;
	    }
	
	    return result;
	}
	
	/**
	 * Deletes a file tree depth-first: null gives false and a path that does not exist gives true.
	 * A plain file, not a directory, is left in place and gives false. The first child that cannot
	 * be deleted stops the walk and gives false, with earlier children already gone.
	 */
	public static boolean deleteRecursive(File dir) {
	    boolean result = false;
	
	    try {
	
	        if (dir != null && !dir.exists()) {
	            return true;
	        }
	
	        if (dir != null && dir.isDirectory()) {
	            // list() returns null when the directory cannot be read; then only the final
	            // delete of dir itself is attempted.
	            String[] children = dir.list();
	            if (children != null) {
	                for (int i = 0; i < children.length; i++) {
	                    File child = new File(dir, children[i]);
	                    boolean success = child.isDirectory() ? deleteRecursive(child) : child.delete();
	                    if (!success) {
	                        return result;
	                    }
	                }
	            }
	            return dir.delete();
	        }
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    }
	
	    return result;
	}
	
	//Server GMT Time
	public static Date getNow() {
	    // Returns the current instant re-labelled so its default-zone wall-clock fields show GMT
	    // time.
	    return toGmtDate(Calendar.getInstance().getTime());
	}
	
	/**
	 * Formats the date as GMT text and parses that text back in the default zone, shifting the
	 * instant by the zone offset; in UTC+2, local 14:00 becomes a Date that reads 12:00 locally.
	 * Milliseconds are lost because the pattern stops at seconds.
	 */
	private static Date toGmtDate(Date date) {
	    Date result;
	    try {
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
	        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
	        result =  sdf2.parse(sdf.format(date));
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	        // On failure the unshifted current time is returned.
	        result = Calendar.getInstance().getTime();
	    }
	    return result;
	}
	
	/**
	 * Nulls out every slot in place; the array length is unchanged.
	 */
	public static void clearArray(String arr[]) {
		if (arr!=null) {
			for (int i=0;i<arr.length;i++) {
				arr[i] = null;
			}
		}
	}
	
	/**
	 * Treats null, "" and any capitalisation of "null" as empty; whitespace-only text is not empty
	 * and is returned as is.
	 */
	public static String defaultIfEmpty(String text, String returnDefaultIfEmpty) {
	    if (text == null || (text!=null && text.length()==0) || (text!=null && text.equalsIgnoreCase("null"))) { // treat null values as empty values
	        return returnDefaultIfEmpty;
	    } else {
	        return text;
	    }
	}
	
	/**
	 * Same emptiness rules as defaultIfEmpty, returning the int default as its decimal string.
	 */
	public static String defaultIfEmptyInt(String text, int defaultValue) {
	    if (text == null || (text!=null && text.length()==0) || (text!=null && text.equalsIgnoreCase("null"))) { // treat null values as empty values
	        return String.valueOf(defaultValue);
	    } else {
	        return text;
	    }
	}
	
	/**
	 * Maps "true" and "false", in any case, to "1" and "0"; everything else, including null, is
	 * returned unchanged.
	 */
	public static String normalizeBoolean(String text) {
	    if (text!=null && text.equalsIgnoreCase("true")) {
	        text = "1";
	    } else if (text!=null && text.equalsIgnoreCase("false")) {
	        text = "0";
	    }
	    return text;
	}
	
	/**
	 * Replaces the listed Latin-1 accented letters with their plain ASCII base, keeping case, and
	 * the degree sign with "-"; characters outside these classes pass through unchanged. Null
	 * input throws NullPointerException.
	 */
	public static String removeAccents(String text) {
	    return text.replaceAll("[\u00e8\u00e9\u00ea\u00eb]", "e").replaceAll("[\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5]", "a")
	            .replaceAll("[\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8]", "o").replaceAll("[\u00ec\u00ed\u00ee\u00ef]", "i")
	            .replaceAll("[\u00f9\u00fa\u00fb\u00fc]", "u").replaceAll("[\u00ff]", "y").replaceAll("[\u00e7]", "c")
	            .replaceAll("[\u00c7]", "C").replaceAll("[\u00b0]", "-").replaceAll("[\u00d1]", "N")
	            .replaceAll("[\u00d9\u00da\u00db\u00dc]", "U").replaceAll("[\u00cc\u00cd\u00ce\u00cf]", "I")
	            .replaceAll("[\u00c8\u00c9\u00ca\u00cb]", "E").replaceAll("[\u00d2\u00d3\u00d4\u00d5\u00d6\u00d8]", "O")
	            .replaceAll("[\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5]", "A");
	}
	
	/**
	 * Wraps the text in the prefix and suffix fields of the AppPreferences singleton.
	 */
	public static String surround(String text, Context context) {
	    return AppPreferences.getInstance(context).prefix + text + AppPreferences.getInstance(context).suffix;
	}
	
	/**
	 * Base64-decodes the value and decrypts it with single DES using the provider's default mode
	 * and padding; DESKeySpec takes the first eight UTF-8 bytes of the key and rejects shorter
	 * keys. Failures are logged and give "_".
	 */
	public static String decryptDesEcb(String key, String expectedValue) {
	    String decryptedValue = "_";
	    try {
	        byte[] raw = Base64Coder.decode(expectedValue);
	        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF8"));
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	        SecretKey key1 = keyFactory.generateSecret(keySpec);
	        Cipher cipher = Cipher.getInstance("DES");
	
	        cipher.init(Cipher.DECRYPT_MODE, key1);
	        byte[] stringBytes = cipher.doFinal(raw);
	        decryptedValue = new String(stringBytes);
	    } catch (Exception e) {
	        AppUtils.logException(e,false);
	    }
	
	    return decryptedValue;
	
	}
	
	/**
	 * Adds each value from the array that occurs in withPossibleDuplicates and is not yet in
	 * allSingleValues, in array order; because it checks allSingleValues each time, a value
	 * repeated in the array is added once.
	 */
	public static void addMatching(ArrayList<String> withPossibleDuplicates, ArrayList<String> allSingleValues, String arrayWithValues[]) {
	    if (arrayWithValues!=null && withPossibleDuplicates!=null) {
	         for (String dependantTypeValue : arrayWithValues) {
	             if (!allSingleValues.contains(dependantTypeValue) && withPossibleDuplicates.contains(dependantTypeValue)) {
	                 allSingleValues.add(dependantTypeValue);
	             }
	         }
        }
	}
	
	/**
	 * Offsets the given GMT timestamp to and from the local timezone
	 *
	 * @param timestamp            timestamp in milliseconds
	 * @param fromLocalToGlobal    if true converts from local timezone to global timezone (to GMT/UTC)
	 *
	 * @return the offset milliseconds
	 */
	public static long shiftToTimezone(long timestamp, boolean fromLocalToGlobal) {
	    // Non-positive timestamps are treated as missing and give 0.
	    if (timestamp < 1L) {
	        return 0;
	    }
	
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(timestamp);
	
	    Date dt = cal.getTime();
	
	    // this is zone you're converting from, the local zone
	    int mSecondsFrom = cal.getTimeZone().getOffset(dt.getTime());
	
	    // this is the zone you're converting to, which is always GMT
	    Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	    cal2.setTime(dt);
	
	    // shift to timezone
	    if (fromLocalToGlobal) {
	        // Worked case in UTC+2: from local to global subtracts 7,200,000 ms, the other
	        // direction adds it.
	        cal2.add(Calendar.MILLISECOND, -mSecondsFrom);
	    } else {
	        cal2.add(Calendar.MILLISECOND, mSecondsFrom);
	    }
	
	    dt = cal2.getTime();
	
	    // return milliseconds
	    return dt.getTime();
	}
	
	/**
	 * Downloads the designated file to the local filesystem
	 *
	 * @return true if successful
	 */
	public static boolean downloadFile(String url, String filePath, Context context) throws Exception {
	    // GET download into filePath with 30-second connect and read timeouts; a 301, 302 or 303
	    // is followed once by hand, forwarding the Set-Cookie value and adding fixed browser-like
	    // headers. Any other status, or a non-200 after the redirect, gives false.
	    new DebugLog("writeRemoteFile: " + url);
	
	    boolean result = false;
	    HttpURLConnection conn = null;
	    try {
	        URL address = new URL(url);
	
	        // init connection
	        conn = (HttpURLConnection) address.openConnection();
	        conn.setConnectTimeout(30000);
	        conn.setReadTimeout(30000);
	        conn.setRequestMethod("GET");
	
	        conn.connect();
	
	        // read response
	        switch (conn.getResponseCode()) {
	            case HttpURLConnection.HTTP_OK:
	                // The body is written by writeStreamToFile, which also closes the response
	                // stream.
	                result = writeStreamToFile(conn.getInputStream(), filePath, true);
	                break;
	
	            case HttpURLConnection.HTTP_MOVED_PERM:
	            case HttpURLConnection.HTTP_MOVED_TEMP:
	            case HttpURLConnection.HTTP_SEE_OTHER:
	                // HttpURLConnection does not follow redirects that change protocol, so the
	                // Location target is opened by hand on a new connection.
	                String location = conn.getHeaderField("Location"); // grab the redirect location from the header
	
	                String cookies = conn.getHeaderField("Set-Cookie"); // grab cookies if present
	                conn.disconnect();
	                conn = (HttpURLConnection) new URL(location).openConnection(); // drop old connection
	                // When no Set-Cookie header was sent, null is passed as the cookie value.
	                conn.setRequestProperty("Cookie", cookies); // forward cookies
	
	                // add headers
	                conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
	                conn.addRequestProperty("User-Agent", "Mozilla");
	                conn.addRequestProperty("Referer", "google.com");
	
	                // init new connection
	                conn.setConnectTimeout(30000);
	                conn.setReadTimeout(30000);
	                conn.setRequestMethod("GET");
	
	                conn.connect();
	
	                // read response
	                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	                    result = writeStreamToFile(conn.getInputStream(), filePath, true);
	                }
	                break;
	
	            default:
	                break;
	        }
	    } catch (InterruptedIOException e) {
	        AppUtils.logException(e, false);
	        result = false;
	    } catch (Exception e) {
	        // The last argument flags the log entry when no context is given or the network is up.
	        AppUtils.logExceptionWithMessage(e, context==null||(context!=null&&AppUtils.isNetworkAvailable(context)), " while downloading : "+url);
	        result = false;
	    } finally {
	        if (conn != null) {
	            conn.disconnect();
	        }
	    }
	
	    return result;
	
	}
	
	/**
	 * Same request and single-redirect handling as downloadFile, but the body is read into a
	 * string as ISO_8859_1 text with newlines kept. Non-200 results and exceptions give null; a
	 * failed body read gives "" from readStream.
	 */
	public static String fetchRemoteString(String url, Context context) throws Exception {
	    new DebugLog("getRemoteData: " + url);
	    String remoteData = null;
	
	    HttpURLConnection conn = null;
	    try {
	        URL address = new URL(url);
	
	        // init
	        conn = (HttpURLConnection) address.openConnection();
	        conn.setConnectTimeout(30000);
	        conn.setReadTimeout(30000);
	        conn.setRequestMethod("GET");
	
	        conn.connect();
	
	        // read response
	        switch (conn.getResponseCode()) {
	
	            case HttpURLConnection.HTTP_OK: // 200
	                remoteData = readStream(conn.getInputStream(), "ISO_8859_1", false);
	                break;
	
	            case HttpURLConnection.HTTP_MOVED_PERM: // 301
	            case HttpURLConnection.HTTP_MOVED_TEMP: // 302
	            case HttpURLConnection.HTTP_SEE_OTHER: // 303
	                String location = conn.getHeaderField("Location");
	
	                String cookies = conn.getHeaderField("Set-Cookie"); // grab cookies if present
	                conn.disconnect();
	                conn = (HttpURLConnection) new URL(location).openConnection(); // drop old connection
	                conn.setRequestProperty("Cookie", cookies); // forward cookies
	
	                // add headers
	                conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
	                conn.addRequestProperty("User-Agent", "Mozilla");
	                conn.addRequestProperty("Referer", "google.com");
	
	                // init new connection
	                conn.setConnectTimeout(30000);
	                conn.setReadTimeout(30000);
	                conn.setRequestMethod("GET");
	
	                conn.connect();
	
	                // read response
	                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	                    remoteData = readStream(conn.getInputStream(), "ISO_8859_1", false);
	                }
	                break;
	
	            default:
	                break;
	        }
	    } catch (Exception e) {
	        // Exceptions are logged, not thrown, so the throws clause is never exercised by this
	        // body.
	        AppUtils.logExceptionWithMessage(e, AppUtils.isNetworkAvailable(context), " while downloading : " + url);
	    } finally {
	        if (conn != null) {
	            conn.disconnect();
	        }
	    }
	
	    return remoteData;
	}
	
	/**
	 * Writes an input stream to a local file
	 *
	 * @param closeStream - if true the stream get closed after operation is finished
	 * @return true if file is saved successfully
	 */
	public static boolean writeStreamToFile(InputStream inputStream, String filePath, boolean closeStream) {
	    // A null stream gives false at once; there is nothing to close in that case.
	    if (inputStream == null) {
	        if (closeStream && inputStream != null) {
	            try {
	                inputStream.close();
	            } catch (IOException e) {
	                AppUtils.logException(e, false);
	            }
	        }
	        return false;
	    }
	
	    boolean result = false;
	    FileOutputStream out = null;
	
	    try {
	
	        // Creates missing parent directories and an empty file before the FileOutputStream
	        // truncates it.
	        ensureFileExists(filePath);
	        out = new FileOutputStream(filePath);
	
	        byte[] buf = new byte[1024];
	        int len;
	        // The loop stops on any read result of 0 or less, treating both end of stream and a
	        // zero-length read as the end.
	        while ((len = inputStream.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	        out.flush();
	        result = true;
	
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    } finally {
	        // The input is closed only when closeStream is true; the output file is always closed.
	        if (closeStream && inputStream != null) {
	            try {
	                inputStream.close();
	            } catch (IOException e) {
	                AppUtils.logException(e, false);
	            }
	        }
	        if (out != null) {
	            try {
	                out.close();
	            } catch (IOException e) {
	                AppUtils.logException(e, false);
	            }
	        }
	    }
	    return result;
	
	}
	
	/**
	 * Creates the file and any missing parent directories when it does not exist, and returns the
	 * same path for chaining. A bare name with no parent makes new File(null) throw, which is
	 * logged.
	 */
	public static String  ensureFileExists(String filePath) {
	    try {
	        if (filePath != null) {
	            File fd = new File(filePath);
	            if ( !fd.exists() ) {
	                new File(fd.getParent()).mkdirs();
	                fd.createNewFile();
	            }
	        }
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    }
	
	    return filePath;
	}
	
	/**
	 * Reads to end of stream in 1 KB chunks into memory; the stream is left open, and any read
	 * failure is logged and gives null.
	 */
	public static byte[] readAllBytes(InputStream is) {
	    byte[] bytes = null;
	    try {
	
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
	        byte[] buffer = new byte[1024];
	        int ret;
	        while ((ret = is.read(buffer)) != -1) {
	            baos.write(buffer, 0, ret);
	        }
	
	        bytes = baos.toByteArray();
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    }
	
	    return bytes;
	}
	
	/**
	 * Generates a new PNG file name
	 */
	public static String newLocalPngName() {
	    // Random UUIDs make collisions practically impossible, so no check against existing files
	    // is made.
	    return "local_" + UUID.randomUUID().toString() + ".png";
	}
	
	/**
	 * Generates a new local id
	 */
	public static String newLocalId() {
	    return "a_j_local_" + UUID.randomUUID().toString();
	}
	
	/**
	 * Generates a new alternative local id
	 */
	public static String newLocalAltId() {
	    return "aa_j_local_" + UUID.randomUUID().toString();
	}
	
	/**
	 * Generates a new APOI id
	 */
	public static String newApoiId() {
	    return "APOI" + UUID.randomUUID().toString();
	}
	
	/**
	 * Converts days, hours, minutes into milliseconds
	 */
	public static long toMillis(double days, double hours, double minutes) {
	    // Each part is truncated to whole milliseconds on its own; 1.5 days plus 30 minutes gives
	    // 129,600,000 + 1,800,000 = 131,400,000.
	    return (long) (days * 24 * 60 * 60 * 1000) + (long) (hours * 60 * 60 * 1000) + (long) (minutes * 60 * 1000);
	}
	
	/**
	 * Returns a human-readable, formatted duration of days, hours and minutes
	 */
	public static String formatDuration(Context context, long millis) {
	    // Days wrap at 365, so whole years are dropped from the text.
	    int d = (int) ((millis / (1000 * 60 * 60 * 24)) % 365);
	    int h = (int) ((millis / (1000 * 60 * 60)) % 24);
	    // Minutes come from the remainder within the hour; 90,061,000 ms gives 1 day, 1 hour, 1
	    // minute.
	    long m = ((millis % (1000 * 60 * 60)) / (1000 * 60));
	
	    // Zero parts are omitted, so durations under a minute give an empty string.
	    return (d > 0 ? context.getString(R.string.decimalValue_d_, d) + " " : "") + (h > 0 ? context.getString(R.string.decimalValue_h_, h) + " " : "") + (m > 0 ? context.getString(R.string.decimalValue__min, m) : "");
	}
	
	/**
	 * Copies a file
	 *
	 * @return true if files copied successfully
	 */
	public static boolean copyFile(File dst, String srcPath) {
	    // Copies srcPath over dst: a missing source gives false, an existing destination is
	    // deleted first, otherwise its parent directories are created. I/O errors are printed
	    // rather than logged and give false.
	    boolean result = false;
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	
	        if (!new File(srcPath).exists()) {
	            return false;
	        }
	
	        in = new FileInputStream(srcPath);
	        if (dst.exists()) {
	            dst.delete();
	        } else {
	            new File(dst.getParent()).mkdirs();
	        }
	        dst.createNewFile();
	        out = new FileOutputStream(dst);
	
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	        out.flush();
	        result = true;
	
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	
	        if (out != null) {
	            try {
	                out.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	
	    return result;
	}
	
	/**
	 * Replaces all occurrences of find with replace in the names of all files and directories contained in the given folder
	 */
	public static void replaceInFiles(String directoryPath, String find, String replace) {
	    // Recurses through the folder renaming every file and directory whose name contains find;
	    // entries whose full path already contains replace are left as they are.
	    processFiles(directoryPath, find, replace, true, null, false, true, false, null, false);
	}
	
	/**
	 * Processes a list of files in a directory
	 *
	 * @param directoryPath Absolute directory path
	 * @param find          String to find in filename
	 * @param replace       String to put in place of find when renaming
	 * @param itemsToAvoid  Files whose name contains one of these items are ignored
	 * @param overwrite     If false overwrites existing files in destination when merging
	 */
	private static void processFiles(String directoryPath, String find, String replace, boolean avoidIfReplacePresent, String appFolderPath, boolean deleteOnly, boolean renameOnly, boolean mergeOnly, ArrayList<String> itemsToAvoid, boolean overwrite) {
	    // Walks the tree depth-first and applies one action to entries whose name contains find.
	    // renameOnly wins over deleteOnly, which wins over mergeOnly, so only one mode acts per
	    // call.
	    File folder = new File(directoryPath);
	    if (folder.exists()) {
	        File[] listOfFiles = folder.listFiles();
	        for (File file : listOfFiles) {
	            if (file == null) {
	                continue;
	            }
	
	            // process sub folders
	            if (file.isDirectory()) {
	                //sub directories first
	                processFiles(file.getAbsolutePath(), find, replace, avoidIfReplacePresent, appFolderPath, deleteOnly, renameOnly, mergeOnly, itemsToAvoid, overwrite);
	            }
	
	            String path = file.getAbsolutePath();
	
	            if (itemsToAvoid != null) {
	                boolean bContains = false;
	                for (String item : itemsToAvoid) {
	                    // Names containing any avoided item are skipped here, but their subfolders
	                    // were already processed above.
	                    if (file.getName().contains(item)) {
	                        bContains = true;
	                        break;
	                    }
	                }
	                if (bContains) {
	                    continue;
	                }
	            }
	
	            if (file.getName().contains(find)) {
	                if (renameOnly) {
	                    if (!avoidIfReplacePresent || !path.contains(replace)) {
	                        File dst = new File(file.getParentFile(), file.getName().replace(find, replace));
	                        file.renameTo(dst);
	                    }
	                } else if (deleteOnly) {
	                    file.delete();
	                } else if (mergeOnly) {
	                    // copy the file into the given app folder
	                    new File(appFolderPath).mkdirs();
	                    File appFile = new File(appFolderPath + "/" + file.getName());
	                    // With overwrite true an existing app file is kept and only missing files
	                    // are copied; with false the copy always replaces it.
	                    if (overwrite && !appFile.exists()) {
	                        copyFile(appFile, path);
	                    } else if (!overwrite) {
	                        copyFile(appFile, path);
	                    }
	                }
	
	            }
	        }
	    }
	}
	
	/**
	 * Copies a file or a whole tree into dst, creating directories as needed and replacing
	 * existing files. Names in itemsToIgnore are matched exactly against child names at every
	 * level. I/O errors are logged and stop the copy at that point.
	 */
	public static void copyDirectory(File src, File dst, ArrayList<String> itemsToIgnore) {
	    try {
	        if (src.exists()) {
	            if (src.isDirectory()) {
	                if (!dst.exists()) {//if directory doesn't exists , create it
	                    dst.mkdirs();
	                }
	
	                String files[] = src.list();
	                for (int i = 0; i < files.length; i++) {
	                    if (itemsToIgnore == null || !itemsToIgnore.contains(files[i])) {
	                        File src1 = new File(src, files[i]); //recursive copy
	                        File dest1 = new File(dst, files[i]);
	                        copyDirectory(src1, dest1, itemsToIgnore);
	                    }
	                }
	            } else { //if file, then copy it
	                InputStream in = new FileInputStream(src);
	                OutputStream out = null;
	                try {
	                out = new FileOutputStream(dst);
	                byte[] buf = new byte[1024];
	                int len;
	                while ((len = in.read(buf)) > 0) {
	                    out.write(buf, 0, len);
	                }
	
	                in.close();
	                out.close();
	                } finally {
	                    closeQuietly(in);
	                    closeQuietly(out);
	                }
	            }
	        }
	    } catch (IOException e) {
	        AppUtils.logException(e, false);
	    }
	
	}
	
	
	/**
	 * Same as writeText: writes the content as UTF-8, replacing the file.
	 */
	public static boolean writeFileSafe(String path, String content) {
	    return writeText(path, content);
	}
	
	/**
	 * Writes the whole string as UTF-8, replacing any existing file and creating missing parent
	 * directories. Any exception gives false; errors on close are ignored and do not change the
	 * result.
	 */
	public static boolean writeText(String dataPath, String content) {
	
	    boolean result = true;
	
	    BufferedWriter bw = null;
	    try {
	
	        ensureFileExists(dataPath);
	        bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dataPath), "UTF-8"));
	        bw.write(content);
	
	    } catch (Exception e) {
	        result = false;
	    } finally {
	        try {
	            if (bw != null) {
	                bw.close();
	            }
	        } catch (IOException e) {
	        }
	    }
	
	    return result;
	}
	
	/**
	 * Joins the array's int values with commas; optInt turns non-numeric entries into 0, so [1,
	 * "x", 3] gives "1,0,3".
	 */
	public static String joinJsonInts(JSONArray jsonArray) {
	    String joined = "";
	
	    if (jsonArray != null && jsonArray.length()>0) {
	        StringBuilder sb = new StringBuilder();
	        for (int i = 0; i < jsonArray.length(); i++)
	        {
	            sb.append(jsonArray.optInt(i));
	            sb.append(",");
	        }
	        // Strips the comma left after the last value.
	        joined = removeTrailingSegment(",", sb.toString());
	    }
	
	    return joined;
	
	}
	
	/**
	 * Joins the elements' string forms with commas; a null or empty list gives "".
	 */
	public static String joinList(List list) {
	    String joined = "";
	
	    if (list==null) {
	        return joined;
	    }
	
	    StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < list.size(); i++)
	    {
	        sb.append(list.get(i));
	        sb.append(",");
	    }
	    joined = removeTrailingSegment(",", sb.toString());
	
	    return joined;
	
	}
	
	/**
	 * Shorten the string by the last occurrence of the given string segment (segment remove including the segment)
	 *
	 * @param remove String to remove, including trailing segments
	 * @param source of operation
	 */
	public static String removeTrailingSegment(String remove, String source) {
	
	    // Cuts at the last occurrence of remove wherever it sits, not only at the end: "a,b" with
	    // "," gives "a". A match at index 0, and sources of length 1, are left unchanged.
	    if (source != null && source.length() > 0 && remove.length() > 0 && source.length() > 1) {
	        int index = source.lastIndexOf(remove);
	        if (index > 0 && index < source.length()) {
	            // cut the string at the last occurrence
	            source = source.substring(0, index);
	        }
	    }
	
	    return source;
	}
	
	/**
	 * Resolves a URL to its redirect
	 *
	 * @param url Address to resolve
	 * @return Redirected address, or the original url if resolving fails
	 */
	public static String resolveRedirect(String url) {
	    // Reads the Location header with redirects off, so the request is sent here and the
	    // response is not followed.
	    try {
	
	        URI uri = new URI(url);
	
	        HttpURLConnection conn2 = (HttpURLConnection) uri.toURL().openConnection();
	        conn2.setInstanceFollowRedirects(false);
	
	        String responseHeaderLocation = conn2.getHeaderField("Location");
	        // When the response has no Location header this throws, and the original url is
	        // returned after logging.
	        URL url2 = new URL(responseHeaderLocation);
	
	        // openConnection does not connect, so getURL gives back the Location URL itself.
	        url = url2.openConnection().getURL().toString();
	
	    } catch (Exception e) {
	        AppUtils.logException(e, false);
	    }
	    return url;
	}
	
	/**
	 * Sums the sizes of all regular files below the directory, recursing into everything that is
	 * not a file; unreadable directories contribute 0.
	 */
	public static long folderSize(File directory) {
	    long length = 0;
	    File[] files = directory.listFiles();
	    if (files != null) {
	        for (File file : files) {
	            if (file.isFile()) {
	                length += file.length();
	            } else {
	                length += folderSize(file);
	            }
	        }
	    }
	    return length;
	}
	
	/**
	 * Ensure the file's parent directory structure is created
	 */
	public static void ensureParentDir(File file) {
	    // mkdirs does nothing when the directory exists; a file with no parent makes new
	    // File(null) throw.
	    File parentDir = new File(file.getParent());
	    parentDir.mkdirs();
	}
	
	/**
	 * Parses a comma separated int string
	 */
	public static ArrayList<Integer> parseIntList(String value, ArrayList<Integer> outputList) {
	    // The given list is cleared and refilled, or a new one is made when null; a null value
	    // returns outputList untouched, which may be null.
	    if (value != null) {
	        try {
	            if (outputList == null) {
	                outputList = new ArrayList<Integer>();
	            }
	            outputList.clear();
	
	            if (!AppUtils.isBlankString(value)) {
	                String tokens[] = value.split(",");
	                for (String token : tokens) {
	                    // Parsing stops at the first bad token: "1,2,x,4" leaves [1, 2] and logs
	                    // the error. Tokens with spaces such as " 2" also fail.
	                    Integer i = Integer.valueOf(token);
	                    if (i != null) {
	                        outputList.add(i);
	                    }
	                }
	            }
	        } catch (Exception e) {
	            AppUtils.logException(e, false);
	        }
	    }
	    return outputList;
	}
	
	
	/**
	 * Collapses an ascending list into runs of consecutive numbers; [1,2,3,7,8,10] gives (1,3),
	 * (7,8), (10,10). An empty list throws IndexOutOfBoundsException at the final get.
	 */
	public static List<RangeValue> toRanges(List<Integer> list) {
	
	    List<RangeValue> ranges = new ArrayList<RangeValue>();
	
	    int begin = 0;
	
	    for (int i = 1; i < list.size(); i++) {
	
	        boolean push = false;
	
	        // a gap ends the current range
	        if (list.get(i - 1) + 1 != list.get(i)) {
	            push = true;
	        }
	
	        if (push) {
	            ranges.add(new RangeValue(list.get(begin), list.get(i - 1)));
	            begin = i;
	        }
	    }
	    // The last open run is closed here, so it is always added even when no gap was found.
	    ranges.add(new RangeValue(list.get(begin), list.get(list.size() - 1)));
	
	    return ranges;
	}
	
	public static int[] toIntArray(List<Integer> values) {
	    return convertToIntArray(values);
	}
	
	public static int[] convertToIntArray(List<Integer> list)
	{
	    // A null element throws NullPointerException while unboxing.
	    int[] ret = new int[list.size()];
	    int i = 0;
	    for (Integer e : list)
	    {
	        ret[i++] = e.intValue();
	    }
	    return ret;
	}
		

	// ---- the names the callers use ----

	public static long minutesBetween(long time1, long time2) {
	    // Integer division truncates toward zero, so 119,999 ms gives 1 minute.
	    return (time2 - time1) / 60000;
	}

	/**
	 * The int is widened to long, so only rates below 2 GB/s can be passed.
	 */
	public static String formatSpeed(int bytesPerSecond, Context context) {
	    return formatDataRate(bytesPerSecond, context);
	}

	public static boolean writeFile(String dataPath, String content) {
	    return writeText(dataPath, content);
	}

	public static String fetchString(String url, Context context) throws Exception {
	    return fetchRemoteString(url, context);
	}

	public static String joinIntList(ArrayList<Integer> list) {
	    return joinList(list);
	}

	public static String newJournalLocalId() {
	    return newLocalId();
	}

	/** The files of the open guide's pictures folder. */
	public static ArrayList<String> getListPictures(AttractionDao dao) {
	    // Lists the full paths of every entry in the active pictures folder from StoragePaths,
	    // using the DAO's context; an absent or unreadable folder gives an empty list.
	    ArrayList<String> paths = new ArrayList<String>();
	    File[] files = new File(StoragePaths.getInstance(dao.context).getActivePicturesDir(dao.context)).listFiles();
	    if (files != null) {
	        for (File file : files) {
	            paths.add(file.getAbsolutePath());
	        }
	    }
	    return paths;
	}
}
