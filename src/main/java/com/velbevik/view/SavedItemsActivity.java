/*
 * Lists the user's saved posts from the database in a ListView and shares a selected post as a
 * photo or a link. A loader with id 0 reads the posts in the background. An empty or failed load
 * calls onLocationCheckRequired, which closes the screen unless a refresh is pending. shareContent
 * reads the selectedItem field and parses its id as JSON to build the share.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.widget.ListView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SavedItemsActivity extends AbstractFacebookActivity implements LoaderManager.LoaderCallbacks {
    ListView itemsList;
    boolean refreshPending;
    long lastItemId;
    SavedItem selectedItem;

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        setContentView(R.layout.saved_items_activity);
        itemsList = (ListView) findViewById(R.id.itemsLV);
        // Loader id 0 is the same id that onDestroy destroys.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(0);
        itemsList = null;
        selectedItem = null;
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {
    }

    @Override
    public Loader<ArrayList<SavedItem>> onCreateLoader(int id, Bundle args) {
        // forceLoad in onStartLoading means the posts are queried again each time the loader
        // starts, with no cached result kept.
        return new AsyncTaskLoader<ArrayList<SavedItem>>(SavedItemsActivity.this) {
            private ArrayList<SavedItem> loadItems () {
                ArrayList<SavedItem> items = null;
                try {
                    items = getDatabase().getPosts();
                } catch (Exception exc) {}
                return items;
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                forceLoad();
            }

            @Override
            public ArrayList<SavedItem> loadInBackground() {
                return loadItems ();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ArrayList<SavedItem> items = (ArrayList<SavedItem>) data;

        // Results that arrive after destruction (itemsList is null) or while finishing are
        // ignored.
        if (itemsList  != null && !isFinishing()) {
            if (items != null && items.size() > 0) {
                SavedItemsAdapter adapter = new SavedItemsAdapter(SavedItemsActivity.this, items, (byte) 0);
                itemsList.setAdapter(adapter);
            } else {
                // No posts leads here, which closes the activity unless refreshPending is set.
                onLocationCheckRequired();
            }
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (itemsList  != null && !isFinishing()) {
            itemsList.setAdapter(null);
        }
    }

    @Override
    public final void onLocationCheckRequired() {
        // A pending refresh is used up once. lastItemId goes back to -1 and the current adapter
        // redraws, and the next call with no refresh pending finishes.
        if (refreshPending) {
            refreshPending = false;
            lastItemId = -1;
            if (itemsList != null && itemsList.getAdapter() != null) {
                ((SavedItemsAdapter) itemsList.getAdapter())
                .notifyDataSetChanged();
            }
        } else {
            finish();
        }
    }



    @Override
    protected final void shareContent(int chosenShareMode) {
        try {
            switch (chosenShareMode) {
            // Modes 304 and 305 share a photo. The item's id is parsed as JSON, its
            // "picture_local" value names the file, and the bitmap loaded from that file is passed
            // on together with the mode.
            case 304:
            case 305:
                JSONObject json = new JSONObject(selectedItem.id);
                String fileName = json.optString("picture_local");
                getDatabase().getPictureCaption(fileName);
                sharePhoto(getLocationDataCache().loadBitmap(fileName, getApplicationContext()), chosenShareMode);
                break;

            default:
                // Every other mode shares a link built from the item's JSON turned into a Bundle.
                // JSON parse errors and other exceptions are logged and the share is dropped.
                if (selectedItem != null) {
                    Bundle data = AppUtils.jsonToBundle(new JSONObject(selectedItem.id));
                    shareLink(data, chosenShareMode);
                }
                break;
            }
        } catch (Exception exc) {
            AppUtils.logException(exc, false);
        }
    }
}
