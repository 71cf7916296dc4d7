/*
 * Inflates a layout and hides it at once with GONE, so the fragment takes no space on screen. Its
 * page callbacks are empty, so selections, actions and closes sent to it have no effect.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.fragment.dialog.PageActionListener;
import com.reor_global.barbados.guide.R;

public class UnActivedViewFragment extends BaseMtripFragment implements PageActionListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.unactivevg_view, container, false);
        // GONE rather than INVISIBLE, so the view also takes no layout space.
        view.setVisibility(View.GONE);
        return view;
    }


    @Override
    public final void onPageSelected(int tab, String value) {

    }

    @Override
    public final void onPageAction(int tab, String value) {

    }

    @Override
    public final void onPageClosed(int tab) {

    }
}
