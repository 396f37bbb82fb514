/*
 * Lists the parent reservation fragment's map elements and keeps the list's order in step with the
 * parent's data and the current location. When the parent reports loaded data, onDataLoaded fills
 * the adapter with the parent's cost estimates per category and all its map items, sorted by
 * lowercase name. onLocationChanged gives the adapter the new location and sorts again, nearest
 * first. Clicks on a row or on its marker are passed back to the parent, which must be a
 * NewReservationFragment.
 */
package com.zendavio.inversbookingapp.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.adapter.MapElementAdapter;
import com.zendavio.iwla.entities.EstimateResult;
import com.zendavio.iwla.entities.MapElement;

import java.util.Comparator;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.ListFragment;
import org.holoeverywhere.widget.ListView;

/**
 * Fragment to show a list of map elements
 *
 */
public class MapElementListFragment extends ListFragment {

    private MapElementAdapter adapter;

    /**
     * The cast assumes this fragment is nested in a NewReservationFragment; any other parent type
     * throws ClassCastException here.
     */
    public NewReservationFragment getRealParentFragment() {
        return (NewReservationFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.location_list, container, false);
    }

    /**
     * Called when the data is loaded in the parent fragment
     */
    public void onDataLoaded() {
        // The adapter is built once, on the first load; later loads clear and refill that same
        // instance.
        if (adapter == null){
            adapter = new MapElementAdapter(this, -1);
        }
        else{
            adapter.clear();
        }

        EstimateResult estimateResult = getRealParentFragment().getEstimateResult();
        // A missing estimate result sets the estimates to null, so none from an earlier load are
        // kept.
        if (estimateResult == null){
            adapter.setCostEstimates(null);
        }
        else{
            adapter.setCostEstimates(estimateResult.getEstimatesPerCategory());
        }

        adapter.addAll(getRealParentFragment().getAllMapItems());
        // With a null location the comparator orders by name only, ignoring case, so "berlin"
        // comes before "Munich".
        adapter.sort(new MapElementComparator(null));
        setListAdapter(adapter);

    }

    /**
     * Called when the current location changed
     * @param l The new current location
     */
    public void onLocationChanged(Location l){
        adapter.setLocation(l);
        // Sorting again with a comparator built on the new location makes the order match the
        // distances the adapter now has.
        adapter.sort(new MapElementComparator(l));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        onListItemClicked(adapter.getItem(position));
    }

    public void onListItemClicked(MapElement mapElement) {
        getRealParentFragment().onMapElementClicked(mapElement);
    }

    /**
     * Called when the marker in a list item was clicked
     * @param mapElement The corresponding {@link MapElement}
     */
    public void onMarkerInListClicked(MapElement mapElement) {
        getRealParentFragment().changeToMapOnMarker(mapElement);
    }

    public void clear(){
        adapter.clear();
    }

    /**
     * Equal elements compare as 0. Without a location, names are compared in lowercase. With a
     * location, elements without a position come first, two such elements are ordered by name, and
     * all others are ordered by distance from the location.
     */
    private final class MapElementComparator implements Comparator<MapElement> {
        private Location l;

        private MapElementComparator(Location l) {
            this.l = l;
        }

        @Override
        public int compare(MapElement lhs, MapElement rhs) {
            int result;

            if (lhs.equals(rhs)){
                result = 0;
            }
            else if (l == null) {
                result = lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }
            else{
                if (lhs.getPosition() == null && rhs.getPosition() == null){
                    result = lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                }
                else if (lhs.getPosition() == null){
                    // An element without a position sorts before one with a position, so
                    // compare(noPosition, withPosition) returns -1.
                    result = -1;
                }
                else if (rhs.getPosition() == null){
                    result = 1;
                }
                else{
                    // Distances are in metres; only equal distances fall back to name order.
                    result = Float.compare(l.distanceTo(lhs.getPosition().toLocation()), l.distanceTo(rhs.getPosition().toLocation()));
                    if (result == 0){
                        result = lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                    }
                }
            }
            return result;
        }
    }


}
