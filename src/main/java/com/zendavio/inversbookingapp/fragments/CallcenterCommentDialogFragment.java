package com.zendavio.inversbookingapp.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.enums.CheckResult;

import java.util.HashSet;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

/**
 * Defines a dialog which should be shown for incomplete reservations to get the
 * CallcenterComment.
 * 
 */
public abstract class CallcenterCommentDialogFragment extends StyledDialogFragment {

    /**
     * Argument key. Its value must be a HashSet of CheckResult, because it is cast without a
     * check.
     */
    public static final String NOT_OK_CHECKS = "notOkChecks";

    private HashSet<CheckResult> notOkChecks;
    private EditText callcenterCommentView;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.callcenter_comment);
        setTitle("Warning");

        notOkChecks = (HashSet<CheckResult>) getArguments().get(NOT_OK_CHECKS);
        // summary is removed so it is not listed as a separate message line.
        notOkChecks.remove(CheckResult.summary);

        String message = getResources().getString(R.string.reservation_callcentercomment_title);

        // Adds one line per failed check below the title text. The order follows HashSet
        // iteration, which is not fixed.
        for (CheckResult cr : notOkChecks) {
            message += "\n" + getResources().getString(Tools.getErrorStringRessourceIdForCheckResult(cr));
        }

        TextView textViewMessage = (TextView) view.findViewById(R.id.callcenter_comment_textViewMessage);
        textViewMessage.setText(message);

        callcenterCommentView = (EditText) view.findViewById(R.id.callcenter_comment_editTextComment);

        Button okButton = (Button) view.findViewById(R.id.callcenter_comment_button_ok);
        Button cancelButton = (Button) view.findViewById(R.id.callcenter_comment_button_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
                onCancelClicked();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String callcenterComment = callcenterCommentView.getText().toString();

                // An empty comment leaves the dialog open. Any non-empty text is accepted, even
                // spaces only.
                if (callcenterComment.length() > 0) {
                    dismiss();
                    onOkClicked(callcenterComment);
                }
            }
        });

        return view;
    }

    /**
     * Abstract method which should be overridden to let something happen if
     * user cancels this dialog. The dialog is dismissed before this is called.
     */
    public abstract void onCancelClicked();

    /**
     * Abstract method which should be overridden to let something happen if
     * user confirms this dialog with a non-empty comment. The dialog is
     * dismissed before this is called.
     * 
     * @param callcenterComment the entered comment
     */
    public abstract void onOkClicked(String callcenterComment);

}
