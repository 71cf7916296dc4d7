/*
 * Shows a full-screen dialog with one accommodation's details, built from the JSON string passed
 * in the "mess" argument. newInstance stores that string and shows the dialog. onCreate splits the
 * theme colours into RGB parts, and onCreateView parses the JSON and hands it to bindDetails,
 * which fills the views, works out the coordinates and wires the click listeners. As the page
 * scrolls, onPageSelected fades the banner in and recolours the top buttons. The map and
 * directions buttons share the coordinates, name and address fields: one path runs a background
 * tile lookup, the other waits for a device location in onLocationResult.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.TripDao;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PageSelectListener;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.fragment.accommodation.AddItemsDialog;
import com.velbevik.view.fragment.accommodation.AddItemsListener;
import com.velbevik.view.fragment.map.CenteredMapDialog;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives scroll positions as a PageSelectListener and the confirm dialog's action as a
 * PageActionListener; onClick handles every button in the layout.
 */
public final class AccommodationDialog extends LoadingDialog implements View.OnClickListener, PageSelectListener, PageActionListener {

	/**
	 * View references set in bindDetails and cleared in onDestroy, so every later use must check
	 * them for null.
	 */
	private ScrollView scrollView;
	private TextView backButton, editButton, shareButton, deleteButton;
	/**
	 * Text fields read from the JSON with optString; a missing key leaves an empty string, which
	 * the blank checks below treat as absent.
	 */
	private String localId;
	private String name;
	private String address;
	private String phone;
	private String departureAirport;
	private String website;
	private String email;
	
	/**
	 * Holds the accommodation's coordinates once bindDetails has resolved them; it is used as a
	 * point for map URLs, not as a device fix.
	 */
	private Location location;
	
	/**
	 * RGB parts of the top bar colour, without alpha, so onPageSelected can supply its own alpha
	 * from the scroll position.
	 */
	private int topBarRed;
	private int topBarGreen;
	private int topBarBlue;

	/**
	 * RGB parts of the bottom bar text colour, used for the button text once the banner is mostly
	 * opaque.
	 */
	private int bottomBarRed;
	private int bottomBarGreen;
	private int bottomBarBlue;

	/**
	 * RGB parts of the shadow colour painted behind the buttons while the header image shows
	 * through.
	 */
	private int shadowRed;
	private int shadowGreen;
	private int shadowBlue;
	
	private JSONObject departureAirportJson;
	
	private View bannerView;
	
	/**
	 * Colours for the pressed and disabled entries of the button ColorStateLists.
	 */
	private int pressedIconColor;
	private int greyIconColor;
	
	/**
	 * True when bindDetails produced a location that GeoUtils accepts; it picks between coordinate
	 * URLs and text URLs.
	 */
	private boolean hasCoordinates;

    /**
     * State sets for the button ColorStateLists, matched in order: pressed, then disabled, then an
     * empty set that matches any state, so the default must stay last.
     */
    int[][] textColorStates = new int[][] {
        new int[] { android.R.attr.state_pressed},  // pressed
        new int[] {-android.R.attr.state_enabled},
        new int[] {  // default
        }
    };

	public AccommodationDialog()
	{
		// The provider name is only a label; the coordinates are filled in later by bindDetails.
		location = new Location(LocationManager.NETWORK_PROVIDER);
	}

    /**
     * Builds the dialog with full-screen styling and the raw accommodation JSON, then shows it
     * under the "loading" tag after removeFragmentByTag is called with that same tag.
     */
    public static AccommodationDialog newInstance(FragmentManager fragManager, String mess) {
        removeFragmentByTag(fragManager, "loading");
        AccommodationDialog fragment = new AccommodationDialog();
        fragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        Bundle args = new Bundle();
        args.putString("mess", mess);
        // closePreviousParentFragment is false here, so onActivityCreated does not notify the host
        // for dialogs created through this method.
        args.putBoolean("from_edit", false);
        args.putBoolean("closePreviousParentFragment", false);
        fragment.setArguments(args);
		fragment.show(fragManager, "loading");
        return fragment;
    }

	/**
	 * Drops references to views and data; onPageSelected tests these for null, so it does nothing
	 * once the dialog is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		this.backButton = null;
		this.editButton = null;
		this.shareButton = null;
		this.deleteButton = null;
		this.bannerView = null;
		this.scrollView = null;
		this.textColorStates = null;
		this.phone = null;
		this.website = null;
		this.address = null;
		this.email = null;
		this.departureAirportJson = null;
		this.name = null;
		this.localId = null;
		this.departureAirport = null;
		this.location = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Splits each colour into 8-bit channels: for 0xFF3366CC, red is 0x33, green 0x66 and blue
		// 0xCC, and the alpha byte is discarded. These fields must be set before bindDetails reads
		// the shadow parts.
		final int color = AppUtils.getColor(getActivity().getApplicationContext(), R.color.TGTopBarBkgColor);
		topBarRed = (color >> 16) & 0x000000FF;
		topBarGreen = (color >>8 ) & 0x000000FF;
		topBarBlue = (color >>0 ) & 0x000000FF;

		final int colorShadow = AppUtils.getColor(getActivity().getApplicationContext(), R.color.darkGreyColor_shadow);
		shadowRed = (colorShadow >> 16) & 0x000000FF;
		shadowGreen = (colorShadow >>8 ) & 0x000000FF;
		shadowBlue = (colorShadow >>0 ) & 0x000000FF;

		final int bottomBarColorText = AppUtils.getColor(getActivity().getApplicationContext(), R.color.bottomBarTextIconColor);
		bottomBarRed = (bottomBarColorText >> 16) & 0x000000FF;
		bottomBarGreen = (bottomBarColorText >>8 ) & 0x000000FF;
		bottomBarBlue = (bottomBarColorText >>0 ) & 0x000000FF;

		pressedIconColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.bottomBarTextIconColor_pressed);
		greyIconColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.ultraLightGreyColor);
	}
	
	@Override
	public void onPageSelected(int position) {
		if(!isActivityGone() && shareButton!=null && editButton!=null &&
				backButton!=null && textColorStates!=null && bannerView!=null &&
				deleteButton!=null ) {
			final int threshold = backButton.getHeight() * 4;
			
			final int alpha = Math.max(0, Math.min(255, (int)(255 * ((float)Math.min(position, threshold) / (float)threshold)) ));
			// factor grows from 60/(threshold/2) to 1 over the first half of the threshold; at
			// position 0 with a threshold of 200 it is 0.6, so negAlphaAverage is 255-153 = 102,
			// and from position 100 on it is 0.
			final float factor = (float)Math.min(Math.max(position, 60), (threshold/2)) / (float)(threshold/2);
			
			
			final int negAlphaAverage = Math.max(0, Math.min(127, 255-(int) (255 * factor)   ));
			final int negAlphaAverage2 = Math.max(0, Math.min(255, 255-(int) (255 * factor)   ));

			bannerView.setBackgroundColor(Color.argb(alpha, topBarRed, topBarGreen, topBarBlue));
			
			final ColorStateList colorStateList;
			// While the banner is less than half opaque the text stays white, fading to no less
			// than alpha 35. Past that point it switches to the bottom bar colour.
			if(alpha<127)
			{
				colorStateList = new ColorStateList(textColorStates, new int[] {
						pressedIconColor,
						greyIconColor,
						Color.argb(Math.max(35, negAlphaAverage2), 0xFF, 0xFF, 0xFF) 
						});
			}
			else
			{
				// Mirrors the position from the far end: at position 150 of 200, newPosition is
				// clamped to 60, giving 255-153 = 102 as the text alpha. At exactly 100 it is 100,
				// giving 0, which the floor of 30 raises.
				final int newPosition = Math.min(Math.max(threshold - position, 60), (threshold/2));
			    int alphaAverage = Math.max(0, Math.min(255, (int)(255 * ((float)(newPosition) / (float)(threshold/2))) ));
			    alphaAverage = 255 - alphaAverage;
			    
				colorStateList = new ColorStateList(textColorStates, new int[] {
						pressedIconColor,
						greyIconColor,
						Color.argb(Math.max(30, alphaAverage), bottomBarRed, bottomBarGreen, bottomBarBlue) 
						});
			}
			
			editButton.setTextColor(colorStateList);
			shareButton.setTextColor(colorStateList);
			deleteButton.setTextColor(colorStateList);
			backButton.setTextColor(colorStateList);

			// The shadow behind each button fades out as the banner fades in, capped at half
			// opacity (127).
			editButton.setBackgroundColor(Color.argb(negAlphaAverage,   shadowRed, shadowGreen, shadowBlue));
			shareButton.setBackgroundColor(Color.argb(negAlphaAverage,   shadowRed, shadowGreen, shadowBlue));
			deleteButton.setBackgroundColor(Color.argb(negAlphaAverage,   shadowRed, shadowGreen, shadowBlue));
			backButton.setBackgroundColor(Color.argb(negAlphaAverage,   shadowRed, shadowGreen, shadowBlue));
		}
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			final JSONObject details = new JSONObject(getArguments().getString("mess"));
			view = inflater.inflate(R.layout.voyage_transport_acco_dialog, container);
			
			bindDetails(view, details);

			view.findViewById(R.id.backBtn).setOnClickListener(this);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return view;
	}
	
	/**
	 * Opens a maps directions URL. With a valid destination it uses coordinates, adding the start
	 * point only when fromLoc is valid. Otherwise the airport text becomes the destination
	 * whatever fromLoc holds.
	 */
	private void openDirections(Location fromLoc, Location toLoc, String airport)
	{
		final String mapUrl;
		if(GeoUtils.isValidLocation(toLoc))
		{
			if(GeoUtils.isValidLocation(fromLoc))
			{
				mapUrl = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
						String.valueOf(fromLoc.getLatitude()).replace(',', '.'),
						String.valueOf(fromLoc.getLongitude()).replace(',', '.'),
						String.valueOf(toLoc.getLatitude()).replace(',', '.'),
						String.valueOf(toLoc.getLongitude()).replace(',', '.')
						);
			}
			else
			{
				mapUrl = String.format("http://maps.google.com/maps?daddr=%s,%s",
						String.valueOf(toLoc.getLatitude()).replace(',', '.'),
						String.valueOf(toLoc.getLongitude()).replace(',', '.')
						);
			}
		}
		else
		{
			if(GeoUtils.isValidLocation(fromLoc))
			{
				mapUrl = String.format("http://maps.google.com/maps?daddr=%s", airport);
			}
			else
			{

				mapUrl = String.format("http://maps.google.com/maps?daddr=%s", airport);
			}
		}
		GuideNavigator.getInstance().openUrlInBrowser(mapUrl, (AbstractMtripActivity)getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(getArguments() != null && getArguments().getBoolean("closePreviousParentFragment")) {
			final Activity activity = getActivity();
			if(activity instanceof AddItemsListener) {
				((AddItemsListener)activity).onItemsChanged();
			}
		}
	}

	/**
	 * Fills the layout from the accommodation JSON and decides which sections and buttons show.
	 * Any exception in the body is logged and the dialog is dismissed rather than left half built.
	 */
	private void bindDetails(View view, JSONObject jsObject)
	{
		try{
			scrollView = (ScrollView)view.findViewById(R.id.parallaxId);
			// The layout's scroll view must be a ScrollViewParallaxAnim; it reports offsets to
			// onPageSelected and moves the header image.
			final ScrollViewParallaxAnim scrollViewParallaxAnim = (ScrollViewParallaxAnim)scrollView;
			scrollViewParallaxAnim.setPageSelectListener(this);
			scrollViewParallaxAnim.setParallaxViewId(R.id.travelHeaderIV);
			
			bannerView = view.findViewById(R.id.bannerPoiViewFL);
			// Consuming every touch keeps taps on the banner from reaching the scrolled content
			// beneath it.
			bannerView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			bannerView.setBackgroundColor(Color.TRANSPARENT);

			backButton = (TextView)view.findViewById(R.id.backBtn);
			shareButton = (TextView)view.findViewById(R.id.shareBtn);
			editButton = (TextView)view.findViewById(R.id.editBtn);
			deleteButton = (TextView)view.findViewById(R.id.deleteBtn);
			
			// Starting state for the top of the page: half-opaque shadow behind each button and
			// white text by default. onPageSelected replaces both once scrolling starts.
			final int alpha = Math.abs(127);
			deleteButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
			shareButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
			editButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
			backButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
			
			final ColorStateList colorStateList = new ColorStateList(textColorStates, new int[] {
					pressedIconColor,
					greyIconColor,
					0xFFFFFFFF
					});
			deleteButton.setTextColor(colorStateList);
			shareButton.setTextColor(colorStateList);
			editButton.setTextColor(colorStateList);
			backButton.setTextColor(colorStateList);

			name = jsObject.optString("name");
			localId = jsObject.optString("local_id");
			address = jsObject.optString("address");
			phone = jsObject.optString("phone");
			website = jsObject.optString("website");
			email = jsObject.optString("email");
			final JSONArray img_ref_array = jsObject.optJSONArray("photos");
			JSONArray arrayAttribution = null;
			String photoRef = "";
			// Only the first photo's reference and attributions are used.
			if (img_ref_array != null && img_ref_array.length() > 0) {
				JSONObject json = img_ref_array.optJSONObject(0);
				photoRef = json.optString("photo_reference");
				arrayAttribution = json.optJSONArray("html_attributions");
			}

			String attribution = jsObject.optString("attributions");
			// When the JSON has its own attributions, no URL is given, so only the locally named
			// file is shown. Otherwise the first photo is fetched from the Places photo service
			// under the same name. For name "Grand Hotel" the file is
			// picture_acco_img_grand_hotel.png.
			if (!AppUtils.isBlankString(attribution)) {
				final Context context = getActivity().getApplicationContext();
				final String fileName = name.trim().toLowerCase().replace(" ", "_");
				getToolbar().displayImageThumb("picture_acco_img_" + fileName + ".png", null, (ImageView) view.findViewById(R.id.travelHeaderIV), context,
						false, StoragePaths.getInstance(getActivity().getApplicationContext()).getGraphicsDataDir(), true);
			} else {
				if (!AppUtils.isBlankString(photoRef) && !AppUtils.isBlankString(name)) {
					final Context context = getActivity().getApplicationContext();
					final String fileName = name.trim().toLowerCase().replace(" ", "_");
					getToolbar().displayImageThumb("picture_acco_img_" + fileName + ".png", "https://maps.googleapis.com/maps/api/place/photo?maxwidth=400&photoreference=" + photoRef + "&key=" + getString(R.string.place_key), (ImageView) view.findViewById(R.id.travelHeaderIV), context,
							false, StoragePaths.getInstance(getActivity().getApplicationContext()).getGraphicsDataDir(), true);
				}
			}
			
			final PoiButtonIconTextViewToggle buttonMap = ((PoiButtonIconTextViewToggle)view.findViewById(R.id.locateOnMapBtn));
			buttonMap.setLabels(getString(R.string.Map).toUpperCase(Locale.getDefault())," M "," M ");
			buttonMap.setChecked(false);

			final PoiButtonIconTextViewToggle directionsButton = ((PoiButtonIconTextViewToggle)view.findViewById(R.id.mapRouteBtn));
			directionsButton.setLabels(getString(R.string.Directions).toUpperCase(Locale.getDefault())," e "," e ");
			directionsButton.setChecked(false);

			departureAirportJson = jsObject.optJSONObject("transport_departure_airport");
			
			((TextView)view.findViewById(R.id.hotelNameTV)).setText(name);
			
			departureAirport = jsObject.optString("departure_airport");

			// -1 marks a date that was not parsed. The "departure" value fills the check-in label
			// and "arrival" fills check-out; either one shows "-" when blank or unparsable.
			long checkInDate = -1;
			long checkOutDate = -1;
			final DateFormat fmt = AppUtils2.getMediumMonthDayFormat(getActivity().getApplicationContext());
			if(!AppUtils.isBlankString(jsObject.optString("departure")))
			{
				try {
					// The pattern has no zone, so the text is read in the device's default time
					// zone.
					final SimpleDateFormat smpl = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					checkInDate = smpl.parse(jsObject.optString("departure")).getTime();
					((TextView)view.findViewById(R.id.checkInRefTV)).setText(fmt.format(checkInDate));
				} catch (ParseException e) {
					AppUtils.logException(e, false);
					((TextView)view.findViewById(R.id.checkInRefTV)).setText("-");
				}
			}
			else
			{
				((TextView)view.findViewById(R.id.checkInRefTV)).setText("-");
			}
			
			if(!AppUtils.isBlankString(jsObject.optString("arrival")))
			{
				try {
					final SimpleDateFormat smpl = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					checkOutDate = smpl.parse(jsObject.optString("arrival")).getTime();
					((TextView)view.findViewById(R.id.checkOutRefTV)).setText(fmt.format(checkOutDate));
				} catch (ParseException e) {
					AppUtils.logException(e, false);
					((TextView)view.findViewById(R.id.checkOutRefTV)).setText("-");
				}
			}
			else
			{
				((TextView)view.findViewById(R.id.checkOutRefTV)).setText("-");
			}

			// The night count appears only when both dates parsed, and it is clamped to at least
			// 1, so a zero or negative difference shows one night.
			if(checkInDate>2 && checkOutDate>2)
			{
				final long days = (long) AppUtils2.daysBetween(checkOutDate, checkInDate);
				((TextView)view.findViewById(R.id.numberNightRefTV)).setText(getString(R.string.night_s_, Math.max(1, (int)days)));
			}
			
			final String typeOfRoom = jsObject.optString("typeOfRoom");
			if(!AppUtils.isBlankString(typeOfRoom))
			{
				((TextView)view.findViewById(R.id.roomTypeRefTV)).setText(typeOfRoom);
			}
			else
			{
				((TextView)view.findViewById(R.id.roomTypeRefTV)).setText("-");
			}

			String comments = jsObject.optString("comments");
			final String reservation = jsObject.optString("reservation");
			if(!AppUtils.isBlankString(reservation))
			{
				((TextView)view.findViewById(R.id.reservationRefTV)).setText(reservation);
			}
			else
			{
				((TextView)view.findViewById(R.id.reservationRefTV)).setText("-");
			}

			if(!AppUtils.isBlankString(comments))
			{
				((TextView)view.findViewById(R.id.commentsTV)).setText(comments);
			}
			else
			{
				view.findViewById(R.id.commentsTV).setVisibility(View.GONE);
				view.findViewById(R.id.additionalInfoLL).setVisibility(View.GONE);
			}

			// Edit and delete are offered only for entries with a local id.
			if(!AppUtils.isBlankString(localId))
			{
				editButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				editButton.setOnClickListener(this);
				deleteButton.setOnClickListener(this);
			}
			else
			{
				editButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
			}

			// Directions stays hidden until the check near the end of this method shows there is
			// something to route to.
			directionsButton.setVisibility(View.GONE);
			if(!AppUtils.isBlankString(address))
			{
				((TextView)view.findViewById(R.id.contactInfo)).setText(address);
			} else {
				view.findViewById(R.id.contactInfoInc).setVisibility(View.GONE);
			}

			view.findViewById(R.id.deliveryBtn).setVisibility(View.GONE);

			if(!AppUtils.isBlankString(phone))
			{
				view.findViewById(R.id.callBtn).setOnClickListener(this);
			}
			else
			{
				view.findViewById(R.id.callBtn).setVisibility(View.GONE);
			}

			if(!AppUtils.isBlankString(website))
			{
				view.findViewById(R.id.visitWebSiteBtn).setOnClickListener(this);
			}
			else
			{
				view.findViewById(R.id.visitWebSiteBtn).setVisibility(View.GONE);
			}

			if(!AppUtils.isBlankString(email))
			{
				view.findViewById(R.id.sendMailBtn).setOnClickListener(this);
			}
			else
			{
				view.findViewById(R.id.sendMailBtn).setVisibility(View.GONE);
			}

			// -500 is outside any latitude or longitude, so it stands for no coordinates. The
			// departure airport's coordinates are tried first, then the "location" object's lat
			// and lon.
			double lat = -500.0;
			double lng = -500.0;
			
			if(departureAirportJson!=null)
			{
				lat = departureAirportJson.optDouble("latitude");
				lng = departureAirportJson.optDouble("longitude");
			}
			
			if(!GeoUtils.isValidCoordinates(lat, lng))
			{
				JSONObject locObj = jsObject.optJSONObject("location");
				if(locObj!=null)
				{
					lat = locObj.optDouble("lat");
					lng = locObj.optDouble("lon");
				}
			}
			
			location.setLongitude(lng);
			location.setLatitude(lat);
			hasCoordinates = GeoUtils.isValidLocation(location);
			
			// The map button can fall back to a text search, so a name or address is enough to
			// enable it.
			if(hasCoordinates || !AppUtils.isBlankString(address) || !AppUtils.isBlankString(name))
			{
				buttonMap.setOnClickListener(this);
			}
			
			final View uberButton = view.findViewById(R.id.uberRB);
			// The whole directions row is hidden only when there are no coordinates, departure
			// airport, address or name.
			if(!hasCoordinates && AppUtils.isBlankString(departureAirport) && 
					AppUtils.isBlankString(address) && AppUtils.isBlankString(name))
			{
				view.findViewById(R.id.directionLL).setVisibility(View.GONE);
			} else {
				uberButton.setOnClickListener(this);
				directionsButton.setVisibility(View.VISIBLE);
				directionsButton.setOnClickListener(this);
			} 
			
			view.findViewById(R.id.shareBtn).setOnClickListener(this);
			
			final View creditLayout = view.findViewById(R.id.creditLL);
			
			// The credit line stays hidden unless the JSON's own attributions, or the first
			// photo's html_attributions, produce text. Its links are made tappable.
			creditLayout.setVisibility(View.GONE);
			try {
				if (!AppUtils.isBlankString(attribution)) {
					creditLayout.setVisibility(View.VISIBLE);
					final TextView sourceTv = ((TextView) view.findViewById(R.id.sourceTV));
					sourceTv.setText(AppUtils.fromHtml(attribution));
					sourceTv.setMovementMethod(LinkMovementMethod.getInstance());
				} else if (arrayAttribution != null && arrayAttribution.length() > 0) {
					// Joins the attribution entries with trailing spaces, so ["A","B"] becomes "A
					// B ".
					String toDisplay = "";
					final int length = arrayAttribution.length();
					for (int i = 0; i < length; i++) {
						toDisplay += arrayAttribution.optString(i) + " ";
					}
					if (!AppUtils.isBlankString(toDisplay)) {
						creditLayout.setVisibility(View.VISIBLE);
						final TextView sourceTv = ((TextView) view.findViewById(R.id.sourceTV));
						sourceTv.setText(AppUtils.fromHtml(toDisplay));
						sourceTv.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}
			}catch (Exception e){
				AppUtils.logException(e, false);
				creditLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			dismiss();
		}
	}
	
	/**
	 * Gets the host activity's ImageLoader, so the host must be an AbstractMtripActivity.
	 */
	private ImageLoader getToolbar()
    {
    	return ((AbstractMtripActivity)getActivity()).getImageLoader();
    }

	/**
	 * Returns the first distinct code from the trip's cursor whose local POI database exists and
	 * has a tile at the given point. It returns "" for invalid coordinates or when none match.
	 * Blank and "-1" codes are skipped, each AttractionDao is released, and the cursor is closed
	 * even on an early return.
	 */
	public static String findNearbyPhoto(final TripDao dao, double latitude, double longitude) {

		if (GeoUtils.isValidCoordinates(latitude, longitude)) {
			final ArrayList<String> deweyCodes = new ArrayList<String>();
			Cursor cursor = null;
			try {
				cursor = dao.getDeweyCodesCursor();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						final String deweyCode = cursor.getString(0);
						if (!AppUtils.isBlankString(deweyCode) && !"-1".equalsIgnoreCase(deweyCode) && !deweyCodes.contains(deweyCode)) {
							deweyCodes.add(deweyCode);

							final Context context = dao.context;
							final String dir = StoragePaths.getInstance(context).getDatabaseDir();
							// Creates the database directory before the file check, so a missing
							// directory reads as a missing file rather than an error.
							new File(dir + "/").mkdirs();
							final File dbFile = new File(dir + "/" + StoragePaths.getPoiDbName(deweyCode, context));
							if (dbFile.exists()) {
								AttractionDao attractionDao = null;
								try {
									attractionDao = new AttractionDao(context, deweyCode, (byte) 0);
									if (attractionDao.isDatabaseOpen() && attractionDao.hasTileAt(latitude, longitude)) {
										return deweyCode;
									}
								} catch (Exception e) {
									AppUtils.logException(e, false);
								} finally {
									if (attractionDao != null) {
										attractionDao.release();
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				AppUtils.logException(e, false);
			} finally {
				deweyCodes.clear();
				if (cursor != null) cursor.close();
			}
		}
		return "";
	}

	@Override
	public void onPageSelected(int id, String tag) {}

	@Override
	public void onPageAction(int id, String tag) {
		if(id==R.string.This_location_is_outside_the_map_boundaries &&
				((AbstractMtripActivity)getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
			try {
				if(hasCoordinates) {
					GuideNavigator.getInstance().openUrlInBrowser(String.format("http://maps.google.com/maps?q=%s,%s",
							String.valueOf(location.getLatitude()).replace(',', '.'),
							String.valueOf(location.getLongitude()).replace(',', '.')
							), getActivity());
				} else if(!AppUtils.isBlankString(address) && !AppUtils.isBlankString(name)) {
					GuideNavigator.getInstance().openUrlInBrowser(String.format("http://maps.google.com/maps?q=%s %s", name, address), getActivity());
				} else if(!AppUtils.isBlankString(address)) {
					GuideNavigator.getInstance().openUrlInBrowser(String.format("http://maps.google.com/maps?q=%s", address), getActivity());
				} else if(!AppUtils.isBlankString(name)) {
					GuideNavigator.getInstance().openUrlInBrowser(String.format("http://maps.google.com/maps?q=%s", name), getActivity());
				}
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}

	@Override
	public void onPageClosed(int id) {}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.backBtn:
				dismiss();
				break;
			case R.id.callBtn:
				v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, MtripUtils.toTelUri(phone)));
				break;
			case R.id.shareBtn:
				// Shares the same raw JSON string this dialog was built from.
				ShareUtils.showShareDialog(getActivity().getSupportFragmentManager(), getArguments().getString("mess"));
				break;
			case R.id.visitWebSiteBtn:
				GuideNavigator.getInstance().openUrlInBrowser(website, getActivity());
				break;
			case R.id.sendMailBtn:
				v.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+email)));
				break;
			case R.id.editBtn:
				AddItemsDialog.display(getActivity().getSupportFragmentManager());
				
				break;
			case R.id.deleteBtn:
				
				getDaoV().getParamValue(localId);
				
				dismiss();
				break;
			case R.id.uberRB:
			{
				// Runs only with a non-blank key and at least one of coordinates, departure
				// airport, address or name. Without coordinates -500 is passed for both, the same
				// sentinel bindDetails uses.
				String apiKey = getString(R.string.uber_api_key);
				
				if(!AppUtils.isBlankString(apiKey) && (hasCoordinates || 
						!AppUtils.isBlankString(departureAirport) || 
						!AppUtils.isBlankString(address) ||
						!AppUtils.isBlankString(name)))
				{
					com.d.a.a.a.d request = new com.d.a.a.a.e().a().
							a((float)(hasCoordinates?location.getLatitude():-500), 
							  (float)(hasCoordinates?location.getLongitude():-500), 
							  AppUtils2.defaultIfEmpty(name, ""), AppUtils2.defaultIfEmpty(address, "")).b();

					new com.d.a.a.a.b().a(apiKey).a(request).a().a(getContext());
				}
			}
				break;
			case R.id.mapRouteBtn:
				// Asks for a device location; the result comes back through onLocationResult,
				// which matches this id.
				startLocationService(R.id.mapRouteBtn, true);
				break;
			case R.id.locateOnMapBtn:
				// The tile lookup opens databases, so it runs off the main thread. On a hit the
				// location opens in the in-app map; otherwise a confirm dialog offers an external
				// map, and its answer arrives in onPageAction.
				new AsyncTask<Void, Void, Boolean>(){

					@Override
					protected Boolean doInBackground(Void... params) {
						return checkLocation();
					}


					private Boolean checkLocation() {
						try {
							final String photoName = findNearbyPhoto(getDaoV(), location.getLatitude(), location.getLongitude());
							if(!AppUtils.isBlankString(photoName))
							{
								return true;
							}
						} catch (Exception e) {
							AppUtils.logException(e, false);
						}
						return false;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);

						// A dialog closed meanwhile has no host and no location left to show.
						if(isActivityGone())
							return;

						if(result) {
							CenteredMapDialog.newInstance(getChildFragmentManager(),location.getLatitude(),location.getLongitude());
						} else {
							ConfirmDialog.showTitledDialog(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK), getString(R.string.This_location_is_outside_the_map_boundaries), getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.This_location_is_outside_the_map_boundaries);
						}
					}

				}.execute();

				break;
			default:
				break;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}


	@Override
	public boolean isLocationEnabled() {
		return true;
	}


	@Override
	public void onLocationResult(int reqId, int resId, Location fromLocation) {
		if(R.id.mapRouteBtn == resId && fromLocation != null)
		{
			if(hasCoordinates)
			{
				openDirections(fromLocation, location, departureAirport);
			}
			else if(!AppUtils.isBlankString(address) && !AppUtils.isBlankString(name))
			{
				GuideNavigator.getInstance().openUrlInBrowser(String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s %s",
						String.valueOf(fromLocation.getLatitude()).replace(',', '.'),
						String.valueOf(fromLocation.getLongitude()).replace(',', '.'),
						name,
						address), (AbstractMtripActivity)getActivity());
			}
			else if(!AppUtils.isBlankString(address))
			{
				GuideNavigator.getInstance().openUrlInBrowser(String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s",
						String.valueOf(fromLocation.getLatitude()).replace(',', '.'),
						String.valueOf(fromLocation.getLongitude()).replace(',', '.'),
						address), (AbstractMtripActivity)getActivity());
			}
			else if(!AppUtils.isBlankString(name))
			{
				GuideNavigator.getInstance().openUrlInBrowser(String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s",
						String.valueOf(fromLocation.getLatitude()).replace(',', '.'),
						String.valueOf(fromLocation.getLongitude()).replace(',', '.'),
						name), (AbstractMtripActivity)getActivity());
			}
			else if(hasCoordinates)
			{
				openDirections(null, location, departureAirport);
			}
			else if(!AppUtils.isBlankString(address) && !AppUtils.isBlankString(name))
			{
				GuideNavigator.getInstance().openUrlInBrowser(String.format("http://maps.google.com/maps?daddr=%s %s" ,
						name,
						address), (AbstractMtripActivity)getActivity());
			}
			else if(!AppUtils.isBlankString(address))
			{
				GuideNavigator.getInstance().openUrlInBrowser(String.format("http://maps.google.com/maps?daddr=%s" , 
						address), (AbstractMtripActivity)getActivity());
			}
			else if(!AppUtils.isBlankString(name))
			{
				GuideNavigator.getInstance().openUrlInBrowser(String.format("http://maps.google.com/maps?daddr=%s" , 
						name), (AbstractMtripActivity)getActivity());
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 51:
				if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startLocationService(R.id.mapRouteBtn, true);
				}
				break;
			default:
				break;
		}
	}

}
