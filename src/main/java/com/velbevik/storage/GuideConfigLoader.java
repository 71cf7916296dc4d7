/*
 * Supplies the in-app guide catalogue as the Non-Consumables JSON object and derives SKUs, guide
 * lists, single guides and image or data URLs from it. loadInAppConfig picks the source: the
 * encrypted cache file at the getLogDir path, then, if allowed, a download keyed by an encrypted
 * date-stamped name and tried for up to three days, and finally the encrypted asset bundled in the
 * app. Downloads and asset copies are cached still encrypted, so later reads decrypt them the same
 * way. Promo codes are checked and consumed by sending encrypted parameters in a request header
 * and matching the reply.
 */
package com.velbevik.storage;

import android.content.Context;

import com.velbevik.dao.TripDao;
import com.velbevik.model.LocalizedTitle;
import com.velbevik.storage.http.HttpHeader;
import com.velbevik.storage.http.HttpRequests;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.Base64Coder;
import com.velbevik.util.DebugLog;
import com.velbevik.view.GuideComparator;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Loads guide configuration (in-app purchase list) from cached file or remote server.
 */
public final class GuideConfigLoader {

	private static String platformDir = "and_guides";

	/**
	 * Decrypts the bundled asset with the key derived from the three string resources and copies
	 * its encrypted text into the cache file, so the next cached read finds it; returns null if
	 * any step fails.
	 */
	private static JSONObject loadConfigFromApk(final Context context) {
		new DebugLog("DownloadUrlHandler.getAppConfFileFromAPK");
		JSONObject obj = null;
		try {
			final InputStream inputStream = context.getAssets().open("data/mapping_file");
			final String key_file = AppUtils2.readStream(inputStream, "ISO_8859_1", false);

			final String s = AppUtils2.decryptDes(context.getString(R.string.PLWEFOJRGINGERA_sk),
					context.getString(R.string.PLWEFOJRGINGERA_em),
					context.getString(R.string.PLWEFOJRGINGERA_ss));
			final String decFileContent = AppUtils2.decryptAes(s, key_file);

			String fileName = StoragePaths.getInstance(context).getLogDir();

			// The cache directory and file are created first, since the download path may have
			// deleted that directory.
			File toFile = new File(new File(fileName).getParent());
			toFile.mkdirs();
			new File(fileName).createNewFile();

			AppUtils2.writeFileSafe(fileName, key_file);

			obj = new JSONObject(decFileContent).getJSONObject("Non-Consumables");
		} catch (final Exception e) {
			AppUtils.logException(e, false);
		}
		return obj;
	}

	/**
	 * Returns pPlaceImage unchanged when it already starts with http. Otherwise only the value
	 * graphics, in any case, selects the graphics folder; null, blank or any other value builds
	 * the store image path from the lower-cased app name and the place name, so Graphics picks the
	 * graphics folder while photo.png does not.
	 */
	public static String getImageUrl(final String pPlaceName, final String pPlaceImage, final Context context) {
		String imageUrl = pPlaceImage;
		if (imageUrl == null || !imageUrl.startsWith("http")) {
			if (AppUtils.isBlankString(imageUrl) || !"graphics".equalsIgnoreCase(imageUrl)) {
				imageUrl = "https://iosdata.travelguide.example/" + context.getString(R.string.app_name).toLowerCase(Locale.getDefault())
						+ "/Store/" + pPlaceName + ".jpg";
			} else {
				imageUrl = ("https://update.travelguide.example/graphics/" + pPlaceName + ".jpg");
			}
		}
		return imageUrl;
	}

	public static String getClearConfUrl(final String pGuideName, final Context context) {
		// The app name is lower-cased and spaces become underscores, so My Guide gives my_guide,
		// followed by the andV resource and the guide name.
		return "https://androiddata.travelguide.example/" + platformDir + "/" + context.getString(R.string.app_name).toLowerCase(Locale.getDefault()).replaceAll(" ", "_") + "/" + context.getString(R.string.andV) + "/" + pGuideName + "/conf_clr.data";

	}

	/**
	 * Same path as getClearConfUrl, with pResourceName as the last segment instead of
	 * conf_clr.data.
	 */
	public static String buildDataUrl(final String pResourceName, final String pGuideName, final Context context) {
		return "https://androiddata.travelguide.example/" + platformDir + "/" + context.getString(R.string.app_name).toLowerCase(Locale.getDefault()).replaceAll(" ", "_") + "/" + context.getString(R.string.andV) + "/" + pGuideName + "/" + pResourceName;

	}

	/**
	 * Builds the encrypted name of the day-indexed in-app list. The GMT calendar moves forward one
	 * day, clearTimeOfDay runs, then it moves back type days, so type 1 gives the current GMT day,
	 * type 2 the day before, and zero or a negative type stays one day ahead. Returns an empty
	 * string if encryption fails.
	 */
	private static String getInAppListUrl(int type, final Context context, final String guideName) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.add(Calendar.DAY_OF_MONTH, 1);
		AppUtils2.clearTimeOfDay(cal);

		if (type > 0) {
			cal.add(Calendar.DAY_OF_MONTH, -type);
		}

		String strTime = "";
		try {
			// The guide name is lower-cased and its +, = and / replaced before it and the calendar
			// time in seconds are encrypted.
			strTime = encryptPayload("in_app_list_" + guideName.toLowerCase(Locale.getDefault())
					.replace("+", "-").replace("=", "_").replace("/", "~") + "_" + cal.getTimeInMillis() / 1000, context);
		} catch (final Exception e) {
			AppUtils.logException(e, false);
		}
		return strTime;
	}

	/**
	 * AES-encrypts the UTF-8 text and Base64-encodes it; any failure yields an empty string.
	 */
	private static String encryptPayload(final String plainText, Context context) {
		String encrypt = "";
		try {
			final byte[] result = AppUtils2.encryptAes(plainText.getBytes("UTF-8"),
					AppUtils2.decryptDes(context.getString(R.string.PLQWRGGQRGTEQND_sk),
							context.getString(R.string.PLQWRGGQRGTEQND_em),
							context.getString(R.string.PLQWRGGQRGTEQND_ss)));
			encrypt = Base64Coder.encode(result);
		} catch (final Exception e) {
			AppUtils.logException(e, false);
		}
		return encrypt;
	}

	/**
	 * type is the day offset for getInAppListUrl and rises by one after a blank download or any
	 * exception, so starting at 1 allows at most three attempts. Without network the loop never
	 * runs and the bundled asset is used, even when a cache file exists.
	 */
	private static JSONObject loadInAppConfig(int type, boolean allowDownload, final String guideName, final Context context, final String regionName) {
		while (type <= 3 && AppUtils.isNetworkAvailable(context)) {
			try {
				final String fileName = StoragePaths.getInstance(context).getLogDir();
				File file = new File(fileName);
				if (file.exists() && file.isFile()) {
					try {
						// A readable cache file wins over any download; if it cannot be decrypted
						// or parsed, the error is logged and the code falls through.
						final InputStream inputStream = new FileInputStream(fileName);
						final String key_file = AppUtils2.readStream(inputStream, "ISO_8859_1", false);
						final String s = AppUtils2.decryptDes(context.getString(R.string.PLWEFOJRGINGERA_sk),
								context.getString(R.string.PLWEFOJRGINGERA_em),
								context.getString(R.string.PLWEFOJRGINGERA_ss));

						final String decFileContent = AppUtils2.decryptAes(s, key_file);

						AppUtils2.writeFileSafe(fileName, key_file);

						return new JSONObject(decFileContent).getJSONObject("Non-Consumables");
					} catch (final Exception e) {
						AppUtils.logException(e, false);
					}
				}

				// With allowDownload false the bundled asset is the answer whenever no usable
				// cache file was found.
				if (!allowDownload) {
					return loadConfigFromApk(context);
				}

				// Removes the whole cache directory, including an unreadable cache file, before
				// downloading.
				AppUtils2.deleteRecursive(file.getParentFile());

				final String response = AppUtils.fetchUrlText(
						"https://iosdata.travelguide.example/" + guideName.toLowerCase(Locale.getDefault())
								+ "/" + context.getString(R.string.andV) + "/in_app/"
								+ getInAppListUrl(type, context, regionName).replace("+", "-")
								.replace("=", "-").replace("/", "~") + ".dat",
						context);

				if (AppUtils.isBlankString(response)) {
					// nothing for this date, retry with the list of the previous day
					type = type + 1;
					continue;
				}

				// The raw, still encrypted response is cached so the next call takes the cache
				// branch.
				file.getParentFile().mkdirs();
				file.createNewFile();

				AppUtils2.writeFileSafe(fileName, response);

				final String s = AppUtils2.decryptDes(context.getString(R.string.PLWEFOJRGINGERA_sk),
						context.getString(R.string.PLWEFOJRGINGERA_em),
						context.getString(R.string.PLWEFOJRGINGERA_ss));

				final String decFileContent = AppUtils2.decryptAes(s, response);

				return new JSONObject(decFileContent).getJSONObject("Non-Consumables");
			} catch (final Exception e) {
				AppUtils.logException(e, false);
				type = type + 1;
			}
		}
		// Reached after three failed days or with no network.
		return loadConfigFromApk(context);
	}

	/**
	 * Reads the catalogue without downloading and keeps each key's text after its last dot;
	 * x.y.city yields city, and a key with no dot is kept whole. Returns an empty list on failure.
	 */
	public static ArrayList<String> getInAppSkus(final String guideName, final Context context, final String regionName) {
		final ArrayList<String> purchaseList = new ArrayList<>();
		try {
			final JSONObject obj = loadInAppConfig(1, false, guideName, context, regionName);
			if (obj != null) {
				final Iterator<?> keys = obj.keys();
				while (keys.hasNext()) {
					final String id = (keys.next().toString());
					purchaseList.add(id.substring(id.lastIndexOf(".") + 1, id.length()));
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return purchaseList;
	}


	/**
	 * isFirstTime deletes the cache file, forcing a download when the network is up. Each product
	 * is preceded by a section header, one for unlocked and one for locked guides; each header
	 * object goes in at most once, and GuideComparator then sets the final order.
	 */
	public static ArrayList<LocalizedTitle> getGuideList(final boolean isFirstTime, final String guideName, final Context context) {
		ArrayList<LocalizedTitle> products = new ArrayList<>();

		try {
			if (isFirstTime) {
				new File(StoragePaths.getInstance(context).getLogDir()).delete();
			}

			final JSONObject obj = loadInAppConfig(1, true, guideName, context, context.getString(R.string.app_name));
			if (obj != null) {
				final Iterator<?> keys = obj.keys();
				final LocalizedTitle yourGuideTitle = new LocalizedTitle();
				yourGuideTitle.isLoaded = true;
				yourGuideTitle.isDownloaded = false;
				yourGuideTitle.simpleName = (context.getString(R.string.Your_Guides));

				final LocalizedTitle newGuideTitle = new LocalizedTitle();
				newGuideTitle.isDownloaded = true;
				newGuideTitle.isLoaded = false;
				newGuideTitle.simpleName = (context.getString(R.string.Available_Guides));

				products = new ArrayList<>();
				LocalizedTitle product;
				String id;
				while (keys.hasNext()) {
					id = keys.next().toString();
					product = new LocalizedTitle(id, obj.optJSONObject(id), context, (byte) 0);
					// Guides that are free now get the value 3 stored for their base name.
					if (product.isFreeNow) {
						AppPreferences.setHasCityAreaNameTranslated(product.getBaseName(), String.valueOf(3), context);
					}
					if (product.isUnlocked && !products.contains(yourGuideTitle)) {
						products.add(yourGuideTitle);
					}
					if (!product.isUnlocked && !products.contains(newGuideTitle)) {
						products.add(newGuideTitle);
					}
					products.add(product);
				}

			}


			Collections.sort(products, new GuideComparator());
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return products;
	}


	/**
	 * Keeps only guides with a non-blank id whose simpleName has cached data per
	 * MtripDataHandlerHelper.hasCacheData; guideLanguage serves as the region in the list name.
	 */
	public static ArrayList<LocalizedTitle> getAvailableGuides(final Context context, final String guideName,
															   final String guideLanguage) {
		ArrayList<LocalizedTitle> productsList = new ArrayList<>();
		try {
			JSONObject obj = loadInAppConfig(1, true, guideName, context, guideLanguage);
			if (obj != null) {
				final Iterator<?> keys = obj.keys();
				String id;
				LocalizedTitle newLocalizedTitle;
				while (keys.hasNext()) {
					id = keys.next().toString();
					if (AppUtils.isBlankString(id)) {
						continue;
					}

					final JSONObject productObj = obj.optJSONObject(id);
					newLocalizedTitle = new LocalizedTitle(id, productObj, context);
					if (MtripDataHandlerHelper.hasCacheData(context, newLocalizedTitle.simpleName)) {
						productsList.add(newLocalizedTitle);
					}
				}
			}

			Collections.sort(productsList, new GuideComparator());
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return productsList;
	}

	/**
	 * Returns the guides of the in-app list whose names are not in the list given by the DAO.
	 */
	public static ArrayList<LocalizedTitle> getNotOwnedGuides(final Context context, TripDao tripDao) {

		ArrayList<LocalizedTitle> productsList = new ArrayList<>();

		try {
			// The DAO's current language code is used as the guide name in the download path.
			JSONObject obj = loadInAppConfig(1, true, tripDao.getCurrentLanguageCode(), context,
					context.getString(R.string.app_name));
			if (obj != null) {

				ArrayList<String> cachedList = tripDao.getDefaultCurrency();

				LocalizedTitle product;
				final Iterator<?> keys = obj.keys();
				String id;
				while (keys.hasNext()) {
					id = keys.next().toString();
					product = new LocalizedTitle(id, obj.optJSONObject(id), context);
					// Matching is by exact simpleName against the list from getDefaultCurrency.
					if (!cachedList.contains(product.simpleName)) {
						productsList.add(product);
					}
				}
			}

			Collections.sort(productsList, new GuideComparator());
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return productsList;
	}

	/**
	 * Returns null when the catalogue cannot be loaded, lacks guideId, or building the entry
	 * fails.
	 */
	public static LocalizedTitle findGuide(final String guideId, final String guideName,
										   final Context context, final String regionName) {
		LocalizedTitle product;
		try {
			final JSONObject obj = loadInAppConfig(1, true, guideName, context, regionName);
			if (obj != null && obj.has(guideId)) {
				final JSONObject guideObj = obj.getJSONObject(guideId);
				product = new LocalizedTitle(guideId, guideObj);
				return product;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return null;
	}

	/**
	 * Returns 200 when the server confirms the code, 801 for a blank, empty or non-matching reply,
	 * the HTTP status for any non-OK response, and 800 for a missing stream or any exception. The
	 * udid argument is sent as product and deviceInfo as guide_sku.
	 */
	public static Integer validatePromoCode(final String promoCode, final String udid, final String deviceInfo,
											final Context context) {
		InputStream inputStream = null;
		try {
			final JSONObject mParams = new JSONObject();
			AppPreferences mPersistentPreferences = AppPreferences.getInstance(context);
			mParams.put("device_type", mPersistentPreferences.deviceInfo);
			mParams.put("promo_code", promoCode);
			mParams.put("product", udid);
			mParams.put("guide_sku", deviceInfo);
			mParams.put("udid", AppUtils.getInstallId(context));

			// The JSON parameters are AES-encrypted with a key decrypted from three resources and
			// sent Base64-encoded in a header of a GET with 30-second timeouts.
			final String key = AppUtils2.decryptDes(context.getString(R.string.AFGNBJOKEWRWMSDF_sk),
					context.getString(R.string.AFGNBJOKEWRWMSDF_em),
					context.getString(R.string.AFGNBJOKEWRWMSDF_ss));
			final byte[] resultByteDict = AppUtils2.encryptAes(mParams.toString().getBytes("UTF-8"), key);

			HttpURLConnection connection = null;
			try {
				final URL url = new URL("https://coupons.travelguide.example/validate_in_app_coupon");
				connection = (HttpURLConnection) url.openConnection();
				connection.addRequestProperty("X-mTrip-Dict", Base64Coder.encode(resultByteDict));

				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);

				connection.setRequestMethod("GET");
				connection.connect();

				final int responseCode = connection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					inputStream = connection.getInputStream();

					if (inputStream != null) {
						final String response = AppUtils2.readStream(inputStream, "ISO_8859_1", true);
						if (AppUtils.isBlankString(response.toString())) {
							return 801;
						}

						JSONObject coupondObj = new JSONObject(response);
						// The loop body runs at most once; every branch returns or breaks.
						loop:
						while (true) {
							if (coupondObj.length() > 0) {
								// A reply without a promo_code object throws on toString and,
								// through the catch below, ends as 800.
								JSONObject couponHeader = coupondObj.optJSONObject("promo_code");
								boolean hasValideProduct = false;
								if (!AppUtils.isBlankString(couponHeader.toString())) {
									if (couponHeader.optString("key").equalsIgnoreCase(promoCode)) {
										// Success needs key to equal promoCode and product to
										// equal udid, ignoring case; the code is then stored in
										// secure preferences.
										if (coupondObj.optString("product").equalsIgnoreCase(udid)) {
											hasValideProduct = true;
										}
									}
								}
								if (hasValideProduct) {
									mPersistentPreferences.setSecureString("KY_MAP_MODE_ALWAYS_SHOW_FAVORITE_IN_NAV_ONLY", promoCode);
									return 200;
								} else {
									break loop;
								}
							} else {
								break loop;
							}
						}
						return 801;
					}

					return 800;
				}
				return responseCode;
			} catch (final Exception e) {
				AppUtils.logException(e, false);
				return 800;
			} finally {
				// Disconnects on every path; the stream is closed by the outer finally, which runs
				// after these returns.
				if (connection != null) {
					connection.disconnect();
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
					inputStream = null;
				} catch (Exception ee) {
				}
			}
		}

		return 800;

	}

	/**
	 * Sends the same encrypted parameters as validatePromoCode as a multipart POST. Returns 200
	 * with the flag marked on a match, 801 on a mismatch, and 800 for a blank body, an
	 * unsuccessful response or any exception, where validatePromoCode gives 801 for a blank body.
	 */
	public static Integer consumePromoCode(final String promoCode, final String udid, final String deviceInfo,
										   final Context context) {
		try {
			final JSONObject mParams = new JSONObject();
			AppPreferences mPersistentPreferences = AppPreferences.getInstance(context);

			mParams.put("device_type", mPersistentPreferences.deviceInfo);
			mParams.put("promo_code", promoCode);
			mParams.put("product", udid);
			mParams.put("guide_sku", deviceInfo);
			mParams.put("udid", AppUtils.getInstallId(context));

			final String key = AppUtils2.decryptDes(context.getString(R.string.AFGNBJOKEWRWMSDF_sk),
					context.getString(R.string.AFGNBJOKEWRWMSDF_em),
					context.getString(R.string.AFGNBJOKEWRWMSDF_ss));
			final byte[] resultByteDict = AppUtils2.encryptAes(mParams.toString().getBytes("UTF-8"), key);

			final HttpResponse httpResponse =
					HttpRequests.postMultipart("https://coupons.travelguide.example/consume_in_app_coupon",
							true, null, new HttpHeader("X-mTrip-Dict", Base64Coder.encode(resultByteDict)));

			if (httpResponse.isSuccess()) {
				final String str = AppUtils2.readStream(httpResponse.inputStream, "ISO_8859_1", false);
				if (AppUtils.isBlankString(str.toString()))
					return 800;

				JSONObject coupondObj = new JSONObject(str);
				JSONObject couponHeader = coupondObj.optJSONObject("promo_code");
				boolean hasValideProduct = false;
				if (!AppUtils.isBlankString(couponHeader.toString()))
					if (couponHeader.optString("key").equalsIgnoreCase(promoCode))
						if (coupondObj.optString("product").equalsIgnoreCase(udid))
							hasValideProduct = true;
				if (hasValideProduct) {
					AppPreferences.getInstance(context).markFlag("KY_MAP_MODE_ALWAYS_SHOW_FAVORITE_IN_NAV_ONLY");
					return 200;
				}
				return 801;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return 800;
	}

}
