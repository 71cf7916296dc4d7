/*
 * Reuses the note edit dialog but loads the item from the activity's database instead of the trip
 * data manager. Loading order, editing and saving are all inherited from EditNoteDialogFragment.
 */
package com.velbevik.view.fragment.note;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.velbevik.model.PoiItem;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.reor_global.barbados.guide.R;

public class TemplateNoteDialogFragment extends EditNoteDialogFragment {

    /**
     * Same setup as the parent's newInstance, but under this class's own tag. The key still goes
     * under "KY_DATA", which the inherited onViewCreated reads.
     */
    public static TemplateNoteDialogFragment newTemplateInstance(FragmentManager fm, String noteId) {
        removeFragmentByTag(fm, TemplateNoteDialogFragment.class.toString());

        TemplateNoteDialogFragment editNoteDialogFragment = new TemplateNoteDialogFragment();
        editNoteDialogFragment.setStyle(LoadingDialog.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);


        Bundle args = new Bundle();
        args.putString("KY_DATA", noteId);
        editNoteDialogFragment.setArguments(args);
        editNoteDialogFragment.show(fm, TemplateNoteDialogFragment.class.toString());

        return editNoteDialogFragment;
    }

    @Override
    public final PoiItem loadNote() {
        return ((AbstractMtripActivity) getActivity()).getDatabase().getPoiItem(noteKey, -1, false);
    }

}
