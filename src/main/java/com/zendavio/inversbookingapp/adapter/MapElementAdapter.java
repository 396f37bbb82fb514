/*
 * Renders map elements as list rows with a name, an availability line, an image and a marker
 * bubble. Elements of type Item show a licence plate, and elements of type Location show counts or
 * a single item. The availability line adds the distance from the location given to setLocation.
 * For a location with exactly one available item, it also adds a cost estimate looked up by the
 * element's first category in the map given to setCostEstimates. With the fragment constructor,
 * row and bubble clicks go to the fragment. With the Context constructor, the bubble is hidden and
 * no click listeners are set.
 */
package com.zendavio.inversbookingapp.adapter;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.fragments.MapElementListFragment;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.Estimate;
import com.zendavio.iwla.entities.MapElement;
import com.zendavio.iwla.session.VolleySingleton;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public class MapElementAdapter extends ArrayAdapter<MapElement> {

    /**
     * Limits kilometre distances to one fraction digit.
     */
    private NumberFormat nf;
    /**
     * Stays null until setLocation is called. While null, no distance text appears in any row.
     */
    private Location location;
    private MapElementListFragment mapElementListFragment;

    /**
     * Keyed by category id. setCostEstimates does not call notifyDataSetChanged, so new estimates
     * only appear once rows are rebound for another reason.
     */
    private Map<Integer, Estimate> costEstimates;

    public MapElementAdapter(MapElementListFragment mapElementListFragment, int textViewResourceId) {
        super(mapElementListFragment.getActivity(), textViewResourceId);
        this.mapElementListFragment = mapElementListFragment;
        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
    }

    public MapElementAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Recycles convertView. Every text and listener is therefore set again below. The bubble
        // branch depends only on the adapter-wide fragment field, so a recycled row never carries
        // the other branch's state.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            row = inflater.inflate(R.layout.location_item, parent, false);
        }
        TextView tvName = ((TextView) row.findViewById(R.id.location_item_textView_name));
        TextView tvAvailability = ((TextView) row.findViewById(R.id.location_item_textView_availability));
        final MapElement mapElement = getItem(position);
        String distanceString = "";
        if (location != null) {
            // Distance is in metres. For example, 850.7 shows as "850 m", and 2345 shows as "2.3
            // km", with the decimal separator following the default locale.
            float distance = location.distanceTo(mapElement.getPosition().toLocation());
            if (distance < 1000) {
                distanceString = (int) distance + " m";
            } else {
                distanceString = nf.format(distance / 1000) + " km";
            }
        }

        tvName.setText(mapElement.getName());
        switch (mapElement.getType()) {
            case Item:
                String fuelString = "";
                Integer fuelLevel = mapElement.getRepresentativeItem().getFuelLevel();
                if (fuelLevel != null) {
                    // A fuel level outside 0 to 100 is treated as unknown and left out. A valid
                    // one is placed on a new line after the plate and distance.
                    if (fuelLevel >= 0 && fuelLevel <= 100) {
                        fuelString += "\n" + MessageFormat.format(getContext().getString(R.string.x_precent_fuelled),
                                fuelLevel);
                    }
                }
                // The " - " separator is added only when a distance exists, so a row without a
                // location shows just the plate.
                if (distanceString.length() > 0) {
                    distanceString = " - " + distanceString;
                }
                tvAvailability.setText(mapElement.getRepresentativeItem().getLicencePlate()
                        + distanceString + fuelString);
                break;
            case Location:
                // For locations, the distance is wrapped in the distance_x string resource rather
                // than joined with a dash.
                if (distanceString.length() > 0) {
                    distanceString = MessageFormat.format(getContext().getString(R.string.distance_x), distanceString);
                }
                if (mapElement.getNumberOfAvailableItems() == 1) {
                    String costString = "";
                    // Only the first category is used for the estimate, so when estimates are set,
                    // getCategories must hold at least one entry.
                    if (costEstimates != null && costEstimates.get(mapElement.getCategories().get(0)) != null) {
                        Estimate estimate = costEstimates.get(mapElement.getCategories().get(0));
                        costString = " - " + Tools.formatMoneyAmount(estimate.getTotal());
                    }
                    tvAvailability.setText(mapElement.getRepresentativeItem().getName() + costString
                            + distanceString);
                } else {
                    tvAvailability.setText(MessageFormat.format(getContext().getString(R.string.x_items_available),
                            mapElement.getNumberOfAvailableItems()) + distanceString);
                }

                break;
            default:
                break;
        }

        ImageView ivElement = ((ImageView) row.findViewById(R.id.location_item_imageView_element));
        // Loads a 150 by 150 image, with separate dummy drawables passed for item and location
        // elements.
        VolleySingleton.getInstance().loadImage(mapElement, ivElement, R.drawable.item_dummy, R.drawable.item_dummy,
                R.drawable.location_dummy, R.drawable.location_dummy, 150, 150);

        ImageView ivBubble = ((ImageView) row.findViewById(R.id.location_item_imageView_bubble));
        if (mapElementListFragment != null) {
            // Listeners are replaced on each bind and capture the final mapElement and position. A
            // recycled row therefore always reports the element it currently shows.
            ivBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapElementListFragment.onMarkerInListClicked(mapElement);
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the row checked only when the parent is a ListView, so that the
                    // selection highlight follows the click before the fragment is told.
                    if (parent instanceof ListView) {
                        ((ListView) parent).setItemChecked(position, true);
                    }
                    mapElementListFragment.onListItemClicked(mapElement);
                }
            });
        } else {
            ivBubble.setVisibility(View.INVISIBLE);
        }

        return row;
    }

    public void setCostEstimates(Map<Integer, Estimate> costEstimates) {
        this.costEstimates = costEstimates;
    }

    /**
     * Unlike setCostEstimates, this setter redraws the list so that distances update at once.
     */
    public void setLocation(Location location) {
        this.location = location;
        notifyDataSetChanged();
    }
}
