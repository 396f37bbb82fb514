/*
 * Holds reservation settings, with stored fields taking priority over app resources. The booking
 * length and the driver and remark flags are cached after their first resource lookup, the
 * extension list is split again on each call, and custom fields default to shown.
 */
package com.zendavio.inversbookingapp.tools.configuration;

import android.content.Context;

import com.zendavio.inversbookingapp.R;

public class ReservationConfiguration {

    private Integer defaultStandardBookingLength;
    private String extensionValues;
    private Boolean reservationShowDriver;
    private Boolean reservationShowRemark;
    private Boolean showCustomFields;

    public Integer getDefaultStandardBookingLength(Context context) {
        if (defaultStandardBookingLength == null) {
            // The length is kept as a string resource and parsed here; a non-numeric value throws
            // NumberFormatException to the caller.
            defaultStandardBookingLength = Integer.parseInt(context.getResources().getString(R.string.std_booking_length_value));
        }
        return defaultStandardBookingLength;
    }

    public String[] getExtensionValues(Context context) {
        String[] extensionValues;
        try {
            // A null field throws here and falls back to the resource. For example "15,30,60"
            // gives {"15", "30", "60"}, with entries neither trimmed nor parsed.
            extensionValues = this.extensionValues.split(",");
        } catch (Exception e) {
            extensionValues = context.getResources().getString(R.string.extension_values).split(",");
        }
        return extensionValues;
    }

    public Boolean getReservationShowDriver(Context context) {
        if (reservationShowDriver == null) {
            reservationShowDriver = context.getResources().getBoolean(R.bool.show_driver);
        }
        return reservationShowDriver;
    }

    public Boolean getReservationShowRemark(Context context) {
        if (reservationShowRemark == null) {
            reservationShowRemark = context.getResources().getBoolean(R.bool.show_remark);
        }
        return reservationShowRemark;
    }

    public Boolean getShowCustomFields() {
        if (showCustomFields == null) {
            showCustomFields = true;
        }
        return showCustomFields;
    }
}
