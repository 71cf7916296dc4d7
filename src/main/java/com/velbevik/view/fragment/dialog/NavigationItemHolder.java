/*
 * Row holder for a RecyclerView navigation list that finds the row's icon, title and check views
 * and turns a tap on the row into a subject selection. The tap goes to the parent fragment of the
 * owning adapter's fragment if that parent implements ItemSelectListener, otherwise to the
 * activity if it does. The fragment is dismissed after the tap in all cases.
 */
package com.velbevik.view.fragment.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.reor_global.barbados.guide.R;

final class NavigationItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public TextView iconView;
	public TextView titleView;
	public ToggleButton checkView;
	public String subjectId;
	final NavigationAdapter owner;

	public NavigationItemHolder(NavigationAdapter owner, View itemView) {
		super(itemView);
		this.owner=owner;
		itemView.setOnClickListener(this);
		iconView = (TextView) itemView.findViewById(R.id.iconITV);
		iconView.setTypeface(FontLoader.mtripFont(owner.fragment.getContext()));
		titleView = (TextView) itemView.findViewById(R.id.itemBtn1);
		checkView = (ToggleButton) itemView.findViewById(R.id.checkVisiteIV);
	}

	@Override
	public final void onClick(View view) {
		try {
			// A blank subjectId sends no selection, but the finally block still dismisses the
			// fragment.
			if (!AppUtils.isBlankString(subjectId)) {
				if (owner.fragment.getParentFragment() instanceof ItemSelectListener) {
					((ItemSelectListener) owner.fragment.getParentFragment()).onSubjectSelected(subjectId);
				} else if (owner.fragment.getActivity() instanceof ItemSelectListener) {
					((ItemSelectListener) owner.fragment.getActivity()).onSubjectSelected(subjectId);
				}
			}
		}catch(Exception ex) {
			AppUtils.logException(ex,false);
		}finally {
			// Runs even when a listener throws, so the fragment closes after every tap.
			owner.fragment.dismiss();
		}
	}
}
