/*
 * Builds HTML-tagged opening-hours text for a ScheduledItem from its recurrence category, its
 * scheduled flag, seven per-day flags and its start and end hour and minute fields. formatHours is
 * the entry point. It turns the day flags into DayRanges through buildRanges, then assembles
 * single day names (appendDayNames), named spans (formatDays), a date span (formatDateRange) and
 * times (formatTimes). Parts are wrapped in font-colour tags through applyColor and colorText.
 * formatHours and formatValidPeriod store the caller's language in a static field that formatTimes
 * reads later, so the most recent such call decides the language of every following formatTimes
 * call.
 */
package com.velbevik.util;

import android.content.Context;

import com.velbevik.types.RecurrenceType;
import com.velbevik.model.ScheduledItem;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Collection of functions giving a textual representation in preformatted
 * String of the various opening days and hours of an item.
 */
public final class OpeningHoursFormatter {
	/**
	 * Monday-first day-name string resources. Index j matches flag j, and buildRanges stores these
	 * resource IDs, which later go straight to Context.getString and are compared with
	 * R.string.Mon, Fri, Sat and Sun.
	 */
	static final int[] DAY_NAME_IDS = {R.string.Mon, R.string.Tue, R.string.Wed, R.string.Thu, R.string.Fri, R.string.Sat, R.string.Sun};
	private static final Pattern TIME_HEADER_PATTERN = Pattern.compile("<h2>(.+?)</h2>");
	public static String colorTagPrefix = "<font color='";
    /**
     * Shared by all calls; within this class only the value "no", compared without case, changes
     * the output, in formatTimes.
     */
    private static String language = "en";
	
	/**
	 * Scheduled items produce text built around Open, and unscheduled ones text built around
	 * Closed. A category other than the three handled ones, including null, leaves the builder
	 * empty and returns "".
	 */
	public static String formatHours(Context context, ScheduledItem item, String language) {
		OpeningHoursFormatter.language = language;

        // open flags from Monday to Sunday
        int[] x = {item.durationScore, item.distanceScore, item.timeScore, item.visits, item.seconds, item.priority, item.rank};
        // The seven fields above are read as day flags in DAY_NAME_IDS order, where 1 means open;
        // buildRanges reads exactly seven entries.
        StringBuilder builder = new StringBuilder();
        DateFormat mediumFormat = AppUtils2.getMediumMonthDayFormat(context);
        RecurrenceType category = item.category;
        boolean scheduled = item.isScheduled();
        
        if (scheduled) {
            if (category == RecurrenceType.ALL_YEAR) {
                // When computeScore returns 7, only the open status is written, after a leading
                // space, and the day flags are not listed.
                if (item.computeScore() == 7) {
                    builder.append(" " + formatOpenStatus(context, item));
                    return builder.toString();
                }
                DayRanges daysRanges = buildRanges(x);
                // Single days are written first as a comma list; the returned flag tells whether
                // any was written, so the right separator can precede what follows.
                boolean separatorNeeded = appendDayNames(context, daysRanges, builder);
                // With only isolated days, for example flags for Mon and Wed, the output is the
                // two names, a space, then the times, or a coloured Open when no time is set.
                if (daysRanges.ranges.isEmpty()) {
                    if (separatorNeeded) {
                        builder.append(" ");
                    }
    
                    String dayTimeStr = formatTimes(context, item);
                    if (AppUtils.isBlankString(dayTimeStr)) {
                        builder.append(applyColor(context.getString(R.string.Open), context));
                    } else {
                        builder.append(dayTimeStr);
                    }
                } else {
                    if (separatorNeeded) {
                        builder.append(", ");
                    }
                    // Spans follow as named groups, then a space and the times passed through
                    // applyColor once more.
                    builder.append(formatDays(context, daysRanges));
                    builder.append(" ");
                    builder.append(applyColor(formatTimes(context, item), context));
                }
            } else if (category == RecurrenceType.ON_DATE) {
                builder.append(formatTimes(context, item));
                // The builder was empty before formatTimes, so its length shows whether any time
                // text was produced: if so the date is prefixed, otherwise the date is followed by
                // a coloured Open.
                if (builder.length() > 0) {
                    builder.insert(0,mediumFormat.format(item.startDate) + ": ");
                } else {
                    builder.append(mediumFormat.format(item.startDate) + " " + applyColor(context.getString(R.string.Open), context));
                }
            } else if (category == RecurrenceType.FOR_PERIOD) {
                //append the valid period, if any
                builder.append(formatDateRange(context, item, false));
                // The period has already been written, so a score of 7 appends the coloured open
                // status after it instead of replacing it.
                if (item.computeScore() == 7) {
                    builder.append(applyColor(" " + formatOpenStatus(context, item), context));
                    return builder.toString();
                }
                DayRanges daysRanges = buildRanges(x);
                if (appendDayNames(context, daysRanges, builder)) {
                    builder.append(", ");
                }
                String formatDays = formatDays(context, daysRanges);
                // Spans are coloured and padded with spaces only when present, so an item with
                // only single days goes straight on to the times.
                if (!AppUtils.isBlankString(formatDays)) {
                    builder.append(" ");
                    builder.append(applyColor(formatDays, context));
                    builder.append(" ");
                }
                builder.append(formatTimes(context, item));
            }
        } else {
            if (category == RecurrenceType.ALL_YEAR) {
                DayRanges daysRanges = buildRanges(x);
                String formatDays = formatDays(context, daysRanges);
                if (!AppUtils.isBlankString(formatDays)) {
                    builder.append(applyColor(formatDays, context));
                    builder.append(" ");
                }
                String formatTimes = formatTimes(context, item);
                if (!AppUtils.isBlankString(formatTimes)) {
                    builder.append(formatTimes);
                    builder.append("\n");
                }
                appendDayNames(context, daysRanges, builder);
                if (builder.toString().trim().length() <= 0) {
                    return context.getString(R.string.Closed);
                } else {
                    return context.getString(R.string.Closed) + ": " + applyColor(builder.toString(), context);
                }
            } else if (category == RecurrenceType.ON_DATE) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(item.startDate);
                String formatTimes = formatTimes(context, item);
                if (AppUtils.isBlankString(formatTimes)) {
                    builder.append(mediumFormat.format(item.startDate) + ": " + applyColor(context.getString(R.string.Closed), context));
                } else {
                    builder.append(mediumFormat.format(item.startDate) + ": " + applyColor(context.getString(R.string.Closed), context) + " " + formatTimes);
                }
            } else if (category == RecurrenceType.FOR_PERIOD) {
                // A score of 0 writes the period, a bold Closed and the times, and skips all day
                // handling.
                if (item.computeScore() == 0) {
                    builder.append(formatDateRange(context, item, false));
                    builder.append(bold(context.getString(R.string.Closed))).append(" ");
                    builder.append(formatTimes(context, item));
                    return builder.toString();
                }
                DayRanges daysRanges = buildRanges(x);
                // A line break after the period is requested only when more than one span follows,
                // so each Closed line starts on its own row.
                String formatDateRange = formatDateRange(context, item, (daysRanges.ranges.size() > 1));
                if (!AppUtils.isBlankString(formatDateRange)) {
                    builder.append(formatDateRange + " ");
                }
                appendDayNames(context, daysRanges, builder);
                for (int[] range : daysRanges.ranges) {
                    int startDay = range[0];
                    String startName = context.getString(startDay);
                    int endDay = range[1];
                    String endName = context.getString(endDay);
                    // A full Monday-to-Sunday span prints a bare coloured Closed; any other span
                    // names its first and last day through STRING_TIRET_STRING and ends with a
                    // newline.
                    if (startDay == R.string.Mon && endDay == R.string.Sun) {
                        builder.append(applyColor(context.getString(R.string.Closed), context));
                    } else {
                        builder.append(applyColor(context.getString(R.string.Closed) + " " + context.getString(R.string.STRING_TIRET_STRING, startName, endName), context)).append("\n");
                    }
                }
                builder.append(" " + formatTimes(context, item));
            }
        }
		return builder.toString();
	}
	
	/**
	 * Unlike formatDateRange, this uses the long date style in the locale from AppPreferences and
	 * the Valid_from template. It returns "" unless the category is FOR_PERIOD and both opensAt
	 * and endDate are set, and it also updates the shared language.
	 */
	public static String formatValidPeriod(Context context, ScheduledItem item, String language) {
		OpeningHoursFormatter.language = language;
		
		RecurrenceType category = item.category;
		String formatDateRange = "";
		
		if (category == RecurrenceType.FOR_PERIOD) {
			Date begin  = item.opensAt;
			Date end  = item.endDate;
			if (begin != null && end != null) {
				DateFormat displayDateFormat = DateFormat.getDateInstance(DateFormat.LONG, AppPreferences.getLocale(context));
				formatDateRange = context.getString(R.string.Valid_from_STRING_to_STRING, displayDateFormat.format(begin), displayDateFormat.format(end));
			}
		}
		
		return formatDateRange;
	}
	
	/**
	 * Writes each single day followed by ", " into the caller's builder. It then removes the last
	 * two characters when the second-to-last is a comma, so singles Tue and Thu give "Tue, Thu, "
	 * and then "Tue, Thu". The check looks at the whole builder, so text that already ended with a
	 * comma and one character before the call is trimmed the same way. Returns true when at least
	 * one day was written.
	 */
	private static boolean appendDayNames(Context context, DayRanges daysRanges, StringBuilder builder) {
	    boolean separatorNeeded = false;
	    for (int dayName : daysRanges.singleDays) {
	        builder.append(context.getString(dayName)).append(", ");
	        if (!separatorNeeded) {
	            separatorNeeded = true;
	        }
	    }
	    int length = builder.length();
	    if (length > 1 && builder.charAt(length - 2) == ',') {
	        builder.deleteCharAt(length -1);
	        length -=1;
	        builder.deleteCharAt(length -1);
	    }
	    return separatorNeeded;
    }

    /**
     * Reads startHour with openingScore as the start and endHour with costScore as the end; 0 and
     * -1 both count as unset. Values are padded through the towDigitPattern resource, and minutes
     * below 1 print as 0 in the from-to branches.
     */
    public static String formatTimes(Context context, ScheduledItem item) {
	    String formatTimes = "";
        
        // Proceeds only if at least one of the four fields is set; otherwise the empty string is
        // returned without colour.
        if ((item.endHour != 0 && item.endHour != -1) || (item.costScore != 0 && item.costScore != -1)
                || (item.startHour != 0 && item.startHour != -1) || (item.openingScore != 0 && item.openingScore != -1)) {
            // When an end time is present, the result is a from-to string; with only a start set,
            // the else branch ends at midnight, for example startHour 22 and openingScore 0 give
            // from 22:00 to midnight.
            if ((item.endHour != 0 && item.endHour != -1) || (item.costScore != 0 && item.costScore != -1)) {
                // Example: start 0:00, end 2:30 gives from midnight to 02:30, unless the language
                // is "no", where the general branch prints 00:00 as the start. Start 9:30, end
                // 17:00 gives from 09:30 to 17:00.
                if (item.startHour == 0 && item.openingScore == 0 && item.endHour != -1 && item.costScore != -1
                        && (item.endHour != 0 || item.costScore != 0) && !language.equalsIgnoreCase("no")) {
                    // H Minuit en Français dual à Minuit sinon dual à Hminute, hminute est écrite sur 2 chifrres (00)
                    formatTimes = context.getString (R.string.from_STRING_to_STRING,
                            context.getString(R.string.midnight),
                            context.getString(R.string.towDigitPattern, item.endHour) + ":" +
                            context.getString(R.string.towDigitPattern, (item.costScore > 0) ? item.costScore : 0));
                } else {
                    if ((item.startHour > 0 || item.openingScore > 0) && (item.startHour != -1 || item.openingScore != -1)
                            && item.endHour == -1 && item.costScore == -1) {
                        // H 9:00 dual à Minuit sans F64 en Français
                        return context.getString (R.string.from__STRING_,
                                context.getString(R.string.towDigitPattern, item.startHour) + ":" + context.getString(R.string.towDigitPattern, (item.startHour <= 0 || item.openingScore != -1) ? item.openingScore : 0));
                    }
                    // H 9:00 dual à H 12:15
                    formatTimes = context.getString (R.string.from_STRING_to_STRING,
                            context.getString(R.string.towDigitPattern, item.startHour) + ":" + context.getString(R.string.towDigitPattern, (item.openingScore > 0) ? item.openingScore : 0),
                            context.getString(R.string.towDigitPattern, item.endHour) + ":" + context.getString(R.string.towDigitPattern, (item.costScore > 0) ? item.costScore : 0));
                }
            } else {
                // H 00:00 => Minuit en Français Tiret Espace pour les autres langues.
                formatTimes = context.getString (R.string.from_STRING_to_STRING,
                        context.getString(R.string.towDigitPattern, item.startHour) 
                        + ":" + context.getString(R.string.towDigitPattern, (item.startHour <= 0 || item.openingScore != -1) ? item.openingScore : 0),
                        context.getString(R.string.midnight));
            }
        }
        
        // Only non-blank text is wrapped in the theme colour, so callers can still test the result
        // with isBlankString.
        if (!AppUtils.isBlankString(formatTimes)) {
			formatTimes = applyColor(formatTimes, context);
		}
		
		return formatTimes;
    }
	

	
	/**
	 * Masks off the alpha byte of the TGMainColor resource and formats the rest as six upper-case
	 * hex digits, for example 0xFF1A2B3C becomes "#1A2B3C", then passes it to colorText.
	 */
	public static String applyColor(String toColor, Context context) {
		int color = AppUtils.getColor(context, R.color.TGMainColor);
		color = 0xFFFFFF & color;
		String hexColor = String.format("#%06X", color);
		return colorText(toColor, hexColor);
	}
	
    /**
     * Returns "" unless both opensAt and endDate are set. Otherwise it returns a leading space,
     * the two medium month-day dates in the STRING_to_STRING template, and a colon, followed by
     * <br> when needBreak is true.
     */
    private static String formatDateRange(Context context, ScheduledItem item, boolean needBreak) {
        String formatDateRange = "";
        Date begin  = item.opensAt;
        Date end  = item.endDate;
        if (begin != null && end != null) {
            DateFormat mediumFormat = AppUtils2.getMediumMonthDayFormat(context);
            String from = mediumFormat.format(begin);
            String to = mediumFormat.format(end);
            formatDateRange = context.getString(R.string.STRING_to_STRING, from, to);
            formatDateRange = needBreak ?  " " + formatDateRange + ":<br>":" " + formatDateRange + ":";
        }
        return formatDateRange;
    }

	/**
	 * Mon–Sun, Mon–Fri and Sat–Sun spans are replaced by every_day, weekdays and on_weekends, and
	 * the loop stops there. Other spans become first/last pairs through STRING_TIRET_STRING,
	 * joined by a comma and a space, so spans Mon–Tue and Thu–Fri give two pairs. No spans give
	 * "".
	 */
	private static String formatDays(Context context, DayRanges daysRanges) {
		StringBuilder builder = new StringBuilder();
		int rangesSize = daysRanges.ranges.size();
		for (int i = 0; i < rangesSize; i++) {
			int[] range = daysRanges.ranges.get(i);
			if (range[0] == R.string.Mon && range[1] == R.string.Sun) {
				builder.append(context.getString(R.string.every_day));
				break;
			} else if (range[0] == R.string.Mon && range[1] == R.string.Fri) {
				builder.append(context.getString(R.string.weekdays));
				break;
			} else if (range[0] == R.string.Sat && range[1] == R.string.Sun) {
				builder.append(context.getString(R.string.on_weekends));
				break;
			} else {
				if (i > 0) {
					builder.append(" ");
				}
				builder.append(context.getString(R.string.STRING_TIRET_STRING, context.getString(range[0]), context.getString(range[1]))).append(",");			
			}
		}
		// Each plain pair was written with a trailing comma; only the final one is removed here.
		int cnt = builder.length();
		if (cnt > 0 && builder.charAt(cnt-1) == ',') {
			builder.deleteCharAt(cnt-1);
			cnt--;
		}

		return builder.toString();
	}

	/**
	 * Returns a plain Open when both hours are -1, or when all four time fields are 0. Otherwise
	 * it returns every_day followed by formatTimes; exactly one hour at -1 also leads to that
	 * form.
	 */
	private static String formatOpenStatus(Context context, ScheduledItem item) {
	    if ((item.endHour == -1 || item.startHour == -1)) {
	        if ((item.endHour == -1 && item.startHour == -1)) {
	            return context.getString(R.string.Open);
            }
	    } else if (item.endHour == 0 && item.startHour == 0 && item.costScore == 0 && item.openingScore == 0) {
	        return context.getString(R.string.Open);
	    }
	    
	
		return context.getString(R.string.every_day) + " " + formatTimes(context, item); 
	}
	
    /**
     * Scans the seven flags once; a value of 1 means open, and any other value closes the current
     * run. A run of two or more days becomes a [first, last] pair of day-name IDs, and a run of
     * one goes to singleDays; -1 marks that no run is open. Runs do not wrap from Sunday to
     * Monday. Example: {1,1,1,0,1,0,1} gives the span Mon–Wed and the single days Fri and Sun.
     */
    private static DayRanges buildRanges(int[] x) {
        DayRanges daysRanges = new DayRanges();
        
        int dayBegin = -1;
        int dayEnd = -1;
        for (int j = 0; j < 7; j++) {
            int day = x[j];
            if (day == 1) {
                if (dayBegin == -1) {
                    dayBegin = DAY_NAME_IDS[j];
                    // On Sunday no later closed flag can flush the run, so it is stored here; a
                    // run that starts on Sunday always becomes a single day.
                    if (j == 6) {
                        if (dayBegin != -1 && dayEnd != -1) {
                            daysRanges.ranges.add(new int[] {dayBegin, dayEnd});
                        } else if (dayBegin != -1) {
                            daysRanges.singleDays.add(dayBegin);
                        }
                    }
                } else {
                    dayEnd = DAY_NAME_IDS[j];
                    if (j == 6) {
                        if (dayBegin != -1 && dayEnd != -1) {
                            daysRanges.ranges.add(new int[] {dayBegin, dayEnd});
                        } else if (dayBegin != -1) {
                            daysRanges.singleDays.add(dayBegin);
                        }
                    }
                }
            } else {
                if (dayBegin != -1 && dayEnd != -1) {
                    daysRanges.ranges.add(new int[] {dayBegin, dayEnd});
                    dayBegin = -1;
                    dayEnd = -1;
                } else if (dayBegin != -1) {
                    daysRanges.singleDays.add(dayBegin);
                    dayBegin = -1;
                    dayEnd = -1;
                }
            }
        }
        return daysRanges;
    }

	public static String bold(String text) {
		return "<b>" + text + "</b>";
	}

    public static String underline(String text) {
        return "<u>" + text + "</u>";
    }
    
    /**
     * Changes the color of a given HTML text
     * @param text given HTML text
     * @param colorCode color to apply
     * @return HTML text that is the result of the given HTML text, but colored with the specified color
     */
	public static String colorText(String text, String colorCode) {
		// A null or empty colour code returns the text unchanged; otherwise the text is wrapped in
		// a font tag that starts with the current colorTagPrefix value.
		if (colorCode != null && colorCode.length() > 0) {
			return colorTagPrefix + colorCode + "'>" + text + "</font>";
		} else {
			return text;
		}
	}
	
	/**
	 * Prepends a space and applies a fixed small, grey, underlined inline style; href and text are
	 * inserted as given.
	 */
	public static String link(String href, String text) {
		return " <a href=\"" + href + "\" style=\"font-family:Arial, Helvetica, sans-serif;font-size: 10px;font-weight: normal;color: #999;text-decoration: underline;\">" + text + "</a>";
	}

	/**
	 * Uses the address as both the link target and the visible text.
	 */
	public static String anchor(String href) {
		return "<a href='" + href + "' >" + href + "</a>";
	}
	

}
