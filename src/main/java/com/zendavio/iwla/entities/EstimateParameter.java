/*
 * Serializable input for an estimate: a customer id, a from/until time range, a distance in km and
 * an insurance flag. All are read-only through getters.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;
import java.util.Date;

public class EstimateParameter implements Serializable {

	private int customerId;
	private Date from;
	private Date until;
	private int km;
	private boolean insurance;
	
	public EstimateParameter() {};
	
	public int getCustomerId() {
		return customerId;
	}
	public Date getFrom() {
		return from;
	}
	public Date getUntil() {
		return until;
	}
	public int getKm() {
		return km;
	}
	public boolean isInsurance() {
		return insurance;
	}
	
	
}
