/*
 * Settings screen with a kilometre/mile toggle, a home-currency picker and a language picker. Each
 * picker is an ItemPicker over a list built in onSetup, and a TextWatcher on the picker's TextView
 * saves the entry at the picker's selected index. The currency watcher clears the cached number
 * format and currency, then stores the label. The language watcher switches the resource
 * configuration, stores the language and relabels the screen's headings. Toggle touches write
 * useKilometers and "distance_unit_key". onDestroy empties and drops both lists.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velbevik.GuideNavigator;
import com.velbevik.model.PlaceLabel;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.ItemPicker;
import com.velbevik.view.component.ToggleSwitch;
import com.reor_global.barbados.guide.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MoreSettingsActivity extends AbstractMtripActivity {

    /**
     * Loaded from the database in onSetup; the currency picker and the currency watcher both index
     * into it, so it has to match the picker's positions.
     */
    ArrayList<PlaceLabel> currencies;

    /**
     * The loop in onSetup fills it in step with the local languageCodes list, so a picker index
     * into it names the Locale at the same index there.
     */
    private ArrayList<String> languageNames;

    @Override
    public final void onLocationResult(final int requestCode, final int resultCode, final Location location) {

    }

    @Override
    public final void onLocationCheckRequired() {
        final GuideNavigator currentInstance = GuideNavigator.getInstance();
        currentInstance.openMorePanel(this);
    }

    @Override
    protected final void onSetup(final Bundle savedConfiguration) {
        super.onSetup(savedConfiguration);
        setContentView(R.layout.more_settings_activity);

        currencies = getDatabase().getCurrencies();

        final ArrayList<Locale> languageCodes = new ArrayList<Locale>();

        final ArrayList<String> storedCodes = getDatabase().getLanguageCodes();
        Locale currentLocale;
        languageNames = new ArrayList<String>();
        for (final String code : storedCodes) {
            // The Locale is built from the language code alone; getDisplayLanguage names it in the
            // current default locale, for example "de" gives "German" on an English device.
            currentLocale = new Locale(code);
            languageNames.add(currentLocale.getDisplayLanguage());
            languageCodes.add(currentLocale);
        }

        final Context applicationContext = getApplicationContext();
        final ToggleButton firstTB = (ToggleButton) findViewById(R.id.firstTB);
        final ToggleButton secondTB = (ToggleButton) findViewById(R.id.secondTB);

        final ToggleSwitch toggle = new ToggleSwitch(firstTB, secondTB);
        // The toggle starts from the stored metric preference, with the first button meaning
        // kilometres.
        toggle.setFirstChecked(AppPreferences.isMetricUnit(applicationContext));

        toggle.setFirstTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Returning true consumes the touch, and each event of one touch (down, move, up)
                // writes the same value again.
                AppPreferences.getInstance(getApplicationContext()).useKilometers = true;

                settings.putBoolean("distance_unit_key", true);

                return true;
            }
        });

        toggle.setSecondTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                AppPreferences.getInstance(getApplicationContext()).useKilometers = false;

                settings.putBoolean("distance_unit_key", false);

                return true;
            }
        });

        final PlaceLabel currencyLabel = AppPreferences.getHomeCurrency(getDatabase());

        // Defaults to the first currency when no home currency is stored or no label matches. The
        // comparison ignores case, and if several labels match, the last match's indexOf result is
        // kept.
        int selectedPosition = 0;

        if (currencyLabel != null) {
            for (final PlaceLabel currency : currencies) {
                if (currency.label.equalsIgnoreCase(currencyLabel.label)) {
                    selectedPosition = currencies.indexOf(currency);
                }
            }
        }

        final TextView homeCurrencyTV = (TextView) findViewById(R.id.homeCurrencyTV);
        final View previousCurrencyBtn = findViewById(R.id.previousHomeCurrencyBtn);
        final View nextCurrencyBtn = findViewById(R.id.nextHomeCurrencyBtn);
        final ItemPicker<PlaceLabel> currencyPicker = new ItemPicker<PlaceLabel>(currencies, previousCurrencyBtn, nextCurrencyBtn, selectedPosition, homeCurrencyTV) {

            @Override
            protected int getEnabledColor(final Context context) {
                return AppUtils.getColor(context, R.color.TGDarkGreyColor);

            }

            @Override
            protected int getDisabledColor(final Context context) {
                return AppUtils.getColor(context, R.color.TGLightGreyColor);
            }
        };

        homeCurrencyTV.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Cached format and currency in AppPreferences are reset so they do not keep the
                // previous currency; the picker's selected index picks the new label.
                AppPreferences.getInstance(getApplicationContext()).setNumberFormat((NumberFormat) null);
                // Run on every text change of the currency view, so the stored label follows the
                // picker's current index, which must be a valid position in currencies.
                AppPreferences.getInstance(getApplicationContext()).setCurrency((PlaceLabel) null);
                settings.putString("currencyKey", currencies.get(currencyPicker.getSelectedIndex()).label);
            }
        });

        final Locale savedLocale = AppPreferences.getLocale(getApplicationContext());

        final String locale = savedLocale.getLanguage();
        Locale noNighnosk = null;
        String displayLanguage = null;

        // all Norwegian variants are shown under the same display language
        if ("nn".equalsIgnoreCase(locale) || "nb_NO".equalsIgnoreCase(locale) || "no".equalsIgnoreCase(locale) || "nb".equalsIgnoreCase(locale)) {
            noNighnosk = new Locale("no");
            // Uses the display name of "no", the same name the loop produces for a stored "no"
            // code, so indexOf below can find it.
            displayLanguage = noNighnosk.getDisplayLanguage();
        } else {
            displayLanguage = savedLocale.getDisplayLanguage();
        }

        // With no stored languages, the saved locale's name is added so the picker has one entry
        // to show.
        if (languageNames.isEmpty()) {
            languageNames.add(savedLocale.getDisplayLanguage());
        }

        final TextView languageTV = (TextView) findViewById(R.id.languageTV);

        // indexOf gives -1 when the display name is not in the list, and that value goes to the
        // ItemPicker unchanged.
        final int indexOfLanguage = languageNames.indexOf(displayLanguage);

        final View previousBtn = findViewById(R.id.previousLanguageBtn);
        final View nextBtn = findViewById(R.id.nextLanguageBtn);
        final ItemPicker<String> languagePicker = new ItemPicker<String>(languageNames, previousBtn, nextBtn, indexOfLanguage, languageTV) {

            @Override
            protected int getEnabledColor(final Context context) {
                return AppUtils.getColor(context, R.color.TGDarkGreyColor);

            }

            @Override
            protected int getDisabledColor(final Context context) {
                return AppUtils.getColor(context, R.color.TGLightGreyColor);
            }
        };

        languageTV.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The picker's index selects the Locale built from the same stored code as the
                // shown name.
                final Locale locale = languageCodes.get(languagePicker.getSelectedIndex());

                if (locale != null) {
                    final String newLocale = locale.getLanguage();
                    final Resources resources = getResources();
                    final Configuration config = resources.getConfiguration();
                    config.locale = locale;
                    // Updating the configuration makes getString and setText calls from here on
                    // resolve in the new language. Views already on screen keep their old text, so
                    // the titles and toggle labels below are set again by hand.
                    resources.updateConfiguration(config, resources.getDisplayMetrics());
                    // The chosen language is also saved in the settings store so that it is used
                    // again later.
                    settings.setLanguage(locale.getLanguage(), getApplicationContext());

                    final TextView titleView = (TextView) findViewById(R.id.titleDescriptionTV);
                    final TextView homeCurrencyTitleView = (TextView) findViewById(R.id.homeCurrencyTitleTV);
                    final TextView languageTitleView = (TextView) findViewById(R.id.languageTitleTV);
                    final TextView distanceUnitView = (TextView) findViewById(R.id.distanceUnitTV);

                    titleView.setText(R.string.Settings);
                    homeCurrencyTitleView.setText(R.string.Home_Currency);
                    languageTitleView.setText(R.string.Language);
                    distanceUnitView.setText(R.string.Distance);

                    toggle.setFirstText(getString(R.string.Kilometers));
                    toggle.setSecondText(getString(R.string.Miles));

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currencies.clear();
        languageNames.clear();
        currencies = null;
        languageNames = null;
    }
}
