// Stand-in for maps-extensions' PolygonOptions: outline, holes, colours and data of a new polygon.
package pl.mg6.android.maps.extensions;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

public class PolygonOptions {

	final List<LatLng> points = new ArrayList<>();
	final List<List<LatLng>> holes = new ArrayList<>();
	int strokeColor = Color.BLACK;
	float strokeWidth = 10;
	int fillColor = Color.TRANSPARENT;
	Object data;

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolygonOptions addHole(Iterable<LatLng> points) {
		List<LatLng> hole = new ArrayList<>();
		for (LatLng point : points) {
			hole.add(point);
		}
		holes.add(hole);
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public PolygonOptions data(Object data) {
		this.data = data;
		return this;
	}
}
