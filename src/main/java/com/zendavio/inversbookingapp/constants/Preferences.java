/*
 * Typed accessors for the app's stored settings: map display mode, traffic overlay, automatic
 * login, and the saved user name, password and customer id. Every getter has a default for a
 * missing key, and every setter writes its single value synchronously with commit(). Callers pass
 * in the SharedPreferences to read from or write to.
 */
package com.zendavio.inversbookingapp.constants;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.enums.MapMode;

import org.holoeverywhere.preference.SharedPreferences;

public class Preferences {
    public static final String SP_DEFAULT_LOGIN = "defaultLogin";
    public static final String SP_DEFAULT_NAME = "defaultName";
    public static final String SP_DEFAULT_PASSWORD = "defaultPassword";
    public static final String SP_DEFAULT_CUSTOMER = "defaultCustomer";
    private static final String MAP_MODE = "mapMode";
    private static final String MAP_TRAFFIC = "mapTraffic";

    /**
     * A stored name that matches no MapMode constant makes valueOf throw IllegalArgumentException.
     * A missing key gives Normal.
     */
    public static final MapMode getMapMode(SharedPreferences sp) {
        return MapMode.valueOf(sp.getString(MAP_MODE, MapMode.Normal.name()));
    }

    public static final void setMapMode(SharedPreferences sp, MapMode mapMode) {
        sp.edit().putString(MAP_MODE, mapMode.name()).commit();
    }

    public static final boolean getMapTraffic(SharedPreferences sp) {
        return sp.getBoolean(MAP_TRAFFIC, false);
    }

    public static final void setMapTraffic(SharedPreferences sp, boolean mapTraffic) {
        sp.edit().putBoolean(MAP_TRAFFIC, mapTraffic).commit();
    }

    /**
     * This flag is keyed by the resource id R.id.automatic_login rather than by one of the string
     * constants above. Its getter and setter must keep using the same key.
     */
    public static final Boolean getDefaultLogin(SharedPreferences sp) {
        return sp.getBoolean(R.id.automatic_login, false);
    }

    public static final void setDefaultLogin(SharedPreferences sp, boolean defaultLogin) {
        sp.edit().putBoolean(R.id.automatic_login, defaultLogin).commit();
    }

    public static final String getDefaultName(SharedPreferences sp) {
        return sp.getString(SP_DEFAULT_NAME, "");
    }

    public static final void setDefaultName(SharedPreferences sp, String defaultName) {
        sp.edit().putString(SP_DEFAULT_NAME, defaultName).commit();
    }

    public static final String getDefaultPassword(SharedPreferences sp) {
        return sp.getString(SP_DEFAULT_PASSWORD, "");
    }

    public static final void setDefaultPassword(SharedPreferences sp, String defaultPassword) {
        sp.edit().putString(SP_DEFAULT_PASSWORD, defaultPassword).commit();
    }

    /**
     * -1 means no customer has been saved.
     */
    public static final int getDefaultCustomerId(SharedPreferences sp) {
        return sp.getInt(SP_DEFAULT_CUSTOMER, -1);
    }

    public static final void setDefaultCustomerId(SharedPreferences sp, int customerId) {
        sp.edit().putInt(SP_DEFAULT_CUSTOMER, customerId).commit();
    }
}
