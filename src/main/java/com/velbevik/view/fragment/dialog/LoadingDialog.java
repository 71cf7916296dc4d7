/*
 * Location-free dialog fragment with a static helper that removes a fragment by tag in its own
 * transaction. The other removal methods, and removeLoading with its "loading" tag, only forward
 * to that helper. On dismiss it reads the "facebook-session" int from its arguments and passes it
 * to the listener.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.velbevik.util.AppUtils;

/**
 * Dialog that, once dismissed, notifies its parent fragment or its activity
 * (when they implement {@link PageActionListener}) with the id stored in its arguments.
 */
public class LoadingDialog extends LocationDialogFragment{ 

	
	@Override
	public void onLocationResult(int requestCode, int resultCode, Location location) {}

	@Override
	public boolean isLocationEnabled() {
		return false;
	}
	public static void removeFragmentByTag(FragmentManager supportFragmentManager, String tag){
		try{
			// The transaction is committed even when no fragment matched, and then it changes
			// nothing.
			final FragmentTransaction fragTransaction = supportFragmentManager.beginTransaction();
			Fragment frgmnt = supportFragmentManager.findFragmentByTag(tag);
			if(frgmnt!= null){
				fragTransaction.remove(frgmnt);
			}
			fragTransaction.commit();
		}catch(Exception e){
			// Failures, such as committing after the activity saved its state, are logged and
			// ignored.
			AppUtils.logException(e, false);
		}
	}
	/** removeFragmentByTag, under the names the dialogs use. */
	public static void removeExisting(FragmentManager supportFragmentManager, String tag){
		removeFragmentByTag(supportFragmentManager, tag);
	}

	public static void removeExistingDialog(FragmentManager supportFragmentManager, String tag){
		removeFragmentByTag(supportFragmentManager, tag);
	}

	public static void dismissExisting(FragmentManager supportFragmentManager, String tag){
		removeFragmentByTag(supportFragmentManager, tag);
	}

	public static void removeLoading(FragmentManager supportFragmentManager){
		removeFragmentByTag(supportFragmentManager, "loading");
	}
	
	@Override
	public void onDismiss(final DialogInterface dialog) {
		// Base dismissal runs first, so the dialog is already closing when listeners hear of it.
		super.onDismiss(dialog);
		final Bundle arguments = getArguments();
		// No arguments means no callback; a missing key gives the id 0.
		if(arguments != null){
			if(getParentFragment() instanceof PageActionListener){
				((PageActionListener)getParentFragment()).onPageClosed(arguments.getInt("facebook-session"));
			}else if(getActivity() instanceof PageActionListener){
				((PageActionListener)getActivity()).onPageClosed(arguments.getInt("facebook-session"));
			}
		}
	}
}
