/*
 * Sends a DELETE to "Reservations/<id>" for one reservation. The second constructor also sends a
 * callcenterComment URL parameter. Subclasses supply deliverResponse and
 * deliverError(RestResponse).
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.zendavio.iwla.tools.Tools;

public abstract class DeleteReservation extends GsonRequest<String> {

	public DeleteReservation(int reservationId, Response.ErrorListener listener) {
		super(Method.DELETE, "Reservations/" + reservationId, String.class, listener);
	}

	public DeleteReservation(int reservationId, String callcenterComment, Response.ErrorListener listener) {
		super(Method.DELETE, "Reservations/" + reservationId, String.class, listener,
				Tools.newParam("callcenterComment", callcenterComment));
	}

}
