/*
 * Stand-in for Google Maps' SupportMapFragment (the Play services maps library is not served;
 * the renderer is not rebuilt): a plain view that holds the place of the map, and a GoogleMap
 * stand-in handed to the callbacks on the main thread once the view exists.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(170, 211, 223));
		map = new GoogleMap(inflater.getContext(), view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		deliver();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		pending.add(callback);
		if (map != null) {
			deliver();
		}
	}

	private void deliver() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (map == null) {
					return;
				}
				List<OnMapReadyCallback> ready = new ArrayList<OnMapReadyCallback>(pending);
				pending.clear();
				for (OnMapReadyCallback callback : ready) {
					callback.onMapReady(map);
				}
			}
		});
	}
}
