/*
 * Shows the settings screen as a full-screen dialog with the general settings embedded as a child
 * fragment, and handles the page events that reach it. Log-out is handled here: progress is shown,
 * app data is reset on a background thread, then the splash screen opens on success or an error is
 * shown on failure. Every other page selection, action or close is forwarded to the hosting
 * activity, which must be an AbstractMtripActivity. refresh reapplies the translated texts and
 * passes the refresh up to the parent fragment or the activity.
 */
package com.velbevik.view.fragment.dialog2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.LanguageRefreshable;
import com.velbevik.view.fragment.SettingsGeneralFragment;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.reor_global.barbados.guide.R;

public class SettingsFragment extends LoadingDialog implements PageActionListener, LanguageRefreshable {
    private TextView logoutButton;
    private TextView titleView;

    public static SettingsFragment showSettings(FragmentManager fm) {
        // Any earlier dialog with the same tag is removed first, so repeated calls leave a single
        // settings dialog.
        removeFragmentByTag(fm, SettingsFragment.class.toString());
        SettingsFragment dialogFragment = new SettingsFragment();
        dialogFragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        // An empty bundle is set, so getArguments on this dialog is not null.
        dialogFragment.setArguments(new Bundle());
        dialogFragment.show(fm, SettingsFragment.class.toString());
        return dialogFragment;
    }

    @Override
    public final void onPageSelected(int pageId, String src) {
        if (pageId == R.string.Log_out_from_account) {
            // onPreExecute posts message 95 to the activity before the reset starts; onPostExecute
            // then either opens the splash screen or hides progress 95 and reports an error.
            new AsyncTask() {
                @Override
                protected final Object doInBackground(Object[] objArr) {
                    return performLogout();
                }

                @Override
                protected final void onPostExecute(Object obj) {
                    // A false result counts as failure; once the fragment has gone, neither the
                    // splash screen nor the error is shown.
                    if (!isGone() && Boolean.TRUE.equals(obj)) {
                        GuideNavigator.getInstance().openSplashScreenFinish(getActivity());
                    } else if (!isGone()) {
                        // The waiting dialog of message 95 cannot be cancelled, so it is taken away.
                        ((AbstractMtripActivity) getActivity()).hideProgress(95);
                        ((AbstractMtripActivity) getActivity()).showErrorMessage(R.string.An_error_has_occured__please_try_later);
                    }
                }

                @Override
                protected final void onPreExecute() {
                    ((AbstractMtripActivity) getActivity()).sendHandlerMessage(95);
                }

                // Returns false if loading throws; the exception is logged. onPostExecute opens the
                // splash screen only when this result is true.
                private Boolean performLogout() {
                    Boolean loaded = false;
                    try {
                        // The reset receives the application context and this dialog's local
                        // database; its boolean result becomes the task result.
                        loaded = Boolean.valueOf(AppPreferences.getInstance(getActivity().getApplicationContext()).resetAppData(getActivity().getApplicationContext(), getLocalDatabase(), null));
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }
                    return loaded;
                }
            }.execute(new Void[0]);
        } else {
            ((AbstractMtripActivity) getActivity()).onPageSelected(pageId, src);
        }
    }

    @Override
    public final void onPageAction(int pageId, String action) {
        ((AbstractMtripActivity) getActivity()).onPageAction(pageId, action);
    }

    @Override
    public final void onPageClosed(int pageId) {
        ((AbstractMtripActivity) getActivity()).onPageClosed(pageId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are released on destroy, which is why refresh checks them for null before use.
        this.logoutButton = null;
        this.titleView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_container_settings_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        // The child is added only when the child fragment manager holds none under this tag, for
        // example after it restored one, so the general settings are never added twice.
        if (((SettingsGeneralFragment) getChildFragmentManager().findFragmentByTag(SettingsGeneralFragment.class.toString())) == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container_general_settings, new SettingsGeneralFragment(), SettingsGeneralFragment.class.toString());
            ft.commit();
        }
        this.logoutButton = (TextView) view.findViewById(R.id.logoutBtn);
        this.titleView = (TextView) view.findViewById(R.id.titleDescriptionTV);
        // The log-out button is hidden every time the view is created; refresh only changes its
        // text, not its visibility.
        this.logoutButton.setVisibility(View.GONE);
    }

    @Override
    public final void refresh() {
        if (this.logoutButton != null) {
            this.logoutButton.setText(R.string.Logout);
        }
        if (this.titleView != null) {
            this.titleView.setText(R.string.Settings);
        }
        // The refresh propagates to the parent fragment first; the activity is refreshed only when
        // the parent isn't LanguageRefreshable.
        if (getParentFragment() instanceof LanguageRefreshable) {
            ((LanguageRefreshable) getParentFragment()).refresh();
        } else if (getActivity() instanceof LanguageRefreshable) {
            ((LanguageRefreshable) getActivity()).refresh();
        }
    }
}
