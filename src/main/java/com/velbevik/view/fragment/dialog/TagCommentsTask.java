/*
 * Looks up names for the JSON's tags array in the background. On the main thread, it fills
 * commentsTV with the label and those names. It then decides whether the comment text, the
 * separator and the whole additionalInfoLL block stay visible. The three flags tell whether the
 * block's other sections have content.
 */
package com.velbevik.view.fragment.dialog;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

import org.json.JSONObject;

import com.velbevik.util.AppUtils;

final class TagCommentsTask extends AsyncTask {

    final VoyageDetailDialog dialog;
    final boolean hasExtra;
    final boolean hasInfo;
    final boolean hasMore;
    final String label;
    final JSONObject json;
    final View view;

    TagCommentsTask(VoyageDetailDialog owner, JSONObject json, String text, View contentView, boolean info,
            boolean extra, boolean more) {
        dialog = owner;
        this.json = json;
        label = text;
        view = contentView;
        hasInfo = info;
        hasExtra = extra;
        hasMore = more;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchTags();
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean showComments;
        boolean hasText;
        String tags;
        showComments = true;
        hasText = false;
        tags = (String) result;
        super.onPostExecute(tags);
        if (dialog.isActivityGone())
            return;
        if (!AppUtils.isBlankString(tags))
            hasText = true;
        // Comments are hidden only when both the label and the tag names are blank; either one
        // alone keeps them.
        if (AppUtils.isBlankString(label) && !hasText)
            showComments = false;
        if (showComments) {
            // Example: label "Gate" and tags "a, b" give "Gate\na, b" on two lines; with no tags
            // the label stands alone.
            if (hasText)
                ((TextView) view.findViewById(R.id.commentsTV)).setText((new StringBuilder()).append(label).append("\n").append(tags).toString());
            else
                ((TextView) view.findViewById(R.id.commentsTV)).setText(label);
            // The separator shows only when an info, extra or more section exists too.
            if (!hasInfo && !hasExtra && !hasMore)
                view.findViewById(R.id.additionalInfoSeparator).setVisibility(View.GONE);
            else
                view.findViewById(R.id.additionalInfoSeparator).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.additionalInfoSeparator).setVisibility(View.GONE);
            view.findViewById(R.id.commentsTV).setVisibility(View.GONE);
        }
        // The whole block hides only when all three flags are false and the comments were hidden
        // too; otherwise its visibility is left as it was.
        if (!hasInfo && !hasExtra && !hasMore && !showComments)
            view.findViewById(R.id.additionalInfoLL).setVisibility(View.GONE);
    }

    private String fetchTags() {
        String tags = null;
        try {
            // optJSONArray yields null when tags is absent or not an array, and a null result from
            // here counts as blank.
            tags = dialog.getLocalDatabase().getTagNames(json.optJSONArray("tags"));
        } catch (Exception exception) {
            // without tags only the label is shown
        }
        return tags;
    }
}
