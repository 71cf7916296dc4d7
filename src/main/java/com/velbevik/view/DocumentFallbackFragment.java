/*
 * Shows a document that has no in-app renderer: a title plus one button that hands the document to
 * another app. onAttach copies the fragment arguments into fields, and onCreateView reads them.
 * The button opens the local file with ACTION_VIEW, using a MIME type taken from the URL. If no
 * app handles it, or no local path was given, the URL opens in the browser instead.
 */
package com.velbevik.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.BaseMtripFragment;
import com.reor_global.barbados.guide.R;

import java.io.File;

public final class DocumentFallbackFragment extends BaseMtripFragment {
	/**
	 * Filled from the "path", "imageFileName", "url" and "title" arguments in onAttach. The
	 * fragment lifecycle runs onAttach before onCreateView.
	 */
	String filePath;
	String fileName;
	String url;
	String title;
	
	public DocumentFallbackFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.guide_documents_no_internal_renderer_layout,container,false);
		//set title
		((TextView)view.findViewById(R.id.titleTv)).setText(title);
		//set on click listener on button
		view.findViewById(R.id.openWithSystemAppBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if(!AppUtils.isBlankString(filePath)){
					try {
						//first try to open with application found on the device
						final File file = new File(filePath+"/"+fileName);
						final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						// The MIME type comes from the URL, not the local file name.
						intent.setDataAndType(Uri.fromFile(file), AppUtils.getMimeType(url));
						// NO_HISTORY keeps the viewer activity out of the back stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						getActivity().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						//we try to open in external browser
						GuideNavigator.getInstance().openUrlInBrowser(url,(AbstractMtripActivity)getActivity());
					}
				}else{
					//open with external browser
					GuideNavigator.getInstance().openUrlInBrowser(url, (AbstractMtripActivity)getActivity());
				}
			}
		});
		return view;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		final Bundle bundle = getArguments();
		// With no bundle every field becomes "". A missing key in a present bundle yields null
		// instead.
		filePath = bundle != null ? bundle.getString("path") : "";
		fileName = bundle != null ? bundle.getString("imageFileName") : "";
		url = bundle != null ? bundle.getString("url") : "";
		title = bundle != null ? bundle.getString("title") : "";
	}
}
