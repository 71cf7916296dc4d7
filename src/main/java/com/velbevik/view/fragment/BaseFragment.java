/*
 * Gives the app's fragments one base for reaching their host activity, its data and the waiting
 * dialog. onAttach stores the settings singleton under several field names. The context getters
 * return the host's application context, or null when there is no host. Every state check comes
 * down to isActivityGone or isViewDestroyed. The data getters cast the host to
 * AbstractMtripActivity and return its DAOs, journal and image loader.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.dao.TripDao;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.AbstractMainMtripActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.waiting.WaitingDialog;

/**
 * Base of the app's fragments. It reaches the guide data, the journal, the image loader and the
 * settings through its AbstractMtripActivity, and tells whether that activity is gone, so that
 * work finishing late touches no views. Its subclasses name these helpers in several ways; each
 * name below is one of them.
 */
public class BaseFragment extends Fragment {

	/** The app's settings, set on attach; the subclasses use these names for it. */
	public AppPreferences prefs;
	/**
	 * These names hold the same instance as prefs and are set together in onAttach, so all of them
	 * are null before the fragment is attached.
	 */
	public AppPreferences preferences;
	public AppPreferences appPrefs;
	public AppPreferences imageLoader;
	public AppPreferences extras;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		final AppPreferences settings = AppPreferences.getInstance(context.getApplicationContext());
		prefs = settings;
		preferences = settings;
		appPrefs = settings;
		imageLoader = settings;
		extras = settings;
	}

	// ---- the activity and its context

	public Context getAppContext() {
		// The result is null before attach and after detach, so callers must check it. The
		// application context outlives the activity, so holding it does not keep the screen alive.
		return getActivity() == null ? null : getActivity().getApplicationContext();
	}

	public Context getSafeContext() {
		return getAppContext();
	}

	public Context getFragmentContext() {
		return getAppContext();
	}

	public Context getHostContext() {
		return getAppContext();
	}

	public Context getSessionContext() {
		return getAppContext();
	}

	public Context getBaseContext() {
		return getAppContext();
	}

	public FragmentActivity getHostActivity() {
		return getActivity();
	}

	public AbstractMtripActivity getMtripActivity() {
		// The host is cast without a check, so a host of another type throws ClassCastException,
		// while a detached fragment gets null.
		return (AbstractMtripActivity) getActivity();
	}

	public AbstractFacebookActivity getFacebookActivity() {
		return (AbstractFacebookActivity) getActivity();
	}

	/** The parent fragment, else the activity, that gives the page keys; null when neither does. */
	public PageUrlSource getPageUrlSource() {
		if (getParentFragment() instanceof PageUrlSource)
			return (PageUrlSource) getParentFragment();
		return getActivity() instanceof PageUrlSource ? (PageUrlSource) getActivity() : null;
	}

	public PageUrlSource getPageSource() {
		return getPageUrlSource();
	}

	// ---- whether the activity is gone (detached or finishing)

	public boolean isActivityGone() {
		// A finishing activity counts as gone even though its views may still exist, so callers
		// drop results that arrive while the screen closes.
		return getActivity() == null || getActivity().isFinishing();
	}

	/** Gone, or its view is not there (before onCreateView, after onDestroyView). */
	public boolean isViewDestroyed() {
		// Use this rather than isActivityGone before touching views, because an attached fragment
		// can sit between onDestroyView and a new onCreateView.
		return isActivityGone() || getView() == null;
	}

	/**
	 * isAttached and isActive are the negation of isActivityGone. Each name below up to isBusy
	 * returns isActivityGone itself, so these names can be used interchangeably.
	 */
	public boolean isAttached() {
		return !isActivityGone();
	}

	public boolean isActive() {
		return !isActivityGone();
	}

	public boolean isFinishing() {
		return isActivityGone();
	}

	public boolean isInactive() {
		return isActivityGone();
	}

	public boolean isClosing() {
		return isActivityGone();
	}

	public boolean isGone() {
		return isActivityGone();
	}

	public boolean isFragmentGone() {
		return isActivityGone();
	}

	public boolean isFragmentDestroyed() {
		return isActivityGone();
	}

	public boolean isFragmentDetached() {
		return isActivityGone();
	}

	public boolean isFragmentInactive() {
		return isActivityGone();
	}

	public boolean isFragmentInvalid() {
		return isActivityGone();
	}

	public boolean isDetachedState() {
		return isActivityGone();
	}

	public boolean isInvalidState() {
		return isActivityGone();
	}

	public boolean isStateInvalid() {
		return isActivityGone();
	}

	public boolean isStateLost() {
		return isActivityGone();
	}

	public boolean isHostUnavailable() {
		return isActivityGone();
	}

	public boolean isUnavailable() {
		return isActivityGone();
	}

	public boolean isReleased() {
		return isActivityGone();
	}

	public boolean isStopped() {
		return isActivityGone();
	}

	public boolean isFinished() {
		return isActivityGone();
	}

	public boolean isCancelled() {
		return isActivityGone();
	}

	public boolean isDestroyed() {
		return isActivityGone();
	}

	public boolean isActivityFinishing() {
		return isActivityGone();
	}

	public boolean isBusy() {
		return isActivityGone();
	}

	public boolean isUiGone() {
		return isViewDestroyed();
	}

	// ---- the data, through the activity

	public AttractionDao getDatabase() {
		// This throws NullPointerException when the fragment is detached and ClassCastException
		// when the host is not an AbstractMtripActivity, so check isActivityGone first. Each
		// AttractionDao getter below delegates here.
		return ((AbstractMtripActivity) getActivity()).getDatabase();
	}

	public AttractionDao getAttractionDao() {
		return getDatabase();
	}

	public AttractionDao getGuideDao() {
		return getDatabase();
	}

	public AttractionDao getItemAccess() {
		return getDatabase();
	}

	public AttractionDao getMarkerDao() {
		return getDatabase();
	}

	public AttractionDao getDataManager() {
		return getDatabase();
	}

	public AttractionDao getTripManager() {
		return getDatabase();
	}

	public AttractionDao getModelProvider() {
		return getDatabase();
	}

	public AttractionDao getMapProvider() {
		return getDatabase();
	}

	public AttractionDao getSettingsHost() {
		return getDatabase();
	}

	public AttractionDao getSubject() {
		return getDatabase();
	}

	public AttractionDao getUserSession() {
		return getDatabase();
	}

	public AttractionDao getSession() {
		return getDatabase();
	}

	public AttractionDao getPoiManager() {
		return getDatabase();
	}

	public AttractionDao getTripPlanner() {
		return getDatabase();
	}

	public AttractionDao getTripStore() {
		return getDatabase();
	}

	public AttractionDao getDayPlanStore() {
		return getDatabase();
	}

	public AttractionDao getDatabaseHelper() {
		return getDatabase();
	}

	public AttractionDao getSettings() {
		return getDatabase();
	}

	public JournalDatabase getTripDataManager() {
		// It has the same precondition as getDatabase: an attached AbstractMtripActivity host. The
		// journal getters below delegate here.
		return ((AbstractMtripActivity) getActivity()).getTripDataManager();
	}

	public JournalDatabase getJournal() {
		return getTripDataManager();
	}

	public JournalDatabase getJournalDao() {
		return getTripDataManager();
	}

	public JournalDatabase getJournalDatabase() {
		return getTripDataManager();
	}

	public JournalDatabase getCounter() {
		return getTripDataManager();
	}

	public JournalDatabase getJournalManager() {
		return getTripDataManager();
	}

	public TripDao getTripDao() {
		return ((AbstractMtripActivity) getActivity()).getLocalDatabase();
	}

	public ImageLoader getImageLoader() {
		return ((AbstractMtripActivity) getActivity()).getImageLoader();
	}

	public ImageLoader getPictureLoader() {
		return getImageLoader();
	}

	public ImageLoader getImageManager() {
		return getImageLoader();
	}

	// ---- the rest

	/** True until the guide is bought. */
	public boolean isFreeVersion() {
		return SessionUtils.isRestricted(getAppContext());
	}

	/** Shows the waiting dialog with this message code (see WaitingDialog). */
	public void showProgress(int code) {
		// Nothing is done when the activity is gone, so a late call neither reaches a null
		// activity nor adds a dialog to a closing screen. If a waiting dialog is already shown,
		// its message does not change to the new code.
		if (!isActivityGone())
			WaitingDialog.show(getActivity().getSupportFragmentManager(), code);
	}

	public void startProgress(int code) {
		showProgress(code);
	}

	/** Takes the waiting dialog away, whatever its message code. */
	public void hideProgress() {
		// Skipped when the activity is gone, so a late call never dereferences a null activity.
		if (!isActivityGone())
			WaitingDialog.dismiss(getActivity().getSupportFragmentManager());
	}

	/**
	 * The code is ignored, since a manager holds only one waiting dialog, so hiding removes it
	 * whatever code it was shown with.
	 */
	public void hideProgress(int code) {
		hideProgress();
	}

	public void endProgress(int code) {
		hideProgress();
	}

	public void hideLoading() {
		hideProgress();
	}

	public void trackScreen(String screenName) {
		// Screens are tracked only when the host is an AbstractMainMtripActivity; other hosts, and
		// a detached fragment, make this call do nothing.
		if (getActivity() instanceof AbstractMainMtripActivity)
			((AbstractMainMtripActivity) getActivity()).trackScreenDefault(screenName);
	}
}
