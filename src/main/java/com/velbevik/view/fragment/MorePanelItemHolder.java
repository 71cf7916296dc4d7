/*
 * Turns a tap on a panel row into an action chosen by the tapped Record's type. Most types open a
 * screen through GuideNavigator, and one shows the currency converter dialog. Two types run an
 * AsyncTask before navigating. The purchase check queries the purchase in the background, then on
 * the UI thread either archives trip files and opens the splash screen finish, or shows purchase
 * info for the session. The about branch reads the about text off the main thread and opens it
 * only when it is not blank.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.inapp.billing.Purchase;
import com.velbevik.inapp.billing.SkuDetails;
import com.velbevik.model.ItemDetails;
import com.velbevik.model.Record;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractInAppActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.dialog2.CurrencyConverterDialog;
import com.reor_global.barbados.guide.R;

final class MorePanelItemHolder extends RecyclerView.ViewHolder
implements android.view.View.OnClickListener {

	final MorePanelAdapter adapter;

	public final TextView iconView, titleView;

	/**
	 * Unlike the icon and title views, shareView is not final.
	 */
	public TextView shareView;

	public MorePanelItemHolder(MorePanelAdapter adapter, View rowView) {
		super(rowView);
		this.adapter = adapter;
		rowView.setBackgroundResource(R.drawable.bkg_button_dialog_white_no_border);
		iconView = (TextView) rowView.findViewById(R.id.itemIconIV);
		titleView = (TextView) rowView.findViewById(R.id.itemTitleTV);
		shareView = (TextView) rowView.findViewById(R.id.itemToBeShareTV);
		rowView.setOnClickListener(this);
	}

	@Override
	public final void onClick(View view) {
		int position = getLayoutPosition();
		final Record record = adapter.getItem(position);
		// A position of -1 or past the end yields a null record, and the tap is ignored.
		if (record == null) {
			return;
		}

		int type = record.type;
		if (type == -1015) {
			GuideNavigator.getInstance().openMtripLogin(
					adapter.fragment.getActivity(),
					44
					);
		}
		else if (type == -102) {
			AbstractMtripActivity activity = (AbstractMtripActivity) adapter.fragment.getActivity();
			// The connection check runs before any background work; with no connection no task is
			// started.
			if (activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
				new AsyncTask<Void, Void, Integer>() {
					// onPreExecute runs on the UI thread before doInBackground, so the handler
					// message goes out before the query begins.
					protected final void onPreExecute() {
						super.onPreExecute();

						((AbstractMtripActivity) adapter.fragment.getActivity()).sendHandlerMessage(95);
					}

					// 200: success, -504: other status, -505: no details for the session, -500: not available or failed
					private Integer queryStatus() {
						try {
							AbstractInAppActivity oActivity = (AbstractInAppActivity) adapter.fragment.getActivity();
							Purchase purchase = oActivity.queryPurchase();
							if (purchase != null) {
								Context context = adapter.fragment.getAppContext();
								// The session is ensured before its id is read, so findSkuDetails
								// receives the current session id.
								SessionUtils.ensureSession(context);
								String sSessionId = SessionUtils.getSessionId(context);

								SkuDetails oSku = purchase.findSkuDetails(sSessionId);
								if (oSku == null) {
									return -505;
								} else {
									return oSku.getStatusCode() == 0
											? 200 : -504;
								}
							}
						} catch (Exception ignore) {
						}
						// A null purchase and any thrown exception both fall through to -500.
						return -500;
					}

					protected final Integer doInBackground(Void... params) {
						return queryStatus();
					}

					@Override
					protected final void onPostExecute(Integer res) {
						super.onPostExecute(res);
						// The task can finish after the user has left; then nothing is touched,
						// not even the loading indicator.
						if (adapter.fragment.isActivityGone()) {
							return;
						}

						adapter.fragment.hideLoading();

						// res is checked for null first because the comparisons with int unbox it.
						if (res == null || res == -500) {
							((AbstractMtripActivity) adapter.fragment.getActivity()).showErrorMessage(R.string.An_error_has_occured__please_try_later);
						} else if (res == 200) {
							Context context = adapter.fragment.getAppContext();
							// Only status 200 reaches here; trip files are archived before the
							// splash screen finish is opened.
							AppPreferences.archiveTripFiles(context);

							GuideNavigator.getInstance().openSplashScreenFinish((Activity) adapter.fragment.getActivity());
						} else {
							// The remaining codes, -504 and -505, show the purchase info for the
							// current session instead of an error.
							Context context = adapter.fragment.getAppContext();
							SessionUtils.ensureSession(context);
							adapter.fragment.showPurchaseInfo(SessionUtils.getSessionId(context));
						}
					}
				}.execute();
			}
		}
		else if (type == -100) {
			GuideNavigator.getInstance().openMoreSettings(adapter.fragment.getActivity());
		}
		else if (type == -2) {
			GuideNavigator.getInstance().openSearchPoi(adapter.fragment.getActivity());
		}
		else if (type == -3) {
			GuideNavigator.getInstance().openMoreSubway((Activity) adapter.fragment.getActivity(),
					adapter.fragment.getDatabase().getMapImageName());
		}
		else if (type == -5) {
			CurrencyConverterDialog.showDialog(adapter.fragment.getActivity().getSupportFragmentManager());
		}
		else if (type == 6) {
			new AsyncTask<Void, Void, String>() {

				@Nullable
				private String loadAboutText() {
					String result = null;
					try {
						// A failure is logged and becomes null, which onPostExecute treats like
						// blank text.
						result = adapter.fragment.getDatabase().getAboutText(6);
					} catch (Exception e) {
						AppUtils.logException(e, false);
					}
					return result;
				}

				@Override
				protected final String doInBackground(Void... params) {
					return loadAboutText();
				}

				@Override
				protected final void onPostExecute(String result) {
					super.onPostExecute(result);
					// Blank text or a gone activity ends the task silently: no message is shown
					// and the selection is not tracked.
					if (AppUtils.isBlankString(result)
							|| adapter.fragment.isActivityGone()
							) {
						return;
					}
					MorePanelFragment.trackItemSelection(adapter.fragment, record);

					GuideNavigator.getInstance().openAboutWebView(
							adapter.fragment.getActivity(),
							result,
							adapter.fragment.getString(R.string.About),
							"file://" + StoragePaths.getInstance(adapter.fragment.getAppContext())
									.getCurrentUserPath(adapter.fragment.getAppContext()) + "/files"
							);
				}

			}.execute();
		}
		else if (type == 22) {
			GuideNavigator.getInstance().openMorePanelHelp(adapter.fragment.getActivity());
		}
		else if (type == -1012) {
			GuideNavigator.getInstance().openUpdateSync((Activity) adapter.fragment.getActivity());
		}
		else if (type == 409) {
			// The guides app is launched if installed; otherwise its store page opens when the
			// network is available, and only offline does the default article open.
			if (AppUtils.isPackageInstalled("com.velbevik.guides", adapter.fragment.getAppContext())) {
				AppUtils.launchApp("com.velbevik.guides", adapter.fragment.getActivity(), false);
			}
			else if (AppUtils.isNetworkAvailable(adapter.fragment.getAppContext())) {
				GuideNavigator.getInstance().openAppStore("market://details?id=com.velbevik.guides",
						(AbstractMtripActivity) adapter.fragment.getActivity()
						);
			}
			else {
				try {
					// Any exception in this offline fallback is logged, and the tap then does
					// nothing.
					ItemDetails eItemDetails = adapter.fragment.getDatabase().getDefaultArticle();

					String sPrefix = eItemDetails != null ? eItemDetails.prefix : null;
					if (eItemDetails != null && eItemDetails.path != null) {
						// The record's title is replaced in place when the default article has a
						// path, as in the help list.
						record.title = eItemDetails.path;
					}

					// The article prefix, which may be null, goes through replaceDownloadButtons,
					// and the result is the path that is opened.
					String sPath = MtripUtils.replaceDownloadButtons(sPrefix, adapter.fragment.getAppContext());
					GuideNavigator.getInstance()
					.openOtherDestinations(
							adapter.fragment.getActivity(),
							sPath,
							record.title
							);
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
			}
		}
		else if (type == -106 || type == -1067) {
			// the "Update Content & Sync" row (MorePanelItemsLoader): the screen of that name
			GuideNavigator.getInstance().openUpdateSync((Activity) adapter.fragment.getActivity());
		}
		else if (type == 1) {
			// The more-info dialog is shown in the fragment's child fragment manager.
			GuideNavigator.getInstance().showFragmentDialog(
					adapter.fragment.getChildFragmentManager(),
					adapter.fragment.getString(R.string.More_info),
					"1",
					true,
					-1);
		}
	}

}
