/*
 * Shows a non-cancelable waiting dialog for an open or close request and, as soon as the view is
 * built, posts a virtual card swipe for the reservation passed in the arguments. A Timer started
 * in onViewCreated calls onTimerStopped after the configured timeout unless OK cancels it first
 * and calls onOkClicked; both receive the requested action. An error reply is shown through
 * onError and closes the dialog, while a successful reply is ignored.
 */
package com.zendavio.inversbookingapp.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.activities.MainActivity;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.entities.VirtualCardSwipe;
import com.zendavio.iwla.enums.VscAction;
import com.zendavio.iwla.requests.PostVirtualCardSwipe;

import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;

public abstract class VCSWaitingDialogFragment extends StyledDialogFragment {

    public static final String RESERVATION = "reservation";
    public static final String TYPE = "type";
    public static final int TYPE_CLOSE = 1;

    /**
     * Chosen from TYPE and passed to both callbacks; stays null for any other type.
     */
    private VscAction action = null;

    public static final int TYPE_OPEN = 0;

    /**
     * Created in onViewCreated and cancelled on OK, on saving state and on destroy.
     */
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.open_close_waiting, null);

        int type = getArguments().getInt(TYPE);

        TextView messageView = (TextView) view.findViewById(R.id.open_close_waiting_textView_desc);
        Button okButton = (Button) view.findViewById(R.id.open_close_waiting_buttonOk);
        action = null;

        switch (type) {
            case TYPE_OPEN: {
                messageView.setText(R.string.open_waiting_message);
                okButton.setText(R.string.car_is_open_button_text);
                action = VscAction.OnlyOpen;

                setTitle(R.string.open_waiting_title);
            }
            break;
            case TYPE_CLOSE: {
                messageView.setText(R.string.close_waiting_message);
                okButton.setText(R.string.car_is_closed_button_text);
                setTitle(R.string.close_waiting_title);
                action = VscAction.OnlyClose;
            }
            break;
        }

        setCancelable(false);

        // RESERVATION must hold a Reservation, and the host must be a MainActivity for the request
        // queue below.
        Reservation reservation = (Reservation) getArguments().getSerializable(RESERVATION);

        VscAction actionToSend = action;

        // If the device lacks the requested action the swipe is sent as Default, while the
        // callbacks still get the requested action.
        if (!reservation.getDeviceCapabilities().getSupportedVscActions().contains(action)) {
            actionToSend = VscAction.Default;
        }

        VirtualCardSwipe vcs = new VirtualCardSwipe(reservation.getId(), actionToSend);

        PostVirtualCardSwipe postVirtualCardSwipe = new PostVirtualCardSwipe(vcs, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // A successful reply does nothing here; the dialog waits for OK or the timer.
            @Override
            protected void deliverResponse(String stringResponse) {
            }

            @Override
            public void deliverError(RestResponse restResponse) {
                // Fehlerbehandlung
                onError(restResponse);
                dismiss();
            }
        };

        ((MainActivity) getActivity()).getVolleySingleton()
                .addRequestToQueue(postVirtualCardSwipe, getActivity());

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling first keeps onTimerStopped from also firing after OK.
                timer.cancel();
                onOkClicked(action);
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving state, e.g. on rotation, stops the countdown.
        timer.cancel();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before its view was created.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        timer = new Timer();

        // The task runs on the Timer's own thread, not the UI thread; the timeout is in seconds,
        // e.g. 30 becomes 30000 ms.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                onTimerStopped(action);
            }
        }, PrivateCache.getInstance().getRuntimeConfiguration().getGeneralConfiguration().getVcsTimeout(getActivity()) * 1000);

    }

    public abstract void onOkClicked(VscAction action);

    public abstract void onTimerStopped(VscAction action);

}
