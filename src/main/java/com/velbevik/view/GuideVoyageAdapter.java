/*
 * Feeds the voyage screen's RecyclerView from a database cursor and can place one extra row at
 * position 0, ahead of the cursor rows: the menu or the contact row. getItemViewType picks a
 * numeric view type from cursor columns whose indexes are kept as fields on the activity.
 * onCreateViewHolder then inflates the matching layout and holder, and bindCursor hands each row
 * to that holder. The activity's flags (hasUpdates, logoPending, hasTripDocuments and whether the
 * voyage has a menu) decide whether the leading row exists. Item count, position shifting and
 * section lookup all read those same flags, so they have to stay in step.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.StoragePaths;
import com.velbevik.storage.TravelHelper;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.adapter.header.ActivityListener;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.velbevik.view.fragment.dialog.AncillaryListFragment;
import com.reor_global.barbados.guide.R;

import java.io.FileInputStream;

import org.json.JSONArray;

final class GuideVoyageAdapter extends CursorRecyclerAdapter implements ActivityListener {
	/**
	 * Shared with the holders, which read the activity's flags, settings and voyage through it and
	 * call its navigation methods.
	 */
	final GuideVoyageActivity activity;
	
	GuideVoyageAdapter(GuideVoyageActivity activity, Cursor cursor) {
		super(cursor);
		
		this.activity =activity;
		
		// Column indexes are looked up once and stored on the activity so that holders can read
		// rows by index; with a null cursor the stored values are left untouched.
		if (cursor != null) {
			this.activity.unusedIndexK = cursor.getColumnIndex("ZHAS_BOOK_ACCO");
			this.activity.unusedIndexL = cursor.getColumnIndex("ZHAS_CHEKING");
			this.activity.unusedIndexM = cursor.getColumnIndex("ZHAS_BOOKING_AIRPORT");
			
			// GuideVoyageSurveyHolder.loadSurvey parses the column at this index as a JSON object.
			this.activity.jsonColumn = cursor.getColumnIndex("ZDATA");
			this.activity.unusedIndexO = cursor.getColumnIndex("ZTO_LAYOVER_REMAINING_TIME");
			this.activity.unusedIndexP = cursor.getColumnIndex("Z_IS_AIRPORT_TRANSFER_HIDDEN");
			this.activity.unusedIndexQ = cursor.getColumnIndex("Z_IS_CHECKING_HIDDEN");
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RecyclerView.ViewHolder rv;
		// These type codes must match those returned by getItemViewType and switched on in
		// bindCursor; any code not listed, such as 0, 2 or 8, gets the generic VoyageItemHolder.
		if (viewType == 33) {
			final View view =  layoutInflater.inflate(R.layout.guide_voyage_menu_items, parent, false);
			rv = new GuideVoyageMenuHolder(this, view);
		} else if (viewType == 3) {
			final View view =  layoutInflater.inflate(R.layout.guide_voyage_items_contact_d1, parent, false);
			rv = new GuideVoyageContactHolder(this, view);
		} else if (viewType == 4) {
			final View view =  layoutInflater.inflate(R.layout.guide_voyage_items_acco_info, parent, false);
			// Types 4 and 5 inflate the same layout but use different holders and bind methods.
			rv = new PoiItemHolder(activity, view);
		} else if (viewType == 5) {
			final View view =  layoutInflater.inflate(R.layout.guide_voyage_items_acco_info, parent, false);
			rv = new VoyageSectionHolder(activity, view);
		} else if (viewType == 9) {
			// Click handlers for this type are wired once here at inflation, because bindCursor
			// skips types 6 and 9, so the anonymous holder below needs no bind logic.
			final View view =  layoutInflater.inflate(R.layout.guide_voyage_items_journal_book_now, parent, false);
			view.findViewById(R.id.journalBtn).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {          
					DialogUtils.openJournal(activity) ;
				}
			});
			view.findViewById(R.id.ancillariBookNowBtn).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {          
					(new AsyncTask<Void, Void, Object>() {
						
						@Override
						protected Object doInBackground(Void[] params) {
							return loadAncillary();
						}
						
						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							// A JSONArray opens the ancillary list dialog. A String[] is used as
							// title (res[0]) and URL (res[1]) for the in-app web view. A null
							// result, from any read or parse failure, does nothing.
							if (result != null && result instanceof JSONArray) {
								AncillaryListFragment.showAncillaryList(activity.getSupportFragmentManager(), (JSONArray)result);
							} else if (result != null && result instanceof String[]) {
								String[] res = (String[])result;
								GuideNavigator.getInstance().openInternalWebView(activity, false, res[0], res[1]);
							}
						}
						
						private Object loadAncillary() {
							Object res = null;
							try {
								// The file path is keyed by the session's voyage id, and the file
								// is decoded as UTF-8.
								String json = AppUtils2.readStream(new FileInputStream(StoragePaths.getInstance(activity.getApplicationContext()).getAncillariesPath(SessionUtils.getVoyageId(activity.getApplicationContext()))), "UTF-8", true);
								JSONArray ancillList = new JSONArray(json);
								// With exactly one entry, TravelHelper resolves it against the
								// local database for direct opening; with zero or several entries
								// the array itself is returned, so an empty array still reaches
								// the list dialog.
								if (ancillList.length() == 1) {
									res = TravelHelper.getAncillaryTitleAndUrl(ancillList, activity.getLocalDatabase());
								} else {
									res = ancillList;
								}
							} catch (Exception e) {
								AppUtils.logException(e, false);
							}
							return res;
						}
					}).execute();
				}
			});
			rv = new RecyclerView.ViewHolder(view) {};
		} else if (viewType == 6) {
			final View view =  layoutInflater.inflate(R.layout.guide_voyage_items_journal, parent, false);
			view.findViewById(R.id.journalBtn).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {          
					DialogUtils.openJournal(activity) ;
				}
			});
			rv = new RecyclerView.ViewHolder(view) {};
		} else if (viewType == 1) {
			final View view =  layoutInflater.inflate(R.layout.guide_voyage_items_info, parent, false);
			rv = new FlightViewHolder(activity, view);
		} else if (viewType == 10) {
			final View view = layoutInflater.inflate(R.layout.guide_voyage_items_satisfaction_survey, parent, false);
			rv = new GuideVoyageSurveyHolder(this, view);
		} else {
			activity.getApplicationContext();
			final View view = layoutInflater.inflate(R.layout.guide_voyage_items, parent, false);
			rv = new VoyageItemHolder(activity, view);
		}
		return rv;
	}

	@Override
	public int getItemViewType(final int position){
		final Context context = activity.getApplicationContext();
		// showMenu feeds into showContactTalkToUs, so having a menu always implies that position 0
		// is a leading row and that cursor rows shift by one.
		final boolean showMenu = activity.currentVoyage != null && activity.currentVoyage.hasMenu();
		
		final boolean showContactTalkToUs = activity.hasUpdates 
				|| activity.logoPending 
				|| (activity.currentVoyage != null && activity.currentVoyage.hasTripDocuments) 
				|| showMenu;
		
		int rv;
		// At position 0 the menu wins over the contact row when both flags hold.
		if (position == 0 && showMenu) {
			rv = 33;
		} else if (position == 0 && showContactTalkToUs) {
			// contact header row
			rv = 3;
		} else {
			final Cursor cursor;
			int pos;
			// Example: with a leading row, adapter position 3 reads cursor row 2; without one, it
			// reads row 3.
			if (showContactTalkToUs) {
				pos = position - 1;
			} else {
				pos = position;
			}
			cursor = (Cursor) getItem(pos);
			String pathType = cursor.getString(activity.requestCode5);
			// Order of the checks: a positive value in either flag column gives 4. Otherwise an
			// empty value in the requestCode9 column splits on pathType (2 for empty or "-1", 8
			// for ghost_city, else 0). A non-empty value gives 5 for accommodation, 10 for the
			// satisfaction survey, else 1.
			if (cursor.getInt(activity.requestCode19) > 0 || cursor.getInt(activity.requestCode20) > 0) {
				rv = 4;
			} else if (AppUtils.isEmpty(cursor.getString(activity.requestCode9))) {
				if ("-1".equalsIgnoreCase(pathType) || AppUtils.isEmpty(pathType)) {
					rv = 2;
				} else {
					if ("ghost_city".equalsIgnoreCase(pathType)) {
						rv = 8;
					} else {
						rv = 0;		
					}
				}
			} else {
				if ("accommodation".equalsIgnoreCase(cursor.getString(activity.requestCode9))) {
					rv = 5;
				} else if (Constants.SATISFACTION_SURVEY.equalsIgnoreCase(cursor.getString(activity.requestCode9))) {
					rv = 10;
				} else {
					rv = 1;
				}
			}
		}
		return rv;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (activity.hasCoverImage) {
			activity.getApplicationContext();
		}
		// When a leading row exists, position 0 binds without moving the cursor and every other
		// position moves the cursor one row back first; otherwise the base class maps the
		// position.
		if (activity.hasUpdates || activity.logoPending || (activity.currentVoyage != null && activity.currentVoyage.hasTripDocuments)) {
			if (position == 0 || moveCursorTo(position-1)) {
				bindCursor(holder, getCursor(), position);
			}
		} else {
			super.onBindViewHolder(holder, position);
		}
	}

	@Override
	public int getItemCount() {
		final int rv;
		if(activity.currentVoyage != null && activity.currentVoyage.hasMenu()){
			rv = super.getItemCount() + 1;
		} else {
			int offset = super.getItemCount() + ((activity.hasUpdates || activity.logoPending || (activity.currentVoyage != null && activity.currentVoyage.hasTripDocuments)) ? 1 : 0);
			if (activity.hasCoverImage) {
				activity.getApplicationContext();
				offset += 0;
			}
			rv = offset;
		}
		
		return rv;
	}

	@Override
	public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
		// The type is derived again from the position, so each cast below assumes
		// onCreateViewHolder built this holder for that same type, else it throws
		// ClassCastException.
		final int viewType = getItemViewType(position);
		if (viewType ==  6 || viewType ==  9 || viewType ==  11) {
			//ignore
		} else if (viewType == 33) {
			((GuideVoyageMenuHolder)holder).bindMenuItems();
		} else if (viewType == 10) {
			((GuideVoyageSurveyHolder)holder).loadSurvey(cursor);
		} else if (viewType == 5) {
			((VoyageSectionHolder) holder).bind(cursor);
		} else if (viewType == 4) {				
			((PoiItemHolder) holder).bind(cursor);
		} else if (viewType == 3) {				
			((GuideVoyageContactHolder)holder).updateVisibility();
		} else if (viewType == 1) {	
			((FlightViewHolder) holder).bind(cursor);
		} else {
			((VoyageItemHolder)holder).bind(cursor, viewType);
		}
	}

	@Override
	public long getHeaderId(int adjustedPos) {
		// The menu row gets one fixed id and every other row shares another, so a new sticky
		// section starts only where header status changes.
		return isHeader(adjustedPos) ? 89443829L : 12L;
	}
	
	@Override
	public int getSectionForPosition(final int position) {
		// Turns an adapter position back into a cursor index by removing the leading-row offset;
		// e.g. with a menu, position 0 gives -1, which isHeader rejects.
		final int rv;
		if(activity.currentVoyage != null && activity.currentVoyage.hasMenu()){
			rv = position - 1;
		} else {
			int adjustedPosition = position;
			if (activity.hasUpdates || activity.logoPending || (activity.currentVoyage != null && activity.currentVoyage.hasTripDocuments)) {
				adjustedPosition -= 1;
			}
			
			if (activity.hasCoverImage) {
				activity.getApplicationContext();
			}
			rv = adjustedPosition;
		}
		
		return rv;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view =  layoutInflater.inflate(R.layout.guide_voyage_menu_items, parent, false);
		return new GuideVoyageMenuHolder(this, view);
	}
	
	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Do nothing.
	}
	
	@Override
	public boolean isHeader(int adjustedPos) {
		// The adjustedPos >= 0 check keeps the -1 from getSectionForPosition out of
		// getItemViewType.
		return adjustedPos >= 0 && getItemViewType(adjustedPos) == 33;
	}
	
	@Override
	public boolean hasStickyHeaders() {
		return true;
	}
	
	@Override
	public int getHeaderSpan() {
		return 1;
	}

	@Override
	public int getPositionForSection(int adjustedPos) {
		return adjustedPos;
	}
	
	@Override
	public long getSectionId(int extraPos) {
		return -200L;
	}
}
