/*
 * Shows a dialog with hour, minute and, on 12-hour devices, AM/PM pickers, starting from the time
 * a subclass returns from getDateTime() and handing the confirmed time to onDateTimeSelected().
 * onCreateView stores that start time in dt, builds the hour labels and the minute steps from the
 * session's minutes-per-unit, and positions the pickers. The OK button then turns the picker
 * indices back into a time with getSelectedTime, which keeps dt's date and needs onCreateView to
 * have run first.
 */
package com.zendavio.inversbookingapp.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import com.zendavio.inversbookingapp.R;
import com.zendavio.iwla.session.Session;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.NumberPicker;
import org.joda.time.DateTime;

public abstract class TimePickerFragment extends StyledDialogFragment {

    private NumberPicker hoursPicker;
    private NumberPicker numberPickerAmPm;
    private NumberPicker minutesPicker;
    private String[] minuteValues;
    private String[] hoursValues;
    private DateTime dt;

    private boolean is24HourFormat = true;
    private int hours = 24;

    /**
     * In 24-hour mode the hour index is the hour itself and the minute is parsed from its label,
     * e.g. index 2 with 15-minute steps gives 30.
     */
    public DateTime getSelectedTime() {
        int minutes = Integer.parseInt(minuteValues[minutesPicker.getValue()]);

        int hours = hoursPicker.getValue();

        if (minutes < 0) {
            minutes = 59;
            hours--;
        }

        if (hours < 0) {
            hours = 23;
        }

        // In 12-hour mode the labels are joined into text such as "3:05 PM" and parsed, giving
        // 15:05; if the AM/PM resource or the parse fails, the raw hour index and minutes from
        // above are kept.
        if (!is24HourFormat) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
            try {
                DateTime dateTime = new DateTime(sdf.parse(hoursValues[hoursPicker.getValue()] + ":" + (minutes > 9 ? minutes : ("0" + minutes)) + " " + getResources().getStringArray(R.array.ampm)[numberPickerAmPm.getValue()]));
                minutes = dateTime.getMinuteOfHour();
                hours = dateTime.getHourOfDay();

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return dt.withMinuteOfHour(minutes).withHourOfDay(hours);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        dt = getDateTime();

        // The device's 12/24-hour setting decides the hour range and whether the AM/PM picker is
        // shown.
        is24HourFormat = DateFormat.is24HourFormat(getActivity());

        setTitle(R.string.time_picker_title);

        View v = inflater.inflate(R.layout.time_layout, null);

        hoursPicker = (NumberPicker) v.findViewById(R.id.time_layout_numberPickerHour);
        hoursPicker.setMinValue(0);

        numberPickerAmPm = (NumberPicker) v.findViewById(R.id.time_layout_numberPickerAMPM);

        if (is24HourFormat) {
            hours = 24;
            numberPickerAmPm.setVisibility(View.GONE);
        } else {
            hours = 12;
            numberPickerAmPm.setMinValue(0);
            numberPickerAmPm.setMaxValue(1);
            numberPickerAmPm.setDisplayedValues(getResources().getStringArray(R.array.ampm));

        }

        hoursPicker.setMaxValue(hours - 1);

        minuteValues = getIntervalMinuteArray();

        hoursValues = new String[hours];

        for (int i = 0; i < hours; i++) {
            // 24-hour labels run 0 to 23 and match the index; 12-hour labels run 1 to 12, one
            // above the index.
            hoursValues[i] = "" + (is24HourFormat ? i : i + 1);

        }

        hoursPicker.setDisplayedValues(hoursValues);

        minutesPicker = (NumberPicker) v.findViewById(R.id.time_layout_numberPickerMinute);
        minutesPicker.setDisplayedValues(minuteValues);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(minuteValues.length - 1);

        if (is24HourFormat) {
            hoursPicker.setValue(dt.getHourOfDay());
        } else {
            // Converts the hour of day to a 12-hour index, e.g. 15 becomes 3 with AM/PM index 1,
            // then index 2, whose label is "3".
            int hourOfDay = dt.getHourOfDay();
            if (hourOfDay >= 12) {
                hourOfDay -= 12;
                numberPickerAmPm.setValue(1);
            }
            hoursPicker.setValue(hourOfDay - 1);

        }

        // Integer division picks the step at or below the current minute, e.g. 40 with 15-minute
        // steps gives index 2, shown as "30".
        int minutesValue = dt.getMinuteOfHour() / Session.getInstance().getProviderConfiguration().getReservationParameter().getMinutesPerUnit();
        minutesPicker.setValue(minutesValue);

        Button okButton = (Button) v.findViewById(R.id.time_layout_button_ok);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dt = getSelectedTime().withSecondOfMinute(0).withMillisOfSecond(0);
                onDateTimeSelected(dt);
                getDialog().dismiss();
            }
        });

        return v;
    }

    /**
     * Builds one zero-padded label per step, e.g. 15 minutes per unit gives "00", "15", "30",
     * "45"; a unit that does not divide 60 drops the partial step, and a unit of zero throws
     * ArithmeticException.
     */
    private String[] getIntervalMinuteArray() {
        NumberFormat nf = NumberFormat.getIntegerInstance();
        nf.setMinimumIntegerDigits(2);

        int timeUnit = Session.getInstance().getProviderConfiguration().getReservationParameter().getMinutesPerUnit();

        int times = 60 / timeUnit;

        String[] result = new String[times];

        for (int i = 0; i < times; i++) {
            result[i] = nf.format(i * timeUnit);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // set the width of the dialog if defined
        if (getResources().getInteger(R.integer.timePickerDialogWidth) > 0) {
            // The resource value goes to setLayout as a width in pixels; zero or less keeps the
            // default width.
            this.getDialog().getWindow().setLayout(getResources().getInteger(R.integer.timePickerDialogWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public abstract DateTime getDateTime();

    /**
     * Receives the confirmed time with seconds and millis set to zero, just before the dialog is
     * dismissed.
     */
    public abstract void onDateTimeSelected(DateTime dateTime);
}
