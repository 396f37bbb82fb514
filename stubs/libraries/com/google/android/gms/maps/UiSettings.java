// Stand-in for Google Play services' UiSettings: the stand-in map has no gestures or zoom controls, so the settings are only kept.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean allGesturesEnabled = true;
	private boolean zoomControlsEnabled = true;

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
