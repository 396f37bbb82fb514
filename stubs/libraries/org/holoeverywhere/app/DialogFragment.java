// Stand-in for HoloEverywhere's DialogFragment: a support DialogFragment with this library's inflater, dialog and show/setTitle forms.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

public class DialogFragment extends android.support.v4.app.DialogFragment {

	@Override
	public final View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(LayoutInflater.from(inflater), container, savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), getTheme());
	}

	public void show(Activity activity) {
		show(activity.getSupportFragmentManager());
	}

	public void show(FragmentManager manager) {
		show(manager, null);
	}

	public void setTitle(int resId) {
		setTitle(getText(resId));
	}

	public void setTitle(CharSequence title) {
		if (getDialog() != null) {
			getDialog().setTitle(title);
		}
	}
}
