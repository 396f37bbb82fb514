/*
 * Serializable holder of two booking timing settings in minutes, both read-only through getters.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

public class ReservationParameter implements Serializable {

	private static final long serialVersionUID = -1354274873781124370L;

	/**
	 * Times are multiples of this; it divides 60.
	 */
	private int minutesPerUnit;

	/**
	 * How long a free-floating booking holds the car.
	 */
	private int handsOnTimeInMinutes;

	/**
	 * E.g. a value of 15 gives 60 / 15 = 4 bookable units per hour.
	 */
	public int getMinutesPerUnit() {
		return minutesPerUnit;
	}

	public int getHandsOnTimeInMinutes() {
		return handsOnTimeInMinutes;
	}

}
