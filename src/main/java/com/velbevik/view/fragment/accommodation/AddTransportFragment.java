/*
 * Form for creating or editing one transport item (car, train, bus and so on), judged by the
 * parsed "KY_DATA" JSON and the delete and prefill logic. The departure and arrival fields get
 * suggestions from the Places Geo Data API. Picking a suggestion fetches that place by id, and a
 * callback copies its address and stores its LatLng in the field's tag. refreshEnabled reads the
 * text, tags, switch and dates and turns the host's validate button on or off. onViewCreated binds
 * the views before onActivityCreated attaches the adapters and starts a background prefill.
 * SaveTransportTask reads these package-private fields directly when saving.
 */
package com.velbevik.view.fragment.accommodation;

import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.velbevik.model.Trip;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.TravelHelper;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.EditTextAutoCompleteTVMtrip;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.component.TextChangeListener;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.component.police.ActionTask;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.BaseMtripFragment;
import com.velbevik.view.fragment.dialog.DateSelectListener;
import com.velbevik.view.fragment.flight.FlightFormHost;
import com.reor_global.barbados.guide.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddTransportFragment extends BaseMtripFragment implements AdapterView.OnItemClickListener, GoogleApiClient.OnConnectionFailedListener, DateSelectListener {

	/**
	 * Built in onActivityCreated and auto-managed on the host activity. onDestroy stops that
	 * management before dropping the reference.
	 */
	protected GoogleApiClient apiClient;

	private WaitingButton deleteButton;

	EditTextMtrip confirmationNumber;

	EditTextMtrip departureAddress;

	EditTextMtrip arrivalAddress;

	EditTextAutoCompleteTVMtrip departurePlace;

	EditTextAutoCompleteTVMtrip arrivalPlace;

	TowDateFragment dateFragment;

	View coordinatorLayout;

	public Trip trip;

	Geocoder geocoder;

	/**
	 * Supply the autocomplete predictions that the item-click listeners look up by position. They
	 * are null until onActivityCreated and again after onDestroy, so those listeners check for
	 * null first.
	 */
	PlaceAutocompleteAdapter departureAdapter, arrivalAdapter;

	SwitchButton sameAsPickedUp;

	/**
	 * Read from the arguments in onCreate and compared case-insensitively with "car", "Private
	 * car", "train" and "bus". That choice decides the labels, which views are visible, the
	 * validation rules and the JSON keys used on load and save.
	 */
	String transportType;

	/**
	 * On success, copies the first place's address into departureAddress when it is non-empty. It
	 * also stores the place's LatLng as the field's tag, which refreshEnabled and
	 * SaveTransportTask treat as proof that a real place was chosen. The buffer is released on
	 * every path.
	 */
	ResultCallback<PlaceBuffer> departurePlaceCallback = new ResultCallback<PlaceBuffer>() {
		@Override
		public void onResult (@NonNull PlaceBuffer places) {
			// The lookup is asynchronous, so its result can arrive after the views have been torn
			// down.
			if (isFragmentGone() || !places.getStatus().isSuccess()) {
				places.release();
				return;
			}

			final Place place = places.get(0);

			CharSequence attributions = place.getAddress();
			if (!AppUtils.isEmptyText(attributions)) {
				departureAddress.setText(attributions.toString());
			}
			departurePlace.setTag(place.getLatLng());
			refreshEnabled();

			places.release();
		}
	};

	/**
	 * Mirror of departurePlaceCallback for the arrival field and arrivalAddress.
	 */
	ResultCallback<PlaceBuffer> arrivalPlaceCallback = new ResultCallback<PlaceBuffer>() {
		@Override
		public void onResult (@NonNull PlaceBuffer places) {
			if (isFragmentGone() || !places.getStatus().isSuccess()) {
				places.release();
				return;
			}

			final Place place = places.get(0);

			CharSequence attributions = place.getAddress();
			if (!AppUtils.isEmptyText(attributions)) {
				arrivalAddress.setText(attributions.toString());
			}
			arrivalPlace.setTag(place.getLatLng());
			refreshEnabled();

			places.release();
		}
	};

	@Override
	public void onDestroy () {
		super.onDestroy();
		trip = null;
		departureAdapter = null;
		arrivalAdapter = null;
		coordinatorLayout = null;
		if (apiClient != null) {
			// The activity holds auto-managed clients by id (0 here). Stopping management here
			// lets a later instance of this fragment register its own client on the same activity.
			apiClient.stopAutoManage(getActivity());
			apiClient = null;
		}
		arrivalAddress = null;
		departureAddress = null;
		confirmationNumber = null;
		geocoder = null;
		deleteButton = null;
		dateFragment = null;
		departurePlace = null;
		departurePlaceCallback = null;
		sameAsPickedUp = null;
		transportType = null;
	}

	@Override
	public void onCreate (@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be set by whoever creates the fragment. A missing key leaves
		// transportType null, which matches none of the type checks.
		transportType = getArguments().getString("NETWORK_3G_PING_SPEED_ID");
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_a_car_fragment, container, false);
	}

	/**
	 * Example: for "train" with departure text "Central Station" and a tag set, the form enables
	 * with an empty arrival, because non-car types pass the arrival part outright. For "car" with
	 * the switch off and a blank arrival, it disables. sameAsPickedUp is only read for car types,
	 * since the first disjunct short-circuits for the others.
	 */
	final void refreshEnabled () {
		//needs a departure place, an arrival place for cars unless it is the same as the pick-up, and a start date
		if (!AppUtils.isBlankString(departurePlace.getInputText().toString()) && departurePlace.getTag() != null && (!"car".equalsIgnoreCase(transportType) && !"Private car".equalsIgnoreCase(transportType) || (!AppUtils.isBlankString(arrivalPlace.getInputText().toString()) && arrivalPlace.getTag() != null) || sameAsPickedUp.isChecked())
				&& (dateFragment == null || dateFragment.getStartMillis() >= 2l)) {
			setParentEnabled(true);
		} else {
			setParentEnabled(false);
		}
	}

	/**
	 * Asks the parent fragment first, then the activity. If neither implements FlightFormHost, the
	 * call does nothing.
	 */
	private void setParentEnabled (boolean isEnabled) {
		if (getParentFragment() instanceof FlightFormHost) {
			((FlightFormHost) getParentFragment()).setValidateEnabled(isEnabled);
		} else if (getActivity() instanceof FlightFormHost) {
			((FlightFormHost) getActivity()).setValidateEnabled(isEnabled);
		}
	}

	@Override
	public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The date picker is a child fragment declared in the inflated layout, so it exists by the
		// time the view is created.
		dateFragment = (TowDateFragment) getChildFragmentManager().findFragmentById(R.id.dateFragment);
		arrivalAddress = (EditTextMtrip) view.findViewById(R.id.addressArrETM);
		departureAddress = (EditTextMtrip) view.findViewById(R.id.addressDepETM);
		confirmationNumber = (EditTextMtrip) view.findViewById(R.id.confirmationNumberETM);
		departurePlace = (EditTextAutoCompleteTVMtrip) view.findViewById(R.id.carRentalDep);
		arrivalPlace = (EditTextAutoCompleteTVMtrip) view.findViewById(R.id.carRentalArrTV);
		coordinatorLayout = view.findViewById(R.id.myCoordinatorLayout);
		// Turns the clicked prediction into a place id and fetches full details. The fields are
		// filled later, by departurePlaceCallback.
		departurePlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				if (departureAdapter != null) {
					final String placeId = departureAdapter.getPrediction(position).getPlaceId();
					final PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(apiClient, placeId);
					placeResult.setResultCallback(departurePlaceCallback);
				}
			}
		});
		arrivalPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				if (arrivalAdapter != null) {
					final String placeId = arrivalAdapter.getPrediction(position).getPlaceId();
					final PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(apiClient, placeId);
					placeResult.setResultCallback(arrivalPlaceCallback);
				}
			}
		});
		// Clearing drops both the coordinates and the address, so the field counts as unselected
		// again.
		departurePlace.setClearClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				departurePlace.setTag(null);
				departureAddress.clearText();
				refreshEnabled();
			}
		});
		// The tag is dropped only when the text becomes empty. Editing to other non-empty text
		// keeps the previous coordinates.
		departurePlace.setChangeListener(new TextChangeListener() {
			@Override
			public void afterTextChanged (Editable s) {
				if (AppUtils.isEmptyText(s)) {
					departurePlace.setTag(null);
				}
				refreshEnabled();
			}
		});
		arrivalPlace.setClearClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				arrivalPlace.setTag(null);
				arrivalAddress.clearText();
				refreshEnabled();
			}
		});
		arrivalPlace.setChangeListener(new TextChangeListener() {
			@Override
			public void afterTextChanged (Editable s) {
				if (AppUtils.isEmptyText(s)) {
					arrivalPlace.setTag(null);
				}
				refreshEnabled();
			}
		});
		final View arrivalContainer = view.findViewById(R.id.arrivalContainerLL);
		// Train and bus use the transport-number label; every other type uses the reservation
		// label.
		if ("train".equalsIgnoreCase(transportType) || "bus".equalsIgnoreCase(transportType)) {
			confirmationNumber.setLabel(getString(R.string.Transport__));
		} else {
			confirmationNumber.setLabel(getString(R.string.Reservation__));
		}
		// Car types rename the sections to pick-up and drop-off and start with the arrival section
		// hidden. A checked switch keeps it hidden, and an unchecked one shows it.
		if ("car".equalsIgnoreCase(transportType) || "Private car".equalsIgnoreCase(transportType)) {
			((TextView) view.findViewById(R.id.departureTitleTV)).setText(R.string.Pick_up);
			((TextView) view.findViewById(R.id.arrivalTitleTV)).setText(R.string.Drop_off);
			arrivalContainer.setVisibility(View.GONE);
			sameAsPickedUp = (SwitchButton) view.findViewById(R.id.sameAsPickedUpSB);
			sameAsPickedUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
					arrivalContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				}
			});
			// The whole row toggles the switch, not just the switch itself.
			view.findViewById(R.id.sameAsPickUpLL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					sameAsPickedUp.setChecked(!sameAsPickedUp.isChecked());
				}
			});
		} else {
			// For non-car types the switch row is hidden and sameAsPickedUp stays null. The
			// prefill and SaveTransportTask both check for that null.
			view.findViewById(R.id.sameAsPickUpLL).setVisibility(View.GONE);
			arrivalContainer.setVisibility(View.VISIBLE);
		}
		deleteButton = (WaitingButton) view.findViewById(R.id.waitingDeleteBtn);
		deleteButton.setVisibility(View.GONE);
		// canExecute always returns true, so pressing the button starts the background deletion
		// straight away.
		deleteButton.setActionTask(new ActionTask() {

			@Override
			public final void onPreExecute () {
			}

			@Override
			public Object doInBackground () {
				return deleteItem();
			}

			@Override
			public final boolean canExecute () {
				return true;
			}

			// Deletes the item described by the KY_DATA JSON using its "id" (0 if absent), then
			// reloads the voyage. Returns true only when the server call gives a non-null
			// response. Blank KY_DATA or any exception yields false, never null, so the unboxing
			// in onPostExecute holds.
			private Boolean deleteItem () {
				boolean success = false;
				try {
					String itemJson = getArguments().getString("KY_DATA");
					//check if data exist
					if (!AppUtils.isBlankString(itemJson)) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(itemJson);
							final int currentUserId = getTripDao().getMainVoyageId();
							final Object response = AuthService.deleteTransport(getAppContext(), currentUserId, jsonObject.optInt("id"));
							if (response != null) {
								final AuthService authService = new AuthService(getAppContext(), getSettings());
								// Reloads the voyage after a successful delete so the locally held
								// trip data reflects the removal.
								TravelHelper.fetchVoyage(currentUserId, (AbstractMtripActivity) getActivity(), authService);
								success = true;
							}
						} catch (Exception e) {
							success = false;
							AppUtils.logException(e, false);
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
					success = false;
				}
				return success;
			}

			@Override
			public final boolean onPostExecute (Object result) {
				boolean success = (Boolean) result;
				// Once detached, it shows nothing and reports false.
				if (!isFragmentDetached()) {
					if (success) {
						MtripUtils.showStartToast(getActivity(), getString(R.string.The_accommodation_has_been_deleted));
						// Notifies an AddItemsCallback (activity first, then parent) and closes
						// the FlightFormHost dialog (parent first, then activity).
						if (getActivity() instanceof AddItemsCallback) {
							((AddItemsCallback) getActivity()).onAddFinished();
						} else if (getParentFragment() instanceof AddItemsCallback) {
							((AddItemsCallback) getParentFragment()).onAddFinished();
						}
						if (getParentFragment() instanceof FlightFormHost) {
							((FlightFormHost) getParentFragment()).closeDialog();
						} else if (getActivity() instanceof FlightFormHost) {
							((FlightFormHost) getActivity()).closeDialog();
						}
					} else {
						((AbstractMtripActivity) getActivity()).showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
					}
				} else {
					success = false;
				}
				return success;
			}
		});
		// Only a fragment visible to the user pushes its state, so a hidden one does not override
		// the host's validate button.
		if (getUserVisibleHint()) {
			refreshEnabled();
		}
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Used later by SaveTransportTask to reverse-geocode a city from the chosen coordinates.
		geocoder = new Geocoder(getActivity(), Locale.getDefault());
		// Construct a GoogleApiClient for the {@link Places#GEO_DATA_API} using AutoManage
		// functionality, which automatically sets up the API client to handle Activity lifecycle
		// events. If your activity does not extend FragmentActivity, make sure to call connect()
		// and disconnect() explicitly.
		apiClient = new GoogleApiClient.Builder(getAppContext())
				.enableAutoManage(getActivity(), 0, this)
				.addApi(Places.GEO_DATA_API)
				.build();

		// Set up the adapters that retrieve suggestions from the Places Geo Data API.
		departureAdapter = new PlaceAutocompleteAdapter(getAppContext(), apiClient, new AutocompleteFilter.Builder()
				.setTypeFilter(AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT)
				.build());
		// Attached here rather than in onViewCreated because the adapters need apiClient, which
		// only exists from this point.
		departurePlace.setAdapter(departureAdapter);
		arrivalAdapter = new PlaceAutocompleteAdapter(getAppContext(), apiClient, new AutocompleteFilter.Builder()
				.setTypeFilter(AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT)
				.build());
		arrivalPlace.setAdapter(arrivalAdapter);
		// Lets the host update its validate button label now that the form is ready.
		if (getParentFragment() instanceof FlightFormHost) {
			((FlightFormHost) getParentFragment()).refreshValidateLabel();
		} else if (getActivity() instanceof FlightFormHost) {
			((FlightFormHost) getActivity()).refreshValidateLabel();
		}
		// Loads prefill data off the main thread. Element [0] is a Date pair of start and end, and
		// [1] is the item JSON when editing. The fallback array has only the default dates in [0].
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected Object[] doInBackground (Void... params) {
				return loadPrefillData();
			}

			@Override
			protected void onPostExecute (Object[] result) {
				super.onPostExecute(result);
				if (!isFragmentDetached()) {
					if (result != null) {
						// The length checks cover the fallback array, which has no JSON element.
						if (result.length > 0) {
							Date[] datas = (Date[]) result[0];
							if (datas != null) {
								// Index 0 is the start date and index 1 the end date, matching the
								// order loadPrefillData builds them in.
								dateFragment.setDates(datas[0].getTime(), datas[1].getTime(), getAppContext());
							}
						}
						if (result.length > 1) {
							JSONObject json = (JSONObject) result[1];
							if (json != null) {
								// The place name is stored under "departure_airport", the same key
								// SaveTransportTask writes.
								departurePlace.setText(AppUtils2.defaultIfEmpty(json.optString("departure_airport"), ""));
								if (json.has("departure_lat") && json.has("departure_lng")) {
									departurePlace.setTag(new LatLng(json.optDouble("departure_lat"), json.optDouble("departure_lng")));
								}
								// Train and bus keep their reference in "transport_number". Other
								// types read it from user_infos.reservation_reference and blank it
								// when that is absent.
								if ("train".equalsIgnoreCase(transportType) || "bus".equalsIgnoreCase(transportType)) {
									confirmationNumber.setText(AppUtils2.defaultIfEmpty(json.optString("transport_number"), ""));
								} else if (json.has("user_infos")) {
									JSONObject userInfos = json.optJSONObject("user_infos");
									if (userInfos != null && userInfos.has("reservation_reference")) {
										confirmationNumber.setText(AppUtils2.defaultIfEmpty(userInfos.optString("reservation_reference"), ""));
									} else {
										confirmationNumber.setText("");
									}
								}
								arrivalAddress.setText(AppUtils2.defaultIfEmpty(json.optString("arrival_address"), ""));
								departureAddress.setText(AppUtils2.defaultIfEmpty(json.optString("departure_address"), ""));
								arrivalPlace.setText(AppUtils2.defaultIfEmpty(json.optString("arrival_airport"), ""));
								if (json.has("arrival_lat") && json.has("arrival_lng")) {
									arrivalPlace.setTag(new LatLng(json.optDouble("arrival_lat"), json.optDouble("arrival_lng")));
								}
								// the switch only exists for cars
								if (sameAsPickedUp != null) {
									// Checked only when both arrival keys exist and both match
									// departure case-insensitively. For example, "Central Station"
									// with the same address on both sides ticks the switch, which
									// hides the arrival section.
									sameAsPickedUp.setChecked(json.has("arrival_address") && json.has("arrival_airport")
											&& json.optString("arrival_address").equalsIgnoreCase(json.optString("departure_address"))
											&& json.optString("arrival_airport").equalsIgnoreCase(json.optString("departure_airport")));
								}

							}
						}
					}
					// Runs even when the prefill produced nothing, so the host button reflects the
					// current state.
					refreshEnabled();
				}
			}

			// If "departure" or "arrival" is missing, optString gives "" and parse throws, so the
			// item's dates fall back to getTripDao().getDefaultGuideName().updatedDates. If that
			// lookup also throws, the result is null and no fields are prefilled.
			private Object[] loadPrefillData () {
				Object[] result = null;
				try {
					String itemJson = getArguments().getString("KY_DATA");
					//check if data exist
					if (!AppUtils.isBlankString(itemJson)) {
						JSONObject jsonObject;
						try {
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							jsonObject = new JSONObject(itemJson);
							Date[] data = new Date[] { format.parse(jsonObject.optString("departure")), format.parse(jsonObject.optString("arrival")) };
							result = new Object[] { data, jsonObject };
						} catch (Exception e) {
							result = null;
							AppUtils.logException(e, false);
						}
					}
					if (result == null) {
						result = new Object[] { getTripDao().getDefaultGuideName().updatedDates };
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				return result;
			}
		}
				.execute();
	}

	/**
	 * Any date change re-evaluates whether the form can be validated.
	 */
	@Override
	public final void onDateSelected (long time, boolean isRoundTrip) {
		refreshEnabled();
	}

	/**
	 * Connection failures are not reported to the user.
	 */
	@Override
	public void onConnectionFailed (@NonNull ConnectionResult connectionResult) {
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		if (!isFragmentDetached()) {
			refreshEnabled();
		}
	}

	/**
	 * Public entry point for the host to re-run the enablement check.
	 */
	public final void refresh () {
		refreshEnabled();
	}
}
