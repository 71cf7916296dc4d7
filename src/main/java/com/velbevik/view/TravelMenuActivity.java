/*
 * Shows the menu in a recycler list: onSetup inflates the layout, reads the menu configuration
 * from the local database into menuData, and hands its menu items to a TravelMenuAdapter under a
 * vertical linear layout.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.MenuConfig;
import com.reor_global.barbados.guide.R;

/**
 * The current voyage's menu: its pictures and its entries, each opening its own screen.
 */
public class TravelMenuActivity extends AbstractMtripActivity {

	MenuConfig menuData;

	/**
	 * Location results need nothing on this screen, so they are ignored.
	 */
	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {
	}

	@Override
	public final void onLocationCheckRequired() {
		// A required location check is passed on to the voyage screen.
		GuideNavigator.getInstance().openVoyage(this);
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.travel_menu_activity);
		menuData = getLocalDatabase().getDefaultGuideName();
		RecyclerView menuList = (RecyclerView) findViewById(R.id.menuRV);
		menuList.setLayoutManager(new LinearLayoutManager(this));
		menuList.setAdapter(new TravelMenuAdapter(this, menuData.getMenuItems()));
	}
}
