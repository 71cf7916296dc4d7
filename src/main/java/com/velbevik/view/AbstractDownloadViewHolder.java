/*
 * Drives a circular download indicator on a recycler row from three inputs: a state code, per-item
 * flags in the activity settings, and the download service's list of active ids. update stores the
 * key, state and position, then hides the indicator or shows it as idle, waiting, completed or
 * live progress read from an optional broadcast intent. refreshWithIntent replays update with the
 * stored values. A click on the indicator either hands off to the subclass's onContentClick or,
 * when a matching download is active, opens the abort-download dialog.
 */
package com.velbevik.view;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.waiting.CircularDownloadProgressView;
import com.reor_global.barbados.guide.R;

import java.util.List;

/**
 * Subclasses only supply onContentClick. The holder keeps the indicator's click for itself and
 * forwards everything else.
 */
abstract class AbstractDownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
	protected String itemKey;
	public int itemId;
	final GuideVoyageActivity activity;
	protected CircularDownloadProgressView progressView;
	/**
	 * Read back by refreshWithIntent and onClick, so update must run before either of them.
	 */
	private int state;
		
	public AbstractDownloadViewHolder(GuideVoyageActivity act, final View itemLayoutView) {
		super(itemLayoutView);
		activity = act;
		progressView= (CircularDownloadProgressView)itemLayoutView.findViewById(R.id.circularDownloadProgressview);
		progressView.setOnClickListener(this);
		
	}
	
	public final void update(final String key, final int state, final int position, final Intent in){
		itemId = position;
		itemKey = key;
		this.state = state;
        //check donwload state of the voyage
        if(state == 4){
        	//hide progress view
        	progressView.setVisibility(View.GONE);
    	}else{
    		//hash of the item key
    		final int keyHash = key.hashCode();
    		boolean needSkip = false;
    		progressView.setVisibility(View.VISIBLE);
    		// This flag key has a dash after the prefix. The second flag below has none
    		// ("HAS_DEFAULT_FAVORITE_2" + hash + "-" + position). Setting one does not set the
    		// other.
    		needSkip = activity.settings.isFlagSet("HAS_DEFAULT_FAVORITE_"+keyHash+"-"+itemId);
    		
    		// State 8, or the second flag being unset, leads to the active-download checks.
    		// Otherwise the indicator shows as completed.
    		if(state == 8 || !activity.settings.isFlagSet("HAS_DEFAULT_FAVORITE_2"+keyHash+"-"+itemId)){
    			if(needSkip){
    				progressView.setVisibility(View.GONE);
    			}
    			boolean needShowCircle = false;
    			final List<Integer> list = DownloadManadgerCTIntentService.getActiveDownloadIds();
    			// Active ids are keyHash + 402 + position or keyHash + 302 + position. For
    			// example, hash 1000 at position 5 matches id 1407 or 1307. onClick uses the same
    			// sums, so both places agree on what counts as active.
    			if(list.contains(keyHash+2+400+itemId) || list.contains(keyHash+2+300+itemId)){
    				needShowCircle = true;
    			}
    			
    	    	// Live updates only apply when both stored secure ints match this row's key hash
    	    	// and position and one of its downloads is active. Any other row falls to the
    	    	// waiting, idle or hidden choice below.
    	    	if(keyHash == activity.settings.getSecureInt("DISPLAY_PICTURE_ON_LOW_CONNEXION") && needShowCircle
    	    			&& activity.settings.getSecureInt("DISPLAY_PICTURE_ON_HIGH_CONNEXION") == itemId){
    	    		try {
						if(in == null){
							if(progressView != null){
								progressView.showIdle();
							}
							//invalidate view
							activity.tripList.postInvalidate();
						}else{
							final int mode = in.getIntExtra("mode", -1);
							// Modes 121, 125, 130 and 131 re-run update with a null intent. If
							// this row still matches, that takes the idle-and-invalidate path.
							// Mode 122 only invalidates the list.
							switch (mode) {
							case 121:
								refreshWithIntent(null);
								break;
							case 122:
								activity.tripList.postInvalidate();
								break;
							case 124:
								//update progress state
								final int[] broadCastTab = in.getIntArrayExtra("BRODCAST_INFO_INTENT");
								//reset progress and percentage of circle
								if(!activity.isFinishing() && progressView != null){
									if(broadCastTab != null){
										progressView.setVisibility(View.VISIBLE);
										// Index 0 is the divisor and index 1 the count. With [200,
										// 50]: max(50, 2.0) / 200 * 100 = 25. With [200, 0] the
										// 2.0 floor gives 1, so a started download never shows 0.
										progressView.setProgress((int) ((Math.max(broadCastTab[1], Math.abs(broadCastTab[0]/100.0))/broadCastTab[0])*100));
									}
								}
								break;
							case 125:
								refreshWithIntent(null);
								break;
							case 130:
								refreshWithIntent(null);
								break;
							case 131:
								refreshWithIntent(null);
								break;
							default:
								break;
							}
						}
					} catch (Exception e) {
						// Any failure in the intent handling, such as a short array, is logged and
						// not rethrown.
						AppUtils.logException(e, false);
					}
    	    	}else{
    	    		// Without the live match, an active download shows the waiting animation.
    	    		// Otherwise the skip flag decides between idle and hidden.
    	    		if(!list.isEmpty() && needShowCircle){
    	    			//show circle in loading mode
    	    			progressView.showWaiting();
        	    	}else if(!needSkip){
        	    		progressView.showIdle();
        	    	}else{
        	    		progressView.setVisibility(View.GONE);
        	    		
        	    	}
    	    	}
    		}else{
    			progressView.showCompleted();    			
    		}
    		
    	}
        
	}
	
	/** The state last given to update. */
	protected final int getItemState(){
		return state;
	}

	public void refreshWithIntent(Intent in){
		// Passing null re-enters update's null-intent path with the last key, state and position.
		update(itemKey,state, itemId,in);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.circularDownloadProgressview){
			// States 2 and 4 open the content directly, without checking downloads.
			if(state == 2 || state == 4){
				onContentClick(v);
			}else{
	    		final int keyHash = itemKey.hashCode();
	    		// Unlike update, either flag being set counts as a skip here.
	    		final boolean needSkip = activity.settings.isFlagSet("HAS_DEFAULT_FAVORITE_"+keyHash+"-"+itemId) || activity.settings.isFlagSet("HAS_DEFAULT_FAVORITE_2"+keyHash+"-"+itemId) ? true : false;
				if(!needSkip){
					boolean needShowCircle = false;
					final List<Integer> list = DownloadManadgerCTIntentService.getActiveDownloadIds();
	    			if(list.contains(keyHash+2+400+itemId) || list.contains(keyHash+2+300+itemId)){
	    				needShowCircle = true;
	    			}
	    			if(needShowCircle){
	    				final FragmentActivity myAct = (FragmentActivity)activity;
	    				// An active download for this row gets the abort dialog instead of opening
	    				// the content.
	    				GuideNavigator.showAbortDownloadDialog(myAct);
	    			}else{
	    				onContentClick(v);
	    			}
				}else{
					onContentClick(v);
				}
				
			}
		}else{
			onContentClick(v);
		}
	}
	
	protected abstract void onContentClick(View v);

}
