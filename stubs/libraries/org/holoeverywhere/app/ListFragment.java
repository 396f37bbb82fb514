// Stand-in for HoloEverywhere's ListFragment: a support ListFragment with this library's inflater and ListView.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

public class ListFragment extends android.support.v4.app.ListFragment {

	@Override
	public final View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(LayoutInflater.from(inflater), container, savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onListItemClick(android.widget.ListView l, View v, int position, long id) {
		onListItemClick((ListView) l, v, position, id);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}
}
