/*
 * RecyclerView adapter for the guide list that mixes section headers with guide rows and also
 * answers the sticky-header queries of ActivityListener. A downloaded or loaded entry is a header
 * with view type 0, any other entry is a guide row with type 1001, and an out-of-range position
 * gives -1. Each guide row is bound together with the next entry, so it can hide its separator
 * when that entry is missing or downloaded. Header and section ids sort entries into two groups,
 * -201 and -200. All lookups go through itemAt, which returns null for a bad position or a null
 * list.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.model.LocalizedTitle;
import com.velbevik.util.AppUtils;
import com.velbevik.view.adapter.header.ActivityListener;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

/**
 * The Class IAMtripAdapter.
 */
final class IAMtripAdapter extends RecyclerView.Adapter implements ActivityListener {

	/** The items. */
	private final ArrayList<LocalizedTitle> items;

	/** The activity reference. */
	final GuideIAMtripActivity activity;

	IAMtripAdapter(final GuideIAMtripActivity guideIAMtripActivity, final ArrayList<LocalizedTitle> list,
			final byte unused) {
		// The byte argument is ignored; this only forwards to the private constructor.
		this(guideIAMtripActivity, list);
	}

	/**
	 * Instantiates a new iA mtrip adapter.
	 * 
	 * @param guideIAMtripActivity
	 *            the guide iA mtrip activity
	 * @param list
	 *            the list
	 */
	private IAMtripAdapter(GuideIAMtripActivity guideIAMtripActivity, final ArrayList<LocalizedTitle> list) {
		super();
		activity = guideIAMtripActivity;
		// The list is stored as given, so the caller's later changes show on the next bind.
		items = list;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Any type other than 0, including -1, gets a guide row holder.
		if (viewType == 0) { // header
			View v = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.list_hearder,
					parent, false);
			holder = new HeaderHolder(v);
		} else {
			final View v = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(
					R.layout.guide_in_app_items, parent, false);
			holder = new IAMtripItemHolder(activity, v);
		}
		return holder;
	}

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final int type = getItemViewType(position);
		if (type == 0) { // header
			final HeaderHolder headerHolder = (HeaderHolder) holder;
			final LocalizedTitle item = itemAt(position);
			// Type 0 is returned only for a non-null item, so this item is never null.
			final String country = item.simpleName;
			if (!AppUtils.isEmpty(country)) {
				headerHolder.titleView.setText(country.toUpperCase());
			} else {
				headerHolder.titleView.setText("");
			}
		} else {
			if (type != -1) { // -1: no item at this position
				final int size = getItemCount();
				// The last row has no next entry and is bound with null. For example, with size 5,
				// position 4 takes this branch.
				if ((position == (size - 1)) || (position + 1 >= size)) {

					final IAMtripItemHolder guideHolder = (IAMtripItemHolder) holder;
					guideHolder.bind(itemAt(position), null);

				} else {

					final int bindPos = position + 1;
					final IAMtripItemHolder itemHolder = (IAMtripItemHolder) holder;
					itemHolder.bind(itemAt(position), itemAt(bindPos));

				}
			}
		}
	}

	@Override
	public final int getItemViewType(final int position) {
		final LocalizedTitle item = itemAt(position);
		// Example: an entry that is not downloaded and not loaded gives 1001; a downloaded one
		// gives 0.
		return item == null ? -1 : item.isDownloaded || item.isLoaded ? 0 : 1001;
	}

	@Override
	public final int getItemCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Returns the item at the given position.
	 * 
	 * @param position
	 *            the position
	 * @return the item, or null if the position is out of range
	 */
	private LocalizedTitle itemAt(final int position) {
		return position < 0 || items == null || position >= items.size() ? null : items.get(position);
	}

	@Override
	public final long getHeaderId(final int position) {
		final LocalizedTitle item = itemAt(position);
		// Loaded entries report -201, and every other entry, including a missing one, reports
		// -200.
		return item != null && item.isLoaded ? -201L : -200L;
	}

	@Override
	public final int getSectionForPosition(final int position) {
		// Sections map one to one onto positions, and getPositionForSection is the inverse.
		return position;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup parent) {
		final View v = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.list_hearder,
				parent, false);

		return new HeaderHolder(v);
	}

	@Override
	public final void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final LocalizedTitle item = itemAt(position);
		final HeaderHolder headerHolder = (HeaderHolder) holder;
		if (item != null) {
			final String country = item.simpleName;
			if (!AppUtils.isEmpty(country)) {
				headerHolder.titleView.setText(country.toUpperCase());
			} else {
				headerHolder.titleView.setText("");
			}
		} else {
			headerHolder.titleView.setText("");
		}
	}

	@Override
	public final boolean isHeader(final int position) {
		// Headers are defined by view type, so isHeader agrees with onCreateViewHolder.
		return getItemViewType(position) == 0;
	}

	@Override
	public final boolean hasStickyHeaders() {
		return true;
	}

	@Override
	public final int getHeaderSpan() {
		return 1;
	}

	@Override
	public final int getPositionForSection(final int position) {
		return position;
	}

	@Override
	public final long getSectionId(final int position) {
		final LocalizedTitle item = itemAt(position);
		// Section ids differ from header ids. An entry that is not downloaded but is unlocked also
		// counts as -201, while one that is downloaded but not loaded is -200.
		return item != null && (item.isLoaded || (!item.isDownloaded && item.isUnlocked)) ? -201L : -200L;
	}

}
