/*
 * Shows a tappable title for the current map area when the app preferences enable it, and hides
 * the view otherwise. Construction starts a background load of the area's bounding box and, if the
 * host fragment is still alive, writes the area's label into the title. A tap opens
 * CityListFragment with request code 34. The host must forward that result to onActivityResult,
 * which updates the title and notifies a TitleListener.
 */
package com.velbevik.view.datepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.velbevik.dao.AttractionDao;
import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.fragment.dialog.CityListFragment;
import com.reor_global.barbados.guide.R;

public final class TitleEditor {
     /**
      * Assigned only when the feature is enabled; otherwise it stays null and setTitle does
      * nothing.
      */
     TextView titleView;

    public TitleEditor(final FragmentManager manager, View view, final AttractionDao dao, final boolean keepCurrentTile, final Fragment fragment) {
        if(!AppPreferences.getInstance(view.getContext().getApplicationContext()).enabled) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            titleView = (TextView) view.findViewById(R.id.textDisplayBtnTV);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    CityListFragment dialogFragment = new CityListFragment();
                    // Request code 34 must match the check in onActivityResult.
                    dialogFragment.setTargetFragment(fragment, 34);
                    dialogFragment.show(manager, "fragment_edit_name5");
                }
            });

            new AsyncTask<Void, Void, MapArea>() {
                @Override
                protected final MapArea doInBackground(Void[] voids) {
                    return loadArea();
                }

                @Override
                protected final void onPostExecute(MapArea area) {
                    super.onPostExecute(area);
                    // A null area from a failed load, or an activity that is missing or finishing,
                    // leaves the title unchanged.
                    if(area == null || fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                        return;
                    }

                    titleView.setText(area.getLabel());
                }

                private MapArea loadArea() {
                    MapArea area = null;

                    try {
                        // Unless the current tile is kept, it is refreshed before its bounding box
                        // is read.
                        if(!keepCurrentTile) {
                            dao.refreshCurrentTile();
                        }

                        // Any exception from the DAO is swallowed, so the task then returns null.
                        area = dao.getBoundingBox(keepCurrentTile, false, false, true);
                    } catch (Exception e) {
                    }

                    return area;
                }
            }.execute(new Void[0]);
        }
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data, TitleListener listener) {
        // The title is read from the "title_key" extra.
        if(requestCode == 34 && resultCode == Activity.RESULT_OK && data != null) {
            this.setTitle(data.getStringExtra("title_key"));
            if(listener != null) {
                listener.onTitleChanged();
            }
        }
    }

    public final void setTitle(String title) {
        if(this.titleView != null) {
            this.titleView.setText(title);
        }
    }
}
