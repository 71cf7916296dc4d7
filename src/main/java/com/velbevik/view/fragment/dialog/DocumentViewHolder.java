/*
 * Holds the description and name text views looked up once from an inflated document row, so each
 * bind can fill them without searching the row again.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

final class DocumentViewHolder {
    public DocumentViewHolder(final DocumentListDialog fragment, final View rootView) {
        this.fragment = fragment;
        descriptionView = (TextView)rootView.findViewById(R.id.descriptionTV);
        nameView = (TextView)rootView.findViewById(R.id.nameTV);
    }

    final DocumentListDialog fragment;

    public final TextView descriptionView;

    public final TextView nameView;

}
