/*
 * Loads the guide description for the current session and language on a background thread and
 * applies it to GuideInAppDialog. Any exception during the lookup, including a detached fragment,
 * turns into a null result. onPostExecute leaves the dialog untouched when the result is null or
 * the activity is gone. For a loaded guide, it sets the title, switches labels and visibility on
 * whether the guide is free now, and adds one flag view per language.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velbevik.model.LocalizedTitle;
import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Iterator;

final class LoadGuideTask extends AsyncTask<Void, Void, LocalizedTitle> {
    final GuideInAppDialog owner;

    LoadGuideTask(GuideInAppDialog dialog) {
        super();
		owner = dialog;
    }

    private LocalizedTitle loadGuide()
    {
        LocalizedTitle guide = null;
        try
        {
            // This runs off the main thread; if the fragment has lost its activity, the resulting
            // exception is caught below and the result is null.
            Context ctx = owner.getActivity().getApplicationContext();         
            SessionUtils.initSession(ctx);
            guide = GuideConfigLoader.findGuide(SessionUtils.getSessionId(ctx), owner.getDaoV().getCurrentLanguageCode(), ctx, ctx.getString(R.string.app_name));
        }
        catch (Exception e)
        {
            guide = null;
        }
        return guide;
    }

    protected final LocalizedTitle doInBackground(Void params[])
    {
        return loadGuide();
    }
    
    protected final void onPostExecute(LocalizedTitle guide)
    {
        super.onPostExecute(guide);                
                
        // Checked before any view is touched, because the dialog may have closed while loading.
        if (owner.isActivityGone())
        	return;
        if (guide == null)
        	return;
        
        Context ctx = owner.getActivity().getApplicationContext();
                
		// For a free guide, the preview button reads Download and coupon and buy are hidden.
		// Otherwise it reads Free_preview and both are shown.
		boolean isTourFree = guide.isFreeNow;
		
		owner.previousButton.setText(isTourFree ? 
				R.string.Download : R.string.Free_preview);            	
		
		owner.couponButton.setVisibility(isTourFree ? View.GONE : View.VISIBLE);
		
    	owner.buyButton.setVisibility(isTourFree ? View.GONE : View.VISIBLE);		
		
		owner.titleView.setText(guide.getTitle(ctx));

        ArrayList<String> languages = guide.getLanguages();
        // Flags are shown only for more than one language. With one or none, the option area is
        // hidden instead.
        if (languages.size() > 1)
        {
            LayoutInflater inflater = (LayoutInflater)owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 5 dp is converted to pixels for the current display before being used as the margin.
            int i = AppUtils.dpToPx(5, owner.getResources().getDisplayMetrics());
            // WRAP_CONTENT for both sides, with a 5 dp margin all round.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(i, i, i, i);
            Iterator<String> iterator = languages.iterator();
            // The loop ends once the iterator is exhausted, visiting each language once in list
            // order.
            do
            {
                if (!iterator.hasNext())
                    break;
                String language = iterator.next();
                View view = inflater.inflate(R.layout.guide_in_app_items_details_flag_row, null, false);
                // The flag drawable is looked up by name, so language "en" needs a drawable named
                // "en_flag".
                view.findViewById(R.id.photoIV).setBackgroundResource(MtripUtils.getDrawableId(language + "_flag", ctx));
                // All rows share the same params object, so they get identical margins.
                owner.subjectsList.addView(view, params);
            } while (true);
        } else
        {
            owner.getView().findViewById(R.id.optionDisplayBackground).setVisibility(View.GONE);
        }
    }
}
