/*
 * Serializable holder of a booking type id and a flag marking the default type; it has no setters,
 * so its values arrive only through deserialization or reflection.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

public class BookingType implements Serializable {

	private static final long serialVersionUID = 1209892193749739800L;

	private int id;
	private boolean isDefault;

	public int getId() {
		return id;
	}

	public boolean isDefault() {
		return isDefault;
	}

}
