package com.velbevik.view;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.CachedBitmapLoader;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.io.File;

/**
 * A postcard of the POI given as "ID_POI_KEY": the picture ("file_name_key", else the POI's
 * picture) can be changed, a message written, and both sent.
 */
public class GuidePostCardActivity extends AbstractMtripActivity implements View.OnClickListener {

	String pictureFile;

	String message = "";

	ImageView pictureView;

	TextView messageView;

	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {
	}

	@Override
	public final void onLocationCheckRequired() {
		GuideNavigator.getInstance().openParent(this);
	}

	/**
	 * Journal pictures live in the journal's folder, the guide's in the pictures folder.
	 */
	protected boolean isJournalPicture() {
		return false;
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_post_card_activity);
		pictureView = (ImageView) findViewById(R.id.postCardIV);
		messageView = (TextView) findViewById(R.id.messageTV);
		pictureFile = getIntent().getStringExtra("file_name_key");
		if (pictureFile == null) {
			pictureFile = getDatabase().getPoi(getIntent().getIntExtra("ID_POI_KEY", -1)).imageUrl;
		}
		getImageLoader().display(pictureFile, pictureView, getApplicationContext(), false, false, isJournalPicture(), false);
		findViewById(R.id.changePictureBtn).setOnClickListener(this);
		findViewById(R.id.writeMessageBtn).setOnClickListener(this);
		findViewById(R.id.sendBtn).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
			case R.id.changePictureBtn:
				GuideNavigator.openChangePicturePostCard(this, getIntent().getIntExtra("ID_POI_KEY", -1));
				break;
			case R.id.writeMessageBtn:
				GuideNavigator.openWriteMessage(this, message);
				break;
			case R.id.sendBtn:
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/*");
				send.putExtra(Intent.EXTRA_TEXT, message);
				// A picked picture goes as the picker gave it; a stored one as the file its store keeps
				// (named without its extension), through the app's file provider.
				Uri picture = pictureFile == null ? null
						: pictureFile.startsWith("content:") ? Uri.parse(pictureFile)
						: AppUtils.getFileUri(this, new File(pictureFile.startsWith("/") ? pictureFile
								: isJournalPicture() ? getTripDataManager().findPicturePath(pictureFile)
								: CachedBitmapLoader.getCachePath(pictureFile, this)));
				if (picture != null) {
					send.putExtra(Intent.EXTRA_STREAM, picture);
					send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				startActivity(Intent.createChooser(send, getString(R.string.Send_as_postcard)));
				break;
			default:
				onLocationCheckRequired();
				break;
		}
	}

	/**
	 * 80 brings the written message back as "message_key", 83 the picked picture as the data uri.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 80) {
				message = data.getStringExtra("message_key");
				messageView.setText(message);
			} else if (requestCode == 83 && data.getData() != null) {
				pictureFile = "file".equals(data.getData().getScheme()) ? data.getData().getPath() : data.getData().toString();
				pictureView.setImageURI(data.getData());
			}
		}
	}
}
