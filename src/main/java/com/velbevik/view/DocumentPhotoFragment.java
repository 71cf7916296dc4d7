/*
 * Shows one document image in a zoomable view. onAttach reads the "path", "imageFileName" and
 * "url" arguments. onCreateView asks the base fragment's image loader to fill the view, and clears
 * it when no file name was given.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.BaseMtripFragment;
import com.reor_global.barbados.guide.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType;

public final class DocumentPhotoFragment extends BaseMtripFragment {
	String filePath;
	String imageFileName;
	String imageUrl;
	
	public DocumentPhotoFragment(){}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.guide_voyage_documents_photos, container,false);
		//init IV
		final ImageViewTouch attractionPictureView = ((ImageViewTouch)view.findViewById(R.id.pictureAttractionDescription));
		// FIT_IF_BIGGER shrinks images larger than the view to fit and leaves smaller ones at
		// their own size.
		attractionPictureView.setDisplayType(DisplayType.FIT_IF_BIGGER);
		//load picture
		if(!AppUtils.isBlankString(imageFileName)){
			// The loader receives the cached file name, the remote URL and the directory in that
			// order.
			getImageLoader().loadImage(imageFileName, imageUrl, attractionPictureView, getContext(), false,filePath, false);
		}else{
			// Clearing the bitmap leaves an empty view instead of an earlier image.
			attractionPictureView.setImageBitmap(null);
		}
		return view;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		final Bundle bundle = getArguments();
		// Same argument keys as the fallback fragment, so one bundle can serve either fragment.
		filePath = bundle != null ? bundle.getString("path") : "";
		imageFileName = bundle != null ? bundle.getString("imageFileName") : "";
		imageUrl = bundle != null ? bundle.getString("url") : "";
	}
}
