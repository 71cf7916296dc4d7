/*
 * Full-screen dialog that hosts an AddTransportFragment form as a child fragment, with a back
 * button that dismisses it and a validate button. onCreate reads the arguments, onViewCreated
 * reuses or adds the form and looks up both buttons, and only then can refreshValidateLabel run,
 * since it uses the buttons without a null check. The dialog's own arguments are handed to the
 * form unchanged. newInstance always stores ID_POI_KEY as -1, so instances made through it are
 * never in editing mode and label the button Add.
 */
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

import com.velbevik.model.Trip;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.fragment.flight.FlightFormHost;
import com.reor_global.barbados.guide.R;

/**
 * "Items to add" dialog to edit Transport
 */
public class ItemEditDialog extends LoadingDialog implements FlightFormHost {

    /**
     * Items ad form
     */
    private AddTransportFragment itemsFragment;

    /**
     * Null before onViewCreated and after onDestroy, which is why setValidateEnabled checks it.
     */
    private Button validateButton;
    private WaitingButton waitingButton;

    private boolean isEditing;

    public Trip item;

    /**
     * The class name is the fragment tag, used both to remove an earlier instance and to show this
     * one.
     */
    public static ItemEditDialog newInstance(FragmentManager fragmentManager, String networkSpeed) {
        // Make sure the previous instance is closed
        removeFragmentByTag(fragmentManager, ItemEditDialog.class.toString());

        // instantiate the dialog
        ItemEditDialog addItemsDialog = new ItemEditDialog();
        addItemsDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        Bundle args = new Bundle();
        // -1 fails the > 0 test in onCreate, so isEditing is false.
        args.putInt("ID_POI_KEY", -1);
		args.putString("NETWORK_3G_PING_SPEED_ID", networkSpeed);

		args.putString("KY_DATA", null);
        addItemsDialog.setArguments(args);
        addItemsDialog.show(fragmentManager, ItemEditDialog.class.toString());
        return addItemsDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a positive id means editing; 0 or -1 means adding.
        isEditing = getArguments().getInt("ID_POI_KEY") > 0;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        item = null;
        validateButton = null;
        // Stops the waiting button's progress when the dialog is destroyed.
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
        super.onViewCreated(view, savedInstanceState);

        // try to get a reference to the existing fragment if any
        itemsFragment = (AddTransportFragment) getChildFragmentManager().findFragmentByTag(AddTransportFragment.class.toString());

        // if it doesn't exist, create a new one
        if (itemsFragment == null) {
            // begin the transaction
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // create the fragment
            itemsFragment = new AddTransportFragment();

            // pass the arguments to the new fragment
            itemsFragment.setArguments(getArguments());

            // add the fragment to the activity
            ft.add(R.id.fragment_container_search_acco, itemsFragment, AddTransportFragment.class.toString());
            // commit schedules the add; after recreation the child manager restores the form under
            // the same tag, so the lookup above finds it and no second copy is added.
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
        // Starts disabled; setValidateEnabled turns it on once the form allows it.
        validateButton.setEnabled(false);
        waitingButton = (WaitingButton) view.findViewById(R.id.waitingValidationBtn);


    }

    @Override
    public final void setValidateEnabled(boolean enabled) {
        // The guard lets this be called before the view exists or after onDestroy without failing.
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
     * validate handler is a new SaveTransportTask of the form, attached only once the form
     * exists.
     */
    @Override
    public final void refreshValidateLabel() {
        // Repeats the Save/Add choice from onViewCreated.
        if (isEditing) {
            validateButton.setText(R.string.Save);
        } else {
            validateButton.setText(R.string.Add);
        }

        if (itemsFragment != null) {
            // A new SaveTransportTask is bound to the current form on each call, and the form is
            // refreshed right after.
            waitingButton.setActionTask(new SaveTransportTask(itemsFragment));
            itemsFragment.refresh();
        }
    }

    @Override
    public final void closeDialog() {
        dismiss();
    }
}
