/*
 * Holds the display settings of one map layer: title, source url, icon names, cluster marker
 * colors and size, fill and stroke colors, stroke width and two default-active flags. Values
 * arrive through the full constructor, which is how LayersXmlParser builds each layer, or through
 * the setters. Equality and hash code rest on id alone.
 */
package com.zendavio.inversbookingapp.geojson;

public class Layer {
	private int id;
	private String titleName;
	private String url;
	private String iconName;
	/**
	 * When non-null, MyClusterOptionsProvider resolves it as a drawable resource name instead of
	 * drawing a colored cluster bitmap.
	 */
	private String clusterIconName;
	private String clusterMarkerTextColor;
	private String clusterMarkerInnerColor;
	private String clusterMarkerOuterColor;
	/**
	 * Decides whether the marker count is drawn on the cluster icon; it has a getter but no
	 * setter, so only the full constructor sets it.
	 */
	private boolean showClusterMarkerSize;
	/**
	 * Size passed to the generated cluster bitmap when no cluster icon name is set; the parser
	 * leaves it at -1 when its tag is missing.
	 */
	private int clusterMarkerSize;
	private String fillColor;
	private String strokeColor;
	private int strokeWidth;
	private boolean defaultActiveInDrive;
	private boolean defaultActiveInNewReservation;

	/**
	 * Leaves numbers at 0, strings at null and flags at false, unlike the parser, which starts
	 * numbers at -1.
	 */
	public Layer() {
	}

	public Layer(int id, String titleName, String url, String iconName,
			String clusterIconName, String clusterMarkerTextColor,
			String clusterMarkerInnerColor, String clusterMarkerOuterColor,
			boolean showClusterMarkerSize, int clusterMarkerSize,
			String fillColor, String strokeColor, int strokeWidth,
			boolean defaultActiveInDrive, boolean defaultActiveInNewReservation) {
		super();
		this.id = id;
		this.titleName = titleName;
		this.url = url;
		this.iconName = iconName;
		this.clusterIconName = clusterIconName;
		this.clusterMarkerTextColor = clusterMarkerTextColor;
		this.clusterMarkerInnerColor = clusterMarkerInnerColor;
		this.clusterMarkerOuterColor = clusterMarkerOuterColor;
		this.showClusterMarkerSize = showClusterMarkerSize;
		this.clusterMarkerSize = clusterMarkerSize;
		this.fillColor = fillColor;
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
		this.defaultActiveInDrive = defaultActiveInDrive;
		this.defaultActiveInNewReservation = defaultActiveInNewReservation;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setClusterMarkerInnerColor(String clusterMarkerInnerColor) {
		this.clusterMarkerInnerColor = clusterMarkerInnerColor;
	}

	public void setClusterMarkerOuterColor(String clusterMarkerOuterColor) {
		this.clusterMarkerOuterColor = clusterMarkerOuterColor;
	}

	public void setClusterMarkerSize(int clusterMarkerSize) {
		this.clusterMarkerSize = clusterMarkerSize;
	}

	public String getClusterMarkerInnerColor() {
		return clusterMarkerInnerColor;
	}

	public String getClusterMarkerOuterColor() {
		return clusterMarkerOuterColor;
	}

	public int getClusterMarkerSize() {
		return clusterMarkerSize;
	}

	/**
	 * Fill color, stroke color and stroke width have getters only, so they cannot change after
	 * construction.
	 */
	public String getFillColor() {
		return fillColor;
	}

	public String getStrokeColor() {
		return strokeColor;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public String getClusterMarkerTextColor() {
		return clusterMarkerTextColor;
	}

	public void setClusterMarkerTextColor(String clusterMarkerTextColor) {
		this.clusterMarkerTextColor = clusterMarkerTextColor;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		return id + prime;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Layer other = (Layer) obj;
		if (id != other.id)
			return false;
		return true;
	}

	public boolean isDefaultActiveInDrive() {
		return defaultActiveInDrive;
	}

	public boolean isDefaultActiveInNewReservation() {
		return defaultActiveInNewReservation;
	}

	public void setDefaultActiveInDrive(boolean defaultActiveInDrive) {
		this.defaultActiveInDrive = defaultActiveInDrive;
	}

	public void setDefaultActiveInNewReservation(
			boolean defaultActiveInNewReservation) {
		this.defaultActiveInNewReservation = defaultActiveInNewReservation;
	}

	public String getClusterIconName() {
		return clusterIconName;
	}

	public void setClusterIconName(String clusterIconName) {
		this.clusterIconName = clusterIconName;
	}

	public boolean isShowClusterMarkerSize() {
		return showClusterMarkerSize;
	}

}
