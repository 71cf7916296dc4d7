/*
 * Holder for a subject row: it finds the title, icon and separator views by id and makes the whole
 * row clickable. GuideActivityAdapter.bindCursor fills subjectType, subjectId and articleCategory.
 * A click hands them, with the title text, to fragment.onSubjectClick; subjectId is still null if
 * the row was never bound.
 */
package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

class GuideActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	final GuideActivityFragment fragment;

	public GuideActivityViewHolder(GuideActivityFragment fragment, View v) {
		super(v);
		this.fragment = fragment;
		subjectTitle = (TextView) v.findViewById(R.id.itemSubjectBtn1);
		subjectIcon = (TextView) v.findViewById(R.id.iconSubject1ITV);
		separator = v.findViewById(R.id.separatorIV);
		v.setOnClickListener(this);

	}

	public String subjectType;
	protected Integer subjectId;
	public final TextView subjectTitle;
	TextView subjectIcon;
	View separator;
	public int articleCategory;

	@Override
	public void onClick(View clickedView) {
		fragment.onSubjectClick(subjectId, subjectTitle.getText().toString(),
				subjectType, articleCategory);
	}

}
