/*
 * Wraps a GeoJSON geometry's raw coordinate array and its type, and converts them into map LatLng
 * points. GeoJSON stores each position as longitude then latitude, so every conversion reads index
 * 1 as latitude and index 0 as longitude. A Point gives one LatLng. Polygon and MultiPolygon both
 * give an outer ring and inner rings through the shared rings helper, so a MultiPolygon reports
 * only its first polygon.
 */
package com.zendavio.iwla.geojson;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

public class Geometry{
	private JsonArray coordinates;
	private GeometryType type;
	
	public Geometry(){
		
	}
	
	public JsonArray getCoordinates() {
		return coordinates;
	}
	
	public void setCoordinates(JsonArray coordinates) {
		this.coordinates = coordinates;
	}
	
	public GeometryType getType() {
		return type;
	}
	
	public void setType(GeometryType type) {
		this.type = type;
	}	
	
	public LatLng getCoordinatesAsPoint() {
		// type is dereferenced directly, so an unset type throws NullPointerException; any polygon
		// type returns null instead.
		if (!type.equals(GeometryType.Point)){
			return null;
		}else{
			// For example, coordinates [13.4, 52.5] become LatLng(52.5, 13.4).
			return new LatLng(coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble());
		}
	}
	
	public ArrayList<LatLng> getPolygonOuterPoints(){
		if (!isSomeKindOfPolygon()){
			return null;
		}else{
			ArrayList<LatLng> retArray = new ArrayList<LatLng>();
			// Only the first ring, which GeoJSON defines as the outer boundary, is read; inner
			// rings come from getPolygonInnerPoints.
			for (JsonElement point : rings().get(0).getAsJsonArray()) {
				retArray.add(new LatLng(point.getAsJsonArray().get(1).getAsDouble(), point.getAsJsonArray().get(0).getAsDouble()));
			}
			return retArray;
		}
	}
	
	/**
	 * The rings of the polygon; a MultiPolygon nests its polygons one level deeper, and only its
	 * first polygon is read.
	 */
	private JsonArray rings() {
		return GeometryType.MultiPolygon.equals(type) ? coordinates.get(0).getAsJsonArray() : coordinates;
	}

	private boolean isSomeKindOfPolygon() {
		return GeometryType.Polygon.equals(type) || GeometryType.MultiPolygon.equals(type);
	}

	public ArrayList<ArrayList<LatLng>> getPolygonInnerPoints(){
		// Every coordinate array after the first one, as a list of points each
		if (!isSomeKindOfPolygon()){
			return null;
		}else{
			ArrayList<ArrayList<LatLng>> retArray = new ArrayList<ArrayList<LatLng>>();
			JsonArray rings = rings();
			// A polygon with only its outer ring yields an empty list, not null; null is returned
			// only for non-polygon types.
			if (rings.size() > 1){
				for (int i = 1; i < rings.size(); i++) {
					ArrayList<LatLng> currArray = new ArrayList<LatLng>();
					// For example, rings [outer, holeA, holeB] give two point lists, holeA first
					// and then holeB.
					for (JsonElement point : rings.get(i).getAsJsonArray()) {
						currArray.add(new LatLng(point.getAsJsonArray().get(1).getAsDouble(), point.getAsJsonArray().get(0).getAsDouble()));
					}
					retArray.add(currArray);
				}
			}
			return retArray;
		}
	}
	



}
