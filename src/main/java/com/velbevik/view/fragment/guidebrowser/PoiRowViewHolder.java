/*
 * Row holder for points of interest without a picture part, and the parent of the picture row
 * holders. bindDefaultView first sets the visited mark, then lets PoiViewHolder bind the shared
 * fields. It then fills price, category, city area and distance from the cursor, using the column
 * indexes held by the adapter, and sets each view's visibility from the fragment's modes.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.component.PriceIconTextView;
import com.reor_global.barbados.guide.R;

class PoiRowViewHolder extends PoiViewHolder {
    public PriceIconTextView priceIcon;
    public View separatorView;


    public TextView cityAreaText;
    public final TextView distanceText;
    public final TextView addressText;
    public final TextView visitedIcon;

    final PoiListAdapter rowAdapter;

    public PoiRowViewHolder(PoiListAdapter adapter, View pItemView) {
        super(adapter, pItemView);
        rowAdapter = adapter;


        this.priceIcon = (PriceIconTextView) pItemView.findViewById(R.id.priceRangeIV);
        this.separatorView = pItemView.findViewById(R.id.separatorPointTV);

        this.cityAreaText = (TextView) pItemView.findViewById(R.id.cityAreaTV);
        this.distanceText = (TextView) pItemView.findViewById(R.id.poiDistanceTV);
        this.addressText = (TextView) pItemView.findViewById(R.id.poiAdressTV);
        this.visitedIcon = (TextView) pItemView.findViewById(R.id.checkVisiteIV);
    }

    @Override
    public void bindDefaultView(Cursor cursor) {
        // The visited mark shows only when the row's visited value is 1 and that visit belongs to
        // the fragment's current trip; e.g. a place visited in trip 7 shows no mark while the
        // fragment shows trip 8.
        if (cursor.getInt(rowAdapter.visitedColumn) == 1
                && rowAdapter.fragment.tripId == cursor.getInt(rowAdapter.visitTripColumn)
        ) {
            visitedIcon.setVisibility(View.VISIBLE);
        } else {
            visitedIcon.setVisibility(View.GONE);
        }
        visitedIcon.setTextColor(AppUtils.getColor(rowAdapter.fragment.getAppContext(),
                R.color.darkGreyColor
        ));

        super.bindDefaultView(cursor);

        new DebugLog(getClass() + ".ViewCacheAdapterNoPicture.bindDefaultView");

        int poiId = cursor.getInt(rowAdapter.idColumn);
        int priceRange = cursor.getInt(rowAdapter.priceRangeColumn);
        // True when the fragment does not use its minimal layout; when false, the city area,
        // separator and address views below are hidden.
        boolean compactView = !rowAdapter.fragment.isMinimalLayout();


        // A price range of 0 or less hides the icon with INVISIBLE, which keeps its space in the
        // row, unlike GONE.
        if (priceRange > 0) {
            priceIcon.setPriceRange(priceRange, false);
            priceIcon.setVisibility(View.VISIBLE);
        } else {
            priceIcon.setVisibility(View.INVISIBLE);
        }

        // In edit mode the selected row hides its distance, since that row shows the delete button
        // (see PoiViewHolder.bindDefaultView).
        if (rowAdapter.fragment.editMode && rowAdapter.fragment.selectedPoiId == poiId) {
            distanceText.setVisibility(View.GONE);
        } else {
            distanceText.setVisibility(View.VISIBLE);
        }

        if (!(compactView)) {
            cityAreaText.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
            addressText.setVisibility(View.GONE);

        } else {
            // Here the address view holds the category name, and it is hidden when that name is
            // empty.
            String category = cursor.getString(rowAdapter.categoryNameColumn);
            addressText.setText(category);
            if (AppUtils.isEmpty(category)) {
                addressText.setVisibility(View.GONE);
            } else {
                addressText.setVisibility(View.VISIBLE);
            }

        // The boolean result of bindCityArea drives the separator. The separator is shown only
        // under the new layout and only when a city area was shown; under the original layout its
        // visibility is left as it is.
        boolean showCityArea = compactView && DialogUtils
                    .bindCityArea(cityAreaText,
                      rowAdapter.compactMode,
                      cursor,
                              rowAdapter.municipalityColumn,
                              rowAdapter.cityAreaColumn
                ) ;

            if(GuideBrowserListFragment.useNewLayout){
                if(showCityArea){
                    separatorView.setVisibility(View.VISIBLE);

                } else{
                    separatorView.setVisibility(View.GONE);
                }
            }
            }

        // In the add-to-trip and accommodation modes the distance text is not touched.
        switch (rowAdapter.fragment.addMode) {
            case ADD_TO_MY_TRIP:
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
            case ACCOMODATION_GENIUS:
            case ACCOMODATION:

                break;
            default:
                // A MatrixCursor supplies the distance as ready text, which is shown verbatim.
                if (cursor instanceof MatrixCursor) {
                    distanceText.setText(cursor.getString(rowAdapter.distanceColumn));
                } else {
                    // With a known location and a distance column, the stored distance is
                    // converted with GeoUtils.convertDistance and then formatted; formatDistance
                    // also receives the fragment's GPS flag.
                    if (rowAdapter.fragment.lastLocation != null
                            && rowAdapter.distanceColumn != -1) {
                        distanceText
                                .setText(GeoUtils
                                        .formatDistance(rowAdapter.fragment.getAppContext(),
                                                GeoUtils.convertDistance(cursor.getDouble(rowAdapter.distanceColumn)),
                                                rowAdapter.fragment.gpsEnabled));
                    } else {
                        if (rowAdapter.fragment.lastLocation != null) {
                            // Without a distance column, the distance is computed from the last
                            // location to the row's coordinates. Invalid coordinates, or no known
                            // location, leave the text empty.
                            double lng = cursor.getDouble(rowAdapter.longitudeColumn);
                            double lat = cursor.getDouble(rowAdapter.latitudeColumn);
                            if (GeoUtils
                                    .isValidLocation(lat, lng)) {
                                distanceText
                                        .setText(GeoUtils
                                                .formatDistance(
                                                        rowAdapter.fragment.getAppContext(),
                                                        GeoUtils
                                                                .distanceBetween(rowAdapter.fragment.lastLocation
                                                                        .getLatitude(), rowAdapter.fragment.lastLocation
                                                                        .getLongitude(),
                                                                        lat, lng
                                                        ), rowAdapter.fragment.gpsEnabled
                                        ));

                            } else {
                                distanceText.setText("");
                            }

                        } else {
                            distanceText.setText("");
                        }
                    }
                }
                break;
        }
    }
}
