/*
 * Starts background sync by sending an action code to AutoSyncManadgerIntentService, and fetches
 * JSON documents from the network. One fetch path is built from the product string, a version
 * string, a category, a subcategory and an encrypted key that depends on the day. Auto sync starts
 * only when the preference allows it. When the network is down, the request is saved as a
 * preference flag instead of starting the service. fetchDataWithRetry asks buildDataKey for a key
 * one day earlier on each attempt, and buildDataKey gets the Base64 key text from encryptString.
 */
package com.velbevik.dao.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.Base64Coder;
import com.reor_global.barbados.guide.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public final class AutoSyncHelper {
	
	public static void startAutoSyncIfAllowed(
			Activity context) {
		final Context applicationContext = context.getApplicationContext();
		if (AppPreferences
				.isAutoSyncEnabled(applicationContext)) { 
			// Action 0 is the automatic start; startAutoSync saves a pending request for this code
			// through setUserAskSyncJ rather than setUserAskSync.
			startAutoSync(context, 0);
		}
	} 
	/**
	 * A null context does nothing. Without network, the request is only remembered:
	 * setUserAskSyncJ for action 0, setUserAskSync for any other action. With network, both flags
	 * are cleared before the service is started with the action in the "action" extra. Exceptions
	 * are logged, not thrown.
	 */
	public static void startAutoSync(Context context,int action) {
		if (context != null) {
			try {
				AppPreferences.isEnabled(); 
				boolean nwO = AppUtils.isNetworkAvailable(context);
				if(!nwO){
					if(action == 0){
	    				AppPreferences.setUserAskSyncJ(context);
	    			}else{
	    				AppPreferences.setUserAskSync(context);
	    			}
				}else{
 					
	    			AppPreferences.setUserAskSync(context, false);
	    			AppPreferences.setUserAskSyncJ(context, false); 
					Intent intent = new Intent(context,AutoSyncManadgerIntentService.class); 
					intent.putExtra("action", action);
					context.startService(intent);
				}
				
			} catch (Exception e) {
				AppUtils.logException(e, false);
			} 
		}
	}
	/**
	 * Skips the preference and network checks and always sends action 4.
	 */
	public static void startManualSync(Activity context) {
		if (context != null) {
			try { 
				Intent intent = new Intent(context,AutoSyncManadgerIntentService.class); 
				intent.putExtra("action", 4); 
				context.startService(intent);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			} 
		}
	}

	/**
	 * Attempts run from retry up to 3, and each asks for the key of a date retry days earlier. A
	 * blank response recurses with retry+1, and that call's result ends this one. An exception
	 * adds one and loops. A blank product string ends at once with null. Example: retry 0 uses
	 * tomorrow's day start in GMT, and retry 1 uses today's.
	 */
	public static JSONObject fetchDataWithRetry(int retry, boolean gp,
			String cat,String scat,Context ctx)
	{   
		while (retry <= 3) { 
			String url = "";
			try {
				String midP = "/";
				String mid2 = "/";
				
				String pack = ctx.getString(R.string.guide_product_sku);  
				if (!AppUtils.isBlankString(pack)) { 
					 
					String dataKey = buildDataKey(retry,cat,ctx) ;
					// Swaps the Base64 characters '+', '=' and '/' so the key can stand as one URL
					// path segment.
					dataKey = dataKey.replace("+", "-");
					dataKey = dataKey.replace("=", "_");
					dataKey = dataKey.replace("/", "~");
					// The product string is lowercased, and here '=' becomes '-', while the key
					// maps '=' to '_'.
					pack = pack.toLowerCase(Locale.getDefault());
					pack = pack.replace("+", "-");
					pack = pack.replace("=", "-");
					pack = pack.replace("/", "~");
					url = 
							"https://guides.example/"
									+ "android" +  midP
									+ pack + mid2
									+ ctx.getString(R.string.andV)
									+ 
									"/"
									+ cat +
									"/"
									+ scat +
									"/"
									+ dataKey
									+ ".data";
					  
					String json = AppUtils.fetchUrlText(url,ctx); 
					if (!AppUtils.isBlankString(json)) {
						return new JSONObject(json);
					} else { 
						return fetchDataWithRetry(++retry,gp,cat,scat,ctx);
					} 
				}
			} catch (Exception e) {
				AppUtils.logExceptionWithMessage(e, AppUtils.isNetworkAvailable(ctx), url); 
				retry += 1; 
				continue;
			} 
			// Reached only when the product string is blank, so null is returned.
			break;
		}
		return null;
	}
	/**
	 * Fetches from the URL that GuideConfigLoader.getClearConfUrl gives for the guide. Returns
	 * null on a blank response or on any exception, which is logged with the URL.
	 */
	public static JSONObject fetchEncryptedData(
			String guide,
				Context con)
	{  
		String url = "";
		try { 
			url = GuideConfigLoader.getClearConfUrl(guide,con);
			String json = AppUtils.fetchUrlText(url,con); 
			if (!AppUtils.isBlankString(json)) {
				return new JSONObject(json);
			}  
		} catch (Exception e) {
			AppUtils.logExceptionWithMessage(e, true, url);
		}
		 return null;
	}

	/**
	 * Builds "in_app_data_" + the cleaned, lowercased product string + "_" + andV + "_" + ver +
	 * "_" + seconds since the epoch, then encrypts it. The seconds come from tomorrow in GMT after
	 * AppUtils2.clearTimeOfDay, minus offset days. Example: offset 2 gives yesterday. Returns ""
	 * if anything fails.
	 */
	private static String buildDataKey(int offset,String ver,Context ctx) {
		String dateStr = "";
		String frameName = "";
		Calendar cal = Calendar.getInstance(TimeZone
				.getTimeZone("GMT")); 
		cal.add(Calendar.DATE, 1); // plus 1 day
		AppUtils2.clearTimeOfDay(cal); 
		if (offset > 0) {
			cal.add(Calendar.DATE, -offset); // previous day
		}
		try {
			frameName = "in_app_data_"+ctx.getString(R.string.guide_product_sku).toLowerCase(Locale.getDefault());
			frameName = frameName.replace("+", "-");
			frameName = frameName.replace("=", "_");
			frameName = frameName.replace("/", "~");
			frameName = frameName + "_" + 
					 	ctx.getString(R.string.andV)
					 	 + "_"+ver+"_"
					 	 + (cal.getTimeInMillis() / 1000); 
			dateStr =  encryptString(frameName,ctx);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return dateStr;

	}
	/**
	 * Encodes the text as UTF-8 and passes it to AppUtils2.encryptAes with the string
	 * AppUtils2.decryptDes builds from three string resources. The bytes come back Base64-encoded.
	 * Returns "" on any failure.
	 */
	private static String encryptString(String whatNeeded,Context cxt) {
		String strF = "";
		try { 
			byte[] clear = whatNeeded.getBytes("UTF-8"); 
			String staticIv = AppUtils2.decryptDes(cxt.getString(R.string.PLQWRGGQRGTEQND_sk),
					cxt.getString(R.string.PLQWRGGQRGTEQND_em), 
					cxt.getString(R.string.PLQWRGGQRGTEQND_ss));
			byte[] master = AppUtils2.encryptAes(clear, staticIv); 
			String data = Base64Coder.encode(master); 
			strF = data;
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
				  
		return strF;
	}
	
	
	
}
