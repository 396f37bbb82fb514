/*
 * Holds general app settings where each getter returns its stored field or, when that field is
 * null, fills it once and keeps the value for later calls. The URL and the version-control values
 * come from app resources through the passed Context, which is read only on that first null call.
 * The two flags default to false without resources.
 */
package com.zendavio.inversbookingapp.tools.configuration;

import android.content.Context;

import com.zendavio.inversbookingapp.R;

public class GeneralConfiguration {

    private String baseUrl;
    private Boolean packageVcs;
    private Integer vcsTimeout;
    private String placesApiKey;
    private Boolean enableStartDirectly;
    private Boolean usePrices;

    public String getBaseUrl(Context context) {
        if (baseUrl == null) {
            baseUrl = context.getResources().getString(R.string.base_url);
        }
        return baseUrl;
    }

    public Boolean getPackageVcs(Context context) {
        if (packageVcs == null) {
            packageVcs = context.getResources().getBoolean(R.bool.packageVCS);
        }
        return packageVcs;
    }

    public Integer getVcsTimeout(Context context) {
        if (vcsTimeout == null) {
            vcsTimeout = context.getResources().getInteger(R.integer.vcs_timeout);
        }
        return vcsTimeout;
    }

    /**
     * Unlike the other getters, the Context is unused and there is no fallback, so a null field is
     * returned as null.
     */
    public String getPlacesApiKey(Context context) {
        return placesApiKey;
    }

    public Boolean getEnableStartDirectly() {
        if (enableStartDirectly == null) {
            enableStartDirectly = false;
        }
        return enableStartDirectly;
    }

    public Boolean getUsePrices() {
        if (usePrices == null) {
            usePrices = false;
        }
        return usePrices;
    }
}
