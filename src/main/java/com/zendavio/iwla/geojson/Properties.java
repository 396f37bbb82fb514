/*
 * Properties block of a GeoJSON feature: raw fields plus a derived title, website and description
 * that fall back between fields.
 */
package com.zendavio.iwla.geojson;

public class Properties {
	private String amenity;
	private String name;
	private String operator;
	private String website;
	private String source;
	private Integer locationId;
	private String description;

	public Properties(){

	}

	public String getAmenity() {
		return amenity;
	}

	public String getName() {
		return name;
	}

	public String getOperator() {
		return operator;
	}

	public String getWebsite() {
		// Prefers website over source, and returns null only when both are null.
		return (website != null) ? website : (source != null) ? source : null;
	}

	public String getTitle() {
		// Falls back from name to operator, so a feature with only an operator still gets a title.
		return (name != null) ? name : (operator != null) ? operator : null;
	}

	public String getDesc() {
		// The operator only serves as description when the name is already the title
		return (name != null && operator != null) ? operator : null;
	}

	public Integer getLocationId() {
		return locationId;
	}

	@Override
	public String toString() {
		return "Properties [amenity=" + amenity + ", name=" + name
				+ ", operator=" + operator + ", website=" + website
				+ ", source=" + source + ", locationId=" + locationId + "]";
	}

	/**
	 * Unlike getDesc, this returns the stored description field as it is, with no fallback to
	 * other fields.
	 */
	public String getDescription() {
		return description;
	}
}
