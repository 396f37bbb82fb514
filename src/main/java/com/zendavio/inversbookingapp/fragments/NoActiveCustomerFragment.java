/*
 * Inflates the screen shown when no customer is active, and makes the links in its text respond to
 * taps.
 */
package com.zendavio.inversbookingapp.fragments;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;

import com.zendavio.inversbookingapp.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class NoActiveCustomerFragment extends WebserviceFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.no_active_customer);
		TextView tv = (TextView) view.findViewById(R.id.no_active_customer_textView);
		// Without LinkMovementMethod, links in the text would show but ignore taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		return view;
	}

}
