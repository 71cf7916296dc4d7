/*
 * Builds a five-tab bottom bar (guide, my trip, map, share, more) from one layout and sends each
 * tap to a GuideNavigator screen. Every click handler first calls highlightTab with its row id, so
 * the tapped tab is coloured before navigation starts. The three colours are read in onCreate and
 * the fifteen view references are filled in onCreateView, so highlightTab needs both to have run.
 * In placeholder mode the fragment shows an empty LinearLayout, wires nothing, and highlightTab
 * does nothing. Stored preferences decide where the guide and my-trip tabs lead.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.session.AppState;
import com.velbevik.session.PoiScreenTracker;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.browse.GuideBrowserCheckInListActivityNew;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserPassActivity;
import com.velbevik.view.poi.GuideHtmlPoiTripActivity;
import com.reor_global.barbados.guide.R;

public class ToolBarFragment extends BaseMtripFragment {

    /**
     * One icon text view per tab, recoloured together with its label by highlightTab.
     */
    private TextView guideIconView;
    private TextView myTripIconView;
    private TextView mapIconView;

    private TextView shareIconView;
    private TextView moreIconView;

    /**
     * Resolved once in onCreate. selectedBackgroundColor fills the chosen row, and the two text
     * colours go to labels and icons.
     */
    private int normalTextColor;
    private int selectedTextColor;
    private int selectedBackgroundColor;

    /**
     * When true, onCreate skips the colour lookups and highlightTab returns at once, so the unset
     * colours and null views are never touched.
     */
    private boolean placeholderMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppContext();
        // The colours are resolved from resources through AppUtils.getColor only for the real bar.
        if (!placeholderMode) {
            selectedBackgroundColor = AppUtils.getColor(getAppContext(), R.color.bottomBarSelectedColor);
            selectedTextColor = AppUtils.getColor(getAppContext(), R.color.bottomBarItemSelectedColor);
            normalTextColor = AppUtils.getColor(getAppContext(), R.color.bottomBarTextIconColor);
        }
    }
    /**
     * Per-tab label views, set in onCreateView and cleared in onDestroy.
     */
    private TextView guideLabel;
    private TextView myTripLabel;
    private TextView mapLabel;
    private TextView shareLabel;
    private TextView moreLabel;
    /**
     * Clickable row containers. Their resource ids also serve as the tab keys passed to
     * highlightTab.
     */
    private View guideRow;
    private View myTripRow;
    private View mapRow;
    private View shareRow;
    private View moreRow;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the view references lets the inflated hierarchy be released. After this,
        // highlightTab must not run, since it would dereference these nulls.
        guideRow = null;
        myTripRow = null;
        mapRow = null;
        shareRow = null;
        moreRow = null;

        guideLabel = null;
        myTripLabel = null;
        mapLabel = null;
        shareLabel = null;
        moreLabel = null;

        guideIconView = null;
        myTripIconView = null;
        mapIconView = null;
        shareIconView = null;
        moreIconView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The placeholder has no listeners and leaves every view field null.
        if (placeholderMode) {
            return new LinearLayout(getContext());
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.toolbar_guide_mtrip, container, false);

        // Each id must exist in toolbar_guide_mtrip. A missing one leaves a null field, and
        // setting its listener below throws.
        guideRow = view.findViewById(R.id.guideRL);
        myTripRow = view.findViewById(R.id.myTripRL);
        mapRow = view.findViewById(R.id.mapRL);
        shareRow = view.findViewById(R.id.shareRL);
        moreRow = view.findViewById(R.id.moreRL);

        // These are cast to TextView, so the layout must declare them as TextView or a subclass.
        guideLabel = (TextView) view.findViewById(R.id.guideTB);
        myTripLabel = (TextView) view.findViewById(R.id.myTripTB);
        mapLabel = (TextView) view.findViewById(R.id.mapTB);
        shareLabel = (TextView) view.findViewById(R.id.shareTB);
        moreLabel = (TextView) view.findViewById(R.id.moreTB);

        guideIconView = (TextView) view.findViewById(R.id.guideIcon);
        myTripIconView = (TextView) view.findViewById(R.id.myTripIcon);
        mapIconView = (TextView) view.findViewById(R.id.mapIcon);
        shareIconView = (TextView) view.findViewById(R.id.shareIcon);
        moreIconView = (TextView) view.findViewById(R.id.moreIcon);

        // Guide tab priority: first a search opened from the street map, then a pending PoiScreenTracker
        // targetClass while verbose debug is on, then the last browser subject, else the guide
        // home.
        guideRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(R.id.guideRL);

                final Activity activity = getActivity();

                // The stored scroll state is cleared on every guide tap, whichever branch follows.
                prefs.remove("KY_KEY_SCROLL_STATE");
                if (prefs.getBoolean("is_street_map_open_in_search", false)) {
                    GuideNavigator.getInstance().openSearchPoi(activity);
                } else if (PoiScreenTracker.getInstance().targetClass != null && AppPreferences.isDebugVerbose(activity.getApplicationContext())) {
                    // Turning verbose debug off here and clearing targetClass below make this
                    // branch run only once per stored target.
                    AppPreferences.setDebugVerbose(activity.getApplicationContext(), false);
                    // A stored GuideHtmlPoiBrowserPassActivity target is reopened as
                    // GuideHtmlPoiBrowserActivity, and any other class is opened as stored.
                    if (PoiScreenTracker.getInstance().targetClass == GuideHtmlPoiBrowserPassActivity.class) {
                        GuideNavigator.getInstance().openHtmlPoi(activity, GuideHtmlPoiBrowserActivity.class);
                    } else {
                        GuideNavigator.getInstance().openHtmlPoi(activity, PoiScreenTracker.getInstance().targetClass);
                    }
                    PoiScreenTracker.getInstance().targetClass = null;
                } else {
                    // Without the is_browser_open flag, the code goes straight to openGuide.
                    if (prefs.getBoolean("is_browser_open", false)) {
                        // SessionUtils is initialised before getKeySuffix is read, since the
                        // suffix is part of the subject key.
                        SessionUtils.init(getAppContext());
                        // Key is the list's: "KY_CURRENT_SUBJECT_" + list key class name + "_" + suffix. Only a
                        // stored subject above 0 restores the list; otherwise it falls through to
                        // openGuide.
                        if (prefs.getInt("KY_CURRENT_SUBJECT_" + GuideBrowserCheckInListActivityNew.class.getName() + "_" + SessionUtils.getKeySuffix()) > 0) {
                            // restore last browser state
                            SessionUtils.init(getAppContext());
                            // The subject id is read again with the same key and passed on with
                            // the shared accommodationType.
                            GuideNavigator.getInstance().openBrowserList(activity, true, AppState.getInstance().accommodationType, prefs.getInt("KY_CURRENT_SUBJECT_" + GuideBrowserCheckInListActivityNew.class.getName() + "_" + SessionUtils.getKeySuffix()), -1);
                            // Returning here keeps openGuide from also running.
                            return;
                        }
                    }
                    // Reached when no browser flag is set or no stored subject above 0 was found.
                    GuideNavigator.getInstance().openGuide(activity);
                }
            }
        });
        myTripRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(R.id.myTripRL);

                FragmentActivity f = getActivity();
                // When KY_IS_DETAIL_VIEW_OPEN is true, the trip detail page is reopened. Otherwise
                // trip data is loaded from the host's database.
                if (prefs.getBoolean("KY_IS_DETAIL_VIEW_OPEN") == true) {
                    GuideNavigator.getInstance().openHtmlPoi(f, GuideHtmlPoiTripActivity.class);
                } else {
                    // The cast requires the host activity to be an AbstractMtripActivity, and any
                    // other host throws ClassCastException.
                    GuideNavigator.getInstance().loadDataAsync(f, ((AbstractMtripActivity) getActivity()).getDatabase());
                }

            }
        });
        mapRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(R.id.mapRL);

                // The map tab reads no preferences and always opens the exploration screen.
                GuideNavigator.getInstance().openExploration(getActivity());
            }
        });
        shareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(R.id.shareRL);

                // The share tab opens a trip journal entry without reading any stored state.
                GuideNavigator.getInstance().openTripJournalEntry(getActivity());

            }
        });
        moreRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(R.id.moreRL);
                // The more tab opens the more panel directly.
                GuideNavigator.getInstance().openMorePanel(getActivity());
            }
        });

        return view;
    }

    /**
     * Gives exactly one tab the selected look and the other four the normal look, keyed by row id.
     * For example, highlightTab(R.id.mapRL) gives mapRow selectedBackgroundColor and the map label
     * and icon selectedTextColor, while the other four rows turn transparent with normalTextColor
     * text. An id outside the five rows falls to default and leaves the current colours in place.
     */
    public final void highlightTab(int tab) {
        if (placeholderMode) {
            return;
        }
        switch (tab) {
            // Switching on R.id values needs them to be compile-time constants.
            case R.id.guideRL:
                guideRow.setBackgroundColor(selectedBackgroundColor);
                myTripRow.setBackgroundColor(Color.TRANSPARENT);
                mapRow.setBackgroundColor(Color.TRANSPARENT);
                shareRow.setBackgroundColor(Color.TRANSPARENT);
                moreRow.setBackgroundColor(Color.TRANSPARENT);
                guideLabel.setTextColor(selectedTextColor);
                myTripLabel.setTextColor(normalTextColor);
                mapLabel.setTextColor(normalTextColor);
                shareLabel.setTextColor(normalTextColor);
                moreLabel.setTextColor(normalTextColor);
                guideIconView.setTextColor(selectedTextColor);
                myTripIconView.setTextColor(normalTextColor);
                mapIconView.setTextColor(normalTextColor);
                shareIconView.setTextColor(normalTextColor);
                moreIconView.setTextColor(normalTextColor);
                break;
            case R.id.myTripRL:
                guideRow.setBackgroundColor(Color.TRANSPARENT);
                myTripRow.setBackgroundColor(selectedBackgroundColor);
                mapRow.setBackgroundColor(Color.TRANSPARENT);
                shareRow.setBackgroundColor(Color.TRANSPARENT);
                moreRow.setBackgroundColor(Color.TRANSPARENT);
                guideLabel.setTextColor(normalTextColor);
                myTripLabel.setTextColor(selectedTextColor);
                mapLabel.setTextColor(normalTextColor);
                shareLabel.setTextColor(normalTextColor);
                moreLabel.setTextColor(normalTextColor);
                guideIconView.setTextColor(normalTextColor);
                myTripIconView.setTextColor(selectedTextColor);
                mapIconView.setTextColor(normalTextColor);
                shareIconView.setTextColor(normalTextColor);
                moreIconView.setTextColor(normalTextColor);
                break;
            case R.id.mapRL:
                guideRow.setBackgroundColor(Color.TRANSPARENT);
                myTripRow.setBackgroundColor(Color.TRANSPARENT);
                mapRow.setBackgroundColor(selectedBackgroundColor);
                shareRow.setBackgroundColor(Color.TRANSPARENT);
                moreRow.setBackgroundColor(Color.TRANSPARENT);
                guideLabel.setTextColor(normalTextColor);
                myTripLabel.setTextColor(normalTextColor);
                mapLabel.setTextColor(selectedTextColor);
                shareLabel.setTextColor(normalTextColor);
                moreLabel.setTextColor(normalTextColor);
                guideIconView.setTextColor(normalTextColor);
                myTripIconView.setTextColor(normalTextColor);
                mapIconView.setTextColor(selectedTextColor);
                shareIconView.setTextColor(normalTextColor);
                moreIconView.setTextColor(normalTextColor);
                break;
            case R.id.shareRL:
                guideRow.setBackgroundColor(Color.TRANSPARENT);
                myTripRow.setBackgroundColor(Color.TRANSPARENT);
                mapRow.setBackgroundColor(Color.TRANSPARENT);
                shareRow.setBackgroundColor(selectedBackgroundColor);
                moreRow.setBackgroundColor(Color.TRANSPARENT);
                guideLabel.setTextColor(normalTextColor);
                myTripLabel.setTextColor(normalTextColor);
                mapLabel.setTextColor(normalTextColor);
                shareLabel.setTextColor(selectedTextColor);
                moreLabel.setTextColor(normalTextColor);
                guideIconView.setTextColor(normalTextColor);
                myTripIconView.setTextColor(normalTextColor);
                mapIconView.setTextColor(normalTextColor);
                shareIconView.setTextColor(selectedTextColor);
                moreIconView.setTextColor(normalTextColor);
                break;
            case R.id.moreRL:
                guideRow.setBackgroundColor(Color.TRANSPARENT);
                myTripRow.setBackgroundColor(Color.TRANSPARENT);
                mapRow.setBackgroundColor(Color.TRANSPARENT);
                shareRow.setBackgroundColor(Color.TRANSPARENT);
                moreRow.setBackgroundColor(selectedBackgroundColor);

                guideLabel.setTextColor(normalTextColor);
                myTripLabel.setTextColor(normalTextColor);
                mapLabel.setTextColor(normalTextColor);
                shareLabel.setTextColor(normalTextColor);
                moreLabel.setTextColor(selectedTextColor);

                guideIconView.setTextColor(normalTextColor);
                myTripIconView.setTextColor(normalTextColor);
                mapIconView.setTextColor(normalTextColor);
                shareIconView.setTextColor(normalTextColor);
                moreIconView.setTextColor(selectedTextColor);
                break;

            default:
                break;
        }

    }

}
