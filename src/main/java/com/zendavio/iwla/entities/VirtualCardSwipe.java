/*
 * Immutable pair of a reservation id and the action a virtual card swipe should trigger for that
 * reservation.
 */
package com.zendavio.iwla.entities;

import com.zendavio.iwla.enums.VscAction;

public class VirtualCardSwipe {
	private int reservationId;
	private VscAction vscAction;
	
	public VirtualCardSwipe(int reservationId, VscAction vscAction){
		this.reservationId = reservationId;
		this.vscAction = vscAction;
	}

	public int getReservationId() {
		return reservationId;
	}

	public VscAction getVscAction() {
		return vscAction;
	}
}
