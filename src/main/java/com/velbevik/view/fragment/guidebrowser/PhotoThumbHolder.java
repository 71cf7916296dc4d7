/*
 * Plain helper, not a RecyclerView holder, that a row holder builds over the same row view to
 * reach its thumbnail views. In guide mode it sizes them from the screen height, and bindPhoto
 * copies the row's symbol onto the image view.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.PositionImageView;
import com.reor_global.barbados.guide.R;

// holds the row's photo views and hands the photo symbol to the image view on bind
class PhotoThumbHolder {
    public final PositionImageView photoView;
    public final ViewGroup thumbContainer;
    final GuideBrowserAdapter adapter;

    public PhotoThumbHolder(GuideBrowserAdapter adapter, View v) {
        this.adapter = adapter;
        this.thumbContainer = (ViewGroup) v.findViewById(R.id.poiThumbRL);
        this.photoView = (PositionImageView) v.findViewById(R.id.photoIV);
        // In guide mode both views get the height screenHeight / getTierFour(); for example, 1920
        // with a tier of 4 gives 480. The photo's params object is changed in place, so the new
        // height applies at the next layout pass.
        if (GuideBrowserFilteredFragment.isGuideMode) {
            int windowHeight = AppPreferences.getInstance(v.getContext()).screenHeight;
            int half = windowHeight / AppPreferences.getTierFour();
            ViewGroup.LayoutParams lps = this.photoView.getLayoutParams();
            lps.height = half;
            this.thumbContainer.getLayoutParams().height = half;
        }
    }

    public void bindPhoto(Cursor cursor) {
        // Only the symbol is set; image loading is left to PhotoLoaderHolder.
        this.photoView.symbol = cursor.getString(adapter.symbolColumn);
    }
}
