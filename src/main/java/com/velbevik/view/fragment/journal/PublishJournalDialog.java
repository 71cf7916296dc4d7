/*
 * Full-screen dialog for publishing the trip journal: it edits the trip name, privacy level and
 * auto-sync preference, then runs the share flow. Trip name and privacy are written into the
 * journal model as the user changes them, and auto-sync goes to AppPreferences. Publishing starts
 * a progress activity with request 36. A successful 36 result starts the link activity with
 * request 86, and a successful 86 closes the dialog. The stored trip name is loaded on a
 * background task once the activity exists.
 */
package com.velbevik.view.fragment.journal;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ShareJournalProgressActivity;
import com.velbevik.view.component.CheckedListener;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.journal.GuideTripJournalShareJournalLinkDialogActivity;
import com.reor_global.barbados.guide.R;

public class PublishJournalDialog extends LoadingDialog {

    /**
     * Set in onViewCreated and cleared in onDestroy; the background load checks it for null, so a
     * result arriving after destroy is dropped.
     */
    EditText tripNameEdit;

    /**
     * Replaces any dialog with the same tag and opens with an empty argument bundle.
     */
    public static PublishJournalDialog showDialog(FragmentManager fragmentManager) {
        removeFragmentByTag(fragmentManager, PublishJournalDialog.class.toString());

        PublishJournalDialog dialog = new PublishJournalDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        dialog.setArguments(new Bundle());
        dialog.show(fragmentManager, PublishJournalDialog.class.toString());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_publish_journal_activity, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result leaves the dialog open at its current step.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 36) {
                GuideNavigator.getInstance();
                startActivityForResult(new Intent(getContext(), GuideTripJournalShareJournalLinkDialogActivity.class), 86);
            } else if (requestCode == 86) {
                // dismissAllowingStateLoss does not throw if state was already saved, which can be
                // the case when a result is delivered before the fragment resumes.
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tripNameEdit = null;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tripNameEdit = (EditText) view.findViewById(R.id.yourTripNameET);
        view.findViewById(R.id.publishJournalBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text is stored again here, so the name reaches the model even when
                // the loaded-name watcher was never attached.
                getJournalModel().setTripName(tripNameEdit.getText().toString());
                GuideNavigator.getInstance();
                AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
                // Without a connection the share activity is not started; the string id is the
                // message handed to the check.
                if (activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
                    startActivityForResult(new Intent(activity, ShareJournalProgressActivity.class), 36);
                }
            }
        });
        final RadioGroup group = (RadioGroup) view.findViewById(R.id.tripJournalPrivacyRG);
        // Posting runs the initial selection after this method returns, once the change listener
        // below is attached. A privacy value outside 0 to 2 is shown as public.
        group.post(new Runnable() {
            @Override
            public void run() {
                // privacy: 0 public, 1 friends only, 2 private
                switch(getJournalModel().getPrivacy()) {
                    case 0:
                        group.check(R.id.publicJournalRB);
                        break;
                    case 1:
                        group.check(R.id.onlyFriendsJournalRB);
                        break;
                    case 2:
                        group.check(R.id.privateJournalRB);
                        break;
                    default:
                        group.check(R.id.publicJournalRB);
                }
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the radio buttons back to the same 0, 1 and 2 privacy codes; an unknown id
                // leaves the model unchanged.
                switch(checkedId) {
                    case R.id.privateJournalRB:
                        getJournalModel().setPrivacy(2);
                        break;
                    case R.id.onlyFriendsJournalRB:
                        getJournalModel().setPrivacy(1);
                        break;
                    case R.id.publicJournalRB:
                        getJournalModel().setPrivacy(0);
                        break;
                    default:
                        break;
                }
            }
        });
        SwitchButton sb = (SwitchButton) view.findViewById(R.id.autoSyncJournalSB);
        // The switch is set before its listener is registered, so the initial value is not written
        // back to preferences.
        sb.setChecked(AppPreferences.isAutoSyncEnabled(getActivity().getApplicationContext()));
        sb.setOnCheckedChangeListener(new CheckedListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setAutoSyncEnabled(getActivity().getApplicationContext(), isChecked);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads the stored journal info off the main thread. A failure is logged and yields null,
        // which leaves the name field as it is.
        new AsyncTask<Void, Void, JournalInfo>() {
            protected JournalInfo doInBackground(Void... params) {
                return loadJournalInfo();
            }

            protected void onPostExecute(JournalInfo info) {
                super.onPostExecute(info);

                if (info != null && !isActivityGone() && tripNameEdit != null) {
                    // The watcher is added only after setText, so filling in the loaded name does
                    // not write it back, while every later edit updates the model's trip name.
                    tripNameEdit.setText(info.name);
                    tripNameEdit.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        public void afterTextChanged(Editable s) {
                            getJournalModel().setTripName(s.toString());
                        }
                    });
                }
            }

            private JournalInfo loadJournalInfo() {
                try {
                    return getJournalModel().getMainJournalInfo();
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
                return null;
            }
        }.execute();
    }
}
