/*
 * Serializable holder for three lists: booking types, kinds and categories. They are exposed only
 * through getters, and a lookup picks out the default booking type.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class BookingData implements Serializable {


    private static final long serialVersionUID = 985681141284868941L;

    private ArrayList<BookingType> bookingTypes;
    private ArrayList<Kind> kinds;
    private ArrayList<Category> categories;

    public BookingData() {
    }

    public ArrayList<BookingType> getBookingTypes() {
        return bookingTypes;
    }

    public ArrayList<Kind> getKinds() {
        return kinds;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BookingData [bookingTypes=");
        builder.append(bookingTypes);
        builder.append(", kinds=");
        builder.append(kinds);
        builder.append(", categories=");
        builder.append(categories);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Returns the first booking type, in list order, whose isDefault() is true, or null if none is
     * marked. A null bookingTypes list makes the for-each loop throw NullPointerException.
     */
    public BookingType getDefaultBookingType() {
        for (BookingType bookingType : bookingTypes) {
            if (bookingType.isDefault()) {
                return bookingType;
            }
        }
        return null;
    }

}
