/*
 * Shows the booking map for a parent NewReservationFragment. It draws one marker per booking
 * element, with the icon chosen from its counts, plus cached geofence polygons per location and
 * optional GeoJSON overlay layers configured in a raw XML resource. onCreateView parses the layers
 * and marks the default-active ones. onViewCreated loads the marker icons and sets the start
 * camera. onResume checks Play Services and replays onDataLoaded if data was already delivered.
 * onDataLoaded creates and wires the map once, then on every call clears it and redraws elements,
 * geofences and active layers. The map field stays null until onDataLoaded runs with Play Services
 * available, and the moved/first_move flags decide whether location updates may recenter the
 * camera.
 */
package com.zendavio.inversbookingapp.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.adapter.MapElementAdapter;
import com.zendavio.inversbookingapp.adapter.MapElementInfoWindowAdapter;
import com.zendavio.inversbookingapp.constants.Preferences;
import com.zendavio.inversbookingapp.enums.MapMode;
import com.zendavio.inversbookingapp.geojson.Layer;
import com.zendavio.inversbookingapp.geojson.LayersXmlParser;
import com.zendavio.inversbookingapp.interfaces.MapUser;
import com.zendavio.inversbookingapp.tools.MyClusterOptionsProvider;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.Category;
import com.zendavio.iwla.entities.EstimateResult;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.MapElement;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.enums.MapElementType;
import com.zendavio.iwla.geojson.Feature;
import com.zendavio.iwla.geojson.FeatureCollection;
import com.zendavio.iwla.geojson.Geometry;
import com.zendavio.iwla.geojson.GeometryType;
import com.zendavio.iwla.requests.GetGeoFences;
import com.zendavio.iwla.session.VolleySingleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;

import pl.mg6.android.maps.extensions.ClusteringSettings;
import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.MapView;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MarkerOptions;
import pl.mg6.android.maps.extensions.Polygon;
import pl.mg6.android.maps.extensions.PolygonOptions;

/**
 * Acts as its own info-window and marker click listener, but only once onDataLoaded registers it
 * on the map; the MapUser side exposes the parsed layers and the activity as context.
 */
public class MapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,MapUser {

    /**
     * Request code passed to the Play Services error dialog in onResume.
     */
    private static final int RQS_GooglePlayServices = 1;
    private MapView mapView;
    private ClusteringSettings clusteringSettings;
    /**
     * Cluster group for booking markers; layer markers use their layer id as cluster group, so a
     * layer with id 200 would have its hide toggle also remove the booking markers.
     */
    private static final int CLUSTER_GROUP_MAP_ITEMS = 200;
    /**
     * Null until onDataLoaded runs with Play Services available; clear, the camera helpers,
     * addGeoFencesToMap and onMarkerClick use it without a null check.
     */
    private GoogleMap map;
    private boolean playServicesAvailable = false;

    private MapElementInfoWindowAdapter mapElementInfoWindowAdapter;

    /**
     * Set by onDataLoaded even when Play Services are missing, so onResume can replay the drawing
     * later; showCategoriesMenu also waits for it.
     */
    private boolean dataDelivered = false;

    /**
     * Filled once from the booking data's categories on the first successful onDataLoaded and read
     * to tick entries in the categories submenu.
     */
    private ArrayList<Category> visibleCategories;
    private Menu actionMenu;

    private MenuItem categoriesMenu;

    private Location lastLocation;

    /**
     * Layers in XML order, used to build the layers submenu.
     */
    private ArrayList<Layer> layerList;
    /**
     * The same layers keyed by id, used by onDataLoaded to resolve the ids in activeLayers.
     */
    private SparseArray<Layer> layers;
    /**
     * Ids of layers to draw; kept even before the map exists, so onDataLoaded draws them once it
     * does.
     */
    private ArrayList<Integer> activeLayers = new ArrayList<Integer>();

    @Override
    public SparseArray<Layer> getLayers() {
        return layers;
    }

    /**
     * Created in onViewCreated only when the extended map is available; showOnlyVisibleCategories
     * picks one per marker from the element's counts.
     */
    private BitmapDescriptor singleReserved;
    private BitmapDescriptor twoReserved;
    private BitmapDescriptor multiReserved;
    private BitmapDescriptor mapItem;
    private BitmapDescriptor singleOffer;
    private BitmapDescriptor twoOffers;
    private BitmapDescriptor multiOffers;

    /**
     * Assumes this fragment is nested in a NewReservationFragment; any other parent makes the cast
     * throw ClassCastException.
     */
    private NewReservationFragment getRealParentFragment() {
        return (NewReservationFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map, container, false);
        mapView = (MapView) view.findViewById(R.id.map_mapView);
        // MapView must receive onCreate and the other lifecycle calls forwarded below, or it does
        // not render.
        mapView.onCreate(savedInstanceState);
        // Applies the stored map type right away; the menu later reflects the same preference.
        setMapMode(Preferences.getMapMode(getDefaultSharedPreferences()));
        VolleySingleton.getInstance().clearImageCache();

        layerList = new ArrayList<Layer>();
        //Read XML file into ArrayList of Layer objects
        try {
            // If parsing throws, layerList stays the empty list created above, so
            // onPrepareOptionsMenu adds no layer entries.
            layerList = LayersXmlParser.parse(getResources().openRawResource(R.raw.layers));
            layers = new SparseArray<Layer>();
            for (Layer l : layerList) {
                layers.put(l.getId(), l);
                // Layers flagged in the XML start active, so onDataLoaded draws them without a
                // menu toggle.
                if (l.isDefaultActiveInNewReservation()) {
                    activeLayers.add(l.getId());
                }
            }
        } catch (Exception e) {
            layers = new SparseArray<Layer>();
        }

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The four map-type entries behave like radio items: picking the already checked one falls
        // through to super, while a new pick persists the mode, applies it and consumes the event.
        if (item.getItemId() == R.id.map_menu_mode_hybrid && !item.isChecked()) {
            Preferences.setMapMode(getDefaultSharedPreferences(), MapMode.Hybrid);
            setMapMode(MapMode.Hybrid);
            item.setChecked(true);
            return true;
        } else if (item.getItemId() == R.id.map_menu_mode_normal && !item.isChecked()) {
            Preferences.setMapMode(getDefaultSharedPreferences(), MapMode.Normal);
            setMapMode(MapMode.Normal);
            item.setChecked(true);
            return true;
        } else if (item.getItemId() == R.id.map_menu_mode_satellite && !item.isChecked()) {
            Preferences.setMapMode(getDefaultSharedPreferences(), MapMode.Satellite);
            setMapMode(MapMode.Satellite);
            item.setChecked(true);
            return true;
        } else if (item.getItemId() == R.id.map_menu_mode_terrain && !item.isChecked()) {
            Preferences.setMapMode(getDefaultSharedPreferences(), MapMode.Terrain);
            setMapMode(MapMode.Terrain);
            item.setChecked(true);
            return true;
        } else if (item.getItemId() == R.id.map_menu_mode_traffic) {
            item.setChecked(!item.isChecked());
            Preferences.setMapTraffic(getDefaultSharedPreferences(), item.isChecked());
            if (map != null) {
                map.setTrafficEnabled(item.isChecked());
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Kept so showCategoriesMenu can find the categories entry later.
        actionMenu = menu;
        // Ticks the entry matching the stored mode each time the menu is prepared; a mode outside
        // the four cases leaves all four unticked.
        MapMode mapMode = Preferences.getMapMode(getDefaultSharedPreferences());
        switch (mapMode) {
            case Hybrid:
                menu.findItem(R.id.map_menu_mode_hybrid).setChecked(true);
                break;
            case Normal:
                menu.findItem(R.id.map_menu_mode_normal).setChecked(true);
                break;
            case Satellite:
                menu.findItem(R.id.map_menu_mode_satellite).setChecked(true);
                break;
            case Terrain:
                menu.findItem(R.id.map_menu_mode_terrain).setChecked(true);
                break;
        }
        menu.findItem(R.id.map_menu_mode_traffic).setChecked(Preferences.getMapTraffic(getDefaultSharedPreferences()));

        // The layers entry only becomes visible when at least one layer was parsed.
        if (layerList.size() > 0) {
            MenuItem item = menu.findItem(R.id.map_menu_layers);
            item.setVisible(true);
            SubMenu submenu = item.getSubMenu();
            // The submenu is filled once; later prepare calls find visible items and skip this, so
            // entries are not added twice.
            if (!submenu.hasVisibleItems()) {
                for (int i = 0; i < layerList.size(); i++) {
                    final Layer layer = layerList.get(i);
                    // The layer id is both the item id and its order, and the title is looked up
                    // as a string resource by the layer's title name.
                    MenuItem subMenuItem = submenu.add(0, layer.getId(), layer.getId(), getResources().getIdentifier(layer.getTitleName(), "string", getActivity().getPackageName()));
                    subMenuItem.setCheckable(true);
                    if (layer.getIconName() != null) {
                        subMenuItem.setIcon(getResources().getDrawable(getResources().getIdentifier(layer.getIconName(), "drawable", getActivity().getPackageName())));
                    } else if (layer.getFillColor() != null) {
                        // Eight radii are four corner x/y pairs of 15 px; this rounded swatch in
                        // the layer's fill colour replaces a missing icon.
                        float outer_r[] = new float[]{15, 15, 15, 15, 15, 15, 15, 15};
                        // Create a RoundRectShape with rounded corners
                        RoundRectShape rr = new RoundRectShape(outer_r, null, null);
                        // Initializes a ShapeDrawable with the RoundRectShape
                        ShapeDrawable rndrect = new ShapeDrawable(rr);
                        rndrect.setIntrinsicHeight(100);
                        rndrect.setIntrinsicWidth(100);
                        rndrect.getPaint().setColor(Color.parseColor(layer.getFillColor()));
                        subMenuItem.setIcon(rndrect);
                    }
                    if (activeLayers.contains(layer.getId())) {
                        subMenuItem.setChecked(true);
                    }

                    subMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Showing a layer draws a cached collection at once or starts a
                            // download; the id is recorded either way, so a map created later
                            // still draws it.
                            if (!item.isChecked()) {
                                FeatureCollection result = PrivateCache.getInstance().getCollection(item.getItemId());
                                if (map == null) {
                                    // The map is not set up yet; onDataLoaded draws the active
                                    // layers then.
                                } else if (result==null) {
                                    DownloadTask da = new DownloadTask(layer);
                                    da.execute();
                                } else {
                                    addMapElementsFromFeatureCollection(layer, result);
                                }
                                activeLayers.add(item.getItemId());
                                item.setChecked(true);
                            } else {
                                // Before the map is set up, nothing of the layer is drawn yet.
                                Iterator<Marker> i = (map != null ? map.getMarkers() : new ArrayList<Marker>()).iterator();
                                while (i.hasNext()) {
                                    Marker mapMarker = i.next();
                                    if (mapMarker.getClusterGroup()==item.getItemId()) {
                                        mapMarker.remove();
                                    }
                                }
                                Iterator<Polygon> pt = (map != null ? map.getPolygons() : new ArrayList<Polygon>()).iterator();
                                while (pt.hasNext()) {
                                    Polygon polygon = pt.next();
                                    if (polygon.getData() instanceof Layer) {
                                        Layer polygonLayer = (Layer) polygon.getData();
                                        if (polygonLayer.getId()==item.getItemId()) {
                                            polygon.remove();
                                        }
                                    }
                                }
                                // Cast to Integer so the list removes by value rather than
                                // treating the id as an index.
                                activeLayers.remove((Integer)item.getItemId());
                                item.setChecked(false);
                            }
                            // Returning false lets normal menu handling run as well;
                            // onOptionsItemSelected then falls through to super for a layer id.
                            return false;
                        }
                    });
                }
            }

        }

    }

    /**
     * Uses the plain map from the MapView, so it works before onDataLoaded assigns map; with no
     * view yet it does nothing.
     */
    public void setMapMode(MapMode mapMode) {
        if (mapView != null) {
            switch (mapMode) {
                case Hybrid:
                    mapView.getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                case Normal:
                    mapView.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case Satellite:
                    mapView.getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case Terrain:
                    mapView.getMap().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
            }
        }
    }

    /**
     * Needs map to be non-null. Point features become markers grouped by layer id and carry the
     * Feature, which onInfoWindowClick uses for directions. Polygon features carry the Layer,
     * which the hide toggle uses. Other geometry types are skipped.
     */
    public void addMapElementsFromFeatureCollection(Layer l, FeatureCollection result) {
        for (Feature feature :
                result.getFeatures()) {
            switch (feature.getGeometry().getType()) {
                case Point:
                    // Point layers need an icon name that resolves to a drawable resource.
                    int id = getResources().getIdentifier(l.getIconName(), "drawable", getActivity().getPackageName());
                    map.addMarker(new MarkerOptions().clusterGroup(l.getId()).data(feature)
                            .position(feature.getGeometry().getCoordinatesAsPoint())
                            .icon(BitmapDescriptorFactory.fromResource(id)));
                    break;
                case Polygon:
                    PolygonOptions options = new PolygonOptions()
                            .addAll(feature.getGeometry().getPolygonOuterPoints()).strokeColor(Color.parseColor(l.getStrokeColor())).strokeWidth(l.getStrokeWidth()).data(l).fillColor(Color.parseColor(l.getFillColor()));
                    ArrayList<ArrayList<LatLng>> pointsForHoles = feature.getGeometry().getPolygonInnerPoints();
                    // Empty inner rings are skipped so only real holes are cut.
                    for (ArrayList<LatLng> pointsForHole: pointsForHoles) {
                            if (!pointsForHole.isEmpty()) {
                                options.addHole(pointsForHole);
                            }
                    }
                    map.addPolygon(options);
                    break;
            }
        }
    }

    /**
     * Draws only fences already in PrivateCache. An Item element contributes its representative
     * item's location id and any other element its own id; for example two items at location 5 and
     * a location 9 give the set {5, 9}. Each polygon carries its location id as data.
     */
    public void addGeoFencesToMap() {
        HashSet<Integer> locationIds = new HashSet<>();
        for (MapElement mp : getRealParentFragment().getAllMapItems()) {
            if (mp.getType()==MapElementType.Item) {
                locationIds.add(mp.getRepresentativeItem().getLocationId());
            } else {
                locationIds.add(mp.getId());
            }
        }
        PrivateCache pvc = PrivateCache.getInstance();
        for (Integer locationId : locationIds) {
            FeatureCollection fc =pvc.getGeoFence(locationId);
            if (fc!=null) {
                // Only the first feature's outer ring and holes are drawn for each location.
                Feature feature = fc.getFeatures().get(0);
                ArrayList<LatLng> pointsForFence = feature.getGeometry().getPolygonOuterPoints();
                PolygonOptions options = new PolygonOptions()
                        .addAll(pointsForFence).strokeColor(PrivateCache.getInstance().getRuntimeConfiguration().getMapConfiguration().getGeoFenceStrokeColor(getActivity())).strokeWidth(PrivateCache.getInstance().getRuntimeConfiguration().getMapConfiguration().getGeoFenceStrokeWidth(getActivity()).intValue()).fillColor(PrivateCache.getInstance().getRuntimeConfiguration().getMapConfiguration().getGeoFenceFillColor(getActivity())).data(locationId);
                ArrayList<ArrayList<LatLng>> pointsForFenceHoles = feature.getGeometry().getPolygonInnerPoints();
                for (ArrayList<LatLng> pointsForHole : pointsForFenceHoles) {
                    if (!pointsForHole.isEmpty()) {
                        options.addHole(pointsForHole);
                    }
                }
                map.addPolygon(options);
            }
        }
    }

    // Opens a stream on the given URL, or returns null if the request fails.
    private InputStream retrieveStream(String url) {

        InputStream result = null;
        // The caller owns the returned stream and must close it; DownloadTask closes it through
        // its reader.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet(url);

        try {

            HttpResponse getResponse = client.execute(getRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();

            // Any status other than 200 is logged and yields null, which DownloadTask turns into a
            // null result.
            if (statusCode != HttpStatus.SC_OK) {
                Log.w(getClass().getSimpleName(),
                        "Error " + statusCode + " for URL " + url);
                return null;
            }

            HttpEntity getResponseEntity = getResponse.getEntity();
            result = getResponseEntity.getContent();

        } catch (IOException e) {
            // Aborting releases the connection after a failed execute or body read.
            getRequest.abort();
            Log.w(getClass().getSimpleName(), "Error for URL " + url, e);
        }

        return result;

    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The extended map can be null, for example without Play Services; then icons and start
        // camera are left unset.
        GoogleMap mapTemp = mapView.getExtendedMap();
        if (mapTemp != null) {
            try {
                // Maps must be initialised before BitmapDescriptorFactory is used below.
                MapsInitializer.initialize(getActivity());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
            singleReserved = BitmapDescriptorFactory.fromResource(R.drawable.ic_single_reserved);
            twoReserved = BitmapDescriptorFactory.fromResource(R.drawable.ic_two_reserved);
            multiReserved = BitmapDescriptorFactory.fromResource(R.drawable.ic_multi_reserved);
            mapItem = BitmapDescriptorFactory.fromResource(R.drawable.ic_mapitem);
            singleOffer = BitmapDescriptorFactory.fromResource(R.drawable.ic_single_free);
            twoOffers =  BitmapDescriptorFactory.fromResource(R.drawable.ic_two_free);
            multiOffers = BitmapDescriptorFactory.fromResource(R.drawable.ic_multi_free);

            // Start centre and zoom come from the runtime map configuration, before any data or
            // location is known.
            mapTemp.moveCamera(CameraUpdateFactory.newLatLngZoom(PrivateCache.getInstance().getRuntimeConfiguration().getMapConfiguration().getMapStartLatLngCenter(getActivity()), PrivateCache.getInstance().getRuntimeConfiguration().getMapConfiguration().getMapStartZoom(getActivity()).intValue()));
            mapTemp.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition c) {
                    // The first camera change only flips first_move; every later one, including
                    // animations this class starts, sets moved, which stops automatic recentring
                    // in onDataLoaded and on location updates.
                    if (first_move==false) {
                        first_move=!first_move;
                    } else {
                        moved = true;
                    }

                    // Clustering is switched off at the maximum zoom level
                    if (map!=null && clusteringSettings!=null) {
                        // Zoom is compared for exact equality with the maximum, so clustering
                        // returns as soon as the user zooms out even slightly.
                        if (c.zoom==map.getMaxZoomLevel()) {
                            clusteringSettings.enabled(false);
                        } else {
                            clusteringSettings.enabled(true);
                        }
                    }

                }
            });

        }
    }

    /**
     * Shared between the camera listener, onDataLoaded, the location listener and
     * centerMapToPosition.
     */
    protected boolean first_move = false;
    protected boolean moved = false;
    /**
     * Stores the fix and forwards it to the info window adapter once that exists; the adapter is
     * only created in onDataLoaded.
     */
    public void setLastLocation(Location location) {
        lastLocation = location;
        if (mapElementInfoWindowAdapter!=null) {
            mapElementInfoWindowAdapter.setLastLocation(location);
        }
    }
    public Location getLastLocation() {
        return lastLocation;
    }


    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
        // Availability is checked on every resume; once true, playServicesAvailable is not reset
        // here.
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode == ConnectionResult.SUCCESS) {
            playServicesAvailable = true;
            // Replays drawing for data that arrived while Play Services were unavailable or before
            // this resume.
            if (dataDelivered) {
                onDataLoaded();
            }
        } else {
            // On failure the platform dialog is shown and nothing is drawn.
            GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                    RQS_GooglePlayServices).show();
        }
    }

    public boolean isPlayServicesAvailable() {
        return playServicesAvailable;
    }

    /**
     * Rebuilds the categories submenu from scratch: it is visible only with more than one
     * category, and each category gets one checkable entry, ticked when it is in
     * visibleCategories.
     */
    private void showCategoriesMenu() {
        if (dataDelivered && actionMenu != null) {
            categoriesMenu = actionMenu.findItem(R.id.map_menu_categories);

            if (categoriesMenu != null) {
                categoriesMenu.setVisible(getRealParentFragment().getBookingData().getCategories().size() > 1);
                SubMenu categoriesSubMenu = categoriesMenu.getSubMenu();
                if (categoriesSubMenu.hasVisibleItems()) {
                    categoriesSubMenu.clear();
                }

                for (Category c : getRealParentFragment().getBookingData().getCategories()) {
                    MenuItem categoryItem = categoriesSubMenu.add(c.getName());
                    categoryItem.setCheckable(true);
                    categoryItem.setChecked(visibleCategories.contains(c));
                }
            }
        }
    }

    /**
     * The first call with Play Services available creates and wires the map. Later calls only
     * refresh the info window estimates. Every call then clears the map and redraws geofences,
     * booking markers and active layers, and recenters unless the user has moved the camera.
     */
    public void onDataLoaded() {
        dataDelivered = true;
        if (playServicesAvailable) {
            if (visibleCategories == null) {
                visibleCategories = new ArrayList<>(getRealParentFragment().getBookingData().getCategories());
            }
            if (map == null) {
                map = mapView.getExtendedMap();
                mapElementInfoWindowAdapter = new MapElementInfoWindowAdapter(getActivity(), getRealParentFragment().getEstimateResult() != null ? getRealParentFragment().getEstimateResult().getEstimatesPerCategory() : null);
                map.setInfoWindowAdapter(mapElementInfoWindowAdapter);
                map.setOnInfoWindowClickListener(this);
                map.setMyLocationEnabled(true);
                map.setOnMarkerClickListener(this);
                map.setTrafficEnabled(Preferences.getMapTraffic(getDefaultSharedPreferences()));
                map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        // Recentre on the first fix or while the camera has not moved since the
                        // last automatic centring.
                        if (getLastLocation()==null || moved==false) {
                            centerMapToPosition(location);
                        }
                        setLastLocation(location);
                        // The parent receives every fix, whether or not the camera moved.
                        getRealParentFragment().onLocationChanged(location);
                    }
                });

                // The cluster provider gets this fragment as its MapUser.
                clusteringSettings = new ClusteringSettings();
                clusteringSettings.clusterOptionsProvider(new MyClusterOptionsProvider(this));
                map.setClustering(clusteringSettings);

            } else {
                mapElementInfoWindowAdapter.setEstimateMap(getRealParentFragment().getEstimateResult() != null ? getRealParentFragment().getEstimateResult().getEstimatesPerCategory() : null);
            }
            // Clearing removes every marker and polygon, including layers and fences, which is why
            // all of them are redrawn below.
            map.clear();

            // Adding GeoFences
            startGetGeoFencesRequest();

            // Adding visible categories to Map
            showOnlyVisibleCategories();
            // Ids without a parsed layer are skipped; downloads draw later in onPostExecute.
            for (Integer index : activeLayers) {
                Layer l = layers.get(index);
                if (l != null) {
                    FeatureCollection result = PrivateCache.getInstance().getCollection(l.getId());
                    if (result==null) {
                        DownloadTask da = new DownloadTask(l);
                        da.execute();
                    } else {
                        addMapElementsFromFeatureCollection(l, result);
                    }
                }
            }
            if (!moved) {
                centerMapToPosition(null);
            }
        }
    }

    /**
     * Adds a marker for every element with a position, in group 200, without filtering by
     * visibleCategories. Icon choice: no free items and 1 total gives singleReserved, 2 total
     * twoReserved, otherwise multiReserved; 1 free gives mapItem for an Item element and
     * singleOffer for others; 2 free gives twoOffers; 3 or more multiOffers.
     */
    private void showOnlyVisibleCategories() {
        for (MapElement mapElement : getRealParentFragment().getAllMapItems()) {
            LatLng latLng = Tools.getLatLngForMapElement(mapElement);
            if (latLng != null) {

                MarkerOptions markerOptions = new MarkerOptions().data(mapElement)
                        .position(latLng)
                        .clusterGroup(CLUSTER_GROUP_MAP_ITEMS);

                final Marker m = map.addMarker(markerOptions);

                if (mapElement.getNumberOfAvailableItems() == 0) {
                    if (mapElement.getNumberOfTotalItems() == 1) {
                        m.setIcon(
                                singleReserved);
                    } else if (mapElement.getNumberOfTotalItems() == 2) {
                        m.setIcon(
                                twoReserved);
                    } else {
                        m.setIcon(
                                multiReserved);
                    }
                } else if (mapElement.getNumberOfAvailableItems() == 1) {
                    if (mapElement.getType() == MapElementType.Item) {
                        m.setIcon(mapItem);
                    } else {
                        m.setIcon(singleOffer);
                    }
                } else if (mapElement.getNumberOfAvailableItems() == 2) {
                    m.setIcon(twoOffers);
                } else {
                    m.setIcon(multiOffers);
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Pairs with the geofence request queued with this fragment in startGetGeoFencesRequest.
        VolleySingleton.getInstance().cancelRequests(this);
        super.onStop();
    }

    /**
     * Requests only the location ids whose fence is not cached yet, using the same id rule as
     * addGeoFencesToMap; for example uncached ids {3, 7} become the parameter "3,7" in HashSet
     * order.
     */
    private void startGetGeoFencesRequest() {
        HashSet<Integer> locationIds = new HashSet<>();
        PrivateCache privateCache = PrivateCache.getInstance();
        for (MapElement mp : getRealParentFragment().getAllMapItems()) {
            if (mp.getType()==MapElementType.Item) {
                if (!privateCache.containsGeoFence(mp.getRepresentativeItem().getLocationId())) {
                    locationIds.add(mp.getRepresentativeItem().getLocationId());
                }
            } else {
                if (!privateCache.containsGeoFence(mp.getId())) {
                    locationIds.add(mp.getId());
                }
            }
        }
        String locationIdsString = TextUtils.join(",", locationIds);
        // With every fence cached, no request is made and the cached fences are drawn at once.
        if (locationIdsString.isEmpty()) {
            onGeoFencesLoaded();
        } else {
            GetGeoFences r = new GetGeoFences(locationIdsString, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Ignore GeoFences on error
                }
            }) {
                @Override
                protected void deliverResponse(ListResponse<FeatureCollection> response) {
                    // Each returned collection is cached under the location id in its first
                    // feature's properties, then all cached fences for the current elements are
                    // drawn.
                    for (FeatureCollection fc : response.getListData()) {
                        //TODO check if feature is Polygon
                        PrivateCache.getInstance().addGeoFence(fc.getFeatures().get(0).getProperties().getLocationId(),fc);
                    }
                    onGeoFencesLoaded();

                }

                @Override
                public void deliverError(RestResponse error) {
                }
            };
            VolleySingleton.getInstance().addRequestToQueue(r, this);
        }


    }

    protected void onGeoFencesLoaded() {
        addGeoFencesToMap();

    }


    /**
     * Fits the camera to the elements, or with a fix to the own position plus the nearest elements
     * up to the configured extract size. It sorts the list returned by getAllMapItems in place.
     * With no elements the camera is left unchanged.
     */
    private void centerMapToPosition(Location location) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        final ArrayList<MapElement> allMapElements = getRealParentFragment().getAllMapItems();
        if (!allMapElements.isEmpty()) {
            if (location != null) {
                Collections.sort(allMapElements, new Comparator<MapElement>() {
                    @Override
                    public int compare(MapElement lhs, MapElement rhs) {
                        if (lhs.getPosition() != null && rhs.getPosition() != null) {
                            // Distances are in metres. An element without a position sorts after
                            // every element that has one.
                            return Float.compare(lhs.getPosition().toLocation().distanceTo(location), rhs.getPosition().toLocation().distanceTo(location));
                        }
                        // When at least one position is null: lhs null and rhs set gives 1, the
                        // reverse gives -1, and both null gives 0.
                        return (lhs.getPosition() == null ? 1 : 0) - (rhs.getPosition() == null ? 1 : 0);
                    }
                });
            }

            int outerBound = allMapElements.size();
            // For example with 40 elements and an extract size of 10, only the 10 nearest are
            // fitted around the own position.
            final int offersInExtract = PrivateCache.getInstance().getRuntimeConfiguration().getMapConfiguration().getMapOffersInExtract(getActivity());
            if (location != null) {
                // Only the nearest offers are fitted into view when the own location is known
                if (offersInExtract < outerBound) {
                    outerBound = offersInExtract;
                }
                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            }

            for (int i = 0; i < outerBound; i++) {
                MapElement mapElement = allMapElements.get(i);
                LatLng latLng = Tools.getLatLngForMapElement(mapElement);
                if (latLng != null) {
                    builder.include(latLng);
                }
            }
            // Padding is a tenth of the shorter view side, for example 108 px on a 1080 by 1920
            // view. The builder needs at least one included point, so without a fix at least one
            // element must have a position.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) (Math.min(getView().getWidth(), getView().getHeight()) * 0.1)));
            // Centring on the elements alone counts as an automatic move, so moved is cleared
            // again.
            if (location == null) {
                moved = false;
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.getData() instanceof MapElement) {
            MapElement mapItem = (MapElement) marker.getData();
            if (mapItem.getNumberOfAvailableItems() != 0) {
                onMapElementClicked(mapItem);
            }
        } else if (marker.getData() instanceof Feature) {
            Feature feature = (Feature) marker.getData();
            Intent navigation = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=" + feature.getGeometry().getCoordinatesAsPoint().latitude + "," + feature.getGeometry().getCoordinatesAsPoint().longitude));
            startActivity(navigation);
        }
    }

    /**
     * Location elements and all other types go to different parent handlers.
     */
    public void onMapElementClicked(MapElement element) {
        if (element.getType() == MapElementType.Location) {
            getRealParentFragment().onLocationClicked(element);
        } else {
            getRealParentFragment().onItemClicked(element);
        }
    }


    /**
     * Linear search comparing marker data with equals; returns null when no marker holds the
     * element.
     */
    public Marker getMarkerForMapElement(MapElement mapElement) {
        Iterator<Marker> it = map.getMarkers().iterator();
        Marker mapMarker;
        while (it.hasNext()) {
            mapMarker = it.next();
            if (mapMarker.getData().equals(mapElement)) {
                return mapMarker;
            }
        }
        return null;
    }

    /**
     * The element must have a marker, or mapMarker is null here; a single-point bounds with 10 px
     * padding zooms in as far as the map allows.
     */
    public void moveCameraToMapElement(MapElement mapElement) {
        Marker mapMarker = getMarkerForMapElement(mapElement);
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(mapMarker.getPosition()).build(), 10));
        mapMarker.showInfoWindow();
    }

    public void moveCameraToLatLngBounds(LatLngBounds latLngBounds) {
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
    }

    public void moveCameraToLatLngZoom(LatLng latLng, float zoom) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * A cluster tap is consumed. At maximum zoom it opens a list of the clustered elements;
     * otherwise it zooms to fit them. A plain marker returns false so the map's default tap
     * handling shows its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean result = false;
        if (marker.isCluster()) {
            result = true;
            if (map.getCameraPosition().zoom == map.getMaxZoomLevel()) {
                map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final MapElementAdapter mapElementAdapter = new MapElementAdapter(getActivity(), -1);
                mapElementAdapter.setLocation(lastLocation);
                EstimateResult estimateResult = getRealParentFragment().getEstimateResult();
                if (estimateResult == null) {
                    mapElementAdapter.setCostEstimates(null);
                } else {
                    mapElementAdapter.setCostEstimates(estimateResult.getEstimatesPerCategory());
                }
                for (Marker clusteredMarker : marker.getMarkers()) {
                    // Cast assumes every marker in the cluster carries a MapElement.
                    mapElementAdapter.add((MapElement) clusteredMarker.getData());
                }
                builder.setAdapter(mapElementAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMapElementClicked(mapElementAdapter.getItem(which));
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker clusteredMarker : marker.getMarkers()) {
                    builder.include(clusteredMarker.getPosition());
                }
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) (Math.min(getView().getWidth(), getView().getHeight()) * 0.1)));
            }
        }
        return result;
    }

    /**
     * Requires onDataLoaded to have created the map.
     */
    public void clear() {
        map.clear();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Downloads one layer's GeoJSON off the UI thread, and onPostExecute caches and draws it;
     * every failure path yields null.
     */
    protected class DownloadTask extends AsyncTask<Void, Void, FeatureCollection> {

        private Layer layer;

        public DownloadTask(Layer layer) {
            this.layer = layer;
        }

        @Override
        protected FeatureCollection doInBackground(Void... params) {
            // A null stream, on a non-200 reply or an IO error, makes the InputStreamReader
            // constructor throw NullPointerException, which the catch below turns into a null
            // result.
            InputStream is = retrieveStream(layer.getUrl());
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Geometry.class,new JsonDeserializer<Geometry>() {
                public Geometry deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

                    final Geometry result = new Geometry();
                    // The type string has its quotes stripped, so a JSON value "Polygon" maps to
                    // GeometryType.Polygon; an unknown name makes valueOf throw.
                    result.setType(GeometryType.valueOf(json.getAsJsonObject().get("type").toString().replaceAll("\"", "")));
                    JsonArray coordinates = json.getAsJsonObject().getAsJsonArray("coordinates");
                    // Coordinates are stored as the raw JSON array and converted later by the
                    // Geometry getters.
                    result.setCoordinates(coordinates);
                    return result;
                }
            });
            FeatureCollection result = null;
            InputStreamReader isr;
            try {
                isr = new InputStreamReader(is);
            } catch (RuntimeException e){
                return null;
            }
            Gson gsonFromStream = gsonBuilder.create();
            // Malformed JSON or an unknown geometry type also ends the task with a null result.
            // The reader is closed either way, which closes the response stream.
            try {
                result = gsonFromStream.fromJson(isr, FeatureCollection.class);
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    isr.close();
                } catch (IOException e) {
                }
            }
            return result;
        }

        /**
         * Runs on the UI thread. The result is cached before drawing, so later toggles of the
         * layer draw without a new download. It is not drawn once the screen has been left.
         */
        protected void onPostExecute(FeatureCollection result) {
            // A null result is not cached, so the next toggle or onDataLoaded tries the download
            // again.
            if (result != null) {
                PrivateCache.getInstance().addFeatureCollection(layer.getId(),result);
                if (isAdded()) {
                    addMapElementsFromFeatureCollection(layer, result);
                }
            }
        }
    }
}
