package com.velbevik.util;

/**
 * Keys and default values shared by several screens. Where two names stand for one value (the
 * default symbol, the zoom, the survey type, the tracking answer, the "display all subjects"
 * flag), both hold the same.
 */
public final class Constants {
	/** Icon of a subject whose symbol is blank. */
	public static final String DEFAULT_SYMBOL = "\u2022";
	public static final String defaultSymbol = DEFAULT_SYMBOL;

	/** Title of a subject that has none. */
	public static final String DEFAULT_TITLE = "";
	/** Shown for a place type that is blank. */
	public static final String UNSPECIFIED = "-";

	/** Zoom of the Google map on one place. */
	public static final float DEFAULT_ZOOM = 15f;
	public static final float defaultZoom = DEFAULT_ZOOM;
	public static final float ZOOM_LEVEL = DEFAULT_ZOOM;

	/** Transport type of the satisfaction-survey rows of the voyage, listed after the others. */
	public static final String SATISFACTION_SURVEY = "satisfaction_survey";
	public static final String transportTypeSurvey = SATISFACTION_SURVEY;
	public static final String transportType = SATISFACTION_SURVEY;

	/** The answer to the tracking prompt: -1 never asked, 2 refused, 3 agreed. */
	public static final String TRACKING_PERMISSION_KEY = "KY_TRACKING_PERMISSION";
	public static final String trackingKey = TRACKING_PERMISSION_KEY;

	/** Whether all subjects are shown in the subject lists. */
	public static final String SUBJECT_SELECTED_FLAG = "KY_DISPLAY_ALL_SUBJECTS";
	public static final String displayAllKey = SUBJECT_SELECTED_FLAG;

	/** Set when the guide lists must reload. */
	public static final String REFRESH_GUIDE = "KY_REFRESH_GUIDE";

	/** The tab of the voyage loading screen shown last. */
	public static final String pageKey = "KY_LOAD_VOYAGE_PAGE";

	/** The id made once per installation. */
	public static final String INSTALL_ID_KEY = "INSTALL_ID";
}
