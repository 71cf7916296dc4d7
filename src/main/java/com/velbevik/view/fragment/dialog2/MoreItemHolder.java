/*
 * Binds one row of the more-items list and turns a click on it into an action chosen by the row's
 * Record type. The holder reads its Record back from the adapter by layout position. It then
 * reaches the adapter's owning MoreItemsDialog for the activity, database, arguments and child
 * fragment manager each action needs. Types -10003, 22, -100, -108 and 6 have branches; any other
 * type, or a position with no record, does nothing on click.
 */
package com.velbevik.view.fragment.dialog2;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.Record;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

final class MoreItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final MoreListAdapter adapter;
    public final TextView iconView;
    public final TextView titleView;

    public MoreItemHolder(MoreListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        view.setBackgroundResource(R.drawable.bkg_button_dialog_white_no_border);
        this.iconView = (TextView) view.findViewById(R.id.itemIconIV);
        this.titleView = (TextView) view.findViewById(R.id.itemTitleTV);
        // The holder registers itself as the listener, so every click on the row reaches onClick
        // below.
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // getLayoutPosition can return -1 while the row is being laid out; getItem then returns
        // null and the click is ignored.
        Record item = adapter.getItem(getLayoutPosition());
        if (item != null) {
            int type = item.type;
            if (type == -10003) {
                // While a download is running, the edit screen is not opened and an error message
                // is shown instead.
                if (((AbstractMtripActivity) adapter.fragment.getActivity()).isDownloadInProgress()) {
                    ((AbstractMtripActivity) adapter.fragment.getActivity()).showErrorMessage(R.string.Please_wait_while_the_app_downloads_the_travel_content_for_100_POURCENT__offline_access__);
                } else {
                    GuideNavigator.getInstance().openIAMtripEdit(adapter.fragment.getActivity());
                }
            } else if (type == 22) {
                // The FAQ page uses about-text 11, a file URL to the files folder under the
                // current user's path, and the show_best_app_new argument, which defaults to true
                // here when absent.
                GuideNavigator.getInstance().openWebViewNoAppLink(adapter.fragment.getActivity(), adapter.fragment.getDatabase().getAboutText(11), adapter.fragment.getString(R.string.FAQ), "file://" + StoragePaths.getInstance(adapter.fragment.getActivity().getApplicationContext()).getCurrentUserPath(adapter.fragment.getActivity().getApplicationContext()) + "/files", adapter.fragment.getArguments().getBoolean("show_best_app_new", true));
            } else if (type == -100) {
                SettingsFragment.showSettings(adapter.fragment.getChildFragmentManager());
            } else if (type == -108) {
                // The connectivity check decides whether the block runs; ensureInternetConnected
                // is passed the message string for the offline case.
                if (((AbstractMtripActivity) adapter.fragment.getActivity()).ensureInternetConnected(R.string.To_restore_your_purchased_guides_you_need_to_be_connected_to_the_internet)) {
                    // no restore action is started from here
                    GuideNavigator.getInstance();
                    adapter.fragment.getActivity();
                }
            } else if (type == 6) {
                // The about text is read off the main thread, and onPostExecute then runs back on
                // the UI thread with the result.
                new AsyncTask() {
                    @Override
                    protected final Object doInBackground(Object[] objArr) {
                        return loadContent();
                    }

                    @Override
                    protected final void onPostExecute(Object obj) {
                        String str = (String) obj;
                        super.onPostExecute(str);
                        // The dialog may have gone away while the text loaded, so the result is
                        // dropped then; a null or blank text, including a failed read, also opens
                        // nothing.
                        if (!adapter.fragment.isGone() && !AppUtils.isBlankString(str)) {
                            // Unlike the FAQ branch, this branch defaults show_best_app_new to
                            // false when the argument is missing.
                            GuideNavigator.getInstance().openWebView(adapter.fragment.getActivity(), str, adapter.fragment.getString(R.string.About), "file://" + StoragePaths.getInstance(adapter.fragment.getActivity().getApplicationContext()).getCurrentUserPath(adapter.fragment.getActivity().getApplicationContext()) + "/files", false, adapter.fragment.getArguments().getBoolean("show_best_app_new", false));
                        }
                    }

                    // Any exception from the database read becomes null, which onPostExecute
                    // treats like a blank text.
                    private String loadContent() {
                        String str = null;
                        try {
                            return adapter.fragment.getDatabase().getAboutText(6);
                        } catch (Exception e) {
                            return str;
                        }
                    }
                }.execute(new Void[0]);
            }
        }
    }
}
