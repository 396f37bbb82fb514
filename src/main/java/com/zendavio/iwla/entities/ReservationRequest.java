package com.zendavio.iwla.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * The Class ReservationRequest holds the data of a reservation to make or change.
 */
public class ReservationRequest implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 8306099604184929854L;

	/** The reservation id. */
	private Integer reservationId;

	/** The customer id. */
	private int customerId;

	/** The from. */
	private Date from;

	/** The until. */
	private Date until;

	/** The item id. */
	private Integer itemId;

	/** The kind id. */
	private Integer kindId;

	/** The category id. */
	private Integer categoryId;

	/** The location id. */
	private Integer locationId;

	/** The city id. */
	private int cityId;

	/** The reservation type. */
	private int reservationType;

	/** Whether the reservation type is free. */
	private boolean reservationTypeFree;

	/**
	 * New reservation request.
	 * 
	 * @param reservationId
	 *            the reservation id
	 * @param customerId
	 *            the customer id
	 * @param from
	 *            the from
	 * @param until
	 *            the until
	 * @param itemId
	 *            the item id
	 * @param kindId
	 *            the kind id
	 * @param categoryId
	 *            the category id
	 * @param locationId
	 *            the location id
	 * @param cityId
	 *            the city id
	 * @param bookingType
	 *            the booking type
	 * @return the reservation request
	 */
	private static ReservationRequest newReservationRequest(
			Integer reservationId, int customerId, Date from, Date until,
			Integer itemId, Integer kindId, Integer categoryId,
			Integer locationId, int cityId, BookingType bookingType) {
		// Shared by both public factories. bookingType must not be null, since its id is read
		// below. reservationTypeFree is not set here and stays false.
		ReservationRequest rr = new ReservationRequest();
		rr.setReservationId(reservationId);
		rr.setCustomerId(customerId);
		rr.setFrom(from);
		rr.setUntil(until);
		rr.setItemId(itemId);
		rr.setKindId(kindId);
		rr.setCategoryId(categoryId);
		rr.setLocationId(locationId);
		rr.setCityId(cityId);
		// Only the numeric id of the booking type is kept, not the BookingType itself.
		rr.setReservationType(bookingType.getId());
		return rr;
	}

	/**
	 * New make reservation request.
	 * 
	 * @param customerId
	 *            the customer id
	 * @param from
	 *            the from
	 * @param until
	 *            the until
	 * @param itemId
	 *            the item id
	 * @param kindId
	 *            the kind id
	 * @param categoryId
	 *            the category id
	 * @param locationId
	 *            the location id
	 * @param cityId
	 *            the city id
	 * @param bookingType
	 *            the booking type
	 * @return the reservation request
	 */
	public static ReservationRequest newMakeReservationRequest(int customerId,
			Date from, Date until, Integer itemId, Integer kindId,
			Integer categoryId, Integer locationId, int cityId,
			BookingType bookingType) {
		// A null reservation id is what marks a request for a new reservation.
		return newReservationRequest(null, customerId, from, until, itemId,
				kindId, categoryId, locationId, cityId, bookingType);
	}

	/**
	 * New change reservation request.
	 * 
	 * @param reservationId
	 *            the reservation id
	 * @param customerId
	 *            the customer id
	 * @param from
	 *            the from
	 * @param until
	 *            the until
	 * @param itemId
	 *            the item id
	 * @param kindId
	 *            the kind id
	 * @param categoryId
	 *            the category id
	 * @param locationId
	 *            the location id
	 * @param cityId
	 *            the city id
	 * @param bookingType
	 *            the booking type
	 * @return the reservation request
	 */
	public static ReservationRequest newChangeReservationRequest(
			Integer reservationId, int customerId, Date from, Date until,
			Integer itemId, Integer kindId, Integer categoryId,
			Integer locationId, int cityId, BookingType bookingType) {
		// Passes the id through unchecked; with a null id the result matches a make request.
		return newReservationRequest(reservationId, customerId, from, until,
				itemId, kindId, categoryId, locationId, cityId, bookingType);
	}

	/**
	 * Gets the reservation id.
	 * 
	 * @return the reservation id
	 */
	public Integer getReservationId() {
		// Null for requests built by newMakeReservationRequest.
		return reservationId;
	}

	/**
	 * Gets the customer id.
	 * 
	 * @return the customer id
	 */
	public int getCustomerId() {
		return customerId;
	}

	/**
	 * Gets the from.
	 * 
	 * @return the from
	 */
	public Date getFrom() {
		// Returns the stored Date itself, so changing it changes this request.
		return from;
	}

	/**
	 * Gets the until.
	 * 
	 * @return the until
	 */
	public Date getUntil() {
		// Same Date object as stored; no ordering against from is checked in this class.
		return until;
	}

	/**
	 * Gets the item id.
	 * 
	 * @return the item id
	 */
	public Integer getItemId() {
		// Item, kind, category and location ids are Integer and may be null; customer and city ids
		// are int and default to 0.
		return itemId;
	}

	/**
	 * Gets the kind id.
	 * 
	 * @return the kind id
	 */
	public Integer getKindId() {
		return kindId;
	}

	/**
	 * Gets the category id.
	 * 
	 * @return the category id
	 */
	public Integer getCategoryId() {
		return categoryId;
	}

	/**
	 * Gets the location id.
	 * 
	 * @return the location id
	 */
	public Integer getLocationId() {
		return locationId;
	}

	/**
	 * Gets the city id.
	 * 
	 * @return the city id
	 */
	public int getCityId() {
		return cityId;
	}

	/**
	 * Gets the reservation type.
	 * 
	 * @return the reservation type
	 */
	public int getReservationType() {
		// Holds BookingType.getId() when built by a factory, otherwise 0 until set.
		return reservationType;
	}

	/**
	 * Is reservationType free? @return
	 */
	public boolean isReservationTypeFree() { return reservationTypeFree; }

	/**
	 * Sets the reservation id.
	 * 
	 * @param reservationId
	 *            the new reservation id
	 */
	public void setReservationId(Integer reservationId) {
		// Setting null makes this look like a make request, setting a value like a change request.
		this.reservationId = reservationId;
	}

	/**
	 * Sets the customer id.
	 * 
	 * @param customerId
	 *            the new customer id
	 */
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	/**
	 * Sets the from.
	 * 
	 * @param from
	 *            the new from
	 */
	public void setFrom(Date from) {
		// Stores the caller's Date, not a copy; later changes to it show up here.
		this.from = from;
	}

	/**
	 * Sets the until.
	 * 
	 * @param until
	 *            the new until
	 */
	public void setUntil(Date until) {
		this.until = until;
	}

	/**
	 * Sets the item id.
	 * 
	 * @param itemId
	 *            the new item id
	 */
	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	/**
	 * Sets the kind id.
	 * 
	 * @param kindId
	 *            the new kind id
	 */
	public void setKindId(Integer kindId) {
		this.kindId = kindId;
	}

	/**
	 * Sets the category id.
	 * 
	 * @param categoryId
	 *            the new category id
	 */
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Sets the location id.
	 * 
	 * @param locationId
	 *            the new location id
	 */
	public void setLocationId(Integer locationId) {
		this.locationId = locationId;
	}

	/**
	 * Sets the city id.
	 * 
	 * @param cityId
	 *            the new city id
	 */
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	/**
	 * Sets the reservation type.
	 * 
	 * @param reservationType
	 *            the new reservation type
	 */
	public void setReservationType(int reservationType) {
		// Any int is accepted; it is not checked against BookingType ids.
		this.reservationType = reservationType;
	}

	/**
	 * Sets the reservation typefree
	 * @param reservationTypeFree
	 */
	public void setReservationTypeFree(boolean reservationTypeFree){
		// Only place reservationTypeFree is set; the factories leave it false.
		this.reservationTypeFree = reservationTypeFree;
	}
}
