/*
 * Serializable latitude, longitude and altitude, stored as floats. It can be turned into an
 * Android Location, and equality is value-based over all three coordinates.
 */
package com.zendavio.iwla.entities;

import android.location.Location;

import java.io.Serializable;

public class GPSPosition implements Serializable {

    private static final long serialVersionUID = -2726329058259369491L;

    private float latitude;
    private float longitude;
    private float altitude;

    public GPSPosition() {
    }

    public Location toLocation() {
        // Altitude is not copied, so the resulting Location carries only latitude and longitude,
        // each widened from float to double.
        Location result = new Location("");
        result.setLatitude(latitude);
        result.setLongitude(longitude);
        return result;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines altitude, latitude and longitude, in that order, with the 31-multiplier scheme.
        // It uses the same floatToIntBits conversion as equals, so equal positions always hash
        // alike.
        result = prime * result + Float.floatToIntBits(altitude);
        result = prime * result + Float.floatToIntBits(latitude);
        result = prime * result + Float.floatToIntBits(longitude);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GPSPosition other = (GPSPosition) obj;
        // Compares bit patterns rather than using ==, so two NaN coordinates count as equal while
        // 0.0f and -0.0f do not.
        if (Float.floatToIntBits(altitude) != Float.floatToIntBits(other.altitude))
            return false;
        if (Float.floatToIntBits(latitude) != Float.floatToIntBits(other.latitude))
            return false;
        if (Float.floatToIntBits(longitude) != Float.floatToIntBits(other.longitude))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GPSPosition [latitude=");
        builder.append(latitude);
        builder.append(", longitude=");
        builder.append(longitude);
        builder.append(", altitude=");
        builder.append(altitude);
        builder.append("]");
        return builder.toString();
    }

}
