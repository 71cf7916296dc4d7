/*
 * Adapts a coupon cursor to the coupon list. It caches column indexes from each swapped-in cursor
 * and creates CouponListHolder rows, or a premium banner row for view type -1003. bindViewHolder
 * maps the adapter position to a cursor position and passes that row to the holder.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.component.adapter.PremiumBannerHolder;
import com.velbevik.view.fragment.PreviousFooterFragment;
import com.reor_global.barbados.guide.R;

final class CouponListAdapter extends CursorAdapterBase {
	int idColumn;
	int pictureColumn;
	int nameColumn;
	private int tripIdColumn;
	int featuredColumn;
	int symbolColumn;
	int pictureIdTripColumn;
	int showPictureColumn;
	final GuideBrowserCouponListFragment fragment;

	public CouponListAdapter(GuideBrowserCouponListFragment fragment) {
		super();
		this.fragment = fragment;
		loadColumnIndexes(null);
	}

	/**
	 * Indexes are refreshed only for a non-null cursor while the fragment is alive; columns the
	 * cursor lacks get -1.
	 */
	private void loadColumnIndexes(Cursor cursor) {
		if ((cursor != null) && (!fragment.isDestroyed())) {
			idColumn = cursor.getColumnIndex("_id");
			pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
			nameColumn = cursor.getColumnIndex("ZA_ZNAME");
			tripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
			showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
			featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
			symbolColumn = cursor.getColumnIndex("ZSYMBOL");
			pictureIdTripColumn = cursor
					.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
		}
	}

	public final void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
		int type = getItemViewType(position);
		if (type != -1003) {
			// Every non-banner holder is cast to CouponListHolder, the only row type
			// createItemHolder builds.
			CouponListHolder couponHolder = (CouponListHolder) holder;
			couponHolder.bindRow((Cursor) getItem(getCursorPosition(position)));
		}
	}

	public final Cursor swapCursor(Cursor cursor) {
		loadColumnIndexes(cursor);
		return super.swapCursor(cursor);
	}

	/**
	 * Every row has id 0.
	 */
	protected final long getItemId(Cursor cursor) {
		return 0L;
	}

	public final RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
		// -1003 is the premium banner row
		if (viewType == -1003) {
			// Inflating against parent without attaching gives the banner layout params suited to
			// the RecyclerView.
			View bannerView = fragment.getListInflater().inflate(
					R.layout.upgrade_to_premium_banner, parent, false);

			PreviousFooterFragment.bindFooter(bannerView,
					(AbstractMtripActivity) fragment.getActivity());
			return new PremiumBannerHolder(bannerView);
		}
		return new CouponListHolder(this, fragment.getListInflater().inflate(
				R.layout.guide_browser_coupon_list_activity_row, parent,
				false));
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		// No header is created or bound.
		return null;
	}

	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
	}
}
