// Stand-in for maps-extensions' Marker: a marker on the map, or a cluster shown for several.
package pl.mg6.android.maps.extensions;

import java.util.List;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public interface Marker {

	boolean isCluster();

	/** The markers of a cluster; null for a plain marker. */
	List<Marker> getMarkers();

	LatLng getPosition();

	Object getData();

	int getClusterGroup();

	void remove();

	void setIcon(BitmapDescriptor icon);

	void showInfoWindow();

	boolean isInfoWindowShown();
}
