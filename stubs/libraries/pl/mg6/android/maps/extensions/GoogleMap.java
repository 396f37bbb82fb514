// Stand-in for maps-extensions' GoogleMap: the map the app adds markers, polygons and listeners to.
package pl.mg6.android.maps.extensions;

import java.util.List;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;

public interface GoogleMap {

	int MAP_TYPE_NORMAL = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
	int MAP_TYPE_SATELLITE = com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE;
	int MAP_TYPE_TERRAIN = com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN;
	int MAP_TYPE_HYBRID = com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID;

	Marker addMarker(MarkerOptions options);

	Polygon addPolygon(PolygonOptions options);

	void moveCamera(CameraUpdate update);

	void animateCamera(CameraUpdate update);

	void clear();

	CameraPosition getCameraPosition();

	float getMaxZoomLevel();

	/** The added markers, not the clusters shown for them. */
	List<Marker> getMarkers();

	List<Polygon> getPolygons();

	void setClustering(ClusteringSettings settings);

	void setInfoWindowAdapter(InfoWindowAdapter adapter);

	void setMyLocationEnabled(boolean enabled);

	void setTrafficEnabled(boolean enabled);

	void setOnCameraChangeListener(OnCameraChangeListener listener);

	void setOnInfoWindowClickListener(OnInfoWindowClickListener listener);

	void setOnMarkerClickListener(OnMarkerClickListener listener);

	void setOnMyLocationChangeListener(OnMyLocationChangeListener listener);

	interface InfoWindowAdapter {
		View getInfoContents(Marker marker);

		View getInfoWindow(Marker marker);
	}

	interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}
}
