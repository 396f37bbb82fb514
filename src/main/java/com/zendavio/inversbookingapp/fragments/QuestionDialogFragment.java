/*
 * Shows one question as a dialog and turns the user's answer into a QuestionAnswer for a subclass
 * to handle in onQuestionAnswered. onCreateView reads the question definition and reservation id
 * from the arguments, then builds either a yes/no layout or a digit layout with a rating bar.
 * Every answer goes through proccessAnswer. That method either opens a call-center dialog or a
 * confirmation-text dialog first, or reports the answer straight away. The arguments must hold the
 * serialized QUESTION_DEFINITION and the RESERVATION_ID before the view is created.
 */
package com.zendavio.inversbookingapp.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;

import com.zendavio.inversbookingapp.R;
import com.zendavio.iwla.entities.QuestionAnswer;
import com.zendavio.iwla.entities.QuestionDefinition;
import com.zendavio.iwla.enums.AllowedAnswerOption;
import com.zendavio.iwla.enums.AnswerCondition;

import java.util.Collections;
import java.util.Comparator;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;

/**
 * 
 * Fragment-Klasse (als Dialog) zur Frage-Anzeige
 *
 */
public abstract class QuestionDialogFragment extends StyledDialogFragment {

	public static String QUESTION_DEFINITION = "questionDefinition";
	public static String RESERVATION_ID = "reservationId";
	private QuestionDefinition question;
	private Button yesButton;
	private Button noButton;
	private Button okButton;
	private RatingBar ratingBar;

	private int reservationId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The question is needed by every handler below, so it is read first; without arguments
		// getArguments() returns null and this line throws.
		question = (QuestionDefinition) getArguments().getSerializable(QUESTION_DEFINITION);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		reservationId = getArguments().getInt(RESERVATION_ID);

		View view;
		// Any option other than YesNo gets the digit layout.
		if (question.getAllowedAnswerOption().equals(AllowedAnswerOption.YesNo)) {
			// Layout fuer Ja/Nein-Fragen
			view = inflater.inflate(R.layout.question_yes_no, null);
			yesButton = (Button) view.findViewById(R.id.question_button_yes);
			yesButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					proccessAnswer(QuestionAnswer.ANSWER_YES);
				}
			});
			noButton = (Button) view.findViewById(R.id.question_button_no);
			noButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					proccessAnswer(QuestionAnswer.ANSWER_NO);
				}
			});
		} else {
			// Ziffern-Fragen-Layout
			view = inflater.inflate(R.layout.question_digit, null);
			
			// Ziffern absteigend sortieren
			Collections.sort(question.getAllowedAnswerDigits(),new Comparator<Integer>() {

				@Override
				public int compare(Integer lhs, Integer rhs) {						
					// Returns a positive value when rhs is larger, so the list runs from high to
					// low, e.g. [1, 3, 2] becomes [3, 2, 1]; together with the OK handler, one
					// star then picks the highest digit.
					return rhs-lhs;
				}
			});
			ratingBar = (RatingBar) view.findViewById(R.id.question_ratingBar_digit);
			ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
				
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					// Keeps the rating at one star or more, so that rating - 1 in the OK handler
					// is never a negative index.
					if (rating<1){
						ratingBar.setRating(1);
					}					
				}
			});
			
			// Stars and maximum both equal the number of digits, so ratings 1..n map to list
			// indexes 0..n-1.
			ratingBar.setMax(question.getAllowedAnswerDigits().size());
			ratingBar.setNumStars(question.getAllowedAnswerDigits().size());
			// Integer division starts in the middle, e.g. 5 digits give 2 stars; for a single
			// digit this yields 0, which the listener above lifts to 1.
			ratingBar.setRating(question.getAllowedAnswerDigits().size()/2);			

			okButton = (Button) view.findViewById(R.id.question_button_ok);

			// OK-Button soll die Ziffer in Frage der Ratingbar zurueckgeben
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The float rating is truncated, so a half step such as 2.5 also selects index
					// 1.
					proccessAnswer(question.getAllowedAnswerDigits().get(
							(int) ratingBar.getRating() - 1));
				}
			});
		}
		setTitle(R.string.questions_title);
		TextView tv_title = (TextView) view	.findViewById(R.id.question_textView_title);
		tv_title.setText(question.getQuestionText());
		return view;
	}

	
	/**
	 * Verarbeitet eine Antwort.
	 * @param answer
	 */
	private void proccessAnswer(int answer) {
		
		// The hotline check runs before the confirmation-text check, so an answer that matches
		// both opens only the call-center dialog; yes/no conditions are tested first, then the
		// digit-list condition.
		if ((answer == QuestionAnswer.ANSWER_YES && question.getHotlineCallCondition().equals(
				AnswerCondition.WhenAnswerIsYes))
				|| (answer == QuestionAnswer.ANSWER_NO && question.getHotlineCallCondition().equals(
						AnswerCondition.WhenAnswerIsNo))) {
			
			openCallcenterQuestionFragment(answer);
			
		} else { // Ziffernfrage

			// A null digit list simply fails this test; the answer must be in the list and the
			// condition must be the digit-list one, and contains() compares the boxed value with
			// equals.
			if (question.getAnswerDigitsRecommendingHotlineCall() != null
					&& question.getAnswerDigitsRecommendingHotlineCall()
							.contains(new Integer(answer))
					&& question
							.getHotlineCallCondition()
							.equals(AnswerCondition.WhenAnswerIsDigitInAssociatedDigitList)) {
				
				openCallcenterQuestionFragment(answer);
				
			} else { // kein Callcenter anrufen -> Frage wird beantwortet
				
				if ((answer == QuestionAnswer.ANSWER_YES && question.getShowConfirmationTextAnswerCondition().equals(
						AnswerCondition.WhenAnswerIsYes))
						|| (answer == QuestionAnswer.ANSWER_NO && question.getShowConfirmationTextAnswerCondition().equals(
								AnswerCondition.WhenAnswerIsNo))) {
					
					openConfirmationTextFragment(question.getConfirmationText(), answer);
					
				} else { // Ziffernfrage

					if (question.getAnswerDigitsShowingConfirmationText() != null
							&& question.getAnswerDigitsShowingConfirmationText().contains(new Integer(answer))
							&& question.getShowConfirmationTextAnswerCondition().equals(
									AnswerCondition.WhenAnswerIsDigitInAssociatedDigitList)) {

						openConfirmationTextFragment(question.getConfirmationText(), answer);

					} else { // Ja/Nein oder Ziffer nicht vorhanden, OK
						// Reached when no hotline or confirmation condition matches, so the answer
						// is reported at once.
						onQuestionAnswered(generateQuestionAnswer(answer));
					}

				}
			}
		}	
	}

	/**
	 * Opens a child dialog with the confirmation text; the answer is reported only when that
	 * dialog calls its onReady.
	 */
	private void openConfirmationTextFragment(String text, final int answer) {
		ConfirmationTextDialogFragment confirmationTextDialogFragment = new ConfirmationTextDialogFragment(){
			public void onReady() {
				onQuestionAnswered(generateQuestionAnswer(answer));
			}			
		};
		Bundle bundle = new Bundle();
		bundle.putString(ConfirmationTextDialogFragment.CONFIRMATION_TEXT, text);
		confirmationTextDialogFragment.setArguments(bundle);
		confirmationTextDialogFragment.show(getChildFragmentManager());
	}

	/**
	 * Inside this anonymous subclass, dismiss() closes the call-center dialog itself, not this
	 * question dialog, before the answer is reported.
	 */
	private void openCallcenterQuestionFragment(final int answer) {
		QuestionCallcenterDialogFragment questionCallcenterDialogFragment = new QuestionCallcenterDialogFragment(){
			public void onReady() {
				dismiss();
				onQuestionAnswered(generateQuestionAnswer(answer));
			}			
		};
		questionCallcenterDialogFragment.show(getChildFragmentManager());
	}

	/**
	 * Combines the question number, the raw answer (a yes/no constant or the chosen digit) and the
	 * reservation id read in onCreateView.
	 */
	private QuestionAnswer generateQuestionAnswer(int answer){
		return new QuestionAnswer(question.getNumber(), answer, reservationId);
	}
	
	/**
	 * Ueberschreibe diese Methode um auf beantwortete Fragen zu reagieren.
	 * @param answered
	 */
	public abstract void onQuestionAnswered(QuestionAnswer answered);	
}
