package com.velbevik.view.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import org.json.JSONObject;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * Shares the place whose JSON is passed in "mess" (name, address, phone, website, e-mail) as
 * plain text through the system's share chooser. The fragment has no view and removes itself
 * once the chooser is started.
 */
public final class ShareUtils extends Fragment {

	public static void showShareDialog(FragmentManager fragmentManager, String mess) {
		ShareUtils f = new ShareUtils();
		Bundle args = new Bundle();
		args.putString("mess", mess);
		f.setArguments(args);
		fragmentManager.beginTransaction().add(f, ShareUtils.class.toString()).commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			JSONObject json = new JSONObject(getArguments().getString("mess"));
			StringBuilder text = new StringBuilder(json.optString("name"));
			for (String key : new String[] {"address", "phone", "website", "email"}) {
				if (!AppUtils.isBlankString(json.optString(key))) {
					text.append('\n').append(json.optString(key));
				}
			}
			Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
			startActivity(Intent.createChooser(intent, getString(R.string.SHARE_title)));
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}
}
