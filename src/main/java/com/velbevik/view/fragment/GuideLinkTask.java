/*
 * Resolves an item's affiliate link in the background and routes it to the matching screen. For
 * booking search links, check-in and check-out query parameters are added from the main trip's
 * start and end times. onPostExecute matches the link against a PDF suffix and several
 * custom-scheme prefixes in a fixed order. Any other non-blank link goes to the booking screen.
 * Message 95 is sent before the work starts, and hideProgress runs when it ends.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.model.DayPlan;
import com.velbevik.storage.PdfLauncher;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.dialog.SymbolPickerDialogFragment;

import java.util.Calendar;

final class GuideLinkTask extends AsyncTask<Void, Void, String> {

	final int itemId;
	final GuideActivityFragment fragment;
	private final int viewId;

	/**
	 * viewId is the subject id from the tap and is used only as the fallback type for tag links.
	 */
	GuideLinkTask(GuideActivityFragment fragment, int viewId, int itemId) {
		this.fragment = fragment;
		this.viewId = viewId;
		this.itemId = itemId;
	}

	@Override
	protected String doInBackground(Void... voids) {
		return loadLink();
	}

	/**
	 * Only links starting with the booking search-results URL are extended. All other links are
	 * returned unchanged.
	 */
	private String loadLink() {
		String res = "";
		try {
			res = fragment.getDao().getAffiliateLink(itemId);
			if (res.startsWith("http://m.booking.com/searchresults")) {
				String checkoutDay, checkoutYearMonth, checkinDay, checkinYearMonth;
				DayPlan dp = fragment.getDao().getMainTrip();

				Calendar calendar = Calendar.getInstance();
				// Months come from Calendar, which counts from 0, so one is added and no padding
				// is used. For example, day 5 of the third month gives checkinDay "5" and
				// checkinYearMonth "<year>-3".
				calendar.setTimeInMillis(dp.getStartMillis());
				checkinDay = "" + calendar.get(Calendar.DATE);
				checkinYearMonth = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);

				calendar.setTimeInMillis(dp.getEndMillis());
				checkoutDay = "" + calendar.get(Calendar.DATE);
				checkoutYearMonth = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);

				if(!AppUtils.isBlankString(checkinDay) && !AppUtils.isBlankString(checkinYearMonth)
						&& !AppUtils.isBlankString(checkoutDay) && !AppUtils.isBlankString(checkoutYearMonth)) {
					StringBuilder sb = new StringBuilder(res);
					sb.append("&checkin_monthday=");
					sb.append(checkinDay);
					sb.append("&checkin_year_month=");
					sb.append(checkinYearMonth);
					sb.append("&checkout_monthday=");
					sb.append(checkoutDay);
					sb.append("&checkout_year_month=");
					sb.append(checkoutYearMonth);
					sb.append("&do_availability_check=1&order=popularity");
					res = sb.toString();
				}
			}
		} catch(Exception e) {
			// Any failure, such as a missing trip or a null link, yields "", which onPostExecute
			// ignores.
			AppUtils.logException(e, false);
			res = "";
		}
		return res;
	}

	@Override
	protected void onPostExecute(String link) {
		super.onPostExecute(link);
		if (!fragment.isGone()) {
			fragment.hideProgress();
			// The PDF suffix is tested before the scheme prefixes, so any link ending in .pdf
			// opens as a PDF whatever its scheme.
			if (link.endsWith(".pdf")) {
				PdfLauncher.openPdf((AbstractMtripActivity) fragment.getActivity(), link);
			} else if (link.startsWith("mtrip://suggested_itineraries")) {
				GuideNavigator.getInstance().openSuggestedItinerary(fragment.getActivity());
			} else if (link.startsWith("luxeguides://")) {
				try {
					if (AppUtils.isPackageInstalled("com.luxe.guides", fragment.getAppContext())) {
						AppUtils.launchApp("com.luxe.guides", fragment.getActivity(), false);
					} else {
						GuideNavigator.getInstance().openExternalUrlInBrowser("market://details?id=com.luxe.guides", (AbstractMtripActivity) fragment.getActivity());
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
			} else if (link.startsWith("mtrip://subjects?type=")) {
				String guideType = link.substring("mtrip://subjects?type=".length());
				SymbolPickerDialogFragment f = SymbolPickerDialogFragment.newInstance(guideType);
				f.show(fragment.getActivity().getSupportFragmentManager(), SymbolPickerDialogFragment.class.toString());

			} else if (link.startsWith("mtrip://tag/")) {
				int tagId = Integer.valueOf(link.substring("mtrip://tag/".length()));
				fragment.openTag(tagId, viewId);
			} else if (link.startsWith("mtrip://article/")) {
				fragment.openArticle(Integer.valueOf(link.substring("mtrip://article/".length())));
			} else if (!AppUtils.isBlankString(link)) {
				GuideNavigator.getInstance().openBooking(-1, (AbstractMtripActivity) fragment.getActivity(), "", link);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((AbstractMtripActivity) fragment.getActivity()).sendHandlerMessage(95);
	}
}
