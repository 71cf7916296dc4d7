package com.velbevik.view.poi;

import com.velbevik.session.AppSession;
import com.velbevik.session.AppState;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.storage.NearbyCursorSource;
import com.velbevik.enums.AccommodationType;
import com.velbevik.enums.BrowserMode;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.browse.GuideBrowserListActivityNew;

/**
 * A POI pager for browse lists. restoreState reads the accommodation type (default GUIDE) and the
 * browser mode, and after a location check the guide action is relaunched with that mode and the
 * tag stored under tagKey(). Keys combine the mode's toString(), the getPoiClass() name or poiId,
 * and the guide id. Most return "" while mode is null, or while poiId is -1 for per-item keys.
 */
public class GuideHtmlPoiBrowserActivity extends
		AbstractGuideHtmlPoiActivity {

	/**
	 * Stays null until restoreState, and key getters check for this.
	 */
	private AccommodationType mode;

	private BrowserMode source;

	@Override
	public final CursorSource createDataSource() {
		return new NearbyCursorSource(currentLocation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only source is cleared; mode keeps its value.
		source = null;
	}

	@Override
	protected final void restoreState() {
		// Both fields are set before super.restoreState(), so any key getter it reaches sees them
		// and not null.
		this.mode = AppState.getInstance().accommodationType;
		if (this.mode == null) {
			this.mode = AccommodationType.GUIDE;
		}
		this.source = AppSession.getInstance()
				.browserMode;
		super.restoreState();
	}

	@Override
	public void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideLauncher.launchGuideAction(this, source,
				getDatabase(), settings.getInt(tagKey()));
	}

	@Override
	protected Class<?> getPoiClass() {
		return GuideBrowserListActivityNew.class;
	}

	@Override
	public final String getFormat() {
		if (this.mode == null) {
			return "";
		}
		final String modeName = this.mode.toString();
		final String name = getPoiClass().getName();
		SessionUtils.init(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + modeName + "_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String searchOpenKey() {
		// Unlike the other getters, this one and messageKey don't check for a null mode, so they
		// need restoreState first. The prefix has no "_" before the mode name.
		final String modeName = this.mode.toString();
		SessionUtils.init(getApplicationContext());
		return "is_search_open" + modeName + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String messageKey() {
		final String modeName = this.mode.toString();
		SessionUtils.init(getApplicationContext());
		return "mess" + modeName + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String newStartDateKey() {
		// Per-item keys need both a known poiId and a mode, or they collapse to "".
		if (this.poiId == -1 || this.mode == null) {
			return "";
		}
		final String modeName = this.mode.toString();
		final int id = this.poiId;
		SessionUtils.init(getApplicationContext());
		return "optComp_new_startdate_" + modeName + "_" + id + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String newEndDateKey() {
		if (this.poiId == -1 || this.mode == null) {
			return "";
		}
		final String modeName = this.mode.toString();
		final int id = this.poiId;
		SessionUtils.init(getApplicationContext());
		return "optComp_new_enddate_" + modeName + "_" + id + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String getCountry() {
		if (this.poiId == -1 || this.mode == null) {
			return "";
		}
		final String modeName = this.mode.toString();
		final int id = this.poiId;
		SessionUtils.init(getApplicationContext());
		return "optComp_new_" + modeName + "_" + id + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String getGuideId() {
		if (this.poiId == -1 || this.mode == null) {
			return "";
		}
		final String modeName = this.mode.toString();
		final int id = this.poiId;
		SessionUtils.init(getApplicationContext());
		return "current_category_key_" + modeName + "_" + id + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String getEmail() {
		if (this.poiId == -1 || this.mode == null) {
			return "";
		}
		final String modeName = this.mode.toString();
		final int id = this.poiId;
		SessionUtils.init(getApplicationContext());
		return "current_municipality_key_" + modeName + "_" + id + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String selectionKey() {
		if (this.poiId == -1 || this.mode == null) {
			return "";
		}
		final String modeName = this.mode.toString();
		final int id = this.poiId;
		SessionUtils.init(getApplicationContext());
		return "current_selection_" + modeName + "_" + id + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String getFileName() {
		if (this.mode == null) {
			return "";
		}
		final String modeName = this.mode.toString();
		final String name = getPoiClass().getName();
		SessionUtils.init(getApplicationContext());
		return "id_poi_key_of_br_" + modeName + "_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String getGuideName() {
		if (this.mode == null) {
			return "";
		}
		final String modeName = this.mode.toString();
		final String name = getPoiClass().getName();
		SessionUtils.init(getApplicationContext());
		return "CURRENT_POSITION_POI_" + modeName + "_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String tagKey() {
		// Has no mode part, so every mode shares one tag key per guide.
		final String name = getPoiClass().getName();
		SessionUtils.init(getApplicationContext());
		return "KY_KEY_TAG_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}
}
