/*
 * Full-screen dialog that hosts an ArticleListFragment and routes back navigation to it. open
 * dismisses any earlier instance, stores the title, session, request code and parent intent as
 * arguments, and shows the dialog. onActivityCreated adds the child list once, tagged with its
 * class name, and gives it the same arguments. The back key and the back button both ask the child
 * to go up one level, and the dialog closes only when the child cannot.
 */
package com.velbevik.view.fragment.search;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.velbevik.view.fragment.PoiSelectionListener;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.reor_global.barbados.guide.R;

public class ArticleDialog extends LoadingDialog {

	public static ArticleDialog open(FragmentManager fragmentManager, String title, String session,
			Intent intent, int requestCode) {
		// The dismiss tag matches the tag used by show below, so a second open replaces a dialog
		// opened earlier in the same way.
		dismissExisting(fragmentManager, ArticleDialog.class.toString());
		ArticleDialog fragment = new ArticleDialog();

		fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

		Bundle args = new Bundle();
		args.putString("title_key", title);
		// The session string is the root article key that ArticleListFragment loads first and
		// climbs back to.
		args.putString("facebook-session", session);
		args.putInt("MODE_KEY", requestCode);
		args.putParcelable("KY_PARENT_INTENT", intent);
		fragment.setArguments(args);

		fragment.show(fragmentManager, fragment.getClass().toString());
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = new Dialog(getActivity(), getTheme()) {
			@Override
			public final void onBackPressed() {
				// The child list gets the first chance to go one level up.
				Fragment f = getChildFragmentManager().findFragmentByTag(
						ArticleListFragment.class.toString());
				if (f != null && f instanceof PoiSelectionListener
						&& ((PoiSelectionListener) f).onBackPressed())
					return;
				super.onBackPressed();
			}
		};
		d.setCancelable(true);
		// The title bar and the window background are removed, and a tap outside cancels the
		// dialog.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		d.setCanceledOnTouchOutside(true);
		return d;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_tree_article_list_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(R.id.titleDescription)).setText(getArguments().getString(
				"title_key"));
		view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				Fragment f = getChildFragmentManager().findFragmentByTag(
						ArticleListFragment.class.toString());
				// When there is no child list, or it is already at its top level, the back button
				// dismisses the dialog.
				if (f == null || !(f instanceof PoiSelectionListener)
						|| !((PoiSelectionListener) f).onBackPressed())
					dismiss();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager fragmentManager = getChildFragmentManager();
		// The tag lookup stops a child already in the fragment manager from being added a second
		// time when the dialog is recreated.
		if (fragmentManager.findFragmentByTag(ArticleListFragment.class.toString()) == null) {
			ArticleListFragment fragment = new ArticleListFragment();
			fragmentManager.beginTransaction()
					.replace(R.id.search_article_container, fragment, fragment.getClass().toString())
					.commit();
			// The child shares this dialog's argument bundle, which is where it reads the session
			// key.
			fragment.setArguments(getArguments());
		}
	}
}
