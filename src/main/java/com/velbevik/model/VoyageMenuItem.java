package com.velbevik.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.LocationService;
import com.velbevik.location.LocationProvider;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.StoragePaths;
import com.velbevik.storage.TravelHelper;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DialogUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.waiting.WaitingDialog;
import com.velbevik.view.fragment.dialog.AccommodationDialog;
import com.velbevik.view.fragment.dialog.NavigationListDialog;
import com.velbevik.view.fragment.dialog.AncillaryListFragment;
import com.velbevik.view.fragment.dialog.DocumentListDialog;
import com.velbevik.view.fragment.dialog.DocumentViewerDialog;
import com.velbevik.view.fragment.dialog.ShareOptionsDialogFragment;
import com.velbevik.view.fragment.dialog2.ContactHelpDialog;
import com.velbevik.view.fragment.dialog2.MoreItemsDialog;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Menu entry whose url selects the action taken by open. Only name, symbol, url, document,
 * translations, functionality, documentFileName and documentUrl are written to a parcel, so
 * index comes back unset after unparcelling.
 */
public class VoyageMenuItem implements Parcelable
{
	public String name;
	public String symbol;
	/**
	 * Maps language codes to titles for translate; it is parcelled as its JSON text.
	 */
	private JSONObject translations;
	public String url;
	/**
	 * Stays true for the no-argument and parcel paths, but the JSON constructor overwrites it with
	 * isFunctionality, which becomes false when that key is absent.
	 */
	public boolean functionality = true;
	
	/**
	 * Filled by the JSON constructor only for document entries: the local file name under the
	 * graphics data dir, with documentUrl as the remote source.
	 */
	public String documentFileName;
	public String documentUrl;
	
	public JSONArray document;
	/**
	 * Only the no-argument constructor sets this, to -121; the other constructors leave it 0.
	 */
	public int index;
	
	public static final Creator<VoyageMenuItem> CREATOR = new VoyageMenuItemCreator();
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them; changing one side alone
	 * misaligns every later field.
	 */
	public VoyageMenuItem(Parcel in)
	{
		name = in.readString();
		symbol = in.readString();
		url = in.readString();
		
		
		// A blank or malformed string leaves document null; the string is already consumed, so
		// later reads stay aligned.
		try{
			String docs = in.readString();
			if(!AppUtils.isBlankString(docs))
				document = new JSONArray(docs);
		}catch (Exception e) {
			AppUtils.logException(e, false);
				}
		try{
			String trans = in.readString();
			if(!AppUtils.isBlankString(trans))
				translations = new JSONObject(trans);
		}catch (Exception e) {
			AppUtils.logException(e, false);
				}
		// 1 means true; any other value means false.
		functionality =(in.readInt()==1);
		documentFileName = in.readString();
		documentUrl = in.readString();
	}
        
	/**
	 * A null or empty object leaves every field at its default.
	 */
	public VoyageMenuItem(JSONObject jItem)
	{
		if(jItem!=null && jItem.length()>0)
		{

		    // optJSONArray gives null when "document" is an object rather than an array, which is
		    // the case handled below.
		    document = jItem.optJSONArray("document");
			functionality =jItem.optBoolean("isFunctionality");
			name = jItem.optString("name");
			symbol = jItem.optString("symbol");
			translations = jItem.optJSONObject("translations");
			url = jItem.optString("url");
			if(AppUtils.isBlankString(url) && jItem.optJSONObject("document")!=null && jItem.optJSONObject("document").has("url"))
 {
				url = "mtrip://and_doc";
				documentUrl = jItem.optJSONObject("document").optString("url");
				documentFileName = "doc_"+jItem.optJSONObject("document").optInt("id");
			}
		}
	}

	public VoyageMenuItem() {
		index = -121;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(symbol);
		dest.writeString(url);
		// Null document and translations are written as empty strings, which the parcel
		// constructor treats as blank and leaves null.
		dest.writeString(document != null ? document.toString() : "");
		dest.writeString(translations != null ? translations.toString() : "");
		dest.writeInt(functionality ? 1 : 0);
		dest.writeString(documentFileName);
		dest.writeString(documentUrl);

	}
	
	
	/**
	 * Tests url against the known actions in order and runs the first match; a null activity or an
	 * unmatched url does nothing. Most tests ignore case, but the partner SSO, Concur and http
	 * checks are case-sensitive prefix tests.
	 */
	public final void open(final AbstractMtripActivity activity) 
	{
		if(activity!=null)
		{
			if("mtrip://share".equalsIgnoreCase(url))
				ShareOptionsDialogFragment.showShareOptions(activity.getSupportFragmentManager());	
			else if("mtrip://and_doc".equalsIgnoreCase(url))
			{	
				// The background step picks a type from the url suffix and downloads the file if
				// it is not yet local; the UI step then shows it in-app or hands it to another
				// app.
				new AsyncTask<Void, Void, Integer>() {
					protected void onPostExecute(Integer graphicType) 
					{	
						super.onPostExecute(graphicType);
						// 1: jpg, 3: pdf, 4: txt; anything else is opened outside the app
						if((Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && graphicType == 3)
								|| graphicType==1
								||graphicType==4
								|| graphicType==2)
						{
							
							DocumentViewerDialog.showDocument(activity.getSupportFragmentManager(), translate(activity.getSettings().locale.getLanguage()), VoyageMenuItem.this.documentUrl,StoragePaths.getInstance(activity.getApplicationContext()).getGraphicsDataDir(), documentFileName);
						}
						else
						{
							// The same path that doInBackground downloads to.
							String docPath = StoragePaths.getInstance(activity.getApplicationContext()).getGraphicsDataDir()+"/"
								    +VoyageMenuItem.this.documentFileName;
							
							File f = new File(docPath);
							// If the file is missing, for example after a failed download, or no
							// installed app handles its MIME type, the remote url opens in the
							// browser instead.
							if(f.exists())
								try{
									
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(new File(docPath)), AppUtils.getMimeType(documentUrl));
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									activity.startActivity(intent);
								}catch(ActivityNotFoundException anfe)
								{
									GuideNavigator.getInstance().openExternalUrlInBrowser(VoyageMenuItem.this.documentUrl, activity);
								}
							else{
								GuideNavigator.getInstance().openExternalUrlInBrowser(VoyageMenuItem.this.documentUrl, activity);
							}
						}
					};
					
					
					@Override
					protected Integer doInBackground(Void... params) {
						
						
						try{
						    int graphicType;
						    // The suffix test is case-sensitive, so a url ending in JPG falls to
						    // type 5; a null documentUrl throws here and ends in the catch.
						    if(VoyageMenuItem.this.documentUrl.endsWith("jpg"))
								graphicType = 1;
						    else if( VoyageMenuItem.this.documentUrl.endsWith("txt"))
						    	graphicType = 4;
						    else if(VoyageMenuItem.this.documentUrl.endsWith("pdf"))
						    	graphicType = 3;
						    else
						    	graphicType = 5;
						    	
						    String docPath = StoragePaths.getInstance(activity.getApplicationContext()).getGraphicsDataDir()+"/"
						    +VoyageMenuItem.this.documentFileName;
						    
						    
						    File f = new File(docPath);
						    // Downloads only when no local copy exists and both name and url are
						    // non-blank; an existing file is reused as is.
						    if(!f.exists() && !AppUtils.isBlankString(VoyageMenuItem.this.documentFileName) && !AppUtils.isBlankString(VoyageMenuItem.this.documentUrl))
						        AppUtils2.downloadFile(VoyageMenuItem.this.documentUrl,docPath,activity.getApplicationContext());
						    
						return graphicType;
						}catch(Exception e)
						{
							AppUtils.logException(e, false);	
						}
						// -10 matches no in-app type, so onPostExecute takes the external branch.
						return -10; 
					}
				}.execute();
			
			}else if("mtrip://settings".equalsIgnoreCase(url))
			{
				MoreItemsDialog.showDialog(activity.getSupportFragmentManager());
			}else if ("mtrip://load_guides".equalsIgnoreCase(url)) 
			{
							
				
				new AsyncTask<Void, Void, Boolean>(){
	
					@Override
					protected Boolean doInBackground(Void... params) {
						
						 try{
							 // Any database error counts as having no guides.
							 return activity.getLocalDatabase().hasVoyage();
						 }catch (Exception e) {
							 return false;
							
						}
						
						
					}
	
					@Override
					protected void onPostExecute(Boolean hasDocuments) {
						super.onPostExecute(hasDocuments);
								
						// If guides are already stored, the connectivity check is skipped;
						// otherwise the loader opens only when ensureInternetConnected returns
						// true.
						if(hasDocuments || activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_downloading_your_guides))
								GuideNavigator.getInstance().openLoadVoyage((Context) activity, false);
						
					}
					
				}.execute();	
			
				
			}
			else if ("mtrip://agency_info".equalsIgnoreCase(url)) {
				
				GuideNavigator.getInstance().openYourAgency(activity);
			}
			else if(isTourLeader())
			{
				{
					
					// Fetches a session url for the main voyage and opens it in the web view. The
					// waiting dialog shown in onPreExecute is dismissed in the finally block of
					// onPostExecute. The fetch also runs when ensureInternetConnected returns
					// false; only the dialog is skipped then.
					new AsyncTask<Void, Void, String>(){
						
						@Override
						protected void onPreExecute() 
						{
							super.onPreExecute();
							
							if(activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet))
								WaitingDialog.show(activity.getSupportFragmentManager(), 95);
						};

						@Override
						protected String doInBackground(Void... params) {


							try{
							 	HttpResponse response = AuthService.fetchSession(activity.getLocalDatabase().getMainVoyageId(),activity.getApplicationContext());
							 
							 	// A non-null response with a non-blank body yields the body as the
							 	// url; every other outcome yields "", which onPostExecute does not
							 	// open.
							 	return response!=null && !AppUtils.isBlankString((String) response.body) ? (String) response.body: "";
				
							}catch (Exception e) {
								AppUtils.logException(e, false);
								
							}
							return "";
						}
						
						@Override
						protected void onPostExecute(String url) 
						{
							super.onPostExecute(url);
							
							// finally dismisses the dialog even if opening the page throws; a
							// finishing activity skips both steps.
							if(activity!=null && !activity.isFinishing())
								try{
									if(!AppUtils.isBlankString(url))
											GuideNavigator.getInstance().openInternalWebView(activity, false, "", url);
									
								}finally{
									WaitingDialog.dismiss(activity.getSupportFragmentManager());
									}
						}
					}.execute();
				}
			}

			else if(isPartnerSso())
			{
				// The username and url query parameters of this item's url go to fetchSsoLink. A
				// non-blank sso_link in the reply is used. Otherwise the portal base address plus
				// the url parameter is used, and after any exception the bare portal base is used.
				new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... params) {
						String link;
						try{
							
							HashMap<String, String> params2 = AppUtils.parseQueryParams(url);
							HttpResponse response = AuthService.fetchSsoLink(activity.getApplicationContext(),
									params2.get("username"), params2.get("url"));
							if(response!=null){
								link = new JSONObject((String) response.body).optString("sso_link");
								if(!AppUtils.isBlankString(link))
									return link;
							}
							link = "https://www.partner-portal.example/" + params2.get("url");
							
						}catch (Exception e) {
							AppUtils.logException(e, false);
							link = "https://www.partner-portal.example/";
						}
						return link;
							
					}
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if(activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet))
							WaitingDialog.show(activity.getSupportFragmentManager(), 95);
					}
					
					
					@Override
					protected void onPostExecute(String ssoLink) {
						super.onPostExecute(ssoLink);
						if(activity!=null && !activity.isFinishing())
							try{
								GuideNavigator.getInstance().openInternalWebView(activity, false, "", ssoLink);
							}finally{
								WaitingDialog.dismiss(activity.getSupportFragmentManager());
								}
					}
				}.execute();

			}
			else if ("mtrip://schiphol_sti".equalsIgnoreCase(url)) 
			{		
				new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... params) {
						try{
							
							// Same flow without parameters; when no sso_link comes back or the
							// request fails, the fixed login page is opened.
							HttpResponse response = AuthService.fetchSsoLogin(activity.getApplicationContext());
							if(response!=null){
								String link = new JSONObject((String) response.body).optString("sso_link");
								if(!AppUtils.isBlankString(link))
									return link;
							}
						}catch (Exception e) {
							AppUtils.logException(e, false);	
						}
						return "https://my.partner-portal.example/login";
							
					}
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if(activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet))
							WaitingDialog.show(activity.getSupportFragmentManager(), 95);
					}
					
					
					@Override
					protected void onPostExecute(String ssoLink) {
						super.onPostExecute(ssoLink);
						if(activity!=null && !activity.isFinishing())
							try{
								GuideNavigator.getInstance().openInternalWebView(activity, false, "", ssoLink);
							}finally{
								WaitingDialog.dismiss(activity.getSupportFragmentManager());
								}
					}
				}.execute();
			
			}
			else if ("mtrip://explore_map".equalsIgnoreCase(url)) 
			{
				openExploreMap(activity);
			}
			else if(isAddVoyageItems()){ 

				
				// The navigation list is shown only when the device is connected.
				if(activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet))
					NavigationListDialog.showNavigationItems(activity.getSupportFragmentManager());
				
			}
			else if ("mtrip://journal".equalsIgnoreCase(url)) {
				DialogUtils.showJournal(activity);
			}
			else if(isBookingOptions())
			{
				// Reads the main voyage's ancillaries JSON file. A single entry is resolved to a
				// title and url via TravelHelper; any other count, including zero, returns the
				// whole array. A read or parse failure returns null.
				new AsyncTask<Void, Void, Object>(){
					@Override
					protected Object doInBackground(Void... params) {
						try
						{
							String jsonPath = StoragePaths.getInstance(activity.getApplicationContext()).getAncillariesPath(activity.getLocalDatabase().getMainVoyageId());
							JSONArray ancillaries = new JSONArray(AppUtils2.readStream(new FileInputStream(jsonPath),"UTF-8", true));
							if(ancillaries.length()==1)
								return TravelHelper.getAncillaryTitleAndUrl(ancillaries,activity.getLocalDatabase());
							else
								return ancillaries;
						}catch (Exception e) {
							AppUtils.logException(e, false);
						}
						return null;					
					}
					
					@Override
					protected void onPostExecute(Object ancillaries) {
						super.onPostExecute(ancillaries);
						
						// An array opens the list dialog, a String[] opens element 1 in the web
						// view titled with element 0, and null or any other type does nothing.
						if(ancillaries!=null && ancillaries instanceof JSONArray)
							AncillaryListFragment.showAncillaryList(activity.getSupportFragmentManager(), (JSONArray) ancillaries);
						else if(ancillaries!=null && ancillaries instanceof String[])
						{
							String[] titleUrl = (String[]) ancillaries;
							GuideNavigator.getInstance().openInternalWebView(activity, false, titleUrl[0], titleUrl[1]);
						}
					}
				}.execute();
			}
			else if("mtrip://elegantresorts_24help".equalsIgnoreCase(url))
							{
				ContactHelpDialog.showDialog(activity.getSupportFragmentManager());
			}
			else if(isConcurMobile())
			{
				// Launches the external app by package name.
				AppUtils.launchApp("com.concur.breeze",activity,false);
			}
			else if(isGuideDocuments())
			{
				DocumentListDialog.showDocumentList(activity.getSupportFragmentManager());
			}
			else if ("mtrip://message_agency".equalsIgnoreCase(url)) {
				GuideNavigator.getInstance().openYourAgency(activity);
			}
			else if(isAboutTrip())
			{
					new AsyncTask<Void, Void, String>(){
	
						@Override
						protected String doInBackground(Void... params) 
						{
							try{
								// The returned string becomes the text passed to openAboutVoyage;
								// blank results and errors open nothing.
								return activity.getLocalDatabase().removeInactiveVisits();
								
						 
							 }catch (Exception e) {
								AppUtils.logException(e, false);	
							}
							return "";
						}
			
						@Override
						protected void onPostExecute(final String aboutVoyage) 
						{
							super.onPostExecute(aboutVoyage);
										if(activity!=null && !activity.isFinishing() && !AppUtils.isBlankString(aboutVoyage))
											GuideNavigator.getInstance().openAboutVoyage((Context) activity,aboutVoyage,activity.getString(R.string.About_your_trip));
								
						
						};
					}.execute();
			}
			else if(!AppUtils.isBlankString(url) && url.startsWith("http")){				
				GuideNavigator.getInstance().openInternalWebView(activity, false,translate(activity.getSettings().locale.getLanguage()), url);
			}
		}
	}

	/**
	 * Returns the entry for the language code when present and non-blank, else name. For example,
	 * translations {"fr":"Carte"} give Carte for "fr" and name for "de".
	 */
	public final String translate(String language) 
	{
		
		String translation = null;		
		if(translations!=null && translations.has(language))
			translation = translations.optString(language);

		return AppUtils.isBlankString(translation) ? name:translation;
	}
	
	public final boolean isTourLeader() {
		return "mtrip://tour_leader".equalsIgnoreCase(url);
	}
	
	public final boolean isPartnerSso() {
		// A prefix test, so the url may carry query parameters that the SSO flow parses.
		return url != null && url.startsWith("mtrip://schiphol_sso");
	}

	/**
	 * The result of requestLocationPermission chooses the path: 1140 does nothing, and 1149 shows
	 * a Cancel/Settings dialog asking to turn on location for the app. Any other value uses the
	 * last known location. With no location, a fresh one is requested; with one, checkArrival runs
	 * only when activity.checkLocation returns false.
	 */
	public static void openExploreMap(final AbstractMtripActivity activity) {
		switch (activity.requestLocationPermission(true,553)) {
		case 1140:
			break;
			
		case 1149:
			GuideNavigator.getInstance().showDialogWithTag(activity.getSupportFragmentManager(), activity.getString(R.string.Cancel), activity.getString(R.string.Settings), activity.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, activity.getString(R.string.app_icone_name)), 1445, null);
			break;

		default:
			final Location location = LocationProvider.getInstance().getLocation();
			if (location == null) {
				LocationService.requestLocation(activity,true,R.layout.voyage_menu_item_layout);
			}else{
				if(!activity.checkLocation(location))
					VoyageMenuItem.checkArrival(activity,activity.getLocalDatabase(), location.getLatitude(), location.getLongitude());
			}
			break;
		}
	}

	public final boolean isAddVoyageItems() {
		return "mtrip://add_voyage_items".equalsIgnoreCase(url);
	}

	public final boolean isBookingOptions() {
		return "mtrip://booking_options".equalsIgnoreCase(url);
	}

	public final boolean isConcurMobile() {
		return url != null && url.startsWith("concurmobile://");
	}

	public final boolean isGuideDocuments() {
		return "mtrip://guide_documents".equalsIgnoreCase(url);
	}

	public final boolean isAboutTrip() {
		return "mtrip://about_trip".equalsIgnoreCase(url);
	}
	/**
	 * Off the UI thread, finds a nearby reservation id via AccommodationDialog.findNearbyPhoto and
	 * reads the main voyage id. A non-blank id starts that voyage, a blank one shows the
	 * not-arrived message, and an exception shows nothing.
	 */
	public static void checkArrival(final AbstractMtripActivity activity, final TripDao dao,final double latitude,final double longitude) 
	{
		new AsyncTask<Void, Void, Object[]>(){
			@Override
			protected Object[] doInBackground(Void... params) {
				
				try{
					Object reservedId =  AccommodationDialog.findNearbyPhoto(dao, latitude , longitude);
				    return new Object[]{reservedId,dao.getMainVoyageId()};	
					
				}catch (Exception e) {
					AppUtils.logException(e, false);	
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Object[] data) {
				super.onPostExecute(data);
				if(activity!=null && !activity.isFinishing() && data!=null)
				{			
					String reservedId = data[0].toString();
					
					if(!AppUtils.isBlankString(reservedId))
						ActivityHelper.startVoyage(activity, reservedId, Integer.valueOf(data[1].toString()));
					else
						GuideNavigator.showOkDialog(activity, activity.getString(R.string.It_appears_that_you_have_not_arrived_at_your_destination_yet___This_feature_will_be_enabled_once_you_reach_your_destination__));
				}
			}
			}.execute();
	}
}
