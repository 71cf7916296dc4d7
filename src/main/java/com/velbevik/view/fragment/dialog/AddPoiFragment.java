/*
 * A full-screen dialog lets the user create a point of interest or edit an existing one, storing
 * it through the attraction DAO. showAddPoi puts the arguments in the bundle and sets the shared
 * SessionFlags.enabled flag, which onCreate copies into editMode, so the flag must be set before
 * the dialog is shown. onViewCreated wires the buttons to one click listener, starts Places
 * autocomplete on the name field, and in edit mode loads the stored POI in the background. Saving
 * goes through savePoi in edit mode; in create mode it either saves directly or hands the pending
 * POI to the map screen through PendingPoiHolder. onActivityResult brings back pictures (requests
 * 81, 83, 84) and map coordinates (request 923) into the shared latitude, longitude, zoom and
 * pictureUri fields.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.velbevik.GuideNavigator;
import com.velbevik.session.PendingPoiHolder;
import com.velbevik.session.SessionFlags;
import com.velbevik.enums.MapMode;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.CachedBitmapLoader;
import com.velbevik.model.MapTarget;
import com.velbevik.model.Poi;
import com.velbevik.model.PoiItem;
import com.velbevik.model.Trip;
import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ItemAccessChecker;
import com.velbevik.view.component.EditTextAutoCompleteTVMtrip;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.fragment.accommodation.PlaceAutocompleteAdapter;
import com.velbevik.view.map.LocateOnMapActivity;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.util.UUID;

/**
 * 
 * Dialog form to create or edit a POI.
 * 
 */
public class AddPoiFragment extends BaseDialogFragment implements GoogleApiClient.OnConnectionFailedListener, DatesSelectedListener, PhotoSourceListener {

	// Property
	
	private final SessionFlags appSettings = SessionFlags.getInstance();
	
	// View Members

	SwitchButton shareSwitch;
	View addPictureButton;
	ImageView pictureView;
	
	/**
	 * Set only by loadPicture, after a thumbnail has decoded from pictureUri; savePoi stores a
	 * picture only when this is true, so a URI that failed to decode is never saved.
	 */
	boolean pictureAttached = false;

	EditTextAutoCompleteTVMtrip nameField;

	EditTextMtrip addressField;
	
	EditTextMtrip phoneField;
	
	EditTextMtrip emailField;

	EditTextMtrip descriptionField;
	
	// Data Members
	
	boolean editMode; // ! Is the form used for edition? Otherwise POI creation.

	/**
	 * The POI loaded in edit mode. It stays null in create mode or when loading fails; savePoi and
	 * the delete task then treat the form as a new place or have no record to remove.
	 */
	Poi poi;
	
	/**
	 * -500 marks "no location yet". It lies outside every real latitude (-90 to 90) and longitude
	 * (-180 to 180). The save and locate paths compare against it before they fall back to a
	 * bounding-box centre.
	 */
	double latitude = -500, longitude = -500;

	/**
	 * -3 marks "no zoom yet". The code tests it with zoom < -1, so a real zoom from the map result
	 * or bounding box replaces it.
	 */
	int zoom = -3;

	/**
	 * URI of the last picked or captured image. savePoi and saveNewPoi turn it into a file path
	 * before copying it into the picture cache.
	 */
	Uri pictureUri;

	/**
	 * Auto-managed by the activity through enableAutoManage in onViewCreated. onDestroy must call
	 * stopAutoManage so that client id 0 is free the next time the dialog is shown.
	 */
	protected GoogleApiClient apiClient;

	PlaceAutocompleteAdapter placesAdapter;

	// Listeners
	
	// ResultCallback from the GooglePlaceAPI.
 	ResultCallback<PlaceBuffer> placeCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // A failed Places lookup leaves the form unchanged. The buffer still has to be
            // released before returning.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
            	places.release();
            	
                return;
            }
            
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            // Only the first place in the buffer is used. The Trip is built from it now, before
            // the buffer is released at the end of onResult, and the background task below reads
            // the trip rather than the place.
            final Trip trip = new Trip(place);
            
            LatLng latLng = place.getLatLng();
            
            latitude = latLng.latitude;
            longitude = latLng.longitude;

            // The chosen place's coordinates also become the name field's tag, next to the
            // latitude and longitude fields that the save paths read.
            nameField.setTag(latLng);
            
            // Converting the trip to a Poi runs off the UI thread. onPostExecute then copies the
            // address, phone, email and description into the form, and leaves them untouched when
            // the conversion threw and returned null.
            AsyncTask<String, Void, Poi> placeTask = new AsyncTask<String, Void, Poi>() {

				@Override
				protected Poi doInBackground(String... params) {
					return buildPoi();
				}
				
				@Override
	            protected void onPostExecute(Poi poi) {
	                super.onPostExecute(poi);
	                
	                if(poi != null) {
	                	addressField.setText(poi.address);
	                	phoneField.setText(poi.phone);
	                	emailField.setText(poi.email);
	                	descriptionField.setText(poi.description);
	                }
				}

				private Poi buildPoi() {
					
					Poi poi = null;
					
					try{
						// The trip is marked as type "poi" and given a fresh random UUID before
						// the Poi constructor reads it. Each selection therefore yields a
						// different id.
						trip.type = "poi";
		    			trip.id = UUID.randomUUID().toString();
		  
		    			poi = new Poi(trip);
					}
					catch(Exception ex) {
						AppUtils.logException(ex, false);
					}
				    
	    			return poi;
				}
			};
			
			placeTask.execute(place.getId());

            // Released after the task is scheduled. The task depends only on the trip built above,
            // not on the buffer.
            places.release();
        }
 	};
 	
    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that
     * displays Place suggestions.
     * Gets the place id of the selected item and issues a request to the Places Geo Data API
     * to retrieve more details about the place.
     *
     * @see com.google.android.gms.location.places.GeoDataApi
     *      #getPlaceById(com.google.android.gms.common.api.GoogleApiClient, String...)
     */
    private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
        	
        	/* Ask for a object representing a place from the Gooogle Places API.*/
        	final String placeId = placesAdapter.getPrediction(position).getPlaceId();
            // The prediction at the tapped position supplies the place id. Details come back
            // asynchronously through placeCallback, which fills the coordinates and the other
            // fields.
            PendingResult<PlaceBuffer> placeResultPending = Places.GeoDataApi.getPlaceById(apiClient, placeId);
            
            /* Set listener awaiting for the Place object. */
            placeResultPending.setResultCallback(placeCallback);
            
            AppUtils.hideKeyboardFromFocus(getActivity());
        }
    };
    
	// Click listener on Form buttons

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Delete: the record and its cached picture variants are removed in the background.
			// Then the parent fragment, or else the activity, gets onSecondaryAction and the
			// dialog closes.
			if (v.getId() == R.id.deleteBtn) {
				
				AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						return removePoi();
					}
					
					@Override
		            protected void onPostExecute(Void result) {
		                super.onPostExecute(result);
		                
		                // Nothing is notified or dismissed when the activity went away while the
		                // task ran.
		                if(!isActivityGone()) {
		                	
		                	if(getParentFragment() instanceof LocationActionListener) {
		        				((LocationActionListener)getParentFragment()).onSecondaryAction();
		        			
		        			} else if(getActivity() instanceof LocationActionListener)
		        				((LocationActionListener)getActivity()).onSecondaryAction();
								
							dismiss();
		                }
					}

					private Void removePoi() {

						try {
							
							AttractionDao dao = getDao(); 
									
							// Uses the POI loaded in edit mode. The delete button is only made
							// visible after that load succeeds.
							if(poi != null)
								dao.removeAttraction(poi.dbId, poi.imageUrl);

							if (CachedBitmapLoader.isCached(poi.imageUrl, getActivity().getApplicationContext()))
								CachedBitmapLoader.deleteVariants(poi.imageUrl, getActivity().getApplicationContext());
						}
						catch(Exception ex) {
							AppUtils.logException(ex, false);
						}
						
						return null;
					}
				};
				
				deleteTask.execute();
				
			} else if (v.getId() == R.id.locateOnMapBtn) {

				// Locate: the map screen opens in MODIFY_A_PLACE mode with request code 923.
				// Before that, a default bounding box supplies a centre and a zoom for any value
				// the form does not have yet.
				AsyncTask<Void, Void, MapArea> locateTask = new AsyncTask<Void, Void, MapArea>() {

					@Override
					protected MapArea doInBackground(Void... params) {
						return findBounds();
					}
					
					@Override
		            protected void onPostExecute(MapArea bounds) {
		                super.onPostExecute(bounds);
		                
		                if(!isActivityGone()) {
		                	
		                	// Only fills coordinates that still hold the -500 sentinel, so a
		                	// location already chosen is kept. For example, latitude 13.1 with
		                	// longitude -500 takes both values from the box centre, because the
		                	// check uses OR.
		                	if(bounds != null && (latitude == -500 || longitude == -500)) {
		                		
		                		org.mapsforge.a.a.a_2 geoPoint = bounds.getCenter();
		                		
			                	if(geoPoint != null) {
			                		latitude = geoPoint.getLatitude();
			                		longitude = geoPoint.getLongitude();
			                	}
			                }
		                	
		                	// A zoom still at the -3 sentinel takes the box's rowIndex; a zoom
		                	// from an earlier map result is kept.
		                	if(bounds != null&& zoom < -1) 
		                		zoom = bounds.rowIndex;
		                	
		                	GuideNavigator.getInstance();
		                	
		                	Intent intent = new Intent(getActivity(), LocateOnMapActivity.class);
		                	Bundle bundle = new Bundle();
		                	bundle.putDouble("center_latitude_key", latitude);
		                	bundle.putDouble("center_longitude_key", longitude);
		                	bundle.putInt("com.velbevik.osm.views.zoom", zoom);
		                	bundle.putString("MODE_KEY", MapMode.MODIFY_A_PLACE.toString());
		                	bundle.putInt("c_s_picture", -1);
		                	intent.putExtras(bundle);
		                	// The result returns to this fragment's onActivityResult under code
		                	// 923, which reads the new centre and zoom.
		                	AddPoiFragment.this.startActivityForResult(intent, 923);
		                }
					}

					private MapArea findBounds() {
						
						MapArea bounds = null;
						
						try {
							
							AttractionDao dao = getDao(); 
									
							bounds = dao.findBoundingBoxTile(false, true, false);
						}
						catch(Exception ex) {
							AppUtils.logException(ex, false);
						}
						
						return bounds;
					}
				};
				
				locateTask.execute();
				
			} else if (v.getId() == R.id.addAPictureIVN || v.getId() == R.id.addAPictureBtn) {
				
				// The chooser reports back through onSourceSelected, which starts the pick or
				// capture that returns with code 81/83 or 84.
				GuideNavigator.getInstance().showPictureChooser(AddPoiFragment.this, getActivity().getApplicationContext());
				
			} else if (v.getId() == R.id.backBtn) {
				dismiss();
				
			} else if (v.getId() == R.id.addAPoiBtn) {
				
				// Save button. It branches on editMode: editing validates and calls savePoi, while
				// creating builds a pending Poi from the form fields.
				final String name = nameField.getText().toString();
						
						EditTextMtrip userEmailField = (EditTextMtrip) getView().findViewById(R.id.userEmailETM);
						
						if(editMode) {
							
							// An edited POI needs a non-empty name and at least one coordinate
							// that is not -500. A location loaded from the record or returned by
							// the map satisfies this.
							if((name != null && name.length() > 0)
									&& (latitude != -500 || longitude != -500)) { // If name and place are set
								
								// Nothing is saved unless the activity's ensureFeatureEnabled
								// check passes; when it fails the click does nothing here.
								if( ((AbstractMtripActivity)getActivity()).ensureFeatureEnabled() ) {
								
									AsyncTask<Boolean, Void, Boolean> createPoiTask = new AsyncTask<Boolean, Void, Boolean>() {
	
										@Override
										protected Boolean doInBackground(Boolean... params) {
											return saveInBackground(params);
										}
										
										@Override
		                                protected void onPreExecute() {
		                                    super.onPreExecute();
		                                    
		        							((AbstractMtripActivity)getActivity()).sendHandlerMessage(93);
		        						}
										
										@Override
		                                protected void onPostExecute(Boolean result) {
		                                    super.onPostExecute(result);
		                                    
		                                    if(!isActivityGone()) {
										    	if(result) {
										    		
										    		if(getParentFragment() instanceof LocationActionListener) {
										    			((LocationActionListener)getParentFragment()).onPrimaryAction();
										    			
										    		} else if(getActivity() instanceof LocationActionListener)
										    			((LocationActionListener)getActivity()).onPrimaryAction();
										    		
										            dismiss();
										            
										    	} else
										    		((AbstractMtripActivity)getActivity()).showErrorMessage(R.string.An_error_has_occured__please_try_later);
		                                    }
										}
										
										private Boolean saveInBackground(
												Boolean... params) {
											
											boolean success;
											
											try {
												String iLanguage = AppPreferences.normalizeLanguage(AppPreferences.getLocale(getActivity().getApplicationContext()).getLanguage());
												
												int recordPoi = savePoi(AddPoiFragment.this, iLanguage, name, params[0]);
												
												// savePoi returns -100 only when the DAO write
												// fails; its other return values both count as
												// success here. Any exception also counts as failure
												// and shows the error message.
												success = recordPoi != -100;
											}
											catch(Exception ex) {
												AppUtils.logException(ex, false);
												success = false;
											}
											
											return success;
										}
									};
									
									// The switch state becomes the publicPlace argument, stored as
									// isPrivate = !publicPlace.
									createPoiTask.execute(shareSwitch.isChecked());
								}
							}
							else // If name or place missing.
								((AbstractMtripActivity)getActivity()).showMissingInfoError(R.string.Please_set_at_least_the_name_and_location_of_the_place__);
								
						} else {

							// In create mode the user email row is hidden in onViewCreated, so
							// this reads whatever text the hidden field holds.
							String userEmail = userEmailField.getText().toString();
							
							if(name != null && name.length() > 0) {
							
								if( ((AbstractMtripActivity)getActivity()).ensureFeatureEnabled() ) {
									// The category and subject ids come from the arguments that
									// showAddPoi stored. The coordinates may still be the -500
									// sentinels.
									final Poi pendingPoi = new Poi();
									pendingPoi.userEmail = userEmail;
									pendingPoi.subjectId = getArguments().getInt("SUBJECT_ID_MTRIP_1");
									pendingPoi.categoryId = getArguments().getInt("current_category_key");
									pendingPoi.setLatitude(latitude);
									pendingPoi.setLongitude(longitude);
									pendingPoi.name = name;
									pendingPoi.address = addressField.getText().toString();
									pendingPoi.phone = phoneField.getText().toString();
									pendingPoi.email = emailField.getText().toString();
									pendingPoi.description = descriptionField.getText().toString();
									
									pendingPoi.isPrivate = !shareSwitch.isChecked();
									
									// Chooses the path. Without valid coordinates the user must
									// place the POI on the map first; with them the POI is written
									// to the database directly.
									boolean coordinatesSpecified = GeoUtils.isValidLocation(latitude, longitude);
									
									if(!coordinatesSpecified) { // If POI canot be saved directly to db, jump to map.
										
										String currentPhotoPath = AppUtils.getFilePathFromActivity(pictureUri, getActivity());
										
										if(currentPhotoPath != null && currentPhotoPath.startsWith("file:///"))
											currentPhotoPath = currentPhotoPath.replaceAll("file://", "");
										
										GuideNavigator.getInstance();
										
										Intent intent = new Intent(getActivity(), LocateOnMapActivity.class);
										Bundle bundle = new Bundle();
										bundle.putDouble("center_latitude_key", latitude);
										bundle.putDouble("center_longitude_key", longitude);
										bundle.putInt("com.velbevik.osm.views.zoom", zoom);
										bundle.putString("MODE_KEY", MapMode.ADD_A_PLACE.toString());
										bundle.putString("MESSAGE_KEY_OF_SEARCH", addressField.getText().toString());
										// The pending POI travels to the map screen through the
										// PendingPoiHolder singleton rather than the intent. Only
										// the picture path and search text go in the bundle.
										PendingPoiHolder.getInstance().pendingPoi = pendingPoi;
										bundle.putString("URL_PICTURE", currentPhotoPath);
										intent.putExtras(bundle);
										// On return with code 923, onActivityResult notifies the
										// listener and dismisses in create mode. onDestroy then
										// clears the holder.
										AddPoiFragment.this.startActivityForResult(intent, 923);
							        
									} else { // If POI is already geo-referenced, save it directly into db.
										
										// Direct save for a POI that already has valid
										// coordinates. onPreExecute sends handler message 95, and
										// onPostExecute sends progress message 95 before acting on
										// the result code.
										AsyncTask<Void, Void, Integer> createPoiTaskD = new AsyncTask<Void, Void, Integer>() {
	
											private int attractionId;
	
											@Override
											protected Integer doInBackground(Void... params) {
												return saveNewPoi();
											}
											
											@Override
							                protected void onPostExecute(Integer result) {
							                    
							                    if(!isActivityGone()) {
							                    
							                    	((AbstractMtripActivity)getActivity()).sendProgressMessage(95);
												    
										        	// saveNewPoi returns 0 on success and -1 on a failed
										        	// write or any exception. Values not matched here
										        	// leave the dialog open with no message.
										        	switch(result) {
										        	
											        	case 0:
											        		
											        		MtripUtils.showStartToastResource(getActivity(), R.string.New_place_has_been_created);
											        		
											        		if(getParentFragment() instanceof LocationActionListener) {
											        			((LocationActionListener)getParentFragment()).onPrimaryAction();
											        			
											        		} else if(getActivity() instanceof LocationActionListener)
											        			((LocationActionListener)getActivity()).onPrimaryAction();
											        		
													        dismiss();
													        break;
											        	case 1:
											        		GuideNavigator.getInstance();
											        		AddToAccoDateDialog.display(getChildFragmentManager(), attractionId);
											        		break;
											        	default: // Error
										        	}
							                    }
											}
											
											// Returns 0 after a successful create and -1 when
											// createPlace fails or anything throws. A null
											// pendingPoi skips everything and still returns 0.
											private Integer saveNewPoi() {
										        
										        try {
													if(pendingPoi != null) {
														
														String iLanguage = AppPreferences.normalizeLanguage(AppPreferences.getLocale(getActivity().getApplicationContext()).getLanguage()); 
														
														MapArea bb = null;
														
														AttractionDao dao = getDao();
														
														boolean mainOnly = dao.isMainOnly();
														
														// When the DAO reports main-only mode, the main
														// bounding box is used only if it contains the
														// point. Otherwise, or when that box is missing, the
														// box at the point is looked up instead.
														if(mainOnly) {
															
															bb = dao.getBoundingBox(false, true, false, false); 
															
															if(!bb.containsCoords(latitude, longitude))
																bb = null;
														}
														
														if(bb == null)
															bb = dao.getBoundingBoxAt(new org.mapsforge.a.a.a_2(latitude, longitude), true);
														
														MapTarget mt;
														
														// The MapTarget built from the box is stored as the
														// POI's openingHours. It also provides the visible
														// flag and zoom used for the city fallback below.
														pendingPoi.openingHours = mt = new MapTarget(bb);
														
														if(bb != null)
															pendingPoi.cityDbId = bb.markerType;
														
														// The city id comes from the box's markerType first.
														// Only when that is not positive, and the target is
														// visible, is it resolved through
														// getCityIdByCityAreaId(mt.zoom).
														if(pendingPoi.cityDbId <= 0) {
															
															if(bb != null && mt.visible)
																pendingPoi.cityDbId = getDao().getCityIdByCityAreaId(mt.zoom);
														}
														
														String currentPhotoPath = AppUtils.getFilePathFromActivity(pictureUri, getActivity());
														
														if(currentPhotoPath != null && currentPhotoPath.startsWith("file:///"))
															currentPhotoPath = currentPhotoPath.replaceAll("file://", "");
														
														if(!AppUtils.isBlankString(currentPhotoPath)) {
															
															Uri signPictureUri = Uri.fromFile(new File(currentPhotoPath));
															
															if(signPictureUri != null) {
																
																// The picture gets a fresh "local_<uuid>.jpg" name.
																// Its item takes the next picture position for that
																// name and the file's last-modified time.
																String imageName = "local_" + UUID.randomUUID().toString() + ".jpg";
	
																File imageFile = new File(currentPhotoPath);
																
																PoiItem item = new PoiItem();
																item.name = imageName;
																item.isActive = true;
																item.isDeleted = true;
																item.position = getDao().nextPicturePosition(imageName);
																item.updatedAt = imageFile.lastModified();
																
																getActivity().getApplicationContext();
																item.useCurrentLocation();

																// The POI gets the image name only when savePicture
																// reports success, so a failed copy leaves imageUrl
																// unset rather than pointing at a missing file.
																if(CachedBitmapLoader.savePicture(signPictureUri, item, getActivity().getApplicationContext(), false, getDao(), false))
																	pendingPoi.imageUrl = imageName;
															}
														}
														
														if(dao.createPlace(pendingPoi, false, iLanguage, true, (AbstractMtripActivity)getActivity())) {
											            	
															String poiName = pendingPoi.name;
											            	
											            	// Only when SessionFlags is not in edit state and
											            	// the subject id equals 900000: the new record is
											            	// found again by name, and a positive id refreshes
											            	// the DAO and updates its days.
											            	if(!SessionFlags.getInstance().enabled && pendingPoi.subjectId == 900000) {
											            		
											            		attractionId = getDao().findAttractionIdByName(poiName);
											            		
											            		if(attractionId > 0) {
											            			getDao().refresh();
											            			dao.updateDays(attractionId, (ItemAccessChecker) (AbstractMtripActivity)getActivity());
											            		}
											            	}
											            } else
											            	return -1;
													}
												}
												catch(Exception ex) {
													return -1;
									            }
												
												return 0;
											}

											@Override
			                                protected void onPreExecute() {
		            							((AbstractMtripActivity)getActivity()).sendHandlerMessage(95);
		            						}
										};
										
										createPoiTaskD.execute();
									}
								}
						
						} else { // If the name is empty, show an error.
							
							((AbstractMtripActivity)getActivity()).showErrorDialog(R.string.Please_set_at_least_the_name__, R.string.Missing_informations);
						}
					}
				}
			}
	};

	/**
	 * Builds a Poi from the form and the fragment's fields, stores any attached picture, and
	 * writes the record through createPlace. In edit mode with a loaded POI it updates; otherwise
	 * it creates. Returns -100 on a failed write, -1 after an update, and the "added to your
	 * favorites" string resource id after a create. This method writes back into the fragment's
	 * latitude, longitude and zoom.
	 */
	static int savePoi(AddPoiFragment fragm, String language, String name, boolean publicPlace) {
		
		Poi pendingPoi;
		
		// Editing starts from a copy constructor of the loaded POI, so fields the form does not
		// show carry over. With no loaded POI it starts empty.
		if(fragm.editMode) {
			
			if(fragm.poi != null)
				pendingPoi = new Poi(fragm.poi);
			else
				pendingPoi = new Poi();
			
		}
		else 
			pendingPoi = new Poi();
		
		Poi poi = pendingPoi;
		
		Bundle bundle = fragm.getArguments();
		poi.subjectId = bundle.getInt("SUBJECT_ID_MTRIP_1");
		poi.categoryId = bundle.getInt("current_category_key");
		
		// In create mode a missing coordinate or an unset zoom is replaced by the default bounding
		// box: its centre, and its order plus one as zoom.
		if(!fragm.editMode && (fragm.latitude == -500 || fragm.longitude == -500 || fragm.zoom < -1)) {
			
			MapArea bounds = fragm.getDao().findBoundingBoxTile(false, false, false);
				
			org.mapsforge.a.a.a_2 gp = bounds.getCenter();
				
			fragm.latitude = gp.getLatitude();
			fragm.longitude = gp.getLongitude();
			fragm.zoom = bounds.order + 1;
		}
		
		// Reached only while a coordinate is still -500, which after the block above can happen
		// only in edit mode. The area lookup then assigns the MapTarget and the city id the same
		// way as saveNewPoi.
		if(fragm.latitude == -500 || fragm.longitude == -500) {
			
			MapArea area = fragm.getDao().getBoundingBoxAt(new org.mapsforge.a.a.a_2(fragm.latitude, fragm.longitude), false);
			
			MapTarget mt;
			
			poi.openingHours = mt = new MapTarget(area);
			
			if(area != null)
				poi.cityDbId = area.markerType;
			
			if(poi.cityDbId <= 0) {
				
				if(area != null && mt.visible)
					poi.cityDbId = fragm.getDao().getCityIdByCityAreaId(mt.zoom);
			}
		}
		
		poi.setLatitude(fragm.latitude);
		poi.setLongitude(fragm.longitude);
		poi.name = name;
		
		poi.address = fragm.addressField.getText().toString();
		poi.phone = fragm.phoneField.getText().toString();
		poi.email = fragm.emailField.getText().toString();
		poi.description = fragm.descriptionField.getText().toString();
		
		// A picture is stored only when a URI was chosen, it resolves to a file path, and
		// pictureAttached is true.
		if(fragm.pictureUri != null) {
			
			String currentPhotoPath = AppUtils.getFilePathFromActivity(fragm.pictureUri, fragm.getActivity());
			
			if (currentPhotoPath != null) {
					
					File imageFile = new File(currentPhotoPath);
					
					// Replacing the picture of a loaded POI: the new item is tied to the POI's
					// database id. imageUrl takes the new name whether or not savePicture
					// succeeds.
					if(fragm.editMode && fragm.pictureAttached && fragm.poi != null) {
						
						String oldFileName = fragm.poi.imageUrl;
						
						// The last savePicture argument is true only when the old image name is
						// non-empty and still cached.
						boolean previouslyAssigned = oldFileName != null && oldFileName.length() > 0;
	
						String imageName = "local_" + UUID.randomUUID().toString() + ".jpg";
								
						poi.imageUrl = imageName;
						
						PoiItem item = new PoiItem();
						item.attractionId = fragm.poi.dbId;
						item.name = imageName;
						item.isActive = true;
						item.isDeleted = true;
						item.position = fragm.getDao().nextPicturePosition(imageName);
						item.updatedAt = imageFile.lastModified();
						
						fragm.getActivity().getApplicationContext();
						item.useCurrentLocation();
						
						CachedBitmapLoader.savePicture(fragm.pictureUri, item, fragm.getActivity().getApplicationContext(), false, fragm.getDao(), previouslyAssigned && CachedBitmapLoader.isCached(oldFileName, fragm.getActivity().getApplicationContext()));
						
					} else if (fragm.pictureAttached) {
						
						String imageName = "local_" + UUID.randomUUID().toString() + ".jpg";
						
						PoiItem item = new PoiItem();
						item.name = imageName;
						item.isActive = true;
						item.isDeleted = true;
						item.position = fragm.getDao().nextPicturePosition(imageName);
						item.updatedAt = imageFile.lastModified();
						
						fragm.getActivity().getApplicationContext();
						item.useCurrentLocation();
		
						// For a new POI the image name is kept only when savePicture reports
						// success, and the last argument is always true.
						if(CachedBitmapLoader.savePicture(fragm.pictureUri, item, fragm.getActivity().getApplicationContext(), false, fragm.getDao(), true))
							poi.imageUrl = imageName;
					}
			}
		}
		
		poi.isPrivate = !publicPlace;

		boolean success;

		if(fragm.editMode && fragm.poi != null) {
			
			success = (fragm.getDao().createPlace(poi, true, language, false, (AbstractMtripActivity)fragm.getActivity()));
		}
		else { // Adding POI to the map.
			
			success = (fragm.getDao().createPlace(poi, false, language, false, (AbstractMtripActivity)fragm.getActivity()));
		}
		
		// Example: a failed write gives -100. A successful update of a loaded POI gives -1. A
		// successful create gives R.string.Your_place_has_been_added_to_your_favorites__.
		return !success ? -100 : !(success && fragm.editMode && fragm.poi != null) ? R.string.Your_place_has_been_added_to_your_favorites__ : -1;
	}

	/**
	 * Entry point for the dialog. Any dialog already showing under the same tag is removed first,
	 * so at most one instance is open. A poiId above zero opens it in edit mode.
	 */
	public static void showAddPoi(FragmentManager supportFragmentManager, int categoryId, int subjectId, int visibilityCode, int poiId) {
		
		AddPoiFragment.removeFragmentByTag(supportFragmentManager, AddPoiFragment.class.toString());

		AddPoiFragment addFragm = new AddPoiFragment();
		
		addFragm.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		
		Bundle bundle = new Bundle();
		bundle.putInt("current_category_key", categoryId);
		bundle.putInt("SUBJECT_ID_MTRIP_1", subjectId);
		bundle.putInt("ID_POI_KEY", poiId);
		bundle.putInt("com.velbevik.osm.views.tile", visibilityCode);
		
		SessionFlags settings = SessionFlags.getInstance();
		// Shared flag read by onCreate as editMode. The direct-save path also reads it to decide
		// the follow-up for the 900000 subject id.
		settings.enabled = poiId > 0; // Is edition
		
		addFragm.setArguments(bundle);
		addFragm.show(supportFragmentManager, AddPoiFragment.class.toString());
	}
	
	// Life Cycle
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops any POI left for the map screen, so a later dialog does not start from this one's
		// pending POI.
		PendingPoiHolder settings = PendingPoiHolder.getInstance();
		settings.pendingPoi = null;
		
		// Stops auto-management before clearing the client. enableAutoManage rejects a client id
		// that is still registered on the activity.
		if (apiClient != null) {
			apiClient.stopAutoManage(getActivity());
			apiClient = null;
		}
	
		placesAdapter = null;
		
		nameField = null;
		phoneField = null;
		emailField = null;
		addressField = null;
		placesAdapter = null;
		descriptionField = null;
		pictureView = null;
		addPictureButton = null;
		
		clickListener = null;
		shareSwitch = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // The mode is fixed at creation from the shared flag that showAddPoi set. A later change
	    // to the flag does not affect this dialog.
	    editMode = appSettings.enabled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_a_poi_dialog, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Any exception while wiring the views is logged, and the user is sent back to the guide.
		try {
			
			view.findViewById(R.id.backBtn).setOnClickListener(clickListener);
			
			final View deleteButton = view.findViewById(R.id.deleteBtn);
			deleteButton.setVisibility(View.GONE);

			final Button validationButton = (Button) view.findViewById(R.id.addAPoiBtn);
			validationButton.setText(R.string.Save);
			
			shareSwitch = (SwitchButton) view.findViewById(R.id.shareWithOtherTravellersSBtn);
			pictureView = (ImageView) view.findViewById(R.id.addAPictureIVN);
			addPictureButton = view.findViewById(R.id.addAPictureBtn);
			
			// The user email row is hidden in both modes. The create path still reads the hidden
			// field.
			view.findViewById(R.id.userEmailLL).setVisibility(View.GONE);

			nameField = (EditTextAutoCompleteTVMtrip) view.findViewById(R.id.nameETAC);
			nameField.setOnItemClickListener(suggestionClickListener);
			
			// Auto-managed with client id 0. This fragment receives connection failures, and
			// onConnectionFailed ignores them.
			apiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
		        .enableAutoManage(getActivity(), 0 /* clientId */, this)
		        .addApi(Places.GEO_DATA_API)
		        .build();
		        
		    // Name suggestions are restricted to cities by the autocomplete filter. A tap goes to
		    // suggestionClickListener.
		    placesAdapter = new PlaceAutocompleteAdapter(getActivity().getApplicationContext(), apiClient, new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build());
		    nameField.setAdapter(placesAdapter);
		    
		    pictureView.setOnClickListener(clickListener);
			addPictureButton.setOnClickListener(clickListener);

			final View locateButton = view.findViewById(R.id.locateOnMapBtn);
			// Locate and delete start hidden. Edit mode shows locate at once and shows delete only
			// after the POI has loaded.
			locateButton.setVisibility(View.GONE);

			addressField = (EditTextMtrip) view.findViewById(R.id.addressETM);
			phoneField = (EditTextMtrip) view.findViewById(R.id.phoneETM);
			emailField = (EditTextMtrip) view.findViewById(R.id.emailETM);
			descriptionField = (EditTextMtrip) view.findViewById(R.id.descriptionETM);
			
			validationButton.setOnClickListener(clickListener);

			// In create mode the share switch starts checked when the visibility code argument is
			// -1 or equals R.string.Public_Place.
			final Bundle bundle = getArguments();
			
			if(editMode) {
				
				validationButton.setText(R.string.Done);
				
				locateButton.setVisibility(View.VISIBLE);
				locateButton.setOnClickListener(clickListener);

				AsyncTask<Void, Void, Poi> editTask = new AsyncTask<Void, Void, Poi>() {

					@Override
					protected Poi doInBackground(Void... params) {
						return loadPoi();
					}

					@Override
		            protected void onPostExecute(Poi result) {
		                super.onPostExecute(result);
					
						// Assigned even when null, which makes savePoi and the delete task treat
						// the record as absent.
						poi = result;
						
						// A dialog closed meanwhile has no activity and no fields left to fill.
						if (poi != null && !isActivityGone()) {

							// The switch shows public when the stored POI is not private, the
							// reverse of how savePoi maps it back.
							shareSwitch.setChecked(!poi.isPrivate);
							
							// A thumbnail appears only when the POI's image is in the bitmap
							// cache. When it is not cached, the add-picture button keeps its
							// layout state.
							if (CachedBitmapLoader.isCached(poi.imageUrl, getActivity().getApplicationContext())) {
								
								final Bitmap bitmap = CachedBitmapLoader.loadThumbnail(poi.imageUrl, getActivity().getApplicationContext());

								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										
										if(null != addPictureButton && null != pictureView) {
											
											if (bitmap != null) {
												
												pictureView.setVisibility(View.VISIBLE);
												addPictureButton.setVisibility(View.GONE);
												
												if(Build.VERSION.SDK_INT >= 16)
													pictureView.setBackground(new BitmapDrawable(getResources(), bitmap));	
												else
													pictureView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
											}
											else {
												pictureView.setVisibility(View.GONE);
												addPictureButton.setVisibility(View.VISIBLE);
											}
										}
										
									}
								});	
							}

							// The stored coordinates replace the -500 sentinels, which satisfies
							// the location check on save.
							nameField.setText(poi.name);
							
							latitude = poi.getLatitude();
							longitude = poi.getLongitude();
							
							addressField.setText(poi.address);
							phoneField.setText(poi.phone);
							emailField.setText(poi.email);
							descriptionField.setText(poi.description);

							deleteButton.setVisibility(View.VISIBLE);
							deleteButton.setOnClickListener(clickListener);
						}
					}

					private Poi loadPoi() {
						
						Poi poi = null;
						
						try {
							
							// The record comes from the id put under ID_POI_KEY by showAddPoi. Any
							// exception here yields null, and onPostExecute then fills nothing.
							poi = getDao().loadAttraction(bundle.getInt("ID_POI_KEY"));
								
							String description = getDao().getDescriptionHtml(poi.dbId, AppPreferences.getLocale(getActivity().getApplicationContext()).getLanguage());
								
							if(!AppUtils.isBlankString(description)) // Use the localized description when there is one
								poi.description = description;
						}
						catch(Exception ex) {
							AppUtils.logException(ex, false);
							poi = null;
						}
						
						return poi;
					}
				};
				
				editTask.execute();
			
			} else
				shareSwitch.setChecked(bundle.getInt("com.velbevik.osm.views.tile") == -1 || bundle.getInt("com.velbevik.osm.views.tile") == R.string.Public_Place);
		}
		catch(Exception ex) {
			// Same fallback as in onActivityResult: log, then reopen the guide.
			AppUtils.logException(ex, false);
			GuideNavigator.getInstance().openGuide(getActivity());
		}
	}
	
	// Picture source choosing

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK is handled. A cancelled pick, capture or map visit leaves every field as
		// it was.
		switch (resultCode) {

		case Activity.RESULT_OK:

			try{
				switch (requestCode) {
	
				// Gallery picks (81 and 83) carry the image URI in the result intent. A null
				// intent loads nothing.
				case 81: // Pick
				case 83:
	
					if (null != data)
						loadPicture(data.getData());
					
					break;
	
				case 84: // Take
	
					// A capture returns no data. The photo's file path is read from the preference
					// that holds the camera output file name.
					loadPicture(Uri.fromFile(new File(((AbstractMtripActivity)getActivity()).getSettings().getPref("C_IMAGE_FILE_NAME_"))));
					
					break;
					
				// Map result. The centre and zoom under LOCATION_BUNDLE_KEY overwrite the form's
				// location; without that bundle the previous values stay.
				case 923:
					
					if(null != data) {
						
						Bundle locationBundle = data.getBundleExtra("LOCATION_BUNDLE_KEY");
						
						if(null != locationBundle) {
							
							latitude = locationBundle.getDouble("center_latitude_key");
							longitude = locationBundle.getDouble("center_longitude_key");
							zoom = locationBundle.getInt("com.velbevik.osm.views.zoom");
						}
					}
					
					// In create mode the map screen was given the pending POI, so the listener
					// gets onPrimaryAction and the dialog closes. In edit mode the dialog stays
					// open with the new location for the next save.
					if(!editMode) {
						
						if(getParentFragment() instanceof LocationActionListener) {
							((LocationActionListener)getParentFragment()).onPrimaryAction();
							
						} else if(getActivity() instanceof LocationActionListener)
							((LocationActionListener)getActivity()).onPrimaryAction();
						
			            dismiss();
			            
					}
					
					break;
				}
			}
			catch(Exception ex) {
				AppUtils.logException(ex, false);
				GuideNavigator.getInstance().openGuide(getActivity());
			}
			
			break;
		default:
		}
	}

	/**
	 * Decodes a thumbnail of the chosen image in the background and shows it in place of the
	 * add-picture button. pictureAttached stays false until decoding succeeds.
	 */
	private void loadPicture(Uri uri) {
		
		// Reset before decoding, so a save started in the meantime does not store the new URI as
		// an attached picture.
		pictureAttached = false;
		pictureUri = uri;
		// The activity's waiting dialog goes away even when this dialog is closed meanwhile.
		final AbstractMtripActivity activity = (AbstractMtripActivity)getActivity();
		
		AsyncTask<Uri, Void, Bitmap> pictureTask = new AsyncTask<Uri, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Uri... params) {
				return decodeBitmap(params);
			}
			
			@Override
            protected void onPostExecute(final Bitmap bitmap) {
    			
				// Sent through the activity captured before the task started, so it still reaches
				// the activity after the dialog has been closed.
				activity.sendProgressMessage(93);
				
				if(!isActivityGone()) {
				
					if (bitmap != null) {
						
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								
								if(null != addPictureButton && null != pictureView) {
									
									if (bitmap != null) {
										
										pictureView.setVisibility(View.VISIBLE);
										addPictureButton.setVisibility(View.GONE);
										
										if(Build.VERSION.SDK_INT >= 16)
											pictureView.setBackground(new BitmapDrawable(getResources(), bitmap));	
										else
											pictureView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
									}
									else {
										pictureView.setVisibility(View.GONE);
										addPictureButton.setVisibility(View.VISIBLE);
									}
								}
							}
						});	

						// Set only when a bitmap was decoded and the activity is still there. A
						// null bitmap keeps it false.
						pictureAttached = true;
						
					} else
						pictureAttached = false;
				}
			}
			
			private Bitmap decodeBitmap(Uri... params) {
				
				Bitmap bitmap = null;
				
				try {
					
					// Waits 1500 ms before decoding. Any exception, including an interrupt,
					// returns null.
					Thread.sleep(1500);
					
					bitmap = AppUtils.decodeThumbnail(params[0], getActivity().getApplicationContext());
				}
				catch(Exception ex) {
				}
				
				return bitmap;
			}
			
			@Override
            protected void onPreExecute() {
                // The handler message is only sent while the activity exists; onPostExecute always
                // sends the matching progress message.
                if(!isActivityGone())
                	((AbstractMtripActivity)getActivity()).sendHandlerMessage(93);
    		}

		};
		
		pictureTask.execute(uri);
	}

	/**
	 * Called when the connection to Google Play services failed; the failure is ignored.
	 *
	 * @param connectionResult can be inspected to determine the cause of the failure
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public final void onDatesSelected(int day, int monthText, int checkinYear) {

		// Stores the chosen date through DialogUtils first, then opens the trip screen with it.
		DialogUtils.setDate((AbstractMtripActivity)getActivity(), day, monthText, checkinYear);
		GuideNavigator.getInstance().openTrip((AbstractMtripActivity)getActivity(), true);
	}

	/**
	 * Receives the picture source chosen in the dialog.
	 */
	
	@Override
	public final void onSourceSelected(int which) {
		
        // Source 0 picks an existing image; any other value takes a new photo.
        if (which == 0)
        	GuideNavigator.getInstance().pickImageFromFragment(this);
        else
        	GuideNavigator.getInstance().takePictureFromFragment(this);
	}
}
