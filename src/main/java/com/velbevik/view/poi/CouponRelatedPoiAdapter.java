/*
 * Lists the POIs related to a coupon as title-only rows and turns each tap into a set of
 * preference entries that the browser screen for coupon-related POIs is opened with. getView
 * inflates or recycles a row, keeps a CouponPoiViewHolder in the row's tag and rebinds it to the
 * current item. The click listener is attached once per inflated row; when tapped, it reads the
 * fragment's POI and the holder's current position, writes them under session-scoped keys, then
 * asks GuideNavigator to open the screen.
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
import com.velbevik.view.PageUrlSource;
import com.reor_global.barbados.guide.R;

import java.util.List;

final class CouponRelatedPoiAdapter extends ArrayAdapter<Poi> {

    /**
     * Parent fragment that supplies the preferences, app context, current POI and hosting activity
     * used on every click.
     */
    final PoiDetailFragment fragment;

    public CouponRelatedPoiAdapter(PoiDetailFragment fragmentParent, List<Poi> poiList, Context context) {
        // The resource ids are 0 because getView inflates its own layout instead of using
        // ArrayAdapter's default view creation.
        super(context, 0, 0, poiList);
        fragment = fragmentParent;
    }

    @Override
    public final long getItemId(int position) {
        // The row id is the item's dbId, so ids follow the POI rather than its list position.
        Poi poi = getItem(position);
        return poi.dbId;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final CouponPoiViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.guide_html_poi_coupon_related_poi, parent, false);
            holder = new CouponPoiViewHolder(convertView);
            // The listener outlives a single binding: it reads holder.position at click time, so a
            // recycled row reports whichever position it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PageUrlSource source = fragment.getPageUrlSource();

                    StringBuilder sb = new StringBuilder();
                    sb.append("KY_HAS_VIEW_PAGER_");
                    sb.append(GuideHtmlPoiBrowserCouponRelatedActivity.class.getName());
                    SessionUtils.init(fragment.getAppContext());
                    // Most keys end in the session key: the prefix, the activity class name, "_"
                    // and a session key S give a string ending in "_S". SessionUtils.init runs
                    // before each getSessionKey call.
                    sb.append("_" + SessionUtils.getSessionKey());

                    fragment.preferences.setBoolean(sb.toString(), true);

                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(source.getBaseUrl());
                    sb1.append(GuideHtmlPoiBrowserCouponRelatedActivity.class.getName());
                    fragment.preferences.setBoolean(sb1.toString(), false);

                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("id_poi_key_of_br_");
                    sb2.append(GuideHtmlPoiBrowserCouponRelatedActivity.class.getName());
                    SessionUtils.init(fragment.getAppContext());
                    sb2.append("_" + SessionUtils.getSessionKey());
                    // Stores the parent fragment's POI id, not the tapped row's, next to the
                    // tapped position written below.
                    fragment.preferences.setInt(sb2.toString(), fragment.poi.dbId);

                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("CURRENT_POSITION_POI_");
                    sb3.append(GuideHtmlPoiBrowserCouponRelatedActivity.class.getName());
                    SessionUtils.init(fragment.getAppContext());
                    sb3.append("_" + SessionUtils.getSessionKey());
                    fragment.preferences.setInt(sb3.toString(), holder.position);

                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("KY_CURRENT_SUBJECT_");
                    sb4.append(GuideHtmlPoiBrowserCouponRelatedActivity.class.getName());
                    SessionUtils.init(fragment.getAppContext());
                    sb4.append("_" + SessionUtils.getSessionKey());
                    fragment.preferences.setInt(sb4.toString(), fragment.poi.subjectId);

                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("ID_SHARE_POI");
                    sb5.append(GuideHtmlPoiBrowserCouponRelatedActivity.class.getName());
                    fragment.preferences.setInt(sb5.toString(), fragment.poi.serverId);

                    GuideNavigator.getInstance().openCouponRelated(fragment.getActivity(),
                            fragment.getActivity().getIntent());

                }
            });
            convertView.setTag(holder);
        } else {
            holder = (CouponPoiViewHolder) convertView.getTag();
        }
        Poi poi = getItem(position);
        holder.poiId = poi.dbId;
        holder.position = position;
        holder.titleView.setText(poi.name);
        return convertView;
    }

}
