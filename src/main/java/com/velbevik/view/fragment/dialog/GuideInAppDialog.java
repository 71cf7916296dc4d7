/*
 * Shows the guide purchase dialog with buy, coupon, restore and preview buttons and a row of
 * language flags. onViewCreated finds the views, reports a status event and attaches one listener
 * per button; each listener forwards an action code to the parent fragment or activity and
 * dismisses the dialog. onActivityCreated then starts LoadGuideTask, which fills in the title,
 * button labels and visibility and the flags from the loaded guide. This means the view fields
 * must already be set when the task finishes.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontLoader;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

public class GuideInAppDialog extends LocationDialogFragment {

	/**
	 * These view fields are package-private so LoadGuideTask and the listeners can reach them; all
	 * of them are cleared in onDestroy.
	 */
	ViewGroup subjectsList;
	Button previousButton;
	View buyButton;
	TextView titleView;
	private TextView restoreButton;
	TextView couponButton;
	
	/**
	 * Decides whether the restore button is shown and whether the preview button archives files
	 * and sends 42, or sends 41.
	 */
	boolean purchased = false;

	/**
	 * Removes any fragment under this class's tag, then shows the new dialog and returns it to the
	 * caller.
	 */
	public static GuideInAppDialog display(FragmentManager supportFragmentManager) {
		
		BaseDialogFragment.removeFragmentByTag(supportFragmentManager, GuideInAppDialog.class.toString());
		
		GuideInAppDialog dialog = new GuideInAppDialog();
		dialog.show(supportFragmentManager, GuideInAppDialog.class.toString());
		return dialog;
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		// Removes the inflated flag rows before the reference is dropped.
		if (subjectsList != null) {
			subjectsList.removeAllViews();
			subjectsList = null;
		}
		buyButton = null;
		restoreButton = null;
		titleView = null;
		couponButton = null;
		previousButton = null;
	}
	
	/**
	 * Opts out of the location handling of LocationDialogFragment; onLocationResult is left empty
	 * to match.
	 */
	@Override
	public final boolean isLocationEnabled() {
		return false;
	}

	@Override
	public final void onLocationResult(int requestCode, int locationResultCode,
			Location location) {
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
					
		return inflater.inflate(R.layout.dialog_guide_in_app_activity, container, false);
	}	

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		// The application context is used for preferences, fonts and sessions, and it is what the
		// listeners keep.
		Context ctx = getActivity().getApplicationContext();
		
		int width = AppPreferences.getInstance(ctx).screenWidth;
		View mainViewRL = v.findViewById(R.id.mainViewRL);
		// Minimum width is two thirds of the stored screen width. For example, 1080 px gives 1080
		// - 360 = 720 px, using integer division.
		mainViewRL.setMinimumWidth(width - (width/3));
		
		couponButton = (TextView) v.findViewById(R.id.addCouponCodeBtn);
		couponButton.setBackgroundResource(R.drawable._dialog_button_cancel_bkg_light_grey_border_rounded);
		
		// A popup status event is reported each time the view is created.
		AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
		SessionUtils.initSession(ctx);
		activity.checkStatus("Container",
				"Container_Popup", SessionUtils.getSessionId(ctx));

		couponButton.setOnClickListener(new CouponClickListener(this, ctx));
		
		buyButton = v.findViewById(R.id.buyBtn);
		buyButton.setOnClickListener(new BuyClickListener(this));

		previousButton = (Button) v.findViewById(R.id.previousBtn);
		previousButton.setOnClickListener(new PreviousClickListener(this, ctx));
		
		titleView = (TextView) v.findViewById(R.id.titleTV);
	
		Typeface openSansCondensedLight = FontLoader
				.robotoCondensedBoldFont(ctx);
		
		titleView.setTypeface(openSansCondensedLight);

		subjectsList = (ViewGroup) v.findViewById(R.id.icon_subjects_list);
		
		restoreButton = (TextView) v.findViewById(R.id.restorePurchasedBtn);
		restoreButton.setText(getString(R.string.Restore_purchased));
		
		// The restore button is hidden once the guide counts as purchased.
		restoreButton.setVisibility(purchased ? View.GONE : View.VISIBLE);            	
	
		restoreButton.setOnClickListener(new RestoreClickListener(this));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The task is started here because it needs getActivity() and the DAO, both reachable once
		// the activity exists.
		super.onActivityCreated(savedInstanceState);		
		
		new LoadGuideTask(this).execute();
	}

}
