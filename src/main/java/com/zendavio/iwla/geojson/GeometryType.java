package com.zendavio.iwla.geojson;

public enum GeometryType {
	Point,
	Polygon,
	MultiPolygon
}
