/*
 * Shows the details of one voyage leg in a full-screen dialog with a parallax header; the leg
 * arrives as JSON text under the "mess" argument. onCreateView parses that JSON and picks a layout
 * by "transport_type": "Plane" gets the flight layout, which populateDetails fills, while "car"
 * and every other value each get their own layout, filled inline. onCreate must run first, because
 * it caches the colour components that onCreateView and the scroll callback onPageSelected use to
 * tint the banner and the four header buttons. The departure point is kept in location and
 * departureAirport, and onLocationResult turns it into a directions URL once the route button's
 * location request returns. Setup failures are caught and the dialog dismisses itself.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.PageSelectListener;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.WeatherFragment;
import com.velbevik.view.fragment.flight.FlightSelectionListener;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Acts as the listener of its own parallax scroll view through PageSelectListener. Of the
 * FlightSelectionListener callbacks, only onSelectionCleared does anything, and it dismisses the
 * dialog.
 */
public class VoyageDetailDialog extends BaseDialogFragment implements PageSelectListener , FlightSelectionListener {
	/**
	 * The header buttons are looked up in onCreateView. onPageSelected recolours all four and
	 * skips its work while any of them is null, which is the case before inflation and after
	 * onDestroy.
	 */
	private TextView backBtn;
	private TextView editBtn;
	private TextView shareBtn;
	TextView deleteBtn;

	/**
	 * These are full ARGB ints, used as the pressed and disabled entries of every ColorStateList
	 * built in this class, in the order that colorStates sets.
	 */
	private int pressedColor;
	private int lightGreyColor;
	/**
	 * These hold the red, green and blue bytes of the top bar colour, without its alpha.
	 * onPageSelected adds an alpha that grows with the scroll offset.
	 */
	private int topBarRed;
	private int topBarGreen;
	private int topBarBlue;
	/**
	 * These hold the RGB bytes of the bottom bar text colour. They become the normal-state button
	 * text once the banner is at least half opaque.
	 */
	private int textRed;
	private int textGreen;
	private int textBlue;
	/**
	 * These hold the RGB bytes of the shadow painted behind each header button. Its alpha starts
	 * at 127 and falls as the user scrolls.
	 */
	private int shadowRed;
	private int shadowGreen;
	private int shadowBlue;
	/**
	 * The banner overlays the header image. It starts transparent and gains the top bar colour as
	 * the content scrolls.
	 */
	private View bannerView;
	private ScrollView scrollView;
	/**
	 * This is the departure point used for directions, set while the layout is filled. It keeps
	 * the -500 coordinates when the JSON has none; that value lies outside every real latitude and
	 * longitude.
	 */
	Location location;
	/**
	 * This holds the departure airport name. onLocationResult uses it as the destination text when
	 * location does not hold valid coordinates.
	 */
	private String departureAirport;
	/**
	 * This is read from the JSON in onCreateView and decides which of the three layouts is
	 * inflated.
	 */
	private String transportType;

	/**
	 * Calls removeExisting with this class's tag, then shows a fresh instance under that same tag.
	 * The mess argument must be the voyage JSON text, because onCreateView parses it as a JSON
	 * object.
	 */
	public static VoyageDetailDialog showDialog(FragmentManager fm, String mess) {
		removeExisting(fm, VoyageDetailDialog.class.toString());

		VoyageDetailDialog p = new VoyageDetailDialog();
		// The full-screen dialog theme has to be set before show, because the style is applied
		// when the dialog window is created.
		p.setStyle(DialogFragment.STYLE_NORMAL,
				R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle args = new Bundle();
		// The raw JSON travels as a string argument, so it is stored with the fragment's
		// arguments. Text that is not a JSON object makes onCreateView log the error and dismiss
		// the dialog.
		args.putString("mess", mess);
		args.putBoolean("from_edit", false);
		p.setArguments(args);
		p.show(fm, VoyageDetailDialog.class.toString());
		return p;
	}

	/** Lists the voyage's ancillaries (flights, stays, cars, transfers...) that can be bought. */
	static void goToPurchaseScreen(VoyageDetailDialog dialog) {
		// The file at the ancillaries path for the current voyage id is read as UTF-8 and parsed
		// as a JSON array before the list opens. A missing file, text that is not a JSON array, or
		// a dialog with no activity all end in the catch, which logs the exception and shows
		// nothing.
		try {
			Context context = dialog.getActivity().getApplicationContext();
			String path = StoragePaths.getInstance(context).getAncillariesPath(com.velbevik.util.SessionUtils.getVoyageId(context));
			AncillaryListFragment.showAncillaryList(dialog.getActivity().getSupportFragmentManager(),
					new org.json.JSONArray(AppUtils2.readStream(new java.io.FileInputStream(path), "UTF-8", true)));
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * The order matters, because ColorStateList uses the first state set that matches. Pressed
	 * therefore wins over disabled, and the empty last set matches any state, acting as the
	 * default. Every colour array below follows the same order: pressed, disabled, normal.
	 */
	int[][] colorStates = new int[][]{{android.R.attr.state_pressed},  // state pressed
	{-android.R.attr.state_enabled}, // state disabled
	new int[]{} };

	/**
	 * Drops the view and state references so the destroyed instance keeps no views. Because
	 * colorStates and the buttons become null, a late onPageSelected call falls through its null
	 * check and does nothing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		backBtn = null;
		editBtn = null;
		shareBtn = null;
		deleteBtn = null;
		bannerView = null;
		scrollView = null;
		colorStates = null;
		location = null;
		departureAirport = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each colour is split into its red, green and blue bytes. For example, 0xFF3366CC gives
		// red 0x33, green 0x66 and blue 0xCC. The alpha byte is dropped because the callers
		// rebuild the colour with Color.argb and their own alpha.
		int i = AppUtils.getColor(getActivity().getApplicationContext(), R.color.TGTopBarBkgColor);
		this.topBarRed = (i >> 16) & 0xFF;
		this.topBarGreen = (i >> 8) & 0xFF;
		this.topBarBlue = (i >> 0) & 0xFF;

		i = AppUtils.getColor(getActivity().getApplicationContext(), R.color.darkGreyColor_shadow);
		this.shadowRed = (i >> 16) & 0xFF;
		this.shadowGreen = (i >> 8) & 0xFF;
		this.shadowBlue = (i >> 0) & 0xFF;

		i = AppUtils.getColor(getActivity().getApplicationContext(), R.color.bottomBarTextIconColor);
		this.textRed = (i >> 16) & 0xFF;
		this.textGreen = (i >> 8) & 0xFF;
		this.textBlue = (i >> 0) & 0xFF;		

		// The pressed and disabled colours are kept whole, because they go into ColorStateList
		// unchanged with their own alpha.
		this.pressedColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.bottomBarTextIconColor_pressed);
		this.lightGreyColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.ultraLightGreyColor);
	}

	/**
	 * Receives the scroll offset y from the parallax view and fades the header. The banner goes
	 * from transparent to the top bar colour over four back-button heights, and the button shadows
	 * fade out over half that distance. With a back button 50 px high, height is 200 and mHeight
	 * is 100. At y = 50 the banner alpha is 50 / 200 * 255, which truncates to 63. At any y of 100
	 * or more, ratio reaches 1 and the shadows vanish.
	 */
	@Override
	public final void onPageSelected(int y) {
		// All recolouring is skipped once the dialog counts as dismissed.
		if (!isDismissed()){

			// This guards against callbacks that arrive before onCreateView has found the views or
			// after onDestroy has cleared them.
			if (shareBtn != null && editBtn != null && this.backBtn != null 
					&& colorStates != null && this.bannerView != null && this.deleteBtn != null){
				// If the back button has not been laid out, its height is 0. The float divisions
				// then give NaN, which casts to 0, so the banner stays transparent and the shadows
				// stay at alpha 127.
				int height = this.backBtn.getHeight() * 4 ;
				int mHeight = height/2;
				int alpha = Math.max(0, Math.min(255, (int)((float)Math.min(y, height) / height * 255.0F)));
				// y is raised to at least 60 before the ratio is taken, so the shadows start
				// partly faded even at y = 0. With mHeight 100, y = 0 gives a ratio of 0.6 and a
				// shadow alpha of 255 - 153 = 102.
				float ratio = (float)Math.min(Math.max(y, 60), mHeight) / mHeight;
				// lineAlpha is capped at 127, the same alpha onCreateView gives the shadows, so
				// scrolling never makes them darker than at start. whiteAlpha uses the same
				// formula with a cap of 255.
				int lineAlpha =  Math.max(0, Math.min(127, 255-(int)(ratio * 255.0F)));
				int whiteAlpha =  Math.max(0, Math.min(255, 255-(int)(ratio * 255.0F)));
				this.bannerView.setBackgroundColor(Color.argb(alpha, topBarRed, topBarGreen, topBarBlue));

				ColorStateList csl;
				// While the banner is under half opaque, the normal text stays white but fades,
				// never dropping below alpha 35. At y = 50 with height 200 and mHeight 100, the
				// text is white at alpha 102.
				if (alpha < 127){
					int white = Color.argb(Math.max(35, whiteAlpha), 255, 255, 255);
					int[] colors = new int[] {pressedColor, lightGreyColor, white};
					csl = new ColorStateList(colorStates, colors);
				}
				else{
					// fade back to the bottom bar text colour while scrolling towards the end
					int alphaFinal = 255 - Math.max(0, Math.min(255,
							(int)((float)Math.min(Math.max(height - y, 60), mHeight) / mHeight * 255.0F)));
					// Just past the switch, at y = 100 with height 200, height - y is 100, so
					// alphaFinal is 0 and the text sits at the floor of 30. By y = 140 it reaches
					// 102 and stays there, because height - y is never taken below 60.
					int white = Color.argb(Math.max(30, alphaFinal), textRed, textGreen, textBlue);
					int[] colors = new int[] {pressedColor, lightGreyColor, white};
					csl = new ColorStateList(colorStates, colors);
				}
				// One list goes to all four buttons so their text always matches. Pressed and
				// disabled keep their fixed colours in both branches.
				this.editBtn.setTextColor(csl);
				this.shareBtn.setTextColor(csl);
				this.deleteBtn.setTextColor(csl);
				this.backBtn.setTextColor(csl);

				// The shadows fade independently of the banner alpha, following lineAlpha only.
				this.editBtn.setBackgroundColor(Color.argb(lineAlpha, shadowRed, shadowGreen, shadowBlue));
				this.shareBtn.setBackgroundColor(Color.argb(lineAlpha, shadowRed, shadowGreen, shadowBlue));
				this.deleteBtn.setBackgroundColor(Color.argb(lineAlpha, shadowRed, shadowGreen, shadowBlue));
				this.backBtn.setBackgroundColor(Color.argb(lineAlpha, shadowRed, shadowGreen, shadowBlue));
			}
		}

	}

	/**
	 * Parses the argument JSON and builds one of three layouts. A parse failure, or any exception
	 * outside a branch's own try, is logged; the dialog is then dismissed and null is returned.
	 * The car and generic branches catch their own failures after inflation, so they dismiss but
	 * still return the inflated view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = null;
		try{
			final JSONObject voyage = new JSONObject(
					this.getArguments().getString("mess"));			

			// The type is also stored in a field, and onLocationResult reads it later. The match
			// is case-insensitive, so "plane" and "PLANE" also pick the flight layout.
			this.transportType = voyage.optString("transport_type");
			if ("Plane".equalsIgnoreCase(transportType))
			{
				ret =inflater.inflate(R.layout.voyage_transport_flight_dialog, container);
				// The parallaxId view is cast to ScrollViewParallaxAnim. A layout holding a
				// different class would throw here and end in the outer catch.
				this.scrollView = ((ScrollView)ret.findViewById(R.id.parallaxId));
				ScrollViewParallaxAnim parallax = (ScrollViewParallaxAnim)this.scrollView;
				// Registers this dialog as the scroll listener, so onPageSelected receives each
				// new offset. It also names the header image as the view that moves with parallax.
				parallax.setPageSelectListener(this);
				parallax.setParallaxViewId(R.id.travelHeaderIV);
				this.bannerView = ret.findViewById(R.id.bannerPoiViewFL);				
				// While a finger is down on the banner, the scroll view may not take over the
				// gesture; lifting the finger gives control back. Each event is still passed to
				// the banner's own onTouchEvent and then reported as consumed.
				this.bannerView.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							// Disallow ScrollView to intercept touch events.
							scrollView.requestDisallowInterceptTouchEvent(true);
							break;
						case MotionEvent.ACTION_UP:
							// Allow ScrollView to intercept touch events.
							scrollView.requestDisallowInterceptTouchEvent(false);
							break;
						}
						v.onTouchEvent(event);
						return true;
					}
				});
				// Starts transparent, which is what onPageSelected computes for y = 0, so the
				// first scroll callback causes no jump.
				this.bannerView.setBackgroundColor(Color.TRANSPARENT);

				this.backBtn = (TextView)ret.findViewById(R.id.backBtn);				
				this.shareBtn = (TextView)ret.findViewById(R.id.shareBtn);
				this.editBtn = (TextView)ret.findViewById(R.id.editBtn);
				this.deleteBtn = (TextView)ret.findViewById(R.id.deleteBtn);		

				// The shadows start at alpha 127, which is also the cap onPageSelected puts on
				// lineAlpha.
				int alpha = Math.abs(127);
				this.deleteBtn.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
				this.shareBtn.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
				this.editBtn.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
				this.backBtn.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));

				// The text starts fully opaque white. onPageSelected replaces this list as soon as
				// the first scroll offset arrives.
				int white = Color.argb(255, 255, 255, 255);
				ColorStateList csl = new ColorStateList(colorStates, new int[]{pressedColor, lightGreyColor, white}
						);

				this.deleteBtn.setTextColor(csl);
				this.shareBtn.setTextColor(csl);
				this.editBtn.setTextColor(csl);
				this.backBtn.setTextColor(csl);
				// populateDetails fills every flight row and wires the flight buttons. It catches
				// its own failures and dismisses the dialog.
				populateDetails(ret, voyage);
			}
			else  if ("car".equalsIgnoreCase(this.transportType))
			{
				// In the car layout, every step after inflation runs inside this branch's try. A
				// failure anywhere is logged and dismisses the dialog.
				ret = inflater.inflate(R.layout.voyage_transport_car_dialog, container);
				try {
					//scrollView parallax is used here
					this.scrollView = ((ScrollView)ret.findViewById(R.id.parallaxId));
					ScrollViewParallaxAnim parallax = (ScrollViewParallaxAnim)this.scrollView;
					parallax.setPageSelectListener(this);
					parallax.setParallaxViewId(R.id.travelHeaderIV);
					this.bannerView = ret.findViewById(R.id.bannerPoiViewFL);				
					this.bannerView.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int action = event.getAction();
							switch (action) {
							case MotionEvent.ACTION_DOWN:
								// Disallow ScrollView to intercept touch events.
								scrollView.requestDisallowInterceptTouchEvent(true);
								break;
							case MotionEvent.ACTION_UP:
								// Allow ScrollView to intercept touch events.
								scrollView.requestDisallowInterceptTouchEvent(false);
								break;
							}
							v.onTouchEvent(event);
							return true;
						}
					});
					this.bannerView.setBackgroundColor(Color.TRANSPARENT);

					this.backBtn = (TextView)ret.findViewById(R.id.backBtn);				
					this.shareBtn = (TextView)ret.findViewById(R.id.shareBtn);
					this.editBtn = (TextView)ret.findViewById(R.id.editBtn);
					this.deleteBtn = (TextView)ret.findViewById(R.id.deleteBtn);		

					int alpha = Math.abs(127);
					this.deleteBtn.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
					this.shareBtn.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
					this.editBtn.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
					this.backBtn.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));

					int white = Color.argb(255, 255, 255, 255);
					ColorStateList csl = new ColorStateList(colorStates, new int[]{pressedColor, lightGreyColor, white});

					this.deleteBtn.setTextColor(csl);
					this.shareBtn.setTextColor(csl);
					this.editBtn.setTextColor(csl);
					this.backBtn.setTextColor(csl);

					// The logo is optional; when the URL is empty the logo image is removed from
					// the layout.
					String logoURL = voyage.optString("company_logo_small");
					if (!AppUtils.isEmpty(logoURL)) {
						final Context context = getActivity().getApplicationContext();
						// The cache name is the text between the last slash and the last dot,
						// lowercased. A URL ending in /logos/Small_Logo.png gives small_logo, so
						// the cached file is picture_company_logo_img_small_logo.png. A URL with
						// no dot after its last slash throws here and ends in the branch catch.
						String fileName = logoURL.substring(logoURL.lastIndexOf("/")+1, logoURL.lastIndexOf(".")).toLowerCase();

						this.getImageLoader().displayImageThumb("picture_company_logo_img_" + fileName + ".png",
								logoURL,
								((ImageView)ret.findViewById(R.id.hearderTransportLogoIV)), 
								context,
								false, 
								StoragePaths.getInstance(
										getActivity().getApplicationContext()).getPicturesPath(),
										true);
					}
					else
						ret.findViewById(R.id.hearderTransportLogoIV).setVisibility(View.GONE);

					// This local repeats the field's value. The pick-up and drop-off headers below
					// replace the default departure and arrival titles for this layout.
					String transportType = voyage.optString("transport_type");
					//car
					((TextView)ret.findViewById(R.id.departureTitleHeaderTV)).setText(R.string.Pick_up);
					((TextView)ret.findViewById(R.id.arrivalTitleHeaderTV)).setText(R.string.Drop_off);

					((ImageView)ret.findViewById(R.id.travelHeaderIV)).setImageResource(MtripUtils.getHeaderImage(transportType));

					// The transport icon is a glyph of the icon font, so the typeface must be set
					// for it to render.
					final TextView iconTransportMode = ((TextView)ret.findViewById(R.id.iconTransportMode));
					iconTransportMode.setText(MtripUtils.getTransportIcon(transportType));
					Typeface tf1 = FontLoader.getIconTypeface(ret.getContext());
					iconTransportMode.setTypeface(tf1);
					iconTransportMode.setBackgroundColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.darkGreyColor_pressed));

					// A city counts as present only when its text is not empty. optString returns
					// an empty string for a missing key, so a missing city and an empty one are
					// treated alike.
					boolean departureCityTag = false;
					boolean arrivalCityTag = false;
					String departureCity = voyage.optString("departure_city");
					final String arrivalCity = voyage.optString("arrival_city");
					if (!AppUtils.isEmpty(departureCity)) {
						departureCityTag = true;
					}			
					if (!AppUtils.isEmpty(arrivalCity))
						arrivalCityTag = true;

					final TextView departureTitleTV = ((TextView)ret.findViewById(R.id.departureTitleTV));
					final TextView arrivalTitleTV = (TextView)ret.findViewById(R.id.arrivalTitleTV);
					// When both cities are set and equal ignoring case, pick-up and drop-off are
					// the same place. The arrival block and the icon between the cities are then
					// hidden; the same city written in different case still counts as equal.
					if (departureCityTag && arrivalCityTag){
						departureTitleTV.setText(departureCity);
						arrivalTitleTV.setText(arrivalCity);
						if ("car".equalsIgnoreCase(transportType)){
							if (departureCity.equalsIgnoreCase(arrivalCity)) {	
								ret.findViewById(R.id.arrivalInfoLL).setVisibility(View.GONE);
								iconTransportMode.setVisibility(View.GONE);
							}			
						}
					}
					else if (departureCityTag) {
						departureTitleTV.setText(departureCity);
						arrivalTitleTV.setText("");
					}			
					else if (arrivalCityTag){
						departureTitleTV.setText("");
						arrivalTitleTV.setText(arrivalCity);
					} else {
						// With no city at all, both titles are blanked, and the arrival block and
						// the icon are hidden as well.
						arrivalTitleTV.setText("");
						departureTitleTV.setText("");
						ret.findViewById(R.id.arrivalInfoLL).setVisibility(View.GONE);
						iconTransportMode.setVisibility(View.GONE);
					}

					FontLoader.getAlternateTypeface(getActivity()
							.getApplicationContext());					
					// In this layout both city titles use the normal typeface, since no airport
					// codes are shown next to them.
					Typeface normalTF =FontLoader.getNormalTypeface(getActivity()
							.getApplicationContext());
					departureTitleTV.setTypeface(normalTF);
					arrivalTitleTV.setTypeface(normalTF);

					//TRANSPORT_NAME
					boolean transportNameTag = false;					
					// The company name comes from the same airline_company key as for flights, and
					// the number from transport_number.
					String transportName = voyage.optString("airline_company");
					if (!AppUtils.isEmpty(transportName))
						transportNameTag = true;

					boolean transportNumberTag = false;
					String transporNumberValue = voyage.optString("transport_number");				
					if (!AppUtils.isEmpty(transporNumberValue))
						transportNumberTag = true;

					final TextView trNumberTV = ((TextView)ret.findViewById(R.id.transporNumberValueTV));
					// There are four cases. With both values, the row shows both. With neither,
					// the whole row is hidden. With only a name, the number is hidden; with only a
					// number, the company is hidden.
					if (transportNameTag && transportNumberTag) {
						trNumberTV.setText(transporNumberValue);
						((TextView)ret.findViewById(R.id.companyValueTV)).setText(transportName);
					}
					else if(AppUtils.isEmpty(transportName) && AppUtils.isEmpty(transporNumberValue)){
						ret.findViewById(R.id.compNumberTL).setVisibility(View.GONE);
					}
					else if (transportNameTag) {
						trNumberTV.setVisibility(View.GONE);
						((TextView)ret.findViewById(R.id.companyValueTV)).setText(transportName);
					}
					else if (transportNumberTag) {
						ret.findViewById(R.id.companyValueTV).setVisibility(View.GONE);
						trNumberTV.setText(transporNumberValue);
					}
					//INFO_DEPART
					boolean departureAirportTag;
					// The airport name is stored in the field, so onLocationResult can use it as a
					// fallback destination.
					departureAirport = voyage.optString("departure_airport");
					if (!AppUtils.isEmpty(departureAirport))
						departureAirportTag = true;
					else
						departureAirportTag = false;

					// The terminal flag is true when either a terminal or an address exists. For
					// cars, the address is what actually gets shown in the terminal row.
					boolean terminal;
					String departureTerminalN = voyage.optString("departure_terminal");
					String departureAddress = voyage.optString("departure_address");
					if (AppUtils.isEmpty(departureTerminalN) && AppUtils.isEmpty(departureAddress))
						terminal = false;
					else
						terminal = true;

					SimpleDateFormat sdf = null;		
					DateFormat tf2 = null;
					DateFormat df = null;
					long departureTime = -1;
					boolean departureTimeTag = false;	
					// optString returns an empty string for a missing key. Parsing that throws
					// ParseException, so the time flag ends up false whether the key is missing or
					// unparsable.
					String timeD = voyage.optString("departure");
					if (!AppUtils.isEmpty(timeD))
						departureTimeTag = true;
					// Dates use the long style and times the short style of the device's default
					// locale.
					df = DateFormat.getDateInstance(DateFormat.LONG);
					tf2 = DateFormat.getTimeInstance(DateFormat.SHORT);
					try
					{
						// The pattern has no zone, so the text is read in the device's default
						// time zone. The date is shown even when departure_has_time is false.
						sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						departureTime = sdf.parse(timeD)
								.getTime();					
						((TextView)ret.findViewById(R.id.dateDepartureTV))
						.setText(df.format(departureTime));

						final TextView timeDTV = ((TextView)ret.findViewById(R.id.timeDepartureTV));
						if (voyage.optBoolean("departure_has_time"))
						{
							String timeDep = tf2.format(departureTime);
							timeDTV.setText(timeDep);	
						}
						else
						{
							timeDTV.setText("");
						}

					}
					catch(ParseException es){
						departureTimeTag = false;
					}

					// A parsed instant at or before 1 ms after the epoch counts as no departure
					// time.
					if (departureTimeTag && departureTime < 1) {
						departureTimeTag = false;
					}

					// The departure block stays only if an airport, a terminal or address, or a
					// time exists. Otherwise its title, airport row and terminal row are all
					// hidden.
					if (departureAirportTag || terminal || departureTimeTag)	{
						if ((departureAirportTag))
						{
							((TextView)ret.findViewById(R.id.departureCityNameTV))
							.setText(departureAirport);
						}
						else
							ret.findViewById(R.id.departureCityNameTV).setVisibility(View.GONE);

						if ((terminal))
						{
							if ("car".equalsIgnoreCase(transportType)){
								// For cars, the address row is hidden when it repeats the airport
								// name ignoring case. For other types, the terminal label from
								// MtripUtils is shown in front of the terminal value.
								if (departureAirportTag && departureAirport.equalsIgnoreCase(departureAddress)){
									ret.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);
								}
								else
									((TextView)ret.findViewById(R.id.departureTerminalNumberTV))
									.setText(departureAddress);
							}
							else if (!AppUtils.isEmpty(voyage.optString("departure_terminal")))
								((TextView)ret.findViewById(R.id.departureTerminalNumberTV))
								.setText(MtripUtils.getTerminalLabel(transportType, ret.getContext())+ 
										voyage.optString("departure_terminal"));
							else
								ret.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);
						}
						else
							ret.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);
					}
					else
					{

						ret.findViewById(R.id.departureCityNameTV).setVisibility(View.GONE);				
						ret.findViewById(R.id.depInfoTitle).setVisibility(View.GONE);
						ret.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);

					}				


					//INFO_ARRIVAL		

					boolean arrivalTimeTag = false;	
					// The arrival labels are cleared first, so they stay empty unless the parse
					// below succeeds.
					String timeA = voyage.optString("arrival");
					if(!AppUtils.isEmpty(timeA))
						arrivalTimeTag = true;
					long arrivalTime = -1;
					TextView timeArrivalDayNumberTV = ((TextView)ret.findViewById(R.id.timeArrivalDayNumberTV));
					final TextView timeATV = ((TextView)ret.findViewById(R.id.timeArrivalTV));
					timeATV.setText("");
					timeArrivalDayNumberTV.setText("");

					try
					{
						// Parses when there is arrival text or when arrival_has_time is set. With
						// the flag but no text, parse("") throws and the catch clears the arrival
						// flag. The departure formatter is reused when it exists.
						if (arrivalTimeTag || voyage.optBoolean("arrival_has_time")){
							arrivalTime = (sdf == null ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss") :
								sdf).parse(timeA).getTime();
						}
						if (arrivalTimeTag){
							// dateArrivalTV may be absent from this layout, which is why it is
							// null-checked before use.
							View arrV = ret.findViewById(R.id.dateArrivalTV);
							if (arrV != null)
								((TextView)arrV).setText(df.format(arrivalTime));						
						}
						// A positive day difference n is shown as (+n), a negative one as (n), for
						// example (-1). Zero leaves the label empty. If departure failed to parse,
						// departureTime is still -1 when the difference is taken.
						if (voyage.optBoolean("arrival_has_time")){
							timeATV.setText(tf2.format(arrivalTime));
							int dayNumberDiff = (int)AppUtils2.daysDifference(AppUtils2.truncateMillisToDay(
											departureTime), 
											AppUtils2.truncateMillisToDay(
													arrivalTime));	
							if (dayNumberDiff != 0)
							{
								timeArrivalDayNumberTV.setText(dayNumberDiff > 0 ?"(+"+dayNumberDiff+")" : "(" + dayNumberDiff+")");
							}
						}
					}
					catch(ParseException es){
						arrivalTimeTag = false;
					}

					if (arrivalTimeTag && arrivalTime < 1)
						arrivalTimeTag = false;


					// The arrival airport, terminal and address follow the same rules as on the
					// departure side, including hiding the car address when it equals the airport
					// name.
					boolean arrivalAirportTag;
					String arrivalAirport = voyage.optString("arrival_airport");
					String arrivalAddress = voyage.optString("arrival_address");
					if(!AppUtils.isEmpty(arrivalAirport))
						arrivalAirportTag = true;
					else
						arrivalAirportTag = false;

					String arrivalTerminalN = voyage.optString("arrival_terminal");

					if (AppUtils.isEmpty(arrivalTerminalN) && AppUtils.isEmpty(arrivalAddress))
						terminal = false;
					else
						terminal = true;

					// The arrival block is hidden only when it has no airport, no terminal or
					// address, and no arrival time.
					if (arrivalAirportTag || terminal || arrivalTimeTag) {

						if (arrivalAirportTag)
						{
							((TextView)ret.findViewById(R.id.arrivalCityNameTV))
							.setText(arrivalAirport);
						}
						else
							ret.findViewById(R.id.arrivalCityNameTV).setVisibility(View.GONE);

						if (terminal)
						{

							if ("car".equalsIgnoreCase(transportType)){
								if (arrivalAirportTag && arrivalAirport.equalsIgnoreCase(arrivalAddress)){
									ret.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(View.GONE);
								}
								else
									((TextView)ret.findViewById(R.id.arrivalTerminalNumberTV))
									.setText(arrivalAddress);
							}
							else if (!AppUtils.isEmpty(voyage.optString("arrival_terminal")))
								((TextView)ret.findViewById(R.id.arrivalTerminalNumberTV))
								.setText(MtripUtils.getTerminalLabel(transportType, ret.getContext())+ 
										voyage.optString("arrival_terminal"));
							else
								ret.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(View.GONE);
						}
						else
							ret.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(View.GONE);

					}
					else          						
					{
						ret.findViewById(R.id.arrivalInfoTitle).setVisibility(View.GONE);
						ret.findViewById(R.id.arrivalCityNameTV).setVisibility(View.GONE);
						ret.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(View.GONE);
					}
					//OTHER			

					String commentsValue = voyage.optString("comments");
					// The additional-info section is hidden entirely when both the reservation
					// reference and the comments are empty. When only one of them is empty, only
					// its own row is hidden.
					String referenceValue = voyage.optString("reservation_reference");										

					boolean reservationRef = false;
					boolean comments = false;
					if(!AppUtils.isEmpty(referenceValue))
						reservationRef = true;
					if(!AppUtils.isEmpty(commentsValue))
						comments = true;											

					if (comments || reservationRef) {
						if (reservationRef) {
							((TextView)ret.findViewById(R.id.reservationRefTV))
							.setText(referenceValue);
						}
						else
							ret.findViewById(R.id.reservationLL).setVisibility(View.GONE);

						if (comments) {
							((TextView)ret.findViewById(R.id.commentsTV))
							.setText(commentsValue);
						}
						else
						{						
							ret.findViewById(R.id.additionalInfoSeparator).setVisibility(View.GONE);
							ret.findViewById(R.id.commentsTV).setVisibility(View.GONE);
						}
					}
					else
					{
						ret.findViewById(R.id.additionalInfoLL).setVisibility(View.GONE);				
						ret.findViewById(R.id.reservationLL).setVisibility(View.GONE);
						ret.findViewById(R.id.additionalInfoSeparator).setVisibility(View.GONE);
						ret.findViewById(R.id.commentsTV).setVisibility(View.GONE);
					}
					// The craft row is hidden when transport_craft is empty or missing.
					String transportCraft = voyage.optString("transport_craft");
					if(!AppUtils.isEmpty(transportCraft)){
						((TextView)ret.findViewById(R.id.transportCraftRefTV))
						.setText(transportCraft);
					}
					else
						ret.findViewById(R.id.transportCraftLL).setVisibility(View.GONE);

					// The duration is given in seconds and multiplied by 1000 for formatDuration.
					// For example, 5400 seconds becomes 5,400,000 ms. The row starts hidden and
					// appears only when the formatted text is not empty.
					View durationLL = ret.findViewById(R.id.flightDurationLL);
					durationLL.setVisibility(View.GONE);
					long durationS = voyage.optLong("transport_duration");
					if (durationS > 0) {
						String durationT = AppUtils2.formatDuration(
								getActivity().getApplicationContext(), durationS * 1000);
						if (!AppUtils.isEmpty(durationT)) {
							((TextView)ret.findViewById(R.id.flightDurationRefTV))
							.setText(durationT);
							if ("Plane".equalsIgnoreCase(transportType)){
								((TextView)ret.findViewById(R.id.flightDurationTitleTV))
								.setText(R.string.Flight_duration);
							}
							else {
								((TextView)ret.findViewById(R.id.flightDurationTitleTV))
								.setText(R.string.Duration_tow_points_);
							}
							durationLL.setVisibility(View.VISIBLE);
						}
					}

					//HIDING BUTTONS 
					ret.findViewById(R.id.editBtn).setVisibility(View.GONE);
					// Edit, delete, waiting delete and route are all hidden in this layout. The
					// route button still receives a click listener below when the departure point
					// is valid.
					deleteBtn.setVisibility(View.GONE);
					((WaitingButton)ret.findViewById(R.id.waitingDeleteBtn)).setVisibility(View.GONE);
					ret.findViewById(R.id.mapRouteBtn).setVisibility(View.GONE);

					//MAP BUTTON 
					this.location = new Location("network");
					double latitude = -500D;
					double longitude = -500;
					try {
						if (voyage.has("departure_lat") && voyage.has("departure_lng") ){
							latitude = voyage.optDouble("departure_lat");
							longitude = voyage.optDouble("departure_lng");
						}
						location.setLongitude(longitude);
						location.setLatitude(latitude);
					}
					catch(Exception e){}
					// Directions and the ride link are offered only when the departure point is
					// valid. When it is not, the whole direction row is hidden.
					final boolean mapEnabled = GeoUtils.isValid(location);
					final View uberRB = ret.findViewById(R.id.uberRB);
					uberRB.setVisibility(View.GONE);
					//Got departure latlng from voyage
					if (mapEnabled) {

						// The ride link is built only when the API key string resource is not
						// empty.
						String auth = getString(R.string.uber_api_key);	

						if (!AppUtils.isEmpty(auth)){
							// The URI is built on a background thread, and the button is wired in
							// onPostExecute on the main thread. The button stays hidden when the
							// arrival coordinates are missing. The user's current position is the
							// pickup and the arrival point is the drop-off.
							new AsyncTask<Void, Void, Uri>(){
								@Override
								protected Uri doInBackground(Void... params) {
									if (!voyage.has("arrival_lat") || !voyage.has("arrival_lng"))
										return null;
									return Uri.parse("uber://?action=setPickup&pickup=my_location&dropoff[latitude]="
											+ voyage.optDouble("arrival_lat")
											+ "&dropoff[longitude]="
											+ voyage.optDouble("arrival_lng"));
								}

								@Override
								protected void onPostExecute(final Uri uri)
								{
									if (uri == null || !mapEnabled)
										return;
									uberRB.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View view)
										{
											try
											{
												// The intent is restricted to one package. If that
												// app is missing, startActivity throws and the
												// exception is only logged.
												startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage("com.ubercab"));
											}
											catch (Exception localException)
											{
												AppUtils.logException(localException, false);
											}
										} 
									}); 
									// The button is made visible only after its listener is set,
									// so it is never clickable without a target.
									uberRB.setVisibility(View.VISIBLE);
								}
							}.execute();
						}

						// The click starts a location request tagged with this button's id.
						// onLocationResult matches that id and opens directions to the stored
						// departure point.
						ret.findViewById(R.id.mapRouteBtn).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										startLocationService(R.id.mapRouteBtn, true);
									}
								});
					}
					else 
					{
						ret.findViewById(R.id.directionLL).setVisibility(View.GONE);
					}


					// The weather fragment is added through the child manager so it lives inside
					// this dialog. The transaction is committed only when the fragment is actually
					// added.
					final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					latitude = -500D;
					longitude = -500;
					try {

						if (voyage.has("arrival_lat") && voyage.has("arrival_lng") ){
							latitude = voyage.optDouble("arrival_lat");
							longitude = voyage.optDouble("arrival_lng");
						}
						// Weather is shown when the arrival coordinates are valid or an arrival
						// city is known. With only the city, the -500 coordinates are passed along
						// unchanged.
						if (GeoUtils.isValid(latitude, longitude) || !AppUtils.isEmpty(arrivalCity)) {

							ft.add(R.id.fragment_container_weather, WeatherFragment.newInstance(arrivalCity, latitude, longitude));
							ft.commit();
						}
					}
					catch(Exception e){}	

					// The shared text is a label with an emoji, the departure date in MMM dd, yyyy
					// form, and then the departure and arrival cities joined by another emoji.
					// Comments are added after a blank line when present. If the date fails to
					// parse, the raw departure text is used instead.
					ret.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							StringBuilder builder = new StringBuilder("Car\uD83D\uDE98");
							builder.append(" on ");
							String writtenDate;
							try{
								SimpleDateFormat fullDateFormatter = new SimpleDateFormat("MMM dd, yyyy");
								writtenDate = fullDateFormatter.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(voyage.optString("departure")));
							}
							catch(Exception e){
								AppUtils.logException(e, false);
								writtenDate = voyage.optString("departure");
							}
							builder.append(writtenDate);
							builder.append('\n');
							builder.append(voyage.optString("departure_city"));
							builder.append(" \uD83D\uDD1C ");
							builder.append(voyage.optString("arrival_city"));

							String message = voyage.optString("comments");
							if (!AppUtils.isEmpty(message)){
								builder.append('\n').append('\n');
								builder.append(message);
							}

							// A chooser lets the user pick the app that receives the plain-text
							// share.
							startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
							.setType("text/plain")
							.putExtra(Intent.EXTRA_TEXT, builder.toString()), getString(
									R.string.SHARE_title)));
						}
					});
				}
				catch(Exception e){
					// A failure anywhere in the car layout is logged and dismisses the dialog. The
					// inflated view is still returned from onCreateView.
					AppUtils.logException(e, false);
					dismiss();
				}
			}
			else
			{
				// The generic layout serves every type other than "Plane" and "car". It fills the
				// same rows as the car layout but adds airport codes and takes its coordinates
				// from the airport objects.
				ret =inflater.inflate(R.layout.voyage_transport_dialog, container);
				try {
					this.scrollView = ((ScrollView)ret.findViewById(R.id.parallaxId));
					ScrollViewParallaxAnim parallax = (ScrollViewParallaxAnim)this.scrollView;
					parallax.setPageSelectListener(this);
					parallax.setParallaxViewId(R.id.travelHeaderIV);
					this.bannerView = ret.findViewById(R.id.bannerPoiViewFL);				
					this.bannerView.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int action = event.getAction();
							switch (action) {
							case MotionEvent.ACTION_DOWN:
								// Disallow ScrollView to intercept touch events.
								scrollView.requestDisallowInterceptTouchEvent(true);
								break;
							case MotionEvent.ACTION_UP:
								// Allow ScrollView to intercept touch events.
								scrollView.requestDisallowInterceptTouchEvent(false);
								break;
							}
							v.onTouchEvent(event);
							return true;
						}
					});
					this.bannerView.setBackgroundColor(Color.TRANSPARENT);

					this.backBtn = (TextView)ret.findViewById(R.id.backBtn);				
					this.shareBtn = (TextView)ret.findViewById(R.id.shareBtn);
					this.editBtn = (TextView)ret.findViewById(R.id.editBtn);
					this.deleteBtn = (TextView)ret.findViewById(R.id.deleteBtn);		

					int alpha = Math.abs(127);
					this.deleteBtn.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
					this.shareBtn.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
					this.editBtn.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
					this.backBtn.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));

					int white = Color.argb(255, 255, 255, 255);
					ColorStateList csl = new ColorStateList(colorStates, new int[]{pressedColor, lightGreyColor, white});

					this.deleteBtn.setTextColor(csl);
					this.shareBtn.setTextColor(csl);
					this.editBtn.setTextColor(csl);
					this.backBtn.setTextColor(csl);

					String logoURL = voyage.optString("company_logo_small");
					if (!AppUtils.isEmpty(logoURL)) {
						final Context context = getActivity().getApplicationContext();
						String fileName = logoURL.substring(logoURL.lastIndexOf("/")+1, logoURL.lastIndexOf(".")).toLowerCase();
						this.getImageLoader().displayImageThumb(
								"picture_company_logo_img_"  + fileName + ".png",
								logoURL,
								((ImageView)ret.findViewById(R.id.hearderTransportLogoIV)), 
								context,
								false, 
								StoragePaths.getInstance(
										getActivity().getApplicationContext()).getPicturesPath(),
										true);
					}
					else
						ret.findViewById(R.id.hearderTransportLogoIV).setVisibility(View.GONE);

					// Each airport code label is shown only when its airport object has a
					// non-empty iata value. Whether both codes exist also decides the typefaces
					// further down.
					boolean arrivalAirportTag =  false;
					final JSONObject arrivalAp = voyage.optJSONObject("transport_arrival_airport");
					final TextView codeArrivalTitleTV = ((TextView)ret.findViewById(R.id.codeArrivalTitleTV));
					codeArrivalTitleTV.setVisibility(View.GONE);
					if (arrivalAp != null){
						String iata = arrivalAp.optString("iata");
						if(!AppUtils.isEmpty(iata))
						{
							arrivalAirportTag = true;
							codeArrivalTitleTV.setVisibility(View.VISIBLE);
							codeArrivalTitleTV.setText(iata);
						}
					}
					boolean departureAirportTag = false;
					final JSONObject departureAp = voyage.optJSONObject("transport_departure_airport");
					final TextView codeDepartureTitleTV = ((TextView)ret.findViewById(R.id.codeDepartureTitleTV));
					codeDepartureTitleTV.setVisibility(View.GONE);
					if (departureAp != null){
						String iata = departureAp.optString("iata");
						if(!AppUtils.isEmpty(iata))
						{
							departureAirportTag = true;
							codeDepartureTitleTV.setVisibility(View.VISIBLE);
							codeDepartureTitleTV.setText(iata);
						}

					}


					// The header image and transport icon are chosen from the transport type
					// through MtripUtils.
					String transportType = voyage.optString("transport_type");

					if ("car".equalsIgnoreCase(transportType)) {
						((TextView)ret.findViewById(R.id.departureTitleHeaderTV)).setText(R.string.Pick_up);
						((TextView)ret.findViewById(R.id.arrivalTitleHeaderTV)).setText(R.string.Drop_off);
					}

					((ImageView)ret.findViewById(R.id.travelHeaderIV)).setImageResource(MtripUtils.getHeaderImage(transportType));


					final TextView iconTransportMode = ((TextView)ret.findViewById(R.id.iconTransportMode));
					iconTransportMode.setText(MtripUtils.getTransportIcon(transportType));
					Typeface tf1 = FontLoader.getIconTypeface(ret.getContext());
					iconTransportMode.setTypeface(tf1);
					iconTransportMode.setBackgroundColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.darkGreyColor_pressed));


					// Unlike the car layout, equal cities here hide only the arrival block when
					// the type is car; the icon stays.
					boolean departureCityTag = false;
					boolean arrivalCityTag = false;
					String departureCity = voyage.optString("departure_city");
					final String arrivalCity = voyage.optString("arrival_city");
					if (!AppUtils.isEmpty(departureCity)) {
						departureCityTag = true;
					}			
					if (!AppUtils.isEmpty(arrivalCity))
						arrivalCityTag = true;


					final TextView departureTitleTV = ((TextView)ret.findViewById(R.id.departureTitleTV));
					final TextView arrivalTitleTV  = (TextView)ret.findViewById(R.id.arrivalTitleTV);

					if (departureCityTag && arrivalCityTag){
						departureTitleTV.setText(departureCity);
						arrivalTitleTV.setText(arrivalCity);
						if ("car".equalsIgnoreCase(transportType)){
							if (departureCity.equalsIgnoreCase(arrivalCity)) {	
								ret.findViewById(R.id.arrivalInfoLL).setVisibility(View.GONE);
							}			
						}
					}
					else if (departureCityTag) {
						departureTitleTV.setText(departureCity);
						arrivalTitleTV.setText("");
					}			
					else if (arrivalCityTag){
						departureTitleTV.setText("");
						arrivalTitleTV.setText(arrivalCity);
					} else {
						arrivalTitleTV.setText("");
						departureTitleTV.setText("");
					}


					Typeface altTF =FontLoader.getAlternateTypeface(getActivity()
							.getApplicationContext());					
					Typeface normalTF =FontLoader.getNormalTypeface(getActivity()
							.getApplicationContext());

					// Codes and city names swap typefaces. With both IATA codes, the cities take
					// the alternate face and the codes the normal one. Otherwise the codes are
					// hidden and the cities use the normal face.
					if ((arrivalAirportTag && departureAirportTag)) {
						departureTitleTV.setTypeface(altTF);
						arrivalTitleTV.setTypeface(altTF);
						codeArrivalTitleTV.setVisibility(View.VISIBLE);
						codeDepartureTitleTV.setVisibility(View.VISIBLE);
						codeArrivalTitleTV.setTypeface(normalTF);
						codeDepartureTitleTV.setTypeface(normalTF);
					}
					else {
						departureTitleTV.setTypeface(normalTF);
						arrivalTitleTV.setTypeface(normalTF);
						codeArrivalTitleTV.setVisibility(View.GONE);
						codeDepartureTitleTV.setVisibility(View.GONE);
						codeArrivalTitleTV.setTypeface(altTF);
						codeDepartureTitleTV.setTypeface(altTF);
					}

					//TRANSPORT_NAME
					boolean transportNameTag = false;					
					String transportName = voyage.optString("airline_company");
					if (!AppUtils.isEmpty(transportName))
						transportNameTag = true;

					boolean transportNumberTag = false;
					String transporNumberValue = voyage.optString("transport_number");				
					if (!AppUtils.isEmpty(transporNumberValue))
						transportNumberTag = true;

					// The name and number rows follow the same four cases as in the car layout.
					final TextView trNumberTV = ((TextView)ret.findViewById(R.id.transporNumberValueTV));
					if (transportNameTag && transportNumberTag) {
						trNumberTV.setText(transporNumberValue);
						((TextView)ret.findViewById(R.id.companyValueTV)).setText(transportName);
					}
					else if(AppUtils.isEmpty(transportName) && AppUtils.isEmpty(transporNumberValue)){
						ret.findViewById(R.id.compNumberTL).setVisibility(View.GONE);
					}
					else if (transportNameTag) {
						trNumberTV.setVisibility(View.GONE);
						((TextView)ret.findViewById(R.id.companyValueTV)).setText(transportName);
					}
					else if (transportNumberTag) {
						ret.findViewById(R.id.companyValueTV).setVisibility(View.GONE);
						trNumberTV.setText(transporNumberValue);
					}
					//INFO_DEPART
					departureAirport = voyage.optString("departure_airport");
					// departureAirportTag is reused here. It held the IATA flag for the typeface
					// choice above and from now on means a departure airport name exists.
					if (!AppUtils.isEmpty(departureAirport))
						departureAirportTag = true;
					else
						departureAirportTag = false;

					boolean terminal;
					String departureTerminalN = voyage.optString("departure_terminal");
					String departureAddress = voyage.optString("departure_address");
					if (AppUtils.isEmpty(departureTerminalN) && AppUtils.isEmpty(departureAddress))
						terminal = false;
					else
						terminal = true;

					// An empty or unparsable departure text leaves departureTime at -1 and the
					// time flag false.
					boolean departureTimeTag = false;	
					String timeD = voyage.optString("departure");
					if (!AppUtils.isEmpty(timeD))
						departureTimeTag = true;
					DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
					DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
					long departureTime = -1;
					SimpleDateFormat sdf = null;
					try
					{
						sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						departureTime = sdf.parse(timeD)
								.getTime();					
						((TextView)ret.findViewById(R.id.dateDepartureTV))
						.setText(df.format(departureTime));

						final TextView timeDTV = ((TextView)ret.findViewById(R.id.timeDepartureTV));
						if (voyage.optBoolean("departure_has_time"))
						{
							String timeDep = tf.format(departureTime);
							timeDTV.setText(timeDep);	
						}
						else
						{
							timeDTV.setText("");
						}

					}
					catch(ParseException es){
						departureTimeTag = false;
					}

					if (departureTimeTag && departureTime < 1) {
						departureTimeTag = false;
					}


					// Without an airport name, the long date stands in the airport row. For
					// example, a missing departure_airport with a valid departure time shows the
					// date there.
					if (departureAirportTag || terminal || departureTimeTag)	{
						if ((departureAirportTag))
						{
							((TextView)ret.findViewById(R.id.departureCityNameTV))
							.setText(departureAirport);
						}
						else if (departureTimeTag){
							((TextView)ret.findViewById(R.id.departureCityNameTV))
							.setText(df.format(departureTime));
						}
						else
							ret.findViewById(R.id.departureCityNameTV).setVisibility(View.GONE);

						if ((terminal))
						{
							if ("car".equalsIgnoreCase(transportType)){
								if (departureAirportTag && departureAirport.equalsIgnoreCase(departureAddress)){
									ret.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);
								}
								else
									((TextView)ret.findViewById(R.id.departureTerminalNumberTV))
									.setText(departureAddress);
							}
							else if (!AppUtils.isEmpty(voyage.optString("departure_terminal")))
								((TextView)ret.findViewById(R.id.departureTerminalNumberTV))
								.setText(MtripUtils.getTerminalLabel(transportType, ret.getContext())+ 
										voyage.optString("departure_terminal"));
							else
								ret.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);
						}
						else
							ret.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);
					}
					else
					{

						ret.findViewById(R.id.departureCityNameTV).setVisibility(View.GONE);				
						ret.findViewById(R.id.depInfoTitle).setVisibility(View.GONE);
						ret.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);

					}				


					//INFO_ARRIVAL		


					boolean arrivalTimeTag = false;	
					// Arrival parsing, the date, the time and the day-difference label work as in
					// the car layout.
					String timeA = voyage.optString("arrival");
					if(!AppUtils.isEmpty(timeA))
						arrivalTimeTag = true;
					long arrivalTime = -1;
					TextView timeArrivalDayNumberTV = ((TextView)ret.findViewById(R.id.timeArrivalDayNumberTV));
					final TextView timeATV = ((TextView)ret.findViewById(R.id.timeArrivalTV));
					timeATV.setText("");
					timeArrivalDayNumberTV.setText("");

					try
					{
						if (arrivalTimeTag || voyage.optBoolean("arrival_has_time")){
							arrivalTime = (sdf == null ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss") :
								sdf).parse(timeA).getTime();
						}
						if (arrivalTimeTag){
							View arrV = ret.findViewById(R.id.dateArrivalTV);
							if (arrV != null)
								((TextView)arrV).setText(df.format(arrivalTime));						
						}
						if (voyage.optBoolean("arrival_has_time")){
							timeATV.setText(tf.format(arrivalTime));
							int dayNumberDiff = (int)AppUtils2.daysDifference(AppUtils2.truncateMillisToDay(
											departureTime), 
											AppUtils2.truncateMillisToDay(
													arrivalTime));	
							if (dayNumberDiff != 0)
							{
								timeArrivalDayNumberTV.setText(dayNumberDiff > 0 ?"(+"+dayNumberDiff+")" : "(" + dayNumberDiff+")");
							}
						}
					}
					catch(ParseException es){
						arrivalTimeTag = false;
					}

					if (arrivalTimeTag && arrivalTime < 1)
						arrivalTimeTag = false;


					String arrivalAirport = voyage.optString("arrival_airport");
					String arrivalAddress = voyage.optString("arrival_address");
					if(!AppUtils.isEmpty(arrivalAirport))
						arrivalAirportTag = true;
					else
						arrivalAirportTag = false;

					String arrivalTerminalN = voyage.optString("arrival_terminal");

					if (AppUtils.isEmpty(arrivalTerminalN) && AppUtils.isEmpty(arrivalAddress))
						terminal = false;
					else
						terminal = true;


					// When the arrival airport name is missing, the long arrival date fills the
					// airport row, mirroring the departure side.
					if (arrivalAirportTag || terminal || arrivalTimeTag) {

						if (arrivalAirportTag)
						{
							((TextView)ret.findViewById(R.id.arrivalCityNameTV))
							.setText(arrivalAirport);
						}
						else if (arrivalTimeTag){
							((TextView)ret.findViewById(R.id.arrivalCityNameTV))
							.setText(df.format(arrivalTime));
						}
						else
							ret.findViewById(R.id.arrivalCityNameTV).setVisibility(View.GONE);

						if (terminal)
						{

							if ("car".equalsIgnoreCase(transportType)){
								if (arrivalAirportTag && arrivalAirport.equalsIgnoreCase(arrivalAddress)){
									ret.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(View.GONE);
								}
								else
									((TextView)ret.findViewById(R.id.arrivalTerminalNumberTV))
									.setText(arrivalAddress);
							}
							else if (!AppUtils.isEmpty(voyage.optString("arrival_terminal")))
								((TextView)ret.findViewById(R.id.arrivalTerminalNumberTV))
								.setText(MtripUtils.getTerminalLabel(transportType, ret.getContext())+ 
										voyage.optString("arrival_terminal"));
							else
								ret.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(View.GONE);
						}
						else
							ret.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(View.GONE);

					}
					else          						
					{
						ret.findViewById(R.id.arrivalInfoTitle).setVisibility(View.GONE);
						ret.findViewById(R.id.arrivalCityNameTV).setVisibility(View.GONE);
						ret.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(View.GONE);
					}
					//OTHER			

					String commentsValue = voyage.optString("comments");
					String referenceValue = voyage.optString("reservation_reference");										

					boolean reservationRef = false;
					boolean comments = false;
					if(!AppUtils.isEmpty(referenceValue))
						reservationRef = true;
					if(!AppUtils.isEmpty(commentsValue))
						comments = true;											

					if (comments || reservationRef) {
						if (reservationRef) {
							((TextView)ret.findViewById(R.id.reservationRefTV))
							.setText(referenceValue);
						}
						else
							ret.findViewById(R.id.reservationLL).setVisibility(View.GONE);

						if (comments) {
							((TextView)ret.findViewById(R.id.commentsTV))
							.setText(commentsValue);
						}
						else
						{						
							ret.findViewById(R.id.additionalInfoSeparator).setVisibility(View.GONE);
							ret.findViewById(R.id.commentsTV).setVisibility(View.GONE);
						}
					}
					else
					{
						ret.findViewById(R.id.additionalInfoLL).setVisibility(View.GONE);				
						ret.findViewById(R.id.reservationLL).setVisibility(View.GONE);
						ret.findViewById(R.id.additionalInfoSeparator).setVisibility(View.GONE);
						ret.findViewById(R.id.commentsTV).setVisibility(View.GONE);
					}

					String transportCraft = voyage.optString("transport_craft");
					if(!AppUtils.isEmpty(transportCraft)){
						((TextView)ret.findViewById(R.id.transportCraftRefTV))
						.setText(transportCraft);
					}
					else
						ret.findViewById(R.id.transportCraftLL).setVisibility(View.GONE);



					View durationLL = ret.findViewById(R.id.flightDurationLL);
					durationLL.setVisibility(View.GONE);
					long durationS = voyage.optLong("transport_duration");
					if (durationS > 0) {
						String durationT = AppUtils2.formatDuration(
								getActivity().getApplicationContext(), durationS * 1000);
						if (!AppUtils.isEmpty(durationT)) {
							((TextView)ret.findViewById(R.id.flightDurationRefTV))
							.setText(durationT);
							if ("Plane".equalsIgnoreCase(transportType)){
								((TextView)ret.findViewById(R.id.flightDurationTitleTV))
								.setText(R.string.Flight_duration);
							}
							else {
								((TextView)ret.findViewById(R.id.flightDurationTitleTV))
								.setText(R.string.Duration_tow_points_);
							}
							durationLL.setVisibility(View.VISIBLE);
						}
					}

					//HIDING BUTTONS 
					ret.findViewById(R.id.editBtn).setVisibility(View.GONE);
					// Edit and delete stay hidden in this layout whatever the JSON contains.
					deleteBtn.setVisibility(View.GONE);

					//MAP BUTTON 
					this.location = new Location("network");
					double latitude = -500D;
					double longitude = -500;
					try {
						// The departure point comes from the departure airport object. optDouble
						// gives NaN when a key is missing or not a number, and the location is
						// then judged by GeoUtils.isValid.
						if (departureAp != null ){
							latitude = departureAp.optDouble("latitude");
							longitude = departureAp.optDouble("longitude");
						}
						location.setLongitude(longitude);
						location.setLatitude(latitude);
					}
					catch(Exception e){}
					final boolean mapEnabled = GeoUtils.isValid(location);
					final View uberRB = ret.findViewById(R.id.uberRB);
					uberRB.setVisibility(View.GONE);
					if (mapEnabled) {

						String auth = getString(R.string.uber_api_key);					

						if (!AppUtils.isEmpty(auth)){
							// Here the ride link's drop-off is the departure airport rather than
							// the arrival point.
							new AsyncTask<Void, Void, Uri>(){
								@Override
								protected Uri doInBackground(Void... params) {
									if (departureAp == null)
										return null;
									return Uri.parse("uber://?action=setPickup&pickup=my_location&dropoff[latitude]="
											+ departureAp.optDouble("latitude")
											+ "&dropoff[longitude]="
											+ departureAp.optDouble("longitude"));
								}

								@Override
								protected void onPostExecute(final Uri uri)
								{
									if (uri == null || !mapEnabled)
										return;
									uberRB.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View view)
										{
											try
											{
												startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage("com.ubercab"));
											}
											catch (Exception localException)
											{
												AppUtils.logException(localException, false);
											}
										} 
									}); 
									uberRB.setVisibility(View.VISIBLE);
								}
							}.execute();
						}


						ret.findViewById(R.id.mapRouteBtn).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										startLocationService(R.id.mapRouteBtn, true);
									}
								});
					}
					else 
						ret.findViewById(R.id.directionLL).setVisibility(View.GONE);


					final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					latitude = -500D;
					longitude = -500;
					try {
						// The weather uses the arrival airport's coordinates, or the arrival city
						// when the coordinates are unusable.
						if (arrivalAp != null ){
							latitude = arrivalAp.optDouble("latitude");
							longitude = arrivalAp.optDouble("longitude");
						}
						if (GeoUtils.isValid(latitude, longitude) || !AppUtils.isEmpty(arrivalCity)) {
							ft.add(R.id.fragment_container_weather, WeatherFragment.newInstance(arrivalCity, latitude, longitude));
							ft.commit();
						}
					}
					catch(Exception e){}


					// The share text matches the car layout's format, with a flight label in place
					// of the car one.
					ret.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							StringBuilder builder = new StringBuilder("Flight\uD83D\uDEEB");
							builder.append(" on ");
							String writtenDate;
							try{
								SimpleDateFormat fullDateFormatter = new SimpleDateFormat("MMM dd, yyyy");
								writtenDate = fullDateFormatter.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(voyage.optString("departure")));
							}
							catch(Exception e){
								AppUtils.logException(e, false);
								writtenDate = voyage.optString("departure");
							}
							builder.append(writtenDate);
							builder.append('\n');
							builder.append(voyage.optString("departure_city"));
							builder.append(" \uD83D\uDD1C ");
							builder.append(voyage.optString("arrival_city"));

							String message = voyage.optString("comments");
							if (!AppUtils.isEmpty(message)){
								builder.append('\n').append('\n');
								builder.append(message);
							}

							startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
							.setType("text/plain")
							.putExtra(Intent.EXTRA_TEXT, builder.toString()), getString(
									R.string.SHARE_title)));
						}
					});
				}
				catch(Exception e){
					// A failure in this layout is logged and dismisses the dialog, and the
					// inflated view is still returned.
					AppUtils.logException(e, false);
					dismiss();
				}
			}

			// The back button is wired after the branches, so every layout closes the dialog the
			// same way.
			ret.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});


		}
		catch(Exception e){
			// This is reached mainly when the argument is not valid JSON, or when inflation or the
			// flight-layout view lookups throw. ret may then be null, and it is returned as is.
			AppUtils.logException(e, false);
			dismiss();
		}
		return ret;
	}

	/**
	 * Fills the flight layout from the voyage JSON. Unlike the other layouts, most rows here stay
	 * visible and show "-" when their value is missing; a whole section is hidden only when none
	 * of its values exist. Any exception dismisses the dialog without logging.
	 */
	void populateDetails(final View ret, final JSONObject voyage) {

		try{
			String logoURL = voyage.optString("company_logo_small");
			if (!AppUtils.isEmpty(logoURL)) {
				final Context context = getActivity().getApplicationContext();
				String fileName = logoURL.substring(logoURL.lastIndexOf("/")+1, logoURL.lastIndexOf(".")).toLowerCase();

				this.getImageLoader().displayImageThumb("picture_company_logo_img_" + fileName + ".png",
						logoURL,
						((ImageView)ret.findViewById(R.id.hearderTransportLogoIV)), 
						context,
						false, 
						StoragePaths.getInstance(
								getActivity().getApplicationContext()).getPicturesPath(),
								true);
			}
			else
				ret.findViewById(R.id.hearderTransportLogoIV).setVisibility(View.GONE);

			// This one parser is used for scheduled and estimated times alike, reading them in the
			// device's default time zone. Only the check-in parse further down uses the departure
			// airport's zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
			DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);			

			String 		arrivalTerminal = voyage.optString("arrival_terminal");
			String		departureTerminal = voyage.optString("departure_terminal");
			boolean arrivalAirportTag =false;
			boolean terminalDepartureTag = false;
			boolean arrivalDepartureTag = false;
			boolean airportDepartureTag = false;
			final JSONObject arrivalAp = voyage.optJSONObject("transport_arrival_airport");
			final TextView codeArrivalTitleTV = ((TextView)ret.findViewById(R.id.codeArrivalTitleTV));
			codeArrivalTitleTV.setVisibility(View.GONE);
			if (arrivalAp != null){
				String iata = arrivalAp.optString("iata");
				if(!AppUtils.isEmpty(iata))
				{
					arrivalAirportTag = true;
					codeArrivalTitleTV.setVisibility(View.VISIBLE);
					codeArrivalTitleTV.setText(iata);
				}
			}

			// The departure lounge row is always hidden in this layout.
			ret.findViewById(R.id.departureLoungeLL).setVisibility(View.GONE);
			final JSONObject departureAp = voyage.optJSONObject("transport_departure_airport");
			final TextView codeDepartureTitleTV = ((TextView)ret.findViewById(R.id.codeDepartureTitleTV));
			codeDepartureTitleTV.setVisibility(View.GONE);
			String departureZone = null;
			if (departureAp != null){
				String iata = departureAp.optString("iata");
				if(!AppUtils.isEmpty(iata))
				{
					airportDepartureTag = true;
					codeDepartureTitleTV.setVisibility(View.VISIBLE);
					codeDepartureTitleTV.setText(iata);
				}
				// departureZone is the departure airport's time-zone region name. It stays null
				// without a departure airport object, which disables the check-in button.
				departureZone = departureAp.optString("time_zone_region_name");
			}

			final String transportType = voyage.optString("transport_type");
			final TextView iconTransportMode = ((TextView)ret.findViewById(R.id.iconTransportMode));
			iconTransportMode.setText(MtripUtils.getTransportIcon(transportType));
			// This local colour shadows the pressedColor field and is used only for the icon
			// background.
			int pressedColor =  AppUtils.getColor(getActivity().getApplicationContext(), R.color.darkGreyColor_pressed);
			iconTransportMode.setBackgroundColor(pressedColor);

			boolean departureCityTag = false;
			boolean arrivalCityTag = false;
			String departureCity = voyage.optString("departure_city");
			final String arrivalCity = voyage.optString("arrival_city");
			if (!AppUtils.isEmpty(departureCity)) {
				departureCityTag = true;
			}			

			if (!AppUtils.isEmpty(arrivalCity))
				arrivalCityTag = true;

			final TextView departureTitleTV = ((TextView)ret.findViewById(R.id.departureTitleTV));
			final TextView arrivalTitleTV  = (TextView)ret.findViewById(R.id.arrivalTitleTV);

			if (departureCityTag && arrivalCityTag){
				departureTitleTV.setText(departureCity);
				arrivalTitleTV.setText(arrivalCity);
			}
			else if (departureCityTag) {
				departureTitleTV.setText(departureCity);
				arrivalTitleTV.setText("");
			}			
			else if (arrivalCityTag){
				departureTitleTV.setText("");
				arrivalTitleTV.setText(arrivalCity);
			} else {
				arrivalTitleTV.setText("");
				departureTitleTV.setText("");
			}

			Typeface altTF =FontLoader.getAlternateTypeface(getActivity()
					.getApplicationContext());					
			Typeface normalTF =FontLoader.getNormalTypeface(getActivity()
					.getApplicationContext());

			// The typefaces swap as in the generic layout. This choice relies on
			// airportDepartureTag still meaning that a departure IATA code exists, because the
			// flag is overwritten further down.
			if ((arrivalAirportTag && airportDepartureTag)) {
				departureTitleTV.setTypeface(altTF);
				arrivalTitleTV.setTypeface(altTF);
				codeArrivalTitleTV.setVisibility(View.VISIBLE);
				codeDepartureTitleTV.setVisibility(View.VISIBLE);             						
				codeArrivalTitleTV.setTypeface(normalTF);
				codeDepartureTitleTV.setTypeface(normalTF);
			}
			else {
				departureTitleTV.setTypeface(normalTF);
				arrivalTitleTV.setTypeface(normalTF);
				codeArrivalTitleTV.setVisibility(View.GONE);
				codeDepartureTitleTV.setVisibility(View.GONE);             						
				codeArrivalTitleTV.setTypeface(altTF);
				codeDepartureTitleTV.setTypeface(altTF);
			}

			//TRANSPORT_NAME
			boolean transportNameTag = false;					
			String transportName = voyage.optString("airline_company");
			if (!AppUtils.isEmpty(transportName))
				transportNameTag = true;

			boolean transportNumberTag = false;
			// The number combines airline_code and flight_number when both exist; for example,
			// "AB" and "123" give "AB 123". If either part is missing, transport_number is used
			// instead.
			String transporNumberValue = voyage.optString("airline_code");
			String number = voyage.optString("flight_number");
			if (!AppUtils.isEmpty(transporNumberValue) && !AppUtils.isEmpty(number)){
				transporNumberValue += " " + number;
			}
			else
			{
				transporNumberValue = voyage.optString("transport_number");
			}

			View compNumberTL = ret.findViewById(R.id.compNumberTL); 
			// The rows are made visible first, so each case below only has to hide what it does
			// not need.
			compNumberTL.setVisibility(View.VISIBLE);
			if (!AppUtils.isEmpty(transporNumberValue))
				transportNumberTag = true;
			final View trNumberTV = ret.findViewById(R.id.transporNumberValueTV);
			trNumberTV.setVisibility(View.VISIBLE);

			final TextView companyVTV = ((TextView)ret.findViewById(R.id.companyValueTV)); 
			companyVTV.setVisibility(View.VISIBLE);


			if (transportNameTag && transportNumberTag) {
				((TextView)trNumberTV).setText(transporNumberValue);
				companyVTV.setText(transportName);
			}
			else if(AppUtils.isEmpty(transportName) && AppUtils.isEmpty(transporNumberValue)){
				compNumberTL.setVisibility(View.GONE);
			}
			else if (transportNameTag) {
				trNumberTV.setVisibility(View.GONE);

				companyVTV.setText(transportName);
			}
			else if (transportNumberTag) {
				companyVTV.setVisibility(View.GONE);
				((TextView)trNumberTV).setText(transporNumberValue);
			}
			//INFO_DEPART
			final String timeD = voyage.optString("departure");
			// departureTime stays -1 when the text is missing or unparsable. A parse error is
			// logged, and the date row then keeps the layout's own text.
			long departureTime = -1;
			if (!AppUtils.isEmpty(timeD))
			{
				try
				{
					departureTime = sdf.parse(timeD).getTime();

					if (departureTime > 1){
						((TextView)ret.findViewById(R.id.dateDepartureTV))
						.setText(df.format(departureTime));				
					}
				}
				catch (Exception e){
					AppUtils.logException(e, false);
				}
			}

			departureAirport = voyage.optString("departure_airport");
			String estimatedDeparture = voyage.optString("estimated_departure");
			String estimatedDepartureGate = voyage.optString("estimated_departure_gate");
			// From here on, airportDepartureTag means a departure airport name exists, replacing
			// the IATA meaning it had for the typeface choice.
			if (!AppUtils.isEmpty(departureAirport))
				airportDepartureTag = true;
			else
				airportDepartureTag = false;


			if (!AppUtils.isEmpty(departureTerminal))
				terminalDepartureTag = true;
			else
				terminalDepartureTag = false;

			// arrivalDepartureTag is set from estimated_departure. It controls the estimated
			// departure row and the choice of reference day for the estimated arrival.
			if (!AppUtils.isEmpty(estimatedDeparture))
				arrivalDepartureTag = true;
			else
				arrivalDepartureTag = false;

			boolean departureGateTag = false;
			if (!AppUtils.isEmpty(estimatedDepartureGate))
				departureGateTag = true;
			else
				departureGateTag = false;	

			// A missing value shows "-" instead of hiding the row, so the departure table keeps
			// its shape.
			if (airportDepartureTag)
			{
				((TextView)ret.findViewById(R.id.departureCityNameTV))
				.setText(departureAirport);
			}
			else
				((TextView)ret.findViewById(R.id.departureCityNameTV))
				.setText("-");

			if (terminalDepartureTag){
				((TextView)ret.findViewById(R.id.departureTerminalNumberTV))
				.setText(departureTerminal);	
			}
			else
				((TextView)ret.findViewById(R.id.departureTerminalNumberTV))
				.setText("-");	

			try
			{
				// The scheduled time is shown only when it parsed to a positive instant and
				// departure_has_time is set; otherwise the row shows "-".
				if (departureTime > 1 && voyage.optBoolean("departure_has_time"))
				{
					((TextView)ret.findViewById(R.id.timeDepartureTV))
					.setText(tf.format(departureTime));			
				}	
				else
				{
					((TextView)ret.findViewById(R.id.timeDepartureTV)).setText("-");	
				}
			}
			catch (Exception e){
				AppUtils.logException(e, false);
			}

			// Only the time of the estimated departure is shown. An unparsable value shows "-"
			// instead.
			if (arrivalDepartureTag)
			{
				try
				{
					((TextView)ret.findViewById(R.id.departureEstimatedTV))
					.setText(tf.format(sdf.parse(estimatedDeparture).getTime()));			
				}	
				catch (ParseException e){
					((TextView)ret.findViewById(R.id.departureEstimatedTV))
					.setText("-");
				}
			}
			else
			{
				((TextView)ret.findViewById(R.id.departureEstimatedTV))
				.setText("-");	
			}

			if (departureGateTag)
			{
				((TextView)ret.findViewById(R.id.gateDepartureNumberTV))
				.setText(estimatedDepartureGate);	

			}
			else
				((TextView)ret.findViewById(R.id.gateDepartureNumberTV))
				.setText("-");	

			View TL = ret.findViewById(R.id.depInfoTitle);
			View TL2 =  ret.findViewById(R.id.depInfoContentTL);
			// The departure section is hidden only when airport, terminal, estimated departure and
			// gate are all missing. The scheduled time does not count toward this.
			if (airportDepartureTag || terminalDepartureTag || 
					arrivalDepartureTag || departureGateTag)	{
				TL.setVisibility(View.VISIBLE);
				TL2.setVisibility(View.VISIBLE);
			}
			else
			{
				TL.setVisibility(View.GONE);
				TL2.setVisibility(View.GONE);
			}

			//INFO_ARRIVAL

			String arrivalAirport = voyage.optString("arrival_airport");
			// The arrival values are read as text first, and each presence flag below starts from
			// whether its text is empty.
			String estimatedArrivalGate = voyage.optString("estimated_arrival_gate");
			String arrivalTime = voyage.optString("arrival");
			String estimatedArrival = voyage.optString("estimated_arrival");

			boolean arrivalAirportTag2 = false;
			if (AppUtils.isEmpty(arrivalAirport)) {
				arrivalAirportTag2 = false;
			}
			else
				arrivalAirportTag2 = true;

			boolean terminalArrivalTag = false;
			if (AppUtils.isEmpty(arrivalTerminal))
				terminalArrivalTag = false;
			else
				terminalArrivalTag = true;


			boolean arrivalGateTag = false;
			if (AppUtils.isEmpty(estimatedArrivalGate))
				arrivalGateTag = false;
			else
				arrivalGateTag = true;

			boolean arrivalEstimatedTag = false;
			if(AppUtils.isEmpty(estimatedArrival))
				arrivalEstimatedTag = false;
			else
				arrivalEstimatedTag = true;


			boolean arrivalTimeTag = false;	
			if(AppUtils.isEmpty(arrivalTime))
				arrivalTimeTag = false;
			else
				arrivalTimeTag = true;

			if (arrivalAirportTag2)
			{
				((TextView)ret.findViewById(R.id.arrivalCityNameTV))
				.setText(arrivalAirport);
			}
			else
				((TextView)ret.findViewById(R.id.arrivalCityNameTV))
				.setText("-");

			if (terminalArrivalTag) {
				((TextView)ret.findViewById(R.id.arrivalTerminalNumberTV))
				.setText(arrivalTerminal);
			}
			else
				((TextView)ret.findViewById(R.id.arrivalTerminalNumberTV))
				.setText("-");

			long arrivalTimeL = -1;
			TextView timeArrivalDayNumberTV = (TextView)ret.findViewById(R.id.timeArrivalDayNumberTV);
			final TextView timeATV = ((TextView)ret.findViewById(R.id.timeArrivalTV));
			try
			{
				// The arrival time is parsed only when arrival_has_time is set. Missing text
				// throws ParseException, which shows "-" and clears the flag. The day difference
				// is measured from departureTime, which is -1 when departure did not parse.
				if (voyage.optBoolean("arrival_has_time") ){
					arrivalTimeL = sdf.parse(arrivalTime).getTime();
					if (arrivalTimeL > 1){
						timeATV.setText(tf.format(arrivalTimeL));
					}


					int dayNumberDiff = (int)AppUtils2.daysDifference(AppUtils2.truncateMillisToDay(departureTime), 
							AppUtils2.truncateMillisToDay(arrivalTimeL));	

					if (dayNumberDiff != 0)
					{
						timeArrivalDayNumberTV.setText(dayNumberDiff > 0 ?"(+"+dayNumberDiff+")" : "(" + dayNumberDiff+")");
					}
					else
						timeArrivalDayNumberTV.setText("");	
				}
				else{
					timeATV.setText("-");
					timeArrivalDayNumberTV.setText("");	
				}
			}
			catch (ParseException e){
				timeATV.setText("-");
				timeArrivalDayNumberTV.setText("");	
				arrivalTimeTag = false;
			}
			if (arrivalTimeTag && arrivalTimeL < 1)
				arrivalTimeTag = false;


			TextView timeEstimatedArrivalDayNumberTV = (TextView)ret.findViewById(R.id.arrivalEstimatedDayNumberTV);			
			final TextView timeEATV = ((TextView)ret.findViewById(R.id.arrivalEstimatedTV));
			long estimatedArrivalL = -1;
			try
			{
				// Both estimated branches require arrival_has_time. When an estimated departure
				// also exists, the day difference is measured from that estimate; otherwise it is
				// measured from the scheduled departure.
				if (arrivalEstimatedTag && arrivalDepartureTag
						&& voyage.optBoolean("arrival_has_time")){

					estimatedArrivalL = sdf.parse(estimatedArrival).getTime();

					timeEATV.setText(tf.format(estimatedArrivalL));
					long departureTimeL;
					departureTimeL = sdf.parse(voyage.optString("estimated_departure"))
							.getTime();

					int dayNumberDiff = (int)AppUtils2.daysDifference(
							AppUtils2.truncateMillisToDay(departureTimeL), 
							AppUtils2.truncateMillisToDay(estimatedArrivalL));	

					if (dayNumberDiff != 0)
					{

						timeEstimatedArrivalDayNumberTV.setText(dayNumberDiff > 0 ?"(+"+dayNumberDiff+")" : "(" + dayNumberDiff+")");
					}
					else
					{
						timeEstimatedArrivalDayNumberTV.setText("");	
					}
				}
				else if (arrivalEstimatedTag && voyage.optBoolean("arrival_has_time"))
				{
					estimatedArrivalL = sdf.parse(estimatedArrival).getTime();
					timeEATV.setText(tf.format(estimatedArrivalL));

					int dayNumberDiff = (int)AppUtils2.daysDifference(AppUtils2.truncateMillisToDay(departureTime), AppUtils2.truncateMillisToDay(estimatedArrivalL));	

					if (dayNumberDiff != 0)
					{

						timeEstimatedArrivalDayNumberTV.setText(dayNumberDiff > 0 ?"(+"+dayNumberDiff+")" : "(" + dayNumberDiff+")");
					}
					else
					{
						timeEstimatedArrivalDayNumberTV.setText("");	
					}
				}
				else
				{
					timeEATV.setText("-");	
					timeEstimatedArrivalDayNumberTV.setText("");	
				}
			}
			catch (ParseException e){
				timeEATV.setText("-");	
				timeEstimatedArrivalDayNumberTV.setText("");	
				arrivalEstimatedTag = false;
			}
			// An estimated arrival that parsed to an instant below 1 counts as absent when
			// deciding the section's visibility.
			if (arrivalEstimatedTag && estimatedArrivalL < 1)
				arrivalEstimatedTag = false;


			if (arrivalGateTag)
			{
				((TextView)ret.findViewById(R.id.gateArrivalNumberTV))
				.setText(estimatedArrivalGate);	
			}
			else
				((TextView)ret.findViewById(R.id.gateArrivalNumberTV))
				.setText("-");	

			// The arrival section stays visible if any arrival value exists, the scheduled arrival
			// time included.
			if (arrivalAirportTag2 || terminalArrivalTag 
					||  arrivalGateTag 
					|| arrivalEstimatedTag || arrivalTimeTag) {
				ret.findViewById(R.id.arrivalInfoTitle).setVisibility(View.VISIBLE);
				ret.findViewById(R.id.arrivalInfoContentTL).setVisibility(View.VISIBLE);
			}
			else
			{
				ret.findViewById(R.id.arrivalInfoTitle).setVisibility(View.GONE);
				ret.findViewById(R.id.arrivalInfoContentTL).setVisibility(View.GONE);
			}


			String baggageClaim = voyage.optString("baggage_claim");
			String estimatedBaggageClaim = voyage.optString("estimated_baggage_claim");
			TextView baggageClaimTV = ((TextView)ret.findViewById(R.id.baggageClaimTV));
			baggageClaimTV.setVisibility(View.VISIBLE);

			View  baggageClaimTitleTV = ret.findViewById(R.id.baggageClaimTitleTV);
			baggageClaimTitleTV.setVisibility(View.VISIBLE);
			// The estimated baggage claim takes priority over the scheduled one. The title and
			// value are hidden only when both are empty.
			if (!AppUtils.isEmpty(estimatedBaggageClaim))
			{
				baggageClaimTV.setText(estimatedBaggageClaim);
			}
			else if (!AppUtils.isEmpty(baggageClaim))
			{
				baggageClaimTV.setText(baggageClaim);
			}			
			else
			{
				baggageClaimTV.setVisibility(View.GONE);
				baggageClaimTitleTV.setVisibility(View.GONE);
			}



			String reservationRefV = voyage.optString("reservation_reference");
			final String commentsV = voyage.optString("comments");
			boolean reservationRefTag = false;

			if (!AppUtils.isEmpty(reservationRefV))
			{
				reservationRefTag = true;
			}
			if (reservationRefTag)
				((TextView)ret.findViewById(R.id.reservationRefTV))
				.setText(reservationRefV);
			else
				((TextView)ret.findViewById(R.id.reservationRefTV))
				.setText("-");				


			// The duration row shows "-" unless a positive transport_duration formats to non-empty
			// text. The duration flag then feeds both info sections below.
			boolean duration = false;
			TextView flightDurationTV = ((TextView)ret.findViewById(R.id.flightDurationRefTV));
			flightDurationTV.setText("-");	
			long durationS = voyage.optLong("transport_duration");			
			if (durationS > 0) {
				String durationT = AppUtils2.formatDuration(
						getActivity().getApplicationContext(), durationS * 1000);
				if (!AppUtils.isEmpty(durationT)) {
					flightDurationTV.setText(durationT);
					duration = true;
				}
			}

			boolean transportCraftTag = false;
			String transportCraftV = voyage.optString("transport_craft");
			if (!AppUtils.isEmpty(transportCraftV)){
				transportCraftTag = true;
			}
			if (transportCraftTag){
				ret.findViewById(R.id.transportCraftLL).setVisibility(View.VISIBLE);
				((TextView)ret.findViewById(R.id.transportCraftRefTV))
				.setText(transportCraftV);
			}
			else
				ret.findViewById(R.id.transportCraftLL).setVisibility(View.GONE);

			// The operator row needs both a name and a number and shows them as "Name (Number)".
			// With only one of them, the row is hidden.
			String operatorName = voyage.optString("operator_name");
			String operatorNumber = voyage.optString("operator_number");
			boolean operatorNameTag = !AppUtils.isEmpty(operatorName);
			boolean operatorNumberTag = !AppUtils.isEmpty(operatorNumber);
			if (operatorNameTag && operatorNumberTag) {
				ret.findViewById(R.id.operatedByLL).setVisibility(View.VISIBLE);
				((TextView)ret.findViewById(R.id.operatedRefTV))
				.setText(operatorName + " (" + operatorNumber + ")");
			}
			else
			{
				ret.findViewById(R.id.operatedByLL).setVisibility(View.GONE);	
			}
			boolean seatNumberTag =false;
			boolean classVTag = false;
			// The seat and class come from the nested user_infos object. If the object is missing,
			// not an object, empty, or holds neither value, both rows are hidden.
			if (voyage.has("user_infos")){
				JSONObject ui = voyage.optJSONObject("user_infos");
				if (ui != null && ui.length() > 0){
					String classV = ui.optString("transport_class");
					String seatNumberV = ui.optString("seat_number");
					classVTag = !AppUtils.isEmpty(classV);
					seatNumberTag = !AppUtils.isEmpty(seatNumberV);
					if (classVTag || seatNumberTag){
						ret.findViewById(R.id.userInfoTitleLL).setVisibility(View.VISIBLE);
						ret.findViewById(R.id.userInfoValueLL).setVisibility(View.VISIBLE);

						if (seatNumberTag) {
							((TextView)ret.findViewById(R.id.seatRefTV))
							.setText(seatNumberV);
						}
						else
							((TextView)ret.findViewById(R.id.seatRefTV))
							.setText("-");	

						if (classVTag) {
							((TextView)ret.findViewById(R.id.classRefTV))
							.setText(classV);
						}
						else
							((TextView)ret.findViewById(R.id.classRefTV))
							.setText("-");	
					}
					else
					{
						ret.findViewById(R.id.userInfoTitleLL).setVisibility(View.GONE);
						ret.findViewById(R.id.userInfoValueLL).setVisibility(View.GONE);	
					}
				}
				else
				{
					ret.findViewById(R.id.userInfoTitleLL).setVisibility(View.GONE);
					ret.findViewById(R.id.userInfoValueLL).setVisibility(View.GONE);	
				}	
			}
			else
			{
				ret.findViewById(R.id.userInfoTitleLL).setVisibility(View.GONE);
				ret.findViewById(R.id.userInfoValueLL).setVisibility(View.GONE);	
			}

			// The additional-info content shows when there is a duration, a reservation reference,
			// a class or a seat.
			if (duration || reservationRefTag || classVTag 
					|| seatNumberTag) {
				ret.findViewById(R.id.additionalInfoContentTV).setVisibility(View.VISIBLE);
			}
			else
				ret.findViewById(R.id.additionalInfoContentTV).setVisibility(View.GONE);

			// These final copies exist because the anonymous AsyncTask below can only capture
			// final locals.
			final boolean durationF = duration;
			final boolean reservationRefTagF = reservationRefTag;
			final boolean transportCraftTagF = transportCraftTag;
			// The background step does nothing. onPostExecute runs later on the main thread, so
			// the other-info and comment visibility is set after the rest of this method has
			// finished.
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					if (durationF || reservationRefTagF || transportCraftTagF) {
						ret.findViewById(R.id.otherInfoValueTV).setVisibility(View.VISIBLE);
					}
					else
						ret.findViewById(R.id.otherInfoValueTV).setVisibility(View.GONE);

					if (!AppUtils.isEmpty(commentsV))
					{		
						TextView t = ((TextView)ret.findViewById(R.id.commentValueTV));
						t.setText(commentsV);
						t.setVisibility(View.VISIBLE);
					}
					else
						ret.findViewById(R.id.commentValueTV).setVisibility(View.GONE);
				}

			}.execute();


			// The check-in row and button start hidden. They appear only when a localized check-in
			// link exists and the departure is not yet past.
			final View checkingLL = ret.findViewById(R.id.filghtCheckingLL);
			View checkinFlightBtn = ret.findViewById(R.id.flightCheckBtn);
			checkingLL.setVisibility(View.GONE);
			checkinFlightBtn.setVisibility(View.GONE);

			// A check-in needs both the departure airport's time zone and the links object.
			if (!AppUtils.isEmpty(departureZone) && voyage.has("transport_airline_check_in_links"))
			{
				JSONObject checkServicesJSON = voyage.optJSONObject("transport_airline_check_in_links");
				if (checkServicesJSON != null && checkServicesJSON.length() > 0){
					// The link is looked up under the language of the app's stored locale. When
					// that key is missing, the lookup falls back to the "en" key.
					String lang = AppPreferences.getInstance(getActivity().getApplicationContext())
							.locale.getLanguage();
					if (!checkServicesJSON.has(lang)){
						checkServicesJSON.has("en");
						lang = "en";
					}
					if (checkServicesJSON.has(lang))
					{
						final String checkServices = checkServicesJSON.optString(lang);
						if (!AppUtils.isEmpty(checkServices)){
							SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

							// The departure text is read in the departure airport's own zone, so a
							// text ending in 10:00:00 means 10:00 local time at that airport. An
							// unknown zone ID gives GMT, as TimeZone.getTimeZone does. A parse
							// failure here reaches the outer catch and dismisses the dialog.
							sdff.setTimeZone(TimeZone.getTimeZone(departureZone));
							final long h = sdff.parse(timeD).getTime();
							// remaining hours before the departure
							if (FlightCheckingIntentService.remainingSeconds(h) / 60 / 60 >= 0)
							{
								checkingLL.setVisibility(View.VISIBLE);
								checkinFlightBtn.setVisibility(View.VISIBLE);

								checkinFlightBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// At click time the remaining seconds are checked again,
										// so a departure that has passed since the layout was
										// built no longer opens the link.
										if (FlightCheckingIntentService.remainingSeconds(h) >= 0)
											GuideNavigator.openUrlInBrowser(checkServices, (AbstractMtripActivity)getActivity());
									}
								});
							}
						}
					}
				}
			}

			// Edit and delete are shown only when hk_and_creator_id equals the shareType of the
			// stored agency info. The route button starts hidden and is shown further down when
			// directions are possible.
			editBtn.setVisibility(View.GONE);
			WaitingButton delBtn = (WaitingButton)ret.findViewById(R.id.waitingDeleteBtn);
			delBtn.setVisibility(View.GONE);
			View mapRouteBtn = ret.findViewById(R.id.mapRouteBtn);
			mapRouteBtn.setVisibility(View.GONE);
			if (voyage.has("hk_and_creator_id") && voyage.optInt("hk_and_creator_id") == AppPreferences.getInstance
					(getActivity().getApplicationContext()).
					getAgencyInfo(getActivity().getApplicationContext()).shareType) {
				editBtn.setVisibility(View.VISIBLE);
				delBtn.setVisibility(View.VISIBLE);

				editBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FragmentManager fm = getFragmentManager();
						// The back stack is popped before the edit dialog opens, so the edit
						// dialog replaces this one. The flight's own JSON fills the edit form.
						fm.popBackStack();

						com.velbevik.view.fragment.flight.FlightResultDialog.showFlightResultDialog(getActivity().getSupportFragmentManager(),
								voyage.toString(), true);
					}
				});

				// The waiting delete button's click pops the back stack and then dismisses this
				// dialog.
				delBtn.setWaitingClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getFragmentManager().popBackStack();
						dismiss();
					}
				});	
			}

			//WEATHER FRAGMENT 
			final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// The weather uses the arrival airport's coordinates, or the arrival city alone when
			// those coordinates are not valid.
			double latitude = -500D;
			double longitude = -500;
			try {
				if (arrivalAp != null ){
					latitude = arrivalAp.optDouble("latitude");
					longitude = arrivalAp.optDouble("longitude");
				}
				if (GeoUtils.isValid(latitude, longitude) || !AppUtils.isEmpty(arrivalCity)) {

					ft.add(R.id.fragment_container_weather, WeatherFragment.newInstance(arrivalCity, latitude, longitude));
					ft.commit();
				}
			}
			catch(Exception e){}



			// The departure airport's coordinates become the destination for directions. NaN from
			// missing keys or the -500 default makes the location invalid.
			this.location = new Location("network");
			latitude = -500D;
			longitude = -500;

			try {
				if (departureAp != null ){
					latitude = departureAp.optDouble("latitude");
					longitude = departureAp.optDouble("longitude");
				}
				location.setLongitude(longitude);
				location.setLatitude(latitude);
			}
			catch(Exception e){}
			// Directions are offered when the coordinates are valid or a departure airport name
			// exists; onLocationResult falls back to the name. The ride link, however, needs valid
			// coordinates.
			final boolean gpsLocated = GeoUtils.isValid(location);
			final View uberRB = ret.findViewById(R.id.uberRB);
			uberRB.setVisibility(View.GONE);
			if (!gpsLocated && AppUtils.isEmpty(departureAirport)){						
				ret.findViewById(R.id.directionLL).setVisibility(View.GONE);
			}
			else
			{
				String auth = getString(R.string.uber_api_key);					
				if (!AppUtils.isEmpty(auth)){
					new AsyncTask<Void, Void, Uri>(){
						@Override
						protected Uri doInBackground(Void... params) {
							if (departureAp == null)
								return null;
							return Uri.parse("uber://?action=setPickup&pickup=my_location&dropoff[latitude]="
									+ departureAp.optDouble("latitude")
									+ "&dropoff[longitude]="
									+ departureAp.optDouble("longitude"));
						}

						@Override
						protected void onPostExecute(final Uri uri)
						{
							if (uri == null || !gpsLocated)
								return;
							uberRB.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									try
									{
										startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage("com.ubercab"));
									}
									catch (Exception localException)
									{
										AppUtils.logException(localException, false);
									}
								}
							}); 
							uberRB.setVisibility(View.VISIBLE);
						}
					}.execute();
				}

				// The check-in container is made visible together with the route button.
				mapRouteBtn.setVisibility(View.VISIBLE);
				checkingLL.setVisibility(View.VISIBLE);

				mapRouteBtn.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								startLocationService(R.id.mapRouteBtn, true);
							}
						});
			}


			// The flight share text uses the same format as the other layouts.
			ret.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View paramView)
				{
					StringBuilder builder = new StringBuilder("Flight\uD83D\uDEEB");
					builder.append(" on ");
					String writtenDate;
					try
					{
						SimpleDateFormat fullDateFormatter = new SimpleDateFormat("MMM dd, yyyy");
						writtenDate = fullDateFormatter.format(new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss").parse(voyage.optString("departure")));
					}
					catch (Exception localException1)
					{
						AppUtils.logException(localException1, false);
						writtenDate = voyage.optString("departure");
					}
					builder.append(writtenDate);
					builder.append('\n');
					builder.append(voyage.optString("departure_city"));
					builder.append(" \uD83D\uDD1C ");
					builder.append(voyage.optString("arrival_city"));

					String message = voyage.optString("comments");
					if (!AppUtils.isEmpty(message))
					{
						builder.append('\n');
						builder.append('\n');
						builder.append(message);
					}

					Intent localIntent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, builder.toString());
					startActivity(Intent.createChooser(localIntent, getString(R.string.SHARE_title)));
				}

			});
		}
		catch (Exception e){
			// Any failure while filling the flight layout dismisses the dialog, and nothing is
			// logged.
			dismiss();
		}
	}

	/**
	 * Handles only results tagged with the route button's id. It builds a maps URL from the last
	 * known position to the stored departure point. For example, the user at 10.5,20.25 and a
	 * destination at 30.0,40.0 give saddr=10.5,20.25&daddr=30.0,40.0. Without valid coordinates,
	 * the airport name becomes daddr.
	 */
	@Override
	public final void onLocationResult(int reqId, int elementID, Location lastKnownLocation)
	{

		if (elementID == R.id.mapRouteBtn){
			this.transportType.equalsIgnoreCase("plane");
			Location destination = this.location;
			String departureAirport = this.departureAirport;
			String url = GeoUtils.isValid(destination)
					? String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
							String.valueOf(lastKnownLocation.getLatitude()).replace(',', '.'),
							String.valueOf(lastKnownLocation.getLongitude()).replace(',', '.'),
							String.valueOf(destination.getLatitude()).replace(',', '.'),
							String.valueOf(destination.getLongitude()).replace(',', '.'))
					: String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s",
							String.valueOf(lastKnownLocation.getLatitude()).replace(',', '.'),
							String.valueOf(lastKnownLocation.getLongitude()).replace(',', '.'), departureAirport);
			// The URL is opened through GuideNavigator, which requires the host activity to be an
			// AbstractMtripActivity.
			GuideNavigator.openUrlInBrowser(url
					,  (AbstractMtripActivity)getActivity()); 		
		}

	}

	/**
	 * Always reports location as enabled for this dialog.
	 */
	@Override
	public final boolean isLocationEnabled() {
		return true;
	}

	/**
	 * Only request code 51 is handled. When the first permission is granted, the route button's
	 * location request is started again; other codes and denials do nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 51 : {
			// If request is cancelled, the result arrays are empty.
			if (grantResults != null && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {					
				this.startLocationService(R.id.mapRouteBtn, true);
			}
		}
		break;
		}				
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * The host activity is cast to AbstractMtripActivity to reach its shared ImageLoader, so a
	 * different host activity would throw a ClassCastException here.
	 */
	private ImageLoader getImageLoader() {
		return ((AbstractMtripActivity) getActivity()).getImageLoader();
	}

	/**
	 * Selecting a flight has no effect on this dialog.
	 */
	@Override
	public final void onFlightSelected(String destination) {
		return ;
	}

	/**
	 * Dismissal is deferred through an AsyncTask so it happens later on the main thread. isAdded
	 * is checked then, because the fragment may have been detached in the meantime.
	 */
	@Override
	public final void onSelectionCleared() {
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				if (isAdded())
					dismiss();
			}
		}.execute();
	}
}
