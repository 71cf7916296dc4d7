/*
 * Binds one travel-segment row from a cursor whose column indexes are fields on the activity. The
 * row's FlightInfo comes from one of two caches: activity.tripCache, keyed by a positive id, or
 * activity.voyageByKey, keyed by voyage key. On a miss it is parsed from a JSON column and then
 * stored. bind sets the route, date, time, icon, logo, number, terminal and layover, and decides
 * whether to show the check-in and airport-transfer banners. onClick relies on the fields bind
 * leaves behind, so every action uses the last bound row. Database and link work runs in
 * AsyncTasks, and their results are ignored once the activity is finishing.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.model.Credentials;
import com.velbevik.model.FlightInfo;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.FontLoader;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.fragment.dialog.VoyageDetailDialog;
import com.reor_global.barbados.guide.R;

import org.json.JSONObject;

/**
 * The holder listens both to the whole row and to its banner children, and is stored as the row
 * view's tag.
 */
final class FlightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final GuideVoyageActivity activity;
        public final TextView dateTextView;
        public final TextView iconTextView;
        public final TextView timeTextView;
        public final TextView departureTextView;
        // header
        private ImageView companyLogoView;
        public final TextView layoverTextView;
        public final TextView flightNumberTextView;
        public final TextView terminalTextView;
        private View bookAirportView,checkInView,removeBookBanner,removeCheckingBanner;
        public final TextView airportTransferTextView;
        private String checkInUrl;
        private String departureCity,arrivalCity;
        /**
         * Both are set in bind. The check-in time falls back to the departure time when the cursor
         * holds a value below 1.
         */
        private long checkInTime,departureTime;
        /**
         * Cleared at the start of each bind's banner logic. Its username is shown as the banner
         * label and its password is used as the link.
         */
        Credentials transferInfo;
       String guideName;
       public int voyageId;
       String voyageKey;
    
        public FlightViewHolder(final GuideVoyageActivity guideActivity, final View itemLayoutView) {
                super(itemLayoutView);
                activity = guideActivity;
                itemLayoutView.setOnClickListener(this);
                itemLayoutView.setTag(this);
                
                this.departureTextView = (TextView) itemLayoutView.findViewById(R.id.departureTV);
                this.dateTextView              = (TextView) itemLayoutView.findViewById(R.id.dateTV);
                this.iconTextView              = (TextView) itemLayoutView.findViewById(R.id.iconSubject1ITV);
                iconTextView.setTypeface(FontLoader.mtripFont(itemLayoutView.getContext()));
                this.timeTextView              = (TextView) itemLayoutView.findViewById(R.id.timeDepartureTV);
                
                this.companyLogoView = (ImageView)itemLayoutView.findViewById(R.id.hearderTransportLogoIV);
                this.flightNumberTextView = (TextView)itemLayoutView.findViewById(R.id.transporNumberValueTV);

                this.terminalTextView = (TextView)itemLayoutView.findViewById(R.id.departureTerminalNumberTV);
                this.layoverTextView = (TextView)itemLayoutView.findViewById(R.id.airportTransfertTimeReminingTV);
                this.bookAirportView = itemLayoutView.findViewById(R.id.bookYourAirportLL);
                this.airportTransferTextView = (TextView) itemLayoutView.findViewById(R.id.bookAnAirportTransferTV);
                this.checkInView = itemLayoutView.findViewById(R.id.checkInLL);
                removeBookBanner = itemLayoutView.findViewById(R.id.removeBookAccoBanner);
                this.removeCheckingBanner = itemLayoutView.findViewById(R.id.removeCheckingBanner);
                //on click listeners
                bookAirportView.setOnClickListener(this);
                checkInView.setOnClickListener(this);
                removeBookBanner.setOnClickListener(this);
                removeCheckingBanner.setOnClickListener(this);
        }
    
        public final void bind(final Cursor c) {
        	final Context context = activity.getApplicationContext();
                departureTextView.setVisibility(View.VISIBLE);
               
                //if voyageId is not positive, get the voyage using the voyage key
                voyageId = c.getInt(activity.requestCode4);
                voyageKey = c.getString(activity.requestCode26);
                
                FlightInfo info = null;
                if(voyageId <= 0){
                	info = (FlightInfo) activity.voyageByKey.get(voyageKey);
                }else{
                	info = (FlightInfo) activity.tripCache.get(voyageId);
                }
                // On a cache miss the JSON column is parsed. A blank column leaves info null, and
                // that row is parsed again on every bind.
                if(info == null)
                {
                    try {
                        final String jSONExtraValuesStr = c.getString(activity.requestCode22);
                        if(!AppUtils.isBlankString(jSONExtraValuesStr))
                        {
                            final JSONObject jSExtraValues = new JSONObject(jSONExtraValuesStr);
                            info = new FlightInfo(voyageId);
                            // from_layover is compared as the integer 1, while to_layover below is
                            // read as a boolean.
                            info.fromLayover = (jSExtraValues.optInt("from_layover") == 1);
                            info.companyLogoUrl = jSExtraValues.optString("company_logo_small");
                            info.departureAirport = jSExtraValues.optString("departure_airport");
                            
                            final JSONObject oTimeZone = jSExtraValues.optJSONObject("transport_departure_airport");
                            // An empty region name, from a missing object or key, later blocks the
                            // check-in and transfer banners.
                            info.timeZoneRegionName = oTimeZone == null || !oTimeZone.has("time_zone_region_name") ? "" : oTimeZone.optString("time_zone_region_name");
                            
                            final String sCompanyCode = jSExtraValues.optString("airline_code");
                            final String sFlightNumber = jSExtraValues.optString("flight_number");
                            
                            // "AF" and "123" give "AF 123". If either part is blank, the
                            // transport_number field is used instead.
                            if(AppUtils.isBlankString(sCompanyCode) || AppUtils.isBlankString(sFlightNumber)){
                                info.transportNumber = jSExtraValues.optString("transport_number");
                            }else{
                                info.transportNumber = sCompanyCode+" "+sFlightNumber;     
                            }
                            info.guideName = jSExtraValues.optString("guide_name");
                            info.toLayover = jSExtraValues.optBoolean("to_layover");
                            info.transportType = jSExtraValues.optString("transport_type");
    
                            
                              final String terminal = jSExtraValues.optString("departure_terminal");
                              if(!AppUtils.isBlankString(terminal))
                              {
                                      info.terminal = MtripUtils.getTerminalSuffix(info.transportType, context) + terminal;
                              }
                              
                              // The cache is chosen by the same test as the lookup above, so the
                              // next bind of this row finds the entry.
                              if(voyageId > 0){
                          		activity.tripCache.put(voyageId, info);
                          	}else{
                          		activity.voyageByKey.put(voyageKey, info);
                          	}
                        }
                    } catch (Exception e) {
                            // If parsing fails after the FlightInfo was created, the partly filled
                            // info is still used for this bind but is not cached.
                            AppUtils.logException(e,false);
                    }               
                }
                if(info != null)
                {
                        guideName = info.guideName;
                        //company logo
                        if(!AppUtils.isBlankString(info.companyLogoUrl))
                        {
                            // The cached file name is the segment between the last '/' and the
                            // last '.' (or the end if the segment has no '.'), lowercased. For
                            // example, ".../logos/AF.png" is stored as
                            // "picture_company_logo_img_af.png".
                            final int nameStart = info.companyLogoUrl.lastIndexOf("/")+1;
                            final int dotIndex = info.companyLogoUrl.lastIndexOf(".");
                            final String fName = info.companyLogoUrl.substring(nameStart, dotIndex < nameStart ? info.companyLogoUrl.length() : dotIndex).toLowerCase();
                            companyLogoView.setVisibility(View.VISIBLE);
                            // The logo is cached under the derived name in the graphics directory.
                            activity.getImageLoader().loadImage((new StringBuilder("picture_company_logo_img_")).append(fName).append(".png").toString(), 
													       info.companyLogoUrl, companyLogoView, context, false, StoragePaths.getInstance(context).getGraphicsDataDir(), true);
                        }
                        else
                        {
                                companyLogoView.setVisibility(View.GONE);
                        }
    
                        //hide company number for train and metro
                        if("Plane".equalsIgnoreCase(info.transportType) && !AppUtils.isBlankString(info.transportNumber))
                        {
                                // Only transport type "Plane", in any letter case, shows the
                                // number. Every other type, blank included, hides it.
                                flightNumberTextView.setText(info.transportNumber);
                                flightNumberTextView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                                flightNumberTextView.setVisibility(View.GONE);
                        }
    
                        //show terminal if not blank
                        if(!AppUtils.isBlankString(info.terminal))
                        {
                                terminalTextView.setText(info.terminal);
                                terminalTextView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                                terminalTextView.setVisibility(View.GONE);
                        }
                }else{
                	// Without info, the logo, number and terminal are all hidden, so a reused
                	// holder never keeps the previous row's values.
                	companyLogoView.setVisibility(View.GONE);
                    flightNumberTextView.setVisibility(View.GONE);
                    terminalTextView.setVisibility(View.GONE);
                }
                
                departureCity = c.getString(activity.requestCode8);
                final boolean isDepartureTextNotBlank = !AppUtils.isBlankString(departureCity);
                arrivalCity   = c.getString(activity.requestCode7);
                final boolean isArrivalTextNotBlank = !AppUtils.isBlankString(arrivalCity);
    
                if(isDepartureTextNotBlank && isArrivalTextNotBlank)
                {
                        // "Paris"/"paris" shows "Paris", and "Paris"/"Nice" shows "Paris - Nice".
                        // If one side is blank the other is shown alone, and if both are blank the
                        // view is hidden.
                        if(departureCity.equalsIgnoreCase(arrivalCity))
                        {
                                departureTextView.setText(departureCity);
                        }
                        else
                        {
                                departureTextView.setText(departureCity+" - "+arrivalCity);
                        }
                        
                        departureTextView.setVisibility(View.VISIBLE);
                }
                else if(isDepartureTextNotBlank)
                {
                        departureTextView.setText(departureCity);
                        departureTextView.setVisibility(View.VISIBLE);
                }
                else if(isArrivalTextNotBlank)
                {
                        departureTextView.setText(arrivalCity);
                        departureTextView.setVisibility(View.VISIBLE);
                }
                else 
                {
                        departureTextView.setText("");
                        departureTextView.setVisibility(View.GONE);
                }
    
                // When this column is 1, the date gets a trailing comma and the time is shown. The
                // same flag is required for the check-in and transfer banners.
                final boolean hasBegin = c.getInt(activity.requestCode14) == 1;
    
                departureTime = AppUtils2.shiftToTimezone(c.getLong(activity.requestCode2), true);
    
                // Reset on every bind and shown again only for a to-layover segment whose layover
                // column is positive.
                layoverTextView.setVisibility(View.GONE);
    
                if(info != null && info.toLayover)
                {
                        final int[] lengthInfo = new int[1];

                        lengthInfo[0] = c.getInt(activity.unusedIndexO);
                        if(lengthInfo[0] > 0)
                        {
                                layoverTextView.setText(activity.getString(R.string.STRING_layover, AppUtils2.formatDuration(activity.localDatabase.context,lengthInfo[0])));
                                layoverTextView.setVisibility(View.VISIBLE);
                        }
                }
    
                if(hasBegin)
                {
                        // The same departure time feeds both formatters: one for the date and one
                        // for the time.
                        dateTextView.setText(activity.localTimeFormat.format(departureTime)+",");
                        timeTextView.setVisibility(View.VISIBLE);
                        timeTextView.setText((activity.timeFormat.format(departureTime)));
                }
                else
                {
                        dateTextView.setText(activity.localTimeFormat.format(departureTime));
                        timeTextView.setVisibility(View.GONE);
                }
    
                iconTextView.setText(MtripUtils.getTransportIcon(c.getString(activity.requestCode9)));
                
                // Both banners and the transfer data are cleared before the checks below, so a
                // recycled holder cannot show the previous row's banner.
                bookAirportView.setVisibility(View.GONE);
                checkInView.setVisibility(View.GONE);
                transferInfo = null;
                checkInUrl = c.getString(activity.requestCode15);
               
                // The banners need info, a non-blank check-in URL, a time-zone region name and the
                // begin flag all at once.
                if(info != null && !AppUtils.isBlankString(checkInUrl) && 
                		   !AppUtils.isBlankString(info.timeZoneRegionName) && 
                                   hasBegin){
    
                    checkInTime = c.getLong(activity.requestCode17);
    
                    if(checkInTime< 1)
                    {
                            checkInTime = departureTime;
                    }
    
                    final long diffInSecond = FlightCheckingIntentService.remainingSeconds(checkInTime); 
    
                    // Integer division truncates. 89,999 s gives 24 h and shows the banner, 90,000
                    // s gives 25 h and hides it, and 3,599 s gives 0 h and hides it.
                    final long hours = diffInSecond/60/60;
    
                    if(hours > 0 && hours<=24)
                    {
                            //voyage is in the next 24 hours
                            if(c.getInt(activity.unusedIndexQ) != 1)
                            {
                                    // The check-in banner also needs the flag column read just
                                    // above to differ from 1 and this one to equal 1.
                                    if(c.getInt(activity.unusedIndexL) == 1){
                                            checkInView.setVisibility(View.VISIBLE);
                                    }
                            }
                    }
    
    
                    // The transfer banner needs at least 2,700 seconds (45 minutes) left before
                    // check-in, plus the two flag columns checked below.
                    if(diffInSecond/60 >= 45)
                    {
                            if(c.getInt(activity.unusedIndexP) != 1)
                            {
                                    if(c.getInt(activity.unusedIndexM) == 1){
                                    	// Parsed on each bind, since the holder may now show
                                    	// another voyage.
                                    	if(transferInfo == null){
                                    		// The transfer record comes from the cursor's
                                    		// "airport_transfer" item. A null result keeps the
                                    		// banner hidden.
                                    		transferInfo = activity.parseVoyageItem(c, "airport_transfer");
                                    	}
                                    	if(transferInfo != null){
                                    		airportTransferTextView.setText(transferInfo.username);
                                    		bookAirportView.setVisibility(View.VISIBLE);
                                    	}
                                    }
                            }
                    }
    
                }
        }
            
        @Override
        public final void onClick(final View v) {
        	if(v.getId() == R.id.removeBookAccoBanner){
        		// The scroll state is read on the UI thread before the background work, which
        		// stores it in settings ahead of reloadVoyage.
        		final int scrollState = activity.tripList.getScrollState();
        		new AsyncTask(){
        			protected Object doInBackground(Object[] params) {
        				try {
        					activity.getLocalDatabase().removeBookTransferBanner(voyageId);
        					activity.settings.setInt("KY_KEY_SCROLL_STATE_TRAVEL", scrollState);
        				} catch (Exception e) {
        					AppUtils.logException(e, false);
        				}
        				return null;
        			};
        			
        			protected void onPostExecute(Object result) {
        				super.onPostExecute((Void)result);
        				if(!activity.isFinishing()){
        					activity.reloadVoyage();
        				}
        			};
        			
        		}.execute();
        	}else if(v.getId() == R.id.removeCheckingBanner){
        		final int scrollState = activity.tripList.getScrollState();
        		new AsyncTask(){
        			protected Object doInBackground(Object[] params) {
        				try {
        					// Same flow as the transfer banner above, but it removes the check-in
        					// banner for this voyage id.
        					activity.getLocalDatabase().removeCheckInBanner(voyageId);
        					activity.settings.setInt("KY_KEY_SCROLL_STATE_TRAVEL", scrollState);
        				} catch (Exception e) {
        					AppUtils.logException(e, false);
        				}
        				return null;
        			};
        			
        			protected void onPostExecute(Object result) {
        				super.onPostExecute((Void)result);
        				if(!activity.isFinishing()){
        					activity.reloadVoyage();
        				}
        			};
        			
        		}.execute();
        	}else if(v.getId() == R.id.bookYourAirportLL){
        		// Needs the transfer data from the last bind, with a non-blank link in its
        		// password field.
        		if(transferInfo != null && !AppUtils.isBlankString(transferInfo.password)){
    				new AsyncTask(){
    					protected Object doInBackground(Object[] params) {
    						String publicUrl = "";
    						try {
    							//apply tracking parameter
    							final String countryCode = activity.settings.locale.getLanguage();
    							publicUrl = MtripUtils.applyAffiliateParamsToLink(transferInfo, countryCode, guideName, AppPreferences.getCachedTrip(activity.getLocalDatabase()));
    						} catch (Exception e) {
    							AppUtils.logException(e, false);
    							// If building the tracked link fails, the raw link is used
    							// instead.
    							publicUrl = transferInfo != null ? transferInfo.password : "";
    						}
    						return publicUrl;
    					};
    					
    					protected void onPostExecute(Object result) {
    						final String publicUrl = (String)result;
    						super.onPostExecute(publicUrl);
    						// transferInfo is checked again because a later bind can clear it
    						// while the task runs.
    						if(!activity.isFinishing() && !AppUtils.isBlankString(publicUrl) && transferInfo != null){
    							//open the link in the internal web view
    							GuideNavigator.getInstance().openInternalWebView(activity, false, transferInfo.username, publicUrl);	
    							}
    					};
    				}.execute();
        		}
        		
        	}else if(v.getId() == R.id.checkInLL){
        		//open checkin page
    			if(!AppUtils.isBlankString(checkInUrl)){
    				// Opens the check-in URL through the booking screen, with -1 and an empty
    				// string as the other arguments.
    				GuideNavigator.getInstance().openBooking(-1, activity, "", checkInUrl);
    			}
        	}else{
        		//open in detail voyage dialog
        		new AsyncTask(){
        			protected Object doInBackground(Object[] params) {
        				String data = null;
        				try {
        					// A blank key loads details by id. Otherwise details are loaded by
        					// key.
        					if(AppUtils.isBlankString(voyageKey)){
        						data = activity.getLocalDatabase().getEnglishHotelDescription(voyageId);
        					}else{
        						data = activity.getLocalDatabase().getVoyageDetailsByKey(voyageKey);
        					}
        				} catch (Exception e) {
        					AppUtils.logException(e, false);
        				}
        				return data;
        			};
        			
        			protected void onPostExecute(Object result) {
        				final String data = (String)result;
        				super.onPostExecute(data);
        				// The detail dialog opens only for non-blank data, so lookup failures and
        				// empty rows show nothing.
        				if(!activity.isFinishing() && !AppUtils.isBlankString(data)){
        					VoyageDetailDialog.showDialog(activity.getSupportFragmentManager(), data);
        				}
        			};
        		}.execute();
        	}
        }
    }
