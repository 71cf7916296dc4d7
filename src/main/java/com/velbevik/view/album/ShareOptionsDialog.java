/*
 * Builds a list dialog of share options: postcard, e-mail, and a third entry labelled Facebook
 * when MessageDialog can show photo content and More otherwise. newInstance removes any dialog
 * already shown under the same tag, then shows a new one with SHOW_EDIT_BTN set. The base
 * LoaderListDialogFragment draws on getItems, getListId and createAdapter. The adapter puts each
 * PoiItem's title into the icon view and its description into the label.
 */
package com.velbevik.view.album;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.velbevik.util.AppUtils;
import com.velbevik.view.adapter.ItemArrayAdapter;
import com.velbevik.view.adapter.ItemViewHolder;
import com.velbevik.view.document.PoiItem;
import com.velbevik.view.fragment.dialog.LoaderListDialogFragment;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.List;

public class ShareOptionsDialog extends LoaderListDialogFragment {

    public static ShareOptionsDialog newInstance(FragmentManager fragmentManager) {
        // remove current dialog if exist
        removeExisting(fragmentManager, ShareOptionsDialog.class.toString());
        // new dialog
        ShareOptionsDialog dialogFragment = new ShareOptionsDialog();
        Bundle args = new Bundle();
        // This factory always sets true, so dialogs created through it always include the postcard
        // entry.
        args.putBoolean("SHOW_EDIT_BTN", true);
        dialogFragment.setArguments(args);
        // The class-name tag is the same one passed to removeExisting, which is how an earlier
        // dialog is found on the next call.
        dialogFragment.show(fragmentManager, ShareOptionsDialog.class.toString());
        return dialogFragment;
    }

    @Override
    protected final List<PoiItem> getItems() {
        final List<PoiItem> items = new ArrayList<PoiItem>();
        // A fragment whose arguments lack this key defaults to false and leaves out the postcard
        // entry; getArguments() is dereferenced directly, so arguments must be set.
        final boolean permissionToManageAlbum = getArguments().getBoolean("SHOW_EDIT_BTN", false);
        if (permissionToManageAlbum) {
            items.add(new PoiItem("g", getString(R.string.Send_as_postcard), 12111111));
        }
        items.add(new PoiItem("ö", getString(R.string.Send_by_email), 12111112));
        // The glyph, the label and the number of the third entry all switch together on this
        // single flag.
        final boolean showMore = !MessageDialog.canShow(SharePhotoContent.class);
        items.add(new PoiItem(showMore ? "I" : "W", showMore ? getString(R.string.More) : getString(R.string.Facebook), showMore ? 12111112 : 12111113));
        return items;
    }

    @Override
    protected final int getListId() {
        return 1046;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final ArrayAdapter<PoiItem> createAdapter(List list) {
        return new ItemArrayAdapter<PoiItem>(list, false, getActivity().getApplicationContext()) {

            @Override
            public final int getItemLayout() {
                return R.layout.list_view_v3_item;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                try {
                    ItemViewHolder holder;
                    // Recycled rows reuse the ItemViewHolder stored in their tag; only newly
                    // inflated rows create a holder and set the icon colour, and that colour stays
                    // with the row when it is reused.
                    if (convertView != null) {
                        holder = (ItemViewHolder) convertView.getTag();
                    } else {
                        LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.list_view_v3_item, parent, false);
                        holder = new ItemViewHolder(convertView);
                        holder.iconView.setTextColor(AppUtils.getColorStateList(
                                getActivity().getApplicationContext(), R.drawable._txt_icon_dark_gray_color));
                        convertView.setTag(holder);
                    }
                    PoiItem item = getItem(position);
                    if (item != null) {
                        holder.labelView.setText(item.description);
                        holder.iconView.setText(item.title);
                        // The label colour is set again on each bind from item.enabled, so a
                        // recycled row does not keep the previous item's colour.
                        holder.labelView.setTextColor(AppUtils.getColor(getContext(), item.enabled ? R.color.TGDarkGreyColor : R.color.TGLightGreyColor));
                    }
                } catch (Exception e) {
                    // Binding errors are logged rather than thrown, and whatever convertView holds
                    // at that point is returned.
                    AppUtils.logException(e, false);
                }
                return convertView;
            }
        };
    }
}
