/*
 * Holds two display settings with no setters: an enum for the ride sharing destination field and a
 * flag for the insurance field.
 */
package com.zendavio.iwla.entities;

import com.zendavio.iwla.enums.RidesharingDestinationFieldBehaviour;

import java.io.Serializable;

/**
 * Which optional booking fields are shown.
 */
public class ReservationDetails implements Serializable {

	private static final long serialVersionUID = 562514738807491893L;

	private RidesharingDestinationFieldBehaviour ridesharingDestinationFieldBehaviour;
	/**
	 * A primitive, so it reads false whenever it was never set.
	 */
	private boolean insuranceFieldVisible;

	public RidesharingDestinationFieldBehaviour getRidesharingDestinationFieldBehaviour() {
		return ridesharingDestinationFieldBehaviour;
	}

	public boolean isInsuranceFieldVisible() {
		return insuranceFieldVisible;
	}

}
