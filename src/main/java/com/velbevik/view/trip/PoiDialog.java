/*
 * Shows an action sheet for one visit in a trip. onCreateView reads the ids from the arguments and
 * wires the more-info, visited and rate rows at once. It also starts an AsyncTask that loads the
 * visit's name, visited marker, the trip schedule flag and the coordinate flag off the main
 * thread. onPostExecute then enables or greys out the directions and delete rows. Every row action
 * goes to the parent fragment if it implements PoiActionListener, otherwise to the activity.
 * Deleting goes through a separate confirmation dialog instead.
 */
package com.velbevik.view.trip;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.reor_global.barbados.guide.R;

public class PoiDialog extends LoadingDialog {
	
	/**
	 * visitId, subjectId and positionPoi are filled from the arguments in onCreateView and are -1
	 * when a key is missing.
	 */
	int visitId;
	
	int subjectId;
	
	int positionPoi;
	
	String source;
	
	/**
	 * Packs the ids, position and source under the keys onCreateView reads back. The dialog is
	 * shown with no title bar and under the class-name tag.
	 */
	public static PoiDialog show(
			FragmentManager fragmentManager,
			int subjectId_, 
			int visitId_,
			String source_,
			int positionPoi
	) {
	
		//Instantiate the fragment
		removeFragmentByTag(
					fragmentManager, 
					"loading"
				);
		PoiDialog dialog = new PoiDialog();
		dialog.setStyle(
					android.support.v4.app.DialogFragment.STYLE_NO_TITLE, 
					0
				);
		//Prepare arguments
		Bundle args = new Bundle();
		//Set arguments
		args.putInt("KY_CURRENT_SUBJECT", subjectId_);
		args.putInt("KY_ID_VISIT", visitId_);
		args.putInt("CURRENT_POSITION_POI", positionPoi);
		args.putString("KY_KEY_SOURCE", source_);
		dialog.setArguments(args);
		//Show fragment
		dialog.show(
					fragmentManager, 
					PoiDialog.class.toString()
				);
		return dialog;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState
	) {
		final View view = inflater.inflate(
				R.layout.trip_activity_poi_dialog,  
				container
			);
	
		// All reads happen before the AsyncTask and click listeners are set up, because both use
		// these fields.
		this.subjectId = this.getArguments().getInt(
				"KY_CURRENT_SUBJECT",
				-1
			);
		this.positionPoi = this.getArguments().getInt(
				"CURRENT_POSITION_POI",
				-1
			);
		this.visitId = this.getArguments().getInt(
				"KY_ID_VISIT",
				-1
			);
		this.source = this.getArguments().getString(
				"KY_KEY_SOURCE"
			);

		(
			new AsyncTask<Void, Void, Object[]>() {
				
				// Runs on a worker thread, so only DAO work happens here; all view changes wait
				// for onPostExecute on the main thread.
				@Override
				protected final Object[] doInBackground(Void... params) {
					return this.loadData();
				}
				
				@Override
				protected final void onPostExecute(Object[] objArr_) {
					// null means loadData threw. The name and visited text then stay as inflated,
					// and the directions and delete rows get no click handler.
					if (null != objArr_) {
						try {
							// The length check matches loadData's six slots. The isActivityGone
							// check skips binding once the dialog has lost its activity, since
							// getActivity is used below.
							if (
									(6 == objArr_.length) 
									&& (!PoiDialog.this.isActivityGone())
								) {
								//Load the name of the POI
								((TextView) view.findViewById(R.id.poiNameTV))
										.setText(objArr_[0].toString());
								//Set the icon that indicate if this attraction
								//has already been visited or not
								((TextView) view.findViewById(R.id.visitedPoiTV))
										.setText(objArr_[1].toString());
								// iconColor greys a row without a handler. Directions are greyed
								// when slot 4, the coordinate flag, reads false. Delete is hidden
								// when slot 5 reads false and greyed when slot 3, the trip
								// schedule flag, reads true. A null flag counts as not blocking,
								// so the handler is attached.
								final int iconColor = AppUtils.getColor(
										PoiDialog.this
												.getActivity()
												.getApplicationContext(),
										R.color.TGLightGreyColor
									);
								//Check directions
								if (
										(null != objArr_[4])
										&& (!Boolean.valueOf(objArr_[4].toString()))
									) {
									//Change the direction color
									((TextView) view.findViewById(R.id.iconDirection))
										.setTextColor(iconColor);
									((TextView) view.findViewById(R.id.iconDirectionTV))
										.setTextColor(iconColor);
								} else {
									// Tapping directions is refused while the IS_DOWNLOADING_DATA
									// preference flag is set. A toast is shown and the dialog
									// stays open.
									view.findViewById(R.id.directionRow).setOnClickListener(
											new View.OnClickListener() {
												
												@Override
												public final void onClick(View v) {
													//Validate download state
													if (
															AppPreferences
																	.getInstance(
																			PoiDialog.this
																					.getActivity()
																					.getApplicationContext()
																		 )
																	.isSecureFlag(
																			"IS_DOWNLOADING_DATA"
																		)
														) {
														MtripUtils.showEndToastResource(
																PoiDialog.this.getActivity(), 
																R.string.Downloading_data
																);
														// Returning here skips both the dismiss and the
														// listener call.
														return;
													}
													//Close Dialog 
													PoiDialog.this.dismiss();
													//Use the current event listener
													//to notify click action
													if (PoiDialog.this.getParentFragment() instanceof PoiActionListener) {
														((PoiActionListener) PoiDialog.this.getParentFragment())
																.onDirectionsClick(
																		PoiDialog.this.visitId
																	);
													} else if (PoiDialog.this.getActivity() instanceof PoiActionListener) {
														((PoiActionListener) PoiDialog.this.getActivity())
																.onDirectionsClick(
																		PoiDialog.this.visitId
																	);
													}
												}
												
											}
										);
								}
								//Check deleting capability
								if (
										(null != objArr_[5])
										&& (!Boolean.valueOf(objArr_[5].toString()))
									) {
									//Hide the delete functionality
									view.findViewById(R.id.iconDeleteIV).setVisibility(View.INVISIBLE);
									view.findViewById(R.id.iconDeleteTxt).setVisibility(View.INVISIBLE);
								} else if (
											(null != objArr_[3])
											&& Boolean.valueOf(objArr_[3].toString())
										) {
									//Change the delete color
									((TextView) view.findViewById(R.id.iconDeleteIV))
											.setTextColor(iconColor);
									((TextView) view.findViewById(R.id.iconDeleteTxt))
											.setTextColor(iconColor);	
								} else {
									//Show functions to delete the current
									//attraction from the current itinerary
									view.findViewById(R.id.deleteRow)
											.setOnClickListener(
													new View.OnClickListener() {
														
														@Override
														public final void onClick(View v) {
															
															// The confirmation is added to this dialog's own
															// fragment manager rather than its child manager, so
															// dismissing this dialog on the next line does not
															// remove it. The visit id is passed as a string.
															AlertDialogFragment.showDeleteDialog(
																			PoiDialog.this.getFragmentManager(),
																		    PoiDialog.this.getString(R.string.OK),
																		    PoiDialog.this.getString(R.string.NO),
																		    PoiDialog.this.getString(R.string.Do_you_want_to_delete_this_visit_from_your_trip__),
																		    PoiDialog.this.visitId+""
																		);
															PoiDialog.this.dismiss();
														}
													}
												);
								}
							}
						} catch (Exception ex) {
							// Binding failures are logged with the false flag and leave the dialog
							// partly filled rather than closing it.
							AppUtils.logException(
									ex, 
									false
								);
						}
					}
				}
				
				// Runs every DAO call inside one try, so any failure yields null and never a
				// partly built array.
				private final Object[] loadData() {
					Object[] result = null;
					try {
						AttractionDao attractionDao = PoiDialog.this
								.getDao();
						// Slot 0 is the name, slot 1 is one of two marker strings picked by
						// isAttractionVisited, slot 3 is the trip's hasSchedule, slot 4 is
						// hasCoordinates of the visit summary, and slot 5 is fixed true.
						result = new Object[] {
								attractionDao.getAttractionName2(PoiDialog.this.visitId),
								(
									attractionDao.isAttractionVisited(PoiDialog.this.visitId) 
									? 
									"K" 
									: 
									"|"
								),
								null,
								attractionDao.queryTrip(true, true, false).hasSchedule,
								attractionDao.loadAttractionSummary(
										PoiDialog.this.visitId
									).hasCoordinates(),
								true,
						};
					} catch (Exception ex) {
						AppUtils.logException(
								ex, 
								false
							);
					}
					return result;
				}
				
			}
		)
			.execute()
			;
		//Manage more info action
		view.findViewById(R.id.moreInfoRow).setOnClickListener(
				new View.OnClickListener() {
					
					// Notifies first, then dismisses.
					@Override
					public final void onClick(View v) {
						//Notify to the current fragment parent
						//if possible...
						if (PoiDialog.this.getParentFragment() instanceof PoiActionListener) {
							((PoiActionListener) PoiDialog.this.getParentFragment()).onMoreInfoRequested(
									PoiDialog.this.visitId, 
									PoiDialog.this.subjectId
								);
						} else if (PoiDialog.this.getActivity() instanceof PoiActionListener) {
							((PoiActionListener) PoiDialog.this.getActivity()).onMoreInfoRequested(
									PoiDialog.this.visitId, 
									PoiDialog.this.subjectId
								);
						}
						//Close Dialog
						PoiDialog.this.dismiss();
					}
				}
			);
		//Manage mark visits behaviors
		view.findViewById(R.id.visitedRow).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public final void onClick(View v) {
						// Unlike the more-info and rate rows, this row dismisses before notifying
						// the listener.
						PoiDialog.this.dismiss();
						//Notify to current parents interfaces
						if (PoiDialog.this.getParentFragment() instanceof PoiActionListener) {
							((PoiActionListener) PoiDialog.this.getParentFragment()).onVisitedClick(PoiDialog.this.visitId);
						} else if (PoiDialog.this.getActivity() instanceof PoiActionListener) {
							((PoiActionListener) PoiDialog.this.getActivity()).onVisitedClick(PoiDialog.this.visitId);
						}
					}
				}
			);
		//Manage rate POI
		view.findViewById(R.id.rateItRow).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public final void onClick(View v) {
						//Notify to current parents interfaces
						if (PoiDialog.this.getParentFragment() instanceof PoiActionListener) {
							((PoiActionListener) PoiDialog.this.getParentFragment()).onRateClick(PoiDialog.this.visitId);
						} else if (PoiDialog.this.getActivity() instanceof PoiActionListener) {
							((PoiActionListener) PoiDialog.this.getActivity()).onRateClick(PoiDialog.this.visitId);
						}
						//Close the dialog
						PoiDialog.this.dismiss();
					}
				}
			);
		//Return created and defined view
		return view;
	}
	
}
