/*
 * Asks whether a point of interest was visited and reports the answer to a PageActionListener,
 * looked for first on the parent fragment and then on the activity. A yes calls onPageAction and a
 * no calls onPageSelected. Both calls carry operation type 38 and the POI id as a decimal string,
 * e.g. id 17 becomes "17". The dialog dismisses itself after either button.
 */
package com.velbevik.view.trip;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.reor_global.barbados.guide.R;

public class PoiVisitedDialog extends LoadingDialog implements View.OnClickListener {

	/**
	 * Read from the arguments in onCreateView; it is -1 when ID_POI_KEY is missing.
	 */
	int	poiId;

	/**
	 * Removes any dialog already shown under this class's tag first, so only one is open at a
	 * time.
	 */
	public static PoiVisitedDialog showVisitedDialog(FragmentManager fragmentManager, int idAttraction) {

		removeFragmentByTag(fragmentManager, PoiVisitedDialog.class.toString());

		final PoiVisitedDialog aod = new PoiVisitedDialog();
		aod.setStyle(STYLE_NO_TITLE, 0);
		final Bundle temp = new Bundle();
		temp.putInt("facebook-session", 38);
		temp.putInt("ID_POI_KEY", idAttraction);

		aod.setArguments(temp);
		aod.show(fragmentManager, PoiVisitedDialog.class.toString());

		return aod;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.trip_activity_poi_visited_dialog, container);

		poiId = getArguments().getInt("ID_POI_KEY", -1);

		TextView title = (TextView) layout.findViewById(R.id.poiNameTV);
		title.setText(getDao().getAttractionName2(poiId));
		layout.findViewById(R.id.noBtn).setOnClickListener(this);
		layout.findViewById(R.id.yesBtn).setOnClickListener(this);
        return layout;
    }
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yesBtn:
			if (getParentFragment() instanceof PageActionListener) {
				((PageActionListener) getParentFragment()).onPageAction(getArguments().getInt("facebook-session"), ""+getArguments().getInt("ID_POI_KEY"));
			} else {
				if (getActivity() instanceof PageActionListener) {
					((PageActionListener) getActivity()).onPageAction(getArguments().getInt("facebook-session"), ""+getArguments().getInt("ID_POI_KEY"));
				}
			}
			dismiss();
			break;
		case R.id.noBtn:
			if (getParentFragment() instanceof PageActionListener) {
				((PageActionListener) getParentFragment()).onPageSelected(getArguments().getInt("facebook-session"), ""+getArguments().getInt("ID_POI_KEY"));
			} else {
				if (getActivity() instanceof PageActionListener) {
					((PageActionListener) getActivity()).onPageSelected(getArguments().getInt("facebook-session"), ""+getArguments().getInt("ID_POI_KEY"));
				}
			}
			dismiss();
			break;
		// Other view ids are ignored, so only the yes and no buttons react.
		default:
			break;
		}

	}

}
