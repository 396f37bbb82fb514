/*
 * Creates each of its four settings sections on first request, so none of these getters returns
 * null. Later calls return the same instance, which keeps the values that section's getters have
 * cached. A freshly created section has all fields null and therefore answers entirely from its
 * defaults and resources.
 */
package com.zendavio.inversbookingapp.tools.configuration;

/**
 * Contains runtime configuration data, split into general, map, navigation menu and reservation sections.
 */
public class RuntimeConfiguration {

    private GeneralConfiguration general;
    private MapConfiguration map;
    private NavigationMenuConfiguration navigationMenu;
    private ReservationConfiguration reservation;

    public GeneralConfiguration getGeneralConfiguration() {
        if (general == null) {
            general = new GeneralConfiguration();
        }
        return general;
    }

    public MapConfiguration getMapConfiguration() {
        if (map == null) {
            map = new MapConfiguration();
        }
        return map;
    }

    public NavigationMenuConfiguration getNavigationMenuConfiguration() {
        if (navigationMenu == null) {
            navigationMenu = new NavigationMenuConfiguration();
        }
        return navigationMenu;
    }

    public ReservationConfiguration getReservationConfiguration() {
        if (reservation == null) {
            reservation = new ReservationConfiguration();
        }
        return reservation;
    }
}
