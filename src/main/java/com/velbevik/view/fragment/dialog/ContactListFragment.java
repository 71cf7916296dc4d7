/*
 * Offers a picker of contact channels: email, phone and website. showContactList copies the
 * ContactInfo fields and a title into the arguments and returns the shown dialog. createCursor
 * turns each non-blank field into a row. A tap hands the row's type and value to
 * AppUtils.handleContactAction, then dismisses the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.velbevik.model.ContactInfo;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

public class ContactListFragment extends CursorPickerDialog {

    public static ContactListFragment showContactList(@NonNull final FragmentManager fm, final ContactInfo data, @NonNull final String title) {
        removeFragmentByTag(fm, ContactListFragment.class.toString());

        final ContactListFragment loadingDialog = new ContactListFragment();

        final Bundle arguments = new Bundle();

        // The three fields go into a nested bundle under KY_DATA, and createCursor reads back the
        // same keys: email, phone and webSite.
        Bundle bundle = new Bundle();

        bundle.putString("email", data.email);
        bundle.putString("phone", data.phone);
        bundle.putString("webSite", data.website);

        arguments.putBundle("KY_DATA", bundle);
        arguments.putString("title_key", title);

        loadingDialog.setArguments(arguments);

        loadingDialog.show(fm, ContactListFragment.class.toString());

        return loadingDialog;
    }

    @Override
    protected final BaseAdapter createAdapter() {

        return new ContactListAdapter(this);
    }

    @Override
    protected final int getSelectionType() {

        return 10493;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final ResourceCursorAdapter adapter = (ResourceCursorAdapter) this.adapter;
        final Cursor cursor = (Cursor) adapter.getItem(position);

        if (cursor != null) {
            // type is one of the strings that createCursor writes: "email", "phone" or "webSite".
            final String type = cursor.getString(cursor.getColumnIndex("type"));
            final String value = cursor.getString(cursor.getColumnIndex("value"));

            // The title given to showContactList is passed along with the type and value, e.g.
            // ("phone", the number, title).
            AppUtils.handleContactAction(type, value, getArguments().getString("title_key"), ((AbstractMtripActivity) getActivity()));
        }

        dismiss();
    }

    @Override
    protected final Cursor createCursor() {
        final MatrixCursor result = new MatrixCursor(new String[]{BaseColumns._ID,
                "type", "value", "title", "icon"});

        final ContactInfo data = new ContactInfo();

        final Bundle dataBundle = getArguments().getBundle("KY_DATA");
        data.email = dataBundle.getString("email");
        data.phone = dataBundle.getString("phone");
        data.website = dataBundle.getString("webSite");

        // Each channel keeps a fixed order and _id: email 0, phone 1, webSite 2. With only a phone
        // number set, the cursor holds one row with _id 1 and type "phone", titled with
        // R.string.Phone. With all three blank, the cursor is empty.
        if (!AppUtils.isBlankString(data.email)) {
            result.addRow(new Object[]{0, "email",
                    data.email, getString(R.string.Email), "2"});
        }

        if (!AppUtils.isBlankString(data.phone)) {
            result.addRow(new Object[]{1, "phone",
                    data.phone, getString(R.string.Phone), "/"});
        }

        if (!AppUtils.isBlankString(data.website)) {
            result.addRow(new Object[]{2, "webSite",
                    data.website, getString(R.string.Website), "Q"});
        }

        return result;
    }
}
