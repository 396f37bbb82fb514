// Part of the maps-extensions stand-in: a marker added to the map, or a cluster shown for nearby markers of one group.
package pl.mg6.android.maps.extensions;

import java.util.List;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

class ExtendedMarker implements Marker {

	private final ExtendedMap map;
	private final Object data;
	private final int clusterGroup;
	private final LatLng position;
	/** The members of a cluster; null for an added marker. */
	private final List<Marker> members;
	BitmapDescriptor icon;

	ExtendedMarker(ExtendedMap map, MarkerOptions options) {
		this.map = map;
		data = options.data;
		clusterGroup = options.clusterGroup;
		position = options.position;
		icon = options.icon;
		members = null;
	}

	/** A cluster at the mean position of its members. */
	ExtendedMarker(ExtendedMap map, List<Marker> members, BitmapDescriptor icon) {
		this.map = map;
		this.members = members;
		this.icon = icon;
		data = null;
		clusterGroup = members.get(0).getClusterGroup();
		double latitude = 0;
		double longitude = 0;
		for (Marker member : members) {
			latitude += member.getPosition().latitude;
			longitude += member.getPosition().longitude;
		}
		position = new LatLng(latitude / members.size(), longitude / members.size());
	}

	@Override
	public boolean isCluster() {
		return members != null;
	}

	@Override
	public List<Marker> getMarkers() {
		return members;
	}

	@Override
	public LatLng getPosition() {
		return position;
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public int getClusterGroup() {
		return clusterGroup;
	}

	@Override
	public void remove() {
		map.remove(this);
	}

	@Override
	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		map.view.refresh();
	}

	@Override
	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	@Override
	public boolean isInfoWindowShown() {
		return map.infoWindowMarker == this;
	}
}
