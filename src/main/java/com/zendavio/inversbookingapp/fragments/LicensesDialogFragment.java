/*
 * Builds its content in code rather than from a layout: a text view holding the licence string,
 * wrapped in a scroll view so long text can scroll inside the dialog, under a title set before the
 * view is returned.
 */
package com.zendavio.inversbookingapp.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zendavio.inversbookingapp.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

/**
 * Shows the licences of the libraries the app uses.
 */
public class LicensesDialogFragment extends StyledDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setTitle(R.string.licenses_nav_item);
		TextView text = new TextView(getActivity());
		text.setText(R.string.licenses_text);
		ScrollView view = new ScrollView(getActivity());
		view.addView(text);
		return view;
	}
}
