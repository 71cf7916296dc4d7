/*
 * On click, opens the current subject's guide URL from the DAO in a web view. It also passes an
 * empty string, a file URL to the files folder under the current user path, and opaque black.
 * Every value is read from the LoadDataTask's outer fragment at click time.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.StoragePaths;

final class FilesClickListener implements View.OnClickListener {
    final LoadDataTask owner;

    FilesClickListener(LoadDataTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        GuideNavigator.getInstance().openWebViewWithBackground(
                owner.outer.getActivity(),
                owner.outer.getDao().getGuideUrl(owner.outer.subjectId),
                "",
                "file://" + StoragePaths.getInstance(owner.outer.getAppContext()).getCurrentUserPath(owner.outer.getAppContext()) + "/files",
                0xff000000);
    }
}
