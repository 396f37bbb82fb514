/*
 * Sends a QuestionAnswer as a JSON body in a POST to "QuestionAnswer". A 201 reply yields the
 * created id string.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.zendavio.iwla.entities.QuestionAnswer;

public abstract class PostQuestionAnswer extends GsonRequest<String> {

	public PostQuestionAnswer(QuestionAnswer questionAnswer, Response.ErrorListener listener) {
		super(Method.POST, "QuestionAnswer", String.class, listener);
		setBodyObject(questionAnswer);
	}
}
