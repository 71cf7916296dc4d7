/*
 * Full-screen dialog that hosts a flight search child fragment under a back button and a validate
 * button. newInstance shows it under a fixed tag with a null localId. onCreate turns that argument
 * into hasLocalId, which picks the Save or Search label. onViewCreated reuses or adds the child
 * fragment, wires the buttons and leaves validate disabled. The child then drives the dialog
 * through FlightFormHost: setValidateEnabled toggles the button, refreshValidateLabel resets the
 * label and hands the waiting button a task built on the child, and closeDialog dismisses.
 */
package com.velbevik.view.fragment.flight;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.velbevik.model.Trip;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.reor_global.barbados.guide.R;

public class AddFlightDialog extends LoadingDialog implements FlightFormHost {

	/**
	 * Class-name tag, passed both to removeFragmentByTag and to show so the two calls refer to the
	 * same entry.
	 */
	private static final       String       FRAG_TAG      = AddFlightDialog.class.toString();

	private               FlightSearchFragment	searchFragment;
	public Trip trip;

	private boolean      hasLocalId;
	private Button validateButton;
	private WaitingButton waitingValidationButton;

	public static AddFlightDialog newInstance(final FragmentManager frgMgr) {
		removeFragmentByTag(frgMgr, FRAG_TAG);

		AddFlightDialog frg = new AddFlightDialog();
		frg.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

		Bundle args = new Bundle();
		// With a null localId, hasLocalId comes out false in onCreate, so the validate button
		// reads Search.
		args.putString("localId", null);
		frg.setArguments(args);

		frg.show(frgMgr, FRAG_TAG);

		return frg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// True only when arguments exist and localId is not blank; a missing bundle or a null
		// string both give false.
		hasLocalId = !AppUtils
				.isBlankString(getArguments() != null ? getArguments()
						.getString("localId")
						: null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		trip = null;
		validateButton = null;

		// Stays null if the view was never created, hence the check before release.
		if (waitingValidationButton != null) {
			waitingValidationButton.release();
		}

		searchFragment = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState) {
		// Resize mode lets the window shrink above the soft keyboard instead of being covered by
		// it.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
		);
		final View root = inflater.inflate(
				R.layout.add_a_flight_root_fragment, container, false);

		return root;
	}

	@Override
	public void onViewCreated(final View root, final Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);


		// After recreation the child manager already holds the restored fragment, so it is looked
		// up first to avoid adding a second copy; the lookup tag must equal the one given to add
		// below.
		searchFragment = (FlightSearchFragment) getChildFragmentManager()
				.findFragmentByTag(FlightSearchFragment.class.toString());
		if (searchFragment == null) {
			FragmentTransaction trn = getChildFragmentManager().beginTransaction();

			searchFragment = new FlightSearchFragment();

			trn.add(R.id.fragment_container_search_flight, searchFragment,
					searchFragment.getClass().toString());

			trn.commit();
		}

		root.findViewById(R.id.backBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						dismiss();
					}
				});

		validateButton = (Button) root.findViewById(R.id.validateBtn);
		if (hasLocalId) {
			validateButton.setText(R.string.Save);
		} else {
			validateButton.setText(R.string.Search);
		}
		// Starts disabled; only the child's call to setValidateEnabled turns it on.
		validateButton.setEnabled(false);

		waitingValidationButton = (WaitingButton) root
				.findViewById(R.id.waitingValidationBtn);

	}

	@Override
	public final void setValidateEnabled(boolean enabled) {
		// Guarded because the host may be called before onViewCreated or after onDestroy cleared
		// the field.
		if (validateButton != null) {
			validateButton.setEnabled(enabled);
		}
	}

	@Override
	public final void refreshValidateLabel() {
		// Unlike setValidateEnabled, this assumes onViewCreated has already set validateButton and
		// waitingValidationButton.
		if (hasLocalId) {
			validateButton.setText(R.string.Save);
		} else {
			validateButton.setText(R.string.Search);
		}

		if (searchFragment != null) {
			// A new action task is built on every refresh, bound to the current search fragment.
			waitingValidationButton.setActionTask(new FlightSearchActionTask(searchFragment));
			searchFragment.refreshSearchState();
		}
	}

	@Override
	public final void closeDialog() {
		dismiss();
	}
}
