/*
 * Offers three ways to pass on one trip leg, stored as a JSON string in the arguments: an HTML
 * email, a plain-text message and a calendar event. Each tap parses the JSON again.
 * buildFlightText renders the same itinerary either as HTML with bold fields or as plain text with
 * newlines, and the email, message and calendar branches all reuse it. Subjects and event titles
 * change wording on whether transport_type is Plane, ignoring case. Parse and intent failures are
 * logged rather than thrown.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class FlightDetailsDialog extends ConfirmDialog {
	
	/**
	 * Replaces any dialog under this tag; mess is the leg's JSON text and is read back on each
	 * tap.
	 */
	public static void showDetails(FragmentManager fragmentManager, String mess) {
		removeExistingDialog(fragmentManager, FlightDetailsDialog.class.toString());
		
		FlightDetailsDialog f = new FlightDetailsDialog();
		Bundle args = new Bundle();
		args.putInt("facebook-session", -111);
		args.putString("mess", mess);
		f.setArguments(args);
		f.show(fragmentManager, FlightDetailsDialog.class.toString());
	}
	
	/**
	 * Wraps s in strong tags for HTML output and returns it unchanged for plain text, so LIMA
	 * becomes <strong>LIMA</strong> only when asPlainText is false.
	 */
	private static String wrapBold(String s, boolean asPlainText) {
		
		if (!asPlainText) {
			s = "<strong>" + s + "</strong>";
		}
		
		return s;
	}

    @Override
    protected final AlertDialog createAlertDialog() {
        // build alert dialog and its buttons
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        adb.setItems(
                new CharSequence[] {
                        getString(R.string.Email),
                        getString(R.string.Message),
                        getString(R.string.Add_to_calendar) },
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        
                        try {
                        	// Parsed again on every tap; if the JSON is malformed, the outer catch
                        	// logs it and no intent is started.
                        	JSONObject json = new JSONObject(getArguments().getString("mess"));
                        	String transportType = json.optString("transport_type");
                        	
                        	switch (which) {
                        		case 0: //Email
		                        	Intent i = new Intent(Intent.ACTION_SEND);
		                	        i.setType("text/html");
		                  
			                        // The greeting and body are HTML and are converted with
			                        // AppUtils.fromHtml before going into EXTRA_TEXT.
			                        String msg = getString(R.string.Hello) + ",<br><br>" +
			                        					getString(R.string.Please_find_below_my_flight_details_to) + " " +
			                        					AppUtils2.capitalize(json.optString("departure_city"));
			                        
			                        msg += "<br><br>" + buildFlightText(json, false);
			                        
			                        i.putExtra(Intent.EXTRA_TEXT, AppUtils.fromHtml(msg));
			                        
			                        // Plane, in any letter case, gets the flight subject; every
			                        // other transport type gets the transportation wording.
			                        if ("Plane".equalsIgnoreCase(transportType)) {
			                        	i.putExtra(Intent.EXTRA_SUBJECT, 
				                			 getString(R.string.Flight_to) + " " + json.optString("departure_city") + ": " + json.optString("transport_number"));
			                        } else {
			                        	i.putExtra(Intent.EXTRA_SUBJECT, 
				                			 getString(R.string.Transportation_to) + " " + json.optString("departure_city") + ": " + json.optString("transport_number"));
			                        }
			                        
			                         
			                         ((AbstractMtripActivity)getActivity()).startActivityForResult(i, 90);
			                         break;
			                         
                        		case 1: //Message
                        			// The plain-text rendering has no strong tags, and its line
                        			// breaks are newlines.
                        			i = new Intent(Intent.ACTION_SEND);
                        			i.setType("text/plain");

			                        
			                        i.putExtra(Intent.EXTRA_TEXT, buildFlightText(json, true));
			
			                        startActivity(i);
			                        dismiss();
			
			                         break;
			                         
                        		case 2: //Add to calendar
                        			 // ACTION_EDIT on Events.CONTENT_URI, which is set further
                        			 // down, opens the calendar's event editor filled in from
                        			 // these extras.
                        			 i = new Intent(Intent.ACTION_EDIT);
			                        
			                         String departure = json.optString("departure");
			                         String arrival  = json.optString("arrival");
			                         // Timestamps carry no zone in this pattern, so they are
			                         // parsed in the device's default time zone.
			                         SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			             
			                         
			                        
			                         // The begin time and start zone are set only for a non-blank
			                         // departure; a parse error is logged and the event opens
			                         // without them.
			                         if (!AppUtils.isBlankString(departure)) {
				                         try {
				                        	 Date etaDate = serverFormat.parse(departure);
		
				                        	 long millies = etaDate.getTime();
				                        	 if (millies > 1) {
				                        		 i.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, millies);	 
				                        	 }
				                        	 JSONObject airport = json.optJSONObject("transport_departure_airport");
				                        	 
				                        	 if (airport != null) {
				                        		 // The start zone comes from the departure airport
				                        		 // object, and only when that object exists and the
				                        		 // value is not blank.
				                        		 String tz = airport.optString("time_zone_region_name");
				                        		 if (!AppUtils.isBlankString(tz)) {
				                        			 i.putExtra(CalendarContract.Events.EVENT_TIMEZONE, tz);
				                        		 }
				                        	 }
				                         } catch (Exception e) {
				                        	 AppUtils.logException(e, false);
				                         }	 
			                        }
                         
		                         // Arrival is parsed even when blank; the parse then fails, the
		                         // error is logged and the event gets no end time.
		                         try {
		                        	 Date etaDate = serverFormat.parse(arrival);
                        	 
		                        	 long millies = etaDate.getTime();
		                        	 if (millies > 1) {
		                        		 i.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, millies);	 
		                        	 }
		                        	 
		                        	 JSONObject airport = json.optJSONObject("transport_arrival_airport");
		                        	 
		                        	 if (airport != null) {
				                		 String tz = airport.optString("time_zone_region_name");
				                		 if (!AppUtils.isBlankString(tz)) {
				                			 i.putExtra(CalendarContract.Events.EVENT_END_TIMEZONE, tz);
				                		 }
				                	 }
		                         } catch (Exception e) {
		                        	 AppUtils.logException(e, false);
		                         }
		                         
		                         if ("Plane".equalsIgnoreCase(transportType)) {
		                        	 i.putExtra(CalendarContract.Events.TITLE, 
		                        			 getString(R.string.Flight_to) + " " + json.optString("departure_city") + ": " + json.optString("transport_number"));
		                         } else {
		                        	 i.putExtra(CalendarContract.Events.TITLE, 
		                        			 getString(R.string.Transportation_to) + " " + json.optString("departure_city") + ": " + json.optString("transport_number"));
		                         }
		                            
		                         // The location is the departure airport name, and the event is
		                         // marked busy.
		                         i.setData(CalendarContract.Events.CONTENT_URI)
		                          .putExtra(CalendarContract.Events.DESCRIPTION, buildFlightText(json, true))
		                          .putExtra(CalendarContract.Events.EVENT_LOCATION, json.optString("departure_airport"))
		                          .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
		             
		                        startActivity(i);
		                        
		                        dismiss();
		
		                         break;
		                         
                        		// An index beyond the three items just closes the dialog.
                        		default: dismiss();
                        	}
                        } catch (Exception e) {
                        	AppUtils.logException(e, false);
                        }
                    }
                });

        adb.setMessage(getArguments().getString("KY_TEXT"));

        final AlertDialog dialog = adb.create();
        // Button colours are applied in onShow because the dialog's buttons exist only once it is
        // shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public final void onShow(DialogInterface arg0) {
                applyButtonColors(dialog);
            }
        });
        return dialog;
    }
    
    /**
     * Builds the itinerary: airline and number, then a From block and a To block, each with the
     * city in upper case, an optional airport, terminal and gate, and the local date and time,
     * followed by a footer. Missing keys read as empty strings through optString. HTML breaks are
     * used throughout and become newlines at the end in plain-text mode.
     */
    private String buildFlightText(JSONObject json, boolean asPlainText) {
    	String transportType = json.optString("transport_type");
    	String msg;
    	String line_break = "<br>";
		String paragraph_break = "<br><br>";
		
    	// With the airline missing, this line starts with a space, since optString returns an
    	// empty string.
    	msg = json.optString("airline_company") + " " + json.optString("transport_number");
		msg += line_break +
			    	getString(R.string.From) + " " + wrapBold(json.optString("departure_city").toUpperCase(), asPlainText);

		// When the airport is blank this line is skipped, and terminal and gate attach to the From
		// line instead.
		String departure_airport = json.optString("departure_airport");
		if (!AppUtils.isBlankString(departure_airport)) {
			msg+=line_break + departure_airport;
		}		
		
		String t = json.optString("departure_terminal");
		// The terminal wording depends on the transport type and is shared by both terminal lines.
		String terminalPrefix = MtripUtils.getTerminalSuffix(transportType, getActivity().getApplicationContext());
		if (!AppUtils.isBlankString(t)) {
			// Terminal and gate are appended to the airport line: airport + " - " + terminalPrefix + terminal +
			// " - Gate " + gate.
			msg+=" - " + terminalPrefix + t;
		}		
		
		t = json.optString("estimated_departure_gate");
		if (!AppUtils.isBlankString(t)) {
			msg+=" - " + getString(R.string.Gate) + " " + t;
		}	
		
		String departure = json.optString("departure");
		String arrival  = json.optString("arrival");
		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		
		// LONG date and SHORT time use the device locale and are joined by the localised at word.
		java.text.DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);																
		java.text.DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);		
		if (!AppUtils.isBlankString(departure)) {
	        try {
	       	 Date etaDate = serverFormat.parse(departure);
	       	 long millies = etaDate.getTime();
	       	 if (millies > 1) {
	       		msg += line_break + wrapBold(df.format(millies), asPlainText) + 
	 					 " " + getString(R.string.at) + " " +
						 wrapBold(tf.format(millies), asPlainText);      	    
	       	 }
	        } catch (Exception e) {
	       	 AppUtils.logException(e, false);
	        }
		 }
		
		// A blank line separates the departure and arrival blocks.
		msg += paragraph_break + getString(R.string.To) + " " +
					wrapBold(json.optString("arrival_city").toUpperCase(), asPlainText);
		String arrival_airport = json.optString("arrival_airport");
		if (!AppUtils.isBlankString(arrival_airport)) {
			msg+=line_break + arrival_airport;
		}
		
		t = json.optString("arrival_terminal");
		if (!AppUtils.isBlankString(t)) {
			msg+=" - " + terminalPrefix + t;
		}		
		
		t = json.optString("estimated_arrival_gate");
		if (!AppUtils.isBlankString(t)) {
			msg+=" - " + getString(R.string.Gate) + " " + t;
		}		

		// Unlike departure, arrival is not checked for blank; a blank or bad value is logged and
		// its date line is left out.
		try {
				Date etaDate = serverFormat.parse(arrival);
				long millies = etaDate.getTime();
				if (millies > 1) {
				 msg += line_break + wrapBold(df.format(millies), asPlainText) +
						 " " + getString(R.string.at) + " " +
						 wrapBold(tf.format(millies), asPlainText);
				}
		 } catch (Exception e) {
			 AppUtils.logException(e, false);
		}
		
		// A sign-off and a web address are appended as a footer after a blank line.
		if (!AppUtils.isBlankString("Barbados")) {
			msg+=paragraph_break + getString(R.string.Sent_via) + " Barbados";
		}
		
		if (!AppUtils.isBlankString("http://www.island-guide.example")) {
			msg+=line_break + "http://www.island-guide.example";
		}
		
		if (asPlainText) {
			// Turns each <br> into a newline, so a paragraph break becomes an empty line; wrapBold
			// added no tags in this mode.
			msg = msg.replaceAll("<br>", "\n");
		}	
		
		return msg;
    }


}
