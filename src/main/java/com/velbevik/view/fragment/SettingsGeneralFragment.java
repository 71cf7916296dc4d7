/*
 * Builds the general settings screen and writes each choice through imageLoader setters as it is
 * made. Distance unit uses two touch listeners. Home currency and language use ItemPicker controls
 * whose text changes trigger the writes. Location tracking uses a switch wired in onViewCreated.
 * Currency and language lists come from getSettingsHost(). Choosing a language updates the
 * resources' locale, relabels this screen's titles and asks a LanguageRefreshable parent fragment
 * or activity to refresh.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velbevik.dao.services.LocationService;
import com.velbevik.model.PlaceLabel;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.CheckedListener;
import com.velbevik.view.component.ItemPicker;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.component.ToggleSwitch;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsGeneralFragment extends BaseMtripFragment {
	ArrayList<PlaceLabel> currencies;
	private ArrayList<String> languages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.settings_general_layout, container, false);

		currencies = getSettingsHost().getCurrencies();
		ArrayList<Locale> languageList = new ArrayList<Locale>();
		ArrayList<String> lanCodes = getSettingsHost().getLanguageCodes();

		languages = new ArrayList<String>();
		Locale locale;
		// languages and languageList grow together, so an index into one names the same entry in
		// the other. Example: codes ["en", "fr"] give display names such as ["English", "French"]
		// and Locales [en, fr].
		for (String code : lanCodes) {

			locale = new Locale(code);
			languages.add(locale.getDisplayLanguage());
			languageList.add(locale);
		}
		// disntance toggle switch

		// last states
		Context ctx = getBaseContext();
		ToggleButton first = (ToggleButton) view.findViewById(R.id.firstTB);
		ToggleButton second = (ToggleButton) view.findViewById(R.id.secondTB);
		// The first button is kilometres and the second is miles, as the labels set on a language
		// change show; the first starts checked when AppPreferences reports metric distance.
		ToggleSwitch distanceToggle = new ToggleSwitch(first, second);
		distanceToggle.setFirstChecked(AppPreferences.isMetricDistance(ctx));
		// These listeners run on every touch event, and returning true consumes it, so the
		// button's own touch handling is skipped.
		distanceToggle.setFirstTouchListener(new View.OnTouchListener() {

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				imageLoader.setBoolean("distance_unit_key", true);
				return true;
			}
		});
		distanceToggle.setSecondTouchListener(new View.OnTouchListener() {

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				imageLoader.setBoolean("distance_unit_key", false);
				return true;
			}
		});

		// home currency

		int currIndex = 0;
		PlaceLabel currTemp = AppPreferences.getSavedCurrency(getSettingsHost());

		// currIndex ends at the last case-insensitive label match and stays 0 with no saved
		// currency or no match. Example: saved "eur" with [USD, EUR] gives 1.
		if (currTemp != null) {
			for (PlaceLabel t : currencies) {
				currIndex = t.label.equalsIgnoreCase(currTemp.label) ? currencies.indexOf(t) : currIndex;
			}
		}
		final TextView homeCurrencyTV = (TextView) view.findViewById(R.id.homeCurrencyTV);
		final ItemPicker<PlaceLabel> currencyPicker =
				new ItemPicker<PlaceLabel>(currencies, view.findViewById(R.id.previousHomeCurrencyBtn),
						view.findViewById(R.id.nextHomeCurrencyBtn), currIndex, homeCurrencyTV) {

					@Override
					protected final int getEnabledColor(Context ctx) {
						return AppUtils.getColor(ctx, R.color.TGDarkGreyColor);
					}

					@Override
					protected final int getDisabledColor(Context ctx) {
						return AppUtils.getColor(ctx, R.color.TGLightGreyColor);
					}
				};
		// The picker's text change is the save trigger; number format and currency are reset to
		// null before the selected label is stored under currencyKey.
		homeCurrencyTV.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				AppPreferences preferences = AppPreferences.getInstance(getBaseContext());
				preferences.setNumberFormat(null);
				preferences.setCurrency(null);
				imageLoader.setString("currencyKey", currencies.get(currencyPicker.getSelectedIndex()).label);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		final Locale lan = AppPreferences.getLocale(getBaseContext());
		String lanString = "";

		String lanCode = lan.getLanguage();

		// Norwegian variants all use the display name of "no", so the current locale can match a
		// list entry built from code "no" rather than "nb" or "nn".
		boolean  norwRel = "nn".equalsIgnoreCase(lanCode) || "nb_NO".equalsIgnoreCase(lanCode)|| "no".equalsIgnoreCase(lanCode)|| "nb".equalsIgnoreCase(lanCode);

		if (norwRel) {
			lanString = new Locale("no").getDisplayLanguage();
		} else {
			lanString = lan.getDisplayLanguage();
		}
		// With no language codes from the host, the current language is shown as the single entry.
		if (languages.isEmpty()) {
			languages.add(lan.getDisplayLanguage());
		}
		final TextView languageTV = (TextView) view.findViewById(R.id.languageTV);

		// indexOf gives -1 when the display name is not in languages.
		int lanIndex = languages.indexOf(lanString);

		final ItemPicker<String> languagePicker =
				new ItemPicker<String>(languages, view.findViewById(R.id.previousLanguageBtn),
						view.findViewById(R.id.nextLanguageBtn), lanIndex, languageTV) {

					@Override
					protected final int getEnabledColor(Context ctx) {
						return AppUtils.getColor(getBaseContext(), R.color.TGDarkGreyColor);
					}

					@Override
					protected final int getDisabledColor(Context ctx) {
						return AppUtils.getColor(getBaseContext(), R.color.TGLightGreyColor);
					}
				};

		languageTV.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// The picker index is used in languageList, the Locale list parallel to languages.
				Locale selectedLang = languageList.get(languagePicker.getSelectedIndex());
				if (selectedLang != null) {
					String selectedLangCode = selectedLang.getLanguage();

					Resources resources = getResources();
					Configuration conf = resources.getConfiguration();
					// The configuration locale is set first so that the getString and setText
					// calls below resolve strings in the chosen language.
					conf.locale = selectedLang;
					DisplayMetrics metrics = resources.getDisplayMetrics();

					resources.updateConfiguration(conf, metrics);

					// The resources keep the new locale even when the fragment is gone; only
					// applyLanguage, the relabelling and the host refresh are skipped.
					if (!isFragmentGone()) {
						imageLoader.applyLanguage(selectedLang.getLanguage(), getBaseContext());

						final TextView homeCurrencyTitleTV = (TextView) view.findViewById(R.id.homeCurrencyTitleTV);
						final TextView languageTitleTV = (TextView) view.findViewById(R.id.languageTitleTV);
						final TextView distanceUnitTV = (TextView) view.findViewById(R.id.distanceUnitTV);
						homeCurrencyTitleTV.setText(R.string.Home_Currency);
						languageTitleTV.setText(R.string.Language);
						distanceUnitTV.setText(R.string.Distance);
						distanceToggle.setFirstText(getString(R.string.Kilometers));
						distanceToggle.setSecondText(getString(R.string.Miles));
						// A LanguageRefreshable parent fragment takes precedence over the activity.
						if (getParentFragment() instanceof LanguageRefreshable) {
							((LanguageRefreshable) getParentFragment()).refresh();
						} else if (getActivity() instanceof LanguageRefreshable) {
							((LanguageRefreshable) getActivity()).refresh();
						}
					}
				}

			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SwitchButton trackingSwtich = (SwitchButton) view.findViewById(R.id.trackSwitchBtn);
		int servieType = imageLoader.getInt(Constants.trackingKey, -1);
		// Tracking shows as on when Constants.trackingKey holds 3; the default -1 shows it as off.
		trackingSwtich.setChecked(servieType == 3);
		trackingSwtich.setOnCheckedChangeListener(new CheckedListener() {

			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// On stores 3. Off stores 2 and also resets KTTSSL to -1 and HAS_TRACKING_ACTIVED
				// to false. Either way, LocationService.requestLocation then runs with the
				// activity cast to AbstractMtripActivity and request code 399441.
				imageLoader.setInt(Constants.trackingKey, isChecked
						? 3
								: 2);
			if(!isChecked){
				imageLoader.setLong("KTTSSL", -1L);
				imageLoader.setBoolean("HAS_TRACKING_ACTIVED", false);
			}
				LocationService.requestLocation((AbstractMtripActivity) getActivity(), true,
						399441);

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		currencies.clear();
		languages.clear();
		currencies = null;
		languages = null;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
