/*
 * Shows a boolean parameter as a single checkbox with its own text. It starts from the given
 * checked state, is never rejected by validation, and reports the live checkbox state only while
 * the field is visible.
 */
package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;
import android.view.View;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.enums.ParameterFieldType;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.CheckBox;

public class CheckParameterFieldView extends ParameterFieldView {

    private boolean checked;
    private CheckBox checkBox;
    private String text;

    public CheckParameterFieldView(Context context, String label, String text, ParameterFieldType type, boolean checked, boolean shown, boolean editable) {
        super(context, label, type, shown, editable);
        this.text = text;
        this.checked = checked;
    }

    @Override
    public View getValueView() {
        // Each call creates a new checkbox and replaces the stored one, so getValue and
        // getEditableViews refer to the most recently built box.
        checkBox = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_checkbox_view, null);
        checkBox.setText(text);
        checkBox.setChecked(checked);
        return checkBox;
    }

    @Override
    public View getUneditableValueView() {
        // Reuses getValueView, so the disabled checkbox also becomes the stored one.
        View checkView = getValueView();
        checkView.setEnabled(false);
        return checkView;
    }

    @Override
    public String checkValue() {
        return null;
    }

    @Override
    public Boolean getValue() {
        // When shown, getValueView must have run already. A hidden field returns the initial
        // checked value.
        return isShown() ? checkBox.isChecked() : checked;
    }

    @Override
    public List<View> getEditableViews() {
        List<View> list = new ArrayList<>();
        if (isShown())
            list.add(checkBox);
        return list;
    }
}
