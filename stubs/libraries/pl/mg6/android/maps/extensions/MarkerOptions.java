// Stand-in for maps-extensions' MarkerOptions: data, cluster group, icon and position of a new marker.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {

	Object data;
	int clusterGroup;
	BitmapDescriptor icon;
	LatLng position;

	public MarkerOptions data(Object data) {
		this.data = data;
		return this;
	}

	public MarkerOptions clusterGroup(int clusterGroup) {
		this.clusterGroup = clusterGroup;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
