/*
 * Shows the database's suggestion counts in a LinearListView through ShareItemsAdapter, and closes
 * itself when a location check is required.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;

import com.velbevik.view.component.list.LinearListView;
import com.reor_global.barbados.guide.R;

public class ShareItemsDetailActivity extends AbstractMtripActivity {
    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location loc) {

    }

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        setContentView(R.layout.share_items_detail_activity);
        LinearListView listView = (LinearListView) findViewById(R.id.itemsLV);
        // The counts are read on the UI thread during setup and are not refreshed afterwards.
        ShareItemsAdapter adapter = new ShareItemsAdapter(this, getDatabase().getSuggestionCounts(getApplicationContext()));
        listView.setAdapter(adapter);
    }

    @Override
    public final void onLocationCheckRequired() {
        finish();
    }

}
