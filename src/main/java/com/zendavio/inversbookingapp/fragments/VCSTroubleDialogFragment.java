/*
 * Shows a non-cancelable help dialog after an open or close attempt, chosen by the TYPE argument,
 * with a button that dials the call center and an OK button. The message has the call-center
 * number filled in and the type only changes the OK label. OK dismisses the dialog and then calls
 * the subclass's onOkClicked.
 */
package com.zendavio.inversbookingapp.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zendavio.inversbookingapp.R;

import java.text.MessageFormat;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;

public abstract class VCSTroubleDialogFragment extends StyledDialogFragment {

    public static final String RESERVATION_ID = "reservationId";
    public static final String TYPE = "type";
    public static final int TYPE_CLOSE = 1;
    public static final int TYPE_OPEN = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.vcs_trouble, null);

        setTitle(R.string.vcs_trouble_title);

        // Arguments must be set; a missing TYPE reads as 0, i.e. TYPE_OPEN.
        int type = getArguments().getInt(TYPE);

        TextView messageView = (TextView) view.findViewById(R.id.vcs_trouble_message);
        Button callButton = (Button) view.findViewById(R.id.vcs_trouble_button_callcenter);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = getString(R.string.callcenter_number);
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // confirms the call.
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + number));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // A device without a dialer cannot show the number.
                }
            }
        });

        Button okButton = (Button) view.findViewById(R.id.vcs_trouble_button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onOkClicked();
            }
        });

        // Any type other than these two keeps the layout's own message and OK label.
        switch (type) {
            case TYPE_OPEN: {
                // MessageFormat puts the call-center number into the message's placeholder.
                messageView.setText(MessageFormat.format(getString(R.string.vcs_trouble_close_message), getString(R.string.callcenter_number)));
                okButton.setText(R.string.open_short);
            }
            break;
            case TYPE_CLOSE: {
                messageView.setText(MessageFormat.format(getString(R.string.vcs_trouble_close_message), getString(R.string.callcenter_number)));
                okButton.setText(R.string.close_short);
            }
            break;
        }

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside taps are ignored, so OK is the only way out; the call button
        // leaves the dialog open.
        setCancelable(false);
    }

    public abstract void onOkClicked();
}
