/* Stand-in for the builder of the PDF pager's adapter (see c), under the name that the app's code gives it. */
package es.voghdev.pdfviewpager.library.a;

import android.content.Context;

public class d {

	private final Context context;
	private String pdfPath;

	public d(Context context) {
		this.context = context;
	}

	public d a(String pdfPath) {
		this.pdfPath = pdfPath;
		return this;
	}

	/** Pages are drawn when the pager asks for them, so the number kept off screen is the pager's. */
	public d a(int offScreenSize) {
		return this;
	}

	public c a() {
		return new c(context, pdfPath);
	}
}
