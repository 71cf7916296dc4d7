/*
 * Shows a horizontal bar of subject chips above a ViewPager of pages, with the subjects fetched
 * off the main thread through the subclass's loadSubjects. onSetup sets the layout and calls
 * loadGuide. loadGuide wires the map button and starts an AsyncTask. If the result is null, its
 * onPostExecute clears the saved keys and reopens the guide. Otherwise it builds the pager adapter
 * and the chips, and adds a page listener that keeps the chip highlight and bar scroll in step
 * with the page. The page position, selected poi and selection are kept in settings under keys
 * built from the runtime class name and session id, which onPause writes and
 * onLocationCheckRequired clears.
 */
package com.velbevik.view;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.TripItem;
import com.velbevik.osm.views.balloon.MapIntentFactory;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.BasePoiListFragment;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Locale;

public abstract class AbstractGuideAroundActivity extends AbstractFacebookActivity  implements PageUrlSource{
	/**
	 * Created lazily on the first chip in showSubjects, then reused for every later chip, and
	 * dropped in onDestroy.
	 */
	private LayoutInflater inflater;

    @Override
    protected void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        // The layout must be set before loadGuide, because loadGuide finds the bar, scroll view,
        // pager and map button by id.
        setContentView(R.layout.guide_near_by_activity);
        // When a subclass returns false, nothing is built here, and loadGuide has to be called
        // later for the bar and pager to appear.
        if(shouldLoadSubjects()){
            loadGuide();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        inflater = null;
        // Nulling subjectsList also makes a load task that finishes after destroy return early in
        // onPostExecute.
        if(subjectsList!=null){
            subjectsList.removeAllViews();
        }
        subjectsList = null;
        subjectScroll=null;

    }

    @Override
    public void onLocationResult(int requestCode, int resultCode, Location location) {

    }
    /**
     * Will try to load subjects on onCreate.
     */
    public  boolean shouldLoadSubjects(){
        return true;
    }


	/**
	 * loaded becomes true only after a non-null result is applied while the activity is not
	 * finishing. A second call made while the first task is still running starts another task.
	 */
	protected  final synchronized void  loadGuide() {
        if(loaded)return;
        getDatabase();

        subjectsList = (ViewGroup) findViewById(R.id.icon_subjects_list);
        subjectScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        final Context context = getApplicationContext();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        final View mapBtn = findViewById(R.id.mapBtn);
        // Only the button is hidden; its click listener is still set below.
        if (SessionUtils.isMapDisabled(context)) {
            mapBtn.setVisibility(View.GONE);
        }

        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // The map opens only for a current page whose poiId is above 0. onBrowseClicked
                // runs on every click, whether or not a map was started.
                if (pagerAdapter != null && viewPager != null && settings != null) {
                    TripItem it = pagerAdapter.getItemAt(viewPager.getCurrentItem());

                    if (it != null) {
                        int poi = it.poiId;
                        if(poi>0)
                        startActivity(
                            MapIntentFactory.create(poi));
                    }

                }

                onBrowseClicked();

            }
        });
        // Kept so the nested anonymous classes can reach the activity, where a bare this would
        // mean the inner object.
        final AbstractGuideAroundActivity instance = this;
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                // Runs on a worker thread, so loadSubjects must not touch views.
                return loadSubjectsInBackground();
            }
            @Override
            protected final void onPostExecute(Object result) {
                ArrayList<TripItem> subjects = (ArrayList<TripItem>) result;
                super.onPostExecute(subjects);

                // subjectsList is null after onDestroy, so a late result for a destroyed or
                // finishing activity changes nothing.
                if (isFinishing() || subjectsList == null) {
                    return;
                }

                // A null result comes from loadSubjects returning null or from an exception in the
                // background step. The saved position and selection keys are cleared so the next
                // start does not restore stale values.
                if (subjects == null) {
                    settings.removeKey(getSelectionKey());
                    settings.removeKey(getGuideName());
                    settings.removeKey(getFormat());
                    settings.removeKey(getFileName());
                    if( AbstractGuideAroundActivity.this instanceof GuideAroundMeActivity){
                        MtripUtils.showMessage(instance, R.string.There_are_no_places_around_your_current_location__);
                    }

                    GuideNavigator.getInstance().openGuide(instance);

                } else {
                    // The position saved by onPageSelected under the getGuideName key is read back
                    // here.
                    int initialPageUsed =	settings.getInt(
                            getGuideName());
                    pagerAdapter = new GuideAroundPagerAdapter(instance,getSupportFragmentManager(), subjects);
                    viewPager.setAdapter(pagerAdapter);
                    initialPage = initialPageUsed;

                    // The initial chip highlight comes from showSubjects (i == initialPageUsed).
                    // The page listener is only added after setCurrentItem, so it does not run for
                    // this first selection.
                    showSubjects(subjects,initialPageUsed);
                    viewPager.setCurrentItem(initialPageUsed);
                    scrollBusy = false;

                    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                        @Override
                        public final void onPageScrolled(int myInitialPage, float positionOffset, int positionOffsetPixels) {

                            // Both branches apply the same rule: past 5% offset the next page
                            // counts as current, otherwise the left page does. For example,
                            // position 2 at offset 0.3 gives currentPage 3, and at offset 0.02 it
                            // gives 2.
                            if (myInitialPage == initialPage) {
                                if (positionOffset > .05) {
                                    if (myInitialPage + 1 != currentPage) {
                                        currentPage = myInitialPage + 1;
                                    }
                                } else {
                                    if (myInitialPage != currentPage) {
                                        currentPage = myInitialPage;
                                    }
                                }
                            }else {
                                if (positionOffset > .05) {
                                    if (myInitialPage + 1 != currentPage) {
                                        currentPage = myInitialPage + 1;
                                    }
                                } else {
                                    if (myInitialPage != currentPage) {
                                        currentPage = myInitialPage;
                                    }

                                }
                            }


                        }

                        // timeLimit is the selected position and is stored below. The chip whose
                        // Subject tag equals the current item's poiId gets its stored sortOrder
                        // colour, the others turn light grey, and the bar scrolls to the matching
                        // chip.
                        @Override
                        public final void onPageSelected(int timeLimit) {

                            boolean contained = false;

                            TripItem item =instance.pagerAdapter.getItemAt(viewPager.getCurrentItem());
                            if( item!=null ) {
                                int poi =item.poiId;
                                // A poi of -1 skips only the chip update. The poi and the position
                                // are still stored below.
                                if(poi != -1)
                                if (!isFinishing()) {

                                    int childCount = subjectsList.getChildCount();


                                    for (int s = 0; s < childCount; s++) {
                                        View v = subjectsList.getChildAt(s);
                                        if (v instanceof TextView) {
                                            TextView subjectView = (TextView) v;

                                            // Relies on every TextView child carrying both Integer
                                            // tags that showSubjects sets.
                                            boolean tagInt = ((Integer) subjectView.getTag(R.string.Subject)).intValue() == poi;
                                            // Once any chip has matched, contained stays true for
                                            // the rest of the loop.
                                            contained = contained ? contained : tagInt;

                                            subjectView.setBackgroundColor(tagInt ? ((Integer) subjectView.getTag(R.string.hack_tag_sticky)).intValue()
                                                    : AppUtils.getColor(getApplicationContext(), R.color.TGUltraLightGreyColor));

                                            if (tagInt) {

                                                // Scroll offset is this chip's left edge within
                                                // the bar, so margins and chip widths count.
                                                subjectScroll.scrollTo(subjectView.getLeft(), subjectScroll.getScrollY());


                                            }
                                        }
                                    }
                                    // When no chip matches, the first chip is coloured as selected
                                    // and the bar returns to its start.
                                    if (!contained && childCount > 0) {
                                        TextView v = ((TextView) subjectsList.getChildAt(0));//reset
                                        v.setBackgroundColor(((Integer) v.getTag(R.string.hack_tag_sticky)).intValue());

                                        subjectScroll.scrollTo(0, subjectScroll.getScrollY());




                                    }
                                }


                                // The current poi and the page position persist under
                                // session-scoped keys; the position is the value read back on the
                                // next load.
                                settings.putInt(getFormat(),poi);
                            }
                            settings.putInt(getGuideName(), timeLimit);
                        }

                        @Override
                        public final void onPageScrollStateChanged(int state) {
                            new StringBuilder().append(state).append("  <state ");
                            AppUtils.trace();
                            // scrollBusy is true while the pager is dragging or settling, and
                            // false once it is idle.
                            scrollBusy = state == ViewPager.SCROLL_STATE_IDLE ? false : true;

                        }
                    };
                    viewPager.removeOnPageChangeListener(pageChangeListener);
                    viewPager.addOnPageChangeListener(pageChangeListener);



                    // If the activity is finishing, loaded stays false, so a later loadGuide would
                    // run the load again.
                    if (!isFinishing()) {
                        loaded = true;
                    }
                }
            }
            private final ArrayList<TripItem> loadSubjectsInBackground() {
                new DebugLog("isValidSubject");
                // Only an exception from canLoadSubjects or loadSubjects produces the null result
                // handled in onPostExecute.
                try {
                    canLoadSubjects();
                    return loadSubjects();
                } catch (Exception ef) {
                    AppUtils.logException(ef, false);
                }
                return null;
            }
            @Override
            protected final void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected final void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);

                if (values != null) {
                    if (values.length < 2) {
                        return;
                    }

                    if (values[0] != null) {
                        try {
                            Integer.valueOf(values[0].toString()).intValue();
                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                    }
                }

            }
        }
                .execute(new Void[0]);

    }

    /**
     * Called in the background before the subjects are loaded.
     */
    protected boolean canLoadSubjects(){
        return true;
    }
    /**
     * Each key getter joins a prefix, the runtime class name and the session id, so subclasses and
     * sessions keep separate values. For example, with session id S, GuideAroundMeActivity's
     * getGuideName is "CURRENT_POSITION_POI_com.velbevik.view.GuideAroundMeActivity_S".
     * SessionUtils.init runs before each getSessionId.
     */
    @Override
    public final String getFormat() {
        String name = this.getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getBaseUrl() {
        String name = this.getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "KY_MAP_MODE_" + name + "_" + SessionUtils.getSessionId();
    }
    @Override
    public final String getCountry() {
        return null;
    }
    @Override
    public final String getGuideId() {
        String name = this.getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "current_category_key_" + name + "_" + SessionUtils.getSessionId();
    }
    @Override
    public final String getEmail() {
        String name = this.getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "current_municipality_key_" + name + "_" + SessionUtils.getSessionId();

    }
    /**
     * Written in onPause, and cleared on a null load result and in onLocationCheckRequired.
     */
    public final String getSelectionKey() {
        String name = this.getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "current_selection_" + name + "_" + SessionUtils.getSessionId();

    }
    @Override
    public final String getFileName() {
        String name = this.getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "id_poi_key_of_br_" + name + "_" + SessionUtils.getSessionId();
    }
    @Override
    public final String getGuideName() {
        String name = this.getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + SessionUtils.getSessionId();
    }
    @Override
    public final String getHash() {
        String name = this.getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + name + "_" + SessionUtils.getSessionId();
    }
	/**
	 * Set to the restored position when a load succeeds.
	 */
	int initialPage;

	/**
	 * Updated from scroll offsets by onPageScrolled.
	 */
	int currentPage;
	/**
	 * True until the first successful load, then it follows the pager scroll state.
	 */
	boolean scrollBusy = true;
	protected boolean loaded = false;
	ViewPager viewPager;
    ViewGroup subjectsList;
    HorizontalScrollView subjectScroll;
	public GuideAroundPagerAdapter pagerAdapter;


	/**
	 * Called on the background thread of the load task. A null return triggers the
	 * reset-and-reopen path.
	 */
	protected abstract ArrayList<TripItem> loadSubjects();

	/**
	 * Rebuilds the whole chip bar from subjects. It returns false only when the bar is gone or the
	 * activity is finishing, and true otherwise. A failing item is logged and skipped, and any
	 * other Throwable is swallowed.
	 */
	protected final boolean showSubjects(ArrayList<TripItem> subjects, int initialPageUsed) {
            new DebugLog("initSubject.subjects");
			try {

				if (subjectsList == null || isFinishing()) {
					return false;
				}
                subjectsList.removeAllViews();

				// One LayoutParams with 10dp on every side is shared by all chips.
				int tenDps = AppUtils.dpToPx(10, getResources().getDisplayMetrics());
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(tenDps, tenDps, tenDps, tenDps);
				if (subjects != null) {
					// The loop stops early if the activity starts finishing while chips are being
					// added.
					for (int i = 0; i < subjects.size() && !isFinishing(); i++) {
						try {
                            TripItem sub = subjects.get(i);
                            int id = sub.poiId;
                            String titleString = sub.name ;



                            if (inflater == null) {
                                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            }

                            TextView title = (TextView) inflater.inflate(R.layout.guide_browser_around_subject, subjectsList, false);

                            // An empty name falls back to Constants.DEFAULT_TITLE.
                            title.setText(AppUtils.isEmpty(titleString) ? Constants.DEFAULT_TITLE : titleString);
                            title.setTextColor(Color.WHITE);

                            // sortOrder is used as a colour value. Only the chip at the initial
                            // position gets it, and only when the pager exists; the rest start
                            // light grey.
                            title.setBackgroundColor(viewPager != null && i == initialPageUsed ?sub.sortOrder  : AppUtils.getColor(getApplicationContext(), R.color.TGUltraLightGreyColor));
                            subjectsList.addView(title, param);
                            // The view id is taken from the item's status.
                            title.setId(sub.status);

                            String detailTag = "CONF_SUBJECT_" +   id;


                            title.setOnClickListener(new SubjectClickListener(this,id,i));
                            // The plain tag is "conf_subject_" plus the id, lowercased with the
                            // default locale.
                            title.setTag(detailTag.toLowerCase(Locale.getDefault()));

                            title.setTag(R.string.Subject, Integer.valueOf(id));
                            // The keyed tags hold the poi id and the highlight colour, which
                            // onPageSelected reads to match and recolour chips.
                            title.setTag(R.string.hack_tag_sticky,Integer.valueOf(sub.sortOrder));


						} catch (Exception e) {
							AppUtils.logException(e, false);

						}
					}

				}
			} catch (Throwable e) {
				// any other failure while building the subject bar is ignored
			}

		return true;
	}




	abstract BasePoiListFragment createFragment(TripItem sub);

    @Override
    protected final ImageLoader createUiComponent() {
        return   new ImageLoader( AppUtils.getColor(getApplicationContext(), R.color.white));
    }
    private boolean keysCleared=false;
    /**
     * Clears the four session-scoped keys. keysCleared is never reset, so onPause stops saving the
     * selection for the rest of this activity's life.
     */
    @Override
    public void onLocationCheckRequired() {
        settings.removeKey(getGuideName());
        settings.removeKey(getSelectionKey());
        settings.removeKey(getFormat());
        settings.removeKey(getFileName());
        keysCleared=true;
    }

    protected abstract void onBrowseClicked();

    @Override
    protected void onPause() {

        // viewPager is still null when loadGuide has not run, and then nothing is saved.
        if (viewPager == null) {
            super.onPause();
            return;
        }
        if(!keysCleared){
            // Only positions above 0 are written. Position 0 leaves any earlier saved value in
            // place.
            if ( viewPager.getCurrentItem() > 0) {
                settings.putInt(getSelectionKey(),viewPager.getCurrentItem());

            }
        }


        super.onPause();
    }
}
