// Stand-in for maps-extensions' SupportMapFragment: the support map fragment that also gives the extended map.
package pl.mg6.android.maps.extensions;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {

	/** The map, or null before the view is created. */
	public GoogleMap getExtendedMap() {
		return getView() == null ? null : ((MapView) getView()).getExtendedMap();
	}
}
