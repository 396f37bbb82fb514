/*
 * Immutable pair of a drawer section's title and id, set once in the constructor and only read
 * back through the getters.
 */
package com.zendavio.inversbookingapp.entities;

/**
 * A section of the navigation drawer. Its id is the sticky header id of the entries below it.
 */
public class NavigationDrawerListSection {

    private String title;
    private int id;

    public NavigationDrawerListSection(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

}
