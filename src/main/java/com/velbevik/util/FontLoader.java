/*
 * Lazily loads typefaces from the app's fonts asset folder into static fields and returns the
 * cached object on later calls; separately, a singleton instance holds two timestamps parsed once
 * at construction. The static font getters need only a Context and do not depend on getInstance,
 * while the timestamps do. Most getters cache Typeface.DEFAULT when loading throws, so they never
 * return null and never retry. The three icon-font getters instead log the exception and leave
 * their field null, so they return null and try again on the next call. The role-named methods at
 * the end only delegate to these getters.
 */
package com.velbevik.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class FontLoader {
	private static FontLoader instance;
	private long epochTime;
	private long referenceTime;
	
	@SuppressLint("SimpleDateFormat")
	private FontLoader() {
		// Both strings are parsed in the device's default time zone, so the stored milliseconds
		// depend on that zone. If parsing throws, the exception is ignored and the field keeps its
		// default 0.
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			referenceTime = dateFormat.parse("01/01/2001 01:00:00").getTime();
 			epochTime = dateFormat.parse("01/01/1970 01:00:00").getTime();
		} catch (final ParseException e) {
			// impossible
		}
	}
	
	/**
	 * Creates the instance on the first call, which is when the two timestamps are parsed; later
	 * calls return that same object.
	 */
	public static FontLoader getInstance() {
		if (instance == null) {
			instance = new FontLoader();
		}
		
		return instance;
	}
	
	/**
	 * Typeface caches, one per asset file, shared by all callers and contexts; null means no
	 * successful load yet.
	 */
	private static Typeface openSansCondBold;
	
    private static Typeface dejaVuSansCondensed;
    private static Typeface dejaVuSansCondensedBold;
	
	
	
	private static Typeface openSansRegular;
	private static Typeface openSansLight;
	private static Typeface openSansSemibold;
	
	
	private static Typeface mtripFont;
	private static Typeface mtripAncillaries;
	private static Typeface mtripSubjects;
	private static Typeface climacons;
	
	private static Typeface robotoCondensedRegular;
	private static Typeface robotoCondensedBold;
	
	
	/**
	 * Loads the asset on first use through the given context's AssetManager and caches it. Any
	 * exception, such as a missing file, caches Typeface.DEFAULT instead, so a failure is not
	 * retried. The other text-font getters below follow the same pattern.
	 */
	public static Typeface robotoCondensedBoldFont(Context context) {
		if (robotoCondensedBold == null) {
			try {
				robotoCondensedBold = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
			} catch (Exception e) {
				robotoCondensedBold = Typeface.DEFAULT;
			}
		}
		
		return robotoCondensedBold;
	}
	
    public static Typeface dejaVuSansCondensedFont(Context context) {
        if (dejaVuSansCondensed == null) {
            try {
                dejaVuSansCondensed = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSansCondensed.ttf");
            } catch (Exception e) {
                dejaVuSansCondensed = Typeface.DEFAULT;
            }
        }
        
        return dejaVuSansCondensed;
    }
    
    public static Typeface dejaVuSansCondensedBoldFont(Context context) {
        if (dejaVuSansCondensedBold == null) {
            try {
                dejaVuSansCondensedBold = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSansCondensed-Bold.ttf");
            } catch (Exception e) {
                dejaVuSansCondensedBold = Typeface.DEFAULT;
            }
        }
        
        return dejaVuSansCondensedBold;
    }
    
    public static Typeface openSansCondBoldFont(Context context) {
        if (openSansCondBold == null) {
            try {
                openSansCondBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-CondBold.ttf");
            } catch (Exception e) {
                openSansCondBold = Typeface.DEFAULT;
            }
        }
        
        return openSansCondBold;
    }

	
	public static Typeface robotoCondensedRegularFont(Context context) {
		if (robotoCondensedRegular == null) {
			try {
				robotoCondensedRegular = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
			} catch (Exception e) {
				robotoCondensedRegular = Typeface.DEFAULT;	
			}
		}
		
		return robotoCondensedRegular;
	}
	
	/**
	 * Unlike the text fonts, a load failure here is only passed to AppUtils.logException with
	 * false as the second argument. The field stays null, so this call returns null and the next
	 * call reads the asset again.
	 */
	public static Typeface mtripFont(Context context) {
		if (mtripFont == null) {
			try {
				mtripFont = Typeface.createFromAsset(context.getAssets(), "fonts/mtrip.ttf");
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		
		return mtripFont;
	}
	
	/**
	 * Same null-on-failure and retry behaviour as the icon getter above.
	 */
	public static Typeface mtripAncillariesFont(Context context) {
		if (mtripAncillaries == null) {
			try {
				mtripAncillaries = Typeface.createFromAsset(context.getAssets(), "fonts/mtrip-ancillaries.ttf");
			} catch (Exception e) {
				AppUtils.logException(e, false);			
			}
		}
		
		return mtripAncillaries;
	}
	
	public static Typeface mtripSubjectsFont(Context context) {
		if (mtripSubjects == null) {
			try {
				mtripSubjects = Typeface.createFromAsset(context.getAssets(), "fonts/mtrip-subjects.ttf");
			} catch (Exception e) {
				AppUtils.logException(e, false);			
			}
		}
		
		return mtripSubjects;
	}
	
	
	
	public static Typeface openSansRegularFont(Context context) {
		if (openSansRegular == null) {
			try {
				openSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
			} catch (Exception e) {
				openSansRegular = Typeface.DEFAULT;			
			}
		}
		
		return openSansRegular;
	}
	
	public static Typeface openSansLightFont(Context context) {
		if (openSansLight == null) {
			try {
				openSansLight = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
			} catch (Exception e) {
				openSansLight = Typeface.DEFAULT;				
			}
		}
		
		return openSansLight;
	}
	
	public static Typeface openSansSemiboldFont(Context context) {
		if (openSansSemibold == null) {
			try {
				openSansSemibold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
			} catch (Exception e) {
				openSansSemibold = Typeface.DEFAULT;				
			}
		}
		
		return openSansSemibold;
	}
	
	public static Typeface climaconsFont(Context context) {
	    if (climacons == null) {
	        try {
	            climacons = Typeface.createFromAsset(context.getAssets(), "fonts/Climacons.ttf");
	        } catch (Exception e) {
	            climacons = Typeface.DEFAULT;               
	        }
	    }
	   
	    return climacons;
	}

	/**
	 * The role-named methods delegate to the cached getters above, so both names return the same
	 * Typeface object.
	 */
	public static Typeface getIconTypeface(Context context) {
		return mtripAncillariesFont(context);
	}

	public static Typeface iconFont(Context context) {
		return mtripFont(context);
	}

	public static Typeface subjectsFont(Context context) {
		return mtripSubjectsFont(context);
	}

	/**
	 * The normal and alternate faces map to the regular and bold condensed faces, which fall back
	 * to Typeface.DEFAULT.
	 */
	public static Typeface getNormalTypeface(Context context) {
		return robotoCondensedRegularFont(context);
	}

	public static Typeface getAlternateTypeface(Context context) {
		return robotoCondensedBoldFont(context);
	}

	/**
	 * @return time of reference for dates
	 */
	public long getReferenceTime() {
		// Millisecond value set by the constructor; 0 if that parse failed.
		return this.referenceTime;
	}

	/**
	 * @return time of Epoch in ms
	 */
	public long getEpochTime() {
		// Millisecond value set by the constructor in the default time zone; 0 if that parse
		// failed.
		return this.epochTime;
	}

}
