/*
 * Shows the open/close card-swipe layout and wires only the image that matches possibleAction().
 * OnlyOpen sets the open title and sends taps to onOpenClicked, OnlyClose sets the close title and
 * sends taps to onCloseClicked, and any other value leaves the view without a title or listener.
 */
package com.zendavio.inversbookingapp.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zendavio.inversbookingapp.R;
import com.zendavio.iwla.enums.VscAction;

import org.holoeverywhere.LayoutInflater;

public abstract class VCSDialogFragment extends StyledDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vcs, null);

        if (possibleAction() == VscAction.OnlyOpen) {
            setTitle(getString(R.string.open_title));
            View openView = view.findViewById(R.id.vcs_imageViewOpen);
            openView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onOpenClicked();
                }
            });
        } else if (possibleAction() == VscAction.OnlyClose) {
            setTitle(getString(R.string.close_title));
            View closeView = view.findViewById(R.id.vcs_imageViewClose);
            closeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCloseClicked();
                }
            });
        }

        return view;
    }

    /**
     * Read up to twice per view creation, so it should return the same value each time.
     */
    public abstract VscAction possibleAction();

    public abstract void onOpenClicked();

    public abstract void onCloseClicked();
}
