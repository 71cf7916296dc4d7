/*
 * Stand-in for the PDF pager's adapter, under the name that the app's code gives it (the
 * pdfviewpager library is not served): each page is drawn by the platform's PdfRenderer into an
 * image; a() closes the document.
 */
package es.voghdev.pdfviewpager.library.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class c extends PagerAdapter {

	private final Context context;
	private ParcelFileDescriptor descriptor;
	private PdfRenderer renderer;

	c(Context context, String pdfPath) {
		this.context = context;
		try {
			descriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(descriptor);
		} catch (IOException e) {
			a();
		}
	}

	@Override
	public int getCount() {
		return renderer == null ? 0 : renderer.getPageCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(context);
		PdfRenderer.Page page = renderer.openPage(position);
		int width = container.getWidth() > 0 ? container.getWidth() : page.getWidth();
		int height = Math.max(1, page.getHeight() * width / Math.max(1, page.getWidth()));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		page.close();
		view.setImageBitmap(bitmap);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void a() {
		if (renderer != null) {
			renderer.close();
			renderer = null;
		}
		if (descriptor != null) {
			try {
				descriptor.close();
			} catch (IOException ignored) {
			}
			descriptor = null;
		}
	}
}
