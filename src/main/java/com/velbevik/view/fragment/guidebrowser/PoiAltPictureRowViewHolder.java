/*
 * Plain-row holder used by the original layout. It binds the shared row fields through its parent,
 * then passes the same cursor to a picture part holder built over the same item view.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.DebugLog;

final class PoiAltPictureRowViewHolder extends PoiRowViewHolder {
    final PoiListAdapter rowAdapter3;
    public final PicturePoiPartViewHolder pictureYelpRow;

    public PoiAltPictureRowViewHolder(PoiListAdapter adapter, View pItemView) {
        super(adapter, pItemView);
        rowAdapter3 = adapter;

        this.pictureYelpRow = new PicturePoiPartViewHolder(adapter ,pItemView);

    }

    @Override
    public final void bindDefaultView(Cursor cursor) {
        super.bindDefaultView(cursor);

        this.pictureYelpRow.bind(cursor);

        new DebugLog(getClass() + ".ViewCacheAdapterPicture.bindDefaultView");
    }
}
