/*
 * Base class for a labelled form field that can be shown as editable or read-only. Subclasses
 * supply the value widgets, validation, the current value and whether the field is visible. getRow
 * combines these into one cached row. The row holds the label, converted from bbcode to clickable
 * HTML, above the value view.
 */
package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TableRow;

import com.zendavio.inversbookingapp.R;
import com.zendavio.iwla.tools.Tools;

import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public abstract class AbstractFieldView {

    private Context context;
    private String label;
    private LinearLayout row;
    private TextView labelView;

    public Context getContext() {
        return context;
    }

    public AbstractFieldView(Context context, String label) {
        super();
        this.context = context;
        this.label = label;
    }

    /**
     * Returns an error message to show, or null when the current input is acceptable.
     */
    public abstract String checkValue();

    public abstract Object getValue();

    public abstract View getUneditableValueView();

    public abstract View getValueView();

    public abstract List<View> getEditableViews();

    protected String getLabel() {
        return label;
    }

    public TextView getLabelView() {
        return labelView;
    }

    /**
     * decides whether a view row should be returned or instead null
     *
     * @param createNew if set true, the row is recreated otherwise the initial version is used.
     * @param editable  the returned row contains editable or uneditable field views
     * @return Null or a view row containing a label for a value represented by the value
     * object.
     */
    public View getRow(boolean createNew, boolean editable) {
        // When isShown() is false, the method returns null and leaves any cached row unchanged.
        View result = null;
        if (isShown()) {
            // Without createNew, the row built by the first call is returned again, whatever
            // editable is passed later.
            if (createNew)
                row = null;

            if (row == null) {
                row = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                        R.layout.custom_field_vertical_items, null);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                // Leaves a 30-pixel gap below each field row.
                lp.setMargins(0, 0, 0, 30);
                row.setLayoutParams(lp);

                labelView = (TextView) row.findViewById(R.id.custom_field_textViewLabel);

                // The label is converted from bbcode to HTML, and LinkMovementMethod makes any
                // links in it clickable.
                labelView.setText(Html.fromHtml(Tools.bbcode(getLabel())));
                labelView.setMovementMethod(LinkMovementMethod.getInstance());

                // getValueView runs even for a read-only row, so subclasses that record their
                // widgets in it do so before getUneditableValueView replaces the view that gets
                // added.
                View valueView = getValueView();
                if (!editable)
                    valueView = getUneditableValueView();

                LinearLayout ll = (LinearLayout) row.findViewById(R.id.custom_fields_layout);
                ll.addView(valueView);
            }
            result = row;
        }
        return result;
    }

    /**
     * Decides whether the contents of the view (or its subviews) should be shown
     */
    public abstract boolean isShown();

    @Override
    public String toString() {
        return "FieldView: " + getLabel();
    }
}
