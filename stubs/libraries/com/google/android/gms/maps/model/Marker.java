// Stand-in for Google Play services' Marker: the app only receives it in marker-click listeners.
package com.google.android.gms.maps.model;

/**
 * Has no members, unlike the library's Marker.
 */
public final class Marker {
}
