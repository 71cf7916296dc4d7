/*
 * Base for list-picker dialogs: subclasses supply the adapter and a selection type, and the dialog
 * reports the chosen row id. The adapter is built in onCreateDialog. When it holds exactly one
 * row, the list is hidden and onActivityCreated reports that row at once and dismisses, so the
 * user never picks. Otherwise a row click reports its id and dismisses.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.reor_global.barbados.guide.R;

/**
 * List dialog that reports the clicked row id with getSelectionType() to a ListItemSelectionListener
 * parent fragment, or else to the activity.
 */
public abstract class ListDialogFragment<T extends BaseAdapter> extends AlertDialogFragment implements OnItemClickListener {

	protected T adapter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MtripAlertDialogStyle);
		LayoutInflater inflater = (LayoutInflater) builder.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(getLayoutResId(), null);
		ListView listView = (ListView) v.findViewById(R.id.listView);
		adapter = createAdapter();
		// A null adapter falls to the else branch and is set on the list as is, with the click
		// listener attached.
		if (adapter != null && adapter.getCount() == 1) {
			v.setVisibility(View.INVISIBLE);
		} else {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}

		final AlertDialog alertDialog = builder.setView(v).create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				applyButtonColors(alertDialog);
			}
		});
		return alertDialog;
	}

	protected int getLayoutResId() {
		return R.layout.list_view_v3;
	}

	/**
	 * Called once per onCreateDialog; the row count of what it returns decides whether the dialog
	 * selects on its own.
	 */
	protected abstract T createAdapter();

	protected abstract int getSelectionType();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateDialog has set adapter, so this one-row check agrees with the one
		// that hid the view.
		if (adapter != null && adapter.getCount() == 1) {
			if (getParentFragment() instanceof ListItemSelectionListener) {
				((ListItemSelectionListener) getParentFragment()).onItemSelected(getSelectionType(), (int) adapter.getItemId(0));
			} else if (getActivity() instanceof ListItemSelectionListener) {
				((ListItemSelectionListener) getActivity()).onItemSelected(getSelectionType(), (int) adapter.getItemId(0));
			}
			dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getParentFragment() instanceof ListItemSelectionListener) {
			((ListItemSelectionListener) getParentFragment()).onItemSelected(getSelectionType(), (int) id);
		} else if (getActivity() instanceof ListItemSelectionListener) {
			((ListItemSelectionListener) getActivity()).onItemSelected(getSelectionType(), (int) id);
		}
		dismiss();
	}

	/**
	 * Redraws the list after the adapter's data has changed; it does nothing before onCreateDialog
	 * or after onDestroy, when adapter is null.
	 */
	public final void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
