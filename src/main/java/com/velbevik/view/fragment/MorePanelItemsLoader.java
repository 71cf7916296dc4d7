/*
 * Builds the rows of the More panel in the background as Records in a fixed order, with some rows
 * added only when their condition holds. The Help and About rows carry types 22 and 6, which
 * MorePanelFragment.trackItemSelection reports as the Help and About screens.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.model.PlaceLabel;
import com.velbevik.model.Record;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class MorePanelItemsLoader extends AsyncTaskLoader<ArrayList<Record>>
{
    final MorePanelFragment fragment;
    
    MorePanelItemsLoader(final MorePanelFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }
    
    @Override
    public final ArrayList<Record> loadInBackground() {
        return this.loadPanelItems();
    }
    
    @Override
    protected final void onStartLoading() {
        super.onStartLoading();
        this.forceLoad();
    }
    
    private ArrayList<Record> loadPanelItems() {
        ArrayList<Record> list;
        try {
            list = new ArrayList<Record>();
            // The first row, type -107, has an empty title and glyph and is added in every
            // successful load.
            list.add(new Record(-107, "", ""));
            // The metro map row is added only when MtripUtils.hasMetroMap is true for the
            // activity.
            if (MtripUtils.hasMetroMap(this.fragment.getMtripActivity())) {
                list.add(new Record(-3, this.fragment.getString(R.string.Metro_Map), " \u00d8 "));
            }
            final PlaceLabel placeLabel = this.fragment.getDatabase().getMainCurrency(false);
            final PlaceLabel instance = AppPreferences.getCachedLabel(this.fragment.getDatabase());
            // The currency converter row needs both the main currency and the cached label to
            // exist and to differ. If either is null, the row is left out.
            if (placeLabel != null && instance != null && !instance.equals(placeLabel)) {
                list.add(new Record(-5, this.fragment.getString(R.string.Currency_Converter), " \ue600 "));
            }
            // Free and full versions get the sync row under different types, -1067 and -106, with
            // the same title and the current sync status string as a fourth value.
            if (fragment.isFreeVersion()) {
            	list.add(new Record(-1067, fragment.getString( R.string.Update_Content___Sync ), " N ", MtripUtils.getSyncStatus(this.fragment.getMtripActivity()).toString()));
            } else {
            	list.add(new Record(-106, this.fragment.getString(R.string.Update_Content___Sync), " N ", MtripUtils.getSyncStatus(this.fragment.getMtripActivity()).toString()));
            }
            
        	list.add(new Record(-100, this.fragment.getString(R.string.Settings), " 1 "));
            // The Help row is added only when the database returns at least one help item.
            if (!fragment.getDatabase().getHelpItems().isEmpty()) {
            	list.add(new Record(22, fragment.getString(R.string.Help), " q "));
            }
            list.add(new Record(6, fragment.getString(R.string.About), " t "));
            if (this.fragment.isFreeVersion()) {}
        }
        catch (Exception ex) {
            // Any exception discards the partly built list and returns null, which
            // MorePanelFragment.onLoadFinished treats as no data.
            list = null;
        }
        return list;
    }
}
