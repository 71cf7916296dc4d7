/*
 * Holds a photo row's image view and current cursor position, so the adapter binds without looking
 * the view up again.
 */
package com.velbevik.view.journal;

import android.view.View;
import android.widget.ImageView;

import com.reor_global.barbados.guide.R;

final class PhotoViewHolder {
    public int position;
    public ImageView photoView;

    public PhotoViewHolder(View view) {
        this.photoView = (ImageView)view.findViewById(R.id.photoIV);
    }
}
