/*
 * List adapter for the guide edit screen, where one row at a time can be selected for deletion.
 * Tapping a row's remove area or remove button toggles the selected guide id and redraws the
 * activity's list. getView then shows the clear button only on the selected row and puts its
 * remove button into the remove state. The clear button either opens a confirmation dialog or
 * deletes the guide at once, depending on a per-guide preference. The selection lives in
 * selectionMode and selectedId, which all rows share.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.GuideNavigator;
import com.velbevik.model.LocalizedTitle;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.RemoveButtonTextView;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The Class EditAdapter.
 */
final class EditAdapter extends ArrayAdapter<LocalizedTitle> {

	/** The activity reference. */
	final GuideIAMtripEditActivity activity;

	/** The flag that indicates whether we are in selection mode. */
	boolean selectionMode;

	/** The guide id. */
	String selectedId;

	EditAdapter(final GuideIAMtripEditActivity guideIAMtripEditActivity, final ArrayList<LocalizedTitle> list,
			final byte unused) {
		// The byte argument is ignored; this only forwards to the private constructor.
		this(guideIAMtripEditActivity, list);
	}

	/**
	 * Instantiates a new edits the adapter.
	 * 
	 * @param guideIAMtripEditActivity
	 *            the guide iA mtrip edit activity
	 * @param list
	 *            the list
	 */
	private EditAdapter(final GuideIAMtripEditActivity guideIAMtripEditActivity,
			final ArrayList<LocalizedTitle> list) {
		super(guideIAMtripEditActivity.getApplicationContext(), R.layout.guide_in_app_items_edit, list);
		activity = guideIAMtripEditActivity;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		PoiEditHolder holder;
		View itemView = convertView;
		if (itemView == null) {

			// A row is inflated and wired only when no recycled view is given; recycled rows reuse
			// the holder stored in their tag, so listeners are created once per view.
			itemView = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(
					R.layout.guide_in_app_items_edit, parent, false);
			final PoiEditHolder newHolder = new PoiEditHolder(activity, itemView);
			holder = newHolder;
			itemView.setTag(holder);

			holder.clearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(final View view) {
					final Context applicationContext = activity.getApplicationContext();
					SessionUtils.clearSession(applicationContext);
					// The id is read from the holder when the click happens, so the action targets
					// the guide the recycled row shows at that moment.
					final String guideId = SessionUtils.getGuideKey(applicationContext, newHolder.description);
					final boolean alwaysShow = AppPreferences.isAlwaysShowAccommodation(guideId, applicationContext);
					if (alwaysShow) {
						// Guides with isAlwaysShowAccommodation set get a confirmation dialog
						// tagged 955 that carries the guide id; any other guide is deleted at
						// once.
						GuideNavigator.getInstance().showDialogWithTag(activity.getSupportFragmentManager(),
								activity.getString(R.string.Delete), activity.getString(R.string.Cancel),
								activity.getString(R.string.This_guide_may_not_be_downloaded_again_using_the_same_code___Are_you_sure_you_want_to_delete_it__),
								955, newHolder.description);
					} else {
						activity.deleteGuide(newHolder.description);
					}
				}
			});

			final View.OnClickListener downloadActionListener = new View.OnClickListener() {

				@Override
				public final void onClick(final View v) {

					// Tapping the selected row again clears the selection, and tapping another row
					// moves it there. For example, with A selected, tapping B selects B, and
					// tapping B again selects nothing.
					if (selectedId == null) {
						selectionMode = true;
						selectedId = newHolder.description;
						newHolder.clearButton.setVisibility(View.VISIBLE);
					} else {
						if (selectedId.equalsIgnoreCase(newHolder.description)) {
							selectionMode = false;
							selectedId = null;
						} else {
							selectionMode = true;
							selectedId = newHolder.description;
							newHolder.clearButton.setVisibility(View.VISIBLE);
						}
					}
					// invalidateViews rebinds every visible row, which hides the clear button on
					// the row that was selected before.
					activity.listView.invalidateViews();

				}
			};

			holder.removeLayout.setOnClickListener(downloadActionListener);
			holder.removeButton.setOnClickListener(downloadActionListener);
		} else {
			holder = (PoiEditHolder) itemView.getTag();
		}

		final LocalizedTitle loaclizedtitle = getItem(position);
		if (loaclizedtitle == null) {
			// A null entry keeps its row but hides it.
			itemView.setVisibility(View.GONE);
		} else {
			itemView.setVisibility(View.VISIBLE);

			final RemoveButtonTextView editButton = holder.removeButton;
			editButton.setVisibility(View.VISIBLE);
			// The comparison ignores case, like the toggle listener, so ids that differ only in
			// case count as the same guide.
			editButton.setRemoveState(selectedId != null && selectedId.equalsIgnoreCase(loaclizedtitle.simpleName));
			holder.selected = loaclizedtitle.isFreeNow;

			final Context applicationContext = activity.getApplicationContext();
			if (loaclizedtitle.simpleName != null) {
				activity.getImageLoader().load(
						loaclizedtitle.simpleName.toLowerCase(Locale.getDefault()) + activity.imageSuffix,
						"pictures", holder.photo, applicationContext, false,
						StoragePaths.getInstance(applicationContext).getUserGraphicsDir(
								loaclizedtitle.simpleName.toLowerCase(Locale.getDefault())), true);
			}

			// This must be refreshed on every bind because the click listeners read the id from
			// the holder.
			holder.description = loaclizedtitle.simpleName;

			holder.title.setText(loaclizedtitle.getTitle(applicationContext));

			// The clear button appears only in selection mode and only on the row whose id
			// matches.
			if (selectionMode && selectedId != null && selectedId.equalsIgnoreCase(loaclizedtitle.simpleName)) {
				holder.clearButton.setVisibility(View.VISIBLE);
			} else {
				holder.clearButton.setVisibility(View.GONE);
			}

		}
		return itemView;
	}
}
