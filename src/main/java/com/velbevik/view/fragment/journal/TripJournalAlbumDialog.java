/*
 * Full-screen, untitled dialog that only hosts a JournalPoiListFragment in its album container.
 * newInstance packs the point list, the key id and a starting selection into arguments.
 * onViewCreated hands that same bundle to the child fragment.
 */
package com.velbevik.view.fragment.journal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.reor_global.barbados.guide.R;

public class TripJournalAlbumDialog extends LoadingDialog {

	private static final String FRAG_TAG = TripJournalAlbumDialog.class.toString();

	public static TripJournalAlbumDialog newInstance(final FragmentManager frgMgr, final int[] poiList, int poiIdKeyOfBr) {
		removeFragmentByTag(frgMgr, FRAG_TAG);
		TripJournalAlbumDialog frg = new TripJournalAlbumDialog();
		frg.setStyle(STYLE_NO_TITLE, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        // The album always opens at the first entry of the list.
        args.putInt("current_selection", 0);
        args.putInt("id_poi_key_of_br", poiIdKeyOfBr);
        args.putIntArray("KY_POI_LIST", poiList);
		frg.setArguments(args);
		frg.show(frgMgr, FRAG_TAG);
		return frg;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.trip_journal_album_dialog, container, false);
	}
	
	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		
        // A filled container means the child was restored with the dialog, so adding another would
        // stack two lists.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container_album) != null) {
            return;
        }
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        JournalPoiListFragment poiListDialog = new JournalPoiListFragment();
        // The child reads the dialog's own bundle, so any key set in newInstance reaches it
        // unchanged.
        poiListDialog.setArguments(getArguments());
        tran.add(R.id.fragment_container_album, poiListDialog);
        tran.commit();
	}
}
