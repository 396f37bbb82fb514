// Stand-in for Google Play services' CameraUpdate: a new target and zoom, or bounds to fit, for the stand-in map to apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	/** The new target, or null to fit {@link #bounds}. */
	public final LatLng target;
	/** The new zoom, or NaN to keep it. */
	public final float zoom;
	/**
	 * Fields are public only here; the library's CameraUpdate exposes none of them.
	 */
	public final LatLngBounds bounds;
	public final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
