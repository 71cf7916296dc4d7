/*
 * Reads a document's text file off the main thread and puts the result into the fragment's
 * description view.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.util.Log;

import com.velbevik.util.AppUtils2;

import java.io.FileInputStream;

final class LoadDocumentTextTask extends AsyncTask<Void, Integer, String> {
  private final GuideDocumentTextFragment fragment;

  LoadDocumentTextTask(final GuideDocumentTextFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected final String doInBackground(final Void... params) {
    return loadText();
  }

  @Override
  protected final void onPostExecute(final String text) {
    super.onPostExecute(text);

    // Skips the update if the activity is finishing or the view was never created. A failed read
    // passes null, which TextView shows as empty.
    if (!fragment.isActivityFinishing() && fragment.description != null) {
      try {
        fragment.description.setText(text);
      } catch (Exception ignore) { }
    }
  }

  private String loadText() {
    String text;
    
    try {
      // Joins the fragment's directory and file name. Any open or decode failure is logged, and
      // the method returns null.
      final FileInputStream stream = new FileInputStream(fragment.path + "/" + fragment.imageFileName);
      text = AppUtils2.readStream(stream, "UTF-8", true);
    } catch (Exception e) {
      Log.e("LoadDocumentTextTask", "Could not read document file", e);
      text = null;
    }
    
    return text;
  }
}
