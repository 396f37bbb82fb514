/*
 * Checks that Gson reads a MultiPolygon as the rings of its first polygon only, turning each
 * [longitude, latitude] pair into a LatLng with latitude first.
 */
package com.zendavio.iwla.geojson;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;

public class GeometryTest {

	@Test
	public void aMultiPolygonReadsTheRingsOfItsFirstPolygon() {
		Geometry geometry = new Gson().fromJson("{\"type\":\"MultiPolygon\",\"coordinates\":["
				+ "[[[13.0,52.0],[13.1,52.0],[13.0,52.1]],[[13.02,52.02],[13.03,52.02],[13.02,52.03]]],"
				+ "[[[14.0,53.0],[14.1,53.0],[14.0,53.1]]]]}", Geometry.class);
		assertEquals(new LatLng(52.0, 13.1), geometry.getPolygonOuterPoints().get(1));
		// The first polygon has one hole and the second polygon adds no rings, so the count stays
		// 1.
		assertEquals(1, geometry.getPolygonInnerPoints().size());
		assertEquals(new LatLng(52.03, 13.02), geometry.getPolygonInnerPoints().get(0).get(2));
	}
}
