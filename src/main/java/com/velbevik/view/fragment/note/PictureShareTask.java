/*
 * Builds a send intent for one picture off the UI thread and starts it from the fragment.
 * onPreExecute shows progress 93, doInBackground takes the picture path as its first argument and
 * copies the bitmap into the media store to obtain a stream URI, and onPostExecute starts the
 * intent and hides the progress. Journal albums read the bitmap from the trip data manager; other
 * albums read it from the activity's location data cache, but only when CachedBitmapLoader reports
 * it cached.
 */
package com.velbevik.view.fragment.note;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.velbevik.dao.CachedBitmapLoader;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

public final class PictureShareTask extends AsyncTask<Object, Object, Object>
{
	final PictureFragment	fragment;

	public PictureShareTask(PictureFragment f)
	{
		this.fragment = f;
	}

	@Override
	protected final Object doInBackground(Object... args)
	{
		return buildShareIntent(args);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		final Intent intent = (Intent) result;
		// A fragment that is closing gets no activity start and no progress update.
		if (fragment.isClosing())
		{
			return;
		}
		((AbstractMtripActivity) fragment.getActivity()).checkStatus("Picture",
				"Share", "Email");

		// A null intent, from missing arguments or a failure, starts nothing; the progress is
		// still hidden.
		if (intent != null)
		{
			fragment.startActivity(intent);
		}
		fragment.hideProgress(93);
		super.onPostExecute(result);
	}

	private Intent buildShareIntent(final Object... args)
	{
		Intent sendIntent = null;
		try
		{
			// With no arguments the result is null; when no bitmap is found the intent goes back
			// without EXTRA_STREAM.
			if (args != null && args.length > 0)
			{

				sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("image/*");

				final Context c = fragment.getSafeContext();
				String hp = (String) args[0];
				if (fragment.isJournalAlbum())
				{
					Bitmap bitmap = fragment.getTripDataManager().loadBitmap(hp, c);
					if (bitmap != null)
					{
						// insertImage stores the bitmap with the path as its title and the picture
						// caption as its description, and returns the new entry's URI as a string.
						sendIntent.putExtra(
								Intent.EXTRA_STREAM,
								Uri.parse(MediaStore.Images.Media.insertImage(
										fragment.getActivity().getContentResolver(),
										bitmap, hp, fragment.getDatabase().getPictureCaption(hp))));
					}
				}
				else
				{
					if (CachedBitmapLoader.isCached(hp, c))
					{
						Bitmap bitmap = ((AbstractMtripActivity) fragment.getActivity()).getLocationDataCache().loadBitmap(hp, c);
						if (bitmap != null)
						{
							sendIntent.putExtra(
									Intent.EXTRA_STREAM,
									Uri.parse(MediaStore.Images.Media.insertImage(
											fragment.getActivity().getContentResolver(),
											bitmap, hp, fragment
													.getDatabase()
													.getPictureCaption(hp))));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while reading the bitmap or inserting it is logged and turns the result
			// into null.
			AppUtils.logException(e, false);
			sendIntent = null;
		}
		return sendIntent;
	}

	@Override
	protected final void onPreExecute()
	{
		// Progress is shown, and super called, only while the fragment is active and not closing.
		if (fragment.isClosing() || !fragment.isActive())
		{
			return;
		}
		fragment.showProgress(93);
		super.onPreExecute();
	}

}
