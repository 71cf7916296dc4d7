/*
 * Shows suggested-tour POIs as rows with a title and a photo. On tap it stores the parent POI and
 * the tapped position under session-scoped keys, then opens the suggested-tour screen with the
 * hosting activity's intent. getView inflates or recycles rows and rebinds the
 * SuggestedTourViewHolder kept in the tag.
 */
package com.velbevik.view.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.GuideNavigator;
import com.velbevik.model.Poi;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

import java.util.List;

final class SuggestedTourAdapter extends ArrayAdapter<Poi> {

    final PoiDetailFragment fragment;

    public SuggestedTourAdapter(PoiDetailFragment fragmentParent, List<Poi> poiList, Context context) {
        super(context, 0, 0, poiList);
        fragment = fragmentParent;
    }

    @Override
    public final long getItemId(int position) {
        Poi poi = getItem(position);
        // A null item yields -1 instead of a database id.
        return poi != null ? poi.dbId : -1;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final SuggestedTourViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.guide_html_poi_suggested_tour_row, parent, false);
            holder = new SuggestedTourViewHolder(convertView);
            // Created once per inflated row; holder.position is read at tap time, so a recycled
            // row reports its current position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(GuideHtmlPoiSuggestedTourActivity.class.getName());
                    SessionUtils.init(fragment.getAppContext());
                    sb.append("_" + SessionUtils.getSessionKey());
                    // The suffix is built once per tap from the class name, "_" and the session
                    // key. Each key below is a prefix, "_" and this suffix, e.g. "KY_MAP_MODE_"
                    // followed by it.
                    String key = sb.toString();

                    fragment.preferences.setBoolean("KY_HAS_VIEW_PAGER" + '_' + key, true);

                    fragment.preferences.setBoolean("KY_MAP_MODE" + '_' + key, false);

                    fragment.preferences.setInt("id_poi_key_of_br" + '_' + key, fragment.poi.dbId);

                    fragment.preferences.setInt("CURRENT_POSITION_POI" + '_' + key, holder.position);

                    fragment.preferences.setInt("KY_CURRENT_SUBJECT" + '_' + key, fragment.poi.subjectId);

                    GuideNavigator.getInstance().openHtmlPoiWithParent(fragment.getActivity(),
                            GuideHtmlPoiSuggestedTourActivity.class, fragment.getActivity().getIntent());

                }
            });
            convertView.setTag(holder);
        } else {
            holder = (SuggestedTourViewHolder) convertView.getTag();
        }
        Poi poi = getItem(position);
        // Only the title and image come from the item; the click reads the parent fragment's poi
        // instead.
        holder.poiId = poi.dbId;
        holder.position = position;
        holder.titleView.setText(poi.name);
        String url = poi.imageUrl;
        // The photo is requested again on every bind, recycled rows included.
        fragment.getImageLoader().display(url, holder.photoView, fragment.getAppContext(), false, false, false, true);
        return convertView;
    }

}
