/*
 * Serializable car record with no setters. The boxed fields (fuel level, last trip end position
 * and home location id) may be null and must be checked before use.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

/**
 * A car.
 */
public class Item implements Serializable {

	private static final long serialVersionUID = -5548260947905335464L;

	private int id;
	private String name;
	private String licencePlate;
	private String remark;
	/**
	 * Unboxing a null fuel level throws, so check for null before testing the 0..100 range.
	 */
	private Integer fuelLevel;
	private GPSPosition latestTripEndPosition;
	private Integer locationId;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLicencePlate() {
		return licencePlate;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * In percent; values outside 0..100 mean unknown.
	 */
	public Integer getFuelLevel() {
		return fuelLevel;
	}

	/**
	 * Where the last trip ended, or null.
	 */
	public GPSPosition getLatestTripEndPosition() {
		return latestTripEndPosition;
	}

	/**
	 * The home station (or zone) of the car.
	 */
	public Integer getLocationId() {
		return locationId;
	}

}
