/*
 * Base for the pages that show one point of interest. onCreate reads the page number and colors,
 * and onCreateView inflates the subclass layout, then calls initViews and then bindViews. The
 * fragment also turns the poi into HTML texts (rooms, description, summary) and into bundles that
 * are shared or queued for sharing. Image and bearing events become what-coded messages for a
 * PoiHandler. The initializing and userVisible flags gate location and bearing updates so they
 * only apply to a bound, visible page. onDestroy drops the handler, image, poi and caches, after
 * which the post methods send nothing.
 */
package com.velbevik.view.poi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.MapMarker;
import com.velbevik.model.PlaceLabel;
import com.velbevik.model.Poi;
import com.velbevik.task.ShareTask;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.HtmlUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.CircleIconTextView;
import com.velbevik.view.component.ImageLoadCallback;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.fragment.LocationAwareFragment;
import com.velbevik.view.fragment.dialog.LocationActionListener;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.reor_global.barbados.guide.R;

import java.util.Date;

/**
 * Base fragment showing one point of interest.
 */
public abstract class AbstractPoiFragment extends LocationAwareFragment implements
		 View.OnClickListener, PageActionListener, LocationActionListener, PoiActionListener {

	protected CircleIconTextView iconView;
	protected ImageViewWithCallBack imageView;
	protected Poi poi;
	/**
	 * page number, from the "num" argument
	 */
	protected int number;
	/**
	 * Filled lazily by getDataCache from getMainCurrency(false) and cleared in onDestroy;
	 * buildSummary adds prices only while it is non-null.
	 */
	private PlaceLabel dataCache;
	protected int viewMode;
	protected boolean showDetails;
	/**
	 * Mirrors setUserVisibleHint and is false until the first hint, so location results (except
	 * success 5000) and bearing messages are ignored until the page is reported visible.
	 */
	protected boolean userVisible = false;
	protected String language;
	/**
	 * True from construction until onCreateView has run initViews and bindViews, so
	 * onLocationResult and isSuppressed ignore updates that would reach unbound views.
	 */
	boolean initializing = true;
	// colors
	int darkGreyColor;
	int defaultColor;
	int greyColor;
	int lightGreyColor;
	int circleColor;
	int circleColorNoPicture;
	private boolean darkTheme;
	/**
	 * Receives the what codes posted below; it is set to null in onDestroy, and that is what makes
	 * later post calls do nothing.
	 */
	private PoiHandler handler = new PoiHandler(this);
	/**
	 * called when the image loads or fails
	 */
	protected ImageLoadCallback callback = createImageCallback();

	/**
	 * Creates the callback used when the image loads or fails
	 */
	protected ImageLoadCallback createImageCallback() {
		// This runs from this class's field initializer, so an override is called before any
		// subclass field initializers have run; the default reports image events back to this
		// fragment.
		return new PoiImageCallback(this);
	}

	/**
	 * initialize the view for this fragment
	 * @param root the root view for initialization
	 */
	protected abstract void initViews(View root);

	/**
	 * binds the views for the root
	 * @param root the root to bind view to
	 */
	protected abstract void bindViews(View root, int mode);

	/**
	 * gets the layout to use when creating view for this fragment
	 * @return a layout resource id
	 */
	protected abstract int getLayoutId();
	/**
	 * Each post method sends an empty message whose what code alone selects the handler's step: 0
	 * here, 1 for postHidePhoto, 5 for postPlaceholder, 3 for postPhotoReady and 2 for
	 * postPhotoError. Nothing is sent once onDestroy has cleared the handler or while the fragment
	 * is unavailable.
	 */
	protected final void postShowPhoto() {
		if (handler != null && !isUnavailable()) {
			handler.sendEmptyMessage(0);
		}
	}
	protected final void postHidePhoto() {
		if (handler != null && !isUnavailable()) {
			handler.sendEmptyMessage(1);
		}
	}


	protected final void postPlaceholder() {
		if (handler != null && !isUnavailable()) {
			handler.sendEmptyMessage(5);
		}
	}
	protected final void postPhotoReady() {
		if (handler != null && !isUnavailable()) {
			handler.sendEmptyMessage(3);
		}
	}
	protected final void postPhotoError() {
		if (handler != null && !isUnavailable()) {
			handler.sendEmptyMessage(2);
		}
	}
	/**
	 * Asks the DAO whether poi.dbId is in the active trip; poi must be non-null, and
	 * PoiVisibilityTask calls this.
	 */
	protected final boolean isFavorite() {
		return getDao().isAttractionInActiveTrip(poi.dbId);
	}
	/**
	 * Returns null unless the poi has tag text, which is only fetched when showDetails is set. A
	 * positive priority adds a bolded, colored rooms heading and the number above the tags,
	 * roughly <br>heading<br>12<br>tags for priority 12. Any exception is logged and yields null.
	 */
	protected final Spanned buildRoomsInfo() {
		Spanned spanned = null;
		try {
			if (!isUnavailable()) {
				// room numbers
				String rooms = "";
				final int priority = poi.priority;
				if (priority > 0) {
					rooms = "<br>" + HtmlUtils.bold(HtmlUtils.colorText(getString(R.string.Number_of_rooms), getResources().getString(R.string.pref_type_text_suggested_main_color_USING_GET_STRING))) + "<br>" + HtmlUtils.bold(String.valueOf(priority)) + "<br>";
				}
				// tags
				String tagsHtml = "";
				if (showDetails) {
					tagsHtml = poi.getTagsText(getDao());
				}
				if (tagsHtml != null && tagsHtml.length() > 0) {
					// we have tags
					spanned = AppUtils.fromHtml((AppUtils.isBlankString(rooms) ? "" : rooms) + tagsHtml);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return spanned;
	}
	/**
	 * Identifies the page by its number, e.g. "3" for num 3.
	 */
	@Override
	public String toString() {
		return "" + number;
	}
	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
	}
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only successful results are handled. The send_by_fbk branch of 80 and case 91 return
		// early and skip super.onActivityResult; every other path falls through to it.
		if (resultCode == Activity.RESULT_OK) {
			final String action;
			switch (requestCode) {
				case 80:
					action = data != null ? data.getAction() : null;
					// The returned intent's action picks the channel. send_by_fbk shares code 302
					// through the Facebook activity. send_by_mail starts a ShareTask with the poi
					// id, "<area> | <region>", the description (or a single space when null), the
					// name and the image URL. Other actions do nothing.
					if ("send_by_fbk".equalsIgnoreCase(action)) {
						getFacebookActivity().shareOrQueue(302);
						return;
					} else if ("send_by_mail".equalsIgnoreCase(action)) {
						/* we send by mail, pass image url */
						final ShareTask shareTask = new ShareTask((AbstractMtripActivity) getActivity());
						shareTask.execute(
								poi.poiId,
								getDao().getAttractionAreaName(poi.dbId) + " | " + poi.region,
								poi.description != null ? poi.description : " ",
								poi.name, poi.imageUrl);
					}
					break;
				case 114:
					// An ACTION_DELETE action (compared without case) triggers the activity's
					// location check. Any other or missing result reopens the HTML poi page for
					// the current activity class, which must be an AbstractGuideHtmlPoiActivity.
					if (data != null) {
						action = data.getAction();
						if (action != null && action.equalsIgnoreCase("ACTION_DELETE")) {
							((AbstractMtripActivity) getActivity()).onLocationCheckRequired();
							break;
						}
					}
					GuideNavigator.getInstance().openHtmlPoi((AbstractMtripActivity)
							getActivity(), ((AbstractGuideHtmlPoiActivity) getActivity()).getClass());
					break;
				case 91:
					getFacebookActivity().shareOrQueue(302);
					return;
				case 647:
					((AbstractMtripActivity) getActivity()).recreateActivity();
					break;
				default:
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle args) {
		// creates the view
		final View root = inflater.inflate(getLayoutId(), container, false);
		new DebugLog("onCreateView.preSetupView");
		// preSetupView contents
		final Context context = getAppContext();
		// language and darkTheme are read before initViews and bindViews so both are set while the
		// subclass binds.
		language = AppPreferences.getInstance(context).locale.getLanguage();
		// Holds AppPreferences.isMetricDistance and is passed only as the last argument of
		// poi.updateDistance.
		darkTheme = AppPreferences.isMetricDistance(context);
		initViews(root);
		// The page number is passed as the bind mode.
		bindViews(root, number);
		// Cleared only after binding, so location and bearing updates start once the views exist.
		initializing = false;
		return root;
	}
	@Override
	public final void onPrimaryAction() {
		GuideNavigator.getInstance().openHtmlPoi((AbstractMtripActivity) getActivity(),
				((AbstractGuideHtmlPoiActivity) getActivity()).getClass());
	}
	@Override
	public final void onSecondaryAction() {
		((AbstractMtripActivity) getActivity()).onLocationCheckRequired();
	}
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		language = null;
		handler = null;
		// The shown bitmap is recycled before the view is emptied, and the image callback is
		// removed from the view.
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if (bitmapDrawable != null) {
					final Bitmap bitmap = bitmapDrawable.getBitmap();
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
			imageView.setImageBitmap(null);
			imageView.setImageLoadCallback(null);
			imageView = null;
		}
		if (poi != null) {
			poi.releaseCaches();
			poi = null;
		}
		dataCache = null;
		callback = null;
	}
	@Override
	public final void onLocationResult(final int success, final int accuracy, final Location here) {
		super.onLocationResult(success, accuracy, here);
		if (here != null && poi != null) {
			// A result is applied when the page is visible, available and bound, or whenever
			// success is 5000 regardless of page state. GeoUtils computes the distance from here
			// to the poi, the poi stores it, and then onLocationUpdated lets subclasses refresh.
			if ((userVisible && !isUnavailable() && !initializing) || success == 5000) {
				final double distance = GeoUtils.distance(here.getLatitude(), here.getLongitude(), poi.getLatitude(), poi.getLongitude());
				poi.updateDistance(getAppContext(), distance, darkTheme);
				onLocationUpdated();
			}
		}
	}
	/**
	 * called after the distance to the point has been updated. does
	 * nothing by default
	 */
	protected void onLocationUpdated() {
	}
	/**
	 * initialize members
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// Bundle.getInt returns 0 when "num" is absent, so 1 is used only when there are no
		// arguments at all.
		number = args != null ? args.getInt("num") : 1;
		darkGreyColor = AppUtils.getColor(getAppContext(), R.color.TGDarkGreyColor);
		defaultColor = Color.WHITE;
		greyColor = AppUtils.getColor(getAppContext(), R.color.darkGreyColor);
		lightGreyColor = AppUtils.getColor(getAppContext(), R.color.TGLightGreyColor);
		circleColor = AppUtils.getColor(getAppContext(), R.color.compass_circle_color);
		circleColorNoPicture = AppUtils.getColor(getAppContext(), R.color.compass_circle_color_no_picture);
	}
	@Override
	public final boolean isUnavailable() {
		// A detached fragment also counts as unavailable, which stops the posts, text builders and
		// callbacks that check this.
		return super.isUnavailable() || isDetached();
	}
	@Override
	public Poi getPoi() {
		return poi;
	}
	/**
	 * Shares the point of interest on Facebook right away.
	 */
	@Override
	public final void share(final int liked) {
		// Builds the post for the share code and hands it to the Facebook activity. 300 sends a
		// link with the review text as message, 302 sends buildShareBundle, 304 sends the picture
		// bundle from buildBundle and 310 sends a link with the visited-place message. 312 calls
		// shareReview with the review, link and visit picture, and 314 calls shareVisit with the
		// trip marker's date and heading. Unknown codes do nothing, and any exception, such as a
		// missing poi or marker, is logged rather than thrown.
		try {
			switch (liked) {
			case 300: {
				final Context context = getAppContext();
				final Bundle bundle = new Bundle();
				getDao();
				bundle.putString("link", "https://guide.example/redirect_to_poi/" + poi.poiId + "/"
						+ AppPreferences.getLocale(context).getLanguage() + "/" + getDao().getGuideId());
				bundle.putString("caption", MtripUtils.keepHttpScheme("http://tourism.example"));
				bundle.putString("description", MtripUtils.getEmptyString());
				bundle.putString("message", getDao().getReview(poi.dbId).text);
				bundle.putString("picture", "https://media.example/redirect_to_poi_picture/" + poi.poiId);
				final String poiName = poi.name;
				final AttractionDao dao = getDao();
				getAppContext();
				bundle.putString("name", poiName + " - " + dao.getGuideName(true));
				getFacebookActivity().shareLink(bundle, liked);
				break;
			}
			case 302: {
				getAppContext();
				final Bundle commentBundle = buildShareBundle();
				getFacebookActivity().shareLink(commentBundle, liked);
				break;
			}
			/* picture of the point */
			case 304: {
				final String pictureContext = poi.imageUrl;
				getDao().getPictureCaption(pictureContext);
				final Bundle pictureBundle = getPictureBundler().buildBundle(pictureContext, getAppContext());
				getFacebookActivity().shareLink(pictureBundle, liked);
				break;
			}
			case 310: {
				final Context context = getAppContext();
				final String guideName = getDao().getGuideName(true);
				final Bundle visitBundle = new Bundle();
				visitBundle.putString("link", "https://guide.example/redirect_to_poi/" + poi.poiId + "/"
						+ AppPreferences.getLocale(context).getLanguage() + "/" + getDao().getGuideId());
				visitBundle.putString("caption", MtripUtils.keepHttpScheme("http://tourism.example"));
				visitBundle.putString("message", getString(R.string.Check_out_the_place_I_have_visited_during_my_trip));
				visitBundle.putString("picture", "https://media.example/redirect_to_poi_picture/" + poi.poiId);
				visitBundle.putString("name", poi.name + " - " + guideName);
				getFacebookActivity().shareLink(visitBundle, liked);
				break;
			}
			case 312: {
				final AbstractFacebookActivity activity = getFacebookActivity();
				final String review = getDao().getReview(poi.dbId).text;
				final String link = "https://guide.example/redirect_to_poi/" + poi.poiId + "/"
						+ AppPreferences.getLocale(getAppContext()).getLanguage() + "/" + getDao().getGuideId();
				final String picture = getDao().getPoiVisitPictureLink(poi.poiId);
				new ReviewShareHolder(this);
				activity.shareReview(review, link, picture);
				break;
			}
			case 314: {
				final Context context = getAppContext();
				final MapMarker marker = getTripDataManager().findMapMarker(poi.poiId);
				final String language = AppPreferences.getLocale(context).getLanguage();
				final AbstractFacebookActivity activity = getFacebookActivity();
				final Date date = marker.getDate();
				// In this case the link and the visit picture are keyed by marker.rank, not
				// poi.poiId.
				final String link = "https://guide.example/redirect_to_poi/" + marker.rank + "/" + language + "/"
						+ getDao().getGuideId();
				final String heading = marker.heading;
				final String picture = getDao().getPoiVisitPictureLink(marker.rank);
				new PoiShareHolder(this, marker);
				activity.shareVisit(liked, date, link, heading, picture);
				break;
			}
			default:
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
	/**
	 * Saves the share so that it is posted once a Wifi connection is available.
	 */
	@Override
	public final void queueShare(final int liked) {
		// Saves the post with the DAO instead of sending it, under a key per kind: review_<poiId>
		// for 300 and 312, poi_<poiId> for 302, 310 and 314, and picture_<imageUrl> for 304. The
		// 304 bundle holds only the local picture and the poi's dbId. 312 reuses the 300 bundle
		// and 314 reuses the 310 bundle.
		try {
			switch (liked) {
			case 300:
			case 312: {
				final Context context = getAppContext();
				final Bundle bundle = new Bundle();
				getDao();
				bundle.putString("link", "https://guide.example/redirect_to_poi/" + poi.poiId + "/"
						+ AppPreferences.getLocale(context).getLanguage() + "/" + getDao().getGuideId());
				bundle.putString("caption", MtripUtils.keepHttpScheme("http://tourism.example"));
				bundle.putString("description", MtripUtils.getEmptyString());
				bundle.putString("message", getDao().getReview(poi.dbId).text);
				bundle.putString("picture", "https://media.example/redirect_to_poi_picture/" + poi.poiId);
				final String poiName = poi.name;
				final AttractionDao dao = getDao();
				getAppContext();
				bundle.putString("name", poiName + " - " + dao.getGuideName(true));
				getDao().savePost("review_" + poi.poiId, bundle);
				break;
			}
			case 302: {
				getAppContext();
				final Bundle commentBundle = buildShareBundle();
				getDao().savePost("poi_" + poi.poiId, commentBundle);
				break;
			}
			case 304: {
				final Bundle pictureBundle = new Bundle();
				pictureBundle.putString("picture_local", poi.imageUrl);
				pictureBundle.putString("poi_id", String.valueOf(poi.dbId));
				getDao().savePost("picture_" + poi.imageUrl, pictureBundle);
				break;
			}
			case 310:
			case 314: {
				final Context data = getAppContext();
				final String guideName = getDao().getGuideName(true);
				final Bundle unsBundle = new Bundle();
				unsBundle.putString("link", "https://guide.example/redirect_to_poi/" + poi.poiId + "/"
						+ AppPreferences.getLocale(data).getLanguage() + "/" + getDao().getGuideId());
				unsBundle.putString("caption", MtripUtils.keepHttpScheme("http://tourism.example"));
				unsBundle.putString("message", getString(R.string.Check_out_the_place_I_have_visited_during_my_trip));
				unsBundle.putString("picture", "https://media.example/redirect_to_poi_picture/" + poi.poiId);
				unsBundle.putString("name", poi.name + " - " + guideName);
				getDao().savePost("poi_" + poi.poiId, unsBundle);
				break;
			}
			default:
			}
			// Shown for every code, including one that matched no case, but skipped when an
			// exception was thrown first.
			MtripUtils.showStartToastResource(getActivity(), R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
	/**
	 * Shows the waiting dialog 93 while a photo of request code 83 or 248 is imported.
	 */
	@Override
	public final void handleRequest(final int requestcode) {
		switch (requestcode) {
		case 83:
		case 248:
			showProgress(93);
			break;
		default:
		}
	}
	/**
	 * Returns the poi's opening text as HTML, or null when that text is empty or the page is
	 * unavailable. One trailing <br> is cut at its last occurrence, so "Mon 9-17<br>" becomes "Mon
	 * 9-17" and "a<br><br>" becomes "a<br>".
	 */
	protected final Spanned buildDescription() {
		Spanned description = null;
		try {
			if (!isUnavailable()) {
				final StringBuilder content = new StringBuilder();
				// description
				final String openingdescription = poi.getOpeningText(getDao(), getContext());
				if (openingdescription != null && openingdescription.length() > 0) {
					// we have something
					content.append(openingdescription);
					String value = content.toString();
					value = AppUtils.isBlankString(value) ? "" : value;
					if (content.toString().endsWith("<br>")) {
						try {
							value = value.substring(0, value.lastIndexOf("<br>"));
						} catch (Exception e) {
							AppUtils.logException(e, false);
						}
					}
					description = AppUtils.fromHtml(value);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return description;
	}
	/**
	 * Returns price HTML only when a main currency is cached, the poi exists with a positive
	 * subjectId and the price text is not blank; otherwise it returns null. Like buildDescription,
	 * it trims one trailing <br>.
	 */
	protected final Spanned buildSummary() {
		Spanned sapnned = null;
		try {
			if (!isUnavailable()) {
				String summary = "";
				if (getDataCache() != null && poi != null && poi.subjectId > 0) {
					final String prices = poi.getPriceText(getDao(), getAppContext());
					if (prices != null && prices.trim().length() > 0) {
						// we have prices
						summary += prices;
					}
				}
				if (summary != null && summary.length() > 0) {
					// there is content
					summary = AppUtils.isBlankString(summary) ? "" : summary;
					if (summary.toString().endsWith("<br>")) {
						try {
							summary = summary.substring(0, summary.lastIndexOf("<br>"));
						} catch (Exception e) {
							AppUtils.logException(e, false);
						}
					}
					sapnned = AppUtils.fromHtml(summary);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return sapnned;
	}
	/**
	 * Builds the link shared for this point of interest.
	 */
	private Bundle buildShareBundle() {
		final Bundle bundle = new Bundle();
		// The link path is poiId, language and guide id, e.g. redirect_to_poi/42/en/7 for poi 42
		// in English in guide 7. The picture link is added only for a positive poiId, and the name
		// is "<comment> - <guide name>" when the poi has a comment, else just the guide name.
		bundle.putString("link", "https://guide.example/redirect_to_poi/" + poi.poiId + "/"
				+ AppPreferences.getLocale(getAppContext()).getLanguage() + "/" + getDao().getGuideId());
		bundle.putString("caption", "guide.example");
		if (poi.poiId > 0) {
			bundle.putString("picture", "https://media.example/redirect_to_poi_picture/" + poi.poiId);
		}
		/* the user's comment goes before the guide name */
		if (!AppUtils.isBlankString(poi.comment)) {
			bundle.putString("name", poi.comment + " - " + getDao().getGuideName(true));
		} else {
			bundle.putString("name", getDao().getGuideName(true));
		}
		return bundle;
	}
	/**
	 * Share code 304 builds its bundle through this, which is the fragment itself.
	 */
	final AbstractPoiFragment getPictureBundler() {
		return this;
	}
	/**
	 * Builds the link shared for a picture of this point of interest, named by the picture's
	 * caption when it has one.
	 */
	final Bundle buildBundle(final String picture, final Context context) {
		// Starts from buildShareBundle and replaces the name with "<caption> - <guide name>" when
		// the picture has a non-blank caption; otherwise the comment-based name stays.
		final Bundle bundle = buildShareBundle();
		final String caption = getDao().getPictureCaption(picture);
		if (!AppUtils.isBlankString(caption)) {
			bundle.putString("name", caption + " - " + getDao().getGuideName(true));
		}
		return bundle;
	}
	@Override
	public void onPageSelected(final int messageId, final String data) {
	}
	@Override
	public void onPageAction(final int actionId, final String data) {
		switch (actionId) {
		case R.string.Do_you_want_to_show_this_location_in_the_Maps_application__:
			/* open external map to given location if possible */
			if (AppUtils.hasGoogleMaps(getAppContext()) && poi != null) {
				GuideNavigator.getInstance();
				final String lat = String.valueOf(poi.getLatitude()).replace(',', '.');
				final String lon = String.valueOf(poi.getLongitude()).replace(',', '.');
				GuideNavigator.openUrlInBrowser("http://maps.google.com/maps?q=" +  String.format("%s,%s", lat, lon), (AbstractMtripActivity) getActivity());
			}
			break;
		default:
		}
	}
	@Override
	public void onPageClosed(final int messageId) {
	}
	protected void onRefresh() {
	}
	/**
	 * update the indicators about favorites
	 * @param liked
	 */
	protected void onVisibilityChanged(final boolean liked) {
	}
	@Override
	public final void onBearingChanged(final float here) {
		// Nothing is posted while isSuppressed holds; otherwise the bearing reaches the handler as
		// what 4 with the float boxed in obj.
		if (!isSuppressed()) {
			final Message message = handler.obtainMessage();
			message.what = 4;
			message.obj = here;
			handler.sendMessage(message);
		}
	}
	@Override
	public boolean isSuppressed() {
		// Suppressed when there is no poi or it has no coordinates, before onCreateView has bound
		// the views, or while the page is not visible.
		return poi == null || !poi.hasCoordinates() || initializing || !userVisible;
	}
	public final PlaceLabel getDataCache() {
		// Loaded once and kept until onDestroy; a null result is looked up again on the next call.
		if (dataCache == null) {
			// this is cached anyway
			dataCache = getDao().getMainCurrency(false);
		}
		return dataCache;
	}
}
