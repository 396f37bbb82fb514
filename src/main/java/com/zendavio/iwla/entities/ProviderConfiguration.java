/*
 * Serializable provider settings: name, currency symbol, free-floating mode, reservation
 * parameters, custom field definitions, global string settings and reservation details.
 */
package com.zendavio.iwla.entities;

import com.zendavio.iwla.enums.FreeFloatingMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class ProviderConfiguration implements Serializable  {


	private static final long serialVersionUID = 4437459310745609936L;

	private String name;
	private String currencySymbol;
	private FreeFloatingMode freeFloatingMode;
	private ReservationParameter reservationParameter;
	private ArrayList<CustomField> customFields;
	private Map<String, String> globalSettings;
	private ReservationDetails reservationDetails;


	public ProviderConfiguration() {
	};

	public String getName() {
		return name;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public FreeFloatingMode getFreeFloatingMode() {
		return freeFloatingMode;
	}

	public ReservationParameter getReservationParameter() {
		return reservationParameter;
	}

	public ArrayList<CustomField> getCustomFields() {
		return customFields;
	}

	public Map<String, String> getGlobalSettings() {
		return globalSettings;
	}

	public ReservationDetails getReservationDetails() {
		// Creates an empty ReservationDetails on first access when none is set, so this getter
		// never returns null and later calls return that same instance. The other getters have no
		// such default.
		if (reservationDetails == null) {
			reservationDetails = new ReservationDetails();
		}
		return reservationDetails;
	}
	
}
