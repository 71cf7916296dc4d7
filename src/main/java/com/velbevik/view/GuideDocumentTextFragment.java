/*
 * Shows the text of a document file in a TextView. newInstance stores the document's file name,
 * directory path and url in the argument bundle, and onAttach copies them into fields.
 * onCreateView inflates the layout and finds the TextView, and onActivityCreated then starts
 * LoadDocumentTextTask. That task reads path/imageFileName off the main thread and writes into
 * description, so it depends on both earlier steps having run.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.view.document.DocumentInfo;
import com.velbevik.view.fragment.BaseFragment;
import com.reor_global.barbados.guide.R;

public final class GuideDocumentTextFragment extends BaseFragment {
  TextView description;

  String imageFileName;

  String path;

  String url;

  public static GuideDocumentTextFragment newInstance(final DocumentInfo documentInfo) {
    final GuideDocumentTextFragment         fragment = new GuideDocumentTextFragment();
    final Bundle                            args = new Bundle();

    args.putString("imageFileName", documentInfo.fileName);
    args.putString("path", documentInfo.path);
    args.putString("url", documentInfo.url);

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public final void onAttach(final Context context) {
    super.onAttach(context);
    final Bundle args = getArguments();

    // Without arguments each field falls back to an empty string, but a key missing from the
    // bundle still yields null.
    path = args != null ? args.getString("path") : "";
    imageFileName = args != null ? args.getString("imageFileName") : "";
    url = args != null ? args.getString("url") : "";
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View layout = inflater.inflate(R.layout.guide_documents_txt_layout, container, false);

    description = (TextView) layout.findViewById(R.id.descriptionTV);

    return layout;
  }

  @Override
  public final void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    new LoadDocumentTextTask(this).execute();
  }
}
