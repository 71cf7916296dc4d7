/*
 * Base FragmentActivity that wraps creation in a guard, sets up in-app billing and auto-sync, and
 * handles purchase results. onCreate calls the overridable onSetup. If anything in creation
 * throws, the exception is logged and the splash screen opens. A BillingHelper exists only when
 * isInAppBillingAllowed and not isBillingDisabled; launchPurchase and queryPurchase do nothing
 * without one. Activity results go to the helper first. purchaseListener applies a finished
 * purchase to preferences and session state, then routes to the splash finish. onDestroy disposes
 * the helper and drops both listeners.
 */
package com.velbevik.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.analytics.sdk.events.AnalyticsTracker;
import com.analytics.sdk.events.TrackingEventBuilder;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.services.AutoSyncHelper;
import com.velbevik.inapp.billing.BillingException;
import com.velbevik.inapp.billing.BillingHelper;
import com.velbevik.inapp.billing.Purchase;
import com.velbevik.inapp.billing.PurchaseListener;
import com.velbevik.inapp.billing.PurchaseResult;
import com.velbevik.inapp.billing.SetupListener;
import com.velbevik.inapp.billing.SkuDetails;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.DownloadAnalytics;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

public abstract class AbstractInAppActivity extends FragmentActivity  {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {



        // The helper gets the first chance at each result; only results it does not handle reach
        // the superclass.
        if (billingHelper != null && !isBillingDisabled()) {

            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    BillingHelper billingHelper;
    protected boolean isInAppBillingAllowed(){


        // Billing is allowed for every activity except the four listed types.
        return !(this instanceof AbstractMtripServiceProgressActivity)  && !(this instanceof GuideIAMtripActivity) && !(this instanceof GuideAdsActivity) &&! (this instanceof GuideContainerSplashScreenActivity);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		try {


			// An exception from super.onCreate or from onSetup is logged and the splash screen
			// opens instead.
			super.onCreate(savedInstanceState);


            getIntent();
            new DebugLog("onCreateValidate==> " + this.getClass().toString());

			onSetup(savedInstanceState);

		} catch (Exception e) {
			AppUtils.logException(e, false);
			GuideNavigator.getInstance().openSplashScreen(this);

		}

	}


	protected void onSetup(Bundle savedInstanceState) {
		if (isInAppBillingAllowed() && !isBillingDisabled()) {
			// When either condition fails, billingHelper stays null, and launchPurchase and
			// queryPurchase return early.
			billingHelper = new BillingHelper(this);
			billingHelper.startSetup(setupListener);
		}
        // The two sync preferences are checked independently, so both sync starts can run.
        if(AppPreferences.getUserAskSync(getApplicationContext())){
            AutoSyncHelper.startAutoSync(this, 1);
        }

        if(AppPreferences.getUserAskAutoSync(getApplicationContext())){
            AutoSyncHelper.startAutoSyncIfAllowed(this);
        }

	}



	@Override
	protected void onDestroy() {
		new DebugLog("onDestroy.child==> " + this.getClass().toString());


		try {
			// After dispose the helper is nulled, so a purchase callback arriving later returns at
			// its first check.
			super.onDestroy();

			new StringBuilder("onDestroy==> ").append(this.getClass().toString());
			if(billingHelper!=null){
                billingHelper.dispose();
                billingHelper=null;
            }
            setupListener=null;
            purchaseListener=null;
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}


    @Override
    public void finish() {
        super.finish();
        new StringBuilder("CALL OFF FINISH IN : ").append(this.getClass().toString());
        AppUtils.trace();

    }

    /**
     * Schedules this activity's intent for about one second later with an RTC alarm, then ends the
     * process with System.exit so the alarm starts it again.
     */
    protected final void restartApp(){
       final PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, getIntent(), Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
        System.exit(0);
    }
    public boolean isAdFree() {

        return false;
    }
    /**
     * The message argument is not shown. Only MorePanelListActivity and GuideActivity display a
     * fixed localized error text.
     */
    protected  void showError(String message) {

        if(this instanceof MorePanelListActivity || this instanceof GuideActivity) {
            MtripUtils.showMessageText(this, getString(R.string.An_error_has_occured__please_try_later));
        }
    }

    /**
     * Starts a new instance with the same intent, then finishes this one.
     */
    public final void recreateActivity()
    {



        Intent intent =  getIntent();
        startActivity(intent);
        finish();

    }

	SetupListener setupListener = new SetupListener() {

	};	
	 PurchaseListener purchaseListener = new PurchaseListener() {

	       @Override
	       public final void onPurchaseFinished(PurchaseResult result, SkuDetails sku) {

               // The result is ignored once the helper is gone or disposed, or when the activity
               // is finishing.
               if (billingHelper==null)return;
                if(billingHelper.isDisposed())return;



               if(isFinishing()){
                 return;
               }

               // Response 7 is routed to the success path rather than the failure path.
               boolean hasOwnedBeenBundled=result.getResponse()==7;

	           if(result.isFailure() && !hasOwnedBeenBundled ){
                   DownloadAnalytics.logEvent(sku != null? sku.getSku():   result.getResponse()+"|"+result.getMessage(),false);

                   // This return sits outside the try block, so for -1005 the splash screen in the
                   // finally block is not opened.
                   if(result.getResponse()==-1005 ){return;}
                   if(result.getResponse()==-1011){


                       showError(
                               "can't connect to Google Place service");
                   }

               }
	           try {
                   // A failure returns inside the try, so the finally block still opens the splash
                   // finish. For -1011, showError runs twice.
                   if(result.isFailure() && ! hasOwnedBeenBundled  ) {
                       showError(
                               "Error purchasing: " + result);
                       return;
                   }else if (hasOwnedBeenBundled){
                       // Both success branches dereference sku. An exception from that, or from
                       // any later step, is logged with response and message.
                       DownloadAnalytics.logEvent((sku.getSku()+"|"+result.getMessage()),true);

                   }else{
                       DownloadAnalytics.logEvent(sku.getSku(),true);
                   }
					// Marks the SKU with "3", archives trip files and deactivates the session
					// before the two hooks run.
					AppPreferences.setListPoiAroundMe(sku.getSku(),"3",getApplicationContext());

                    AppPreferences.archiveTripFiles(getApplicationContext());
					SessionUtils.setActive(false,getApplicationContext() );

                   onBillingDisconnected(sku.getSku());
                   onPurchaseFailed(sku.getSku());




	           } catch (Exception ex) {
                   AppUtils.logExceptionWithMessage(ex,true,result.getResponse()+"|"+result.getMessage());

               } finally {

				GuideNavigator.getInstance().openSplashScreenFinish(AbstractInAppActivity.this);
			}



	       }


	      };
    public boolean isBillingDisabled() {
	    return false;
    }
    public void onBillingDisconnected(String skuId) {
        if(isBillingDisabled()){
        }
    }
    public void onPurchaseFailed(String skuId) {
        if(this instanceof  GuideIAMtripActivity ){

        }else{
            GuideNavigator.getInstance();
        }


     }
	   /**
	    * Any pending async helper operation is ended before a new purchase flow starts. The
	    * analytics event is sent only while the MtripUtils check returns false.
	    */
	   protected void launchPurchase(String sku, boolean upgrade) {

           if(isBillingDisabled())return;

	        try {
                if(billingHelper==null || billingHelper.isDisposed())return;

                if(billingHelper!=null){
                    billingHelper.endAsyncOperation();
                }
				billingHelper.launchPurchaseFlow(AbstractInAppActivity.this, sku,    purchaseListener);
			if(!MtripUtils.isPastDecember2018()){
				AnalyticsTracker.getInstance().logEvent(new TrackingEventBuilder().withSku(sku));

			}
            } catch (Exception ext) {
                AppUtils.logException(ext,true);
            }
    }
    /**
     * Returns null when billing is disabled, when there is no helper or it is disposed, or when
     * the query throws a BillingException.
     */
    public final Purchase queryPurchase() {
        Purchase purchase = null;

        if(isBillingDisabled())return purchase;

        try {
            if (billingHelper==null || billingHelper.isDisposed())return purchase;
            if(billingHelper!=null){
                billingHelper.endAsyncOperation();
            }
            purchase = billingHelper.queryPurchase();


        } catch (BillingException ext) {
            AppUtils.logException(ext,true);
        }

        return purchase;
    }
}
