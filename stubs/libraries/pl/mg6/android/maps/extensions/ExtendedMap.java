// Part of the maps-extensions stand-in: the map's state (markers, polygons, camera, listeners), its clustering and its projection.
package pl.mg6.android.maps.extensions;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

class ExtendedMap implements GoogleMap {

	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;
	/** Width of the world map at zoom 0, in dp. */
	private static final int WORLD_DP = 256;
	/** Markers of one group closer than this on screen are clustered, in dp. */
	private static final int CLUSTER_DP = 60;

	final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ExtendedMarker> markers = new ArrayList<>();
	final List<Shape> polygons = new ArrayList<>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = MIN_ZOOM;
	private boolean clusteringEnabled;
	private ClusterOptionsProvider clusterOptionsProvider;
	Marker infoWindowMarker;
	View infoWindow;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private boolean myLocationEnabled;
	private boolean myLocationScheduled;
	private boolean trafficEnabled;

	/** A polygon on this map, drawn by the view from its options. */
	final class Shape implements Polygon {

		final PolygonOptions options;

		Shape(PolygonOptions options) {
			this.options = options;
		}

		@Override
		public Object getData() {
			return options.data;
		}

		@Override
		public void remove() {
			polygons.remove(this);
			view.refresh();
		}
	}

	ExtendedMap(MapView view) {
		this.view = view;
	}

	@Override
	public Marker addMarker(MarkerOptions options) {
		ExtendedMarker marker = new ExtendedMarker(this, options);
		markers.add(marker);
		view.refresh();
		return marker;
	}

	@Override
	public Polygon addPolygon(PolygonOptions options) {
		Shape polygon = new Shape(options);
		polygons.add(polygon);
		view.refresh();
		return polygon;
	}

	void remove(Marker marker) {
		markers.remove(marker);
		if (infoWindowMarker == marker) {
			hideInfoWindow();
		}
		view.refresh();
	}

	@Override
	public void clear() {
		markers.clear();
		polygons.clear();
		hideInfoWindow();
	}

	@Override
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	@Override
	public List<Polygon> getPolygons() {
		return new ArrayList<Polygon>(polygons);
	}

	/** Moves at once (there is no animation) and tells the camera listener afterwards. */
	@Override
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	@Override
	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			LatLngBounds bounds = update.bounds;
			target = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
			double[] southwest = worldPoint(bounds.southwest, 0);
			double[] northeast = worldPoint(bounds.northeast, 0);
			// Before layout, the screen size is used in place of the view's; the library's map
			// throws IllegalStateException for bounds updates before layout.
			int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
			int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
			zoom = (float) Math.min(log2(Math.max(1, width - 2 * update.padding) / (northeast[0] - southwest[0])),
					log2(Math.max(1, height - 2 * update.padding) / (southwest[1] - northeast[1])));
		} else {
			target = update.target;
			if (!Float.isNaN(update.zoom)) {
				zoom = update.zoom;
			}
		}
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		view.refresh();
		final CameraPosition position = getCameraPosition();
		handler.post(() -> {
			if (onCameraChangeListener != null) {
				onCameraChangeListener.onCameraChange(position);
			}
		});
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}

	@Override
	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	@Override
	public float getMaxZoomLevel() {
		// This value is fixed; the library's map reports the maximum for the current location and
		// map type.
		return MAX_ZOOM;
	}

	/** The settings are read now; changing them later has no effect until they are set again. */
	@Override
	public void setClustering(ClusteringSettings settings) {
		clusteringEnabled = settings.enabled;
		clusterOptionsProvider = settings.clusterOptionsProvider;
		view.refresh();
	}

	/** Web-Mercator pixel coordinates of a position on the world map at a zoom. */
	private double[] worldPoint(LatLng position, float zoom) {
		double size = WORLD_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(position.latitude))));
		return new double[] { (position.longitude + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}

	/** Where a position is on the view, with the camera target in its middle. */
	Point toScreen(LatLng position) {
		double[] point = worldPoint(position, zoom);
		double[] centre = worldPoint(target, zoom);
		return new Point((int) Math.round(point[0] - centre[0]) + view.getWidth() / 2,
				(int) Math.round(point[1] - centre[1]) + view.getHeight() / 2);
	}

	/**
	 * The markers to show: the added ones, where those of one cluster group lying close together at
	 * this zoom are replaced by one cluster marker.
	 */
	List<ExtendedMarker> shownMarkers() {
		double distance = CLUSTER_DP * view.getResources().getDisplayMetrics().density;
		List<List<Marker>> groups = new ArrayList<>();
		for (ExtendedMarker marker : markers) {
			List<Marker> group = null;
			// Each marker is compared only with each group's first marker, within CLUSTER_DP; the
			// library's clustering sorts markers into grid cells instead.
			for (int i = 0; clusteringEnabled && group == null && i < groups.size(); i++) {
				Marker first = groups.get(i).get(0);
				double[] a = worldPoint(first.getPosition(), zoom);
				double[] b = worldPoint(marker.getPosition(), zoom);
				if (first.getClusterGroup() == marker.getClusterGroup() && Math.hypot(a[0] - b[0], a[1] - b[1]) < distance) {
					group = groups.get(i);
				}
			}
			if (group == null) {
				group = new ArrayList<>();
				groups.add(group);
			}
			group.add(marker);
		}
		List<ExtendedMarker> shown = new ArrayList<>();
		for (List<Marker> group : groups) {
			if (group.size() == 1) {
				shown.add((ExtendedMarker) group.get(0));
			} else {
				shown.add(new ExtendedMarker(this, group,
						clusterOptionsProvider == null ? null : clusterOptionsProvider.getClusterOptions(group).icon));
			}
		}
		return shown;
	}

	/** A tap on a marker: the listener may consume it, otherwise the info window opens. */
	void onMarkerClick(Marker marker) {
		if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
			showInfoWindow(marker);
		}
	}

	void onInfoWindowClick() {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
		}
	}

	/** Builds the window through the adapter; without a window or contents from it, none shows. */
	void showInfoWindow(Marker marker) {
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				View contents = infoWindowAdapter.getInfoContents(marker);
				window = contents == null ? null : view.frame(contents);
			}
		}
		infoWindowMarker = window == null ? null : marker;
		infoWindow = window;
		view.refresh();
	}

	void hideInfoWindow() {
		infoWindowMarker = null;
		infoWindow = null;
		view.refresh();
	}

	@Override
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	@Override
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	@Override
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	@Override
	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	@Override
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		deliverMyLocation();
	}

	@Override
	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
		deliverMyLocation();
	}

	/** Soon passes the platform's last known location, if any, to the my-location listener. */
	void deliverMyLocation() {
		if (myLocationScheduled) {
			return;
		}
		myLocationScheduled = true;
		// Gives one report per call, from the first provider with a last known fix; the library's
		// map keeps reporting as the location changes.
		handler.post(() -> {
			myLocationScheduled = false;
			if (!myLocationEnabled || onMyLocationChangeListener == null) {
				return;
			}
			LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					onMyLocationChangeListener.onMyLocationChange(location);
					return;
				}
			}
		});
	}

	/** Drops pending camera and location callbacks. */
	void stop() {
		handler.removeCallbacksAndMessages(null);
		myLocationScheduled = false;
	}

	@Override
	public void setTrafficEnabled(boolean enabled) {
		// The flag is only stored and no traffic layer is drawn, unlike the library's map.
		trafficEnabled = enabled;
	}
}
