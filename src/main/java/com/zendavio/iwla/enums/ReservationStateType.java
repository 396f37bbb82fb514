/*
 * Reservation states: unknown, new, changed or cancelled.
 */
package com.zendavio.iwla.enums;

public enum ReservationStateType {
	Unknown,
	New,
	Changed,
	Cancelled
}
