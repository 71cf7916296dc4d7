/*
 * Shows a full-screen dialog that hosts ArticleSearchFragment in a child container and lets the
 * child handle back navigation first. newInstance packs the title, the "KY_DATA" query key,
 * "MODE_KEY" and "KEY_BACK_TO_MORE" into the arguments. onActivityCreated passes that same bundle
 * to the child, which reads "KY_DATA" and "MODE_KEY". Both the system back key and the on-screen
 * back button call the child's onBackPressed and close the dialog only when it returns false, so
 * the user climbs the article tree before leaving.
 */
package com.velbevik.view.fragment.search;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

public class SearchArticleDialogFragment extends LoadingDialog {

    /**
     * showCheckboxState is stored as "MODE_KEY", which the child later passes to the comment
     * dialog.
     */
    public static SearchArticleDialogFragment newInstance(FragmentManager fm, String title, String namePlace, boolean fromStart, int showCheckboxState) {

        removeFragmentByTag(fm, SearchArticleDialogFragment.class.toString());

        SearchArticleDialogFragment bottomSheetCategoryDialog = new SearchArticleDialogFragment();
        bottomSheetCategoryDialog.setStyle(LoadingDialog.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        Bundle args = new Bundle();
        args.putString("title_key", title);
        args.putString("KY_DATA", namePlace);
        args.putInt("MODE_KEY", showCheckboxState);
        args.putBoolean("KEY_BACK_TO_MORE", fromStart);
        bottomSheetCategoryDialog.setArguments(args);

        bottomSheetCategoryDialog.show(fm, SearchArticleDialogFragment.class.toString());


        return bottomSheetCategoryDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Dialog subclass is needed to intercept the hardware back key; super.onBackPressed
        // runs only when the child did not consume the press.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public final void onBackPressed() {
                boolean consumed = false;
                Fragment articleFragment = getChildFragmentManager().findFragmentByTag(ArticleSearchFragment.class.toString());
                if (null != articleFragment && articleFragment instanceof PoiSelectionListener) {
                    consumed = ((PoiSelectionListener) articleFragment).onBackPressed();
                }

                if (!consumed)
                    super.onBackPressed();
            }
        };
        dialog.setCancelable(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of colour 0 is transparent, so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_general_info_panel_list_activity_guide_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView titleDescription = (TextView) view.findViewById(R.id.titleDescription);
        titleDescription.setText(getArguments().getString("title_key"));
        final View backButton = view.findViewById(R.id.backBtn);
        // Follows the same rule as the back key, but falls back to dismiss.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean consumed = false;
                Fragment articleFragment = getChildFragmentManager().findFragmentByTag(ArticleSearchFragment.class.toString());
                if (null != articleFragment && articleFragment instanceof PoiSelectionListener) {
                    consumed = ((PoiSelectionListener) articleFragment).onBackPressed();
                }
                if (!consumed)
                    dismiss();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentManager childFragmentManager = getChildFragmentManager();
        Fragment srcfrag = childFragmentManager.findFragmentByTag(ArticleSearchFragment.class.toString());
        // The child is added only when no fragment is registered under its tag, so after
        // re-creation the restored child is kept rather than duplicated.
        if (null == srcfrag) {
            final ArticleSearchFragment itemSearchFragment = new ArticleSearchFragment();
            childFragmentManager.beginTransaction().replace(R.id.search_article_container, itemSearchFragment, ArticleSearchFragment.class.toString()).commit();
            // commit() only schedules the transaction, so arguments set right after it are in
            // place before the child's callbacks read them.
            itemSearchFragment.setArguments(getArguments());
        }
    }
}
