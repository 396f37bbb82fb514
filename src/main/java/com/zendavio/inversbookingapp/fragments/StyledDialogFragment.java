/*
 * Base dialog fragment. It applies the app's dialog style in onCreate, recolors one view inside
 * the dialog window once the view exists, and shows REST errors through Tools.
 */
package com.zendavio.inversbookingapp.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.RestResponse;

import org.holoeverywhere.app.DialogFragment;

public class StyledDialogFragment extends DialogFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reaches a child two levels into the window's decor view; when the fragment has no
		// dialog, the NullPointerException is caught and the color is left unchanged.
		try {
			// Layout des Dialfragmentes wird abgerufen und an einer Stelle dessen
			// Hintergrund-Farbe gesetzt
			((ViewGroup) ((ViewGroup) getDialog().getWindow().getDecorView())
					.getChildAt(0)).getChildAt(1).setBackgroundColor(
					getResources().getColor(R.color.dialog_sep_line));
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run in onCreate, before the dialog is built, for the style to apply.
		setStyle(STYLE_NORMAL, R.style.BookingAppDialog);
	}

	public void onError(RestResponse restResponse) {
		Tools.showError(getActivity(), restResponse, true);
	}
}
