/*
 * Shows one flight in a full-screen dialog. The user can either save edits to a flight already in
 * a voyage or add a found flight to the main voyage. The flight arrives as JSON text in the
 * arguments, and the "from_edit" flag decides two things: which JSON layout is read to fill the
 * views, and which server call the validation button's ActionTask makes. In both modes the task
 * reads the reservation, seat, class and comment fields, sends them, and refreshes the voyage. On
 * success it notifies the parent fragment or host activity through listener interfaces and then
 * dismisses the dialog.
 */
package com.velbevik.view.fragment.flight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.StoragePaths;
import com.velbevik.storage.TravelHelper;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.police.ActionTask;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat" })
public class FlightResultDialog extends LoadingDialog
{	   
	// Removes any earlier dialog shown under the same tag before showing the new one, so repeated
	// calls leave at most one on screen. The tag is the class's toString(). The message and edit
	// flag travel in the fragment arguments rather than in fields.
	public static FlightResultDialog showFlightResultDialog(FragmentManager fm,  String mess, boolean bEdit) 
	{		
		removeFragmentByTag(fm, FlightResultDialog.class.toString());
		 
		FlightResultDialog newFragment = new FlightResultDialog();
		newFragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle bundle = new Bundle();
		// "mess" must be the text of a JSON object; onCreateView parses it before doing anything
		// else.
		bundle.putString("mess", mess);
		bundle.putBoolean("from_edit", bEdit);

		newFragment.setArguments(bundle);
			
		newFragment.show(fm, FlightResultDialog.class.toString());			
		return newFragment;
	}	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) 
	{
		View v = null;
						
		try
		{
			// Parsing comes before inflating, so malformed text throws before any view exists. The
			// outer catch then logs, dismisses, and onCreateView returns null.
			final JSONObject json = new JSONObject(getArguments().getString("mess"));
			
			v =  inflater.inflate(R.layout.search_flight_result_dialog, container); 
			
			// Edit mode reads a stored flight with flat snake_case keys such as voyage_id,
			// departure_city and airline_code. Add mode reads nested departureAirport,
			// arrivalAirport and carrier objects with camelCase keys.
			if(getArguments().getBoolean("from_edit"))
			{
				((TextView)v.findViewById(R.id.validateBtn)).setText(R.string.Save);
			
				// A failure while filling the edit-mode views is only logged here. The dialog
				// still opens, possibly half filled, with the back button wired.
				try 
				{
					final EditTextMtrip reservationETM = (EditTextMtrip) v.findViewById(R.id.reservationETM);
					final EditTextMtrip seatRefTV = (EditTextMtrip) v.findViewById(R.id.seatRefTV);
					final EditTextMtrip classRefTV = (EditTextMtrip) v.findViewById(R.id.classRefTV);
					final EditTextMtrip commentsTV = (EditTextMtrip) v.findViewById(R.id.commentsTV);

					final WaitingButton waitingValidationBtn = (WaitingButton) v.findViewById(R.id.waitingValidationBtn);
					waitingValidationBtn.setActionTask(new ActionTask()
					{
						@Override	
						public HttpResponse<String> doInBackground()
						{				
							// Null is the failure marker for onPostExecute: null shows the
							// connection-failure toast, while a non-success response shows the
							// "cannot find flight" dialog.
							HttpResponse<String> authResponse = null;
						
							try
							{
								String classString = classRefTV.getValue().toString();
								String seatString = seatRefTV.getValue().toString();
							
								JSONArray travelersArray = new JSONArray();							
							
								// With both class and seat blank, the travelers array still holds
								// one element, an empty object. Otherwise one object carries both
								// values, a blank one sent as typed. Example: class "Economy" and
								// seat "" give [{"class":"Economy","seat_number":""}].
								if(AppUtils.isBlankString(classString) && AppUtils.isBlankString(seatString))
								{
									travelersArray.put(new JSONObject());
								}
								else
								{							
									JSONObject infoObj = new JSONObject();
									infoObj.put("class", classString);
									infoObj.put("seat_number", seatString);
								
									travelersArray.put(infoObj);
								}	
							
								String comments = commentsTV.getValue().toString();
								JSONObject flightListData = new JSONObject();
								// Comments and reservation_reference are added only when
								// non-blank, so an empty field is left out of the payload instead
								// of being sent as an empty string.
								if(!AppUtils.isBlankString(comments))
								{
									flightListData.put("comments", comments);
								}
								if(!AppUtils.isBlankString(reservationETM.getValue().toString()))
								{
									flightListData.put("reservation_reference", reservationETM.getValue().toString());
								}							
								flightListData.put("travelers_details", travelersArray);
							
								// The flight is identified by voyage_id and id from the dialog's
								// JSON; optInt yields 0 for a missing or non-numeric key.
								authResponse = AuthService.updateFlight(getActivity().getApplicationContext(), flightListData, json.optInt("voyage_id"), json.optInt("id"));
								
								int voyageId = json.optInt("voyage_id");
								// The voyage refresh runs whatever the update returned. It has its
								// own catch so that a failed refresh only logs and does not
								// replace authResponse with null.
								try
								{
									TravelHelper.fetchVoyage(voyageId, (AbstractMtripActivity) getActivity(), new AuthService(getActivity().getApplicationContext(), getLocalDatabase()));
								}
								catch(Exception e)
								{
									AppUtils.logException(e, true);
								}
							}
							catch(Exception e)
							{		
								// Any exception while building or sending the update ends up as a
								// null result, reported to the user as a connection failure.
								AppUtils.logException(e, true);	
								authResponse = null;
							}

							return authResponse;
						}
					
						@Override
						public boolean canExecute()
						{
							// A false return from the activity's connectivity check, given the
							// not-connected message id, stops the task from running.
							return ((AbstractMtripActivity)getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet);
						}	
						
						@Override
						public void onPreExecute()
						{
							// The four inputs are locked while the request is pending;
							// onPostExecute's finally block unlocks them.
							reservationETM.setEnabled(false);
							seatRefTV.setEnabled(false);
							classRefTV.setEnabled(false);
							commentsTV.setEnabled(false);
						}
												
						@Override
						public boolean onPostExecute(final Object result)
						{
							// When the activity is gone nothing is touched, including the
							// re-enabling of the inputs.
							if(!isActivityGone())
							{
								try
								{
									final HttpResponse<String> authResponse = (HttpResponse<String>) result;										
									if (authResponse != null && authResponse.isSuccess()) 
										{										
											// Only edit mode tells a FlightActionListener activity
											// that flights changed. The selection-cleared notice
											// goes to the parent fragment when it implements
											// FlightSelectionListener, otherwise to the activity,
											// never to both.
											if(getActivity() instanceof FlightActionListener)
											{
												((FlightActionListener) getActivity()).onFlightsFound();		
											}
											
											if(getParentFragment() instanceof FlightSelectionListener)
											{
												((FlightSelectionListener) getParentFragment()).onSelectionCleared();
											}
											else
											{
												if(getActivity() instanceof FlightSelectionListener)
												{
													((FlightSelectionListener) getActivity()).onSelectionCleared();												
												}
											}
											// The dialog closes only on a successful response;
											// every failure path keeps it open so the user can
											// retry.
											dismiss();
										}
									else
									{
										if(authResponse != null)
										{
											GuideNavigator.showCancelDialog((AbstractMtripActivity) getActivity(), getString(R.string.Cannot_find_flight));	
										}
										else
										{
											((AbstractMtripActivity) getActivity()).showToast(R.string.The_connection_to_the_authentication_server_failed);																				
										}										
									}							
								}
								catch(Exception e)
								{
									((AbstractMtripActivity) getActivity()).showToast(R.string.The_connection_to_the_authentication_server_failed);																														
									AppUtils.logException(e, false);		
								}
								finally
								{
									// Runs for success, failure and exceptions alike, so after an
									// error the fields are editable again.
									if(reservationETM != null)
									{
										reservationETM.setEnabled(true);
									}
									if(seatRefTV != null)
									{
										seatRefTV.setEnabled(true);
									}
									if(classRefTV != null)
									{
										classRefTV.setEnabled(true);
									}
									if(commentsTV != null)
									{
										commentsTV.setEnabled(true);
									}
								}
							}
							return false;	
						}
					});					
					
					SimpleDateFormat dfDate;
					SimpleDateFormat dfGTMDate;
					
					// dfDate has no time zone set, so edit-mode timestamps are read in the
					// device's default zone.
					dfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					dfGTMDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					
					dfGTMDate.setTimeZone(TimeZone.getTimeZone("GMT"));							
		
					// Each date is shown as the AppUtils2 medium month-day text, a space, then the
					// locale's short time.
					final DateFormat df = AppUtils2.getMediumMonthDayFormat(getActivity().getApplicationContext());
					final DateFormat thf = DateFormat.getTimeInstance(DateFormat.SHORT);	
					
					String departureCity = json.optString("departure_city");
					String arrivalCity = json.optString("arrival_city");
											
					boolean hasDepCity = !AppUtils.isBlankString(departureCity);					
					boolean hasArrCity = !AppUtils.isBlankString(arrivalCity);
					
					// Each title gets its own city when that city is non-blank and empty text
					// otherwise, so one missing city never shifts the other into its place.
					if(hasDepCity && hasArrCity)
					{
						((TextView)v.findViewById(R.id.departureTitleTV)).setText(departureCity);
						((TextView)v.findViewById(R.id.arrivalTitleTV)).setText(arrivalCity);					
					}
					else
					{
						if(hasDepCity)
						{
							((TextView)v.findViewById(R.id.departureTitleTV)).setText(departureCity);
							((TextView)v.findViewById(R.id.arrivalTitleTV)).setText("");
						}
						else
						{
							if(hasArrCity)
							{
								((TextView)v.findViewById(R.id.departureTitleTV)).setText("");
								((TextView)v.findViewById(R.id.arrivalTitleTV)).setText(arrivalCity);					
							}
							else
							{
								((TextView)v.findViewById(R.id.arrivalTitleTV)).setText("");
								((TextView)v.findViewById(R.id.departureTitleTV)).setText("");
							}								
						}
					}	
					// The IATA code views start hidden and become visible only when the airport
					// object is present and its "iata" is non-blank.
					TextView dAiportValueTV = (TextView)v.findViewById(R.id.codeDepartureTitleTV);
					dAiportValueTV.setVisibility(View.GONE);
					if(json.has("transport_departure_airport"))
					{
						String departureAiportValue = json.optJSONObject("transport_departure_airport").optString("iata");
						if(!AppUtils.isBlankString(departureAiportValue))
						{
							dAiportValueTV.setVisibility(View.VISIBLE);
							dAiportValueTV.setText(departureAiportValue);
						}						
					}
					
					TextView aAiportValueTV = (TextView)v.findViewById(R.id.codeArrivalTitleTV);
					aAiportValueTV.setVisibility(View.GONE);
					if(json.has("transport_arrival_airport"))
					{
						String arrivalAiportValue = json.optJSONObject("transport_arrival_airport").optString("iata");
						if(!AppUtils.isBlankString(arrivalAiportValue))
						{
							aAiportValueTV.setVisibility(View.VISIBLE);
							aAiportValueTV.setText(arrivalAiportValue);						
						}						
					}
					
					String departureDate = json.optString("departure");
					// optString gives "" for a missing key, and parsing "" throws ParseException.
					// The inner catch then skips everything below: arrival date, logo, company row
					// and the edit fields.
					Date dDate = dfDate.parse(departureDate);
					String dDateStr = df.format(dDate) + " " + thf.format(dDate);
					
					TextView dDateTV = (TextView)v.findViewById(R.id.dateDepartureTV);
					dDateTV.setText(dDateStr);				
				
					// The departureDate variable is reused here to hold the arrival timestamp.
					departureDate = json.optString("arrival");
					dDate = dfDate.parse(departureDate);
					dDateStr = df.format(dDate) + " " + thf.format(dDate);
					
					TextView aDateTV = (TextView)v.findViewById(R.id.dateArrivalTV);
					aDateTV.setText(dDateStr);		
									
					
					// The URL is built even for a blank airline code, but it is used only in the
					// non-blank branch below.
					String logoUrl = "https://cdn.travelguide.example/assets/images/manage/airline-logos-small/" + json.optString("airline_code") + ".png";				
					
					if(!AppUtils.isBlankString(json.optString("airline_code")))
					{					
						Context context = getActivity().getApplicationContext();						
						
						// The local cache name is the URL's last path segment without its
						// extension, lower-cased and given a prefix. Example: code "XY" gives
						// segment "XY", then "xy", then "picture_company_logo_img_xy.png".
						String logoUrlLoc = logoUrl.substring(logoUrl.lastIndexOf("/") + 1, logoUrl.lastIndexOf("."));
						
						logoUrlLoc = logoUrlLoc.toLowerCase();
						
						logoUrlLoc = "picture_company_logo_img_" + logoUrlLoc + ".png";
						
						// Hands the local file name, the remote URL, the target ImageView and the
						// graphics directory from StoragePaths to the host activity's ImageLoader.
						getActivityComponent().displayImageThumb(logoUrlLoc, logoUrl, (ImageView)v.findViewById(R.id.hearderTransportLogoIV), context, false, StoragePaths.getInstance(getActivity().getApplicationContext()).getGraphicsDataDir(), true);							
					}
					else
					{
						v.findViewById(R.id.hearderTransportLogoIV).setVisibility(View.GONE);
					}				
					
					String companyName = json.optString("airline_company");											
					boolean hasCompanyName = !AppUtils.isBlankString(companyName);		
					
					// The airline code is reused here as the prefix of the flight number.
					String flightNumberValue = json.optString("airline_code");											
					String flightNumber = json.optString("flight_number");											
									
					// When both code and number are non-blank, they are joined with a space: "XY"
					// and "123" give "XY 123". Otherwise the shown value is the bare
					// flight_number, so code "XY" with no number counts as having no flight
					// number.
					if(!AppUtils.isBlankString(flightNumberValue) && !AppUtils.isBlankString(flightNumber) )
					{
						flightNumberValue = flightNumberValue + " " + flightNumber; 
						flightNumber = flightNumberValue;
					}
					
					boolean hasFlightNumberValue = !AppUtils.isBlankString(flightNumber);
									
					// With both values, both views are filled. With neither, the whole
					// compNumberTL row is hidden. With only one, the other view is hidden.
					if(hasCompanyName && hasFlightNumberValue)
					{
						((TextView)v.findViewById(R.id.transporNumberValueTV)).setText(flightNumber);
						((TextView)v.findViewById(R.id.companyValueTV)).setText(companyName);					
					}
					else
					{
						if(AppUtils.isBlankString(companyName) && AppUtils.isBlankString(flightNumber))
						{
							v.findViewById(R.id.compNumberTL).setVisibility(View.GONE);
						}	
						else
						{
							if(hasCompanyName)
							{
								v.findViewById(R.id.transporNumberValueTV).setVisibility(View.GONE);
								((TextView)v.findViewById(R.id.companyValueTV)).setText(companyName);					
							}
							else
							{
								if(hasFlightNumberValue)
								{
									v.findViewById(R.id.companyValueTV).setVisibility(View.GONE);
									((TextView)v.findViewById(R.id.transporNumberValueTV)).setText(flightNumber);					
								}
							}								
						}
					}
					
					if(getArguments().getBoolean("from_edit"))
					{
						// The top-level reservation_reference is a default, overwritten below by a
						// non-blank reference inside user_infos.
						reservationETM.setValue(AppUtils2.defaultIfEmpty(json.optString("reservation_reference"), ""));
						
						// Kept separate so that a malformed user_infos only leaves these fields
						// empty and is logged.
						try 
						{
							if(json.has("user_infos"))
							{
								JSONObject infoObj = json.optJSONObject("user_infos");						
								String reference = infoObj.optString("reservation_reference");							
								
								if(!AppUtils.isBlankString(reference))
								{
									reservationETM.setValue(reference);
								}
								
								seatRefTV.setValue(AppUtils2.defaultIfEmpty(infoObj.optString("seat_number"), ""));
								// Class is read from "transport_class" here, while the save
								// payload sends it under "class".
								classRefTV.setValue(AppUtils2.defaultIfEmpty(infoObj.optString("transport_class"), ""));					
							}
							
							// Comments come from the top level and are filled even when user_infos
							// is absent.
							commentsTV.setValue(AppUtils2.defaultIfEmpty(json.optString("comments"), ""));
						}
						catch (Exception e) 
						{
							AppUtils.logException(e, false);	
						}
					}
				}
				catch(Exception e)
				{
					AppUtils.logException(e, false);							
				}			
			
			}
			else
			{
				((TextView)v.findViewById(R.id.validateBtn)).setText(R.string.Add);
				
				try
				{
					// Add mode uses the same layout ids for the inputs as edit mode, so both modes
					// share one form.
					final EditTextMtrip resRefTV = (EditTextMtrip) v.findViewById(R.id.reservationETM);
					final EditTextMtrip seatRefTV = (EditTextMtrip) v.findViewById(R.id.seatRefTV);
					final EditTextMtrip classRefTV = (EditTextMtrip) v.findViewById(R.id.classRefTV);
					final EditTextMtrip commentsTV = (EditTextMtrip) v.findViewById(R.id.commentsTV);
					
					final WaitingButton waitingValidationBtn = (WaitingButton) v.findViewById(R.id.waitingValidationBtn);
					waitingValidationBtn.setActionTask(new ActionTask()
					{
						@Override	
						public HttpResponse<String> doInBackground()
						{				
							HttpResponse<String> authResponse = null;
						
							try 
							{															
							
								String classString = classRefTV.getValue().toString();
								String seatString = seatRefTV.getValue().toString();
							
								JSONArray travelersArray = new JSONArray();							
							
								if(AppUtils.isBlankString(classString) && AppUtils.isBlankString(seatString))
								{
									travelersArray.put(new JSONObject());
								}
								else
								{							
									JSONObject infoObj = new JSONObject();
									infoObj.put("class", classString);
									infoObj.put("seat_number", seatString);
								
									travelersArray.put(infoObj);
								}
							
								// The new flight goes to the main voyage id from the local
								// database, not to an id in the JSON. TravelHelper.buildFlightJson
								// assembles the payload from the search result, comments,
								// reservation text and travelers array.
								int voyageId = getLocalDatabase().getMainVoyageId();							
								JSONObject flightListData = TravelHelper.buildFlightJson(json, commentsTV.getValue().toString(), resRefTV.getValue().toString(), travelersArray);											
							
								authResponse = AuthService.addFlight(getActivity().getApplicationContext(), flightListData, voyageId);
								try
								{
									// As in edit mode, the voyage refresh runs whatever addFlight
									// returned, and its own failure is only logged.
									TravelHelper.fetchVoyage(voyageId, (AbstractMtripActivity) getActivity(), new AuthService(getActivity().getApplicationContext(), getLocalDatabase()));
								}
								catch(Exception e)
								{
									AppUtils.logException(e, true);
								}
							}
							catch(Exception e)
							{							
								// An exception anywhere in building or sending becomes a null
								// result, which onPostExecute reports as a connection failure.
								AppUtils.logException(e, true);				
								authResponse = null;
							}
							return authResponse;							
						}
					
						@Override
						public boolean canExecute()
						{
							return ((AbstractMtripActivity)getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet);
						}
						
						@Override
						public void onPreExecute()
						{
							resRefTV.setEnabled(false);
							seatRefTV.setEnabled(false);
							classRefTV.setEnabled(false);
							commentsTV.setEnabled(false);
						}
											
						@Override
						public boolean onPostExecute(final Object result)
						{
							if(!isActivityGone())
							{
								try
								{
										final HttpResponse<String> authResponse = (HttpResponse<String>) result;										
										// Unlike edit mode, success here notifies only a
										// FlightSelectionListener, never a FlightActionListener.
										if (authResponse != null && authResponse.isSuccess()) 
										{																				
											if(getParentFragment() instanceof FlightSelectionListener)
											{
												((FlightSelectionListener) getParentFragment()).onSelectionCleared();
											}
											else
											{
												if(getActivity() instanceof FlightSelectionListener)
												{
													((FlightSelectionListener) getActivity()).onSelectionCleared();												
												}
											}
											dismiss();
										}
										else
										{
											if (authResponse != null) 
											{											
												GuideNavigator.showCancelDialog((AbstractMtripActivity) getActivity(), getString(R.string.Cannot_find_flight));							
											} 
											else
											{
												((AbstractMtripActivity) getActivity()).showToast(R.string.The_connection_to_the_authentication_server_failed);														
											}
										}																					
								}
								catch(Exception e)
								{
									((AbstractMtripActivity) getActivity()).showToast(R.string.The_connection_to_the_authentication_server_failed);												
									AppUtils.logException(e, false);		
								}
								finally
								{
									if(resRefTV != null)
									{
										resRefTV.setEnabled(true);
									}
									if(seatRefTV != null)
									{
										seatRefTV.setEnabled(true);
									}
									if(classRefTV != null)
									{
										classRefTV.setEnabled(true);
									}
									if(commentsTV != null)
									{
										commentsTV.setEnabled(true);
									}
								}
							}
							return false;	
						}
					});
				
					SimpleDateFormat dfDateMS;
					SimpleDateFormat dfGTMDate;
					
					// Search-result times carry milliseconds, so dfDateMS needs the ".SSS" part; a
					// value without it fails to parse. dfGTMDate reads the optional "departure"
					// value in GMT further down.
					dfDateMS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
					dfGTMDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");						
					
					dfGTMDate.setTimeZone(TimeZone.getTimeZone("GMT"));	
									
					final DateFormat df = AppUtils2.getMediumMonthDayFormat(getActivity().getApplicationContext());
					final DateFormat thf = DateFormat.getTimeInstance(DateFormat.SHORT);				
					
					// A missing airport object makes optJSONObject return null, so the next
					// optString call throws. The inner catch logs it and the rest of the view
					// stays unfilled.
					JSONObject json_dep = json.optJSONObject("departureAirport");									
					String departStr = json_dep.optString("city");
					
					JSONObject json_arr = json.optJSONObject("arrivalAirport");										
					String arrivStr = json_arr.optString("city");
										
														
					boolean hasDepCity = !AppUtils.isBlankString(departStr);					
					boolean hasArrCity = !AppUtils.isBlankString(arrivStr);
					
					if(hasDepCity && hasArrCity)
					{
						((TextView)v.findViewById(R.id.departureTitleTV)).setText(departStr);
						((TextView)v.findViewById(R.id.arrivalTitleTV)).setText(arrivStr);					
					}
					else
					{
						if(hasDepCity)
						{
							((TextView)v.findViewById(R.id.departureTitleTV)).setText(departStr);
							((TextView)v.findViewById(R.id.arrivalTitleTV)).setText("");
						}
						else
						{
							if(hasArrCity)
							{
								((TextView)v.findViewById(R.id.departureTitleTV)).setText("");
								((TextView)v.findViewById(R.id.arrivalTitleTV)).setText(arrivStr);					
							}
							else
							{
								((TextView)v.findViewById(R.id.arrivalTitleTV)).setText("");
								((TextView)v.findViewById(R.id.departureTitleTV)).setText("");
							}								
						}
					}	
					
					TextView dAiportValueTV = (TextView)v.findViewById(R.id.codeDepartureTitleTV);
					dAiportValueTV.setVisibility(View.GONE);
					// No has() check is needed because the airport objects are already in hand; a
					// blank or absent "iata" keeps the code view hidden.
					String departureAiportValue = json_dep.optString("iata");
					if(!AppUtils.isBlankString(departureAiportValue))
					{
						dAiportValueTV.setVisibility(View.VISIBLE);
						dAiportValueTV.setText(departureAiportValue);
					}
					
					TextView aAiportValueTV = (TextView)v.findViewById(R.id.codeArrivalTitleTV);
					aAiportValueTV.setVisibility(View.GONE);
					String arrivalAiportValue = json_arr.optString("iata");
					if(!AppUtils.isBlankString(arrivalAiportValue))
					{
						aAiportValueTV.setVisibility(View.VISIBLE);
						aAiportValueTV.setText(arrivalAiportValue);			
					}
					
					// Same date and time layout as edit mode, but parsed with milliseconds. A
					// missing departureTime or arrivalTime throws and skips the rest of the fill.
					String departureTime = json.optString("departureTime");
					Date dDate = dfDateMS.parse(departureTime);
					
					String dDateStr = df.format(dDate) + " " +  thf.format(dfDateMS.parse(departureTime));
					
					TextView dDateTV = (TextView)v.findViewById(R.id.dateDepartureTV);
					dDateTV.setText(dDateStr);
					
					String arrivalTime = json.optString("arrivalTime");
					
					String aDateStr = df.format(dfDateMS.parse(arrivalTime)) + " " +  thf.format(dfDateMS.parse(arrivalTime));
					
					TextView aDateTV = (TextView)v.findViewById(R.id.dateArrivalTV);
					aDateTV.setText(aDateStr);					
					
					// The carrier object supplies both the logo code and the company name; carrier
					// "iata" plays the role that airline_code plays in edit mode.
					JSONObject json_carrier = json.optJSONObject("carrier");										
					String logoUrl = "https://cdn.travelguide.example/assets/images/manage/airline-logos-small/" + json_carrier.optString("iata") + ".png";				
					
					if(!AppUtils.isBlankString(json_carrier.optString("iata")))
					{					
						Context context = getActivity().getApplicationContext();	
						
						String logoUrlLoc = logoUrl.substring(logoUrl.lastIndexOf("/") + 1, logoUrl.lastIndexOf("."));
						
						logoUrlLoc = logoUrlLoc.toLowerCase();						
						logoUrlLoc = "picture_company_logo_img_" + logoUrlLoc + ".png";		
						
						getActivityComponent().displayImageThumb(logoUrlLoc, logoUrl, (ImageView)v.findViewById(R.id.hearderTransportLogoIV), context, false, StoragePaths.getInstance(getActivity().getApplicationContext()).getGraphicsDataDir(), true);							
					}
					else
					{
						v.findViewById(R.id.hearderTransportLogoIV).setVisibility(View.GONE);
					}		
						
					String companyName = json_carrier.optString("name");
											
					boolean hasCompanyName = !AppUtils.isBlankString(companyName);					
									
					String flightNumberValue = json_carrier.optString("iata");											
					String flightNumber = json.optString("flightNumber");											
									
					// Joins carrier "iata" and flightNumber with a space when both are non-blank,
					// for example "XY" and "123" give "XY 123". Otherwise the bare flightNumber is
					// used.
					if(!AppUtils.isBlankString(flightNumberValue) && !AppUtils.isBlankString(flightNumber) )
					{
						flightNumberValue = flightNumberValue + " " + flightNumber; 
						flightNumber = flightNumberValue;
					}
					
					boolean hasFlightNumberValue = !AppUtils.isBlankString(flightNumber);
										
					if(hasCompanyName && hasFlightNumberValue)
					{
						((TextView)v.findViewById(R.id.transporNumberValueTV)).setText(flightNumber);
						((TextView)v.findViewById(R.id.companyValueTV)).setText(companyName);					
					}
					else
					{
						if(AppUtils.isBlankString(companyName) && AppUtils.isBlankString(flightNumber))
						{
							v.findViewById(R.id.compNumberTL).setVisibility(View.GONE);
						}	
						else
						{
							if(hasCompanyName)
							{
								v.findViewById(R.id.transporNumberValueTV).setVisibility(View.GONE);
								((TextView)v.findViewById(R.id.companyValueTV)).setText(companyName);					
							}
							else
							{
								if(hasFlightNumberValue)
								{
									v.findViewById(R.id.companyValueTV).setVisibility(View.GONE);
									((TextView)v.findViewById(R.id.transporNumberValueTV)).setText(flightNumber);					
								}
							}								
						}
					}					
					
					// A GMT "departure" value, when present, replaces the departure text with its date only
					try 
					{				
						// The departureTime variable is reused for the separate "departure" field.
						departureTime = json.optString("departure");									
						if(!AppUtils.isBlankString(departureTime))
						{
							Date date = dfGTMDate.parse(departureTime);
							long todayTime = date.getTime();							
							// Only a parsed instant later than one millisecond after the epoch
							// replaces the text. The date is formatted with df alone, so the time
							// part is dropped.
							if(todayTime > 1)
							{
								((TextView)v.findViewById(R.id.dateDepartureTV)).setText(df.format(todayTime));
							}
						}					
					} 
					catch(Exception e) 
					{
						// A bad "departure" value is only logged, and the departure text built
						// from departureTime stays.
						AppUtils.logException(e, false);											
					}					
				}
				catch(Exception e)
				{
					AppUtils.logException(e, false);							
				}
			}	
						
			// Wired outside both mode branches and their catches, so Back still closes the dialog
			// when filling the views failed.
			v.findViewById(R.id.backBtn).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dismiss();
					}
				}
			);
		}
		catch(Exception e)
		{
			// Reached when the JSON does not parse or the layout fails to inflate. The dialog is
			// dismissed and v is returned as null.
			AppUtils.logException(e, false);							
			this.dismiss();			
		}
	    return v;		
	}		
	
	// Borrows the host activity's ImageLoader; the cast requires the host to be an
	// AbstractMtripActivity.
	private ImageLoader getActivityComponent()
	{
		return (((AbstractMtripActivity)getActivity()).getImageLoader());
	}
}
