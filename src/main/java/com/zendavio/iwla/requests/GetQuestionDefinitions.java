/*
 * Fetches the question definitions for one reservation in a given locale with a GET on
 * "QuestionDefinition". The JSON is decoded as a bare ArrayList rather than a ListResponse.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zendavio.iwla.entities.QuestionDefinition;

import java.util.ArrayList;
import java.util.Locale;

public abstract class GetQuestionDefinitions extends
		GsonRequest<ArrayList<QuestionDefinition>> {

	public GetQuestionDefinitions(int reservationId, Locale locale, Response.ErrorListener listener) {
		// Uses the inherited static newParam, which forwards to Tools.newParam, so the pairs match
		// those of the other requests.
		super(Method.GET, "QuestionDefinition", new TypeToken<ArrayList<QuestionDefinition>>(){}.getType(), listener, 
				newParam("locale", locale),
				newParam("reservationId", reservationId));
	}

}
