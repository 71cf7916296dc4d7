/*
 * Shows a list dialog with a title-editing filter row above the list; the items come from the DAO.
 * onCreateDialog inflates the layout, builds the TitleEditor on the filter row and hooks list
 * clicks to this fragment. Each title change calls onTitleChanged, which restarts loader 0 with
 * this dialog as callbacks. Activity results go to the editor together with a listener: the parent
 * fragment if it implements TitleListener, else the activity if it does, else this dialog.
 */
package com.velbevik.view.trip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.velbevik.view.datepicker.TitleEditor;
import com.velbevik.view.datepicker.TitleListener;
import com.velbevik.view.document.PoiItem;
import com.velbevik.view.fragment.dialog.LoaderListDialogFragment;
import com.reor_global.barbados.guide.R;

import java.util.List;

public class CityAreaDialog extends LoaderListDialogFragment implements TitleListener {

	private TitleEditor cityAreaFilter;
	
	/**
	 * Clears whatever is registered under this class's tag, then shows a new instance with an
	 * empty argument bundle under that same tag, so repeated calls all target one tag.
	 */
	public static CityAreaDialog show(
			FragmentManager fragmentManager
	) {
		//Instantiate the fragment
		removeFragmentByTag(
				fragmentManager, 
				CityAreaDialog.class.toString()
			);
		CityAreaDialog dialog = new CityAreaDialog();
		//Prepare arguments
		Bundle args = new Bundle();
		//Set arguments
		dialog.setArguments(args);
		//Show fragment
		dialog.show(
				fragmentManager, 
				CityAreaDialog.class.toString()
			);
		return dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// cityAreaFilter is only assigned in onCreateDialog, so a result that arrives before the
		// dialog is built goes to super alone.
		if (null != cityAreaFilter) {
			// The parent fragment is tried before the activity; this dialog is the fallback, so
			// the editor always gets a non-null listener.
			if (this.getParentFragment() instanceof TitleListener) {
				cityAreaFilter.onActivityResult(requestCode, resultCode, data, 
						(TitleListener) this.getParentFragment());
			} else if (this.getActivity() instanceof TitleListener) {
				cityAreaFilter.onActivityResult(requestCode, resultCode, data,
						(TitleListener) this.getActivity());
			} else {
				cityAreaFilter.onActivityResult(requestCode, resultCode, data,
						this);
			}
		}
	}

	@Override
	protected int getListId() {
		return 1041;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.list_view_v3_city_area;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
       
		//Create builder
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity(), 
				R.style.MtripAlertDialogStyle
			);
		//Obtain the layout inflater
		LayoutInflater inflater = (LayoutInflater)builder.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//Inflate the new layout
		View view = inflater.inflate(
				R.layout.list_view_v3_city_area,
				null
			);
        // The editor gets the activity's fragment manager rather than this fragment's child
        // manager, plus the filter row view, the DAO and this dialog as its listener.
        this.cityAreaFilter = new TitleEditor(
				this.getActivity().getSupportFragmentManager(),  
				
				view.findViewById(R.id.filterBtnLL), 
			
				this.getDao(), 
				false,
				this);
        //Obtain the list view
        this.listView = (ListView) view.findViewById(R.id.listView);
        // listView must be assigned here, before the dialog is returned, because the inherited
        // item-click handling works on this field.
        this.listView.setOnItemClickListener(this);
        //Add the view to the builder
        final AlertDialog dialog = builder.setView(view)
        		.create()
        ;
        //Set the listener
        dialog.setOnShowListener(
        		new DialogInterface.OnShowListener() {
					
					// getItems is called with no UI context and may return null.
					@Override
					public final void onShow(DialogInterface pdlg) {
						// Deferred to the show callback so applyButtonColors receives the dialog once
						// it is on screen.
						CityAreaDialog.this
							.applyButtonColors(dialog)
						;
					}
				}
        	);
        //Finish creating the dialog
        return dialog;
    	
	}
	
	@Override
	protected List<PoiItem> getItems() {
       
        // Any DAO failure is logged and null is returned to the base class.
        List<PoiItem> result = null;
        // If any DAO failure occurs, it is logged and null goes back to the base class instead of
        // a partial list.
        try {
        	result = this.getDao()
        			.getAddPoiItems()
        			;
		} catch (Exception ex) {
			Log.e(CityAreaDialog.class.getSimpleName(), "Failed to load city-area items", ex);
		}
        return result;
        
    }

	@Override
	public void onTitleChanged() {
		// Loader id 0 with null args; restarting discards the previous load so the list reflects
		// the new title.
		getLoaderManager().restartLoader(
				0, 
				null, 
				this
			);
	}

	
	/**
	 * Both TitleListener answers are fixed at false whatever the dialog's state.
	 */
	@Override
	public final boolean isEditable() {
		return false;
	}
	
	@Override
	public final boolean isEnabled() {
		return false;
	}
	
}
