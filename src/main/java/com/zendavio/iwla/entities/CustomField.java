/*
 * Describes one configurable field: its number, label, error message, type, visibility, pattern,
 * selection options, and per-type bounds and defaults for string, float, int and date-time values.
 * The class exposes only getters. Equality and hashing use fieldNumber alone. So two descriptions
 * with the same number count as the same field in sets and maps, even if every other property
 * differs.
 */
package com.zendavio.iwla.entities;

import com.zendavio.iwla.enums.CustomFieldType;

import java.io.Serializable;
import java.util.Date;

public class CustomField implements Serializable {

    private static final long serialVersionUID = -5538166732671798699L;

    /**
     * Sole identity key: equals and hashCode look only at this value. It may be null, and a null
     * number equals only another null number.
     */
    private Integer fieldNumber;
    private String label;
    private String errorMessage;
    private CustomFieldType type;
    private boolean isVisible;
    private String pattern;
    private String selectionOptions;
    private Integer optionCountRequired;
    private String selectedValuesSeparator;
    // field type String
    private String defaultContentString;

    private boolean allowNullValues;

    // field type float
    private Float minFloat;
    private Float maxFloat;
    private Float defaultContentsFloat;

    // field type int
    private Integer minInt;
    private Integer maxInt;
    private Integer defaultContentsInt;

    // field type datetime
    private Date minDateTime;
    private Date maxDateTime;
    private Date defaultContentsDateTime;


    public Integer getFieldNumber() {
        return fieldNumber;
    }

    public String getLabel() {
        return label;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public CustomFieldType getType() {
        return type;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public String getPattern() {
        return pattern;
    }

    public String getSelectionOptions() {
        return selectionOptions;
    }

    public Integer getOptionCountRequired() {
        return optionCountRequired;
    }

    public String getSelectedValuesSeparator() {
        return selectedValuesSeparator;
    }

    public String getDefaultContentString() {
        return defaultContentString;
    }

    public boolean isAllowNullValues() {
        return allowNullValues;
    }


    public Float getMinFloat() {
        return minFloat;
    }

    public Float getMaxFloat() {
        return maxFloat;
    }

    public Float getDefaultContentsFloat() {
        return defaultContentsFloat;
    }

    public Integer getMinInt() {
        return minInt;
    }

    public Integer getMaxInt() {
        return maxInt;
    }

    public Integer getDefaultContentsInt() {
        return defaultContentsInt;
    }

    public Date getMinDateTime() {
        return minDateTime;
    }

    public Date getMaxDateTime() {
        return maxDateTime;
    }

    public Date getDefaultContentsDateTime() {
        return defaultContentsDateTime;
    }

    /**
     * Prints every field, including the bounds and defaults of all four value types, whatever the
     * field's type is.
     */
    @Override
    public String toString() {
        return "CustomField [fieldNumber=" + fieldNumber + ", label=" + label
                + ", errorMessage=" + errorMessage + ", type=" + type
                + ", isVisible=" + isVisible + ", pattern=" + pattern
                + ", selectionOptions=" + selectionOptions
                + ", optionCountRequired=" + optionCountRequired
                + ", selectedValuesSeparator=" + selectedValuesSeparator
                + ", defaultContentString=" + defaultContentString + ", allowNullValues=" + allowNullValues
                + ", minFloat=" + minFloat + ", maxFloat=" + maxFloat
                + ", defaultContentsFloat=" + defaultContentsFloat + ", minInt="
                + minInt + ", maxInt=" + maxInt + ", defaultContentsInt="
                + defaultContentsInt + ", minDateTime=" + minDateTime
                + ", maxDateTime=" + maxDateTime + ", defaultContentsDateTime="
                + defaultContentsDateTime + "]";
    }

    @Override
    public int hashCode() {
        // The hash is 31 plus fieldNumber's hash, or just 31 when fieldNumber is null. For
        // example, fieldNumber 4 gives 31 * 1 + 4 = 35. It must stay in step with equals, which
        // also compares only fieldNumber.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fieldNumber == null) ? 0 : fieldNumber.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a CustomField even
        // when the numbers match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CustomField other = (CustomField) obj;
        // Null-safe comparison: two null numbers are equal, and null against a value is not.
        if (fieldNumber == null) {
            if (other.fieldNumber != null) {
                return false;
            }
        } else if (!fieldNumber.equals(other.fieldNumber)) {
            return false;
        }
        return true;
    }

}
