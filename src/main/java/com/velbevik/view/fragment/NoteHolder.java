/*
 * Binds a journal note row from the adapter's cursor: the photo, the shifted date, the note text,
 * and a delete button shown only for the selected entry in edit mode. The row position and raw
 * image path saved in bind are used later by onClick to open the photo album and by
 * NoteShareListener to share the image. Tapping the row while in edit mode leaves edit mode and
 * refreshes the adapter instead.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.FontLoader;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.fragment.journal.TripJournalAlbumDialog;
import com.reor_global.barbados.guide.R;

import java.util.Date;

final class NoteHolder extends JournalEntryHolder implements View.OnClickListener {
	final ImageView photo;
	private final TextView noteText;
	public final TextView date;
	private final View deleteButton;
	private final View shareButton;
	public int position;
	public String imagePath;
	final JournalAdapter owner;
	
	public NoteHolder(JournalAdapter owner,View itemView) {
		super(owner,itemView);
		this.owner = owner;
		itemView.setOnClickListener(this);

		photo = (ImageView) itemView.findViewById(R.id.photoIV);
		// The photo is capped at a third of the screen height and the full screen width; on a
		// 1920-pixel-high screen that is 640.
		photo.setMaxHeight(AppPreferences.getInstance(itemView.getContext()).screenHeight/3);
		photo.setMaxWidth(AppPreferences.getInstance(itemView.getContext()).screenWidth);
		shareButton = itemView.findViewById(R.id.shareBtn);
		noteText = (TextView) itemView.findViewById(R.id.noteTV);
		noteText.setTypeface(FontLoader.openSansRegularFont(itemView.getContext()));
		date = (TextView) itemView.findViewById(R.id.dateTV);
		deleteButton = itemView.findViewById(R.id.deleteBtn);
		deleteButton.setOnClickListener(new NoteDeleteListener(this, owner));
		shareButton.setOnClickListener(new NoteShareListener(this, owner));
		
	}
	
	public final void bind(Cursor cursor) {

		itemId = cursor.getInt(owner.idColumn2);
		position = cursor.getPosition();
		
		Context applicationContext = owner.fragment.getActivity().getApplicationContext();
		
		
		// The raw path is kept for sharing; only the displayed copy has its thumbnail prefix
		// replaced.
		imagePath = cursor.getString(owner.imageFileColumn);
		String strImagePath = imagePath;
		strImagePath = MtripUtils.replaceThumbPrefix(strImagePath);
		owner.fragment.getImageManager().loadImage(strImagePath, photo, applicationContext, false, false, true,true);
		
		Date _date = new Date(AppUtils2.shiftToTimezone(new Date(cursor.getLong(owner.dateColumn)).getTime(),true));
		date.setText(owner.fragment.timeFormat.format(_date));
		String text = cursor.getString(owner.textColumn);;
		if(!AppUtils.isBlankString(text)){
			noteText.setText(text);
			noteText.setVisibility(View.VISIBLE);
			date.setVisibility(View.VISIBLE);
		} else {
			// Blank text hides the note view; the date keeps whatever visibility it had, since
			// only the non-blank branch sets it.
			noteText.setText("");
			noteText.setVisibility(View.GONE);
		}
		
		// Requiring itemId >= 0 keeps the button hidden while selectedId holds the -1
		// nothing-selected value.
		if (owner.fragment.editMode && itemId >= 0 && owner.fragment.selectedId == itemId) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		
	}

	@Override
	public final void onClick(View v) {
		if (owner.fragment.editMode) {
			owner.fragment.editMode = false;
			owner.fragment.selectedId = -1;
			owner.fragment.adapter.refresh();
		} else {

			// The adapter returns the photo ids for this row's cursor position; the album dialog
			// opens only when at least one id is found.
			int[] array = owner.fragment.adapter.getPhotoIds(position);

			if (array != null && array.length>0) {
				
				TripJournalAlbumDialog.newInstance(owner.fragment.getChildFragmentManager(), array,itemId);
				
			}
		}
	}

}
