// Stand-in for Google Play services' GoogleMap: the plain map of the previews, passed on to the maps-extensions stand-in's map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final pl.mg6.android.maps.extensions.GoogleMap map;
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;

	public GoogleMap(pl.mg6.android.maps.extensions.GoogleMap map) {
		this.map = map;
	}

	public void moveCamera(CameraUpdate update) {
		map.moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		map.addMarker(new pl.mg6.android.maps.extensions.MarkerOptions().position(options.getPosition())
				.icon(options.getIcon()));
		// A new Marker unlinked from the drawn one, unlike the library's, which controls that
		// marker.
		return new Marker();
	}

	public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
		map.setOnMarkerClickListener(new pl.mg6.android.maps.extensions.GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(pl.mg6.android.maps.extensions.Marker marker) {
				return listener.onMarkerClick(new Marker());
			}
		});
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		// Only stored here; the library redraws the map in that type.
		mapType = type;
	}
}
