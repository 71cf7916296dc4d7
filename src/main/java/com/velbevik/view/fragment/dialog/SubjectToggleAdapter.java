/*
 * Array adapter for the subject rows of RoutingOptionsFragment. Each row shows an icon glyph and a
 * name, colored by whether the subject is on and whether the favorites switch is off. Colors are
 * resolved once in the constructor, while row enablement is read live from the fragment's switch.
 * refreshAdapter after a toggle therefore recolors every row.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.util.AppUtils;
import com.velbevik.view.document.PoiItem;
import com.reor_global.barbados.guide.R;

import java.util.List;

public final class SubjectToggleAdapter extends ArrayAdapter<PoiItem>
{
  final RoutingOptionsFragment fragment;
  private final int mainColor;
  private final int backgroundColor;
  private final int darkGreyColor;
  private final int pressedColor;

  public SubjectToggleAdapter(RoutingOptionsFragment routingOptionsFragment, List<PoiItem> items, Context context)
  {
    // The layout and text view ids are 0 because getView inflates and binds rows itself.
    super(context, 0, 0, items);
    this.fragment = routingOptionsFragment;
    this.mainColor = AppUtils.getColor(context, R.color.TGMainColor);
    this.backgroundColor = AppUtils.getColor(context, R.color.MainBackGroundcolor);
    this.darkGreyColor = AppUtils.getColor(context, R.color.TGDarkGreyColor);
    this.pressedColor = AppUtils.getColor(context, R.color.MainBackGroundcolor_pressed);
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;

    int viewType = getItemViewType(position);

    SubjectViewHolder holder = null;
    if (view == null) {
      int itemViewResourceId = -1;

      LayoutInflater layoutInflater = (LayoutInflater)parent.getContext().getApplicationContext().getSystemService("layout_inflater");

      // getItemViewType always returns 1, so the subject layout is the one inflated.
      switch (viewType) {
        case 0:
          itemViewResourceId = R.layout.list_view_v3_item;
          break;
        case 3:
          itemViewResourceId = R.layout.list_view_v3_item_navigation;
          break;
        case 1:
          itemViewResourceId = R.layout.list_view_v3_item_subject;
      }

      view = layoutInflater.inflate(itemViewResourceId, parent, false);

      holder = new SubjectViewHolder(view);
      view.setTag(holder);
    } else {
      holder = (SubjectViewHolder)view.getTag();
    }

    PoiItem item = (PoiItem)getItem(position);

    holder.iconView.setText(item.title);
    holder.titleView.setText(item.description);

    // rank gives the icon's text color, and count gives its background while the subject is on.
    holder.iconView.setTextColor(item.rank);

    // Disabled subjects and the whole list while favorites are shown are greyed out
    if (isEnabled(position)) {
      // Example: with favorites off and the item enabled, the icon gets count and the title dark
      // grey. With the item off, both get pressedColor.
      holder.iconView.setBackgroundColor(item.enabled ? item.count : this.pressedColor);
      holder.titleView.setTextColor(item.enabled ? this.darkGreyColor : this.pressedColor);
    } else {
      holder.iconView.setBackgroundColor(this.pressedColor);
      holder.titleView.setTextColor(this.pressedColor);
    }

    return view;
  }

  public final long getItemId(int position)
  {
    // ListView passes this id to onItemClick, which hands it to setSubjectEnabled.
    return ((PoiItem)getItem(position)).order;
  }

  public final int getItemViewType(int position)
  {
    return 1;
  }

  public final int getViewTypeCount()
  {
    return 3;
  }

  public final boolean areAllItemsEnabled()
  {
    return false;
  }

  public final boolean isEnabled(int position)
  {
    // Every row gets the same answer: it is disabled when the switch is gone or checked, so taps
    // are ignored while favorites are shown.
    return (this.fragment.favoriteSwitch != null) && (!this.fragment.favoriteSwitch.isChecked());
  }
}
