/*
 * Builds the guide's home screen and reacts to its buttons and subject taps. The view is inflated,
 * the augmented-reality button is enabled from a background sensor check, a city-area selector is
 * added when preferences allow, and the subject list is filled through loader 0 from a
 * MatrixCursor that the DAO populates. onSubjectClick dispatches first on the action string and
 * then on the subject id, handing slow lookups to this package's AsyncTask classes. Those tasks
 * call back getDao, isGone, hideProgress, openTag, openArticle and openAccommodation. The scroll
 * offset is saved under KY_KEY_SCROLL_STATE in onDestroy and restored once after the next load.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.enums.AccommodationType;
import com.velbevik.model.ItemDetails;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.storage.PdfLauncher;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.async.AsyncCursorLoader;
import com.velbevik.view.component.CityAreaSelectorFragment;
import com.velbevik.view.component.Dismissable;
import com.velbevik.view.component.NestedScrollViewParallaxAnim;
import com.velbevik.view.component.OnClickWhenDisableLinearLayout;
import com.velbevik.view.component.PageSelectListener;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.dialog.GeofenceSettingsFragment;
import com.velbevik.view.fragment.dialog.LoginGuideDialog;
import com.velbevik.view.fragment.dialog2.CurrencyConverterDialog;
import com.reor_global.barbados.guide.R;

import java.util.Locale;

/**
 * Acts as the loader callback for the subject list and as the click listener for the header
 * buttons.
 */
public class GuideActivityFragment extends BaseMtripFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	
	/**
	 * Restarting loader 0 drops the current cursor and runs onCreateLoader again. A failure is
	 * logged rather than thrown.
	 */
	public final void reloadSubjects() {
		try {
			getLoaderManager().restartLoader(0, null, this);
		} catch (Exception ex) {
			AppUtils.logException(ex, false);
		}
	}
	
	public GuideActivityFragment() {

	}

	private StickyListHeadersRecyclerGridView subjectsGrid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		new DebugLog("GuideActivityFragment.onCreateView.inflate");
		final View view = inflater.inflate(R.layout.guide_activity_fragment_aruba, container, false);

		final OnClickWhenDisableLinearLayout augmentedRealityBtn = (OnClickWhenDisableLinearLayout) view.findViewById(R.id.augmentedRealityBtn);
		final boolean hideGuideName = true;
		final TextView guideNameTV = null;
		new AsyncTask<Void, Void, Object[]>() {

			private Object[] loadStatus() {
				Object[] ris = null;
				try {
					if (hideGuideName) {
						// The button is enabled only when both the location-sensor check and the
						// compass-and-location check pass. The flag travels as the second array
						// slot and is parsed back from its string form.
						boolean enabled = AppUtils.hasLocationSensors(getAppContext()) && AppUtils.hasCompassAndLocation(getAppContext());
						ris = new Object[]{"", enabled};
					} else {
						AttractionDao dao = getDao();
						getAppContext();
						String guideName = dao.getGuideName(true).toUpperCase(Locale.getDefault());
						boolean enabled = AppUtils.hasLocationSensors(getAppContext()) && AppUtils.hasCompassAndLocation(getAppContext());
						ris = new Object[]{guideName, enabled};
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				return ris;
			}

			@Override
			protected Object[] doInBackground(Void... voids) {
				return loadStatus();
			}

			@Override
			protected void onPostExecute(Object[] objects) {
				super.onPostExecute(objects);
				// A null result from a failed check leaves the button and the label as they were.
				if (!isGone() && objects != null) {
					if (guideNameTV != null && objects[0] != null) {
						guideNameTV.setText(objects[0].toString());
					}

					if (augmentedRealityBtn != null && objects[1] != null) {
						augmentedRealityBtn.setEnabled(Boolean.parseBoolean(objects[1].toString()));
					}
				}
			}

		}.execute();

		final AppPreferences preferences = AppPreferences.getInstance(getAppContext());
		// The selector is added only when the container is still empty, so a re-created view that
		// kept its child fragment does not get a second copy.
		if (preferences.cityAreaEnabled) {
			if (getChildFragmentManager().findFragmentById(R.id.cityAreaFragContainer) == null) {
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				Fragment fragment = new CityAreaSelectorFragment();
				transaction.add(R.id.cityAreaFragContainer, fragment);
				transaction.commit();
			}
		} else {
			view.findViewById(R.id.cityAreaFragContainer).setVisibility(View.GONE);
		}
		nestedScrollView = (NestedScrollView) view.findViewById(R.id.parallaxId);
		// The parallax view reports page selection only when the activity implements the listener
		// and the scroll view is the parallax subclass. Otherwise no listener is set.
		if (getActivity() instanceof PageSelectListener && nestedScrollView instanceof NestedScrollViewParallaxAnim) {
			NestedScrollViewParallaxAnim anim = (NestedScrollViewParallaxAnim) nestedScrollView;
			anim.setPageSelectListener((PageSelectListener) getActivity());
		}
		ImageView background = (ImageView) view.findViewById(R.id.headerIV);
		// The header height is screenHeight divided by getTierThree() using integer division. For
		// example, if that value is 3, a 1920 px screen gives 640 px.
		background.getLayoutParams().height = imageLoader.screenHeight / AppPreferences.getTierThree();
		// All image and background sources are cleared, so the header only reserves space.
		background.setImageBitmap(null);
		background.setImageDrawable(null);
		background.setBackgroundResource(0);
		background.setBackgroundColor(0);

		subjectsGrid = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.subjectsLV);
		subjectsGrid.setStickyHeaders(true);
		// Vertical scrolling is disabled here so that the enclosing NestedScrollView scrolls the
		// whole page.
		subjectsGrid.setLayoutManager(new LinearLayoutManager(getAppContext()) {
			@Override
			public final boolean canScrollVertically() {
				return false;
			}
		});

		// Separator
		final int spacing = AppUtils.dpToPx(1, getResources().getDisplayMetrics());
		// Every item gets a 1 dp bottom gap and no side inset. A top gap of the same size is added
		// only where parent.getChildAdapterPosition(view) is 0.
		subjectsGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.bottom = spacing;
				outRect.left = 0;
				outRect.right = 0;
				if (parent.getChildAdapterPosition(view) == 0) {
					outRect.top = spacing;
				}
			}
		});

		augmentedRealityBtn.setOnClickListener(this);
		// A one-element array lets the anonymous Dismissable store a code that its own switch
		// reads afterwards.
		final int[] permCode = new int[1];
		// Before Android M the code is 1147. On M and later, a missing permission is requested
		// with request code 54, camera first and then fine location, and the code becomes 1140.
		// When both permissions are granted the code is 1148.
		augmentedRealityBtn.setDismissable(new Dismissable() {
			@Override
			public final boolean canDismiss() {
				AbstractMtripActivity act = (AbstractMtripActivity) getActivity();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					permCode[0] = 1147;
				} else {
					// Despite its name, this flag is true whenever the permission is simply not
					// granted.
					final boolean cameraNeverAsk = ActivityCompat.checkSelfPermission(act, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
					final boolean gpsNeverAsk = ActivityCompat.checkSelfPermission(act, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
					if (cameraNeverAsk || gpsNeverAsk) {
						// ask for the permission that is still missing
						if (cameraNeverAsk) {
							ActivityCompat.requestPermissions(act, new String[]{android.Manifest.permission.CAMERA}, 54);
						} else {
							ActivityCompat.requestPermissions(act, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 54);
						}

						permCode[0] = 1140;
					} else {
						permCode[0] = 1148;
					}
				}
				// Right after a permission request (code 1140) the GPS check is skipped. For every
				// other code, disabled GPS shows the unavailable-feature toast.
				switch (permCode[0]) {
					case 1140:
					case 1149:
						break;
					default:
						AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
						if (!activity.checkGpsEnabled()) {
							((AbstractMtripActivity) getActivity()).showToast(R.string.We_re_sorry_but_the_Augmented_Reality_feature_is_not_available_as_your_device_does_not_have_GPS_and_or_a_Compass__);
						}
						break;
				}
				// canDismiss returns false on every path.
				return false;
			}
		});

		view.findViewById(R.id.favoriteBtn).setOnClickListener(this);
		view.findViewById(R.id.searchBtn).setOnClickListener(this);
		view.findViewById(R.id.nearByBtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader 0 starts only once the activity exists, because the loader is built with
		// getActivity().
		getLoaderManager().initLoader(0, null, this);
	}

	private NestedScrollView nestedScrollView;


	@Override
	public void onDestroy() {
		// Only a positive offset is stored, so a page left at the top keeps any earlier saved
		// value.
		if (nestedScrollView != null && nestedScrollView.getScrollY() > 0) {
			imageLoader.setInt("KY_KEY_SCROLL_STATE", nestedScrollView.getScrollY());
		}
		super.onDestroy();
		// The views are nulled after the loader is destroyed, so a late onLoadFinished or a posted
		// scroll runnable sees null and does nothing.
		getLoaderManager().destroyLoader(0);
		subjectsGrid = null;
		nestedScrollView = null;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			try {

				// Any exception from a handler below is logged and the tap is ignored.
				switch (v.getId()) {

					case R.id.favoriteBtn:
						PdfLauncher.openFavorites(getActivity());
						break;

					case R.id.searchBtn:
						GuideNavigator.getInstance().openSearchPoi(getActivity());
						break;

					case R.id.nearByBtn:
						ActivityHelper.checkLocationForNearby((AbstractMtripActivity) getActivity());
						break;

					case R.id.augmentedRealityBtn:
						ActivityHelper.checkCameraPermission((AbstractMtripActivity) getActivity());
						break;

					case R.id.otherGuidesBtn:
						ItemDetails defaultArticle = getDao().getDefaultArticle();
						// With no default article, the prefix is null and the path is "".
						String defPrefix = defaultArticle != null ? defaultArticle.prefix : null;
						try {
							defPrefix = MtripUtils.replaceDownloadButtons(defPrefix, getAppContext());
							GuideNavigator.getInstance().openOtherDestinations(getActivity(), defPrefix, defaultArticle != null ? defaultArticle.path : "");
						} catch (Exception e) {
							AppUtils.logException(e, false);
						}
						break;

					case R.id.upgradeBtn:
						Context context = getAppContext();
						// SessionUtils is initialised before the upgrade article id is read.
						SessionUtils.init(context);
						int articleId = SessionUtils.getUpgradeArticleId(context);
						openArticle(articleId);
						break;

					default:
						break;
				}
			} catch (Exception ex) {
				AppUtils.logException(ex, false);
			}
		}
	}

	/**
	 * Handles a tap on one of the subjects of the guide list.
	 */
	void onSubjectClick(int subjectId, String title, String action, int itemId) {
		// The action strings are tested case-insensitively in this order. Only when none of them
		// matches is the choice made by subjectId.
		if ("ancillary_article_list".equalsIgnoreCase(action)) {
			GuideNavigator.getInstance().showCommentDialog(getChildFragmentManager(), title, String.valueOf(itemId), (Intent) null, 100);
		} else if ("ancillary_article".equalsIgnoreCase(action)) {
			new ArticleUrlTask(this, itemId, title).execute();
		} else if ("GEOFENCE".equalsIgnoreCase(action)) {
			GeofenceSettingsFragment.newInstance(getActivity().getSupportFragmentManager());
		} else if ("ZANCILLARY".equalsIgnoreCase(action)) {
			new GuideLinkTask(this, subjectId, itemId).execute();
		} else if (!AppUtils.isBlankString(action) && action.toLowerCase().contains("###")) {
			// "tag###<id>" or "article###<id>"
			String[] parts = action.split("###");
			// For example, "tag###12" splits into ["tag", "12"] and gives targetId 12, which
			// becomes openTag's first argument. A missing or non-numeric id throws here.
			int targetId = Integer.valueOf(parts[1]);
			if (parts[0].toLowerCase().startsWith("tag")) {
				openTag(targetId, subjectId);
			} else if (parts[0].toLowerCase().startsWith("article")) {
				openArticle(targetId);
			}
		} else if ("coupon".equalsIgnoreCase(action)) {
			new SubjectCheckTask(this, subjectId).execute();
		} else {
			// This switch runs only for actions that matched none of the string checks above.
			switch (subjectId) {
				case -5:
					CurrencyConverterDialog.showDialog(getActivity().getSupportFragmentManager());
					break;
				case 900003:
				case 900012:
					new CountCheckTask(this, itemId, title).execute();
					break;
				case 900006:
					if (!com.velbevik.storage.AuthService.isLoggedIn(getActivity())) {
						LoginGuideDialog.newInstance(getActivity().getSupportFragmentManager());
					}
					break;
				// The installed app is launched when present. Otherwise the Play Store page opens
				// when the store is available. As a last resort, OtherGuidesTask runs with the
				// title as its fallback path.
				case 900007:
					if (AppUtils.isPackageInstalled("com.velbevik.guides", getAppContext())) {
						AppUtils.launchApp("com.velbevik.guides", getActivity(), false);
						break;
					}
					if (AppUtils.isPlayStoreAvailable(getAppContext())) {
						GuideNavigator.getInstance().openExternalUrlInBrowser("market://details?id=com.velbevik.guides", (AbstractMtripActivity) getActivity());
						break;
					}
					new OtherGuidesTask(this, title).execute();
					break;
				case 900008:
					if (((AbstractMtripActivity) getActivity()).ensureInternetConnected(R.string.No_network_is_detected)) {
						GuideNavigator.getInstance().openBooking(-1, (AbstractMtripActivity) getActivity(), "", "http://m.booking.com/index.html?aid=-1");
					}
					break;
				case 900009: {
					Context context = getAppContext();
					SessionUtils.init(context);
					openArticle(SessionUtils.getUpgradeArticleId(context));
					break;
				}
				case 900010:
					((AbstractMtripActivity) getActivity()).ensureInternetConnected(R.string.No_network_is_detected);
					break;
				case 900013:
					break;
				case 900014:
					// This case acts only when a download is allowed and the pictures directory is
					// empty. A running download produces an error message. Otherwise the current
					// time is stored under a key per guide id, and then the internet check and
					// update start.
					if (isDownloadAvailable() && !isContentDownloaded()) {
						if (((AbstractMtripActivity) getActivity()).isDownloadInProgress()) {
							((AbstractMtripActivity) getActivity()).showErrorMessage(R.string.Please_wait_while_the_app_downloads_the_travel_content_for_100_POURCENT__offline_access__);
							break;
						}
						AppPreferences appPreferences = AppPreferences.getInstance(getAppContext());
						SessionUtils.init(getAppContext());
						appPreferences.setLong("KY_LAST_POP_UP_DISPLAY_" + SessionUtils.getGuideId(), System.currentTimeMillis());
						ActivityHelper.checkInternetAndUpdate((AbstractMtripActivity) getActivity());
					}
					break;
				default:
					// Unmatched positive ids mark a subject as opened, and 900001 opens favorites
					// instead of a subject. Zero and negative ids that reach this point do
					// nothing.
					if (subjectId > 0) {
						AppPreferences.setSubjectOpened(getActivity().getApplicationContext(), true);
						if (subjectId == 900001) {
							PdfLauncher.openFavorites(getActivity());
							break;
						}
						PdfLauncher.openSubject(subjectId, getActivity());
					}
					break;
			}
		}
	}

	void openAccommodation(int categoryId) {
		new AccommodationTask(this, categoryId).execute();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader returns a nine-column MatrixCursor filled by loadScreenItems with an empty
		// filter. If loading fails, it returns a null cursor.
		return new AsyncCursorLoader(getActivity()) {

			private Cursor loadSimpleCursor() {
				Cursor ris = null;
				try {
					MatrixCursor matrixCursor = new MatrixCursor(new String[]
							{
									"_id",
									"SUBJECT_1",
									"subject_bkg_1",
									"SUBJECT_ID_MTRIP_1",
									"SUBJECT_ICON_COLOR1",
									"SUBJECT_SYMBOLE",
									"SUBJECT_TYPE",
									"ARTICLE_CATGORY_MTRIP",
									"SUBJECT_331",
							});
					AttractionDao dao = getDao();
					String filter = "";
					dao.loadScreenItems(matrixCursor, filter);
					ris = matrixCursor;
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				return ris;
			}

			@Override
			public Object loadInBackground() {
				return loadCursor();
			}

			@Override
			public Cursor loadCursor() {
				return loadSimpleCursor();
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		final Cursor c = (Cursor) data;
		// A new adapter is built for every result, including a null cursor.
		if (!isGone() && subjectsGrid != null) {
			GuideActivityAdapter adapter = new GuideActivityAdapter(GuideActivityFragment.this, c);
			subjectsGrid.setAdapter(adapter);
			// The scroll is restored only when a positive offset was saved and the cursor has
			// rows. It is posted so that it runs after layout, and the key is cleared so the
			// restore happens once.
			if (imageLoader.getInt("KY_KEY_SCROLL_STATE") > 0 && c != null && c.getCount() > 0) {
				nestedScrollView.post(new Runnable() {
					@Override
					public void run() {
						if (!isGone() && nestedScrollView != null && imageLoader != null) {
							nestedScrollView.scrollTo(0, imageLoader.getInt("KY_KEY_SCROLL_STATE"));
							imageLoader.clearKey("KY_KEY_SCROLL_STATE");
						}
					}
				});
			}

		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (!isGone() && subjectsGrid != null) {
			// The adapter is removed so the grid no longer holds the released cursor.
			subjectsGrid.setAdapter((RecyclerView.Adapter) null);
		}
	}

	/** The content for offline use can be downloaded once the guide is bought. */
	final boolean isDownloadAvailable() {
		return !SessionUtils.isRestricted(getAppContext());
	}

	/** The guide's pictures are on this device. */
	final boolean isContentDownloaded() {
		// File.list returns null when the directory is missing or unreadable, and that case counts
		// as not downloaded, the same as an empty directory.
		final String[] pictures = new java.io.File(StoragePaths.getInstance(getAppContext()).getActivePicturesDir(getAppContext())).list();
		return pictures != null && pictures.length > 0;
	}

	/**
	 * The first argument is looked up as a tag's subject. A result of -1 means none was found, and
	 * the second argument is used as the type instead.
	 */
	final void openTag(int subjectId, int tagId) {
		AttractionDao dao = getDao();
		int type = dao.getTagSubjectId(subjectId);
		if (type == -1) {
			type = tagId;
		}
		GuideNavigator.getInstance().openBrowserList(getActivity(), true, AccommodationType.GUIDE,
				type, subjectId);
	}

	/**
	 * The mtrip id is first mapped to a primary key in ZARTICLE and then loaded. Message 95 is
	 * sent before the lookup, and hideProgress runs when it ends.
	 */
	void openArticle(final int articleId) {
		new AsyncTask<Void, Void, ItemDetails>() {

			private ItemDetails loadArticle() {
				ItemDetails resultArticle = null;
				try {
					resultArticle = getDao().findArticle(getDao().findPkOfIdmtrip(articleId, "ZARTICLE"));
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				return resultArticle;
			}

			@Override
			protected ItemDetails doInBackground(Void... voids) {
				return loadArticle();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				((AbstractMtripActivity) getActivity()).sendHandlerMessage(95);
			}

			@Override
			protected void onPostExecute(ItemDetails result) {
				super.onPostExecute(result);
				if (!isGone()) {
					hideProgress();
					// The web view opens only for an article with a non-blank prefix. A missing
					// article just hides the progress.
					if (result != null && !AppUtils.isBlankString(result.prefix)) {
						GuideNavigator.getInstance().openWebViewWithBackground(getActivity(), result.prefix, result.path,
								"file://" + StoragePaths.getInstance(getAppContext()).getActiveGraphicsDir((getAppContext())), -1);
					}
				}
			}
		}.execute();
	}
}
