/*
 * Chooser activity for a postcard picture with three sources: the gallery, the camera (offered
 * only when the device has one) and keeping the current photo (shown only if the POI's image is
 * available). The result of the chosen source goes back to the caller through setResult and
 * finish. A tap on the root content view cancels the screen. Subclasses can swap the layout or
 * drop the keep option through the two public hooks at the end.
 */
package com.velbevik.view.postcard;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.model.Poi;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

import java.io.File;

public class DialogChangePicturePostCardActivity extends AbstractMtripActivity
{

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Only successful results are handled here; anything else leaves the activity open.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 84:
					 // For request 84 the picture path is read from settings and returned as a
					 // file Uri in a new intent.
					 Uri pictureUri = Uri.fromFile(new File(settings.getString("C_IMAGE_FILE_NAME_")));
					 Intent result = new Intent();
					 result.setData(pictureUri);
					 setResult(RESULT_OK, result);
					 finish();
					break;
				case 81:
					// For request 81 the incoming intent is passed back unchanged.
					setResult(RESULT_OK, data);
					finish();
					break;
			}
		}
		
		// Runs for every result, including ones that have just called finish.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onLocationResult(final int requestCode, final int resultCode, Location location)
	{
	}

	@Override
	public final void onLocationCheckRequired()
	{
		onCancelClick();
	}

	@Override
	public final void onCancelClick()
	{
		finish();
	}

	@Override
	protected void onSetup(final Bundle savedInstanceState)
	{
		super.onSetup(savedInstanceState);
		setContentView(getLayoutId());
		
		findViewById(R.id.fromYourAlbumBtn).setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(final View v)
			{
				GuideNavigator.getInstance().pickImageFromGallery(DialogChangePicturePostCardActivity.this);
			}
		});
		
		View takeAPictureBtn = findViewById(R.id.takeAPictureBtn);
		// Without a camera, both the button and its separator are hidden; the separator is
		// null-checked because the layout may not contain it.
		if (AppUtils.hasCamera(getApplicationContext()))
		{
			takeAPictureBtn.setVisibility(View.VISIBLE);
			takeAPictureBtn.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(final View v)
				{
					GuideNavigator.getInstance().takePicture(DialogChangePicturePostCardActivity.this);
				}
			});
		}
		else
		{
			View separatorView = findViewById(R.id.separatorTakePicture);
			if (separatorView != null)
			{
				separatorView.setVisibility(View.GONE);
			}
			takeAPictureBtn.setVisibility(View.GONE);
		}
		
		final View view = findViewById(R.id.keepYourPhotoBtn);
		// The keep button is wired only when the hook allows it and the layout has it; otherwise
		// it is hidden.
		if (isKeepPhotoEnabled() && view != null)
		{
			view.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(final View v)
				{
					setResult(RESULT_OK);
					finish();
				}
			});
			
			// The POI lookup and image check hit the database, so they run off the main thread;
			// until then the button keeps its layout visibility.
			new AsyncTask<Void, Void, Boolean>()
			{
				
				@Override
				protected Boolean doInBackground(final Void... params)
				{
					return isPoiValid();
				}
				
				@Override
				protected void onPostExecute(final Boolean result)
				{
					super.onPostExecute(result);
					if (isFinishing() == false && view != null)
					{
						view.setVisibility(result ? View.VISIBLE : View.GONE);
					}
				}
				

				private Boolean isPoiValid()
				{
					try
					{
						// A missing extra yields -10, which is still passed to getPoi.
						final int poiId = getIntent().getIntExtra("ID_POI_KEY", -10);
						final Poi poi = getDatabase().getPoi(poiId);
						if (poi != null)
						{
							if (getDatabase().isImageAvailable(poi.imageUrl))
							{
								return true;
							}
						}
						
					}
					catch (Exception ex)
					{
						// ignore
					}
					return false;
				}
				
			}.execute();
		}
		else if (view != null)
		{
			view.setVisibility(View.GONE);
		}
		findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(final View v)
			{
				onCancelClick();
			}
		});
	}
	
	public int getLayoutId()
	{
		return R.layout.dialog_change_picture_post_card_activity;
	}
	
	public boolean isKeepPhotoEnabled()
	{
		return true;
	}
	

}
