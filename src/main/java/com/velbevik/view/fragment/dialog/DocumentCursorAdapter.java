package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * Cursor adapter listing document names and descriptions
 */
final class DocumentCursorAdapter extends ResourceCursorAdapter {

    private final DocumentListDialog fragment;

    DocumentCursorAdapter(final DocumentListDialog fragment) {
        // Starts with no cursor and flags 0, so nothing requeries on its own; rows appear only
        // once a cursor is passed to changeCursor or swapCursor.
        super(fragment.getActivity().getApplicationContext(), R.layout.guide_voyage_documents_description, null, 0);
        this.fragment = fragment;
    }

    @Override
    public final int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because the list view adds the row itself.
        final View view = inflater.inflate(R.layout.guide_voyage_documents_description, parent, false);
        // bindView reads the holder back from the tag, so every row it binds must have been
        // created here.
        view.setTag(new DocumentViewHolder(fragment, view));
        return view;
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {

        final DocumentViewHolder holder = (DocumentViewHolder)view.getTag();

        if (cursor != null) {
            // Column 3 holds the description and column 2 the name; the cursor's projection must
            // keep this order.
            final String documentDescription = cursor.getString(3);
            final String documentName = cursor.getString(2);
            // A blank value hides the view and clears its text, so a recycled row never shows the
            // previous document's text.
            if (!AppUtils.isBlankString(documentDescription)) {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(documentDescription);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
                holder.descriptionView.setText("");
            }
            if (!AppUtils.isBlankString(documentName)) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(documentName);
            } else {
                holder.nameView.setVisibility(View.GONE);
                holder.nameView.setText("");
            }

        }
    }

    @Override
    public final void changeCursor(final Cursor cursor) {
        // The base class closes the old cursor here; swapCursor below returns it unclosed.
        super.changeCursor(cursor);
    }

    @Override
    public final Cursor swapCursor(final Cursor c) {
        return super.swapCursor(c);
    }

}
