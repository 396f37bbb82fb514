// Stand-in for maps-extensions' ClusterOptions: the icon of a cluster marker.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class ClusterOptions {

	BitmapDescriptor icon;

	public ClusterOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
