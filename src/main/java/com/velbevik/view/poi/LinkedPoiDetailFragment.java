/*
 * Shows the detail page of one linked POI: picture, title, region, compass, map and directions
 * buttons, description, address, a nearby-attractions entry and a list of shared POIs. onCreate
 * reads the arguments and colors, and initViews binds the views. bindViews then loads the POI in a
 * BackgroundTask that publishes each piece as a numeric key plus payload. onProgressUpdate applies
 * each key only to its matching views, first checking isViewDestroyed or null view fields, because
 * onDestroy clears the references while loading may still be running.
 */
package com.velbevik.view.poi;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.BrowserMode;
import com.velbevik.dao.AttractionDao;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.Poi;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.session.AppSession;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.async.BackgroundTask;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.component.RoundedBkgLinearLayout;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.list.LinearListView;
import com.reor_global.barbados.guide.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LinkedPoiDetailFragment extends PoiDetailFragment {

    /**
     * View references bound in initViews and cleared in onDestroy; several progress handlers test
     * them for null before use.
     */
    TextView descriptionView;

    PoiButtonIconTextViewToggle locateButton;

    PoiButtonIconTextViewToggle routeButton;

    View chevronView;

    TextView titleView2;

    TextView categoryView;

    View nearByContainer;

    View nearBySeparator;

    View descriptionContainer;

    LinearListView linkedPoiList;

    TextView contactInfoView;

    View contactInfoContainer;

    /**
     * Copy of the session's browser mode taken when the views are bound.
     */
    private BrowserMode mapOverlayHolder;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSuppressed() {
        // Reports suppressed until initViews has bound the compass, and also whenever the parent
        // class reports it.
        return compass == null || super.isSuppressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Parent cleanup runs first; then this class's fields are set to null, so handlers that
        // test them skip updates arriving after destruction.
        super.onDestroy();
        new StringBuilder("onDestroy poi ").append(number);
        AppUtils.debugLog();
        contactInfoContainer = null;
        locateButton = null;
        routeButton = null;
        titleView2 = null;
        categoryView = null;
        nearByContainer = null;
        nearBySeparator = null;
        descriptionView = null;
        descriptionContainer = null;
        linkedPoiList = null;
        chevronView = null;
        contactInfoView = null;
        mapOverlayHolder = null;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Without arguments both number and viewMode default to 1; with a bundle that lacks a key,
        // Bundle.getInt yields 0 instead.
        number = b != null ? b.getInt("num") : 1;
        viewMode = b != null ? b.getInt("period") : 1;
        Context context = getAppContext();
        // Colors are resolved once from the application context and kept in inherited fields.
        darkGreyColor = AppUtils.getColor(context, R.color.TGDarkGreyColor);
        circleColor = AppUtils.getColor(context, R.color.compass_circle_color);
        circleColorNoPicture = AppUtils.getColor(context, R.color.compass_circle_color_no_picture);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide_html_poi_activity_type;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void initViews(View rootView) {
        mapOverlayHolder = AppSession.getInstance().browserMode;
        ScrollViewParallaxAnim anim = (ScrollViewParallaxAnim) rootView.findViewById(R.id.scrollParaAnim);
        anim.setParallaxViewId(R.id.pictureAttractionDescription);
        imageView = (ImageViewWithCallBack) rootView.findViewById(R.id.pictureAttractionDescription);
        imageView.setImageLoadCallback(callback);
        imageView.setVisibility(View.VISIBLE);
        // The picture takes a third of the screen height, so 1920 px gives 640 px; the scroll view
        // uses it as its parallax view.
        imageView.getLayoutParams().height = preferences.screenHeight / 3;
        getImageLoader().setPlaceholder(View.GONE);
        imageView.setOnClickListener(this);

        titleView2 = (TextView) rootView.findViewById(R.id.titlePoiTV);
        categoryView = (TextView) rootView.findViewById(R.id.categoryTV);

        // isSuppressed stays true until this assignment gives the compass a value.
        compass = (CompassView) rootView.findViewById(R.id.compassCV);
        compass.setVisibility(View.VISIBLE);

        // The compass container stays hidden; only the compass view itself is shown.
        infoContainer = (RoundedBkgLinearLayout) rootView.findViewById(R.id.compassRBLL);
        infoContainer.setVisibility(View.GONE);

        // The inherited titleView field is bound to the distance label, while the POI title goes
        // to titleView2.
        titleView = (TextView) rootView.findViewById(R.id.distanceTextView);

        titleView2 = (TextView) rootView.findViewById(R.id.titlePoiTV);
        categoryView = (TextView) rootView.findViewById(R.id.categoryTV);

        nearByContainer = rootView.findViewById(R.id.nearByInc);
        nearBySeparator = rootView.findViewById(R.id.separator_nearByInc);

        locateButton = (PoiButtonIconTextViewToggle) rootView.findViewById(R.id.locateOnMapBtn);
        // Both buttons start unchecked with fixed labels; their visibility and enabled state are
        // set once loading finishes.
        locateButton.setLabels(getString(R.string.Map).toUpperCase(Locale.getDefault()), " M ", " M ");
        locateButton.setChecked(false);
        locateButton.setOnClickListener(this);

        routeButton = (PoiButtonIconTextViewToggle) rootView.findViewById(R.id.routeBtn);
        routeButton.setLabels(getString(R.string.Directions).toUpperCase(Locale.getDefault()), " e ", " e ");
        routeButton.setChecked(false);
        routeButton.setOnClickListener(this);

        locateButton.setOnClickListener(this);
        routeButton.setOnClickListener(this);

        contactInfoView = (TextView) rootView.findViewById(R.id.contactInfo);
        contactInfoContainer = rootView.findViewById(R.id.contactInfoInc);

        descriptionView = (TextView) rootView.findViewById(R.id.descriptionTV);
        descriptionContainer = rootView.findViewById(R.id.descriptionInc);
        // The chevron is found inside the description block, whose click goes to the parent's
        // onClick.
        chevronView = descriptionContainer.findViewById(R.id.chevronTV);
        descriptionContainer.setOnClickListener(this);
        // On the nearby screen the nearby entry and its separator are hidden and get no click
        // listener; bindViews skips the nearby query for the same host.
        if (getActivity() instanceof GuideHtmlPoiNearByActivity) {
            nearByContainer.setVisibility(View.GONE);
            nearBySeparator.setVisibility(View.GONE);
        } else {
            nearByContainer.setOnClickListener(this);
        }

        // The adapter is attached later, when the shared-POI cursor arrives in onProgressUpdate.
        linkedPoiList = (LinearListView) rootView.findViewById(R.id.linkedPoiLV);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // A null view is ignored; the picture tap is handled here and every other id goes to the
        // parent's onClick.
        if (v != null) {
            switch (v.getId()) {
                case R.id.pictureAttractionDescription: {
                    // Checks for stored pictures off the main thread, showing the progress
                    // indicator first; the photo screen opens only if pictures exist.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showProgress(95);
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            return isPoiSaved();
                        }

                        private Boolean isPoiSaved() {
                            // Any DAO failure counts as no pictures, so the tap only clears the
                            // progress indicator.
                            try {
                                return getDao().hasPictures(poi.dbId);
                            } catch (Exception e) {
                                return Boolean.FALSE;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            // If the view was destroyed meanwhile, neither the navigation nor
                            // hideProgress runs.
                            if (!isViewDestroyed()) {
                                if (result.booleanValue()) {
                                    GuideNavigator.getInstance();
                                    GuideNavigator.openPoiPhoto((AbstractMtripActivity) getActivity(), poi.dbId,
                                            getActivity().getIntent());
                                }
                                hideProgress(95);
                            }
                        }
                    }.execute();

                }
                    break;
                default: {
                    super.onClick(v);
                }
                    break;
            }
        }
    }


    /**
     * Results passed here are ignored by this class.
     */
    @Override
    public void saveResult(Integer postDelayed, Integer result, String recordId) {
    }


    /**
     * Loads the POI with id poiId in the background and fills the views through keyed progress
     * updates; initializing is true from the start until onPostExecute.
     */
    @Override
    public synchronized void bindViews(final View rootView, final int poiId) {
        new BackgroundTask() {
            @Override
            protected void onPreExecute() {
                initializing = true;
            }

            @Override
            protected void onPostExecute(Object result) {
                initializing = false;
                // The map and directions buttons are shown and enabled only when the loaded POI
                // has coordinates. If the POI was not found, had no positive subjectId, or loading
                // failed first, canLocate keeps its earlier value.
                if (!isViewDestroyed()) {
                    if (routeButton != null) {
                        routeButton.setVisibility(canLocate ? View.VISIBLE : View.GONE);
                        routeButton.setEnabled(canLocate);
                    }
                    if (locateButton != null) {
                        locateButton.setVisibility(canLocate ? View.VISIBLE : View.GONE);
                        locateButton.setEnabled(canLocate);
                    }
                }
            }

            @Override
            protected Object doInBackground() {
                try {
                    // The same DAO serves the detail, nearby and shared-POI queries below.
                    AttractionDao attractionDao = getDao();
                    Context context = rootView.getContext();
                    AppPreferences.getInstance(context);
                    // A null POI, or one with subjectId 0 or below, publishes no progress at all.
                    poi = attractionDao.getPoiDetail(poiId, viewMode);
                    if (poi != null && poi.subjectId > 0) {
                        String url = poi.imageUrl;
                        int rowId = poi.rowId;
                        String builtImageUrl = null;
                        // An image URL is built only when imageUrl is non-blank and rowId is
                        // positive, with the encoded image name after the row id. Otherwise null
                        // is sent, and the loader gets only the name and the slug.
                        boolean poiIdValid = rowId > 0;
                        if (!AppUtils.isBlankString(url) && poiIdValid) {
                            builtImageUrl = "https://cdn.images.example/img/" + rowId
                                    + "/original/" + Synchronisation.urlEncode(url);
                        }
                        // Key 1118 carries the image name, slug and built URL; its handler reads
                        // all three payload slots.
                        publishProgress(1118, url, poi.slug, builtImageUrl);
                        canLocate = poi.hasCoordinates();

                        publishProgress(1110, poi);

                        // load description
                        if (!AppUtils.isBlankString(poi.description)) {
                            try {
                                // Tags are stripped with a non-greedy DOTALL pattern, so a tag
                                // that spans lines is removed too: "<p>Reef\nbar</p>" becomes
                                // "Reef\nbar". Newlines then become <br/> so that fromHtml keeps
                                // the breaks.
                                Pattern tagClearMatcher = Pattern.compile("<.*?>", Pattern.DOTALL);
                                Matcher matcher = tagClearMatcher.matcher(poi.description);
                                StringBuffer sb = new StringBuffer();
                                while (matcher.find()) {
                                    matcher.appendReplacement(sb, "");
                                }
                                matcher.appendTail(sb);
                                String prepared = MtripUtils.prepareHtml(sb.toString().replaceAll("\n", "<br/>"))
                                        .trim();
                                // The prepared HTML is cut to at most 2000 characters before
                                // parsing; a 300-character text is kept whole.
                                publishProgress(112, AppUtils.fromHtml(prepared.substring(0, Math.min(prepared.length(),
                                        2000))));
                            } catch (Exception e) {
                                // A failure and a blank description both publish an empty String,
                                // which the 112 handler treats as no description because it is not
                                // Spanned.
                                publishProgress(112, "");
                                AppUtils.logException(e, false);
                            }
                        } else {
                            publishProgress(112, "");
                        }
                        // has Poi attraction in the near
                        // if started not from PoiNearBy
                        if (!(getActivity() instanceof GuideHtmlPoiNearByActivity)) {
                            publishProgress(114, attractionDao.hasAttractionAt(
                                    poi));
                        }
                        String text = poi.getAddressLine();
                        // Non-blank addresses are parsed with AppUtils.fromHtml; blank or null
                        // ones pass through unchanged and hide the contact block.
                        publishProgress(115, !AppUtils.isBlankString(text) && text.trim().length() > 0
                                ? AppUtils.fromHtml(text) : text);
                        Cursor cursor = getDao().getSharedPoiCursor(poi.serverId);
                        // The loaded cursor is handed to key 1212, whose handler owns it from then
                        // on and closes it when no adapter keeps it.
                        cursor = AppUtils.ensureCursorLoaded(cursor);
                        publishProgress(1212, cursor);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
                return false;
            }

            @SuppressWarnings("PMD.NPathComplexity")
            @Override
            protected void onProgressUpdate(final Object... progress) {
                // An update needs a non-null key and at least one payload slot. The key is parsed
                // from its string form, so any object that prints as an integer works.
                if (progress != null && progress.length >= 2 && progress[0] != null) {
                    try {
                        int progressKey = Integer.valueOf(progress[0].toString()).intValue();
                        AppUtils.doNothing();
                        switch (progressKey) {
                            case 1110: {
                                // Feeds the last known location and the POI's coordinates to the
                                // compass before setting title and region; a null region makes the
                                // category invisible but keeps its space.
                                onLocationResult(5000, 3992, LocationProvider.getInstance().getLastLocation());
                                if (poi != null) {
                                    updateCompass(poi.getLatitude(), poi.getLongitude(), 1.0F);
                                }
                                if (!isViewDestroyed() && progress[1] != null && progress[1] instanceof Poi) {
                                    Poi poi = (Poi) progress[1];
                                    titleView2.setText(poi.name);
                                    if (poi.region != null) {
                                        categoryView.setText(poi.region);
                                    } else {
                                        categoryView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                                break;
                            case 1212:
                                // After destruction the cursor is closed directly, since no
                                // adapter will take it.
                                if (!isViewDestroyed()) {
                                    // The list stays hidden unless a cursor arrives. A new cursor
                                    // replaces the adapter's, and the replaced one is closed
                                    // unless it is the same object; a null payload empties the
                                    // adapter and closes its old cursor.
                                    TripAdapter adapter = (TripAdapter) linkedPoiList.getAdapter();
                                    linkedPoiList.setVisibility(View.GONE);
                                    if (progress[1] != null && progress[1] instanceof Cursor) {
                                        linkedPoiList.setVisibility(View.VISIBLE);
                                        Cursor cursor = (Cursor) progress[1];
                                        if (adapter != null) {
                                            Cursor oldCursor = adapter.swapCursor(cursor);
                                            if (oldCursor != null && oldCursor != cursor) {
                                                oldCursor.close();
                                            }
                                        } else {
                                            linkedPoiList.setAdapter(new TripAdapter(LinkedPoiDetailFragment.this, cursor,
                                                    getAppContext()));
                                        }
                                    } else {
                                        if (adapter != null) {
                                            Cursor oldCursor = adapter.swapCursor(null);
                                            if (oldCursor != null) {
                                                oldCursor.close();
                                            }
                                        }
                                    }
                                } else if (progress[1] instanceof Cursor) {
                                    ((Cursor) progress[1]).close();
                                }
                                break;
                            case 1118:
                                if (!isViewDestroyed()) {
                                    Object imageKey = progress[1];
                                    Object folderKey = progress[2];
                                    Object imageUrl = progress[3];
                                    // The image fails when name and slug are both null or both
                                    // blank. Otherwise the name goes in as folderName and the slug
                                    // as imageId, together with the built URL if there is one.
                                    if (imageKey == null && folderKey == null) {
                                        callback.onImageFailed();
                                    } else {
                                        String folderName = imageKey != null ? imageKey.toString() : null;
                                        String imageId = folderKey != null ? folderKey.toString() : null;
                                        if (!AppUtils.isBlankString(folderName) || !AppUtils.isBlankString(imageId)) {
                                            getImageLoader().displayPoiImage(folderName, imageUrl != null
                                                    ? imageUrl.toString() : null, imageView, getAppContext(), imageId);
                                        } else {
                                            callback.onImageFailed();
                                        }
                                    }
                                }
                                break;
                            case 112:
                                try {
                                    if (!isViewDestroyed() && descriptionContainer != null && descriptionView != null
                                            && chevronView != null) {
                                        Object description = progress[1];
                                        // Only a non-blank Spanned shows the description block,
                                        // chevron and text; anything else hides all three.
                                        boolean hasDescription = description != null && description instanceof Spanned &&
                                                description.toString().trim().length() > 0;
                                        descriptionContainer.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                                        chevronView.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                                        descriptionView.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                                        if (hasDescription) {
                                            descriptionView.setText((Spanned) description);
                                            descriptionView.invalidate();
                                            descriptionView.forceLayout();
                                        }
                                    }
                                } catch (Exception e) {
                                    // On any error the block and chevron are hidden, leaving the
                                    // text view as it was.
                                    if (descriptionContainer != null) {
                                        descriptionContainer.setVisibility(View.GONE);
                                    }
                                    if (chevronView != null) {
                                        chevronView.setVisibility(View.GONE);
                                    }
                                }
                                break;
                            case 114:
                                if (!isViewDestroyed() && nearByContainer != null && nearBySeparator != null) {
                                    int visibility = View.GONE;
                                    // The nearby entry and its separator are shown only for a
                                    // Boolean true payload.
                                    if (progress[1] != null && progress[1] instanceof Boolean
                                            && ((Boolean) progress[1]).booleanValue()) {
                                        visibility = View.VISIBLE;
                                    }
                                    nearByContainer.setVisibility(visibility);
                                    nearBySeparator.setVisibility(visibility);
                                }
                                break;
                            case 115:
                                try {
                                    if (!isViewDestroyed() && contactInfoView != null && contactInfoContainer != null) {
                                        Object address = progress[1];
                                        // Non-Spanned payloads show an empty string; visibility
                                        // depends on the payload's trimmed text, so a blank String
                                        // hides the block.
                                        contactInfoView.setText(address != null && address instanceof Spanned
                                                ? (Spanned) address : "");
                                        boolean hasAddress = address != null && address.toString().trim()
                                                .length() > 0;
                                        contactInfoContainer.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
                                        contactInfoView.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
                                    }
                                } catch (Exception e) {
                                    // Nothing to do.
                                }
                        }
                    } catch (Exception e) {
                        // An unparsable key or any other handler error is logged and that update
                        // is dropped.
                        AppUtils.logException(e, false);
                    }
                }
            }
        }.execute();
    }
}
