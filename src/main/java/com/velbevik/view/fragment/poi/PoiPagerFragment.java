/*
 * Hosts a swipeable pager of POI detail pages over a cursor, with a banner and share, postcard,
 * back and Facebook buttons whose colours fade with scrolling. onViewCreated caches the colour
 * channels and views, starts the cursor load and registers the page listener; updateBarColors then
 * reads those cached channels, so it must run after view creation. The current page index and POI
 * id are stored in preferences under keys built from the page class name and a session suffix.
 * Activity results are either handled here or forwarded to the visible page, and onDestroy
 * releases the adapter and clears the view fields.
 */
package com.velbevik.view.fragment.poi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.filter.FilterManager;
import com.velbevik.enums.RouteType;
import com.velbevik.model.DayPlan;
import com.velbevik.task.PhotoImportTask;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.FragmentCallback;
import com.velbevik.view.component.ComponentListener;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.StateKeys;
import com.velbevik.view.poi.PoiActionListener;
import com.reor_global.barbados.guide.R;

public abstract class PoiPagerFragment extends BaseFragment implements View.OnClickListener, FragmentCallback, ComponentListener, StateKeys {

    /**
     * -1 means no subject chosen; saveSelectionState then falls back to the stored value, and the
     * per-subject keys embed "-1".
     */
    protected int currentSubjectId = -1;

    ViewPager viewPager;
    PoiPagerAdapter pagerAdapter;


    TextView shareButton;
    TextView postcardButton;
    TextView backButton;
    TextView facebookButton;
    View waitingView;
    View bannerView;

    int pressedColor;
    int disabledColor;
    int extraIntTwo;
    int extraIntOne;
    /** Off while the pager rests on a page, on while it is dragged or settles. */
    boolean optionsEnabled;
    int topBarRed;
    int topBarGreen;
    int topBarBlue;
    int iconRed;
    int iconGreen;
    int iconBlue;
    int shadowRed;
    int shadowGreen;
    int shadowBlue;

    // pressed, disabled, default
    int[][] buttonStates = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { -android.R.attr.state_enabled }, new int[] {} };
    boolean firstLoad = true;
    private DayPlan model;

    /**
     * Fades the banner in and the buttons out according to the scroll offset.
     */
    void updateBarColors(final int scroll) {
        // onDestroy nulls the views and buttonStates, so this check turns late scroll callbacks
        // into no-ops.
        if (!isViewDestroyed() && shareButton != null && postcardButton != null && backButton != null && buttonStates != null && bannerView != null
                && facebookButton != null) {
            // With a 50px postcard button, range is 200: the banner is fully opaque from scroll
            // 200, and the button fade uses half of it, 100.
            final int range = postcardButton.getHeight() * 4;
            final int bannerAlpha = Math.max(0, Math.min(255, (int) ((float) Math.min(scroll, range) / range * 255.0F)));
            // Scroll is clamped to at least 60, so at scroll 0 ratio is 0.6, giving buttonAlpha
            // and textAlpha 102 instead of 255.
            final float ratio = (float) Math.min(Math.max(scroll, 60), range / 2) / (range / 2);
            final int buttonAlpha = Math.max(0, Math.min(127, 255 - (int) (ratio * 255.0F)));
            final int textAlpha = Math.max(0, Math.min(255, 255 - (int) (ratio * 255.0F)));
            bannerView.setBackgroundColor(Color.argb(bannerAlpha, topBarRed, topBarGreen, topBarBlue));
            final ColorStateList colorStateList;
            // Below half opacity the text stays white, fading with scroll to a floor of 35; e.g.
            // scroll 100 with range 200 gives bannerAlpha 127, which already takes the icon
            // branch.
            if (bannerAlpha < 127) {
                colorStateList = new ColorStateList(buttonStates, new int[] { pressedColor, disabledColor, Color.argb(Math.max(35, textAlpha), 255, 255, 255) });
            } else {
                // Mirrors the fade from the far end: at scroll 200, range 200, range-scroll is
                // raised to 60, 60/100*255 is 153, so iconAlpha is 102; at scroll 100 it drops to
                // 0 and the floor of 30 applies.
                final int iconAlpha = 255 - Math.max(0,
                        Math.min(255, (int) ((float) Math.min(Math.max(range - scroll, 60), range / 2) / (range / 2) * 255.0F)));
                colorStateList = new ColorStateList(buttonStates, new int[] { pressedColor, disabledColor, Color.argb(Math.max(30, iconAlpha), iconRed, iconGreen, iconBlue) });
            }
            facebookButton.setTextColor(colorStateList);
            shareButton.setTextColor(colorStateList);
            postcardButton.setTextColor(colorStateList);
            backButton.setTextColor(colorStateList);
            facebookButton.setBackgroundColor(Color.argb(buttonAlpha, shadowRed, shadowGreen, shadowBlue));
            shareButton.setBackgroundColor(Color.argb(buttonAlpha, shadowRed, shadowGreen, shadowBlue));
            postcardButton.setBackgroundColor(Color.argb(buttonAlpha, shadowRed, shadowGreen, shadowBlue));
            backButton.setBackgroundColor(Color.argb(buttonAlpha, shadowRed, shadowGreen, shadowBlue));
        }
    }

    /**
     * Relies on the adapter having created the fragment for the current item; getPage casts
     * whatever the adapter returns to PoiActionListener.
     */
    private synchronized PoiActionListener getCurrentPage() {
        return getPage(viewPager.getCurrentItem());
    }

    public final synchronized PoiActionListener getPage(int position) {
        return (PoiActionListener) pagerAdapter.getFragment(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field and the pager's own adapter are both released, since either reference may be
        // set when the other is not.
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }

        if (viewPager != null) {
            PoiPagerAdapter adapter = (PoiPagerAdapter) viewPager.getAdapter();

            if (adapter != null) {
                adapter.release();
            }
        }

        viewPager = null;
        model = null;
        waitingView = null;
        shareButton = null;
        backButton = null;
        facebookButton = null;
        postcardButton = null;
        bannerView = null;
        buttonStates = null;
    }

    protected static Object getNothing() {
        return null;
    }

    /**
     * Loaded lazily on first call and cached until setModel or onDestroy replaces or clears it.
     */
    public final DayPlan getModel() {
        if (model == null) {
            model = getModelProvider().getDayPlan(false);
        }
        return model;
    }

    public final void setModel(final DayPlan model) {
        this.model = model;
    }

    protected final void saveSelectionState() {
        try {
            // Falls back to the id stored under the getFormat key when none is set in memory.
            if (currentSubjectId == -1) {
                currentSubjectId = preferences.getInt(getFormat());
            }

            // When still no subject is known, the stored pager, search, selection and detail-view
            // keys are removed, screen states and the active filter are reset, and the guide is
            // opened again.
            if (currentSubjectId == -1) {
                AppUtils.doNothingI();
                // no subject selected: drop the stored pager state
                preferences.remove(new String[] { getFormat(), getBaseUrl(), "is_search_open_" + getPageClass().getName() + "_" + getKeySuffix(), getMessKey(), getFormat(),
                        getHash(), getGuideName(), getFileName(), "current_selection_" + getPageClass().getName() + "_" + getKeySuffix(),
                        "KY_IS_DETAIL_VIEW_OPEN" });

                preferences.resetScreenStates();
                FilterManager.getInstance().activeFilter = null;
                GuideNavigator.getInstance().openGuide(getActivity());
            }
        } catch (final Exception e) {
            // Any failure is logged and not rethrown, so callers see no error.
            AppUtils.logException(e, false);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Only successful results are handled here; cancelled or failed ones go straight to
            // the current page.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                case 81:
                case 83:
                case 248:
                    // The target POI id is read from preferences, so it must be stored before the
                    // picker activity is launched.
                    final int poiId = preferences.getInt("HK_CURRENT_POI_ID_FOR_SUGGESSTED");
                    new PhotoImportTask(requestCode, (AbstractMtripActivity) getActivity()).execute(data.getData(), Integer.valueOf(poiId));
                    return;
                case 923:
                    if (data != null) {
                        // -500.0 is the value used when a coordinate extra is missing.
                        final org.mapsforge.a.a.a_2 start = new org.mapsforge.a.a.a_2(data.getDoubleExtra("start_lat", -500.0), data.getDoubleExtra("start_lon", -500.0));
                        GuideNavigator.getInstance().saveLocationAndOpenMap(AppPreferences.getEndPoiId(getAppContext()), start, RouteType.ROUTAGE, (AbstractMtripActivity) getActivity());
                    }
                    return;
                default:
                    break;
                }
            }

            // otherwise route activities results to child fragment
            final Fragment currentFragment = (Fragment) getCurrentPage();
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (final Exception e_1) {
            AppUtils.logException(e_1, false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_html_poi_pager_activity, container, false);
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        bannerView = v.findViewById(R.id.bannerPoiViewFL);
        bannerView.setOnTouchListener(new TouchBlocker(this));
        bannerView.setBackgroundColor(0);
        int argb = AppUtils.getColor(getAppContext(), R.color.TGTopBarBkgColor);
        // Splits the packed ARGB colour into channels so updateBarColors can rebuild it with a
        // varying alpha; e.g. 0xFF336699 gives red 0x33, green 0x66, blue 0x99.
        topBarRed = (argb >> 16) & 0xFF;
        topBarGreen = (argb >> 8) & 0xFF;
        topBarBlue = (argb >> 0) & 0xFF;

        argb = AppUtils.getColor(getAppContext(), R.color.darkGreyColor_shadow);
        shadowRed = (argb >> 16) & 0xFF;
        shadowGreen = (argb >> 8) & 0xFF;
        shadowBlue = (argb >> 0) & 0xFF;

        argb = AppUtils.getColor(getAppContext(), R.color.bottomBarTextIconColor);
        iconRed = (argb >> 16) & 0xFF;
        iconGreen = (argb >> 8) & 0xFF;
        iconBlue = (argb >> 0) & 0xFF;

        pressedColor = AppUtils.getColor(getAppContext(), R.color.bottomBarTextIconColor_pressed);
        disabledColor = AppUtils.getColor(getAppContext(), R.color.ultraLightGreyColor);

        waitingView = v.findViewById(R.id.waitingV);
        if (waitingView != null) {
            // The waiting view starts visible; onDestroyView hides it.
            waitingView.setVisibility(View.VISIBLE);
        }

        viewPager = (ViewPager) v.findViewById(R.id.pager);

        facebookButton = (TextView) v.findViewById(R.id.shareFacebookBtn);
        facebookButton.setOnClickListener(this);

        shareButton = (TextView) v.findViewById(R.id.shareBtn2);
        shareButton.setOnClickListener(this);

        postcardButton = (TextView) v.findViewById(R.id.postcardBtn2);

        backButton = (TextView) v.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new DismissClickListener(this));

        // 127 matches the upper cap buttonAlpha has in updateBarColors.
        final int alpha = Math.abs(127);
        facebookButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));

        shareButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
        postcardButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
        backButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));

        // -1 is opaque white in ARGB, the same text colour updateBarColors uses below half banner
        // opacity.
        final ColorStateList colorStateList = new ColorStateList(buttonStates, new int[] { pressedColor, disabledColor, -1 });

        facebookButton.setTextColor(colorStateList);
        shareButton.setTextColor(colorStateList);
        postcardButton.setTextColor(colorStateList);
        backButton.setTextColor(colorStateList);

        postcardButton.setOnClickListener(this);

        final Void[] params = new Void[0];
        // Cursor loading is handed to LoadCursorTask with this fragment, so the pager does not
        // have a cursor right after this method returns.
        new LoadCursorTask(this).execute(params);

        final PageScrollListener pageListener = new PageScrollListener(this);
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
    }

    /**
     * Initialises the key suffix for the current context and returns it.
     */
    private String getKeySuffix() {
        // Re-initialises SessionUtils on every key build so the suffix reflects the current app
        // context.
        SessionUtils.init(getAppContext());
        return String.valueOf(SessionUtils.getSuffix());
    }

    @Override
    public final String getFormat() {
        // Example: page class com.x.Foo with suffix 3 gives "KY_CURRENT_SUBJECT_com.x.Foo_3";
        // every key getter below follows this class-name-plus-suffix pattern.
        return "KY_CURRENT_SUBJECT_" + getPageClass().getName() + "_" + getKeySuffix();
    }

    @Override
    public final String getBaseUrl() {
        return "KY_MAP_MODE_" + getPageClass().getName() + "_" + getKeySuffix();
    }

    public final String getMessKey() {
        return "mess_" + getPageClass().getName() + "_" + getKeySuffix();
    }

    public final String getNewStartDateKey() {
        // Includes currentSubjectId, so this key changes whenever the subject changes, as do
        // getNewEndDateKey, getCountry, getGuideId and getEmail.
        return "optComp_new_startdate_" + getPageClass().getName() + "_" + currentSubjectId + "_" + getKeySuffix();
    }

    public final String getNewEndDateKey() {
        return "optComp_new_enddate_" + getPageClass().getName() + "_" + currentSubjectId + "_" + getKeySuffix();
    }

    @Override
    public final String getCountry() {
        return "optComp_new_" + getPageClass().getName() + "_" + currentSubjectId + "_" + getKeySuffix();
    }

    @Override
    public final String getGuideId() {
        return "current_category_key_" + getPageClass().getName() + "_" + currentSubjectId + "_" + getKeySuffix();
    }

    @Override
    public final String getFileName() {
        return "id_poi_key_of_br_" + getPageClass().getName() + "_" + getKeySuffix();
    }

    @Override
    public final String getGuideName() {
        return "CURRENT_POSITION_POI_" + getPageClass().getName() + "_" + getKeySuffix();
    }

    @Override
    public final String getHash() {
        return "KY_HAS_VIEW_PAGER_" + getPageClass().getName() + "_" + getKeySuffix();
    }

    public final String getTagKey() {
        return "KY_KEY_TAG_" + getPageClass().getName() + "_" + getKeySuffix();
    }

    @Override
    public final String getEmail() {
        return "current_municipality_key_" + getPageClass().getName() + "_" + currentSubjectId + "_" + getKeySuffix();
    }

    /**
     * Stores the POI shown at the given page and loads its data when it has an mTrip id.
     */
    void selectPosition(final int position) {
        AppUtils.doNothingI();
        // Moves the adapter's own cursor, so it is left positioned at this page after the call.
        final Cursor cursor = pagerAdapter.getCursor();
        cursor.moveToPosition(position);
        // Column 0 holds the POI id, the same column PoiPagerAdapter uses to build each detail
        // fragment.
        final int poiId = cursor.getInt(0);
        // The POI id and the page index are stored before any sync starts, so both are saved even
        // when the id is not positive.
        preferences.putInt(getFileName(), poiId);
        preferences.putInt(getGuideName(), position);
        if (poiId > 0) {
            try {
                // getColumnIndex returns -1 when the column is absent; the resulting error is
                // caught and logged rather than ending the selection.
                if (cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP")) > 0) {
                    new SyncTripTask(this, poiId).execute(new Void[0]);
                }
            } catch (final Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    /**
     * Its class name is part of every preference key, keeping each subclass's stored state
     * separate.
     */
    protected abstract Class<?> getPageClass();

    public abstract CursorSource getDataSource();

}
