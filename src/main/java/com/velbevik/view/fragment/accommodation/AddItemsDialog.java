package com.velbevik.view.fragment.accommodation;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.fragment.flight.FlightFormHost;
import com.reor_global.barbados.guide.R;

/**
 * "Items to add" dialog
 */
public class AddItemsDialog extends LoadingDialog implements FlightFormHost {

    /**
     * Items ad form
     */
    private AccommodationFragment itemsFragment;

    private Button validateButton;
    private WaitingButton waitingButton;

    private boolean isEditing;

    /**
     * Any earlier dialog with the same tag is removed first, so only one is shown. ID_POI_KEY -1
     * opens it in add mode.
     */
    public static AddItemsDialog display(FragmentManager fragmentManager) {
        // Make sure the previous instance is closed
		removeFragmentByTag(fragmentManager, AddItemsDialog.class.toString());

        // instantiate the dialog
        AddItemsDialog addItemsDialog = new AddItemsDialog();
        addItemsDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        Bundle args = new Bundle();
        args.putInt("ID_POI_KEY", -1);
        addItemsDialog.setArguments(args);
        addItemsDialog.show(fragmentManager, AddItemsDialog.class.toString());
        return addItemsDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only ids above 0 count as editing, so both -1 and 0 give add mode.
        isEditing = getArguments().getInt("ID_POI_KEY") > 0;

    }

    /**
     * Stops the waiting indicator if the view was ever built, and drops references to the button
     * and child form.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        validateButton = null;
        if (waitingButton != null) {
            waitingButton.stopWaiting();
        }

        itemsFragment = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // resize the dialog when the soft keyboard is shown
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return inflater.inflate(R.layout.add_items_root_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After a recreation the child manager restores the form itself. Looking it up by tag
        // first avoids adding a second copy.
        super.onViewCreated(view, savedInstanceState);

        // try to get a reference to the existing fragment if any
        itemsFragment = (AccommodationFragment) getChildFragmentManager().findFragmentByTag(AccommodationFragment.class.toString());

        // if it doesn't exist, create a new one
        if (itemsFragment == null) {
            // begin the transaction
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // create the fragment
            itemsFragment = new AccommodationFragment();

            // pass the arguments to the new fragment
            itemsFragment.setArguments(getArguments());

            // add the fragment to the activity
            ft.add(R.id.fragment_container_search_acco, itemsFragment, AccommodationFragment.class.toString());
            // The commit is asynchronous, so the child form's view does not exist yet when this
            // method returns. The child gets this dialog's own argument bundle, including
            // ID_POI_KEY.
            ft.commit();
        }

        /*****************************************************************
         *                     Back Button                               *
         *****************************************************************/
        View backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        /*****************************************************************
         *                     Validation Section                        *
         *****************************************************************/
        validateButton = (Button) view.findViewById(R.id.validateBtn);
        if (isEditing) {
            validateButton.setText(R.string.Save);
        } else {
            validateButton.setText(R.string.Add);
        }
        // Validate stays disabled until setValidateEnabled(true) is called.
        validateButton.setEnabled(false);
        waitingButton = (WaitingButton) view.findViewById(R.id.waitingValidationBtn);


    }

    @Override
    public final void setValidateEnabled(boolean enabled) {
        // The button is null before onViewCreated and after onDestroy; calls made then are
        // ignored.
        if (validateButton != null) {
            validateButton.setEnabled(enabled);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must run after onViewCreated, because both buttons are used without a null check. The
     * validate handler is attached only once the form exists, as a new AccommodationSaveTask of that
     * form each time.
     */
    @Override
    public final void refreshValidateLabel() {
        if (isEditing) {
            validateButton.setText(R.string.Save);
        } else {
            validateButton.setText(R.string.Add);
        }

        if (itemsFragment != null) {
            waitingButton.setActionTask(new AccommodationSaveTask(itemsFragment));
            itemsFragment.refresh();
        }
    }

    @Override
    public final void closeDialog() {
        dismiss();
    }
}
