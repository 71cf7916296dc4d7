/*
 * Pager adapter that turns each route instruction into one banner page. Distance and icon glyph
 * are filled in when the page is created, while the instruction text is built by an AsyncTask and
 * written into the page's holder once ready, unless the fragment has finished by then. The
 * inflater is cached from the first container. Each page view is added to the container and
 * returned as its own key, so isViewFromObject compares by identity.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velbevik.storage.RouteInstruction;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.GeoUtils;
import com.reor_global.barbados.guide.R;

import java.util.List;

public final class DirectionsBannerAdapter extends PagerAdapter {
    /**
     * Supplies the context and database for the text task and the finished flag that stops late
     * updates.
     */
    final MapNavigationFragment fragment;
    /**
     * Stored as given and indexed directly by pager position, so its size is the page count.
     */
    final List<RouteInstruction> items;
    LayoutInflater inflater;

    public DirectionsBannerAdapter(MapNavigationFragment fragment, List<RouteInstruction> items) {
        this.fragment = fragment;
        this.items = items;
    }

    public final RouteInstruction getItem(int position) {
        return items.get(position);
    }

    public final int getCount() {
        return items.size();
    }

    public final Object instantiateItem(ViewGroup container, final int position) {
        // Looked up once from the first container's context, then reused for every later page.
        if (inflater == null) {
            inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Not attached here because the page is added to the container explicitly before it is
        // returned.
        View layout = inflater.inflate(R.layout.directions_banner, container, false);

        final DirectionViewHolder holder = new DirectionViewHolder(layout);
        final RouteInstruction instr = items.get(position);

        // Build the description in the background
        new AsyncTask<Void, Void, String>() {
            private final int startPosition = position;

            @Override
            protected String doInBackground(Void... params) {
                String desc = null;
                try {
                    // Runs off the UI thread; if it throws, the exception is logged and desc stays
                    // null, so the page gets null text.
                    String description = instr.getInstructionText(fragment.getFragmentContext(), fragment.getDatabase());
                    // We remove extra parentheses from the description
                    description = description.replaceAll("\\(\\)", "");
                    desc = AppUtils2.defaultIfEmpty(description, "");
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
                return desc;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A finished fragment means the page may be gone, so its views are left untouched.
                if (fragment.isFinished()) {
                    return;
                }
                if (position != startPosition) {
                    return;
                }

                if (holder != null && holder.instructionsText != null) {
                    holder.instructionsText.setText(result);
                }
            }
        }.execute();

        Context context = fragment.getFragmentContext();
        // Distances below 0.1 give an empty string, which hides the distance view; otherwise the
        // unit system follows the metric preference.
        String formattedDistance = (instr.distance < 0.1) ? "" : GeoUtils.formatDistance(context, instr.distance, AppPreferences.isMetricDistance(context));

        if(formattedDistance != null && formattedDistance.length() > 0) {
            holder.distanceText.setVisibility(View.VISIBLE);
            holder.distanceText.setText(formattedDistance);
        }else {
            holder.distanceText.setVisibility(View.GONE);
        }
        holder.directionText.setText(instr.getIconGlyph());

        // Finally update the latitude and longitude from the instruction
        holder.latitude = instr.point.getLatitude();
        holder.longitude = instr.point.getLongitude();

        container.addView(layout);
        return layout;
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    public final boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys (see instantiateItem), so identity is the match.
        return view == object;
    }
}
