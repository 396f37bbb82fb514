/*
 * Bundles a title, an id, a section, a reservation and a url for one entry; the constructor sets
 * each value once and the getters only read it, since no setters exist.
 */
package com.zendavio.inversbookingapp.entities;

import com.zendavio.iwla.entities.Reservation;

public class NavigationDrawerListItem {

    private String title;

    private Reservation reservation;
    private String url;
    private NavigationDrawerListSection section;
    private int id;

    /**
     * Stores every argument as given without any checks, so null values pass straight through to
     * the getters.
     */
    public NavigationDrawerListItem(String title, int id, NavigationDrawerListSection section,
        Reservation reservation, String url) {
        this.title = title;
        this.id = id;
        this.section = section;
        this.reservation = reservation;
        this.url = url;
    }
    
    public int getId() {
        return id;
    }

    /**
     * @return the reservation
     */
    public Reservation getReservation() {
        return reservation;
    }

    /**
     * @return the section
     */
    public NavigationDrawerListSection getSection() {

        return section;
    }

    /**
     * @return the title
     */
    public String getTitle() {

        return title;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

}
