package com.zendavio.inversbookingapp.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zendavio.inversbookingapp.R;

import org.holoeverywhere.widget.TextView;

/**
 * Dialog that shows a confirmation text.
 * 
 */
public abstract class ConfirmationTextDialogFragment extends StyledDialogFragment {

	/** Name of confirmation text argument that has to be provided to this dialog fragment. */
	public static String CONFIRMATION_TEXT = "confirmationText";

	@Override
	public View onCreateView(org.holoeverywhere.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.confirmation_text);

		// The dialog is shown without a title bar; the message is the only content.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		TextView tv = (TextView) view.findViewById(R.id.confirmation_text_textViewMessage);
		// If the argument is missing, the key name itself is shown as the text.
		String message = getArguments().getString(CONFIRMATION_TEXT, CONFIRMATION_TEXT);

		tv.setText(message);

		view.findViewById(R.id.confirmation_text_button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling onReady. Because the dialog is not cancelable, this
				// button is its only way to close.
				dismiss();
				onReady();
			}
		});

		setCancelable(false);

		return view;
	}

	/**
	 * Invoked when the ok button was clicked.
	 */
	public abstract void onReady();
}
