/*
 * Serializable station record with no setters, exposing id, name, remark and GPS position through
 * getters.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

/**
 * A station.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = -7295229004055592441L;

	private int id;
	private String name;
	private String remark;
	private GPSPosition position;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public GPSPosition getPosition() {
		return position;
	}

}
