/*
 * Loads one poi from the dao in the background and fills the detail page section by section.
 * loadPoiData stores the poi in owner.poi, sets canLocate and showDetails, and publishes many
 * progress messages, each an id followed by payload values. onProgressUpdate dispatches on that id
 * on the UI thread and updates one section. It drops messages once the activity is gone and logs
 * exceptions. onPreExecute and onPostExecute set and clear owner.initializing. When the poi is
 * missing or its subjectId is not positive, nothing is published and the sections stay as
 * initViews left them.
 */
package com.velbevik.view.poi;

import android.content.Context;
import android.text.Spanned;
import android.view.View;

import com.velbevik.sync.Synchronisation;
import com.velbevik.dao.AttractionDao;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.Poi;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.async.BackgroundTask;
import com.velbevik.view.document.ReviewSection;
import com.velbevik.view.document.YelpReviewSection;
import com.velbevik.view.trip.TripActivity;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PoiLoadTask extends BackgroundTask<Object, Object, Object> {

    /**
     * Message ids go in progress[0], and their values only need to be distinct. Most messages
     * carry one payload value. ID_INIT_HOURS_AND_PRICES and ID_INIT_LINES carry two,
     * ID_INIT_PICTURE carries three, and ID_IS_CLOSED_TODAY_OR_TOMORROW carries three.
     */
    private static final int ID_INIT_HOURS_AND_PRICES = 7;
    private static final int ID_IS_IN_TRIP = 110;
    private static final int ID_IS_IN_TRIP_POI = 111;
    private static final int ID_INIT_DESCRIPTION = 112;
    private static final int ID_IS_VERIFIED = 113;
    private static final int ID_INIT_POI_NEAR_BY = 114;
    private static final int ID_INIT_ADDRESS = 115;
    private static final int ID_INIT_LINES = 116;
    private static final int ID_INIT_PROCESSING_INFO = 119;
    private static final int ID_INIT_SOURCE_DATA = 120;
    private static final int ID_INIT_POI = 1110;
    private static final int ID_UPDATE_RATEY_TYPE = 1111;
    private static final int ID_UPDATE_SCORE = 1112;
    private static final int ID_INIT_SKIP_LINE_INFO = 1113;
    private static final int ID_IS_AVAILABLE = 1114;
    private static final int ID_IS_SPONSORED_IN_TRIP = 1115;
    private static final int ID_IS_USED_IN_TRIP = 1116;
    private static final int ID_INIT_POI_SUGGESTED_TOUR = 1117;
    private static final int ID_INIT_PICTURE = 1118;
    private static final int ID_IS_CLOSED_TODAY_OR_TOMORROW = 1119;
    private static final int ID_USER_COUPON_RELATED = 121212;
    private static final int ID_INIT_EXTERNAL_REVIEWS = 1133244;

    /**
     * The fragment whose fields both threads read and write.
     */
    final PoiDetailFragment owner;
    /**
     * The id passed to getPoiDetail and getTopAttractions, and written to debug logs.
     */
    final int poiId;
    /**
     * The root view that ReviewSection and YelpReviewSection are built on.
     */
    final View view;

    PoiLoadTask(PoiDetailFragment owner, int poiId, View view) {
        this.owner = owner;
        this.poiId = poiId;
        this.view = view;
    }

    @Override
    protected final Object doInBackground() {
        return loadPoiData();
    }

    @Override
    protected final void onProgressUpdate(Object[] progress) {
        // Each message needs an id and at least one payload value. Cases that read progress[2] or
        // progress[3] count on loadPoiData having sent them.
        if (progress != null && progress.length >= 2 && progress[0] != null && !owner.isActivityGone()) {
            try {
                // The id is parsed from its text, so the autoboxed Integer ids from
                // publishProgress work here.
                int id = Integer.valueOf(progress[0].toString());
                AppUtils.debugTrace();
                switch (id) {
                    case ID_INIT_HOURS_AND_PRICES:
                        if (!owner.isActivityGone() && owner.openingHoursText != null && owner.priceText != null) {
                            // A non-Spanned payload, such as null or a plain String, counts as
                            // empty and hides the section.
                            CharSequence openingHours = progress[1] instanceof Spanned ? (Spanned) progress[1] : "";
                            boolean hasOpeningHours = openingHours.toString().trim().length() > 0;
                            owner.openingHoursSection.setVisibility(hasOpeningHours ? View.VISIBLE : View.GONE);
                            if (hasOpeningHours) {
                                owner.openingHoursText.setText(openingHours);
                            }
                            CharSequence prices = progress[2] instanceof Spanned ? (Spanned) progress[2] : "";
                            boolean hasPrices = prices.toString().trim().length() > 0;
                            owner.priceSection.setVisibility(hasPrices ? View.VISIBLE : View.GONE);
                            if (hasPrices) {
                                owner.priceText.setText(prices);
                            }
                            // The separator and the enclosing include show when either part has
                            // text. For example, with prices only, the hours section is gone while
                            // prices, separator and include are visible.
                            if (owner.openingHoursSeparator != null) {
                                owner.openingHoursSeparator.setVisibility(!hasPrices && !hasOpeningHours ? View.GONE : View.VISIBLE);
                            }
                            owner.openingHoursInc.setVisibility(hasPrices || hasOpeningHours ? View.VISIBLE : View.GONE);
                        }
                        break;
                    case ID_IS_IN_TRIP:
                        if (!owner.isActivityGone() && owner.inTripToggle != null && progress[1] != null) {
                            owner.updateInTripToggle(owner.inTripToggle,
                                    progress[1] instanceof Boolean ? ((Boolean) progress[1]).booleanValue() : false);
                        }
                        break;
                    case ID_IS_IN_TRIP_POI:
                        if (!owner.isActivityGone() && owner.visitedToggle != null && progress[1] != null) {
                            owner.visitedToggle.setChecked(progress[1] instanceof Boolean ? ((Boolean) progress[1]).booleanValue() : false);
                        }
                        break;
                    case ID_INIT_DESCRIPTION:
                        try {
                            if (!owner.isActivityGone() && owner.descriptionSection != null
                                    && owner.descriptionText != null && owner.chevronView != null) {
                                Object description = progress[1];
                                boolean hasDescription = description instanceof Spanned
                                        && description.toString().trim().length() > 0;
                                owner.descriptionSection.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                                owner.chevronView.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                                owner.descriptionText.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                                if (hasDescription) {
                                    owner.descriptionText.setText((Spanned) description);
                                    // Redraw and re-measure the text so the new, possibly long,
                                    // description is laid out again.
                                    owner.descriptionText.invalidate();
                                    owner.descriptionText.forceLayout();
                                }
                            }
                        } catch (Exception e) {
                            // On failure the section and chevron are hidden. descriptionText keeps
                            // whatever state it had.
                            if (owner.descriptionSection != null) {
                                owner.descriptionSection.setVisibility(View.GONE);
                            }
                            if (owner.chevronView != null) {
                                owner.chevronView.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case ID_IS_VERIFIED:
                        // An existing binder is reused only when it is already a ReviewSection.
                        // Otherwise the old one is unbound first so its views are released.
                        if (owner.pictoBinder == null || !(owner.pictoBinder instanceof ReviewSection)) {
                            if (owner.pictoBinder != null) {
                                owner.pictoBinder.unbind();
                            }
                            owner.pictoBinder = new ReviewSection(view, owner);
                        }
                        owner.pictoBinder.bind(Boolean.valueOf(progress[1] instanceof Boolean
                                ? ((Boolean) progress[1]).booleanValue() : false));
                        break;
                    case ID_INIT_POI_NEAR_BY:
                        if (!owner.isActivityGone() && owner.nearBySection != null && owner.nearBySeparator != null) {
                            // Only a Boolean true shows the row and its separator; anything else
                            // hides both.
                            int visibility = progress[1] instanceof Boolean && (Boolean) progress[1] ? View.VISIBLE : View.GONE;
                            owner.nearBySection.setVisibility(visibility);
                            owner.nearBySeparator.setVisibility(visibility);
                        }
                        break;
                    case ID_INIT_ADDRESS:
                        try {
                            if (!owner.isActivityGone() && owner.contactInfoText != null && owner.contactInfoSection != null) {
                                owner.contactInfoText.setText(progress[1] instanceof Spanned ? (Spanned) progress[1] : "");
                                // Visibility follows the payload's text: null or whitespace-only
                                // hides both views.
                                int visibility = progress[1] == null || progress[1].toString().trim().length() <= 0
                                        ? View.GONE : View.VISIBLE;
                                owner.contactInfoSection.setVisibility(visibility);
                                owner.contactInfoText.setVisibility(visibility);
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                    case ID_INIT_LINES:
                        if (!owner.isActivityGone() && owner.transportText != null && progress[1] != null) {
                            owner.transportText.setText(progress[1] instanceof Spanned ? (Spanned) progress[1] : "");
                            // transportSection is not null-checked and must exist in the layout.
                            int visibility = progress[1].toString().trim().length() > 0 ? View.VISIBLE : View.GONE;
                            owner.transportSection.setVisibility(visibility);
                            owner.transportText.setVisibility(visibility);
                        }
                        break;
                    case ID_INIT_PROCESSING_INFO:
                        if (!owner.isActivityGone() && owner.hotelPriceText != null && owner.perNightSection != null
                                && progress[1] != null) {
                            String price = progress[1].toString();
                            // A blank price hides the per-night row. This break leaves the switch
                            // early.
                            if (AppUtils.isBlankString(price)) {
                                owner.perNightSection.setVisibility(View.GONE);
                                owner.hotelPriceText.setVisibility(View.GONE);
                                break;
                            }
                            owner.perNightSection.setVisibility(View.VISIBLE);
                            owner.hotelPriceText.setVisibility(View.VISIBLE);
                            owner.hotelPriceText.setText(price);
                        }
                        break;
                    case ID_INIT_SOURCE_DATA:
                        if (owner.sourceText != null && progress[1] instanceof HashMap) {
                            HashMap sources = (HashMap) progress[1];
                            AppUtils.showSources(owner.sourceText, sources, (AbstractMtripActivity) owner.getActivity());
                            // The overview section shows only when at least one source exists.
                            owner.overviewSection.setVisibility(sources.size() > 0 ? View.VISIBLE : View.GONE);
                        }
                        break;
                    case ID_INIT_POI:
                        new DebugLog("ID_INIT_POI.updateViewWithPOIINFO " + poiId);
                        if (!owner.isActivityGone() && owner.getActivity() != null) {
                            // Updates the location first, then points the compass at the poi's
                            // coordinates, then fills the header.
                            owner.onLocationResult(5000, 3992, LocationProvider.getInstance().getProvider());
                            if (owner.poi != null) {
                                owner.updateCompass(owner.poi.getLatitude(), owner.poi.getLongitude(), 1.0F);
                            }
                            if (!owner.isActivityGone() && progress[1] instanceof Poi) {
                                owner.updateViewWithPOIINFO((Poi) progress[1]);
                            }
                        }
                        break;
                    case ID_UPDATE_RATEY_TYPE:
                        if (!owner.isActivityGone() && owner.priceRangeView != null && owner.poi != null) {
                            // Reads owner.poi.type rather than the payload. loadPoiData sends this
                            // message only when type is positive.
                            owner.priceRangeView.setPriceRange(owner.poi.type, true);
                        }
                        break;
                    case ID_UPDATE_SCORE:
                        if (!owner.isActivityGone() && owner.ratingText != null) {
                            owner.ratingText.setVisibility(View.VISIBLE);
                            // Reads owner.poi.rating. loadPoiData sends this message only for
                            // enabled pois.
                            owner.ratingText.setRating(owner.poi.rating, true);
                        }
                        break;
                    case ID_INIT_SKIP_LINE_INFO:
                        if (!owner.isActivityGone() && owner.facilitySection != null && owner.facilityText != null
                                && progress[1] != null) {
                            Spanned facilities = progress[1] instanceof Spanned ? (Spanned) progress[1] : null;
                            // Null or blank text hides the facility section.
                            if (facilities != null && !AppUtils.isBlankString(facilities.toString())) {
                                owner.facilityText.setText(facilities);
                                owner.facilitySection.setVisibility(View.VISIBLE);
                                break;
                            }
                            owner.facilitySection.setVisibility(View.GONE);
                        }
                        break;
                    case ID_IS_AVAILABLE:
                        if (!owner.isActivityGone() && owner.bookingInfoView != null) {
                            owner.bookingInfoView.setVisibility(progress[1] instanceof Boolean
                                    && ((Boolean) progress[1]).booleanValue() ? View.VISIBLE : View.GONE);
                        }
                        break;
                    case ID_IS_SPONSORED_IN_TRIP:
                        if (!owner.isActivityGone() && owner.inTripToggle != null && progress[1] != null) {
                            // Only a Boolean true shows the in-trip toggle.
                            owner.inTripToggle.setVisibility(progress[1] instanceof Boolean
                                    && ((Boolean) progress[1]).booleanValue() ? View.VISIBLE : View.GONE);
                        }
                        break;
                    case ID_IS_USED_IN_TRIP:
                        if (!owner.isActivityGone() && owner.skipLineSection != null) {
                            // Shown when loadPoiData sent poi.sharedWithTrip as true.
                            owner.skipLineSection.setVisibility(progress[1] instanceof Boolean
                                    && ((Boolean) progress[1]).booleanValue() ? View.VISIBLE : View.GONE);
                        }
                        break;
                    case ID_INIT_POI_SUGGESTED_TOUR:
                        new DebugLog("ID_INIT_POI_SUGGESTED_TOUR.ItemPoiArrayAdapter " + poiId);
                        if (!owner.isActivityGone() && owner.relatedPoiList != null) {
                            // The list must only ever hold a SuggestedTourAdapter, or this cast
                            // throws. The rows start hidden; a non-empty list shows them with a
                            // new adapter, and an empty one clears any old adapter.
                            SuggestedTourAdapter previousAdapter = (SuggestedTourAdapter) owner.relatedPoiList.getAdapter();
                            owner.relatedPoiList.setVisibility(View.GONE);
                            owner.relatedRow.setVisibility(View.GONE);
                            ArrayList relatedPois = progress[1] instanceof ArrayList ? (ArrayList) progress[1] : null;
                            if (relatedPois != null && !relatedPois.isEmpty()) {
                                owner.relatedRow.setVisibility(View.VISIBLE);
                                owner.relatedPoiList.setVisibility(View.VISIBLE);
                                owner.relatedPoiList.setAdapter(new SuggestedTourAdapter(owner, relatedPois, owner.getContext()));
                                break;
                            }
                            if (previousAdapter != null) {
                                owner.relatedPoiList.setAdapter(null);
                            }
                        }
                        break;
                    case ID_INIT_PICTURE:
                        new DebugLog("ID_INIT_PICTURE.downloadFromFileOrDDLURL " + poiId);
                        if (!owner.isActivityGone()) {
                            Object image = progress[1];
                            Object slug = progress[2];
                            Object deliveriesImage = progress[3];
                            // With neither image name nor slug, the picture fails at once.
                            if (image == null && slug == null) {
                                owner.callback.onImageFailed();
                                break;
                            }
                            String imageUrl = image != null ? image.toString() : null;
                            String slugText = slug != null ? slug.toString() : null;
                            // Values that are present but blank fail too. For example, an image of
                            // "" and a null slug give onImageFailed.
                            if (AppUtils.isBlankString(imageUrl) && AppUtils.isBlankString(slugText)) {
                                owner.callback.onImageFailed();
                                break;
                            }
                            // The third payload, the deliveries URL, may be null and goes in as
                            // the second argument.
                            owner.getImageLoader().loadImage(imageUrl,
                                    deliveriesImage != null ? deliveriesImage.toString() : null,
                                    owner.imageView, owner.getContext(), slugText);
                        }
                        break;
                    case ID_IS_CLOSED_TODAY_OR_TOMORROW:
                        new DebugLog("ID_IS_CLOSED_TODAY_OR_TOMORROW.closeOnDateTV for id : " + poiId);
                        if (!owner.isActivityGone() && owner.closeOnDateText != null) {
                            if (progress[1] instanceof Boolean) {
                                Boolean closed = (Boolean) progress[1];
                                owner.closeOnDateText.setVisibility(closed.booleanValue() ? View.VISIBLE : View.GONE);
                                if (closed) {
                                    // -1 means no color was sent, so the existing background is
                                    // kept.
                                    if (progress[2] instanceof Integer && ((Integer) progress[2]).intValue() != -1) {
                                        owner.closeOnDateText.setBackgroundColor(Integer.valueOf(progress[2].toString()));
                                    }
                                    if (progress[3] instanceof String) {
                                        owner.closeOnDateText.setText(progress[3].toString());
                                    }
                                }
                                break;
                            }
                            owner.closeOnDateText.setVisibility(View.GONE);
                        }
                        break;
                    case ID_USER_COUPON_RELATED:
                        new DebugLog("ID_USER_COUPON_RELATED.ItemCouponArrayAdapter " + poiId);
                        if (!owner.isActivityGone() && owner.couponList != null) {
                            // Same rule as the related list: couponList must only ever hold a
                            // CouponRelatedPoiAdapter, or this cast throws.
                            CouponRelatedPoiAdapter previousAdapter = (CouponRelatedPoiAdapter) owner.couponList.getAdapter();
                            owner.couponList.setVisibility(View.GONE);
                            owner.couponRow.setVisibility(View.GONE);
                            ArrayList coupons = progress[1] instanceof ArrayList ? (ArrayList) progress[1] : null;
                            if (coupons != null && !coupons.isEmpty()) {
                                // A blank name keeps the subject text from an earlier bind.
                                String couponName = progress[2] != null ? progress[2].toString() : "";
                                if (!AppUtils.isBlankString(couponName)) {
                                    owner.couponSubjectText.setText(couponName);
                                }
                                owner.couponRow.setVisibility(View.VISIBLE);
                                owner.couponList.setVisibility(View.VISIBLE);
                                owner.couponList.setAdapter(new CouponRelatedPoiAdapter(owner, coupons, owner.getContext()));
                                break;
                            }
                            if (previousAdapter != null) {
                                // The subject text is cleared only when an old adapter is being
                                // removed.
                                owner.couponSubjectText.setText("");
                                owner.couponList.setAdapter(null);
                            }
                        }
                        break;
                    case ID_INIT_EXTERNAL_REVIEWS:
                        if (owner.pictoBinder == null || !(owner.pictoBinder instanceof YelpReviewSection)) {
                            if (owner.pictoBinder != null) {
                                owner.pictoBinder.unbind();
                            }
                            owner.pictoBinder = new YelpReviewSection(view, owner);
                        }
                        // The payload is passed to YelpReviewSection.bind as it is.
                        owner.pictoBinder.bind(progress[1]);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        // initializing is cleared even when the page is gone. The trip, route and map toggles are
        // enabled only for a valid location.
        owner.initializing = false;
        if (!owner.isActivityGone()) {
            if (owner.inTripToggle != null) {
                owner.inTripToggle.setEnabled(owner.canLocate);
            }
            if (owner.routeToggle != null) {
                owner.routeToggle.setEnabled(owner.canLocate);
            }
            if (owner.locateOnMapToggle != null) {
                owner.locateOnMapToggle.setEnabled(owner.canLocate);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        // Set on the UI thread before the background load starts. It is cleared in onPostExecute
        // even when the page is gone.
        owner.initializing = true;
    }

    private Boolean loadPoiData() {
        try {
            new DebugLog("getDb");

            AttractionDao attractionDao = owner.getDao();
            Context appCtx = owner.getContext();

            AppPreferences.isMetricDistance(appCtx);
            // Stored on the fragment from the background thread. Later messages and UI code read
            // this field.
            owner.poi = attractionDao.getPoiDetail(poiId, -1);
            // Without a positive subjectId, nothing is published and the method returns false.
            if (owner.poi != null && owner.poi.subjectId > 0) {
                String strUrlImage = owner.poi.imageUrl;
                int poiDdlId = owner.poi.rowId;

                String deliveriesImageURL = null;
                // The deliveries URL is built only from a non-blank image name and a positive
                // rowId, with the image name URL-encoded by Synchronisation.
                if (!AppUtils.isBlankString(strUrlImage) && poiDdlId > 0) {
                    deliveriesImageURL = "https://cdn.example/img/" + poiDdlId + "/original/" + Synchronisation.urlEncode(strUrlImage);
                }

                publishProgress(ID_INIT_PICTURE, strUrlImage, owner.poi.slug, deliveriesImageURL);
                Calendar c = Calendar.getInstance();

                // Closed today wins. Tomorrow is checked only when the poi is open today, by
                // moving the same Calendar forward one day across month and year ends.
                if (!owner.poi.isOpenOn(c.getTime(), owner.getDao())) {
                    publishProgress(ID_IS_CLOSED_TODAY_OR_TOMORROW, true, AppUtils.getColor(owner.getContext(),R.color.closedTodayColor),owner.getString(R.string.___CLOSED_TODAY));
                } else {
                    c.add(Calendar.DATE, 1);
                    if (!owner.poi.isOpenOn(c.getTime(), owner.getDao())) {
                        publishProgress(ID_IS_CLOSED_TODAY_OR_TOMORROW, true, AppUtils.getColor(owner.getContext(),R.color.closedTomorrowColor),owner.getString(R.string.___CLOSED_TOMORROW));
                    } else {
                        // false, -1 and null hide the closed label. -1 marks that no color is
                        // sent.
                        publishProgress(ID_IS_CLOSED_TODAY_OR_TOMORROW, false, -1,null);
                    }
                }

                publishProgress(ID_IS_USED_IN_TRIP, owner.poi.sharedWithTrip);

                if (owner.poi.type > 0) {
                    publishProgress(ID_UPDATE_RATEY_TYPE,"");
                }

                if (owner.poi.enabled) {
                    publishProgress(ID_UPDATE_SCORE, "");
                }

                publishProgress(ID_IS_VERIFIED, Boolean.valueOf(owner.poi.verified));
                // Both flags are set before ID_INIT_POI is published, so updateViewWithPOIINFO and
                // onPostExecute see the new values.
                owner.canLocate = owner.poi.hasCoordinates();
                owner.showDetails = owner.poi.position > 0;
                if(!owner.showDetails) {
                    // Availability is published only when no booking details are shown.
                    publishProgress(ID_IS_AVAILABLE, owner.poi.bookmarked);
                }

                publishProgress(ID_INIT_POI, owner.poi);
                // The three add-to-trip modes always show the in-trip toggle with its state. Other
                // modes show it only for sponsored pois and otherwise leave its state as initViews
                // set it.
                switch (owner.browserType) {
                    case GUIDE_BROWSER_ACCO:
                    case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                    case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                        publishProgress(ID_IS_SPONSORED_IN_TRIP, true);
                        publishProgress(ID_IS_IN_TRIP, owner.poi.usedInTrip);
                        break;
                    default:
                        boolean sponsored = owner.poi.sponsored;
                        publishProgress(ID_IS_SPONSORED_IN_TRIP, sponsored);
                        if(sponsored) {
                            publishProgress(ID_IS_IN_TRIP, owner.poi.usedInTrip);
                        }
                        break;
                }

                publishProgress(ID_IS_IN_TRIP_POI, Boolean.valueOf(owner.poi.selected));
                if (!AppUtils.isBlankString(owner.poi.description)) {
                    try {
                        // Strips tags non-greedily, across line breaks. For example,
                        // "<b>Old\ntown</b>" becomes "Old\ntown", and the newline then becomes
                        // "<br/>".
                        Pattern p = Pattern.compile("<.*?>", Pattern.DOTALL);
                        Matcher m = p.matcher(owner.poi.description);
                        StringBuffer sb = new StringBuffer();
                        while (m.find()) {
                            m.appendReplacement(sb, "");
                        }
                        m.appendTail(sb);

                        String shownDescription =
                                MtripUtils.prepareHtml(sb.toString()
                                        .replaceAll("\n", "<br/>")).trim();

                        // Keeps at most the first 2000 characters of the prepared HTML before
                        // converting it to a Spanned.
                        publishProgress(ID_INIT_DESCRIPTION, AppUtils.fromHtml(shownDescription.substring(0, Math.min(shownDescription.length(), 2000))));

                    } catch (Exception e) {
                        // An empty String is not a Spanned, so the description section is hidden.
                        publishProgress(ID_INIT_DESCRIPTION,"");
                        AppUtils.logException(e, false);
                    }
                }else{
                    publishProgress(ID_INIT_DESCRIPTION,"");
                }

                if(!(owner.getActivity() instanceof TripActivity) &&
                        !(owner.getActivity() instanceof GuideHtmlPoiNearByActivity)) {
                    // The near-by row follows poi.addedManually. It is not sent inside
                    // TripActivity or the near-by activity, so it stays hidden there.
                    final boolean isPoiNearByVisible = owner.poi.addedManually;
                    publishProgress(ID_INIT_POI_NEAR_BY, isPoiNearByVisible);
                }
                String address = owner.poi.getAddressLine();
                // A blank address is passed through raw, and onProgressUpdate then hides the
                // contact section.
                publishProgress(ID_INIT_ADDRESS, !AppUtils.isBlankString(address) && address.trim().length() > 0
                        ? AppUtils.fromHtml(address) : address);
                String lines = owner.poi.getLinesText(attractionDao, owner.getContext());
                // Each of these three flags is true when its field has content. toShow is true
                // only when address, lines, phone, website and email are all missing, and it is
                // sent as the second payload of ID_INIT_LINES.
                boolean phoneEmpty = (owner.poi == null || AppUtils.isBlankString(owner.poi.phone)) ? false : true;
                boolean webEmpty = (owner.poi == null || !AppUtils.isValidUrl(owner.poi.website)) ? false : true;
                boolean emailEmpty = (owner.poi == null || AppUtils.isBlankString(owner.poi.email)) ? false : true;
                boolean toShow = (AppUtils.isBlankString(address) && AppUtils.isBlankString(lines) && !phoneEmpty && !webEmpty && !emailEmpty);
                publishProgress(ID_INIT_LINES, AppUtils.isBlankString(lines) ? "" : AppUtils.fromHtml(lines), toShow);
                // Opening hours come from buildDescription and prices from buildSummary.
                publishProgress(ID_INIT_HOURS_AND_PRICES, owner.buildDescription(), owner.buildSummary());
                publishProgress(ID_INIT_SKIP_LINE_INFO, owner.buildRoomsInfo());
                String priceText = MtripUtils.formatAmount(attractionDao.getMaxPrice(owner.poi.dbId), attractionDao);
                publishProgress(ID_INIT_PROCESSING_INFO, priceText);
                HashMap<String, String> sources = owner.getDao().getSources( owner.poi.dbId);
                publishProgress(ID_INIT_SOURCE_DATA, sources);
                // Looked up by the poiId this task was built with, while the coupon lookup below
                // uses poi.dbId.
                ArrayList<Poi> listPopOI_Recommendation = owner.getDao().getTopAttractions(poiId);
                publishProgress(ID_INIT_POI_SUGGESTED_TOUR, listPopOI_Recommendation);
                if(!(owner.getActivity() instanceof GuideHtmlCouponRelatedActivity)) {
                    ArrayList<Poi> couponAttractions = owner.getDao().getCouponAttractions(owner.poi.dbId);
                    // Sent only for a non-empty list, and never inside the coupon-related
                    // activity. The subject name comes from the first item's groupName.
                    if (!couponAttractions.isEmpty()) {
                        final String couponName = couponAttractions.get(0).groupName;
                        publishProgress(ID_USER_COUPON_RELATED, couponAttractions, couponName);
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        // The result is always false. onPostExecute ignores it and relies on the fields set above.
        return false;
    }
}
