/*
 * Renders a user's reservations in a sticky-header list, grouped by the month in which each
 * reservation starts. The session's provider configuration is checked once at construction to
 * choose between station-based rows (time span, city and location) and free-floating rows (vehicle
 * name and licence plate). Free-floating rows show a time text that depends on whether the
 * reservation is finished, reserved or in use. getHeaderId and getHeaderView together decide where
 * a new month header starts and what it says.
 */
package com.zendavio.inversbookingapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.enums.FreeFloatingMode;
import com.zendavio.iwla.enums.UsageStateType;
import com.zendavio.iwla.session.Session;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ReservationListAdapter extends ArrayAdapter<Reservation> implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private DateFormat timeFormat;
    /**
     * True only when the provider is in FreeFloatingOnly mode; read once here, so later
     * configuration changes don't affect this adapter.
     */
    private boolean freeFloating;

    public ReservationListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        // getContext() must be an Activity for this cast to work.
        inflater = ((Activity) getContext()).getLayoutInflater();
        freeFloating = Session.getInstance().getProviderConfiguration()
                .getFreeFloatingMode() == FreeFloatingMode.FreeFloatingOnly;
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        Reservation reservation = getItem(i);
        View v = inflater.inflate(R.layout.my_reservations_item, null);
        TextView textViewTime = (TextView) v.findViewById(R.id.reservation_group_text_view_time);
        TextView textViewLocation = (TextView) v.findViewById(R.id.reservation_group_text_view_location);
        TextView priceView = (TextView) v.findViewById(R.id.reservation_group_textView_price);

        // The price line appears only when an actual price is known; a null price hides it
        // entirely instead of showing zero.
        Double actualPrice = reservation.getActualPrice();
        if (actualPrice != null) {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(Tools.formatMoneyAmount(actualPrice));
        } else {
            priceView.setVisibility(View.GONE);
        }

        if (!freeFloating) {
            textViewTime.setText(Tools.createTimeSpanString(reservation.getFromCalendar(), reservation.getUntilCalendar(), true, true, getContext()));
            textViewLocation.setText(reservation.getCity().getName() + ",\n" + reservation.getLocation().getName());

        } else {
            textViewLocation.setText(reservation.getItem().getName() + ",\n" + reservation.getItem().getLicencePlate());
            // The checks run in order: finished reservations always show the full span, whatever
            // their usage state. The usage state is only consulted for reservations whose end time
            // has not yet passed.
            if (Calendar.getInstance().after(reservation.getUntilCalendar())) { // Finished reservation
                textViewTime.setText(Tools.createTimeSpanString(reservation.getFromCalendar(), reservation.getUntilCalendar(), true, true, getContext()));
            } else if (!reservation.getUsageState().equals(UsageStateType.CurrentlyInUse)) { // Reserved, but not used at the moment
                // Fills the localized pattern with the end time in the default locale's short time
                // format, for example "14:30".
                textViewTime.setText(MessageFormat.format(getContext().getString(R.string.reserved_until_x), this.timeFormat.format(reservation.getUntilUtc())));
            } else { // Already/currently used
                // For a vehicle in use, shows the time elapsed since the start, using the
                // started_at_x pattern.
                textViewTime.setText(Tools.getTimeBetweenString(reservation.getFromCalendar(), false, getContext().getString(R.string.started_at_x), getContext()));
            }
        }
        return v;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The header title uses getFromUtc, while getHeaderId groups on getFromCalendar. Both have
        // to fall in the same month for a header to match its group.
        View v = inflater.inflate(R.layout.reservations_section_header, parent, false);
        Reservation reservation = getItem(position);
        // Formats with the default locale, for example "March 2014".
        SimpleDateFormat f = new SimpleDateFormat("MMMM yyyy");
        String s = f.format(reservation.getFromUtc());
        TextView tv = (TextView) v.findViewById(R.id.reservations_section_header_title);
        tv.setText(s);
        return v;
    }

    @Override
    public long getHeaderId(int position) {
        Reservation reservation = getItem(position);
        Calendar begin = reservation.getFromCalendar();
        // Calendar.MONTH is zero-based and is placed in front of the year as text. For March 2014,
        // MONTH is 2, so the id is "22014", or 22014. December 2014 gives 112014. Rows with the
        // same month and year share an id, and a change in id starts a new header.
        String s = "" + (begin.get(Calendar.MONTH)) + begin.get(Calendar.YEAR);
        return Long.valueOf(s);
    }
}
