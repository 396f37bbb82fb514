/*
 * Serializable reservation holding local and UTC times, the booked car, station, city and driver,
 * and the booking extras. Two builders turn it into server requests. createChangeRequest copies
 * the identifiers needed to ask for new times, and getPostReservationData copies the extras needed
 * to book the resulting offer, so a change keeps what the user entered. Only usageState can change
 * after the object exists.
 */
package com.zendavio.iwla.entities;

import com.zendavio.iwla.enums.InsuranceType;
import com.zendavio.iwla.enums.UsageStateType;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * from and until are local times, fromUtc and untilUtc the true instants.
 */
public class Reservation implements Serializable {

	private static final long serialVersionUID = 2873419057722048213L;

	/**
	 * Boxed, so equals and hashCode must handle a null id; two reservations that both lack an id
	 * compare equal.
	 */
	private Integer id;
	private int customerId;
	private int reservationType;
	private Date from;
	private Date until;
	/**
	 * These values are passed to Calendar.setTime, so UTCDate is a Date.
	 */
	private UTCDate fromUtc;
	private UTCDate untilUtc;
	private UsageStateType usageState;
	private Item item;
	private Location location;
	private City city;
	private Driver driver;
	private Boolean availableForRideSharing;
	private String destination;
	private String externalRemark;
	private InsuranceType insuranceType;
	private Double actualPrice;
	private String tan;
	private Map<Integer, CustomFieldValue> customFieldValues;
	private DeviceCapabilities deviceCapabilities;

	public Integer getId() {
		return id;
	}

	public Date getFrom() {
		return from;
	}

	public Date getUntil() {
		return until;
	}

	public UTCDate getFromUtc() {
		return fromUtc;
	}

	public UTCDate getUntilUtc() {
		return untilUtc;
	}

	/**
	 * A new Calendar at fromUtc in the default time zone.
	 */
	public Calendar getFromCalendar() {
		// Calendar.getInstance uses the default time zone and locale, and setTime keeps the
		// instant, so fields such as the hour read in device local time. A null fromUtc makes
		// setTime throw.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fromUtc);
		return calendar;
	}

	/**
	 * Same as getFromCalendar but for untilUtc; each call returns a fresh Calendar the caller may
	 * change freely.
	 */
	public Calendar getUntilCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(untilUtc);
		return calendar;
	}

	public UsageStateType getUsageState() {
		return usageState;
	}

	/**
	 * This is the only setter; every other field is fixed once the object exists.
	 */
	public void setUsageState(UsageStateType usageState) {
		this.usageState = usageState;
	}

	public Item getItem() {
		return item;
	}

	public Location getLocation() {
		return location;
	}

	public City getCity() {
		return city;
	}

	public Driver getDriver() {
		return driver;
	}

	public Boolean getAvailableForRideSharing() {
		return availableForRideSharing;
	}

	public String getDestination() {
		return destination;
	}

	public String getExternalRemark() {
		return externalRemark;
	}

	public InsuranceType getInsuranceType() {
		return insuranceType;
	}

	public Double getActualPrice() {
		return actualPrice;
	}

	public String getTan() {
		return tan;
	}

	public Map<Integer, CustomFieldValue> getCustomFieldValues() {
		return customFieldValues;
	}

	public DeviceCapabilities getDeviceCapabilities() {
		return deviceCapabilities;
	}

	/**
	 * A request to move this reservation to the given local times, on the same car, station and
	 * booking type. The city is absent (0) when the reservation has none.
	 */
	public ReservationRequest createChangeRequest(Date from, Date until) {
		ReservationRequest request = new ReservationRequest();
		request.setReservationId(id);
		request.setCustomerId(customerId);
		// The new times are the caller's local Dates, not UTC values like fromUtc and untilUtc.
		request.setFrom(from);
		request.setUntil(until);
		// item and location are dereferenced without a check, so both must be present; only city
		// may be missing.
		request.setItemId(item.getId());
		request.setLocationId(location.getId());
		request.setCityId(city != null ? city.getId() : 0);
		request.setReservationType(reservationType);
		return request;
	}

	/**
	 * The data to book the given change offer for this reservation, keeping its driver, destination,
	 * remark, insurance, ride sharing and custom field values.
	 */
	public PostReservationData getPostReservationData(int offerId) {
		// No times, car or station are set here; offerId is the only link to them.
		PostReservationData data = new PostReservationData();
		data.setReservationId(id);
		data.setOfferId(offerId);
		data.setDriver(driver);
		data.setDestination(destination);
		data.setExternalRemark(externalRemark);
		data.setInsuranceType(insuranceType);
		data.setAvailableForRideSharing(availableForRideSharing);
		data.setCustomFieldValues(customFieldValues);
		return data;
	}

	/**
	 * Only id is hashed, matching equals.
	 */
	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	/**
	 * Reservations sharing an id are equal, so a reloaded copy finds the cached one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Reservation other = (Reservation) obj;
		// Two reservations with null ids are equal to each other, but each differs from any
		// reservation that has an id.
		if (id == null)
			return other.id == null;
		return id.equals(other.id);
	}

}
