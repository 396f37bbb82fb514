/*
 * Serializable customer whose equality rests on id alone; Session.Cache relies on this when it
 * decides whether the selected customer changed.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

public class Customer implements Serializable {

	private static final long serialVersionUID = -309065795254760733L;

	private int id;
	private String name;
	/**
	 * Boxed so that it can be null.
	 */
	private Integer mainDriverId;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null when the customer has no main driver.
	 */
	public Integer getMainDriverId() {
		return mainDriverId;
	}

	@Override
	public int hashCode() {
		// Uses only id, as equals does.
		return id + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class must match exactly, so subclass instances never compare equal.
		if (getClass() != obj.getClass())
			return false;
		Customer other = (Customer) obj;
		// Only id decides equality.
		if (id != other.id)
			return false;
		return true;
	}

}
