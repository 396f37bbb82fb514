/*
 * Lists extension durations, each given in minutes, and shows each one as days, hours and minutes.
 * Two values steer the rows. actualLoading marks the one row that shows a progress bar, and while
 * it is set that row is the only enabled one. max disables every row whose value reaches it, and
 * the row equal to max also shows a "not available" label. Both setters call notifyDataSetChanged
 * so that visible rows are rebuilt with the new state.
 */
package com.zendavio.inversbookingapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.tools.Tools;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.TextView;
import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;

public class ExtensionAdapter extends ArrayAdapter<Integer> {


    private PeriodFormatter daysHoursMinutes;
    private LayoutInflater inflater;
    /**
     * -1 means no row is loading. Any value of 0 or more makes isEnabled refuse every other row,
     * so the user cannot pick a second extension while one is pending.
     */
    private int actualLoading = -1;

    /**
     * Defaults to Long.MAX_VALUE so that no row is disabled or marked unavailable until setMax is
     * called.
     */
    private long max = Long.MAX_VALUE;

    public ExtensionAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        inflater = ((Activity) context).getLayoutInflater();
        daysHoursMinutes = Tools.getPeriodFormatter(context);
    }

    public int getActualLoading() {
        return actualLoading;
    }

    public void setActualLoading(int actualLoading) {
        this.actualLoading = actualLoading;
        notifyDataSetChanged();
    }

    public void setMax(int max) {
        this.max = max;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored. This is why
        // setEnabled(false) and the grey text colour below never need to be reset for rows under
        // max.
        View view = inflater.inflate(R.layout.extension_item);
        TextView nameView = (TextView) view.findViewById(R.id.extension_item_textView_name);
        // Minutes become milliseconds, and the long literals keep the product from overflowing
        // int. For example, 90 gives 5,400,000 ms, and normalizing to days, hours and minutes
        // gives 1 hour 30 minutes. A value of 1500 gives 1 day 1 hour.
        long value = getItem(position) * 1000l * 60l;
        String text =
                daysHoursMinutes.print(new Period(value).normalizedStandard(PeriodType.forFields(new DurationFieldType[]{
                        DurationFieldType.days(), DurationFieldType.hours(), DurationFieldType.minutes()})));
        nameView.setText(text);
        if (position == actualLoading) {
            view.findViewById(R.id.extension_item_progressBar).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.extension_item_progressBar).setVisibility(View.GONE);
        }
        // The label appears only for a value exactly equal to max, but the disabling below covers
        // every value at or above it.
        if (getItem(position) == max) {
            view.findViewById(R.id.extension_item_textView_not_available).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.extension_item_textView_not_available).setVisibility(View.GONE);
        }
        if (getItem(position) >= max) {
            view.setEnabled(false);
            nameView.setTextColor(getContext().getResources().getColor(R.color.secondary_text));
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // While a row is loading, only that row is clickable, whatever max is. Otherwise a row is
        // clickable only when it is strictly below max, which matches the disabling in getView.
        if (actualLoading >= 0) {
            return position == actualLoading;
        } else {
            return getItem(position) < max;
        }
    }
}
