/*
 * Binds a trip journal entry row from the journal adapter's cursor: the photo, the shifted date,
 * an optional POI header with a subject icon, and a delete button shown only for the selected
 * entry in edit mode. bind stores itemId and poiId, which the delete and share listeners and
 * onClick read later. Tapping the row opens the journal note editor for that POI and entry.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.FontLoader;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.IconTextView;
import com.reor_global.barbados.guide.R;

import java.util.Date;

final class TripHolder extends JournalEntryHolder implements View.OnClickListener{
	public final TextView date;
	final ImageView photo;
	public final ViewGroup header;
	public final TextView title;
	public final IconTextView subjectIcon;
	public final View deleteButton;
	public final View shareButton;
	public int position;
	
	final JournalAdapter owner;
	
	public TripHolder(JournalAdapter owner,View itemView) {
		super(owner,itemView);
		this.owner = owner;
		itemView.setOnClickListener(this);

		photo = (ImageView) itemView.findViewById(R.id.photoIV);
		// Photo size is capped at a third of the screen height and the full screen width.
		photo.setMaxHeight(AppPreferences.getInstance(itemView.getContext()).screenHeight/3);
		photo.setMaxWidth(AppPreferences.getInstance(itemView.getContext()).screenWidth);
		date = (TextView) itemView.findViewById(R.id.dateTV);
		shareButton = itemView.findViewById(R.id.shareBtn);
		subjectIcon = (IconTextView) itemView.findViewById(R.id.iconSubjectIV);
		subjectIcon.setTypeface(FontLoader.mtripSubjectsFont(itemView.getContext().getApplicationContext()));
		header = (ViewGroup) itemView.findViewById(R.id.headerLL);
		title = (TextView) itemView.findViewById(R.id.titleTV);
		deleteButton = itemView.findViewById(R.id.deleteBtn);
		deleteButton.setOnClickListener(new DeleteClickListener(this, owner));
		shareButton.setOnClickListener(new ShareClickListener(this, owner));
		
	}
	
	public final void bind(Cursor cursor) {

		itemId = cursor.getInt(owner.idColumn2);
		poiId = cursor.getInt(owner.poiIdMtripColumn);
		position = cursor.getPosition();
		
		Context applicationContext = owner.fragment.getActivity().getApplicationContext();
		
		
		String strImagePath = cursor.getString(owner.imageFileColumn);
		// The stored file name has its thumbnail prefix replaced before loading.
		strImagePath = MtripUtils.replaceThumbPrefix(strImagePath);
		owner.fragment.getImageManager().loadImage(strImagePath, photo, applicationContext, false, false, true,true);
		
		// The stored time in milliseconds is shifted with shiftToTimezone before it is formatted
		// with the fragment's time format.
		Date _date = new Date(AppUtils2.shiftToTimezone(new Date(cursor.getLong(owner.dateColumn)).getTime(),true));
		date.setText(owner.fragment.timeFormat.format(_date));
		String poiName = cursor.getString(owner.poiNameColumn);
		// A blank POI name hides the whole header and clears the title, so a recycled row does not
		// show an old name.
		if(!AppUtils.isBlankString(poiName)){
			title.setText(poiName);
			title.setVisibility(View.VISIBLE);
			header.setVisibility(View.VISIBLE);
			// The subject symbol column is found by name on each bind, unlike the other columns,
			// whose indices the adapter holds.
			subjectIcon.setText(cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSBJSMB")));
		} else {
			title.setVisibility(View.GONE);
			title.setText("");
			header.setVisibility(View.GONE);
		}
		
		// itemId >= 0 keeps the delete button hidden while selectedId holds -1.
		if (owner.fragment.editMode && itemId >= 0 && owner.fragment.selectedId == itemId) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onClick(View v) {
		// Unlike NoteHolder, a tap does not check edit mode; it always opens the editor for this
		// POI and entry.
		GuideNavigator.getInstance().openJournalEditNote(owner.fragment.getActivity(), false, poiId, false, itemId);
	}

}
