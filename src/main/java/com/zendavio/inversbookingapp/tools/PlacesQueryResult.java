/*
 * Holds two immutable strings.
 */
package com.zendavio.inversbookingapp.tools;

/**
 * One place suggestion of the place search: the text shown and the reference that the details
 * lookup takes.
 */
public class PlacesQueryResult {

    private String title;
    private String reference;

    public PlacesQueryResult(String title, String reference) {
        this.title = title;
        this.reference = reference;
    }

    public String getTitle() {
        return title;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Returns only the title, so an adapter listing these objects shows the title, and an
     * auto-complete field fills in the title when one is picked.
     */
    @Override
    public String toString() {
        return title;
    }
}
