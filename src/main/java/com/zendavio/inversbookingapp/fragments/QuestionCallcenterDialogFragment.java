/*
 * Asks in a modal, titleless dialog whether to phone the call center. Yes opens the dialer with
 * the number from resources filled in; either answer then calls onReady, which each subclass
 * implements to continue its flow.
 */
package com.zendavio.inversbookingapp.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zendavio.inversbookingapp.R;

import org.holoeverywhere.LayoutInflater;

public abstract class QuestionCallcenterDialogFragment extends StyledDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_callcenter);
		// Drops the dialog's title bar so only the inflated question layout shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		view.findViewById(R.id.question_callcenter_button_yes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = getString(R.string.callcenter_number);
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialer with the number filled in and places no call,
				// so no call permission is needed.
				intent.setData(Uri.parse("tel:" + phone));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// A device without a dialer cannot show the number; the answer still counts.
				}

				onReady();
			}
		});
		view.findViewById(R.id.question_callcenter_button_no).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReady();
			}
		});
		// Back and outside taps cannot dismiss the dialog, so onReady is reached only through one
		// of the two buttons.
		setCancelable(false);
		return view;
	}

	/**
	 * Called once per button press, after any dial attempt.
	 */
	public abstract void onReady();

}
