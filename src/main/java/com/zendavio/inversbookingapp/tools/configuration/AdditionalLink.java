package com.zendavio.inversbookingapp.tools.configuration;

/**
 * Contains data of a single additional link.
 */
public class AdditionalLink {
    /**
     * Both fields stay null unless filled from outside; the getters can return null.
     */
    private String title;
    private String link;

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
