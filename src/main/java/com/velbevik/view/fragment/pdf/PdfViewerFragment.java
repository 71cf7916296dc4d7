/*
 * Shows a PDF file as swipeable pages with a "page N of M" counter. onAttach reads a folder, a
 * file name and a url from the arguments. onViewCreated builds the pager adapter from the folder
 * and file name, sets the counter for the first page and registers a listener that refreshes the
 * counter on each page change. onDestroy makes a last call on the adapter and clears the label
 * reference.
 */
package com.velbevik.view.fragment.pdf;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.BaseMtripFragment;
import com.reor_global.barbados.guide.R;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.a.c;
import es.voghdev.pdfviewpager.library.a.d;

@TargetApi(21)
public final class PdfViewerFragment extends BaseMtripFragment {

    private String imageFileName;
    private String path;
    private String url;
    private PDFViewPager pager;
    private TextView pageLabel;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            Bundle extras = getArguments();
            // When there are no arguments, each field becomes an empty string; a key missing from
            // existing arguments yields null instead.
            path = extras != null ? extras.getString("path") : "";
            imageFileName = extras != null ? extras.getString("imageFileName") : "";
            url = extras != null ? extras.getString("url") : "";
        } catch (Exception e) {
            AppUtils.logException(e, true);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf_viewpager, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (PDFViewPager) view.findViewById(R.id.pdfViewPager);
        pageLabel = (TextView) view.findViewById(R.id.currentPageTV);
        // For a folder "docs" and a file "a.pdf", the string handed on is "docs/a.pdf"; the
        // pager's offscreen page limit is passed along with it.
        pager.setAdapter(new d(getSafeContext()).a(path + "/" + imageFileName).a(pager.getOffscreenPageLimit()).a());
        pageLabel.setVisibility(View.INVISIBLE);
        // The label starts hidden, and this first call shows "1 of N" only when the document has
        // two or more pages.
        updatePageLabel(0);
        pager.addOnPageChangeListener(new PageSelectionListener(this));
    }

    void updatePageLabel(int pageIndex) {
        // Skips the update once the fragment is unavailable or its views are not set up, which
        // also covers listener calls that arrive after onDestroy has cleared the label.
        if (!isUnavailable() && pageLabel != null && pager != null) {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null) {
                int pageCount = adapter.getCount();
                // A single page needs no page counter
                if (pageCount < 2) {
                    pageLabel.setVisibility(View.INVISIBLE);
                } else {
                    pageLabel.setVisibility(View.VISIBLE);
                    // Page indices are zero-based, so index 2 of a 5-page file is shown as 3 of 5.
                    pageLabel.setText(getString(R.string._1_DECIMAL_of__2_DECIMAL, pageIndex + 1, pageCount));
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (pager != null) {
            PagerAdapter pdfAdapter = pager.getAdapter();
            if (pdfAdapter != null) {
                ((c) pdfAdapter).a();
            }
        }
        // With the label cleared, any later updatePageLabel call does nothing.
        pageLabel = null;
    }
}
