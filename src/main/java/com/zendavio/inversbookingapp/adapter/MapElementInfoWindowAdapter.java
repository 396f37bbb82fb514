/*
 * Builds info window contents for map markers whose data is a MapElement or a GeoJSON Feature, and
 * returns null for any other marker. The first time a map element's image URL is seen, the image
 * is requested through Volley's ImageLoader with this adapter as listener. When a bitmap arrives,
 * onResponse records its URL in loadedImages and re-shows the last clicked marker's window. That
 * second getInfoContents call finds the URL and binds the image directly, which is needed because
 * a map info window does not redraw on its own after it is shown. Distance comes from
 * setLastLocation, and cost comes from estimateMap keyed by the element's first category id.
 */
package com.zendavio.inversbookingapp.adapter;

import android.content.Context;
import android.location.Location;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.Estimate;
import com.zendavio.iwla.entities.Item;
import com.zendavio.iwla.entities.MapElement;
import com.zendavio.iwla.enums.MapElementType;
import com.zendavio.iwla.geojson.Feature;
import com.zendavio.iwla.session.VolleySingleton;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;

public class MapElementInfoWindowAdapter implements GoogleMap.InfoWindowAdapter, ImageLoader.ImageListener {

    /**
     * The same 350 by 350 bounds are used to build the URL for the contains check and for the
     * request. Only then can a finished request's URL match a later lookup.
     */
    private static final int MAX_HEIGHT = 350;
    private static final int MAX_WIDTH = 350;
    private Context context;
    private Map<Integer, Estimate> estimateMap;
    private Location lastLocation;
    /**
     * Image URLs of map elements whose image has been fetched at least once. Created on the first
     * info window.
     */
    ArrayList<String> loadedImages;
    /**
     * Only the most recently opened marker is re-shown when an image arrives.
     */
    private Marker lastClickedMarker;

    public MapElementInfoWindowAdapter(Context context, Map<Integer, Estimate> estimateMap) {
        super();
        this.context = context;
        this.estimateMap = estimateMap;
    }

    public void setEstimateMap(Map<Integer, Estimate> estimateMap) {
        this.estimateMap = estimateMap;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = null;
        if (marker.getData() instanceof MapElement) {

            MapElement mapElement = (MapElement) marker.getData();
            Item item = mapElement.getRepresentativeItem();
            view = LayoutInflater.inflate(context, R.layout.map_info);

            // Recorded before the image request is made, so that onResponse, which may run
            // immediately, can reopen this marker.
            lastClickedMarker = marker;

            ImageView iv = ((ImageView) view.findViewById(R.id.map_info_imageViewItems));

            // Created lazily on the first map element info window.
            if (loadedImages == null) {
                loadedImages = new ArrayList<String>();
            }
            // Once the URL has been fetched, the bitmap is bound straight into the view. This
            // avoids requesting it again and re-showing the window in a loop.
            if (loadedImages.contains(VolleySingleton.createImageUrl(mapElement, MAX_WIDTH, MAX_HEIGHT))) {
                VolleySingleton.getInstance().loadImage(mapElement, iv, R.drawable.item_dummy, R.drawable.item_dummy,
                        R.drawable.location_dummy, R.drawable.location_dummy, MAX_WIDTH, MAX_HEIGHT);
            } else {
                // Not loaded yet: fetch it and reopen the info window once the bitmap arrives
                ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader(context);
                imageLoader.get(VolleySingleton.createImageUrl(mapElement, MAX_WIDTH, MAX_HEIGHT), this);
            }

            TextView text = (TextView) view.findViewById(R.id.map_info_textViewTitle);
            text.setText(mapElement.getName());

            // set text accordantly to map element type
            switch (mapElement.getType()) {
                // Item and any type other than Location share this branch. Both rely on the
                // representative item for the plate and fuel level.
                case Item:
                default:
                    NumberFormat nf = NumberFormat.getNumberInstance();
                    nf.setMaximumFractionDigits(1);
                    String distanceString = "";
                    if (lastLocation != null) {
                        // Without a last location, distanceString stays empty and the description
                        // reads as the plate followed by " - ".
                        float distance = mapElement.getPosition().toLocation().distanceTo(lastLocation);
                        if (distance < 1000) {
                            distanceString += (int) distance + " m";
                        } else {
                            distanceString += nf.format(distance / 1000) + " km";
                        }
                    }
                    String costText = "";
                    if (estimateMap != null) {
                        Estimate estimate = estimateMap.get(mapElement.getCategories().get(0));
                        if (estimate != null) {
                            costText = Tools.formatMoneyAmount(estimate.getTotal());
                        }
                    }

                    text = (TextView) view.findViewById(R.id.map_info_textViewDesc);
                    String desc = item.getLicencePlate() + " - " + distanceString;
                    // The cost is put on its own line only when an estimate was found for the
                    // first category.
                    if (!costText.isEmpty()) {
                        desc += "\n" + costText;
                    }
                    text.setText(desc);

                    Integer fuelLevel = item.getFuelLevel();
                    // The fuel line is shown only for a level from 0 to 100, and is hidden
                    // otherwise.
                    if (fuelLevel != null && (fuelLevel >= 0 && fuelLevel <= 100)) {
                        String fuelString = MessageFormat
                                .format(context.getString(R.string.x_precent_fuelled), fuelLevel);
                        ((TextView) view.findViewById(R.id.map_info_textViewDistance)).setText(fuelString);
                    } else {
                        ((TextView) view.findViewById(R.id.map_info_textViewDistance)).setVisibility(View.GONE);
                    }
                    break;
                case Location:
                    // A location with exactly one available item shows that item's name plus the
                    // cost. Otherwise it shows the count through the x_items_available string.
                    if (mapElement.getNumberOfAvailableItems() == 1) {
                        costText = "";
                        if (estimateMap != null) {
                            Estimate estimate = estimateMap.get(mapElement.getCategories().get(0));
                            if (estimate != null) {
                                costText = " - " + Tools.formatMoneyAmount(estimate.getTotal());
                            }
                        }
                        ((TextView) view.findViewById(R.id.map_info_textViewDesc)).setText(mapElement
                                .getRepresentativeItem().getName() + costText);
                    } else {
                        ((TextView) view.findViewById(R.id.map_info_textViewDesc)).setText(MessageFormat.format(
                                context.getString(R.string.x_items_available), mapElement.getNumberOfAvailableItems()));
                    }
                    // Locations never show a distance line in the info window.
                    view.findViewById(R.id.map_info_textViewDistance).setVisibility(View.GONE);
                    break;
            }
        } else if (marker.getData() instanceof Feature) {
            Feature feature = (Feature) marker.getData();
            String title = feature.getProperties().getTitle();
            String desc = feature.getProperties().getDescription();
            // A feature without a title returns null. If getInfoWindow also returns null, the map
            // falls back to its default info window.
            if (title == null) {
                return null;
            }

            view = LayoutInflater.inflate(context, R.layout.map_poi);
            TextView tvTitle = (TextView) view.findViewById(R.id.map_poi_textViewTitle);
            TextView tvDesc = (TextView) view.findViewById(R.id.map_poi_textViewDesc);

            tvTitle.setText(title);
            if (desc != null) {
                // The feature description is parsed as HTML, so markup in it is rendered as styled
                // text.
                tvDesc.setText(Html.fromHtml(desc), TextView.BufferType.SPANNABLE);
            } else {
                tvDesc.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame, and the map then asks
        // getInfoContents for the inner view.
        return null;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley can call back with a null bitmap while the request is still in flight. Such calls
        // are ignored, so a URL is only recorded once its bitmap exists.
        if (response.getBitmap() != null) {
            // The response names its own URL, so an image that arrives after another marker was
            // opened is still credited to its own element.
            loadedImages.add(response.getRequestUrl());
            // The window is reopened only if it is still showing, so closing it before the image
            // arrives does not pop it back up.
            if (lastClickedMarker != null && lastClickedMarker.isInfoWindowShown()) {
                lastClickedMarker.showInfoWindow();
            }
        }
    }
}
