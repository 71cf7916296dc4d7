/*
 * Pages through a list of documents, building a viewer fragment for each position through
 * DocumentViewerDialog. Page titles read as position over count. getItemPosition forces every page
 * to be rebuilt when the data set changes.
 */
package com.velbevik.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velbevik.view.document.DocumentInfo;
import com.velbevik.view.fragment.dialog.DocumentViewerDialog;

import java.util.ArrayList;

public final class DocumentsPagerAdapter extends FragmentStatePagerAdapter{
	private final ArrayList<DocumentInfo> documents;
	final GuideVoyageDocumentsActivity activity;
	
	public DocumentsPagerAdapter(GuideVoyageDocumentsActivity act,final FragmentManager fm, final ArrayList documents) {
		super(fm);
		activity = act;
		// The raw list is stored by reference. Changes made to it show up here after
		// notifyDataSetChanged.
		this.documents = documents;
	}
	
	@Override
	public Fragment getItem(int position) {
		return DocumentViewerDialog.createViewerFragment(documents.get(position));
	}
	
	public ArrayList<DocumentInfo> getDocuments(){
		return documents;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Position is zero-based, so the second of five pages reads "2/5".
		return (position+1)+"/"+getCount();
	}
	
	/**
	 * A null list counts as zero pages.
	 */
	@Override
	public int getCount() {
		return documents != null ? documents.size() : 0;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
		// replaced documents are never left stale.
		return POSITION_NONE;
	}
}
