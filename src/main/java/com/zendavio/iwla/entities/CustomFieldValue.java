/*
 * Mutable serializable container for one custom field's value, with a slot each for an integer, a
 * string, a float and a date-time. The setters are independent, so any combination of slots may be
 * filled, and nothing here enforces that only one is used.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;
import java.util.Date;

public class CustomFieldValue implements Serializable {

    private static final long serialVersionUID = -3027638603234559100L;

    /**
     * Every slot is a boxed type or a reference, so an unset slot reads as null rather than zero.
     */
    private Integer valueInt32;
    private String valueString;
    private Float valueFloat;
    private Date valueDateTime;



    public Integer getValueInt32() {
        return valueInt32;
    }

    public String getValueString() {
        return valueString;
    }

    public Float getValueFloat() {
        return valueFloat;
    }

    public Date getValueDateTime() {
        return valueDateTime;
    }

    @Override
    public String toString() {
        return "CustomFieldValue [valueInt32=" + valueInt32 + ", valueString=" + valueString + ", valueFloat="
                + valueFloat + ", valueDateTime=" + valueDateTime + "]";
    }

    public void setValueInt32(Integer valueInt32) {
        this.valueInt32 = valueInt32;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public void setValueFloat(Float valueFloat) {
        this.valueFloat = valueFloat;
    }

    public void setValueDateTime(Date valueDateTime) {
        this.valueDateTime = valueDateTime;
    }

}
