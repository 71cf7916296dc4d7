/*
 * Fragment that shows a filter button whose title is driven by a TitleEditor. It relays the
 * editor's callbacks to whichever host implements TitleListener, checking the parent fragment
 * first and then the activity. The editor is created in onViewCreated only when the preference
 * flag is on; otherwise the button is hidden and filterController stays null. The methods that use
 * filterController check it for null.
 */
package com.velbevik.view.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.datepicker.TitleEditor;
import com.velbevik.view.datepicker.TitleListener;
import com.velbevik.view.fragment.BaseFragment;
import com.reor_global.barbados.guide.R;

public class CityAreaSelectorFragment extends BaseFragment implements TitleListener
{
	/**
	 * Null until onViewCreated runs with the preference enabled, and stays null when it is off.
	 */
	private TitleEditor filterController;

	public final void onCitySelected(MapArea selectedCity)
	{
		// Skips the update when the editor is absent, no city is given, or the view is already
		// destroyed.
		if (this.filterController != null && selectedCity != null && !isViewDestroyed())
			this.filterController.setTitle(selectedCity.getLabel());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this.filterController != null)
		{
			// The editor receives the result together with the host listener. If neither the
			// parent fragment nor the activity implements TitleListener, the result is dropped.
			if (getParentFragment() instanceof TitleListener)
				this.filterController.onActivityResult(requestCode, resultCode, data, (TitleListener)getParentFragment());
			else if (getActivity() instanceof TitleListener)
				this.filterController.onActivityResult(requestCode, resultCode, data, (TitleListener)getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.filter_btn, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// With the flag off, the button is hidden (GONE) and no editor is made, so later city
		// selections and results are ignored.
		if (!AppPreferences.getInstance(getContext()).enabled)
			view.setVisibility(View.GONE);
		else
			this.filterController = new TitleEditor(getChildFragmentManager(), view, getDatabase(), isEditable(), this);
	}

	@Override
	public final void onTitleChanged()
	{
		if (getParentFragment() instanceof TitleListener)
			((TitleListener)getParentFragment()).onTitleChanged();
		else if (getActivity() instanceof TitleListener)
			((TitleListener)getActivity()).onTitleChanged();
	}

	@Override
	public final boolean isEditable()
	{
		// The parent fragment takes precedence over the activity, the same order used by the other
		// relays.
		if (getParentFragment() instanceof TitleListener)
			return ((TitleListener)getParentFragment()).isEditable();
		else if (getActivity() instanceof TitleListener)
			return ((TitleListener)getActivity()).isEditable();
		// With no TitleListener host, editing is off.
		return false;
	}

	@Override
	public final boolean isEnabled()
	{
		if (getParentFragment() instanceof TitleListener)
			return ((TitleListener)getParentFragment()).isEnabled();
		else if (getActivity() instanceof TitleListener)
			return ((TitleListener)getActivity()).isEnabled();
		// With no TitleListener host, the control reports itself as disabled.
		return false;
	}
}
