/*
 * Drives an autocomplete text field with place suggestions. When the user types, the filter calls
 * Tools.autocomplete on a worker thread with the typed text, the location last passed to
 * setLocation and the API key. It then hands the returned list to the adapter on the UI thread.
 * Each suggestion's text is split at its commas into a bold name line and a details line.
 */
package com.zendavio.inversbookingapp.adapter;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.tools.PlacesQueryResult;
import com.zendavio.inversbookingapp.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<PlacesQueryResult> implements Filterable {
    private ArrayList<PlacesQueryResult> resultList;
    private String api_key;
    private LayoutInflater inflater;
    private Location location;

    /**
     * The textViewResourceId argument is ignored; rows always come from
     * R.layout.autocomplete_item. The context must be an Activity, because its layout inflater is
     * cast out of it.
     */
    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId, String api_key) {
        super(context, R.layout.autocomplete_item);
        this.api_key = api_key;
        inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public int getCount() {
        // resultList is only assigned in publishResults, so counts and items come from the last
        // filter result that carried a list.
        return resultList.size();
    }

    @Override
    public PlacesQueryResult getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every call; convertView is never reused.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.autocomplete_item);
        TextView tvName = (TextView) layout.findViewById(R.id.autocomplete_item_textView_name);
        TextView tvDetails = (TextView) layout.findViewById(R.id.autocomplete_item_textView_details);
        // The regex also removes whitespace around each comma. For example, "Main St 5 , Berlin,
        // Germany" becomes ["Main St 5", "Berlin", "Germany"]. The name is "Main St 5" and the
        // details are "Berlin, Germany".
        List<String> items = Arrays.asList(getItem(position).toString().split("\\s*,\\s*"));
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
        // remove(0) is called.
        ArrayList<String> itemsList = new ArrayList<>(items);
        tvName.setText(itemsList.remove(0));
        // A result with no comma has only its name, so the details line is taken out of the layout
        // rather than left blank.
        if (itemsList.size() == 0) {
            tvDetails.setVisibility(View.GONE);
        } else {
            tvDetails.setVisibility(View.VISIBLE);
            tvDetails.setText(TextUtils.join(", ", itemsList));
        }
        return layout;
    }

    /**
     * Sets the location passed to each later autocomplete query. performFiltering reads it from
     * the filter's worker thread.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0.
                if (constraint != null) {
                    // Runs on a worker thread: the list is only handed over in publishResults.
                    ArrayList<PlacesQueryResult> list = Tools.autocomplete(getContext(), constraint.toString(), getLocation(), api_key);
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With null values the previous resultList is kept, even though the invalidate
                // branch below still runs.
                if (results != null && results.values != null) {
                    resultList = (ArrayList<PlacesQueryResult>) results.values;
                }
                // An empty or missing result invalidates the data set, which lets the dropdown
                // close. Any results cause a normal refresh.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
