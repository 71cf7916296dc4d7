/*
 * Shares a note's photo by storing the holder's image path, set in bind, in the image loader and
 * then opening screen 3041.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class NoteShareListener implements View.OnClickListener {
	final NoteHolder holder;
	final JournalAdapter owner;
	NoteShareListener(NoteHolder holder, JournalAdapter owner) {
		this.holder= holder;
		this.owner =owner;
	}
	@Override
	public final void onClick(View v) {
		holder.owner.fragment.imageLoader.setShareImagePath(holder.imagePath);
		holder.owner.fragment.openScreen(3041);
	}
}
