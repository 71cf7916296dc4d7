/*
 * Renders the voyage menu as a row of item views inside the holder's own ViewGroup, capped by a
 * count taken from an integer resource. When there are more items than the cap, the last slot
 * becomes a More entry that opens the full menu dialog. Child views are reused across binds and
 * inflated only when missing. Each view's tag holds either a VoyageMenuItem or the More marker,
 * and onClick dispatches on that tag.
 */
package com.velbevik.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.model.VoyageMenuItem;
import com.velbevik.util.DebugLog;
import com.velbevik.util.FontLoader;
import com.velbevik.view.component.AutoResizeTextView;
import com.velbevik.view.fragment.voyage.VoyageMenuDialog;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class GuideVoyageMenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	final GuideVoyageAdapter adapter;
	final LayoutInflater inflater;
	/**
	 * Stays -1 when there is no menu. Math.min(itemCount, -1) is then -1, so the bind loop does not run.
	 */
	private int maxVisibleItems = -1;
	/**
	 * Index of the last slot filled by bindMenuItems; for the More slot this is the first item not
	 * shown, and onClick passes it to the menu dialog.
	 */
	private int lastBoundIndex = 0;

	public GuideVoyageMenuHolder(GuideVoyageAdapter adapter, View view) {
		super(view);
		
		this.adapter = adapter;
		this.inflater =  (LayoutInflater) adapter.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final boolean showMenu = adapter.activity.currentVoyage != null && adapter.activity.currentVoyage.hasMenu();
		if (showMenu) {
			itemView.setVisibility(View.VISIBLE);
			maxVisibleItems = adapter.activity.getResources().getInteger(R.integer.voyage_menu_item_count);
		} else {
			itemView.setVisibility(View.GONE);
		}
	}

	public void bindMenuItems() {
		new DebugLog("ViewItemMenuCache.onBindView");
		final ViewGroup container = (ViewGroup)itemView;
		final ArrayList<VoyageMenuItem> menuItems = adapter.activity.currentVoyage.getMenuItems();
		final int itemCount = menuItems.size();
		// Example: 6 items with a cap of 4 fill slots 0 to 2 with items and slot 3 with More
		// (lastBoundIndex 3); 4 items with the same cap show all four.
		final int nVisibleItems = Math.min(itemCount, maxVisibleItems);
		
		final String language = adapter.activity.settings.locale.getLanguage();
		final Typeface iconFont = FontLoader.getIconTypeface(adapter.activity.getApplicationContext());
		for (int i=0; i < nVisibleItems; i++) {
			final View itemView;
			final View childView = container.getChildAt(i);
			// Children from an earlier bind are rebound in place and only missing ones are
			// inflated, so each child gets its click listener once.
			if (childView != null) {
				itemView = childView;
			} else {
				itemView = inflater.inflate(R.layout.voyage_menu_item_layout, container, false);
				itemView.setOnClickListener(this);
				container.addView(itemView);
			}
			
			final AutoResizeTextView itemText = (AutoResizeTextView) itemView.findViewById(R.id.itemText1);
			itemText.resetTextSize();
			// A slot shows a real item unless it is the last visible slot and there are more items
			// than the cap allows.
			if (i != nVisibleItems - 1 || itemCount <= maxVisibleItems) {
				final VoyageMenuItem menuItem = menuItems.get(i);
				itemView.setTag(menuItem);
				itemText.setText(menuItem.translate(language));
				
				final TextView iconView = (TextView) itemView.findViewById(R.id.itemIcon1);
				iconView.setTypeface(iconFont);
				iconView.setText(menuItem.symbol);
				
				lastBoundIndex = i;
			} else {
				// the last visible slot opens the full menu
				itemText.setText(adapter.activity.getString(R.string.More));
				final TextView iconView = (TextView) itemView.findViewById(R.id.itemIcon1);
				iconView.setText("I");
				// The tag is the More string resource id as an Integer, which onClick compares
				// against.
				itemView.setTag(R.string.More);
				lastBoundIndex = i;
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		final Object tag = view.getTag();
		if (tag != null) {
			// Null tags, Integer tags other than More and tags of other types do nothing.
			if (tag instanceof Integer) {
				final int descResId = ((Integer)tag).intValue();
				if (descResId == R.string.More) {
					VoyageMenuDialog.show14(adapter.activity.getSupportFragmentManager(), lastBoundIndex, adapter.activity.currentVoyage.getMenuItems());
				}
			} else if (tag instanceof VoyageMenuItem) {
				final VoyageMenuItem menuItem = (VoyageMenuItem)tag;
				menuItem.open(adapter.activity);
			}
		}
	}
}
