/*
 * Runs a full-screen converter between the data source's main currency and the cached trip
 * currency, with its own keypad instead of the soft keyboard. onViewCreated reads both labels and
 * their rates once, then wires the keypad buttons to appendDigit, which edits amountField and
 * recomputes the result. The swap button flips the direction through the shared swapped flag. The
 * update button runs a currency sync on a worker thread, and CurrencyUpdateHandler reports the
 * outcome and rebuilds the last-update text through buildLastUpdateText.
 */
package com.velbevik.view.fragment.dialog2;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.sync.Synchronisation;
import com.velbevik.model.PlaceLabel;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.reor_global.barbados.guide.R;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Currency converter dialog
 */
public class CurrencyConverterDialog extends LoadingDialog {
	/**
	 * Both rates come from each PlaceLabel's distance field.
	 */
	double fromRate, toRate;
	TextView lastUpdateView;
	TextView amountField;
	/**
	 * Created together with the dialog, so the handler posts to the looper of the thread that
	 * builds the dialog. The worker thread sends its result here rather than touching views
	 * itself. The handler keeps only a weak reference to this dialog.
	 */
	final Handler updateHandler = new CurrencyUpdateHandler(this);
	/**
	 * When false, symbolFieldTV shows the to-label code, symbolResultConvTV shows the from-label
	 * code, and results are amount * fromRate / toRate. When true, both labels and the ratio are
	 * reversed.
	 */
	boolean swapped = false;

	/**
	 * Removal and show use the same class-based tag, so an earlier instance is looked up under the
	 * tag this one is added with.
	 */
	public static CurrencyConverterDialog showDialog(FragmentManager fm) {
		// delete all previous instances of dialog fragment
		removeFragmentByTag(fm, CurrencyConverterDialog.class.toString());
		// mount a new one
		CurrencyConverterDialog dialog = new CurrencyConverterDialog();
		dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		// associate with a new argument bundle
		dialog.setArguments(new Bundle());
		// then show by using the given fragment manager
		dialog.show(fm, CurrencyConverterDialog.class.toString());
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The views are dropped here because the update handler can outlive the view, and it
		// checks lastUpdateView for null before writing to it.
		lastUpdateView = null;
		amountField = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.currency_converter_activity, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// in case we want to track user navigation
		if (!isUnavailable()) {
			((AbstractMtripActivity)getActivity()).trackScreenIfEnabled("Others/Currency_Converter",true);
		}
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Both labels are read once. A later sync only refreshes the last-update text; it does not
		// change the rates used by this view.
		final PlaceLabel fromLabel = getDataSource().getMainCurrency(false);
		final PlaceLabel toLabel = AppPreferences.getCachedTrip(getDataSource());
		// Without a source or a target currency there is nothing to convert (the More panel then
		// offers no converter), so the dialog closes before any listener is attached.
		if (fromLabel == null || toLabel == null) {
			dismiss();
			return;
		}
		// cancel button listener
		View cancelBtn = v.findViewById(R.id.backBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				dismiss();
			}
		});

		// init rates
		fromRate = fromLabel.distance;
		toRate = toLabel.distance;
		// set symbols
		final TextView symbolFieldTV = (TextView) v.findViewById(R.id.symbolFieldTV);
		final TextView symbolResultConvTV = (TextView) v.findViewById(R.id.symbolResultConvTV);
		symbolResultConvTV.setText(fromLabel.code);
		symbolFieldTV.setText(toLabel.code);
		// input
		amountField = (TextView) v.findViewById(R.id.searchFieldTV);
		// result
		final TextView convertorResultTV = (TextView) v.findViewById(R.id.convertorResultTV);
		// change currencies button listener
		View switchCurrenciesBtn = v.findViewById(R.id.switchConverterIV);
		switchCurrenciesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				try {
					// The current input is converted again in the new direction, so toggling keeps
					// the amount and flips the result. A blank input just clears the result.
					String amount = amountField.getText().toString();
					if (!swapped) {
						symbolFieldTV.setText(fromLabel.code);
						symbolResultConvTV.setText(toLabel.code);
						if (AppUtils.isBlankString(amount)) {
							convertorResultTV.setText("");
						} else {
							convertorResultTV.setText(formatAmount(Double.valueOf(amount) * toRate / fromRate));
						}
						swapped = true;
					} else {
						symbolResultConvTV.setText(fromLabel.code);
						symbolFieldTV.setText(toLabel.code);
						if (AppUtils.isBlankString(amount)) {
							convertorResultTV.setText("");
						} else {
							convertorResultTV.setText(formatAmount(Double.valueOf(amount) * fromRate / toRate));
						}
						swapped = false;
					}
				}
				catch (Exception e) {
					// Input the parser rejects, such as a lone ".", makes Double.valueOf throw.
					// The exception is logged instead of escaping the click handler.
					AppUtils.logException(e,false);
				}
			}
		});
		// set last update
		lastUpdateView = (TextView) v.findViewById(R.id.lastUpdateTV);
		lastUpdateView.setText(buildLastUpdateText());
		// update button listener
		View updateCurrencyBtn = v.findViewById(R.id.updateCurrencyBtn);
		updateCurrencyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				// Without a connection nothing else happens. Otherwise message 93 goes to the
				// activity before the worker starts, and the handler later sends progress message
				// 93 when the result arrives.
				if (((AbstractMtripActivity) getActivity()).ensureInternetConnected(R.string.No_network_is_detected)) {
					((AbstractMtripActivity) getActivity()).sendHandlerMessage(93);
					new Thread(new Runnable() {
						@Override
						public final void run() {
							// Every outcome (true, false or an exception) posts exactly one
							// message whose what is a string resource id, and reset runs in all
							// three cases.
							Synchronisation contentFetcher = new Synchronisation(getActivity().getApplicationContext(),
									getDataSource());
							try {
								if (contentFetcher.syncCurrency()) {
									updateHandler.sendEmptyMessage(R.string.Currency_Update_Done);
								} else {
									updateHandler.sendEmptyMessage(R.string.Currency_Update_Error);
								}
							} catch (Exception e) {
								updateHandler.sendEmptyMessage(R.string.Currency_Update_Error);
							} finally {
								contentFetcher.reset();
							}
						}
					}).start();
				}
			}
		});
		// cancel text button (C)
		View cancel1IV = v.findViewById(R.id.cancel1IV);
		cancel1IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The clear runs through runOnUiThread and checks the views again, because
				// onDestroy may already have set amountField to null.
				getActivity().runOnUiThread(new Runnable() {
					public final void run() {
						if (!isUnavailable() && convertorResultTV != null && amountField != null) {
							convertorResultTV.setText("");
							amountField.setText("");
							convertorResultTV.invalidate();
							convertorResultTV.forceLayout();
							amountField.invalidate();
							amountField.forceLayout();
						}
					}
				});
			}
		});
		// 0
		View number0IV = v.findViewById(R.id.number0IV);
		// Each keypad button passes its own string resource to appendDigit, which handles the
		// length limit, decimal trimming and conversion.
		number0IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				appendDigit(convertorResultTV, R.string.number_0);
			}
		});
		// 1
		View number1IV = v.findViewById(R.id.number1IV);
		number1IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				appendDigit(convertorResultTV, R.string.number_1);
			}
		});
		// 2
		View number2IV = v.findViewById(R.id.number2IV);
		number2IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				appendDigit(convertorResultTV, R.string.number_2);
			}
		});
		// 3
		View number3IV = v.findViewById(R.id.number3IV);
		number3IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				appendDigit(convertorResultTV, R.string.number_3);
			}
		});
		// 4
		View number4IV = v.findViewById(R.id.number4IV);
		number4IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				appendDigit(convertorResultTV, R.string.number_4);
			}
		});
		// 5
		View number5IV = v.findViewById(R.id.number5IV);
		number5IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				appendDigit(convertorResultTV, R.string.number_5);
			}
		});
		// 6
		View number6IV = v.findViewById(R.id.number6IV);
		number6IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				appendDigit(convertorResultTV, R.string.number_6);
			}
		});
		// 7
		View number7IV = v.findViewById(R.id.number7IV);
		number7IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				appendDigit(convertorResultTV, R.string.number_7);
			}
		});
		// 8
		View number8IV = v.findViewById(R.id.number8IV);
		number8IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				appendDigit(convertorResultTV, R.string.number_8);
			}
		});
		// 9
		View number9IV = v.findViewById(R.id.number9IV);
		number9IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				appendDigit(convertorResultTV, R.string.number_9);
			}
		});
		// .
		View virguleIV = v.findViewById(R.id.virguleIV);
		virguleIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				String amount = amountField.getText().toString();
				// The point is refused if one is already present or the input is longer than 7
				// characters, so an amount never holds more than one point.
				if (amount.length() > 7 || amount.contains(".")) {
					return;
				}
				amount += ".";
				amountField.setText(amount);
			}
		});
	}

	/**
	 * Builds the "last update" text from the stored currency timestamp.
	 */
	final CharSequence buildLastUpdateText() {
		// The default is the data source timestamp converted from milliseconds to seconds. A
		// stored "timestampVersionCurrency" takes precedence, then "TIME_STAMP". The chosen value
		// in seconds is multiplied back to milliseconds for the Calendar.
		Long timestamp = getDataSource().getUpdateTimestamp() / 1000;
		timestamp = ((AbstractMtripActivity)getActivity()).getSettings().getLong("timestampVersionCurrency", ((AbstractMtripActivity)getActivity()).getSettings().getLong("TIME_STAMP", timestamp));
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp * 1000);
		return getString(R.string.Last_update_tow_points__STRING,
				AppUtils2.getMediumMonthDayFormat(getActivity().getApplicationContext()).format(cal.getTime()));
	}

	/**
	 * Appends only while the input has at most 6 characters. After appending, anything beyond two
	 * decimals is cut: in "12.345" the point is at index 2 and 2 + 3 < 6, so the text becomes
	 * "12.34". The field is updated before the conversion, so input the parser rejects is still
	 * shown while the previous result stays, and the exception is only logged.
	 */
	public final void appendDigit(TextView convertorResultTV, int resourceId) {
		try {
			String str = amountField.getText().toString();
			if (str.length() <= 6) {
				str += getString(resourceId);
				// keep at most two decimals
				if (str != null && str.length() >= 2) {
					if (str.lastIndexOf(".") != -1 && str.lastIndexOf(".") + 3 < str.length()) {
						str = str.substring(0, str.lastIndexOf(".") + 3);
					}
				}
				amountField.setText(str);
				if (swapped) {
					convertorResultTV.setText(String.format("%.2f", new BigDecimal(Double.valueOf(str) * toRate / fromRate)));
				} else {
					convertorResultTV.setText(formatAmount( Double.valueOf(amountField.getText().toString()) * fromRate / toRate));
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e,false);
		}
	}
	/**
	 * %.2f rounds to two decimals and uses the default locale, so the decimal separator can be a
	 * comma.
	 */
	private static String formatAmount(Double amount) {
		return String.format("%.2f", amount);
	}
}
