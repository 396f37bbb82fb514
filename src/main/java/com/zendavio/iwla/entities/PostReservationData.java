/*
 * Mutable, non-serializable bundle of the data for a reservation request: offer, optional
 * reservation id, ride-sharing flag, destination, driver, smartcard, a flag for suppressing
 * messages, several free-text fields, insurance type and custom field values. It can be built
 * empty and filled through setters, or filled at once through the all-argument constructor. Both
 * paths set the same fields and neither checks any value.
 */
package com.zendavio.iwla.entities;

import com.zendavio.iwla.enums.InsuranceType;

import java.util.Map;

public class PostReservationData {

    /**
     * Boxed, so it can stay null when no reservation id is given, unlike offerId, which reads 0
     * when unset.
     */
    private Integer reservationId;
    private int offerId;
    private boolean availableForRideSharing;
    private String destination;
    private Driver driver;
    private Smartcard smartcard;
    private boolean suppressSendingOfMessages;
    private String freeDriver;
    private String tempPin;
    private String internalRemark;
    private String externalRemark;
    private InsuranceType insuranceType;
    private String callcenterComment;

    /**
     * Keyed by Integer. The constructor and setter store the caller's map reference itself, so
     * later changes to that map show through this object.
     */
    private Map<Integer, CustomFieldValue> customFieldValues;

    /**
     * Leaves every field at its default: null references, offerId 0, and both boolean flags false.
     */
    public PostReservationData() {
    }

    /**
     * Assigns each argument to the field of the same name with no checks, so null is accepted for
     * every reference argument, including reservationId and customFieldValues.
     */
    public PostReservationData(Integer reservationId, int offerId, boolean availableForRideSharing,
                               String destination, Driver driver, Smartcard smartcard, boolean suppressSendingOfMessages,
                               String freeDriver, String tempPin, String internalRemark, String externalRemark,
                               InsuranceType insuranceType, String callcenterComment,
                               Map<Integer, CustomFieldValue> customFieldValues) {
        this.reservationId = reservationId;
        this.offerId = offerId;
        this.availableForRideSharing = availableForRideSharing;
        this.destination = destination;
        this.driver = driver;
        this.smartcard = smartcard;
        this.suppressSendingOfMessages = suppressSendingOfMessages;
        this.freeDriver = freeDriver;
        this.tempPin = tempPin;
        this.internalRemark = internalRemark;
        this.externalRemark = externalRemark;
        this.insuranceType = insuranceType;
        this.callcenterComment = callcenterComment;
        this.customFieldValues = customFieldValues;
    }


    public Integer getReservationId() {
        return reservationId;
    }

    public int getOfferId() {
        return offerId;
    }

    public boolean isAvailableForRideSharing() {
        return availableForRideSharing;
    }

    public String getDestination() {
        return destination;
    }

    public Smartcard getSmartcard() {
        return smartcard;
    }

    public boolean isSuppressSendingOfMessages() {
        return suppressSendingOfMessages;
    }

    public String getFreeDriver() {
        return freeDriver;
    }

    public String getTempPin() {
        return tempPin;
    }

    public String getInternalRemark() {
        return internalRemark;
    }

    public String getExternalRemark() {
        return externalRemark;
    }

    public InsuranceType getInsuranceType() {
        return insuranceType;
    }

    public String getCallcenterComment() {
        return callcenterComment;
    }

    public Map<Integer, CustomFieldValue> getCustomFieldValues() {
        return customFieldValues;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setReservationId(Integer reservationId) {
        this.reservationId = reservationId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public void setAvailableForRideSharing(boolean availableForRideSharing) {
        this.availableForRideSharing = availableForRideSharing;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setSmartcard(Smartcard smartcard) {
        this.smartcard = smartcard;
    }

    public void setSuppressSendingOfMessages(boolean suppressSendingOfMessages) {
        this.suppressSendingOfMessages = suppressSendingOfMessages;
    }

    public void setFreeDriver(String freeDriver) {
        this.freeDriver = freeDriver;
    }

    public void setTempPin(String tempPin) {
        this.tempPin = tempPin;
    }

    public void setInternalRemark(String internalRemark) {
        this.internalRemark = internalRemark;
    }

    public void setExternalRemark(String externalRemark) {
        this.externalRemark = externalRemark;
    }

    public void setInsuranceType(InsuranceType insuranceType) {
        this.insuranceType = insuranceType;
    }

    public void setCallcenterComment(String callcenterComment) {
        this.callcenterComment = callcenterComment;
    }

    /**
     * Replaces any earlier map with the given reference; passing null clears it.
     */
    public void setCustomFieldValues(Map<Integer, CustomFieldValue> customFieldValues) {
        this.customFieldValues = customFieldValues;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }
}
