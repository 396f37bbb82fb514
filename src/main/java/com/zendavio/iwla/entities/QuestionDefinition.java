/*
 * Serializable description of one question: when it is asked, its text, which answer digits are
 * allowed, and two rules that each pair an AnswerCondition with a digit list. One rule decides
 * when a hotline call is recommended and the other when confirmationText is shown. The class has
 * no logic of its own; it only exposes these values through getters.
 */
package com.zendavio.iwla.entities;

import com.zendavio.iwla.enums.AllowedAnswerOption;
import com.zendavio.iwla.enums.AnswerCondition;
import com.zendavio.iwla.enums.QuestionAskTime;

import java.io.Serializable;
import java.util.List;

/**
 * A question put to the driver before opening or after the trip.
 */
public class QuestionDefinition implements Serializable {

	private static final long serialVersionUID = 8054241894615924196L;

	/**
	 * number is a primitive while order is boxed, so order may be null but number always holds a
	 * value.
	 */
	private int number;
	private Integer order;
	private QuestionAskTime whenToAsk;
	private String questionText;
	private AllowedAnswerOption allowedAnswerOption;
	/**
	 * These are the digits a driver may answer with; callers decide how they combine with
	 * allowedAnswerOption.
	 */
	private List<Integer> allowedAnswerDigits;
	private AnswerCondition hotlineCallCondition;
	/**
	 * This list is read together with hotlineCallCondition; on its own it does not say whether a
	 * matching answer recommends the call.
	 */
	private List<Integer> answerDigitsRecommendingHotlineCall;
	private AnswerCondition showConfirmationTextAnswerCondition;
	/**
	 * This list is read together with showConfirmationTextAnswerCondition to decide whether
	 * confirmationText appears.
	 */
	private List<Integer> answerDigitsShowingConfirmationText;
	private String confirmationText;

	public int getNumber() {
		return number;
	}

	public Integer getOrder() {
		return order;
	}

	public QuestionAskTime getWhenToAsk() {
		return whenToAsk;
	}

	public String getQuestionText() {
		return questionText;
	}

	public AllowedAnswerOption getAllowedAnswerOption() {
		return allowedAnswerOption;
	}

	public List<Integer> getAllowedAnswerDigits() {
		return allowedAnswerDigits;
	}

	public AnswerCondition getHotlineCallCondition() {
		return hotlineCallCondition;
	}

	public List<Integer> getAnswerDigitsRecommendingHotlineCall() {
		return answerDigitsRecommendingHotlineCall;
	}

	public AnswerCondition getShowConfirmationTextAnswerCondition() {
		return showConfirmationTextAnswerCondition;
	}

	public List<Integer> getAnswerDigitsShowingConfirmationText() {
		return answerDigitsShowingConfirmationText;
	}

	public String getConfirmationText() {
		return confirmationText;
	}

}
