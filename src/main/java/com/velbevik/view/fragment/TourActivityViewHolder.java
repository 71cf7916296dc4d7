/*
 * Holds one tour or activity grid cell and opens its guide page when tapped. The constructor sizes
 * the cell and its picture from the screen size and installs a fallback image for failed loads. On
 * click it puts the session into guide-browser mode and writes several values into prefs: the
 * subject, the search and map flags, the POI key, the position and the view-pager flag. Their
 * names are scoped to GuideBrowserListActivityNew, the guide accommodation type and the session
 * key, and then GuideHtmlPoiBrowserActivity is opened.
 */
package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.enums.BrowserMode;
import com.velbevik.session.AppSession;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.browse.GuideBrowserListActivityNew;
import com.velbevik.view.component.ImageLoadCallback;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;
import com.reor_global.barbados.guide.R;

final class TourActivityViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
     public final TextView titleView;
     ImageViewWithCallBack photoView;
     /**
      * idMtrip and poiId are filled by TourActivitiesAdapter.bindCursor each time this holder is
      * bound.
      */
     public int idMtrip;
     final TourActivitiesAdapter adapter;
     public int poiId;

     public TourActivityViewHolder(final TourActivitiesAdapter adapter, final View itemView) {
         super(itemView);
         this.adapter = adapter;
         titleView = (TextView) itemView.findViewById(R.id.titleNameTV);
         photoView = (ImageViewWithCallBack) itemView.findViewById(R.id.photoIV);
         // The height is a fifth of the screen; the width is half the screen minus a twentieth,
         // e.g. a 1080 px wide screen gives 540 - 54 = 486 px.
         itemView.getLayoutParams().height = adapter.fragment.prefs.screenHeight / 5;
         itemView.getLayoutParams().width = adapter.fragment.prefs.screenWidth / 2 -
                 adapter.fragment.prefs.screenWidth / 20;

         // The picture fills the whole cell.
         photoView.getLayoutParams().height = itemView.getLayoutParams().height;
         photoView.getLayoutParams().width = itemView.getLayoutParams().width;
         photoView.setImageLoadCallback(new ImageLoadCallback() {
             @Override
             public void onImageLoaded() {
             }

             @Override
             public boolean onImageFailed() {
                 // On a failed load the picture stays visible and shows the default destination
                 // background instead.
                 photoView.setVisibility(View.VISIBLE);
                 photoView.setImageBitmap(AppUtils.loadDrawableBitmap(adapter.fragment.getResources(),
                         R.drawable.default_destination_bkg));
                 return false;
             }
         });

            itemView.setOnClickListener(this);
        }


         @Override
    public void onClick(View v) {
             AppSession.getInstance().browserMode = BrowserMode.GUIDE_BROWSER;
             final String bracc = AccommodationType.GUIDE.toString();
             final String activityName =  GuideBrowserListActivityNew.class.getName();
             SessionUtils.init(adapter.fragment.getAppContext());
             // Shared suffix for the subject, POI key and position pref names: underscore, guide
             // accommodation type, underscore, activity class name, underscore, session key.
             final String guideSest = "_"+bracc+"_"+activityName+"_"+SessionUtils.currentKey();
             adapter.fragment.prefs.setInt("KY_CURRENT_SUBJECT"+guideSest,
                     idMtrip);

             SessionUtils.init(adapter.fragment.getAppContext());
             // Clears the search-open flag and the stored message for the guide type, and turns
             // the map-mode flag off.
             adapter.fragment.prefs.setBoolean("is_search_open"+bracc+"_"+
                     SessionUtils.currentKey(), false);
             SessionUtils.init(adapter.fragment.getAppContext());
             adapter.fragment.prefs.setString("mess"+bracc+"_"+
                     SessionUtils.currentKey(), "");

             SessionUtils.init(adapter.fragment.getAppContext());
             adapter.fragment.prefs.setBoolean("KY_MAP_MODE"+"_"+
                     GuideBrowserListActivityNew.class.getName()+"_"+
                     SessionUtils.currentKey(), false);

             adapter.fragment.prefs.setInt("id_poi_key_of_br"+guideSest,
                     poiId);
             // The holder's current adapter position is stored as the POI position; regular rows
             // come before the more cell, so it equals the cursor row index.
             adapter.fragment.prefs.setInt("CURRENT_POSITION_POI"+guideSest,
                     getAdapterPosition());
             SessionUtils.init(adapter.fragment.getAppContext());
             adapter.fragment.prefs.setBoolean("KY_HAS_VIEW_PAGER"+"_"+
                     GuideBrowserListActivityNew.class.getName()+"_"+
                     SessionUtils.currentKey(), true);

            GuideNavigator.getInstance().openHtmlPoi(adapter.fragment.getActivity(),
                     GuideHtmlPoiBrowserActivity.class);

        }
}
