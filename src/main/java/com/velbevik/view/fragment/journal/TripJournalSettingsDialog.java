/*
 * Settings dialog for the trip's main journal. After the activity is created, a background task
 * loads JournalInfo from the trip manager. On the UI thread, if the fragment still lives, it fills
 * the name field and wires edits back to the manager. When the journal has links, it shows the
 * URL, privacy choices and auto-sync switch; otherwise it hides them. The delete button opens a
 * confirmation keyed by a string resource id, and onPageAction matches that id to delete the
 * journal and notify a JournalDeletionListener.
 */
package com.velbevik.view.fragment.journal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.CheckedListener;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.reor_global.barbados.guide.R;

public class TripJournalSettingsDialog extends LoadingDialog implements 
		PageActionListener {
	/**
	 * Tag shared by removeFragmentByTag and show so both refer to the same dialog.
	 */
	private static final String FRAG_TAG 	= TripJournalSettingsDialog.class.toString();

	public static TripJournalSettingsDialog newInstance(final FragmentManager frgMgr) {
		removeFragmentByTag(frgMgr, FRAG_TAG);

		TripJournalSettingsDialog frg = new TripJournalSettingsDialog();
				
		frg.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		
		Bundle args = new Bundle();		
		frg.setArguments(args);

		frg.show(frgMgr, FRAG_TAG);

		return frg;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View root = inflater.inflate(
				R.layout.guide_trip_journal_settings_activity, container,
				false);
		return root;
	}
	
	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		
		root.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});

		root.findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    GuideNavigator gn = GuideNavigator
			            .getInstance();
			    // The message resource id passed last is the same value onPageAction compares
			    // pageTitleId against.
			    gn.showDialogOnManager(getChildFragmentManager(),
			            getString(R.string.Cancel),
			            getString(R.string.OK),
			            getString(R.string.Are_you_sure_you_want_to_delete_this_journal),
			            R.string.Are_you_sure_you_want_to_delete_this_journal);
			}			
		});				
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The journal load runs off the main thread; onPostExecute applies the result on the UI
		// thread.
		new AsyncTask<Void, Void, JournalInfo>() {
			@Override
			protected JournalInfo doInBackground(final Void... params) {
				return loadJournal();
			}
			@Override
			protected void onPostExecute(final JournalInfo journalInfo) {
				super.onPostExecute(journalInfo);
				
				// A null result means loadJournal failed; a destroyed fragment has no usable view,
				// so both cases leave the screen untouched.
				if((journalInfo != null) && (isFragmentDestroyed() == false)) {
					final View root = getView();

					final EditText yourTripNameET = (EditText)root.findViewById(R.id.yourTripNameET);
					// The text is set before the watcher is attached, so loading the name does not
					// call setTripName.
					yourTripNameET.setText(journalInfo.name);

					yourTripNameET.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(final CharSequence s,
								final int start, final int before, final int count) {}
						@Override
						public void beforeTextChanged(final CharSequence s,
								final int start, final int count, final int after) {}
						@Override
						public void afterTextChanged(final Editable s) {
							// Every keystroke writes the whole current text as the trip name.
							getTripManager().setTripName(s.toString());
						}
					});

					if(journalInfo.linkCount > 0) {
						final TextView journalLinkTV = (TextView)root.findViewById(R.id.journalLinkTV);
						journalLinkTV.setText(MtripUtils.getJournalUrl(getTripManager(), getActivity().getApplicationContext()));	
					} else {
						root.findViewById(R.id.linkJournalLL).setVisibility(View.GONE);
					}
					final RadioGroup tripJournalPrivacyRG = (RadioGroup)root.findViewById(R.id.tripJournalPrivacyRG);
					if(journalInfo.linkCount > 0) {
						root.findViewById(R.id.autoSyncJournalLL).setVisibility(View.VISIBLE);
						root.findViewById(R.id.tripJournalPrivacyRG).setVisibility(View.VISIBLE);
						root.findViewById(R.id.instructVisitesJTTV).setVisibility(View.VISIBLE);
						root.findViewById(R.id.autoSyncJournalSeparator).setVisibility(View.VISIBLE);

						// privacy: 0 public, 1 friends only, 2 private
						tripJournalPrivacyRG.post(new Runnable() {							
							@Override
							public void run() {
								switch(getTripManager().getPrivacy()) {
									case 2 : tripJournalPrivacyRG.check(R.id.privateJournalRB); break;
									case 1 : tripJournalPrivacyRG.check(R.id.onlyFriendsJournalRB); break;
									case 0 : 
									default :    tripJournalPrivacyRG.check(R.id.publicJournalRB); break;
								}
							}
						});
						
						tripJournalPrivacyRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(final RadioGroup group, final int checkedId) {
								// Ids other than the three privacy buttons leave the stored
								// privacy unchanged.
								switch (checkedId) {
									case R.id.publicJournalRB     : getTripManager().setPrivacy(0); break;
									case R.id.onlyFriendsJournalRB : getTripManager().setPrivacy(1); break; 
									case R.id.privateJournalRB    : getTripManager().setPrivacy(2); break; 
								}
							}
						});
						
						final SwitchButton autoSyncSB = (SwitchButton)root.findViewById(R.id.autoSyncJournalSB);

						// Auto-sync is read from and written to app preferences on the application
						// context, not to the trip manager.
						autoSyncSB.setChecked(AppPreferences.isAutoSyncEnabled(getActivity().getApplicationContext()));
						
						autoSyncSB.setOnCheckedChangeListener(new CheckedListener() {
		
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
								AppPreferences.setAutoSyncEnabled(getActivity().getApplicationContext(), isChecked);
							}			
						});
					} else {
						// With no links, the four sharing views are hidden, so privacy and
						// auto-sync cannot be changed.
						root.findViewById(R.id.autoSyncJournalLL).setVisibility(View.GONE);
						root.findViewById(R.id.tripJournalPrivacyRG).setVisibility(View.GONE);
						root.findViewById(R.id.instructVisitesJTTV).setVisibility(View.GONE);
						root.findViewById(R.id.autoSyncJournalSeparator).setVisibility(View.GONE);
					}
					
				}
			}
			
			// Any exception is logged and turned into null, which onPostExecute treats as nothing
			// to show.
			private JournalInfo loadJournal() { JournalInfo journalInfo = null;
				try {
					journalInfo = getTripManager().getMainJournalInfo();
				} catch (Exception e) {
					AppUtils.logException(e, false);	
				}
				return journalInfo;
			}
			
		}.execute();	
		
	}

    /**
     * Dismissing the confirmation without acting changes nothing.
     */
    @Override
    public final void onPageClosed(int pageTitleId) {
        
    }

    @Override
    public final void onPageAction(int pageTitleId, String path) {
        // Only the delete confirmation leads to an action; other page ids are ignored.
        if(pageTitleId == R.string.Are_you_sure_you_want_to_delete_this_journal) {
            getTripManager().deleteJournal(getTripManager().getMainJournalId());
	        // The activity is checked first; the parent fragment is notified only if the activity
	        // is not a listener, and if neither is, no one is told.
	        if(getActivity() instanceof JournalDeletionListener) {
	            ((JournalDeletionListener) getActivity()).onJournalDeleted();
	        } else if (getParentFragment() instanceof JournalDeletionListener) {
	            ((JournalDeletionListener) getParentFragment()).onJournalDeleted();
	        }
        }
    }

    /**
     * Page selection has no effect in this dialog.
     */
    @Override
    public final void onPageSelected(int pageTitleId, String path) {

    }

}
