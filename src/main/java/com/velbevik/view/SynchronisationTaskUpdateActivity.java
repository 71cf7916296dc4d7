/*
 * Shows the progress of a sync run by AutoSyncManadgerIntentService. Setup binds the title,
 * percent and speed views and both progress bars, then starts the service with action 3. The
 * service intent also carries this activity's launch extras, the current session state and the
 * syncStarted flag. The service reports back through handleBroadcastIntent, where the "mode" extra
 * either updates a bar or finishes with a result code. The cancel button, the location check and
 * the retry dialog all finish the activity with a matching result.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.view.fragment.dialog.ConfirmDialog;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

public class SynchronisationTaskUpdateActivity extends AbstractMtripActivity {

    private ProgressBar mainProgressBar;
    private ProgressBar secondaryProgressBar;
    private TextView mainTitleView;
    private TextView primaryTitleView;
    private TextView secondaryTextView;
    private TextView speedView;
    /**
     * The handler is built with this activity and released in onDestroy.
     */
    SyncUpdateHandler syncReceiver = new SyncUpdateHandler (this);

    boolean syncStarted = false;

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        setContentView(R.layout.mtrip_progress_activity);
        mainTitleView = (TextView) findViewById(R.id.mainTitleTV);
        primaryTitleView = (TextView) findViewById(R.id.primaryTitleTV);
        secondaryTextView = (TextView) findViewById(R.id.secondaryTV);
        speedView = ((TextView) findViewById(R.id.speedTV));
        if (speedView != null) {
            speedView.setText ("");
        }
        mainProgressBar = (ProgressBar) findViewById(R.id.main_bar);
        secondaryProgressBar = (ProgressBar) findViewById(R.id.secondary_bar);
        // Both bars use a 0 to 100 scale and start at 2 so some progress shows before the first
        // update. The secondary bar stays hidden until sub-progress arrives.
        mainProgressBar.setMax(100);
        mainProgressBar.setProgress(2);
        secondaryProgressBar.setMax(100);
        secondaryProgressBar.setProgress(2);
        secondaryProgressBar.setVisibility(View.INVISIBLE);
        findViewById(R.id.cancelBtn).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // The flag is set before the service starts, so the first run's intent carries COUNTER as
        // true.
        syncStarted = true;
        startSyncService ();
    }

    final void startSyncService () {
        final Intent intent = getIntent();
        boolean gingerbread = SessionUtils.isSessionActive (getApplicationContext());
        boolean counter = syncStarted;

        Context context = SynchronisationTaskUpdateActivity.this;
        if (context != null) {
            try {
                Intent serviceIntent = new Intent (context, AutoSyncManadgerIntentService.class);
                serviceIntent.putExtra ("action", 3);
                // Launch extras are copied after "action" and can replace it. GINGERBREAD and
                // COUNTER are put last, so their values always win.
                serviceIntent.putExtras (intent);
                serviceIntent.putExtra ("GINGERBREAD", gingerbread);
                serviceIntent.putExtra ("COUNTER", counter);
                context.startService (serviceIntent);
            } catch (Exception exc) {
                // If the service cannot be started, the error is logged and the screen stays open
                // with no progress.
                AppUtils.logException(exc, false);
            }
        }
    }

    /**
     * Message 444 restarts the sync as a new run, so the first run's COUNTER flag is dropped.
     */
    final void resetSyncState() {
        syncStarted = false;
    }

    @Override
    public final void onRetryDownload() {
        ConfirmDialog retry = new ConfirmDialog(this);
        retry.setHandler (new AlertDialogHandler() {
            @Override
            public void onSelectOption(int optionId, int transactionCode) {
                // Yes finishes with RESULT_OK and No with RESULT_CANCELED. Any other option leaves
                // the activity open.
                switch (optionId) {
                case DialogConstants.DIALOG_ACTION_YES:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case DialogConstants.DIALOG_ACTION_NO:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
                }
            }
        });
        super.onRetryDownload();
    }

    @Override
    protected final boolean isInAppBillingAllowed() {
        return true;
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {

    }

    @Override
    public final void onLocationCheckRequired() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDestroy() {
        syncReceiver = null;
        super.onDestroy();
    }

    @Override
    protected final boolean isPersistent() {
        return false;
    }

    @Override
    protected final void handleBroadcastIntent(Intent intent) {
        if (intent != null) {
            new StringBuilder ("starting dealing with BroadcastReceiver in SynchronisationTaskUpdateActivity ").append (intent.getIntExtra("mode", -1));
            AppUtils.doNothingI ();
            // Broadcasts that arrive while finishing are ignored.
            if (!isFinishing()) {
                try {
                    // Modes: 122 done, 124 main progress, 123 sub progress, 121 exits with -9, 125
                    // cancelled, 130 error text, 131 download error. Other modes are ignored, and
                    // any exception drops the update after it is logged.
                    switch (intent.getIntExtra("mode", -1)) {
                    case 122:
                        AppUtils.doNothingI ();
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    case 124:
                        // The array is [max, current]. The percent uses current or max/100,
                        // whichever is larger. For [200, 50] the offset is 50 and the label is
                        // 25%. For [200, 0] the offset is 2.0, which gives 1% rather than 0. An
                        // array shorter than two throws, and the outer catch logs it.
                        int[] subProgressArray = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
                        if (!isFinishing() && mainProgressBar != null && primaryTitleView != null && subProgressArray != null) {
                            if (secondaryProgressBar != null && secondaryTextView != null) {
                                mainProgressBar.setMax(subProgressArray[0]);
                                mainProgressBar.setProgress(subProgressArray[1]);
                                final double  subProgressRation = Math.abs(subProgressArray[0] / 100.0);
                                final double offsetValue = Math.max(subProgressArray[1], subProgressRation);
                                // At 0% the main bar and its label are hidden. Any main update
                                // also hides the secondary bar and text.
                                int value = (int) (offsetValue / subProgressArray[0] * 100.0);
                                primaryTitleView.setText( value + "%");
                                
                                if (value == 0) {
                                    mainProgressBar.setVisibility (View.GONE);
                                    primaryTitleView.setVisibility (View.GONE);
                                } else {
                                    mainProgressBar.setVisibility (View.VISIBLE);
                                    primaryTitleView.setVisibility (View.VISIBLE);  
                                }
                                
                                secondaryProgressBar.setVisibility(View.INVISIBLE);
                                secondaryTextView.setVisibility (View.INVISIBLE);
                            }
                        }
                        break;
                    case 123:
                        // The array is [max, current, optional speed]. For [400, 100] the label is
                        // 25%. A third value is formatted as a data rate, and without one the
                        // speed text is cleared.
                        subProgressArray = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
                        try {
                            if (!isFinishing()) {
                                if (secondaryProgressBar != null && secondaryTextView != null && subProgressArray != null) {
                                    secondaryProgressBar.setMax(subProgressArray[0]);
                                    secondaryProgressBar.setProgress(subProgressArray[1]);

                                    int value = (int) ((double) subProgressArray[1] / subProgressArray[0] * 100);
                                    if (value == 0) {
                                        secondaryProgressBar.setVisibility (View.GONE);
                                        secondaryTextView.setVisibility (View.GONE);
                                    } else {
                                        secondaryProgressBar.setVisibility (View.VISIBLE);
                                        secondaryTextView.setVisibility (View.VISIBLE);                                 
                                    }
                                    
                                    if (subProgressArray.length > 2 && speedView != null) {
                                        int speed = subProgressArray[2];
                                        speedView.setText(AppUtils2.formatDataRate (speed, getApplicationContext()));
                                        secondaryTextView.setText(value + "%");
                                    } else  {
                                        if (speedView != null) {
                                            speedView.setText ("");
                                        }
                                        secondaryTextView.setText(value + "%");
                                    }
                                    secondaryTextView.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception exc) {
                            AppUtils.logException(exc, false);
                        }
                        break;
                    case 121:
                        AppUtils.doNothingI ();
                        // The custom result code -9 tells the caller this exit was neither success
                        // nor cancel.
                        setResult(-9);
                        finish();
                        break;
                    case 125:
                        AppUtils.doNothingI ();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        break;
                    case 130:
                        // For mode 130 the same extra key carries an error string instead of an
                        // int array.
                        showError (intent.getStringExtra("BRODCAST_INFO_INTENT"));
                        break;
                    case 131:
                        // The whole intent goes to showDownloadError, which reads whatever extras
                        // it needs.
                        showDownloadError (intent);
                        break;
                    }

                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
        }
    }

}
