/*
 * Supplies map and cluster-marker settings, each backed by an optional stored field with an app
 * resource as fallback. Integer and Boolean getters cache the resource value in the field on the
 * first call that finds it null, so the Context matters only then. The start center and all colors
 * are instead recomputed on every call: the stored value is parsed, and any exception while
 * parsing switches to the matching resource. Colors are returned as packed ARGB ints as produced
 * by Color.parseColor.
 */
package com.zendavio.inversbookingapp.tools.configuration;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.zendavio.inversbookingapp.R;

import java.util.ArrayList;

public class MapConfiguration {

    private String clusterMarkerFreeInnerColor;
    private String clusterMarkerFreeOuterColor;
    private String clusterMarkerFreeTextColor;
    private String clusterMarkerReservedInnerColor;
    private String clusterMarkerReservedOuterColor;
    private String clusterMarkerReservedTextColor;
    private String clusterMarkerQuestionInnerColor;
    private String clusterMarkerQuestionOuterColor;
    private String clusterMarkerQuestionTextColor;
    private Integer clusterMarkerSize;
    private Boolean clusterMarkerShowSize;
    /**
     * Read as latitude at index 0 and longitude at index 1 by getMapStartLatLngCenter.
     */
    private ArrayList<Double> mapStartLatLngCenter;
    private Integer mapStartZoom;
    private Integer mapOffersInExtract;
    private String geoFenceFillColor;
    private String geoFenceStrokeColor;
    private Integer geoFenceStrokeWidth;

    public Boolean getClusterMarkerShowSize(Context context) {
        if (clusterMarkerShowSize == null) {
            clusterMarkerShowSize = context.getResources().getBoolean(R.bool.showClusterSize);
        }
        return clusterMarkerShowSize;
    }

    public Integer getClusterMarkerSize(Context context) {
        if (clusterMarkerSize == null) {
            clusterMarkerSize = context.getResources().getInteger(R.integer.cluster_marker_size);
        }
        return clusterMarkerSize;
    }

    public Integer getGeoFenceStrokeWidth(Context context) {
        if (geoFenceStrokeWidth == null) {
            geoFenceStrokeWidth = context.getResources().getInteger(R.integer.geo_fence_stroke_width);
        }
        return geoFenceStrokeWidth;
    }

    public Integer getMapOffersInExtract(Context context) {
        if (mapOffersInExtract == null) {
            mapOffersInExtract = context.getResources().getInteger(R.integer.map_offers_in_extract);
        }
        return mapOffersInExtract;
    }

    /**
     * Not cached: the stored list is read on every call, and the resource string is split only
     * when reading the list fails.
     */
    public LatLng getMapStartLatLngCenter(Context context) {
        Double lat;
        Double lng;
        try {
            // A null list, fewer than two entries or a null entry all throw here and trigger the
            // fallback. For example [52.5, 13.4] yields LatLng(52.5, 13.4), and any extra entries
            // are ignored.
            lat = mapStartLatLngCenter.get(0).doubleValue();
            lng = mapStartLatLngCenter.get(1).doubleValue();
        } catch (Exception e) {
            // The resource must hold two comma-separated numbers, latitude first. A malformed
            // value throws from inside the catch block and reaches the caller, since nothing
            // catches it there.
            String[] latlng = context.getResources().getString(R.string.map_start_lat_lng_center).split(",");
            lat = Double.valueOf(latlng[0]);
            lng = Double.valueOf(latlng[1]);
        }

        return new LatLng(lat, lng);
    }

    /**
     * Once filled, the zoom stays at this first resource value for the life of this object.
     */
    public Integer getMapStartZoom(Context context) {
        if (mapStartZoom == null) {
            mapStartZoom = context.getResources().getInteger(R.integer.map_start_zoom);
        }
        return mapStartZoom;
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB; for example "#FF0000" gives
     * 0xFFFF0000, with full alpha added.
     */
    public int getClusterMarkerFreeInnerColor(Context context) {
        int color;
        try {
            color = Color.parseColor(this.clusterMarkerFreeInnerColor);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.cluster_marker_free_inner);
        }
        return color;
    }

    public int getClusterMarkerFreeOuterColor(Context context) {
        int color;
        try {
            color = Color.parseColor(this.clusterMarkerFreeOuterColor);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.cluster_marker_free_outer);
        }
        return color;
    }

    public int getClusterMarkerFreeTextColor(Context context) {
        int color;
        try {
            color = Color.parseColor(this.clusterMarkerFreeTextColor);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.cluster_marker_free_text);
        }
        return color;
    }

    /**
     * Free, question and reserved markers each have inner, outer and text colors, and all nine
     * follow this same parse-or-resource rule without caching.
     */
    public int getClusterMarkerQuestionInnerColor(Context context) {
        int color;
        try {
            color = Color.parseColor(this.clusterMarkerQuestionInnerColor);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.cluster_marker_question_inner);
        }
        return color;
    }

    public int getClusterMarkerQuestionOuterColor(Context context) {
        int color;
        try {
            color = Color.parseColor(this.clusterMarkerQuestionOuterColor);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.cluster_marker_question_outer);
        }
        return color;
    }

    public int getClusterMarkerQuestionTextColor(Context context) {
        int color;
        try {
            color = Color.parseColor(this.clusterMarkerQuestionTextColor);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.cluster_marker_question_text);
        }
        return color;
    }

    /**
     * Changing one reserved color in the stored fields leaves the other two on their own values or
     * resources.
     */
    public int getClusterMarkerReservedInnerColor(Context context) {
        int color;
        try {
            color = Color.parseColor(this.clusterMarkerReservedInnerColor);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.cluster_marker_reserved_inner);
        }
        return color;
    }

    public int getClusterMarkerReservedOuterColor(Context context) {
        int color;
        try {
            color = Color.parseColor(this.clusterMarkerReservedOuterColor);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.cluster_marker_reserved_outer);
        }
        return color;
    }

    public int getClusterMarkerReservedTextColor(Context context) {
        int color;
        try {
            color = Color.parseColor(this.clusterMarkerReservedTextColor);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.cluster_marker_reserved_text);
        }
        return color;
    }

    /**
     * Same parse-or-resource rule as the marker colors, applied to the geo-fence fill.
     */
    public int getGeoFenceFillColor(Context context) {
        int color;
        try {
            color = Color.parseColor(this.geoFenceFillColor);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.geo_fence_fill);
        }
        return color;
    }

    /**
     * Pairs with getGeoFenceStrokeWidth, which unlike the colors is cached after its first
     * resource lookup.
     */
    public int getGeoFenceStrokeColor(Context context) {
        int color;
        try {
            color = Color.parseColor(this.geoFenceStrokeColor);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.geo_fence_stroke);
        }
        return color;
    }
}
