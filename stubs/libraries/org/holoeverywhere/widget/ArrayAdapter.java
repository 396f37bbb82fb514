// Stand-in for HoloEverywhere's ArrayAdapter: the platform ArrayAdapter under this library's name.
package org.holoeverywhere.widget;

import android.content.Context;

import java.util.List;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

	public ArrayAdapter(Context context, int resource) {
		super(context, resource);
	}

	public ArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
}
