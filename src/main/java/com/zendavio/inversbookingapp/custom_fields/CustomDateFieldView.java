/*
 * Edits a date-and-time custom field through a date text box and a time text box that open picker
 * dialogs. One mutable Calendar holds the value. It is filled from the saved value, the field
 * default or the current time. Both pickers change it in place and refresh the text boxes, and
 * getValue reads it. The read-only view shows the same Calendar as a medium date and time.
 */
package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.CustomField;
import com.zendavio.iwla.entities.CustomFieldValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;
import org.holoeverywhere.widget.datetimepicker.time.RadialPickerLayout;
import org.holoeverywhere.widget.datetimepicker.time.TimePickerDialog;

public class CustomDateFieldView extends CustomFieldView {

    /**
     * The current value. It is shared by the pickers, updateUI, the views and getValue.
     */
    private Calendar defaultContents;
    private EditText dateView;
    private EditText timeView;
    /**
     * The field's bounds. Each becomes null when its date can't be applied, for example when it is
     * null. max is then moved back one minute, so an upper limit of 18:00 becomes 17:59.
     */
    private Calendar min = Calendar.getInstance();
    private Calendar max;

    public CustomDateFieldView(CustomField customField, CustomFieldValue value, Context context) {
        super(customField, value, context);

        try {
            min.setTime(customField.getMinDateTime());
        } catch (Exception ignored) {
            min = null;
        }

        max = Calendar.getInstance();
        try {
            max.setTime(customField.getMaxDateTime());
            max.add(Calendar.MINUTE, -1);
        } catch (Exception ignored) {
            max = null;
        }

        if (value != null && value.getValueDateTime() != null)
            setValue(value.getValueDateTime());
        else
            setValue(customField.getDefaultContentsDateTime());
    }

    /**
     * Calendar.setTime throws on a null date. The catch then falls back to the current time, so a
     * field with no value or default starts at now.
     */
    private void setValue(Date value) {
        defaultContents = Calendar.getInstance();
        try {
            defaultContents.setTime(value);
        } catch (Exception ignored) {
            defaultContents = Calendar.getInstance();
        }
    }

    @Override
    public String checkValue() {
        return null;
    }

    @Override
    public View getValueView() {
        // The context must be a FragmentActivity, because the click handlers below cast it to show
        // the pickers. The date and time boxes are stored for updateUI and getEditableViews.
        LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_date_view, null);
        dateView = (EditText) ll.findViewById(R.id.custom_field_editTextDate);
        timeView = (EditText) ll.findViewById(R.id.custom_field_editTextTime);

        dateView.setText(Tools.getDateString(defaultContents, getContext()));
        timeView.setText(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(defaultContents.getTime()));
        dateView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                        "datepicker");
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                        "timepicker");
            }
        });
        return ll;
    }

    @Override
    public View getUneditableValueView() {
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_textview_view, null);
        textView.setText(SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM).format(defaultContents.getTime()));
        return textView;
    }

    /**
     * A non-static inner class, so the dialog writes straight into this field's defaultContents.
     */
    public class DatePickerFragment extends DatePickerDialog implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The picker opens at the field's current date.
            initialize(this, defaultContents.get(Calendar.YEAR), defaultContents.get(
                            Calendar.MONTH),
                    defaultContents.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear,
                              int dayOfMonth) {
            // Only the date fields change; the time of day set earlier is kept.
            defaultContents.set(Calendar.YEAR, year);
            defaultContents.set(Calendar.MONTH, monthOfYear);
            defaultContents.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateUI();
        }
    }

    /**
     * The same scheme as the date picker, but for hour and minute. The dialog follows the device's
     * 12- or 24-hour setting.
     */
    public class TimePickerFragment extends TimePickerDialog implements
            TimePickerDialog.OnTimeSetListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initialize(this, defaultContents.get(Calendar.HOUR_OF_DAY),
                    defaultContents.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            defaultContents.set(Calendar.HOUR_OF_DAY, hourOfDay);
            defaultContents.set(Calendar.MINUTE, minute);
            updateUI();
        }
    }

    /**
     * Requires getValueView to have run, since it writes to the stored date and time boxes.
     */
    public void updateUI() {
        dateView.setText(Tools.getDateString(defaultContents, getContext()));
        timeView.setText(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(defaultContents.getTime()));
    }

    @Override
    public CustomFieldValue getValue() {

        CustomFieldValue value = new CustomFieldValue();

        // The value comes from the Calendar, not from the text boxes. It reflects every picker
        // change even if no view is showing.
        value.setValueDateTime(defaultContents.getTime());

        return value;
    }

    @Override
    public List<View> getEditableViews() {
        // If getValueView has not run, both entries are null.
        ArrayList<View> result = new ArrayList<>();
        result.add(dateView);
        result.add(timeView);
        return result;
    }
}
