/*
 * GeoJSON feature with type, geometry and properties fields; only geometry and properties have
 * getters.
 */
package com.zendavio.iwla.geojson;

public class Feature {
	private String type;
	private Geometry geometry;
	private Properties properties;

	public Feature() {

	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Properties getProperties() {
		return properties;
	}

}
