/*
 * Feeds the navigation drawer's sticky-header list from a list of NavigationDrawerListItem. Each
 * item's section supplies a header id, which groups rows, and a header title. Rows that carry a
 * reservation use a reservation layout whose three texts depend on the provider's free-floating
 * mode, read from the Session singleton. All other rows show only their title.
 */
package com.zendavio.inversbookingapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.entities.NavigationDrawerListItem;
import com.zendavio.inversbookingapp.entities.NavigationDrawerListSection;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.enums.FreeFloatingMode;
import com.zendavio.iwla.enums.UsageStateType;
import com.zendavio.iwla.session.Session;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NavigationDrawerAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the list passed to the constructor. addListItem and setListItems change that same list
     * instance and then redraw.
     */
    private ArrayList<NavigationDrawerListItem> listItems;
    private DateFormat timeFormat;

    public NavigationDrawerAdapter(Context context, ArrayList<NavigationDrawerListItem> listItems) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listItems = listItems;

        // Short time format in the default locale, used for the "reserved until" text.
        this.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    public void addListItem(NavigationDrawerListItem object) {
        listItems.add(object);
        notifyDataSetChanged();
    }

    public void setListItems(ArrayList<NavigationDrawerListItem> items) {
        listItems.clear();
        listItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are added or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationDrawerListItem listItem = listItems.get(position);
        // A fresh view is inflated for each row and convertView is ignored. A recycled view of the
        // other layout is therefore never bound to the wrong kind of row.
        View view = null;

        if (listItem.getReservation() != null) {
            Reservation reservation = listItem.getReservation();

            view = inflater.inflate(R.layout.navigation_drawer_item_reservation, parent, false);

            TextView cityView = (TextView) view.findViewById(R.id.navigation_drawer_item_reservation_textView_city);
            TextView locationView = (TextView) view
                    .findViewById(R.id.navigation_drawer_item_reservation_textView_location);
            TextView timesView = (TextView) view.findViewById(R.id.navigation_drawer_item_reservation_textView_times);

            // In free-floating-only mode, a reservation shows the vehicle name and plate. Its time
            // line reads "reserved until" before use, and a started-at duration from Tools while
            // the vehicle is currently in use.
            if (Session.getInstance().getProviderConfiguration().getFreeFloatingMode() == FreeFloatingMode.FreeFloatingOnly) {
                cityView.setText(reservation.getItem().getName());
                locationView.setText(reservation.getItem().getLicencePlate());
                if (!reservation.getUsageState().equals(UsageStateType.CurrentlyInUse)) {
                    timesView.setText(MessageFormat.format(context.getString(R.string.reserved_until_x),
                            timeFormat.format(reservation.getUntilUtc())));
                } else {
                    timesView.setText(Tools.getTimeBetweenString(reservation.getFromCalendar(), true,
                            context.getString(R.string.started_at_x), context));
                }
            } else {
                // In other modes, a reservation shows its city, its location and the span from
                // start to end.
                cityView.setText(reservation.getCity().getName());
                locationView.setText(reservation.getLocation().getName());
                timesView.setText(Tools.createTimeSpanString(reservation.getFromCalendar(),
                        reservation.getUntilCalendar(), true, true, context));
            }
        } else {
            view = inflater.inflate(R.layout.navigation_drawer_item, parent, false);
            TextView text1 = (TextView) view.findViewById(R.id.navigation_drawer_item_textView_title);
            text1.setText(listItem.getTitle());
        }
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A new header view is built per call from the section of the row at this position.
        NavigationDrawerListSection section = listItems.get(position).getSection();
        View view = inflater.inflate(R.layout.navigation_drawer_section_header, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.navigation_drawer_section_header_title);
        textView.setText(section.getTitle());
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        NavigationDrawerListItem listItem = listItems.get(position);
        return listItem.getSection().getId();
    }

}
