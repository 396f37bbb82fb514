/*
 * Lists extension amounts in minutes and, when one is picked, moves the reservation's end by that
 * many minutes through three chained requests. The requests are a change request, a fetch of
 * offers for the returned request id, and a put of the reservation data for the offer. The
 * reservation comes from the fragment arguments and the amounts from the runtime configuration.
 * The adapter remembers which row is loading. On a failure, or when the offer count is not exactly
 * one, that row's amount is passed to setMax and the loading row is cleared with -1. A successful
 * put is reported through the abstract onExtendSuccessful.
 */
package com.zendavio.inversbookingapp.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.adapter.ExtensionAdapter;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.PostReservationData;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.entities.ReservationOffer;
import com.zendavio.iwla.entities.ReservationRequest;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.requests.GetReservationOffers;
import com.zendavio.iwla.requests.PostReservationRequest;
import com.zendavio.iwla.requests.PutReservation;
import com.zendavio.iwla.session.VolleySingleton;

import org.holoeverywhere.widget.ListView;
import org.joda.time.DateTime;

/**
 * Dialog for changing a reservations end time.
 */
public abstract class ExtendDialogFragment extends StyledDialogFragment {

	/** Name of reservation that has to be provided to this dialog fragment. */
	public static final String RESERVATION = "reservation";

	/**
	 * Read from the arguments under RESERVATION, so that argument has to be set before the dialog
	 * is shown.
	 */
	private Reservation reservation;
	/**
	 * Holds the extension amounts in minutes and the position of the row whose request is running.
	 */
	private ExtensionAdapter adapter;

	@Override
	public View onCreateView(org.holoeverywhere.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.extend);

		reservation = (Reservation) getArguments().get(RESERVATION);

		adapter = new ExtensionAdapter(getActivity(), R.layout.simple_list_item_1);

		// Amounts arrive as strings and are parsed below; a non-numeric entry makes
		// Integer.parseInt throw a NumberFormatException.
		final String[] extensionValues = PrivateCache.getInstance().getRuntimeConfiguration()
				.getReservationConfiguration().getExtensionValues(getActivity());

		for (int i = 0; i < extensionValues.length; i++) {
			adapter.add(Integer.parseInt(extensionValues[i]));
		}

		ListView list = (ListView) view.findViewById(R.id.extend_listView);

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Integer minutes = adapter.getItem(position);
				// The row is marked before the request starts, so every failure handler can read
				// its amount through getActualLoading.
				adapter.setActualLoading(position);
				changeTime(minutes);
			}
		});

		setTitle(R.string.extend);

		return view;
	}

	public void changeTime(int minutes) {

		// Only the end moves; the start is kept. For example, an end of 12:00 with minutes = 30 gives
		// 12:30.
		DateTime newEnd = new DateTime(reservation.getUntil()).plusMinutes(minutes);
		// The start stays the reservation's own start; only the shifted end changes.
		ReservationRequest changeRequest = reservation.createChangeRequest(reservation.getFrom(), newEnd.toDate());

		PostReservationRequest prr = new PostReservationRequest(changeRequest, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			public void deliverRequestId(int requestId) {
				// Second step: fetch the offers for the request id returned by the server.
				callGetReservationOffers(requestId);
			}

			@Override
			public void deliverError(RestResponse error) {
				onError(error);
				// The failed amount is passed to setMax and the loading mark is cleared with -1.
				adapter.setMax(adapter.getItem(adapter.getActualLoading()));
				adapter.setActualLoading(-1);
			}
		};

		VolleySingleton.getInstance().addRequestToQueue(prr, getActivity());
	}

	protected void callGetReservationOffers(Integer requestId) {
		GetReservationOffers grr = new GetReservationOffers(requestId, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected void deliverResponse(ListResponse<ReservationOffer> response) {
				// Only exactly one offer leads to the put; zero or several offers end the chain
				// with the same adapter reset but without calling onError.
				if (response.getListData().size() == 1) {
					callPutReservations(response.getListData().get(0).getId());
				} else {
					adapter.setMax(adapter.getItem(adapter.getActualLoading()));
					adapter.setActualLoading(-1);
				}
			}

			@Override
			public void deliverError(RestResponse error) {
				onError(error);
				adapter.setMax(adapter.getItem(adapter.getActualLoading()));
				adapter.setActualLoading(-1);
			}
		};

		VolleySingleton.getInstance().addRequestToQueue(grr, getActivity());
	}

	protected void callPutReservations(int id) {
		// The reservation builds the data for the put from the offer id.
		PostReservationData prd = reservation.getPostReservationData(id);
		PutReservation pr = new PutReservation(prd, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {

			@Override
			protected void deliverResponse(String response) {
				onExtendSuccessful();
			}

			@Override
			public void deliverError(RestResponse error) {
				onError(error);
				adapter.setMax(adapter.getItem(adapter.getActualLoading()));
				adapter.setActualLoading(-1);
			}
		};

		VolleySingleton.getInstance().addRequestToQueue(pr, getActivity());
	}

	/**
	 * Invoked when the extension was successful.
	 */
	public abstract void onExtendSuccessful();
}
