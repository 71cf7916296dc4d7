/*
 * Shows the detail page of one point of interest and drives its favorite, visited and in-trip
 * actions. initViews looks up the views and hides most sections. bindViews then starts
 * PoiLoadTask, which stores owner.poi and fills each section through progress messages. Taps start
 * small tasks in this package that share this fragment's package-private fields, such as poi, the
 * toggles, browserType and canLocate. Those tasks check isActivityGone before touching views, and
 * onDestroy nulls the views. Trip changes go through resolveAddToTrip and addPoiToTrip, whose
 * codes AddToTripTask turns into dialogs, and dialog results come back through the listener
 * methods.
 */
package com.velbevik.view.poi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.session.AppSession;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.DayPlan;
import com.velbevik.model.Poi;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.enums.BrowserMode;
import com.velbevik.enums.Category;
import com.velbevik.types.InfoType;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ItemAccessChecker;
import com.velbevik.view.component.CircleIconTextView;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.PageSelectListener;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RoundedBkgLinearLayout;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.document.Bindable;
import com.velbevik.view.document.ContactButtons;
import com.velbevik.view.fragment.dialog.DatesSelectedListener;
import com.velbevik.view.fragment.dialog.ListItemSelectionListener;
import com.velbevik.view.fragment.dialog.MessageSubmitListener;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.velbevik.view.fragment.dialog.SelectionListener;
import com.reor_global.barbados.guide.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * The listener interfaces let dialogs opened from this fragment report back here: chosen dates,
 * page actions, typed reports, picked report items and picked trip slots.
 */
public class PoiDetailFragment extends AbstractPoiDetailFragment implements DatesSelectedListener, PageActionListener, MessageSubmitListener,
		ListItemSelectionListener, SelectionListener {

    public PriceIconTextView priceRangeView;

    View bookNowBarSecondary;
    View bookingSection;
    View bookingInfoView;
    TextView categoryText;
    View chevronView;
    TextView contactInfoText;
    View contactInfoSection;
    View descriptionSection;
    View priceSection;
    TextView descriptionText;
    TextView couponSubjectText;
    View editPoiSection;
    View facilitySection;
    View perNightSection;
    TextView facilityText;
    TextView hotelPriceText;
    /**
     * Mirrors poi.closed, which FavoriteToggleTask flips as the favorite flag.
     */
    PoiButtonIconTextViewToggle favoriteToggle;
    /**
     * Shows whether the poi is in the main trip. Tasks and runnables change it and may run after
     * onDestroy released it, so users check it for null.
     */
    PoiButtonIconTextViewToggle inTripToggle;
    PoiButtonIconTextViewToggle visitedToggle;
    PoiButtonIconTextViewToggle locateOnMapToggle;
    /**
     * Copied from AppSession in initViews and set to null in onDestroy. resolveAddToTrip,
     * addPoiToTrip and PoiLoadTask switch on it.
     */
    BrowserMode browserType;
    View nearBySection;
    TextView openingHoursText;
    TextView priceText;
    TextView closeOnDateText;
    View overviewSection;
    View openingHoursSection;
    ViewGroup couponRow;
    ViewGroup relatedRow;
    RatingTextView ratingText;
    ContactButtons actionViews;
    Button reportErrorButton;
    PoiButtonIconTextViewToggle routeToggle;
    /**
     * Holds either a ReviewSection or a YelpReviewSection. PoiLoadTask unbinds the old one when it
     * switches type.
     */
    Bindable pictoBinder;
    View nearBySeparator;
    View openingHoursSeparator;
    View openingHoursInc;
    View skipLineSection;
    TextView sourceText;
    TextView titleText;
	TextView translationTitleText;
	View transportSection;
    TextView transportText;
	public LinearListView relatedPoiList;
    public LinearListView couponList;

    /** Fills the header, contact buttons and toggles from the loaded poi. */
    void updateViewWithPOIINFO(Poi poi) {
        new DebugLog("updateViewWithPOIINFO");
        titleText.setText(poi.localizedName);
        // INVISIBLE keeps the price range's space in the header when poi.type is not positive.
        if (poi.type > 0) {
            priceRangeView.setVisibility(View.VISIBLE);
        } else {
            priceRangeView.setVisibility(View.INVISIBLE);
        }
        // The rating stays hidden for disabled pois. PoiLoadTask shows it through ID_UPDATE_SCORE
        // only when poi.enabled is set.
        if (!poi.enabled) {
            ratingText.setVisibility(View.INVISIBLE);
        }
        if (poi.groupName != null) {
            categoryText.setText(poi.groupName);
        } else {
            categoryText.setVisibility(View.INVISIBLE);
        }
        // Example: localizedName "Musée" with name "Museum" shows "Museum" under the title. Names
        // equal ignoring case, or a null localizedName, hide the line.
        if (poi.localizedName != null && !poi.localizedName.equalsIgnoreCase(poi.name)) {
            translationTitleText.setVisibility(View.VISIBLE);
            translationTitleText.setText(poi.name);
        } else {
            translationTitleText.setVisibility(View.GONE);
        }
        if (!isActivityGone()) {
            // showDetails is set by PoiLoadTask from poi.position > 0 before it publishes
            // ID_INIT_POI, so it is current here.
            bookingSection.setVisibility(showDetails ? View.VISIBLE : View.GONE);
            bookNowBarSecondary.setVisibility(showDetails ? View.VISIBLE : View.GONE);
            // Editing is offered only for pois with poiId 0, except the one whose name matches the
            // localized City Center string. poi.name must not be null here.
            final boolean editable = poi.poiId == 0
                    && !poi.name.equalsIgnoreCase(getString(R.string.City_Center));
            editPoiSection.setVisibility(editable ? View.VISIBLE : View.GONE);
            favoriteToggle.setChecked(poi.closed);
            final boolean hasPhone = !AppUtils.isBlankString(poi.phone);
            actionViews.callButton.setVisibility(hasPhone ? View.VISIBLE : View.GONE);
            final boolean hasWebsite = AppUtils.isValidUrl(poi.website);
            // When booking details are shown, the website button stays hidden even for a valid
            // URL.
            actionViews.visitWebSiteButton.setVisibility(!showDetails && hasWebsite ? View.VISIBLE : View.GONE);
            // An address needs more than three characters. For example, "a@b" has length 3 and
            // hides the button.
            actionViews.sendMailButton.setVisibility(poi.email != null && poi.email.length() > 3 ? View.VISIBLE : View.GONE);
            actionViews.deliveryIcon.setVisibility(View.GONE);
            actionViews.deliveryButton.setVisibility(View.GONE);
            if (!isActivityGone()) {
                // The report button appears only for pois with a positive poiId, the id
                // ReportSubmitTask sends with a correction.
                reportErrorButton.setVisibility(poi.poiId <= 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /** The in-trip state is only shown for trip screens and the add-to-trip browser modes. */
    void updateInTripToggle(PoiButtonIconTextViewToggle toggle, boolean inTrip) {
        // The trip activity always shows the real state, whatever browserType is.
        if (((AbstractMtripActivity) getActivity()) instanceof GuideHtmlPoiTripActivity) {
            if (inTrip) {
                toggle.setChecked(true);
            } else {
                toggle.setChecked(false);
            }
        } else if (browserType != null) {
            switch (browserType) {
                case GUIDE_BROWSER_ACCO:
                case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                    if (inTrip) {
                        toggle.setChecked(true);
                        break;
                    }
                    toggle.setChecked(false);
                    break;
                default:
                    toggle.setChecked(false);
                    break;
            }
        } else {
            toggle.setChecked(false);
        }
    }

    /**
     * The number is stored as the "num" argument. onCreate reads it into number and falls back to
     * 1 when the fragment has no arguments.
     */
    public static PoiDetailFragment newInstance(final int num) {
        final PoiDetailFragment f = new PoiDetailFragment();

        final Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);


        return f;
    }

    @Override
    public final Poi getPoi() {
        return super.getPoi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new StringBuilder("onDestroy poi  ").append(number);
        AppUtils.doNothingG();
        // Tasks may still deliver results after destroy. With the view fields nulled, their null
        // checks skip the update.
        iconView = null;
        if(actionViews != null) {
            actionViews.visitWebSiteButton = null;
            actionViews.callButton = null;
            actionViews.sendMailButton = null;
            actionViews.deliveryIcon = null;
            actionViews.deliveryButton = null;
            actionViews = null;
        }
        if(pictoBinder != null) {
            // The binder is unbound before it is dropped, so it can let go of the views it bound.
            pictoBinder.unbind();
            pictoBinder = null;
        }


        openingHoursSection = null;
        couponRow = null;
        relatedRow = null;
        sourceText = null;
        bookNowBarSecondary = null;
        overviewSection = null;
        transportSection = null;
        priceSection = null;
        contactInfoSection = null;
        facilitySection = null;
        facilityText = null;
        locateOnMapToggle = null;
        routeToggle = null;
        reportErrorButton = null;
        priceRangeView = null;
        translationTitleText = null;
        bookingSection = null;
        bookingInfoView = null;
        openingHoursSeparator = null;
        editPoiSection = null;
        titleText = null;
        categoryText = null;
        ratingText = null;
        favoriteToggle = null;
        nearBySection = null;
        nearBySeparator = null;
        hotelPriceText = null;
        descriptionText = null;
        descriptionSection = null;
        chevronView = null;
        transportText = null;
        contactInfoText = null;
        openingHoursText = null;
        priceText = null;
        perNightSection = null;
        closeOnDateText = null;
        browserType = null;
        if(visitedToggle != null) {
            // The two toggles that tasks drive are released before their fields are cleared.
            visitedToggle.release();
            visitedToggle = null;
        }
        if(inTripToggle != null) {
            inTripToggle.release();
            inTripToggle = null;
        }
        skipLineSection = null;
        if(relatedPoiList != null){
            // Removes the rows the adapters added before dropping the lists.
            relatedPoiList.removeAllViews();
            relatedPoiList = null;
        }
        if(couponList != null){
            couponList.removeAllViews();
            couponList = null;
        }
    }

    @Override
    public void onClick(View view) {
        if(view != null) {
            try {
                // The three toggles start their tasks, and every other id goes to the superclass
                // handler. Exceptions are logged so a tap cannot crash the page.
                switch (view.getId()) {
                    case R.id.isFavoriteTB2:
                        new FavoriteToggleTask(this).execute();
                        break;
                    case R.id.isInTripTB2:
                        // Taps are ignored when the poi has no coordinates. PoiLoadTask sets
                        // canLocate from poi.hasCoordinates().
                        if (canLocate) {
                            new InTripToggleTask(this).execute();
                        }
                        break;
                    case R.id.isVisitedTB2:
                        new VisitedToggleTask(this).execute();
                        break;
                    default:
                        super.onClick(view);
                        break;
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    /**
     * Starts AddToTripTask. It is reached from InTripToggleTask after each in-trip tap and from
     * onPageAction(39).
     */
    public final void buildShareBundle() {
        new AddToTripTask(this).execute();
    }

    /** Returns the result code that {@link AddToTripTask} turns into a dialog or screen. */
    public final int resolveAddToTrip(final DayPlan plan) {
        final AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
        // No trip or an invalid date range gives 12, which AddToTripTask turns into the
        // trip-required dialog.
        if (plan == null || !plan.hasValidRange()) {
            return 12;
        }
        // Any activity outside these five gives 10, the add-to-trip dialog. The trip activity
        // always changes the trip directly. The other four do so only in the three add-to-trip
        // modes and otherwise also give 10.
        if (!((activity instanceof GuideHtmlPoiBrowserActivity) ||
                (activity instanceof GuideHtmlPoiNavigationMapActivity) ||
                (activity instanceof GuideHtmlPoiAdsActivity) ||
                (activity instanceof GuideHtmlPoiGeofenceActivity) ||
                (activity instanceof GuideHtmlPoiTripActivity))) {
            return 10;
        } else {
            if (activity instanceof GuideHtmlPoiTripActivity) {
                return addPoiToTrip(plan, activity);
            } else {
                switch (browserType) {
                    case GUIDE_BROWSER_ACCO:
                    case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                    case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                        return addPoiToTrip(plan, activity);
                    default:
                        return 10;
                }
            }
        }
    }

    /**
     * Runs on AddToTripTask's background thread and toggles the poi's presence in the plan's
     * selected day and durationDays slot. It returns 14 after an accommodation change and 11 for a
     * closed poi. Otherwise it returns -1 and has already posted any toggle update to the UI
     * thread.
     */
    private int addPoiToTrip(final DayPlan plan, final AbstractMtripActivity activity) {
        final AttractionDao attractionDao = getDao();

        switch (browserType) {
            case GUIDE_BROWSER_ACCO:
                // Accommodation mode toggles as well: an existing visit deletes all trip visits
                // for plan.dayNumber, and a missing one calls updateDays. Both cases return 14 so
                // the data is reloaded.
                if (attractionDao.visitExists(poi.dbId, plan.selectedDay, plan.durationDays, plan.dayNumber)) {
                    attractionDao.deleteTripVisits(plan.dayNumber);
                } else {
                    attractionDao.updateDays(poi.dbId, (ItemAccessChecker) activity);
                }
                return 14;
            default:
                if (!attractionDao.visitExists(poi.dbId, plan.selectedDay, plan.durationDays, plan.dayNumber)) {
                    // Opening is checked at the current time for
                    // Category.fromValue(plan.durationDays). A closed poi returns 11 without
                    // writing, and the add happens later only if the user confirms through
                    // onPageAction(42).
                    if (!poi.isOpenAtTime(Calendar.getInstance().getTime(), attractionDao,
                            Category.fromValue(plan.durationDays))) {
                        return 11;
                    } else if (attractionDao.isAccommodation(plan.durationDays)) {
                        if (attractionDao.updateDays(poi.dbId, (ItemAccessChecker) activity)) {
                            ((AbstractMtripActivity) getActivity()).runOnUiThread(new ShowInTripRunnable(this));
                        }
                    } else {
                        if (attractionDao.addVisitToNextPeriod(poi.dbId, plan.selectedDay, plan.durationDays, plan.dayNumber, activity)) {
                            // Clears the stored day plan after a per-period add, as
                            // AddToItineraryTask does.
                            AppPreferences.getInstance(getContext()).setDayPlan((DayPlan) null);
                            ((AbstractMtripActivity) getActivity()).runOnUiThread(new ShowInTripAfterSaveRunnable(this));
                        }
                    }
                } else {
                    // Removal: an accommodation slot deletes every trip visit of plan.dayNumber,
                    // and any other slot deletes only this poi's visit. The toggle is cleared only
                    // when the delete reports success.
                    if (attractionDao.isAccommodation(plan.durationDays)
                            ? attractionDao.deleteTripVisits(plan.dayNumber)
                            : attractionDao.deleteVisit(poi.dbId, plan.selectedDay, plan.durationDays,
                                    true, true, plan.dayNumber, true, activity)) {
                        ((AbstractMtripActivity) getActivity()).runOnUiThread(new HideInTripRunnable(this));
                    }
                }
        }
        // -1 has no case in AddToTripTask, so nothing more is shown.
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide_html_poi_activity;
    }

    @Override
    protected void initViews(View view) {
        // Read once each time the views are built. A later change in AppSession is not seen until
        // the next initViews.
        browserType = AppSession.getInstance().browserMode;
        ScrollViewParallaxAnim anim = (ScrollViewParallaxAnim) view.findViewById(R.id.scrollParaAnim);
        anim.setParallaxViewId(R.id.pictureAttractionDescription);
        if(getActivity() instanceof PageSelectListener) {
            anim.setPageSelectListener(((PageSelectListener) getActivity()));
        }

        suggestedButton = view.findViewById(R.id.suggestedBtn);
        suggestedButton.setOnClickListener(this);
        suggestedButton.setVisibility(View.GONE);

        primaryLabel = (TextView) view.findViewById(R.id.suggestedBtnIconTV);
        secondaryLabel = (TextView) view.findViewById(R.id.suggestedBtnTextTV);

        iconView = (CircleIconTextView) view.findViewById(R.id.pictoImag);
        iconView.setBackgroundColor(AppUtils.getColor(getContext(), R.color.darkGreyColor_shadow));

        closeOnDateText = (TextView) view.findViewById(R.id.closeOnDateTV);
        closeOnDateText.setVisibility(View.GONE);

        overviewSection = view.findViewById(R.id.overViewSubjectLL);
        overviewSection.setVisibility(View.GONE);

        sourceText = (TextView) view.findViewById(R.id.sourceTV);

        imageView = (ImageViewWithCallBack) view.findViewById(R.id.pictureAttractionDescription);
        imageView.setImageLoadCallback(callback);
        imageView.setVisibility(View.VISIBLE);
        // The picture takes a third of the screen height, for example 640 pixels on a 1920-pixel
        // screen.
        imageView.getLayoutParams().height = appPrefs.screenHeight / 3;
        imageView.setOnClickListener(this);

        language = AppPreferences.getInstance(view.getContext()).locale.getLanguage();

        categoryText = (TextView) view.findViewById(R.id.categoryTV);

        ratingText = (RatingTextView) view.findViewById(R.id.ratingBarTV);
        favoriteToggle = ((PoiButtonIconTextViewToggle) view.findViewById(R.id.isFavoriteTB2));

        compass = (CompassView) view.findViewById(R.id.compassCV);
        compass.setVisibility(View.VISIBLE);


        infoContainer = (RoundedBkgLinearLayout) view.findViewById(R.id.compassRBLL);

        infoContainer.setVisibility(View.GONE);
        titleView = (TextView) view.findViewById(R.id.distanceTextView);
        priceRangeView = ((PriceIconTextView) view.findViewById(R.id.priceRangeIV));
        titleText = ((TextView) view.findViewById(R.id.titlePoiTV));
        categoryText = ((TextView) view.findViewById(R.id.categoryTV));
        translationTitleText = ((TextView) view.findViewById(R.id.translationTitleParagraphTV));

        bookingSection = view.findViewById(R.id.bookingInc);
        bookingSection.setVisibility(View.GONE);

        bookingInfoView = view.findViewById(R.id.bookingInfo);
        bookingInfoView.setVisibility(View.GONE);

        ((TextView)bookingInfoView.findViewById(R.id.bookInfoBtn)).setOnClickListener(this);

        openingHoursText = ((TextView) view.findViewById(R.id.openingHoursTV));
        openingHoursSection = view.findViewById(R.id.openingHoursLL);
        openingHoursSection.setVisibility(View.GONE);

        priceText = ((TextView) view.findViewById(R.id.priceTV));
        priceSection = view.findViewById(R.id.priceLL);
        priceSection.setVisibility(View.GONE);

        openingHoursSeparator = view.findViewById(R.id.separator_openningHoursInc);
        if (openingHoursSeparator != null)
            openingHoursSeparator.setVisibility(View.GONE);

        openingHoursInc = view.findViewById(R.id.openningHoursInc);
        openingHoursInc.setVisibility(View.GONE);

        nearBySection = view.findViewById(R.id.nearByInc);
        nearBySeparator = view.findViewById(R.id.separator_nearByInc);

        nearBySection.setVisibility(View.GONE);
        nearBySeparator.setVisibility(View.GONE);

        editPoiSection = view.findViewById(R.id.editPoiInc);
        editPoiSection.setVisibility(View.INVISIBLE);

        facilitySection = view.findViewById(R.id.facilityLL);
        facilityText = ((TextView) view.findViewById(R.id.facilityTV));
        facilitySection.setVisibility(View.GONE);

        // Every toggle starts unchecked. PoiLoadTask later publishes the real states, and
        // onPostExecute enables the location-based toggles.
        favoriteToggle.setLabelAndIcons(getString(R.string.Favorites), " . ", " , ");
        favoriteToggle.setChecked(false);
        favoriteToggle.setOnClickListener(this);

        inTripToggle = (PoiButtonIconTextViewToggle)view.findViewById(R.id.isInTripTB2);
        inTripToggle.setLabelAndIcons(getString(R.string.Itinerary), " ; ", " + ");
        inTripToggle.setChecked(false);
        inTripToggle.setOnClickListener(this);

        visitedToggle = (PoiButtonIconTextViewToggle)view.findViewById(R.id.isVisitedTB2);
        visitedToggle.setLabelAndIcons(getString(R.string.Visited), " | ", " | ");
        visitedToggle.setChecked(false);
        visitedToggle.setOnClickListener(this);

        locateOnMapToggle = (PoiButtonIconTextViewToggle)view.findViewById(R.id.locateOnMapBtn);
        locateOnMapToggle.setLabelAndIcons(getString(R.string.Map).toUpperCase(Locale.getDefault()), " M ", " M ");
        locateOnMapToggle.setChecked(false);
        locateOnMapToggle.setOnClickListener(this);

        routeToggle = (PoiButtonIconTextViewToggle) view.findViewById(R.id.routeBtn);
        routeToggle.setLabelAndIcons(getString(R.string.Directions).toUpperCase(Locale.getDefault()), " e ", " e ");
        routeToggle.setChecked(false);
        routeToggle.setOnClickListener(this);

        view.findViewById(R.id.editPoiBtn).setOnClickListener(this);

        transportText = ((TextView)view.findViewById(R.id.transportInfoTV));
        transportSection = view.findViewById(R.id.transportInfoLL);
        transportSection.setVisibility(View.GONE);

        contactInfoText = ((TextView)view.findViewById(R.id.contactInfo));
        contactInfoSection = view.findViewById(R.id.contactInfoInc);
        contactInfoSection.setVisibility(View.GONE);

        actionViews = new ContactButtons(view, this);

        descriptionText = ((TextView)view.findViewById(R.id.descriptionTV));
        descriptionSection = view.findViewById(R.id.descriptionInc);
        chevronView = descriptionSection.findViewById(R.id.chevronTV);
        chevronView.setVisibility(View.GONE);

        descriptionSection.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);

        chevronView.setOnClickListener(this);
        descriptionSection.setOnClickListener(this);

        hotelPriceText = ((TextView)view.findViewById(R.id.hotelPriceTV));
        perNightSection = view.findViewById(R.id.perNightLL);

        // Inside the near-by activity, the near-by row stays hidden and gets no click handler, so
        // it cannot reopen the same screen.
        if (getActivity() instanceof GuideHtmlPoiNearByActivity) {
            nearBySection.setVisibility(View.GONE);
            nearBySeparator.setVisibility(View.GONE);
        } else {
            nearBySection.setOnClickListener(this);
        }

        reportErrorButton = ((Button)view.findViewById(R.id.reportErrorBtn));
        reportErrorButton.setVisibility(View.GONE);
        reportErrorButton.setOnClickListener(this);

        view.findViewById(R.id.bookNowBarBtn).setOnClickListener(this);
        bookNowBarSecondary = view.findViewById(R.id.bookNowBarBtn2);
        bookNowBarSecondary.setVisibility(View.GONE);
        bookNowBarSecondary.setOnClickListener(this);
        skipLineSection = view.findViewById(R.id.skipLineInc);
        relatedRow = (ViewGroup) view.findViewById(R.id.poiRelatedRow);
        couponRow = (ViewGroup) view.findViewById(R.id.poiCouponRow);
        relatedPoiList = (LinearListView) view.findViewById(R.id.poiLV);
        relatedPoiList.setVisibility(View.GONE);
        couponRow.setVisibility(View.GONE);
        relatedRow.setVisibility(View.GONE);
        couponSubjectText = (TextView) view.findViewById(R.id.couponSubjectNameTV);
        couponList = (LinearListView) view.findViewById(R.id.poiLVCoupon);
        couponList.setVisibility(View.GONE);

        // The skip-line include may be absent from the layout, so it is null-checked here and in
        // PoiLoadTask.
        if(skipLineSection != null) {
            skipLineSection.findViewById(R.id.skipLineBtn).setOnClickListener(new OpenBrowserPassListener(this));
            skipLineSection.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindViews(View view, int poiId) {
        // All content is filled asynchronously by this task after initViews has hidden the
        // sections.
        new PoiLoadTask(this, poiId, view).execute();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final Bundle args = getArguments();
        // Falls back to 1 when the fragment was created without arguments.
        number = args != null ? args.getInt("num") : 1;
        darkGreyColor = AppUtils.getColor(getContext(), R.color.TGDarkGreyColor);
        defaultColor = Color.WHITE;
        greyColor = AppUtils.getColor(getContext(), R.color.darkGreyColor);
        lightGreyColor = AppUtils.getColor(getContext(), R.color.TGLightGreyColor);
        circleColor = AppUtils.getColor(getContext(), R.color.compass_circle_color);
        circleColorNoPicture= AppUtils.getColor(getContext(), R.color.compass_circle_color_no_picture);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        if (!isActivityGone() && inTripToggle != null) {
            // A refresh disables the in-trip toggle. onVisibilityChanged enables it again.
            inTripToggle.setEnabled(false);
        }
    }
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!isActivityGone() && inTripToggle != null) {
            inTripToggle.setEnabled(true);
            // The checked state is set from the visible flag, not read from the trip.
            inTripToggle.setChecked(visible);
        }
    }

    @Override
    public void onItemSelected(int requestCode, int id) {
        switch (requestCode) {
            // 84 is the request code of the report-problem list, and id is the string resource of
            // the picked item. Contact, opening hours, prices and transport show the current text.
            // Description and Others open an input dialog. Closed and Location on Map send a fixed
            // report at once.
            case 84:
                switch (id){
                    case R.string.Address___Contact:
                        GuideNavigator.showHtmlDialog(poi.getAddressLine(), InfoType.CONTACT_INFOS,
                                getChildFragmentManager(),getString(R.string.Address___Contact));
                        break;
                    case R.string.Closed:
                        // Sent with the TRANSPORT_INFOS type value. ReportSubmitTask passes this
                        // value on unchanged.
                        onMessageSubmitted("poi closed", InfoType.TRANSPORT_INFOS.value);
                        break;
                    case R.string.Description:
                        GuideNavigator.showBnDialog(getChildFragmentManager(),"",
                                getString(R.string.Description),R.string.Description);
                        break;
                    case R.string.Location_on_Map:
                        onMessageSubmitted("location problem", InfoType.TRANSPORT_INFOS.value);
                        break;
                    case R.string.Opening_Hours:
                        GuideNavigator.showHtmlDialog(poi.getOpeningText(getDao(), getContext()),
                                InfoType.OPENING_HOURS,getChildFragmentManager(),
                                getString(R.string.Opening_Hours));
                        break;
                    case R.string.Others:
                        GuideNavigator.showBnDialog(getChildFragmentManager(),"",
                                getString(R.string.Others), R.string.Others);
                        break;
                    case R.string.Prices:
                        GuideNavigator.showHtmlDialog(poi.getPriceText(getDao(), getContext()),
                                InfoType.PRICING_INFOS, getChildFragmentManager(), getString(R.string.Prices));
                        break;
                    case R.string.Transport:
                        GuideNavigator.showHtmlDialog(poi.getLinesText(getDao(), getContext()),
                                InfoType.TRANSPORT_INFOS, getChildFragmentManager(), getString(R.string.Transport));
                        break;
                }
                break;
        }
    }

    @Override
    public void onMessageSubmitted(String report, int infoType) {
        // Blank reports are dropped, so no task starts for them.
        if (!AppUtils.isBlankString(report)) {
            new ReportSubmitTask(this, report, infoType).execute();
        }
    }

    @Override
    public void onPageSelected(int pageNum, String caller) {
    }

    @Override
    public void onPageAction(int action, String infos) {
        // Action codes: 4223 comes from AddToItineraryTask, 39 restarts AddToTripTask, 42 confirms
        // adding a closed poi, and 45 shows a toast and refreshes. Other codes are ignored.
        if (action == 4223) {
            refreshInTripState();
        }
        else if (action == 39) {
            buildShareBundle();
        } else if (action == 42) {
            // confirmed adding a poi that seems closed for the chosen period
            final DayPlan dayPlan = getDao().getMainTrip();
            // Adds the visit without checking opening hours or existing visits. The dao call runs
            // on whichever thread delivers the action, not in a background task.
            if (getDao().addVisitToNextPeriod(poi.dbId, dayPlan.selectedDay, dayPlan.durationDays, dayPlan.dayNumber,
                    getActivity() instanceof ItemAccessChecker ? (ItemAccessChecker)getActivity() : null)) {
                AppPreferences.getInstance(getContext()).setDayPlan((DayPlan) null);
                refreshInTripState();
            }
        } else if( action == 45) {
            MtripUtils.showStartToastResource(getActivity(), R.string.Added_to_your_itinerary);
            if (!isActivityGone() && inTripToggle!= null) {
                // Same check as refreshInTripState, so no task starts once the toggle was
                // released.
                new PoiVisibilityTask(this).execute();
            }
        }
    }

    private void refreshInTripState() {
        // PoiVisibilityTask starts only while the page and its toggle still exist.
        if (!isActivityGone() && inTripToggle!= null) {
            new PoiVisibilityTask(this).execute();
        }
    }

    @Override
    public void onPageClosed(int i) {
    }

    @Override
    public void onDatesSelected(int day, int month, int year) {
        // The chosen date is handed to DialogUtils together with the hosting activity.
        DialogUtils.applySelectedDate((AbstractMtripActivity) getActivity(),
                day, month, year);
    }

    @Override
    public void onSelected(int slotId, int duration) {
        // The selected slotId becomes the day and duration becomes the period checked by
        // ItineraryCheckTask.
        new ItineraryCheckTask(this, slotId, duration).execute();
    }

}
