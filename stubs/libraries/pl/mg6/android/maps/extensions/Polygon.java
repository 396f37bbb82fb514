// Stand-in for maps-extensions' Polygon.
package pl.mg6.android.maps.extensions;

public interface Polygon {

	Object getData();

	void remove();
}
