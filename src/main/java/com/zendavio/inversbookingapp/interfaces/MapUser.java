/*
 * Gives map helpers an Android Context and the map layers keyed by integer.
 */
package com.zendavio.inversbookingapp.interfaces;

import android.content.Context;
import android.util.SparseArray;

import com.zendavio.inversbookingapp.geojson.Layer;

public interface MapUser {
	SparseArray<Layer> getLayers();
	Context getContext();
}
