/*
 * Shows a picker of travel-service links built from a JSON array held in the arguments.
 * createCursor parses that array and keeps items that have a usable URL and one of six types. It
 * localizes each item's name and URL and orders the items by type in a MatrixCursor that
 * AncillaryListAdapter binds. Tapping a row opens its URL in the internal web view and closes the
 * dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.velbevik.GuideNavigator;
import com.velbevik.model.PlaceLabel;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AncillaryListFragment extends CursorPickerDialog {

    public static void showAncillaryList(@NonNull final FragmentManager fm, final JSONArray jsonObject) {
        removeFragmentByTag(fm, AncillaryListFragment.class.toString());

        final AncillaryListFragment loadingDialog = new AncillaryListFragment();

        final Bundle arguments = new Bundle();
        // The array is stored as its JSON text because a Bundle cannot hold a JSONArray;
        // createCursor parses it back.
        arguments.putString("KY_DATA", jsonObject.toString());

        loadingDialog.setArguments(arguments);

        loadingDialog.show(fm, AncillaryListFragment.class.toString());
    }

    @Override
    protected final BaseAdapter createAdapter() {

        return new AncillaryListAdapter(this);
    }

    @Override
    protected final int getSelectionType() {

        return 104943;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final ResourceCursorAdapter adapter = (ResourceCursorAdapter) this.adapter;
        // For a cursor adapter, getItem moves the shared cursor to the tapped row and returns it,
        // so url and title are read from that row.
        final Cursor cursor = (Cursor) adapter.getItem(position);

        if (cursor != null) {
            final String itemUrl = cursor.getString(cursor.getColumnIndex("url"));
            final String title = cursor.getString(cursor.getColumnIndex("title"));

            final GuideNavigator navigator = GuideNavigator.getInstance();

            final AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();

            navigator.openInternalWebView(activity, false, title, itemUrl);
        }

        dismiss();
    }

    @Override
    protected final Cursor createCursor() {
        final MatrixCursor result = new MatrixCursor(new String[]
                {BaseColumns._ID, "url", "ancillary_type", "title", "icon"});

        // Rows are copied into result only after the loop. Any exception while reading the items,
        // such as malformed JSON or a non-numeric symbol, is therefore logged and an empty cursor
        // is returned.
        try {
            final Map<Integer, Object[]> sortArray
                    = new TreeMap<>();

            final JSONArray array = new JSONArray(getArguments().getString("KY_DATA"));

            final PlaceLabel currency = AppPreferences.getCachedLabel(getDao());

            final String lang = ((AbstractMtripActivity) getActivity()).getSettings().locale.getLanguage();

            for (int k = 0; k < array.length(); k++) {
                // On cancellation the loop stops early, and the items gathered so far are still
                // copied into the cursor below.
                if (isCancelled()) {
                    break;
                }

                final JSONObject data = array.optJSONObject(k);

                String url = null;

                final JSONObject urlTranslation = data.optJSONObject("url_translations");

                // A translation for the current language takes precedence. When it is absent or
                // blank, the plain url field is used, and an item with neither is skipped. Names
                // follow the same fallback further down.
                if (null != urlTranslation && urlTranslation.length() > 0) {
                    url = urlTranslation.optString(lang);
                }

                if (AppUtils.isBlankString(url)) {
                    url = data.optString("url");
                }

                if (AppUtils.isBlankString(url)) {
                    continue;
                }

                final String ancillary_type = data.optString("ancillary_type");

                // Only these six types, compared without regard to case, pass this filter.
                if (!("flights".equalsIgnoreCase(ancillary_type) ||
                        "accommodation".equalsIgnoreCase(ancillary_type) ||
                        "car_rental".equalsIgnoreCase(ancillary_type) ||
                        "airport_transfer".equalsIgnoreCase(ancillary_type) ||
                        "insurance".equalsIgnoreCase(ancillary_type) ||
                        "visa".equalsIgnoreCase(ancillary_type)
                )) {
                    continue;
                }


                String name = null;
                final JSONObject trans = data.optJSONObject("translations");

                if (null != trans && trans.length() > 0) {
                    name = trans.optString(lang);
                }

                if (AppUtils.isBlankString(name)) {
                    name = data.optString("name");
                }

                // Only items flagged url_is_template get the affiliate parameters, and these are
                // applied to the URL chosen by the language fallback.
                if (data.has("url_is_template") &&
                        data.optBoolean("url_is_template")) {
                    url = MtripUtils.applyAffiliateParams(url,
                            data.optString("affiliate_id"),
                            data.optString("affiliate_sub_id"),
                            lang, data.optString("guide_name"), currency);
                }

                final String iconString = data.optString("symbol");
                String icon = "";
                if (!AppUtils.isBlankString(iconString)) {
                    // symbol is parsed as a decimal integer and passed to MtripUtils.hexToChar to
                    // produce the icon text. A blank symbol leaves the icon empty.
                    icon = MtripUtils.hexToChar(Integer.valueOf(iconString));
                }

                final Object[] row = new Object[]
                        {data.optInt("id"), url, ancillary_type, name, icon};

                // Known types get a fixed rank; any other type is listed after them.
                if ("flights".equalsIgnoreCase(ancillary_type)) {
                    // After the filter, only visa items reach the last branch. Each fixed type has
                    // a single key, so a later item of the same type replaces the earlier one. For
                    // example, with 8 items and a visa item at k = 2, the key is 10, which sorts
                    // after the five fixed ranks.
                    sortArray.put(0, row);
                } else if ("accommodation".equalsIgnoreCase(ancillary_type)) {
                    sortArray.put(1, row);
                } else if ("car_rental".equalsIgnoreCase(ancillary_type)) {
                    sortArray.put(2, row);
                } else if ("airport_transfer".equalsIgnoreCase(ancillary_type)) {
                    sortArray.put(3, row);
                } else if ("insurance".equalsIgnoreCase(ancillary_type)) {
                    sortArray.put(4, row);
                } else {
                    sortArray.put(array.length() + k, row);
                }

            }

            // TreeMap iterates its keys in ascending order, so rows enter the cursor in rank
            // order, starting with flights.
            for (Entry<Integer, Object[]> entry : sortArray.entrySet()) {
                result.addRow(entry.getValue());
            }

        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

        return result;
    }
}
