/*
 * Binds the call, delivery, mail and website buttons of a POI detail view to a single click
 * listener that acts on the fragment's POI at click time. The constructor hides every button it
 * finds. The delivery button and icon may be missing from the layout and are null-checked, while
 * the other three must exist. Clicks are dispatched by view id, and any failure while handling one
 * is logged instead of thrown.
 */
package com.velbevik.view.document;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.poi.AbstractPoiFragment;
import com.reor_global.barbados.guide.R;

public final class ContactButtons implements View.OnClickListener {
	public View callButton;
	public View deliveryButton;
	public ImageView deliveryIcon;
	public View sendMailButton;
	public View visitWebSiteButton;
	/**
	 * Read on each click, so the phone, website and email used are those of the fragment's POI at
	 * that moment.
	 */
	private final AbstractPoiFragment poiFragment;

	public ContactButtons(View view, AbstractPoiFragment poiFragment) {
		callButton = view.findViewById(R.id.callBtn);
		// Every button starts hidden.
		callButton.setVisibility(View.GONE);
		callButton.setOnClickListener(this);
		deliveryButton = view.findViewById(R.id.deliveryBtn);
		if (deliveryButton != null) {
			deliveryButton.setVisibility(View.GONE);
			deliveryButton.setOnClickListener(this);
		}
		deliveryIcon = (ImageView) view.findViewById(R.id.deliveryIcon);
		if (deliveryIcon != null)
			deliveryIcon.setVisibility(View.GONE);
		sendMailButton = view.findViewById(R.id.sendMailBtn);
		sendMailButton.setVisibility(View.GONE);
		sendMailButton.setOnClickListener(this);
		visitWebSiteButton = view.findViewById(R.id.visitWebSiteBtn);
		visitWebSiteButton.setVisibility(View.GONE);
		visitWebSiteButton.setOnClickListener(this);
		this.poiFragment = poiFragment;
	}

	@Override
	public final void onClick(View view) {
		try {
			Uri uri;
			// The delivery button registers this listener but has no case, so its clicks reach
			// default and do nothing here.
			switch (view.getId()) {
			default:
				break;

			case R.id.callBtn:
				view.getContext().startActivity(new Intent("android.intent.action.DIAL", MtripUtils.toTelUri(poiFragment.getPoi().phone)));
				break;
				
			case R.id.visitWebSiteBtn:
				GuideNavigator.getInstance().openBooking(poiFragment.getPoi().dbId, (AbstractMtripActivity) poiFragment.getActivity(), "", poiFragment.getPoi().website);	
				break;
				
			case R.id.sendMailBtn:
				uri = Uri.parse((new StringBuilder("mailto:")).append(poiFragment.getPoi().email).toString());
				view.getContext().startActivity(new Intent("android.intent.action.SENDTO", uri));
				break;
				
			}

			
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
}
